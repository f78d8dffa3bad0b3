/*
 * Sticker message row. It adds an image view that shows the drawable of the emotion the subclass
 * extracts from the model.
 */
package com.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.training.emotions.model.Emotion;
import com.training.programs.R;

public abstract class BaseMessageStickerItemView<T> extends BaseAbstractMessageItemView<T> {
    private ImageView stickerImageView;

    public BaseMessageStickerItemView(Context context) {
        super(context);
    }

    public BaseMessageStickerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseMessageStickerItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseMessageStickerItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        stickerImageView = (ImageView) findViewById(R.id.stickerImageView);
    }

    /**
     * super.setModel runs first so mModel is stored and the side is placed before getEmotion reads
     * the model.
     */
    @Override
    public void setModel(T model) {
        super.setModel(model);
        Emotion emotion = getEmotion();

        // A null emotion sets a transparent image, clearing whatever sticker the view showed for
        // an earlier model.
        if (emotion == null) {
            stickerImageView.setImageResource(android.R.color.transparent);
        } else {
            stickerImageView.setImageDrawable(emotion.getDrawable());
        }
    }

    /**
     * May return null when the model has no sticker.
     */
    protected abstract Emotion getEmotion();
}
