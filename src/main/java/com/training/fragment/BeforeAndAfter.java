/*
 * Shows a paged, pull-to-refresh list of before/after entries fetched from a server, with like,
 * delete and detail actions on each row. onCreateView builds the list and starts the first request
 * only when no entries are held yet. Scrolling near the end or pulling to refresh calls
 * loadBeforesList, and its AsynckRequestGet callback parses the page info and appends entries to
 * mBefore, the same list the adapter displays. isLoadMore, mPageCount and mCurrectPage are shared
 * between the scroll listener and that callback so paging waits for the current request and stops
 * after the last page.
 */
package com.training.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.training.RootActivity;
import com.training.TrainingApplication;
import com.training.custom.view.Avatar;
import com.training.programs.R;
import com.training.tracker.data.GalleryNew;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.DetailListener;
import com.training.utils.JsonParser;
import com.training.utils.TempData;
import com.training.utils.Utility;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;

public class BeforeAndAfter extends Fragment {

	PullToRefreshListView mListView;
	View mLoadingFooter;
	MyAdapter mListViewAdapter;
	ArrayList<GalleryNew> mBefore;

	/**
	 * True from the moment a request starts until its onPostExecute runs; the scroll listener
	 * checks it so it does not start a second page load.
	 */
	boolean isLoadMore = false;
	/**
	 * mPageCount is the total number of pages and mCurrectPage the next page to ask for, both
	 * taken from the last response. For example, a reply for page 2 of 5 sets mCurrectPage to 3;
	 * paging continues while 3 <= 5, and after page 5 it becomes 6 and scrolling loads nothing
	 * more.
	 */
	int mPageCount = 0;
	int mCurrectPage = 1;
	private static final String KEY_CONTENT = "BeforesFragment:array";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tracker is obtained here because onResume uses it and always runs after onCreate.
		tracker = EasyTracker.getInstance(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Sets the screen name first so the app-view hit sent next is recorded under it; this
		// repeats on every resume.
		tracker.set("&cd", "TransformationList");
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.before_list, null);
		// The footer must be inflated before loadBeforesList runs below, because that method sets
		// the footer's visibility.
		mLoadingFooter = inflater.inflate(R.layout.loading_footer, null);
		mLoadingFooter.setVisibility(View.GONE);

		// mBefore lives as long as the fragment instance, so when the view is rebuilt the held
		// entries are reused and no new request is made.
		if (mBefore == null) {
			Log.v("DEBUG", "Load list");
			mBefore = new ArrayList<GalleryNew>();
			loadBeforesList();
		}

		mListView = (PullToRefreshListView) root.findViewById(R.id.listView);
		mListView.setBackgroundColor(Color.rgb(241, 241, 241));

		mListViewAdapter = new MyAdapter(getActivity(), mBefore);
		// The footer is added before setAdapter, which older ListView versions require.
		mListView.getRefreshableView().addFooterView(mLoadingFooter);
		mListView.setAdapter(mListViewAdapter);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh starts again from page 1 and empties the list before reloading. Unlike
				// scrolling, it does not check isLoadMore.
				mCurrectPage = 1;
				mBefore.clear();
				mListViewAdapter.notifyDataSetChanged();
				loadBeforesList();

			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// With firstVisibleItem 10, visibleItemCount 6 and totalItemCount 20, lastInScreen
				// is 16, which is at least 15, so the next page loads. Lists of 10 items or fewer
				// never trigger paging.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// load the next page when the list nears its end
				if ((totalItemCount > 10)
						&& (lastInScreen >= totalItemCount - 5)) {
					if (!isLoadMore && mCurrectPage <= mPageCount) {
						mLoadingFooter.setVisibility(View.VISIBLE);
						isLoadMore = true;
						loadBeforesList();
					}
				}

			}
		});

		return root;
	}

	private void loadBeforesList() {
		// The method sets the busy flag and shows the footer itself, so every caller gets the same
		// state before the request starts.
		isLoadMore = true;
		mLoadingFooter.setVisibility(View.VISIBLE);
		// Requests page mCurrectPage with the stored token; the remaining filter arguments are
		// passed empty or null.
		new AsynckRequestGet()
				.execute(
						getActivity(),
						AbstractAsyncRequestGet.TYPE_GET_OPERATION.BEFORE,
						CodeRequestManager.codeBefore(TempData.getInstance().getToken(),
								mCurrectPage, "", null, null, null, null, null));
	}

	private class AsynckRequestGet extends AbstractAsyncRequestGet {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// View updates run only while the fragment is attached, but isLoadMore is cleared in
			// every case so paging is not blocked.
			if (!isDetached()) {
				mLoadingFooter.setVisibility(View.GONE);
				mListView.onRefreshComplete();
			}

			isLoadMore = false;
			if (result != null) {
				// Element 0 is the total page count and element 1 is the page the server returned.
				int[] pageinfo = JsonParser.parsePageCountResponse(result);
				mPageCount = pageinfo[0];
				mCurrectPage = pageinfo[1] + 1;
				ArrayList<GalleryNew> temp = JsonParser.parseBeforeResponse(result);

				if (temp != null && !isDetached()) {
					// Each page is reversed before it is appended, so the order within a page is
					// flipped while pages stay in the order they were fetched.
					Collections.reverse(temp);
					mBefore.addAll(temp);
					mListViewAdapter.notifyDataSetChanged();
				}
			}

		}
	}

	private class MyAdapter extends ArrayAdapter<GalleryNew> {
		LayoutInflater inflater;

		public MyAdapter(Context context, ArrayList<GalleryNew> objects) {
			super(context, R.layout.before_item_list, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder hold;
			final View result;

			// A new row is inflated and its child views are cached in a Holder only when there is
			// no recycled view; a recycled row reuses its tag.
			if (convertView == null) {
				result = inflater.inflate(R.layout.before_item_list, null);
				hold = new Holder();
				hold.avatar = (Avatar) result.findViewById(R.id.before_avatar);
				hold.name = (TextView) result.findViewById(R.id.before_name);
				hold.date = (TextView) result.findViewById(R.id.before_date);
				hold.image1 = (ImageView) result
						.findViewById(R.id.before_image_1);
				hold.image_date_1 = (TextView) result
						.findViewById(R.id.before_image_date_1);
				hold.image2 = (ImageView) result
						.findViewById(R.id.before_image_2);
				hold.image_date_2 = (TextView) result
						.findViewById(R.id.before_image_date_2);
				hold.comment_count = (TextView) result
						.findViewById(R.id.beforeCommentCount);
				hold.like_count = (TextView) result
						.findViewById(R.id.beforeLikeCount);
				hold.titleImage = (TextView) result
						.findViewById(R.id.beforeTitleImage);
				hold.vip = (ImageView) result.findViewById(R.id.vipImageView);

				result.setTag(hold);
			} else {
				result = convertView;
				hold = (Holder) result.getTag();
			}

			final GalleryNew before = getItem(position);

			hold.name.setText(before.getDisplayName());
			hold.date.setText(Utility.generateTime(before.getDate().getTime(),
					Utility.beforePhotoDate, 0L, getActivity()));
			hold.titleImage.setText(before.getTitle());

			hold.avatar.setModel(before.getAid(), before.getPhotoThump());
			hold.vip.setVisibility(before.isVip() ? View.VISIBLE
					: View.INVISIBLE);

			java.util.ArrayList<GalleryNew.PhotoDescription> photos = before.getPhoto();
			// Dates and images are set only when there are at least two photos, using the first
			// and the last; otherwise a recycled row's are cleared. The url goes to loadImage; the
			// date is a string in JsonParser.sdf's format.
			if (photos.size() > 1) {
				try {
					hold.image_date_1.setText(Utility.beforePhotoDate.format(JsonParser.sdf.parse(photos.get(0).getDate())));
					TrainingApplication.loadImage(hold.image1, photos.get(0).getUrl(), null);
					hold.image_date_2.setText(Utility.beforePhotoDate.format(JsonParser.sdf.parse(photos.get(photos.size() - 1).getDate())));
					TrainingApplication.loadImage(hold.image2, photos.get(photos.size() - 1).getUrl(), null);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				hold.image_date_1.setText("");
				hold.image1.setImageDrawable(null);
				hold.image_date_2.setText("");
				hold.image2.setImageDrawable(null);
			}
			hold.comment_count.setText(before.getCountComment() + "");
			hold.like_count.setText(before.getCountLike() + "");
			// The position is stored in the tag so the shared LikeClick class can find the item; a
			// new listener is attached on every bind.
			hold.like_count.setTag(position);
			hold.like_count.setOnClickListener(new LikeClick());
			if (before.isMyLike()) {
				hold.like_count.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.like_my_icon, 0, 0, 0);
			} else {
				hold.like_count.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.like_icon, 0, 0, 0);
			}
			// The listener captures this bind's entry; when the row is recycled, the next bind
			// replaces it.
			result.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					boolean result = false;
					// only the author may remove an entry
					if (before.getAid() == TempData.getInstance()
							.getMyProfile().getId()) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle(R.string.dialog_header_remove_note);
						builder.setMessage(R.string.dialog_content_remove_note);

						builder.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										AbstractAsyncRequestGet request = new AbstractAsyncRequestGet() {
											@Override
											protected void onPostExecute(
													String result) {
												Log.v("DEBUG", String.valueOf(result));
												// The entry is removed locally only when the delete
												// request returns a non-null, non-empty response.
												if (result != null
														&& result.length() != 0) {
													mBefore.remove(before);
													mListViewAdapter
															.notifyDataSetChanged();
												}

											}
										};
										request.execute(
												getActivity(),
												AbstractAsyncRequestGet.TYPE_GET_OPERATION.DELETE_POST,
												CodeRequestManager.codeDeleteBefore(
														TempData.getInstance()
																.getToken(),
														before.getId()));
									}
								});
						builder.setNegativeButton(R.string.no, null);
						builder.create().show();
						// Returns true only when the dialog was shown, so long presses by other
						// users fall through to normal handling.
						result = true;
					}
					return result;
				}
			});

			result.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The cast assumes this fragment sits two levels below a TrainingFragment.
					if (mBefore.size() != 0) {
						TrainingFragment tf = (TrainingFragment) getParentFragment()
								.getParentFragment();
						// The callback redraws the rows so changes made in the details screen
						// appear in the list.
						tf.showBeforeDetails(before, new DetailListener() {

							@Override
							public void onRefresh() {
								if (!isDetached()) {
									mListViewAdapter.notifyDataSetChanged();
								}
							}
						});
					}
				}
			});

			return result;
		}

		private class Holder {
			Avatar avatar;
			TextView name;
			TextView date;
			TextView titleImage;
			TextView comment_count;
			TextView like_count;
			ImageView image1;
			TextView image_date_1;
			ImageView image2;
			TextView image_date_2;
			ImageView vip;
		}

		private class LikeClick implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				RootActivity.checkAndShowLoadPhotoDialog(getActivity());

				GalleryNew before = getItem((Integer) v.getTag());

				AbstractAsyncRequestGet like = new AbstractAsyncRequestGet();
				// Sends 0 to remove a like that already exists and 1 to add one.
				like.execute(
						getActivity(),
						AbstractAsyncRequestGet.TYPE_GET_OPERATION.LIKE,
						CodeRequestManager.codeLike(TempData.getInstance()
								.getToken(), before.getId(),
								before.isMyLike() ? 0 : 1));
				
				// The local state changes at once, without waiting for the response. For example,
				// a liked entry with 7 likes becomes unliked with 6.
				int count = before.getCountLike();
				count = count + (before.isMyLike() ? -1 : 1);
				before.setCountLike(count);
				before.setMyLike(before.isMyLike() ? 0 : 1);
				notifyDataSetChanged();
			}
		}
	}


	/**
	 * Set in onCreate and used by onResume to report the screen view.
	 */
	private Tracker tracker;
}
