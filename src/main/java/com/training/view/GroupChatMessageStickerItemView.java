/*
 * Supplies the sticker row from BaseMessageStickerItemView with data from a GroupChatMessage: the
 * sticker model and the sender's id, photo, VIP flag and side.
 */
package com.training.view;

import android.content.Context;
import android.util.AttributeSet;

import com.training.emotions.model.Emotion;
import com.training.emotions.model.EmotionStorage;
import com.training.model.app.GroupChatMessage;

public class GroupChatMessageStickerItemView extends BaseMessageStickerItemView<GroupChatMessage> {

    public GroupChatMessageStickerItemView(Context context) {
        super(context);
    }

    public GroupChatMessageStickerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupChatMessageStickerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GroupChatMessageStickerItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Emotion getEmotion() {
        // The message data is looked up in EmotionStorage to get the sticker to draw.
        return EmotionStorage.getEmotionModel(getContext(), mModel.getData());
    }

    @Override
    protected long getSenderUserId() {
        return mModel.getAuthorId();
    }

    @Override
    protected Author getAuthor() {
        // isMy picks the own-message side; every other message is shown as another user's.
        return mModel.isMy() ? Author.I : Author.OTHER;
    }

    @Override
    protected String getSenderPhotoUrl() {
        // The photo URL comes straight from the message, not from a separate user lookup.
        return mModel.getUserPhoto();
    }

    @Override
    protected boolean isSenderVip() {
        return mModel.isVip();
    }

}
