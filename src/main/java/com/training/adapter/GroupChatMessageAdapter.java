/*
 * Shows group chat messages in a list where each row is either a text view or a sticker view,
 * picked from the message type. A reused view is kept only if its class is exactly the one that
 * type needs. Otherwise a new row is inflated from the matching layout. Every row then gets the
 * message and the shared avatar listener.
 */
package com.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.training.model.app.GroupChatMessage;
import com.training.programs.R;
import com.training.view.BaseAbstractMessageItemView;
import com.training.view.MessageItemView;
import com.training.view.MessageStickerItemView;

import java.util.ArrayList;

public class GroupChatMessageAdapter extends ArrayAdapter<GroupChatMessage> {

    private LayoutInflater inflater;
    private BaseAbstractMessageItemView.OnAvatarClickListener avatarClickListener;

    public GroupChatMessageAdapter(Context context, ArrayList<GroupChatMessage> messages, BaseAbstractMessageItemView.OnAvatarClickListener avatarClickListener) {
        // The layout given to the base adapter is never inflated, because getView picks its own
        // layouts and does not call the base getView.
        super(context, R.layout.item_message_history, messages);

        inflater = LayoutInflater.from(context);
        this.avatarClickListener = avatarClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupChatMessage message = getItem(position);

        Class<?> itemViewClass = null;

        switch (message.getType()) {
            case MESSAGE:
                itemViewClass = MessageItemView.class;
                break;
            case STICKER:
                itemViewClass = MessageStickerItemView.class;
                break;
        }

        BaseAbstractMessageItemView<GroupChatMessage> itemView = (BaseAbstractMessageItemView<GroupChatMessage>) convertView;
        // Example: a sticker message whose reused view is a MessageItemView fails this check, so a
        // sticker row is inflated instead of rebinding the text row. The check compares exact
        // classes, so a subclass never counts as a match.
        if (itemView == null || itemView.getClass() != itemViewClass) {
            switch (message.getType()) {
                case MESSAGE:
                    itemView = (BaseAbstractMessageItemView<GroupChatMessage>) inflater.inflate(R.layout.item_group_chat_message, null);
                    break;
                case STICKER:
                    itemView = (BaseAbstractMessageItemView<GroupChatMessage>) inflater.inflate(R.layout.item_group_chat_message_sticker, null);
                    break;
            }
        }

        itemView.setModel(message);
        itemView.setAvatarClickListener(avatarClickListener);

        return itemView;
    }
}
