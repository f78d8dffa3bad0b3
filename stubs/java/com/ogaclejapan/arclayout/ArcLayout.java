// Small replacement of ArcLayout (com.ogaclejapan.arclayout): a ViewGroup placing its children on a quarter circle around its bottom-right corner, each at its LayoutParams angle.
package com.ogaclejapan.arclayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The arc is a quarter circle around the bottom-right corner of the content area (inside the
 * padding), its centre set in from that corner by half the largest child. A child's angle is in
 * degrees: 0 lies along the bottom edge (left of the corner), 90 along the right edge (above it).
 * The radius is the smaller content side less the largest child, so every child fits. Children
 * whose angle is unset (NaN) are spread evenly over the arc, none on its ends.
 */
public class ArcLayout extends ViewGroup {

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /** Position on the arc, in degrees (0..90); NaN means spread evenly. */
        public float angle = Float.NaN;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxChild = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxChild = Math.max(maxChild, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        // Wanted size when free: room for a radius of two children.
        int side = maxChild * 3;
        int width = resolveSize(side + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(side + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int contentWidth = (r - l) - getPaddingLeft() - getPaddingRight();
        int contentHeight = (b - t) - getPaddingTop() - getPaddingBottom();
        int maxChild = 0;
        int unset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            maxChild = Math.max(maxChild, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
            if (Float.isNaN(angleOf(child))) {
                unset++;
            }
        }
        float radius = Math.max(0, Math.min(contentWidth, contentHeight) - maxChild);
        float originX = (r - l) - getPaddingRight() - maxChild / 2f;
        float originY = (b - t) - getPaddingBottom() - maxChild / 2f;

        int spread = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            float angle = angleOf(child);
            if (Float.isNaN(angle)) {
                spread++;
                angle = 90f * spread / (unset + 1);
            }
            double rad = Math.toRadians(angle);
            int cx = Math.round(originX - radius * (float) Math.cos(rad));
            int cy = Math.round(originY - radius * (float) Math.sin(rad));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
        }
    }

    private static float angleOf(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof LayoutParams ? ((LayoutParams) lp).angle : Float.NaN;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }
}
