/*
 * Single-photo version of the gallery upload screen, sending its image with the gallery type
 * "gallery". Tapping the preview opens the inherited picker dialog, and onPhotoSelected stores the
 * result in photo and shows it. The rotation button rotates photo by 90 degrees on a worker thread
 * and republishes it on the UI thread. The enabled flag blocks further rotation taps until that
 * finishes.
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

public class AddGalleryPhotoActivity extends SendAndSharePhotoActivity {

    /**
     * Null until the user picks an image. isEnabledSendButton and the rotation handler both check
     * it.
     */
    private Bitmap photo = null;
    private TextView infoTextView;
    private ImageView imagePreview;
    /**
     * Cleared when a rotation starts and set back only in the UI-thread callback, so overlapping
     * rotations can't start.
     */
    private boolean enabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.___old_activity_add_photo);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        final AlertDialog dialog = imagePisckerBuilder.create();

        infoTextView = (TextView) findViewById(R.id.infoTextView);
        imagePreview = (ImageView) findViewById(R.id.sendImageView);

        imagePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

        findViewById(R.id.rotationImageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A tap does nothing when no photo is chosen or a rotation is already running.
                if (photo != null && enabled) {
                    enabled = false;
                    v.setBackgroundResource(R.drawable.rotation_background_circle_process);
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap oldBitmap = photo;
                            photo = rotateBitmap(oldBitmap, 90);
                            // View changes have to run on the UI thread, hence the post back.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imagePreview.setImageBitmap(photo);
                                    v.setBackgroundResource(R.drawable.rotation_background_circle);
                                    enabled = true;
                                }
                            });
                        }
                    });
                    t.start();
                }

            }
        });
    }

    @Override
    protected void onPhotoSelected(Bitmap bitmap) {
        photo = bitmap;
        infoTextView.setVisibility(View.INVISIBLE);
        imagePreview.setImageBitmap(photo);
    }

    @Override
    protected List<Bitmap> getImages() {
        List<Bitmap> images = new LinkedList<Bitmap>();
        // Always returns a one-element list. isEnabledSendButton reports true only when photo is
        // non-null.
        images.add(photo);
        return images;
    }

    @Override
    protected String getTypeGallery() {
        return "gallery";
    }

    @Override
    protected boolean isEnabledSendButton() {
        return photo != null;
    }

    @Override
    protected void onDestroy() {
        // A null check is needed because the screen can close before any photo was picked.
        if (photo!=null) {
            photo.recycle();
        }
        super.onDestroy();
    }

}
