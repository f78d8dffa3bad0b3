/*
 * Shows one image full screen in a zoomable PinchImageView, loading it through
 * TrainingApplication.loadImage.
 */
package com.training.tracker.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.training.TrainingApplication;
import com.training.custom.view.PinchImageView;

public class FullScreenPhotoActivity extends FragmentActivity {

    String url;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
        }

        // The image address comes from the "url" extra of the launching intent.
        url = getIntent().getExtras().getString("url");

        PinchImageView view = new PinchImageView(this);
        setContentView(view);
        TrainingApplication.loadImage(view, url, new TrainingApplication.OnLoadCompleteInterface() {
            @Override
            public void OnLoadComplete() {
                // The load-complete callback only writes to standard output.
                System.out.println("LOADEDDDDDDD");
            }
        });
    }

}
