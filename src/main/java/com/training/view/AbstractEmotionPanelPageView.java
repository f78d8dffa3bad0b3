/*
 * Base for pages of the emotion panel, laid out as a LinearLayout. It holds one action listener
 * that subclasses read directly through the protected field. Each subclass builds its own content
 * in init().
 */
package com.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.training.emotions.view.EmotionPopupWindow;

public abstract class AbstractEmotionPanelPageView extends LinearLayout {
    /**
     * Set through setOnSmilePanelActionListener and null until then, so subclasses must check it
     * before calling it.
     */
    protected EmotionPopupWindow.OnEmotionPanelActionListener mOnEmotionPanelActionListener;

    public AbstractEmotionPanelPageView(Context context) {
        super(context);
    }

    public AbstractEmotionPanelPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractEmotionPanelPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AbstractEmotionPanelPageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public EmotionPopupWindow.OnEmotionPanelActionListener getOnSmilePanelActionListener() {
        return mOnEmotionPanelActionListener;
    }

    public void setOnSmilePanelActionListener(EmotionPopupWindow.OnEmotionPanelActionListener onEmotionPanelActionListener) {
        mOnEmotionPanelActionListener = onEmotionPanelActionListener;
    }

    /**
     * Subclasses fill the page here; this class never calls it itself.
     */
    public abstract void init();
}
