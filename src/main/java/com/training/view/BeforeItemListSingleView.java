/*
 * List item for a photo post: author avatar, name, date, title, VIP badge, view, comment and like
 * counts, and an up-post button. Child views are found in onFinishInflate. setModel fills them
 * from a GalleryNew and delegates the images to setPhoto, which subclasses override to show more
 * photos. An avatar click opens the author's profile, either inside the hosting RootActivity or by
 * starting a new one.
 */
package com.training.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.training.RootActivity;
import com.training.TrainingApplication;
import com.training.custom.view.Avatar;
import com.training.programs.R;
import com.training.tracker.data.GalleryNew;
import com.training.utils.TempData;
import com.training.utils.Utility;

import java.text.ParseException;
import java.util.ArrayList;

public class BeforeItemListSingleView extends RelativeLayout {

    protected Avatar avatar;
    protected TextView name;
    protected TextView date;
    protected ImageView image1;
    protected TextView image_date_1;
    protected TextView comment_count;
    protected TextView like_count;
    protected TextView viewsCount;
    protected TextView titleImage;
    protected ImageView vip;
    protected TextView upPostTextView;

    public BeforeItemListSingleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BeforeItemListSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BeforeItemListSingleView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatar = (Avatar) findViewById(R.id.before_avatar);
        name = (TextView) findViewById(R.id.before_name);
        date = (TextView) findViewById(R.id.before_date);

        image1 = (ImageView) findViewById(R.id.before_image_1);
        comment_count = (TextView) findViewById(R.id.beforeCommentCount);
        like_count = (TextView) findViewById(R.id.beforeLikeCount);
        viewsCount = (TextView) findViewById(R.id.viewsCount);
        titleImage = (TextView) findViewById(R.id.beforeTitleImage);
        vip = (ImageView) findViewById(R.id.vipImageView);
        upPostTextView = (TextView) findViewById(R.id.upPostTextView);
    }

    /**
     * When the view lives inside RootActivity, the profile opens in the current fragment.
     * Otherwise a new RootActivity is started with the user id under the "showUser" extra.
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

    /**
     * The context parameter is used only for date formatting; profile navigation uses
     * getContext().
     */
    public void setModel(GalleryNew galleryNew, Context context) {
        name.setText(galleryNew.getDisplayName());

        date.setText(Utility.generateTime(galleryNew.getDate().getTime(), Utility.beforePhotoDate, 0L, context));

        titleImage.setText(galleryNew.getTitle());

        // The click listener is replaced on each bind, so only the latest listener is active.
        avatar.setModel(galleryNew.getAid(), galleryNew.getPhotoThump());
        avatar.setOnAvatarClickListener(new Avatar.OnAvatarClickListener() {
            @Override
            public void onAvatarClick(int userId) {
                moveToProfile(userId);
            }
        });
        vip.setVisibility(galleryNew.isVip() ? VISIBLE : INVISIBLE);
        viewsCount.setText(Integer.toString(galleryNew.getViews()));

        // The photo list must be non-null, since setPhoto reads it straight away.
        ArrayList<GalleryNew.PhotoDescription> photos = galleryNew.getPhoto();

        // A ParseException from setPhoto is printed and swallowed, so the counters and like state
        // below are still filled.
        try {
            setPhoto(photos);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Appending an empty string turns the counts into text; passing a bare int to setText
        // would be taken as a resource id.
        comment_count.setText(galleryNew.getCountComment() + "");
        like_count.setText(galleryNew.getCountLike() + "");

        // Both branches set the icon, so a recycled view never keeps a previous post's liked
        // state.
        if (galleryNew.isMyLike()) {
            like_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_my_icon, 0, 0, 0);
        } else {
            like_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon, 0, 0, 0);
        }
        // The up-post button shows only for the user's own posts, judged by comparing the author
        // id with the stored profile's id. With no stored profile it stays hidden.
        boolean availableUpPost = TempData.getInstance().getMyProfile() != null ? galleryNew.getAid() == TempData.getInstance().getMyProfile().getId() : false;
        upPostTextView.setVisibility(availableUpPost ? VISIBLE : GONE);
        // The post id is kept as the tag so whoever handles clicks from getUpPostTextView can tell
        // which post to act on.
        upPostTextView.setTag(galleryNew.getId());
    }

    /**
     * Loads the first photo only. An empty list leaves image1 showing whatever it had before.
     */
    protected void setPhoto(ArrayList<GalleryNew.PhotoDescription> photos) throws ParseException {
        if (!photos.isEmpty()) {
            TrainingApplication.loadImage(image1, photos.get(0).getUrl(), null);
        }
    }

    /**
     * Exposed so outside code can update the count and icon after a like without rebinding the
     * whole item.
     */
    public TextView getLikeCounter() {
        return like_count;
    }

    public TextView getUpPostTextView() {
        return upPostTextView;
    }

}
