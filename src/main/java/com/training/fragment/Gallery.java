/*
 * Abstract fragment that shows a swipeable, paged photo gallery and, below it, the like and
 * comment counts of the photo on screen. A subclass supplies the page request by overriding
 * loadMorePhoto and calling super first, then supplies the parser for a page response and the
 * action that opens a photo's details. Each page response comes back through AsynckRequestGet,
 * which appends the parsed photos to mPhoto, updates the paging fields and refreshes the counters.
 * mPhoto is the same list the pager adapter reads. The photos, the user and the paging survive
 * recreation through the saved instance state.
 */
package com.training.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.training.programs.R;
import com.training.tracker.data.Photos;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.JsonParser;
import com.training.utils.TempData;

import java.util.ArrayList;
import java.util.Collections;

abstract public class Gallery extends Fragment {
	private static final String KEY_CONTENT = "PhotosFragment:array";
	protected View loadingLayout;
	protected ArrayList<Photos> mPhoto;
	protected int userId;
	/**
	 * currentPage is the next page to request. Both fields are overwritten from each page
	 * response.
	 */
	protected int currentPage = 1;
	protected int pageCount = 1;
	/**
	 * Set by loadMorePhoto and cleared when a page response arrives, so swiping to the last page
	 * cannot start a second request while one is pending.
	 */
	protected boolean loading = false;
	protected GalleryPageAdapter mPagerAdapter;
	private ViewPager viewPager;
	private View informationLayout;
	private TextView like;
	private TextView comment;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A list restored here is non-null, so onCreateView skips the first page request; the
		// user and the paging go on from where they were.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mPhoto = (ArrayList<Photos>) savedInstanceState.getSerializable(KEY_CONTENT);
			userId = savedInstanceState.getInt("userId");
			currentPage = savedInstanceState.getInt("currentPage");
			pageCount = savedInstanceState.getInt("pageCount");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_CONTENT, mPhoto);
		outState.putInt("userId", userId);
		outState.putInt("currentPage", currentPage);
		outState.putInt("pageCount", pageCount);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_gallery, null);
		viewPager = (ViewPager) result.findViewById(R.id.galleryPager);
		informationLayout = result.findViewById(R.id.informationLayout);
		like = (TextView) result.findViewById(R.id.photo_likes);
		comment = (TextView) result.findViewById(R.id.photo_comments);
		loadingLayout = result.findViewById(R.id.loadingLayout);

		// Only a fresh fragment requests page one; each view builds its adapter over mPhoto. The
		// adapter reads mPhoto live, so later appends need only notifyDataSetChanged.
		if (mPhoto == null) {
			mPhoto = new ArrayList<Photos>();
			loadMorePhoto();
		}
		mPagerAdapter = new GalleryPageAdapter(getChildFragmentManager(), mPhoto);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int item) {
				// getItem returns the cached page fragment for this position, or builds one, so
				// the model is the photo shown at that position.
				Photos model = ((GalleryPhotoFragment) mPagerAdapter.getItem(item)).getModel();
				updateStatistic(model);
				// With 10 photos, selecting item 9 asks for more. If the server last reported page
				// 2 of 3, currentPage is 3 and 3 <= 3 allows the request. After page 3,
				// currentPage is 4 and loading stops.
				if (item == mPhoto.size() - 1 && currentPage <= pageCount && !loading) {
					loadMorePhoto();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		viewPager.setAdapter(mPagerAdapter);

		return result;
	}

	/**
	 * The empty check keeps getCurrentItem from indexing into an empty list before the first page
	 * has arrived.
	 */
	synchronized public void updateCurrentItem(){
		if (!mPhoto.isEmpty()) {
			informationLayout.setVisibility(View.VISIBLE);
			updateStatistic(mPhoto.get(viewPager.getCurrentItem()));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Counts changed while the fragment was paused show again on return.
		updateCurrentItem();

	}

	/**
	 * The listeners are set again on each call so the clicks act on the photo now shown, not on
	 * one shown earlier.
	 */
	private synchronized void updateStatistic(final Photos model) {
		comment.setText(String.valueOf(model.getCountComment()));
		like.setText(String.valueOf(model.getCountLike()));
		if (model.isMyLike()) {
			like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_my_icon, 0, 0, 0);
		} else {
			like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon, 0, 0, 0);
		}
		like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends 0 to remove an existing like and 1 to add one. The view then changes at
				// once, without waiting for the response.
				new AbstractAsyncRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.LIKE,
						CodeRequestManager.codeLike(TempData.getInstance().getToken(), model.getId(), model.isMyLike() ? 0 : 1));
				updateLikeView(model);

			}
		});

		comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moveToDetail(model);

			}
		});

	}

	/**
	 * The count is adjusted from the old like state before that state is flipped. A liked photo
	 * with 5 likes becomes 4 and unliked; an unliked one with 5 becomes 6 and liked.
	 */
	protected void updateLikeView(Photos model) {
		int countLike = model.getCountLike();
		model.setCountLike(countLike + (model.isMyLike() ? -1 : 1));
		model.setMyLike(model.isMyLike() ? 0 : 1);
		like.setText(String.valueOf(model.getCountLike()));
		if (model.isMyLike()) {
			like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_my_icon, 0, 0, 0);
		} else {
			like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon, 0, 0, 0);
		}

	}

	/**
	 * Only marks the request as pending and shows the spinner; each override starts the actual
	 * request after calling this.
	 */
	protected void loadMorePhoto() {
		loading = true;
		loadingLayout.setVisibility(View.VISIBLE);
	}

	protected class AsynckRequestGet extends AbstractAsyncRequestGet {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared even when the result is null, so a later swipe to the end can try again.
			loading = false;
			loadingLayout.setVisibility(View.GONE);

			if (result != null) {
				ArrayList<Photos> temp = parsePhotos(result);
				if (temp != null) {
					if (!isDetached()) {
						// Each page is reversed before it is appended, so the pager shows it in
						// the opposite order from the parsed list.
						Collections.reverse(temp);
						mPhoto.addAll(temp);
						mPagerAdapter.notifyDataSetChanged();
						if (!mPhoto.isEmpty()) {
							informationLayout.setVisibility(View.VISIBLE);
							updateStatistic(mPhoto.get(viewPager.getCurrentItem()));
						}
						// The first value becomes pageCount; the second, plus one, becomes
						// currentPage.
						int[] pageInfo = JsonParser.parsePageCountResponse(result);
						pageCount = pageInfo[0];
						currentPage = pageInfo[1] + 1;
					}

				}

			}
		}
	}

	abstract protected ArrayList<Photos> parsePhotos(String result);

	abstract protected void moveToDetail(Photos model);

}
