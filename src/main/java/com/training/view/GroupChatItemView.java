/*
 * Shows one group chat entry in a list with an avatar image, a name, an HTML-formatted description
 * and an online viewer count. It keeps the bound GroupChat so that getModel can return it. Child
 * views are found in onFinishInflate, so setModel works only after inflation.
 */
package com.training.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.training.TrainingApplication;
import com.training.custom.view.AdjustableModelView;
import com.training.model.app.GroupChat;
import com.training.programs.R;

public class GroupChatItemView extends RelativeLayout implements AdjustableModelView<GroupChat> {

    private ImageView mAvatarImageView;
    private TextView mName;
    private TextView mText;
    private TextView mOnlineTextView;
    private GroupChat mModel;

    public GroupChatItemView(Context context) {
        super(context);
    }

    public GroupChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupChatItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GroupChatItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAvatarImageView = (ImageView) findViewById(R.id.chatAvatarImageView);
        mName = (TextView) findViewById(R.id.chatName);
        mText = (TextView) findViewById(R.id.chatText);
        mOnlineTextView = (TextView) findViewById(R.id.onlineTextView);
    }

    @Override
    public void setModel(GroupChat model) {
        // The model is stored before any view is touched, and getModel returns null until the
        // first bind.
        mModel = model;
        TrainingApplication.loadImage(mAvatarImageView, model.getImgUrl(), null);
        mName.setText(model.getName());
        // The description is parsed as HTML, so tags in it render as styling rather than as text.
        mText.setText(Html.fromHtml(model.getDescription()));
        // The watching count is substituted into the group_chat_online_count format string; for
        // example, 12 fills its placeholder.
        mOnlineTextView.setText(String.format(getResources().getString(R.string.group_chat_online_count), model.getWatching()));
    }

    @Override
    public GroupChat getModel() {
        return mModel;
    }

}
