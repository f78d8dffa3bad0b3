package com.training.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Photo viewer: the image first fits the view, centred; two fingers zoom it (up to MAX_ZOOM times
 * the fitted size, never below it), one finger drags a zoomed image, a double tap zooms in at
 * the tapped point or back out to the fitted size. The image never leaves a gap at an edge it
 * could cover, and is kept centred along a side where it is smaller than the view.
 * A new image (e.g. the loaded photo replacing the placeholder) starts fitted again.
 */
public class PinchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private Matrix mMatrix;
    private final RectF mRect = new RectF();
    private final float[] mValues = new float[9];
    private float mFitScale = 1f;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PinchImageView(Context context) {
        super(context);
        init(context);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mMatrix = new Matrix();
        super.setScaleType(ScaleType.MATRIX);

        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomTo(getCurrentScale() * detector.getScaleFactor(),
                                detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getDrawable() == null) {
                    return false;
                }
                mMatrix.postTranslate(-distanceX, -distanceY);
                keepInView();
                setImageMatrix(mMatrix);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getCurrentScale() > mFitScale * 1.05f) {
                    fitImage();
                } else {
                    zoomTo(mFitScale * DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }
        });
        fitImage();
    }

    /**
     * The view always draws through its own matrix, so other scale types are ignored.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Scales the image to fit the view, keeping its proportions, and centres it.
     */
    private void fitImage() {
        if (mMatrix == null) {
            // called by the super constructor, before init
            return;
        }
        Drawable drawable = getDrawable();
        int width = getContentWidth();
        int height = getContentHeight();
        mMatrix.reset();
        if (drawable == null || width <= 0 || height <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            mFitScale = 1f;
            setImageMatrix(mMatrix);
            return;
        }
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        mFitScale = Math.min((float) width / imageWidth, (float) height / imageHeight);
        mMatrix.setScale(mFitScale, mFitScale);
        mMatrix.postTranslate((width - imageWidth * mFitScale) / 2f,
                (height - imageHeight * mFitScale) / 2f);
        setImageMatrix(mMatrix);
    }

    public float getCurrentScale() {
        mMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * Zooms to the given scale (limited to the fitted size .. MAX_ZOOM times it), keeping the point
     * (x, y) of the view where it is.
     */
    private void zoomTo(float scale, float x, float y) {
        if (getDrawable() == null || mFitScale <= 0) {
            return;
        }
        float target = Math.max(mFitScale, Math.min(scale, mFitScale * MAX_ZOOM));
        float factor = target / getCurrentScale();
        mMatrix.postScale(factor, factor, x - getPaddingLeft(), y - getPaddingTop());
        keepInView();
        setImageMatrix(mMatrix);
    }

    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(mRect);
        mMatrix.postTranslate(correction(mRect.left, mRect.right, getContentWidth()),
                correction(mRect.top, mRect.bottom, getContentHeight()));
    }

    private static float correction(float start, float end, int size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // both see every event: while pinching, the fingers' mid point also drags the image
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // a zoomed image keeps the gesture from a scrolling parent
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(getCurrentScale() > mFitScale * 1.01f
                    || event.getPointerCount() > 1);
        }
        return true;
    }
}
