/*
 * Gallery list item that displays an advert, binding its child views once the layout is inflated
 * and giving the avatar a default launcher icon.
 */
package com.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.training.custom.view.Avatar;
import com.training.programs.R;

public class GalleryItemAdvertView extends RelativeLayout {

    protected Avatar avatar;
    protected TextView title;
    protected TextView actionTextView;
    protected ImageView coverImageView;
    protected NativeAd mNativeAd;
    
    public GalleryItemAdvertView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public GalleryItemAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryItemAdvertView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain all four ids; without before_avatar, avatar stays null
        // and the call below throws.
        avatar = (Avatar)findViewById(R.id.before_avatar);
        title = (TextView)findViewById(R.id.titleTextView);
        actionTextView = (TextView)findViewById(R.id.actionTextView);
        coverImageView = (ImageView)findViewById(R.id.coverImage);
        avatar.setImageResource(com.gc.materialdesign.R.drawable.ic_launcher);

    }
}
