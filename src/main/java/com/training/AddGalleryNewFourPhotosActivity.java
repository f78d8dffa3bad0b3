/*
 * Lets the user fill up to four photo slots, rotate each one and send the filled ones as a gallery
 * of type "before_after_galery". Tapping a slot's image records that slot in the static item field
 * and opens the inherited picker dialog. When the picker delivers a bitmap, onPhotoSelected stores
 * it in that recorded slot. Each rotation button is bound to a fixed slot and rotates that slot's
 * bitmap on a worker thread, then updates the view on the UI thread. getImages and
 * isEnabledSendButton both read the bitmaps array, where a null entry means the slot is empty.
 */
package com.training;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.training.programs.R;

import java.util.LinkedList;
import java.util.List;

public class AddGalleryNewFourPhotosActivity extends SendAndSharePhotoActivity {

    /**
     * Index of the slot tapped last. The slot click listeners set it just before showing the
     * dialog, and onPhotoSelected reads it to choose which slot gets the picked bitmap.
     */
    private static int item = 0;

    /**
     * Slot contents indexed 0..3, matching textViews and imageViews by index; null means the slot
     * has no photo yet.
     */
    private Bitmap[] bitmaps = new Bitmap[4];
    private View[] textViews = new TextView[4];
    private ImageView[] imageViews = new ImageView[4];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_four_photo_gallerynew);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // A single dialog serves all four slots, so the only thing telling them apart is the item
        // value set right before show().
        final AlertDialog dialog = imagePisckerBuilder.create();

        textViews[0] = (TextView) findViewById(R.id.infoTextView0);
        textViews[1] = (TextView) findViewById(R.id.infoTextView1);
        textViews[2] = (TextView) findViewById(R.id.infoTextView2);
        textViews[3] = (TextView) findViewById(R.id.infoTextView3);

        imageViews[0] = (ImageView) findViewById(R.id.sendImageView0);
        imageViews[1] = (ImageView) findViewById(R.id.sendImageView1);
        imageViews[2] = (ImageView) findViewById(R.id.sendImageView2);
        imageViews[3] = (ImageView) findViewById(R.id.sendImageView3);

        findViewById(R.id.sendImageView0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item = 0;
                dialog.show();
            }
        });

        findViewById(R.id.sendImageView1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item = 1;
                dialog.show();
            }
        });

        findViewById(R.id.sendImageView2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item = 2;
                dialog.show();
            }
        });

        findViewById(R.id.sendImageView3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item = 3;
                dialog.show();
            }
        });

        // Each listener keeps its own slot index, so rotating one slot never touches the others.
        findViewById(R.id.rotationImageButton0).setOnClickListener(new RotationListener(0));
        findViewById(R.id.rotationImageButton1).setOnClickListener(new RotationListener(1));
        findViewById(R.id.rotationImageButton2).setOnClickListener(new RotationListener(2));
        findViewById(R.id.rotationImageButton3).setOnClickListener(new RotationListener(3));
    }

    @Override
    protected void onPhotoSelected(Bitmap bitmap) {
        bitmaps[item] = bitmap;
        // Hides that slot's hint text once it holds an image.
        textViews[item].setVisibility(View.INVISIBLE);
        imageViews[item].setImageBitmap(bitmap);
    }

    @Override
    protected List<Bitmap> getImages() {
        // Collects only the filled slots, in slot order. For example, if slots 0 and 2 are filled,
        // the list holds two bitmaps with slot 0 first.
        List<Bitmap> images = new LinkedList<Bitmap>();
        for (Bitmap bmp : bitmaps) {
            if (bmp != null) {
                images.add(bmp);
            }
        }
        return images;
    }

    @Override
    protected String getTypeGallery() {
        return "before_after_galery";
    }

    @Override
    protected boolean isEnabledSendButton() {
        int selectCount = 0;
        for (Bitmap bmp : bitmaps) {
            if (bmp != null) {
                selectCount++;
            }
        }

        // True as soon as any one slot is filled.
        return selectCount >= 1;
    }

    @Override
    protected void onDestroy() {
        for (Bitmap bmp : bitmaps) {
            if (bmp != null) {
                bmp.recycle();
            }
        }
        super.onDestroy();
    }

    private class RotationListener implements View.OnClickListener {
        /**
         * This field shadows the activity's static item, so item inside this class, including the
         * runnables below, means this button's fixed slot.
         */
        private int item;
        /**
         * Per-button busy flag. It is cleared only in the UI-thread callback, so taps during a
         * rotation are ignored.
         */
        private boolean enabled = true;

        public RotationListener(int item) {
            this.item = item;
        }

        @Override
        public void onClick(final View v) {
            // Ignored when the slot is empty or a rotation for this slot is still running.
            if (bitmaps[this.item] != null && enabled) {
                enabled = false;
                v.setBackgroundResource(R.drawable.rotation_background_circle_process);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap oldBitmap = bitmaps[item];
                        // The rotated result replaces the slot's entry in bitmaps, so later sends
                        // and rotations use it.
                        bitmaps[item] = rotateBitmap(oldBitmap, 90);
                        // Views may only be touched on the UI thread, so the image, the button
                        // background and the busy flag are restored there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageViews[item].setImageBitmap(bitmaps[item]);
                                v.setBackgroundResource(R.drawable.rotation_background_circle);
                                enabled = true;
                            }
                        });
                    }
                });
                t.start();
            }
        }
    }
}
