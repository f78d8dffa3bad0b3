/*
 * Feeds the sticker row from BaseMessageStickerItemView with a stored Message. The sticker is
 * resolved from the message data, and sender details come from the attached sender user.
 */
package com.training.view;

import android.content.Context;
import android.util.AttributeSet;

import com.training.emotions.model.Emotion;
import com.training.emotions.model.EmotionStorage;
import com.training.model.db.Message;

public class MessageStickerItemView extends BaseMessageStickerItemView<Message> {

    public MessageStickerItemView(Context context) {
        super(context);
    }

    public MessageStickerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageStickerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MessageStickerItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Emotion getEmotion() {
        // EmotionStorage turns the message data into the sticker to draw, using the view's
        // context.
        return EmotionStorage.getEmotionModel(getContext(), mModel.getData());
    }

    @Override
    protected long getSenderUserId() {
        return mModel.getSender().getId();
    }

    @Override
    protected Author getAuthor() {
        // Uses the same side rule as the text row: a sender id equal to the owner id shows the
        // message as the user's own.
        return mModel.getSender().getId() == mModel.getOwner().getId() ? Author.I : Author.OTHER;
    }

    @Override
    protected String getSenderPhotoUrl() {
        return mModel.getSender().getPhoto();
    }

    @Override
    protected boolean isSenderVip() {
        return mModel.getSender().isVip();
    }

}
