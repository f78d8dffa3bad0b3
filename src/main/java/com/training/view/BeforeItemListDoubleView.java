/*
 * List item for a post that shows two photos. It reuses all of the single-photo item's binding and
 * adds a second image view, which setPhoto fills after the first.
 */
package com.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.training.TrainingApplication;
import com.training.programs.R;
import com.training.tracker.data.GalleryNew;

import java.text.ParseException;
import java.util.ArrayList;

public class BeforeItemListDoubleView extends BeforeItemListSingleView {

    protected ImageView image2;
    protected TextView image_date_2;

    public BeforeItemListDoubleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BeforeItemListDoubleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BeforeItemListDoubleView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        image2 = (ImageView) findViewById(R.id.before_image_2);
    }

    /**
     * super fills the first image from index 0. The second image gets the last photo, not the
     * second: with three photos, index 2 is shown and index 1 is not. Fewer than two photos leaves
     * image2 as it was.
     */
    @Override
    protected void setPhoto(ArrayList<GalleryNew.PhotoDescription> photos) throws ParseException {
        super.setPhoto(photos);

        if (photos.size() >= 2) {
            TrainingApplication.loadImage(image2, photos.get(photos.size()-1).getUrl(), null);
        }
    }
}
