/*
 * TextView that renders emotion codes as images through SmileSpannableBuilder, with an icon size
 * taken from the smileIconSize attribute, set in code, or equal to the text size.
 */
package com.training.emotions.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.training.programs.R;

public class SmileTextView extends TextView {

    private int mSmileIconSize;

    public SmileTextView(Context context) {
        super(context);
        // Without attributes the icon size equals the text size.
        mSmileIconSize = (int) getTextSize();
    }

    public SmileTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }


    public SmileTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public SmileTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SmileTextView);

        // Reads smileIconSize of the SmileTextView styleable and falls back to the text size.
        mSmileIconSize = (int) a.getDimension(R.styleable.SmileTextView_smileIconSize, getTextSize());
        a.recycle();
        setText(getText());
    }

    /**
     * Only this method builds smile spans; plain setText leaves codes as text. The spans use the
     * icon size at the moment of the call.
     */
    public void setSpannableText(String text) {
        Spannable spannable = new Spannable.Factory().newSpannable(text);
        SmileSpannableBuilder.build(getContext(), spannable, mSmileIconSize);
        setText(spannable);
    }

    /**
     * Applies only to later setSpannableText calls; spans already shown keep their size.
     */
    public void setSmileIconSize(int pixels) {
        mSmileIconSize = pixels;
    }
}
