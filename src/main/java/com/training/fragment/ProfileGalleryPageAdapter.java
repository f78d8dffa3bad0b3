/*
 * Feeds a ViewPager from a photo list it shares with the caller, making one
 * ProfileGalleryPhotoFragment per position. Pages it creates are cached by position, so a later
 * getItem for the same position returns the same instance until destroyItem removes it. getCount
 * follows the list size, so appended photos appear after notifyDataSetChanged.
 */
package com.training.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.training.tracker.data.Photos;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileGalleryPageAdapter extends FragmentPagerAdapter {

    private List<Photos> photos;
    /**
     * Maps each position to its page fragment, for pages created and not yet destroyed.
     */
    private Map<Integer, Fragment> pages = new HashMap<>();

    public ProfileGalleryPageAdapter(FragmentManager fm, List<Photos> photos) {
        super(fm);
        this.photos = photos;
    }

    @Override
    public Fragment getItem(int item) {
        Fragment fragment;
        if (pages.containsKey(item)) {
            fragment = pages.get(item);
        } else {
            ProfileGalleryPhotoFragment photoFragment = new ProfileGalleryPhotoFragment();
            // The photo is taken from the shared list at this position; a position past the list's
            // size throws.
            photoFragment.setModel(photos.get(item));
            fragment = photoFragment;
            pages.put(item, fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Dropped so the next getItem for this position builds a new fragment.
        pages.remove(position);
    }

    @Override
    public int getCount() {
        return photos.size();
    }
}
