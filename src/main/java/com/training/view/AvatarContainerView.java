/*
 * Shows a user's avatar with a VIP badge on top of it. Both child views are looked up once in
 * onFinishInflate. Either setModel overload then loads the image and toggles the badge. The
 * Profile overload also remembers the profile for getModel.
 */
package com.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.training.TrainingApplication;
import com.training.custom.view.Avatar;
import com.training.model.db.Profile;
import com.training.programs.R;

public class AvatarContainerView extends RelativeLayout {
    private Avatar avatar;
    private ImageView vipImageView;
    /**
     * Set only by setModel(Profile); the URL overload leaves it unchanged.
     */
    private Profile model;

    public AvatarContainerView(Context context) {
        super(context);
    }

    public AvatarContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The child views exist only after inflation, so setModel called before this point would use
     * null fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatar = (Avatar) findViewById(R.id.chatAvatar);
        vipImageView = (ImageView) findViewById(R.id.vipImageView);
    }

    public Profile getModel() {
        return model;
    }

    /**
     * model must be non-null. It loads the full photo rather than the thumbnail. INVISIBLE keeps
     * the badge's space, so the layout does not shift between VIP and non-VIP users.
     */
    public void setModel(Profile model) {
        this.model = model;
        TrainingApplication.loadImage(avatar, model.getPhoto(), null);
        vipImageView.setVisibility(model.isVip() ? VISIBLE : INVISIBLE);
    }

    /**
     * Loads the thumbnail variant and leaves the stored Profile as it was, so getModel can return
     * an older profile.
     */
    public void setModel(String photoUrl, boolean isVip) {
        TrainingApplication.loadAvatarThumbImage(avatar, photoUrl, null);
        vipImageView.setVisibility(isVip ? VISIBLE : INVISIBLE);
    }
}
