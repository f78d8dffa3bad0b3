/*
 * Comment rows are inflated from fragment_item_comment by the base adapter. Each getView also
 * passes the one avatar listener to the row, so reused rows keep sending avatar taps to it.
 */
package com.training.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.training.custom.view.Avatar;
import com.training.model.app.Comment;
import com.training.programs.R;
import com.training.view.CommentItemView;

import java.util.List;

public class CommentAdapter extends AdjustableModelAdapter<Comment> {

    private Avatar.OnAvatarClickListener onAvatarClickListener;

    public CommentAdapter(Context context, List<Comment> objects, Avatar.OnAvatarClickListener onAvatarClickListener) {
        super(context, objects, R.layout.fragment_item_comment);
        this.onAvatarClickListener = onAvatarClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the root of fragment_item_comment to be a CommentItemView.
        CommentItemView view = (CommentItemView) super.getView(position, convertView, parent);
        view.setOnAvatarClickListener(onAvatarClickListener);

        return view;
    }
}
