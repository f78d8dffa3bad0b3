/*
 * Base for one chat message row: an author avatar next to a message body, bound to a model of any
 * type T. setModel stores the model, asks the subclass whose message it is, and places the avatar
 * on the right for the user's own messages or on the left for others. It then loads the avatar
 * from the subclass's sender getters. Subclasses supply the sender data and extend initMyMessage
 * and initOtherMessage for styling. The child views are found in onFinishInflate, which must run
 * before setModel.
 */
package com.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.training.programs.R;

public abstract class BaseAbstractMessageItemView<T> extends RelativeLayout {
    protected AvatarContainerView mAuthorAvatar;
    protected RelativeLayout mBodyLayout;
    /**
     * Subclass getters read this, so it has to be set before they are called.
     */
    protected T mModel;

    public BaseAbstractMessageItemView(Context context) {
        super(context);
    }

    public BaseAbstractMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAbstractMessageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseAbstractMessageItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mAuthorAvatar = (AvatarContainerView) findViewById(R.id.authorAvatar);
        mBodyLayout = (RelativeLayout) findViewById(R.id.messageBodyLayout);
    }

    public T getModel() {
        return mModel;
    }

    /**
     * The model is stored first because getAuthor and the sender getters read it. The view can be
     * bound again with a new model, and each call redoes the side placement. getAuthor must not
     * return null, since a switch on a null enum throws.
     */
    public void setModel(T model) {
        mModel = model;
        switch (getAuthor()) {
            case I:
                initMyMessage();
                break;
            case OTHER:
                initOtherMessage();
                break;
        }

        mAuthorAvatar.setModel(getSenderPhotoUrl(), isSenderVip());
    }

    /**
     * Each rule is set on one side and cleared on the other with 0, the value RelativeLayout
     * treats as no anchor. Without the clearing, a view bound earlier to the other author would
     * keep both rules. setLayoutParams hands the changed params back so the layout is redone.
     */
    protected void setLeftGravity() {
        RelativeLayout.LayoutParams bodyLP = (RelativeLayout.LayoutParams) mBodyLayout.getLayoutParams();
        RelativeLayout.LayoutParams avatarLP = (RelativeLayout.LayoutParams) mAuthorAvatar.getLayoutParams();

        bodyLP.addRule(RelativeLayout.RIGHT_OF, mAuthorAvatar.getId());
        bodyLP.addRule(RelativeLayout.LEFT_OF, 0);
        mBodyLayout.setLayoutParams(bodyLP);

        avatarLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        avatarLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        mAuthorAvatar.setLayoutParams(avatarLP);
    }

    /**
     * Mirror of setLeftGravity: the body goes left of the avatar, and the avatar is pinned to the
     * parent's right edge.
     */
    protected void setRightGravity() {
        RelativeLayout.LayoutParams bodyLP = (RelativeLayout.LayoutParams) mBodyLayout.getLayoutParams();
        RelativeLayout.LayoutParams avatarLP = (RelativeLayout.LayoutParams) mAuthorAvatar.getLayoutParams();

        bodyLP.addRule(RelativeLayout.LEFT_OF, mAuthorAvatar.getId());
        bodyLP.addRule(RelativeLayout.RIGHT_OF, 0);
        mBodyLayout.setLayoutParams(bodyLP);

        avatarLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        avatarLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        mAuthorAvatar.setLayoutParams(avatarLP);
    }

    /**
     * getSenderUserId is read when the click happens, so after a re-bind the listener reports the
     * current sender.
     */
    public void setAvatarClickListener(final OnAvatarClickListener avatarClickListener) {
        mAuthorAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                avatarClickListener.onClick(getSenderUserId());
            }
        });
    }

    /**
     * Subclasses that override this should call super so the placement still happens.
     */
    protected void initMyMessage() {
        setRightGravity();
    }

    protected void initOtherMessage() {
        setLeftGravity();
    }

    protected enum Author {I, OTHER}

    protected abstract String getSenderPhotoUrl();
    protected abstract boolean isSenderVip();
    protected abstract Author getAuthor();
    protected abstract long getSenderUserId();

    public interface OnAvatarClickListener {
        void onClick(long senderUserId);
    }
}
