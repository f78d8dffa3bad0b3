/*
 * List adapter for group chats, with rows from the item_group_chat layout bound entirely through
 * the base adapter's setModel path.
 */
package com.training.adapter;

import android.content.Context;

import com.training.model.app.GroupChat;
import com.training.programs.R;

import java.util.List;

public class GroupChatListAdapter extends AdjustableModelAdapter<GroupChat> {
    public GroupChatListAdapter(Context context, List<GroupChat> objects) {
        super(context, objects, R.layout.item_group_chat);
    }
}
