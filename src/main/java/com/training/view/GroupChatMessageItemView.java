/*
 * Binds a group chat text message to the shared message row from BaseMessageItemView. It supplies
 * the author name, content and time, and answers the base class's sender queries from the
 * GroupChatMessage.
 */
package com.training.view;

import android.content.Context;
import android.util.AttributeSet;

import com.training.model.app.GroupChatMessage;
import com.training.utils.Utility;

public class GroupChatMessageItemView extends BaseMessageItemView<GroupChatMessage> {

    public GroupChatMessageItemView(Context context) {
        super(context);
    }

    public GroupChatMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupChatMessageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GroupChatMessageItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setModel(GroupChatMessage model) {
        // The base bind runs first; the getters below read mModel from the base class.
        super.setModel(model);

        // Here the status line holds the author's name, not a delivery state.
        status.setText(model.getAuthorName());
        content.setSpannableText(model.getContent());
        // A missing date leaves the time text empty instead of failing.
        time.setText(model.getDate() == null ? null : Utility.generateTimes(model.getDate().getTime(), 0L, getContext()));
    }

    @Override
    protected long getSenderUserId() {
        return mModel.getAuthorId();
    }

    @Override
    protected Author getAuthor() {
        return mModel.isMy() ? Author.I : Author.OTHER;
    }

    @Override
    protected String getSenderPhotoUrl() {
        return mModel.getUserPhoto();
    }

    @Override
    protected boolean isSenderVip() {
        return mModel.isVip();
    }

}
