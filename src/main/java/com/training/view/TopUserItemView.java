/*
 * Shows one user as an avatar tile with an online/offline icon, a VIP badge and an add-to-line
 * marker. Child views are bound once in onFinishInflate. setModel then refreshes all four from the
 * User, so it must run after inflation and with a non-null user.
 */
package com.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.training.custom.view.AdjustableModelView;
import com.training.custom.view.Avatar;
import com.training.programs.R;
import com.training.tracker.data.User;

public class TopUserItemView extends RelativeLayout implements AdjustableModelView<User> {

    private Avatar mAvatarView;
    private ImageView mUserOnlineImageView;
    private ImageView mUserVipImageView;
    private ImageView mAddToLineImageView;

    private User mModel;

    public TopUserItemView(Context context) {
        super(context);
    }

    public TopUserItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopUserItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mAvatarView = (Avatar) findViewById(R.id.user_avatar);
        mUserOnlineImageView = (ImageView) findViewById(R.id.user_online);
        mUserVipImageView = (ImageView) findViewById(R.id.vipImageView);
        mAddToLineImageView = (ImageView) findViewById(R.id.addToLineImageView);
    }

    @Override
    public void setModel(User model) {
        mModel = model;
        mAvatarView.setModel(mModel.getId(), mModel.getPhoto());

        // The icon and both visibilities are set on every bind, so a reused tile never keeps the
        // previous user's state.
        mUserOnlineImageView.setImageResource(mModel.isOnline() ? R.drawable.online : R.drawable.offline);
        mUserVipImageView.setVisibility(mModel.isVIP() ? VISIBLE : GONE);
        // Only a model whose id is -1 shows the add-to-line icon; any other id, for example 42,
        // hides it.
        mAddToLineImageView.setVisibility(mModel.getId() != -1 ? GONE : VISIBLE);
    }

    @Override
    public User getModel() {
        return mModel;
    }
}
