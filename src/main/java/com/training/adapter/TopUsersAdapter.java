/*
 * Recycler adapter for top users, with rows from item_top_user and taps reported through the base
 * adapter's model click listener.
 */
package com.training.adapter;

import com.training.programs.R;
import com.training.tracker.data.User;

import java.util.List;

public class TopUsersAdapter extends AdjustableRecyclerModelAdapter<User> {
    public TopUsersAdapter(List<User> models, OnItemClickListener<User> onItemClickListener) {
        super(R.layout.item_top_user, models, onItemClickListener);
    }
}
