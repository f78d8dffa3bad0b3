/*
 * Image view for a user's photo. It starts with a placeholder image, loads a photo from a URL and
 * reports clicks with the user's id.
 */
package com.training.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.training.RootActivity;
import com.training.TrainingApplication;
import com.training.programs.R;

/**
 * Аватар пользователя
 * 
 */
public class Avatar extends ImageView {

    private String photoUrl;

    public Avatar(Context context) {
        super(context);
        this.setImageResource(R.drawable.nophoto_man);
    }

    public Avatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        System.out.println(context instanceof RootActivity ? "Yes" : "No");
        this.setImageResource(R.drawable.nophoto_man);
    }

    public Avatar(Context context, AttributeSet attrs, int defStyle) {
        super(context);
        this.setImageResource(R.drawable.nophoto_man);
    }

    /**
     * The id passed to the click listener; it stays 0 until setModel is called.
     */
    private int userId;

    public void setModel(int id, String url) {
        userId = id;
        // A null or empty URL skips the load, so the current image (the placeholder at first)
        // stays.
        if (url != null && url.length() != 0) {
            TrainingApplication.loadImage(this, url, null);
        }
    }

    /**
     * The listener is captured in a new click handler. A null listener leaves the view clickable,
     * but clicks do nothing.
     */
    public void setOnAvatarClickListener(final OnAvatarClickListener onAvatarClickListener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAvatarClickListener != null) {
                    onAvatarClickListener.onAvatarClick(userId);
                }
            }
        });
    }

    public interface OnAvatarClickListener {
        void onAvatarClick(int userId);
    }

}
