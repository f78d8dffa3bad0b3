package com.training.emotions.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Draws a smile image of size x size pixels in place of the text it covers (the ":code:" run).
 * The image is centred on the text line; a smile taller than the text makes the line taller by
 * the same amount above and below.
 * The drawable of an emotion is shared by every span showing it, so its bounds are set each time
 * it is drawn instead of once.
 */
public class SmileSpan extends DynamicDrawableSpan {

    private final Drawable mDrawable;
    private final int mSize;

    public SmileSpan(Drawable drawable, int size) {
        super(ALIGN_BASELINE);
        mDrawable = drawable;
        mSize = size;
    }

    @Override
    public Drawable getDrawable() {
        mDrawable.setBounds(0, 0, mSize, mSize);
        return mDrawable;
    }

    public int getSmileSize() {
        return mSize;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
            int extra = mSize - (textMetrics.descent - textMetrics.ascent);
            if (extra > 0) {
                fm.ascent = textMetrics.ascent - extra / 2;
                fm.descent = textMetrics.descent + (extra - extra / 2);
            } else {
                fm.ascent = textMetrics.ascent;
                fm.descent = textMetrics.descent;
            }
            fm.top = Math.min(textMetrics.top, fm.ascent);
            fm.bottom = Math.max(textMetrics.bottom, fm.descent);
        }
        return mSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
        // the middle of the text line, measured from the baseline y
        int centre = y + (textMetrics.ascent + textMetrics.descent) / 2;
        Drawable drawable = getDrawable();

        canvas.save();
        canvas.translate(x, centre - mSize / 2);
        drawable.draw(canvas);
        canvas.restore();
    }
}
