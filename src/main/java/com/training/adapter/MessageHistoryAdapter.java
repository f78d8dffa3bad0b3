/*
 * Shows direct message history the same way as the group chat adapter. The message type picks a
 * text or sticker view class, and a reused row is kept only if its exact class matches. Otherwise
 * a row is inflated from item_message_history or item_message_history_sticker. Each row then
 * receives the message and the avatar listener.
 */
package com.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.training.model.db.Message;
import com.training.programs.R;
import com.training.view.BaseAbstractMessageItemView;
import com.training.view.MessageItemView;
import com.training.view.MessageStickerItemView;

import java.util.ArrayList;

public class MessageHistoryAdapter extends ArrayAdapter<Message> {

    private LayoutInflater inflater;
    private BaseAbstractMessageItemView.OnAvatarClickListener avatarClickListener;

    public MessageHistoryAdapter(Context context, ArrayList<Message> messages, BaseAbstractMessageItemView.OnAvatarClickListener avatarClickListener) {
        // The text layout is given to the base adapter, but rows are created only by getView's own
        // inflation.
        super(context, R.layout.item_message_history, messages);

        inflater = LayoutInflater.from(context);
        this.avatarClickListener = avatarClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message message = getItem(position);

        Class<?> itemViewClass = null;

        switch (message.getType()) {
            case MESSAGE:
                itemViewClass = MessageItemView.class;
                break;
            case STICKER:
                itemViewClass = MessageStickerItemView.class;
                break;
        }

        BaseAbstractMessageItemView<Message> itemView = (BaseAbstractMessageItemView) convertView;
        // Example: a text message placed in a slot that last showed a sticker gets back a
        // MessageStickerItemView. Its class differs from MessageItemView, so a new text row is
        // inflated.
        if (itemView == null || itemView.getClass() != itemViewClass) {
            switch (message.getType()) {
                case MESSAGE:
                    itemView = (BaseAbstractMessageItemView<Message>) inflater.inflate(R.layout.item_message_history, null);
                    break;
                case STICKER:
                    itemView = (BaseAbstractMessageItemView<Message>) inflater.inflate(R.layout.item_message_history_sticker, null);
                    break;
            }
        }

        itemView.setModel(message);
        itemView.setAvatarClickListener(avatarClickListener);

        return itemView;
    }
}
