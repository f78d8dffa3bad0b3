/*
 * Shows a paged, pull-to-refresh list of gallery posts narrowed by a search query and a two-level
 * filter, and lets the user like, delete, boost or open each post. loadBeforesList is the one path
 * to the server: it sends the current page with mSearchQuery and the chosen filter name. Its
 * callback clears the list on page 1, appends the result and advances mCurrectPage. Pull to
 * refresh, a filter reload, scrolling near the bottom and a successful boost all lead into it, and
 * isLoadMore holds off another page request until the running one finishes or fails.
 */
package com.training.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.training.AddGalleryNewFourPhotosActivity;
import com.training.PurseActivity;
import com.training.RootActivity;
import com.training.model.app.filter.SimpleFilter;
import com.training.programs.R;
import com.training.task.BaseServerTask;
import com.training.task.GetGalleryListTask;
import com.training.task.UpPostGalleryTask;
import com.training.tracker.data.GalleryNew;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.DetailListener;
import com.training.utils.DialogUtil;
import com.training.utils.TempData;
import com.training.view.GalleryPhotoWallView;

import java.util.ArrayList;
import java.util.List;

public class GalleryNewFragment extends GenderSearchableFragment {
	/**
	 * Filter names, sent to the server as the filter value; the all filter carries the female and
	 * male ones as its gender sub-filters.
	 */
	public static final String FILTER_VALUE_MALE = "filtr_male";
	public static final String FILTER_VALUE_FEMALE = "filtr_female";
 	public static final String FILTER_VALUE_ALL = "filtr_all";
	public static final String FILTER_VALUE_MY = "filtr_my";
	public static final String FILTER_VALUE_FOLLOWING = "filtr_following";
	private static final String KEY_CONTENT = "BeforesFragment:array";

	/**
	 * Backing list shared with the adapter; it outlives the view, so a recreated view shows the
	 * same posts without loading them again.
	 */
	ArrayList<GalleryNew> mGalleryNew;
	private MyAdapter mListViewAdapter;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ListView mListView;
	View mLoadingFooter;
	/**
	 * True while a page request is in flight; the scroll handler checks it so it starts at most
	 * one load at a time.
	 */
	boolean isLoadMore = false;
	/**
	 * Next page to request; reset to 1 to reload from the top, and incremented after each
	 * successful page.
	 */
	int mCurrectPage = 1;
	/**
	 * Kept so onDestroyView can cancel a boost that is still running.
	 */
	protected UpPostGalleryTask mUpPostGalleryTask;

	private Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Analytics tracker used for the screen view in onResume and for the boost event.
		tracker = EasyTracker.getInstance(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();

		// The screen name is set before sending, so the app view is reported under it.
		tracker.set("&cd", "GalleryList");
		tracker.send(MapBuilder.createAppView().build());
	}



	@Override
	protected void fillFilterList() {
		// Same shape as the parent's list, but with a my entry in place of near and labels for
		// results.
		mFilters = new ArrayList<>(2);

		SimpleFilter male = createFilter(FILTER_VALUE_MALE, R.string.filter_results_all_gender_male);
		SimpleFilter female = createFilter(FILTER_VALUE_FEMALE, R.string.filter_results_all_gender_female);

		List<SimpleFilter> res = new ArrayList<>(2);
		// Female is added first, so in the gender spinner position 1 is female and position 2 is
		// male.
		res.add(female);
		res.add(male);

		SimpleFilter all = createFilter(FILTER_VALUE_ALL, R.string.filter_results_all);
		SimpleFilter my = createFilter(FILTER_VALUE_MY, R.string.filter_results_my);
		SimpleFilter following = createFilter(FILTER_VALUE_FOLLOWING, R.string.filter_results_following);

		all.setSubFilters(res);
		mFilters.add(all);
		mFilters.add(my);
		mFilters.add(following);

	}


	@Override
	protected void reloadData() {
		// Called after a filter or search change; going back to page 1 makes the callback clear
		// the old posts.
		mCurrectPage = 1;
		loadBeforesList();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.gallery_new_list, null);

		// The footer is a spinner row, shown while a page loads and hidden again by the callback.
		mLoadingFooter = inflater.inflate(R.layout.loading_footer, null);
		mLoadingFooter.setVisibility(View.GONE);

		// Only the first view creation starts a load; later ones reuse the posts already held.
		if (mGalleryNew == null) {
			Log.v("DEBUG", "Load list");
			mGalleryNew = new ArrayList<>();
			loadBeforesList();
		}

		mListView = (ListView) v.findViewById(R.id.listView);
		mSwipeRefreshLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.swipe_container);
		mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(0, 132, 180));
		mListViewAdapter = new MyAdapter(this.getActivity(), mGalleryNew);

		// Added before setAdapter, which older platform versions require; false keeps the footer
		// from being selectable.
		mListView.addFooterView(mLoadingFooter, null, false);
		mListView.setAdapter(mListViewAdapter);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull resets to page 1, so the callback replaces the list instead of
						// appending to it.
						mCurrectPage = 1;

						loadBeforesList();
					}
				});

		return v;

	}
	
	@Override
	protected ListView getListView() {
		return mListView;
	}
	

	@Override
	protected void performListScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: 20 rows with the first visible at 12 and 4 visible gives 16, which is at least
		// 20 - 5, so the next page loads; a list of 10 rows or fewer never pages.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if ((totalItemCount > 10) && (lastInScreen >= totalItemCount - 5)
				&& !isLoadMore) {
			mLoadingFooter.setVisibility(View.VISIBLE);
			isLoadMore = true;
			loadBeforesList();
		}
	}

	@Override
	protected void onActionClick() {
		super.onActionClick();
		Intent addBeforeAfter = new Intent(this.getActivity(),
				AddGalleryNewFourPhotosActivity.class);
		startActivity(addBeforeAfter);
	}

	private void loadBeforesList() {
		// Set here as well, so a refresh or reload also blocks scroll-triggered paging while it
		// runs.
		isLoadMore = true;
		mLoadingFooter.setVisibility(View.VISIBLE);

		// The chosen gender sub-filter, else the selected filter name, or null for none.
		GetGalleryListTask.Request request = new GetGalleryListTask.Request(mSearchQuery, mCurrectPage, mGenderName != null ? mGenderName : mUserName);

		new GetGalleryListTask(getActivity(),
				new BaseServerTask.OnFinishListener<List<GalleryNew>>() {

					@Override
					public void onFinish(List<GalleryNew> result) {
						// Views are touched only while attached, but the list and the page counter
						// are updated either way.
						if (!isDetached()) {
							mLoadingFooter.setVisibility(View.GONE);
							mSwipeRefreshLayout.setRefreshing(false);
						}

						// Checked before the increment: a first-page result replaces the list, and
						// any later page is appended.
						if (mCurrectPage == 1) {
							mGalleryNew.clear();
						}

						isLoadMore = false;

						// Advanced only on success, so after an error the same page is requested
						// again.
						mCurrectPage++;

						mGalleryNew.addAll(result);
						mListViewAdapter.notifyDataSetChanged();

					}

					@Override
					public void onError(Exception excp) {
						// As after a page: footer and spinner stop, and the next scroll or
						// refresh asks again.
						excp.printStackTrace();
						if (!isDetached()) {
							mLoadingFooter.setVisibility(View.GONE);
							mSwipeRefreshLayout.setRefreshing(false);
						}
						isLoadMore = false;

					}
				}).executeAsyncTask(new GetGalleryListTask.Request[]{request});

	}

	/**
	 * Adapter over mGalleryNew; each row is a photo wall view whose handlers act on the post at
	 * that position.
	 */
	private class MyAdapter extends ArrayAdapter<GalleryNew> {
		LayoutInflater inflater;

		public MyAdapter(Context context, ArrayList<GalleryNew> objects) {
			super(context, R.layout.gallery_new_item_list_2_pics_optimazed, objects);

			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("GALLERY NEW", "Start get view");
			long startTime = System.nanoTime();
			// A recycled row is cast straight back, since this adapter only inflates the photo
			// wall layout.
			GalleryPhotoWallView v = (GalleryPhotoWallView) convertView;

			final GalleryNew m = getItem(position);

			if (v == null) {
				v = (GalleryPhotoWallView) View.inflate(getActivity(), R.layout.gallery_new_photo_wall, null);

			}

			// Listeners are reattached on every bind, so a recycled row acts on its new post.
			v.setModel(m, getActivity());

			// The position travels in the tag so LikeClick can look up the post.
			v.getLikeCounter().setTag(position);

			v.getLikeCounter().setOnClickListener(new LikeClick());

			v.getUpPostTextView().setOnClickListener(new UpClick());

			// Long press on the user's own post offers to delete it
			v.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					boolean result = false;
					// Only the author gets the delete dialog; for other posts the long press is
					// not consumed.
					if (m.getAid() == TempData.getInstance().getMyProfile()
							.getId()) {
						result = true;
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle(R.string.dialog_header_remove_note);
						builder.setMessage(R.string.dialog_content_remove_note);
						builder.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										AbstractAsyncRequestGet r = new AbstractAsyncRequestGet() {
											@Override
											protected void onPostExecute(
													String result) {
												Log.v("DEBUG", String.valueOf(result));
												// The post leaves the list only when the server
												// returned a non-empty answer; otherwise it stays.
												if (result != null
														&& result.length() != 0) {
													mGalleryNew.remove(m);
													mListViewAdapter
															.notifyDataSetChanged();
												}
											};
										};
										r.execute(getActivity(),
												AbstractAsyncRequestGet.TYPE_GET_OPERATION.DELETE_POST,
												CodeRequestManager
														.codeDeleteBefore(
																TempData
																		.getInstance()
																		.getToken(),
																m.getId()));
									}

								});
						builder.setNegativeButton(R.string.no, null);
						builder.create().show();

					}

					return result;
				}
			});

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mGalleryNew.isEmpty()) {
						return;
					}
					// The detail screen is hosted two fragment levels up, and its refresh callback
					// redraws the rows so changes made there show in the list.
					TrainingFragment parentFragment = ((TrainingFragment) getParentFragment()
							.getParentFragment());
					parentFragment.showGalleryNewDetailMore(m, new DetailListener(){
						@Override
						public void onRefresh() {
							if (!isDetached())
								mListViewAdapter.notifyDataSetChanged();
						}
					});
				}
			});

			Log.i("GALLERY NEW", "End get view "
					+ Long.toString(System.nanoTime() - startTime));
			return v;
		}

		/**
		 * Toggles the like at once: the request goes out and the local post changes together,
		 * without waiting for the server.
		 */
		private class LikeClick implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				RootActivity.checkAndShowLoadPhotoDialog(getActivity());
				int position = (Integer) v.getTag();
				GalleryNew m = getItem(position);
				AbstractAsyncRequestGet r = new AbstractAsyncRequestGet();
				// A liked post sends 0 to unlike and an unliked one sends 1; the flag is read
				// here, before it is flipped below.
				r.execute(
						getActivity(),
						AbstractAsyncRequestGet.TYPE_GET_OPERATION.LIKE,
						CodeRequestManager.codeLike(TempData.getInstance()
								.getToken(), m.getId(),
								m.isMyLike() ? 0 : 1));
				// Example: a liked post with 5 likes becomes 4 and not liked, and an unliked one
				// with 5 becomes 6 and liked.
				int countLike = m.getCountLike();
				if (m.isMyLike()) {
					countLike -= 1;
				} else {
					countLike += 1;
				}
				m.setCountLike(countLike);
				m.setMyLike(!m.isMyLike() ? 1 : 0);
				MyAdapter.this.notifyDataSetChanged();
			}
		}

		private class UpClick implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// Acts only when the tapped view carries a tag, which is read as the id of the
				// post to boost.
				if (v.getTag() != null) {
					tracker.set("&ea", "Up post");
					tracker.send(MapBuilder
							.createEvent("Purse", "Up post", "", 0L)
							.build()); 
					
					// A boost costs one point of score; below 1 the dialog offers the purse screen
					// instead.
					if (TempData.getInstance().getMyProfile().getScore() < 1) {
						DialogUtil
								.showQuestionDialog(
										GalleryNewFragment.this.getActivity(),
										R.string.gallery_dialog_low_money_title,
										R.string.gallery_dialog_low_money_text,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														GalleryNewFragment.this
																.getActivity(),
														PurseActivity.class);
												startActivity(intent);

											}
										});

					} else {
						final long upPostId = ((Integer) v.getTag())
								.intValue();
						DialogUtil
								.showQuestionDialog(
										GalleryNewFragment.this.getActivity(),
										R.string.gallery_dialog_up_title,
										R.string.gallery_dialog_up_text,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												upPost(upPostId);

											}
										});
					}
				}

			}

			/**
			 * On success the local score drops by one, matching the cost, and the list reloads
			 * from page 1.
			 */
			public void upPost(long upPostId) {
				mUpPostGalleryTask = new UpPostGalleryTask(
						getActivity(), new BaseServerTask.OnFinishListener() {

							@Override
							public void onFinish(Object result) {
								DialogUtil
										.showInfoDialog(
												GalleryNewFragment.this
														.getActivity(),
												R.string.gallery_info_up_ok_text);
								TempData.getInstance().getMyProfile()
										.setScore(
												TempData.getInstance().getMyProfile().getScore() - 1);
								mCurrectPage = 1;
								loadBeforesList();
							}

							@Override
							public void onError(Exception excp) {
								DialogUtil
										.showInfoDialog(
												GalleryNewFragment.this
														.getActivity(),
												R.string.gallery_info_up_error_text);

							}

						});
				mUpPostGalleryTask.executeAsyncTask(new Long[]{upPostId});
			}

		}
	}

	@Override
	public void onDestroyView() {
		// Cancels a running boost so its callback does not show dialogs for a view that is gone.
		if (mUpPostGalleryTask != null) {
			mUpPostGalleryTask.cancel(true);
		}
		super.onDestroyView();
	}
}
