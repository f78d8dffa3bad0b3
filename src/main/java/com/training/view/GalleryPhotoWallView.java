/*
 * Binds one gallery post to a card showing the author's avatar, name and date, the title, a VIP
 * mark, the view, comment and like counts, and a photo wall. onFinishInflate looks up the child
 * views once, so setModel must only be called after inflation. Avatar taps go to moveToProfile,
 * and the photo layout is handed to PhotoWallLayout through setPhoto.
 */
package com.training.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.training.RootActivity;
import com.training.custom.view.Avatar;
import com.training.programs.R;
import com.training.tracker.data.GalleryNew;
import com.training.utils.TempData;
import com.training.utils.Utility;

public class GalleryPhotoWallView extends RelativeLayout {

    // common gallery
    protected Avatar avatar;
    protected TextView name;
    protected TextView date;
    protected TextView comment_count;
    protected TextView like_count;
    protected TextView titleImage;
    protected TextView viewsCount;
    protected ImageView vip;
    protected TextView upPostTextView;
    protected PhotoWallLayout wallLayout;

    public GalleryPhotoWallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GalleryPhotoWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryPhotoWallView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatar = (Avatar) findViewById(R.id.before_avatar);
        name = (TextView) findViewById(R.id.before_name);
        date = (TextView) findViewById(R.id.before_date);
        wallLayout = (PhotoWallLayout) findViewById(R.id.contentLayout);
        comment_count = (TextView) findViewById(R.id.beforeCommentCount);
        like_count = (TextView) findViewById(R.id.beforeLikeCount);
        viewsCount = (TextView) findViewById(R.id.viewsCount);
        titleImage = (TextView) findViewById(R.id.beforeTitleImage);
        vip = (ImageView) findViewById(R.id.vipImageView);
        upPostTextView = (TextView) findViewById(R.id.upPostTextView);
    }

    /**
     * Inside RootActivity the profile opens directly in its training fragment; from any other
     * context RootActivity is started with the user id under the "showUser" extra.
     */
    private void moveToProfile(int id) {
        if (getContext() instanceof RootActivity) {
            ((RootActivity) getContext()).getTrainingFragment().showUserProfile(id);
        } else {
            Intent i = new Intent(getContext(), RootActivity.class);
            Bundle b = new Bundle();
            b.putInt("showUser", id);
            i.putExtras(b);
            getContext().startActivity(i);
        }
    }

    public void setModel(GalleryNew item, Context context) {
        name.setText(item.getDisplayName());
        date.setText(Utility.generateTime(item.getDate().getTime(), Utility.beforePhotoDate, 0L, context));
        titleImage.setText(item.getTitle());
        avatar.setModel(item.getAid(), item.getPhotoThump());
        // A fresh listener replaces the old one on each bind, and the profile id comes from the
        // avatar callback, not from item.
        avatar.setOnAvatarClickListener(new Avatar.OnAvatarClickListener() {

            @Override
            public void onAvatarClick(int id) {
                moveToProfile(id);
            }

        });
        // INVISIBLE rather than GONE keeps the VIP icon's space, so the layout does not shift
        // between VIP and regular posts.
        vip.setVisibility(item.isVip() ? View.VISIBLE : View.INVISIBLE);

        viewsCount.setText(Integer.toString(item.getViews()));

        setPhoto(item);

        comment_count.setText("" + item.getCountComment());
        like_count.setText("" + item.getCountLike());
        // Both branches set the icon, so a recycled view never keeps the previous post's liked
        // state.
        if (item.isMyLike()) {
            like_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_my_icon, 0, 0, 0);
        } else {
            like_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon, 0, 0, 0);
        }

        // True only when the current user's profile is loaded and its id matches the post author
        // id; with no profile the up-post control stays hidden.
        boolean availableUpPost = TempData.getInstance().getMyProfile() != null && item.getAid() == TempData.getInstance().getMyProfile().getId();
        upPostTextView.setVisibility(availableUpPost ? VISIBLE : GONE);
        // The tag holds the post id, so code that handles clicks on the view from
        // getUpPostTextView can tell which post it belongs to.
        upPostTextView.setTag(item.getId());
    }

    /**
     * Overridable hook; this version passes the post's display information to PhotoWallLayout,
     * which loads and positions the photos.
     */
    protected void setPhoto(GalleryNew item) {
        wallLayout.setDisplayInformation(item.getDisplayInformation());
    }

    public TextView getLikeCounter() {
        return like_count;
    }

    public TextView getUpPostTextView() {
        return upPostTextView;
    }
}
