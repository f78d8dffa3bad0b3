/*
 * Arranges a post's photos as rows of ImageViews inside a FrameLayout, placing each child by its
 * margins. setDisplayInformation puts a stub and then a thumbnail into one child per photo,
 * creating children through the addChildImageView hook. It lays them out at once if a width is
 * known; otherwise onMeasure does so on the first measure with data. measureChild scales each row
 * to fill the width, caps the row height and hides spare children.
 */
package com.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.training.TrainingApplication;
import com.training.programs.R;
import com.training.tracker.data.GalleryNew;

public class PhotoWallLayout extends FrameLayout {

    protected GalleryNew.DisplayInformation mDisplayInformation;
    /**
     * -1 means no layout has run yet, so the first measure with data always differs from it and
     * triggers measureChild.
     */
    protected int mMeasuredWidth = -1;
    protected int mPhotoWallMargin = 0;

    public PhotoWallLayout(Context context) {
        super(context);
    }

    public PhotoWallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoWallLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPhotoWallMargin = getResources().getDimensionPixelSize(R.dimen.photo_wall_margin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are laid out again only when the width changes, and only once there is data.
        // setDisplayInformation lays them out itself when the data changes.
        if (mDisplayInformation != null && mMeasuredWidth != getMeasuredWidth()) {
            measureChild();
        }
    }

    protected void measureChild() {
        mMeasuredWidth = getMeasuredWidth();

        int topOffset = 0;

        GalleryNew.PhotoDescription[][] displayInformation = mDisplayInformation.getPhotoWallLines();

        int childIndex = 0;

        for (int i = 0; i < displayInformation.length; i++) {
            float totalNormalizeLength = mDisplayInformation.getTotalWidthLayer()[i];
            // Row height scales the row's middle height by width over total normalized width,
            // capped at three quarters of the width; for example, width 1000, middle height 1.2
            // and total 2.0 give 600, which is under the 750 cap.
            int heightForLayer = (int) Math.min(mMeasuredWidth * mDisplayInformation.getMiddleHeightLayer()[i] / totalNormalizeLength, mMeasuredWidth * 3 / 4);
            int offset = mPhotoWallMargin;
            for (int j = 0; j < displayInformation[i].length; j++) {
                // The base addChildImageView adds nothing, so a subclass must add one ImageView
                // child per call for the cast below to work.
                if (getChildCount() <= childIndex) {
                    addChildImageView();
                }
                ImageView imageView = (ImageView) getChildAt(childIndex);
                imageView.setVisibility(View.VISIBLE);
                // Each photo takes its share of the width minus a margin on both sides; for
                // example, normalized width 1.0 of 2.0 at width 1000 with margin 8 gives 500 - 16
                // = 484, and the next photo starts at 8 + 8 + 484 = 500.
                int widthForImage = (int)(displayInformation[i][j].getInformation().getNormalizeWidth() * mMeasuredWidth / totalNormalizeLength) - mPhotoWallMargin * 2;
                applyLayoutParams(imageView, widthForImage, heightForLayer, topOffset, offset);
                childIndex++;
                offset += mPhotoWallMargin + widthForImage;
            }
            topOffset += mPhotoWallMargin + heightForLayer;
        }

        for (int i = childIndex; i < getChildCount(); i++) {
            // childIndex moves in step with i, so every child past the last photo is hidden rather
            // than removed and can be reused by a later bind.
            getChildAt(childIndex++).setVisibility(View.GONE);
        }
    }

    /**
     * put children imageview to child layout
     */
    protected void addChildImageView() {
        //implement in heir
    }

    protected void applyLayoutParams(View imageView, int width, int height, int top, int left) {
        // Expects the child to already carry FrameLayout.LayoutParams; its margins serve as
        // absolute left and top positions.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        params.leftMargin = left;
        params.topMargin = top;
        imageView.setLayoutParams(params);
    }

    public void setDisplayInformation(GalleryNew.DisplayInformation information) {
        mDisplayInformation = information;

        GalleryNew.PhotoDescription[][] displayInformation = mDisplayInformation.getPhotoWallLines();
        int childIndex = 0;

        for (int i = 0; i < displayInformation.length; i++) {
            for (int j = 0; j < displayInformation[i].length; j++) {
                if (getChildCount() <= childIndex) {
                    addChildImageView();
                }
                ImageView imageView = (ImageView) getChildAt(childIndex);
                // Setting the stub first clears whatever a reused child showed for the previous
                // post.
                imageView.setImageResource(R.drawable.rect_photo_stub);
                TrainingApplication.loadPhotoThumbImage(imageView, displayInformation[i][j].getUrl(), null);
                childIndex++;
            }
        }


        // onMeasure skips layout when the width is unchanged, so new data on an already measured
        // view is laid out here directly.
        if (getMeasuredWidth() > 0) {
            measureChild();
        }
    }

}
