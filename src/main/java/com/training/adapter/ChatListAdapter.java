/*
 * Chat list rows are built by the base adapter from the item_chat layout. Each row then gets the
 * avatar listener and click and long-click handlers, which pass the row's view, chat and position
 * to a single OnItemActionClickListener.
 */
package com.training.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.training.model.db.Chat;
import com.training.programs.R;
import com.training.view.ChatItemView;

import java.util.List;

public class ChatListAdapter extends AdjustableModelAdapter<Chat> {

    private ChatItemView.OnAvatarClickListener avatarClickListener;
    private OnItemActionClickListener onItemActionClickListener;

    public ChatListAdapter(Context context, List<Chat> objects, ChatItemView.OnAvatarClickListener avatarClickListener, OnItemActionClickListener onItemActionClickListener) {
        super(context, objects, R.layout.item_chat);

        this.avatarClickListener = avatarClickListener;
        this.onItemActionClickListener = onItemActionClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChatItemView view = (ChatItemView) super.getView(position, convertView, parent);
        view.setAvatarClickListener(avatarClickListener);
        // Both handlers are set again on every getView, so a reused row drops the ones from its
        // old position and reports the position captured in this call. Returning true marks the
        // long press as consumed, so no ordinary click follows it.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemActionClickListener.onItemLongClick(v, getItem(position), position);

                return true;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemActionClickListener.onItemClick(v, getItem(position), position);
            }
        });

        return view;
    }

    public interface OnItemActionClickListener {
        void onItemClick(View view, Chat chat, int position);

        void onItemLongClick(View view, Chat chat, int position);
    }
}
