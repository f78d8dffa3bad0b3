// Small replacement of MaterialDesignLibrary's Switch (com.gc.materialdesign.views): a checkable view drawn as a track and thumb; a tap toggles it and tells its OnCheckListener.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Colours are fixed constants here and the custom attributes are ignored. MaterialDesignLibrary's
 * Switch takes its colour from android:background and its starting state from
 * materialdesign:check; in this stub it always starts unchecked.
 */
public class Switch extends View {
    public interface OnCheckListener {
        void onCheck(Switch view, boolean check);
    }

    private static final int COLOR_ON = 0xFF1E88E5;
    private static final int COLOR_OFF = 0xFFBDBDBD;
    private static final int COLOR_THUMB = 0xFFFAFAFA;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean check;
    private OnCheckListener onCheckListener;

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
    }

    public void setOncheckListener(OnCheckListener listener) {
        onCheckListener = listener;
    }

    public boolean isCheck() {
        return check;
    }

    /** Sets the state; the listener is told when it changes. */
    public void setChecked(boolean check) {
        if (this.check == check) {
            return;
        }
        this.check = check;
        invalidate();
        if (onCheckListener != null) {
            onCheckListener.onCheck(this, check);
        }
    }

    @Override
    public boolean performClick() {
        setChecked(!check);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = getPaddingLeft() + getPaddingRight() + Math.round(48 * density);
        int height = getPaddingTop() + getPaddingBottom() + Math.round(24 * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        if (right - left <= 0 || height <= 0) {
            return;
        }
        float radius = height / 2f;
        track.set(left, top + height / 4f, right, bottom - height / 4f);
        paint.setColor(check ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, height / 4f, height / 4f, paint);
        float cx = check ? right - radius : left + radius;
        paint.setColor(check ? COLOR_ON : COLOR_THUMB);
        canvas.drawCircle(cx, top + radius, radius, paint);
    }
}
