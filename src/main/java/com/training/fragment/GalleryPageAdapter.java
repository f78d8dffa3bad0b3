/*
 * Pager adapter that gives each photo in the shared list its own GalleryPhotoFragment. getCount
 * reads the list size live, so appending photos only needs notifyDataSetChanged. Created fragments
 * are cached by position, which lets Gallery fetch a page's model again through getItem.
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

public class GalleryPageAdapter extends FragmentPagerAdapter {

	private List<Photos> photos;
	/**
	 * Holds only the positions that have not been destroyed; a position is removed here when the
	 * pager destroys that page.
	 */
	private Map<Integer, Fragment> pages = new HashMap<Integer, Fragment>();
	
	public GalleryPageAdapter(FragmentManager fm, List<Photos> photos) {
		super(fm);
		this.photos = photos;
	}

	@Override
	public Fragment getItem(int item) {
		Fragment result;
		// A repeat call for the same position returns the same fragment instead of a fresh one.
		if(pages.containsKey(item)){
			result = pages.get(Integer.valueOf(item));
		}else{
			result = new GalleryPhotoFragment();
			((GalleryPhotoFragment) result).setModel(photos.get(item));
			pages.put(item, result);
		}
		return result;

	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		pages.remove(Integer.valueOf(position));
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	

}
