/*
 * Shows one photo as a list header (avatar, author name, VIP mark, title, date, like count) above
 * a paged list of its comments, with a bottom bar for posting a new comment. The photo arrives
 * through the fragment arguments. Network calls go through AsyncRequestGet, whose onPostExecute
 * switches on the operation type to append a page of comments or insert a confirmed new comment.
 * Likes, new comments and deletions change the shared Photos object at once, without waiting for
 * the server. mComments backs the adapter, and mCurrectPage, mPageCount and isLoadMore together
 * decide when scrolling fetches another page.
 */
package com.training.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.training.RootActivity;
import com.training.TrainingApplication;
import com.training.custom.view.Avatar;
import com.training.custom.view.MyCustomImageView;
import com.training.model.app.Comment;
import com.training.programs.R;
import com.training.tracker.activities.FullScreenPhotoActivity;
import com.training.tracker.data.Photos;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.DetailListener;
import com.training.utils.JsonParser;
import com.training.utils.TempData;
import com.training.utils.Utility;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONObject;

public class PhotoDetail extends Fragment {

	/**
	 * Set true whenever a comment page request starts and cleared when its LOAD_COMMENTS reply
	 * arrives, so onScroll cannot start a second request for the same page.
	 */
	boolean isLoadMore = false;

	/**
	 * Both values come from each comments reply: mPageCount = data[0], mCurrectPage = data[1] + 1.
	 * Example: a reply saying page 1 of 3 gives mCurrectPage 2 and mPageCount 3. After page 3,
	 * mCurrectPage is 4, which is greater than 3, so onScroll stops loading.
	 */
	int mPageCount = 0;
	int mCurrectPage = 1;
	ListView mListView;
	View mLoadingFooter;
	MyListAdapter mListAdapter;

	View mHeader;
	private Photos mPhoto;

	TextView mDate, mName, mTitle, mLikeCount;
	MyCustomImageView mPhotoImage;
	Avatar mAvatar;
	ImageView vip;

	// add
	ImageView mAddCommentBtnView;
	EditText mCommentTextAddView;
	/**
	 * Stays null until the first onCreateView. It survives later view recreation, so comments are
	 * fetched only once per fragment instance.
	 */
	ArrayList<Comment> mComments;

	/**
	 * Not stored in the arguments, so a fragment the system recreates has no listener; hence the
	 * null check in onDestroyView.
	 */
	DetailListener mListener;
	private Tracker tracker;

	public PhotoDetail() {
		// Empty constructor required for fragment subclasses
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = EasyTracker.getInstance(getActivity());
		// Restores the photo from the arguments, which covers an instance recreated without
		// newInstance.
		mPhoto = (Photos) getArguments().getSerializable("photo");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the screen-name field first so the app-view hit sent next is recorded under
		// "GalleryPhoto".
		tracker.set("&cd", "GalleryPhoto");
		tracker.send(MapBuilder.createAppView().build());

	}

	/**
	 * The photo is kept in the arguments as well, so the fragment the system recreates has it; the
	 * listener is set by field only. onCreateView uses mPhoto without a null check.
	 */
	public static PhotoDetail newInstance(Photos feed, DetailListener listener) {
		PhotoDetail f = new PhotoDetail();
		f.setPhoto(feed);
		f.setListener(listener);
		return f;
	}

	private void setListener(DetailListener listener) {
		mListener = listener;
	}

	private void setPhoto(Photos feed) {
		// The caller's object itself is kept, so like and comment count changes made here are
		// visible to whoever passed it in.
		mPhoto = feed;
		Bundle arguments = new Bundle();
		arguments.putSerializable("photo", feed);
		setArguments(arguments);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Fires whenever the view is torn down, so the opener can react to the counts this screen
		// changed on the shared photo.
		if (mListener != null)
			mListener.onRefresh();
	}

	/**
	 * Inside RootActivity the profile is shown in place; from any other activity, RootActivity is
	 * started with the id under "showUser".
	 */
	private void moveToProfile(int id) {
		// move to profile
		if (getActivity() instanceof RootActivity) {
			((RootActivity) getActivity()).getTrainingFragment()
					.showUserProfile(id);
		} else {
			Intent i = new Intent(getActivity(), RootActivity.class);
			Bundle b = new Bundle();
			b.putInt("showUser", id);
			i.putExtras(b);
			getActivity().startActivity(i);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// loadingFooter
		mLoadingFooter = inflater.inflate(R.layout.loading_footer, null);
		// Hidden until loadCommentsList shows it; the LOAD_COMMENTS handler hides it again.
		mLoadingFooter.setVisibility(View.GONE);

		// create header
		mHeader = inflater.inflate(R.layout.gallery_new_detail_1_pic, null);

		// avatar
		mAvatar = (Avatar) mHeader.findViewById(R.id.before_detail_avatar);

		// author
		mName = (TextView) mHeader.findViewById(R.id.before_detail_name);

		// title
		mTitle = (TextView) mHeader.findViewById(R.id.beforeDetailTitle);

		// date
		mDate = (TextView) mHeader.findViewById(R.id.before_detail_date);

		// like
		mLikeCount = (TextView) mHeader
				.findViewById(R.id.photo_detail_like_count);
		vip = (ImageView) mHeader.findViewById(R.id.vipImageView);

		// The icon reflects the like state the photo had when it was passed in.
		if (mPhoto.isMyLike()) {
			mLikeCount.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.like_my_icon, 0, 0, 0);
		} else {
			mLikeCount.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.like_icon, 0, 0, 0);
		}

		// photo
		mPhotoImage = (MyCustomImageView) mHeader
				.findViewById(R.id.photo_detail_photo);

		mPhotoImage.setSize(true);

		TrainingApplication.loadImage(mPhotoImage, mPhoto.getPhoto(), null);
		mPhotoImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity().getApplicationContext(),FullScreenPhotoActivity.class);
				intent.putExtra("url", mPhoto.getPhoto());
				startActivityForResult(intent, 1);
			}
		});

		// set info
		mAvatar.setModel(mPhoto.getAid(), mPhoto.getPhotoThumb());

		mAvatar.setOnAvatarClickListener(new Avatar.OnAvatarClickListener() {

			@Override
			public void onAvatarClick(int id) {
				moveToProfile(id);

			}
		});

		if (mPhoto.isAuthorVip()) {
			vip.setVisibility(View.VISIBLE);
		} else {
			vip.setVisibility(View.INVISIBLE);
		}

		mName.setText(mPhoto.getDisplayName());
		mTitle.setText(mPhoto.getTitle());

		try {
			// If the date fails to parse, the stack trace is printed and the date view keeps its
			// layout text.
			mDate.setText(Utility.generateTime(
					JsonParser.sdf.parse(mPhoto.getDate()).getTime(),
					Utility.photoFormatter, 0L, getActivity()));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		mLikeCount.setText("" + mPhoto.getCountLike());

		mLikeCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The request sends the target state, computed from the old flag: 1 to like, 0 to
				// unlike. The count and flag are then changed locally. Example: 5 likes, not
				// liked: sends 1, shows 6 and the liked icon. The flag must flip last, because
				// both the request and the count read the old value. The plain
				// AbstractAsyncRequestGet does nothing with the reply here.
				RootActivity.checkAndShowLoadPhotoDialog(getActivity());

				// Ok. now make request
				AbstractAsyncRequestGet rFast = new AbstractAsyncRequestGet();

				rFast.execute(getActivity(),
						AbstractAsyncRequestGet.TYPE_GET_OPERATION.LIKE,
						CodeRequestManager.codeLike(TempData.getInstance()
								.getToken(), mPhoto.getId(),
								mPhoto.isMyLike() ? 0 : 1));

				mPhoto.setCountLike(mPhoto.getCountLike()
						+ (mPhoto.isMyLike() ? -1 : 1));
				mPhoto.setMyLike(mPhoto.isMyLike() ? 0 : 1);

				mLikeCount.setText("" + mPhoto.getCountLike());

				if (mPhoto.isMyLike()) {
					mLikeCount
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.like_my_icon, 0, 0, 0);
				} else {
					mLikeCount
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.like_icon, 0, 0, 0);
				}
			}
		});

		View rootView = inflater.inflate(R.layout.simple_list, null);

		mListView = (ListView) rootView.findViewById(R.id.listView);

		// Header and footer are added as non-selectable with no data, so getItemAtPosition returns
		// null for them. They are added before setAdapter.
		mListView.addHeaderView(mHeader, null, false);
		mListView.addFooterView(mLoadingFooter, null, false);

		// add
		((LinearLayout) rootView.findViewById(R.id.add_layout))
				.setVisibility(View.VISIBLE);
		mCommentTextAddView = (EditText) rootView.findViewById(R.id.add_text);
		mAddCommentBtnView = (ImageView) rootView.findViewById(R.id.add_btn);
		mAddCommentBtnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text is trimmed; blank input sends nothing.
				String comment = mCommentTextAddView.getEditableText()
						.toString().trim();
				if (comment != null && comment.length() > 0) {

					AsyncRequestGet getNewComment = new AsyncRequestGet();
					getNewComment.execute(getActivity(),
							AbstractAsyncRequestGet.TYPE_GET_OPERATION.NEW_COMMENT, CodeRequestManager
									.codeAddNewComment(TempData.getInstance()
											.getToken(), mPhoto.getId(),
											comment));
					// The input is cleared right after sending, whatever the reply turns out to
					// be.
					mCommentTextAddView.setText("");

					// Builds a local copy of the comment from the user's own profile. The date is
					// left null, so the adapter shows the Llc timestamp instead. The copy waits in
					// the button tag until the NEW_COMMENT reply adds its id; the tag holds one
					// pending comment at a time.
					Comment com = new Comment();
					com.setAid(TempData.getInstance().getMyProfile().getId());
					com.setContent(comment);
					com.setPhotoThumb(TempData.getInstance().getMyProfile()
							.getPhoto());
					com.setAuthor(TempData.getInstance().getMyProfile()
							.getName());
					com.setDate(null);
					com.setIsVip(TempData.getInstance().getMyProfile().isVip());
					com.setMy(true);
					com.setLlc(System.currentTimeMillis());

					// The count goes up before the server confirms the comment.
					mPhoto.setCountComment(mPhoto.getCountComment() + 1);
					mAddCommentBtnView.setTag(com);

					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							mCommentTextAddView.getWindowToken(), 0);
				}
			}
		});

		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					public boolean onItemLongClick(AdapterView<?> arg0, // The
																		// AdapterView
																		// that
																		// was
																		// tapped
							View arg1, // The view within the AdapterView that
										// was tapped
							int index, // The position of the view in the
										// adapter
							long arg3 // The row id of the item that was tapped
					) {
						final Comment com = (Comment) arg0
								.getItemAtPosition(index);

						// Header and footer rows give null here, and only the user's own comments
						// open the delete dialog.
						if (com != null) {
							if (com.isMy()) {
								createContext(com);
							}
						}
						// Returning false leaves the long click unconsumed.
						return false;
					}
				});

		// Only the first view creation starts the initial load; a recreated view reuses the
		// comments already loaded.
		if (mComments == null) {
			mComments = new ArrayList<Comment>();
			loadCommentsList();
		}
		mListAdapter = new MyListAdapter(getActivity(), mComments);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mListAdapter);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The check counts header and footer rows. Example: 22 rows, first visible 14, 4
				// visible: last is 18, which is at least 22 - 5 = 17, so the next page loads if no
				// load is running and pages remain.
				int lastInScreen = firstVisibleItem + visibleItemCount;

				if (totalItemCount > 10) {
					if (lastInScreen >= totalItemCount - 5) {

						if (!isLoadMore && mCurrectPage <= mPageCount) {
							isLoadMore = true;
							loadCommentsList();
						}
					}
				}
			}
		});

		return rootView;
	}

	private void createContext(final Comment com) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle(R.string.delete_comment);

		// Add the buttons

		alert.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						System.out.println(com.getId());
						AsyncRequestGet fastRequest = new AsyncRequestGet();
						fastRequest.execute(getActivity(),
								AbstractAsyncRequestGet.TYPE_GET_OPERATION.DELETE_COMMENT,
								CodeRequestManager.codeDeleteComment(
										TempData.getInstance().getToken(),
										com.getId()));
						// Removed locally and the count lowered at once; the DELETE_COMMENT reply
						// falls to the default branch and is ignored.
						mComments.remove(com);
						mPhoto.setCountComment(mPhoto.getCountComment() - 1);
						mListAdapter.notifyDataSetChanged();

					}
				});

		alert.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		alert.create().show();
	}

	private void loadCommentsList() {
		// Set here too, so the first load also blocks scroll-triggered loads until its reply
		// arrives.
		isLoadMore = true;
		mLoadingFooter.setVisibility(View.VISIBLE);

		AsyncRequestGet getComments = new AsyncRequestGet();
		getComments.execute(getActivity(),
				AbstractAsyncRequestGet.TYPE_GET_OPERATION.LOAD_COMMENTS, CodeRequestManager
						.codeLoadCommentsList(TempData.getInstance().getToken(),
								mPhoto.getId(), mCurrectPage));

	}

	private class AsyncRequestGet extends AbstractAsyncRequestGet {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			switch (typeOperation) {
			case LOAD_COMMENTS:
				// Cleared even when the result is null, so scrolling can retry the same page; the
				// page counters stay unchanged then.
				isLoadMore = false;
				if (result != null) {
					int[] data = JsonParser.parsePageCountResponse(result);
					mPageCount = data[0];
					mCurrectPage = data[1] + 1;
					ArrayList<Comment> temp = JsonParser
							.parseCommentsResponse(result);

					if (temp != null) {
						// A detached fragment skips the list update; the footer stays visible if
						// the comment parse returns null.
						if (!isDetached()) {
							mLoadingFooter.setVisibility(View.GONE);
							mComments.addAll(temp);
							mListAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case NEW_COMMENT:
				try {
					// Expects JSON with "result" equal to "ok" and an "id". A null result or a
					// missing key throws; the stack trace is printed and the pending comment is
					// not listed.
					JSONObject obj = new JSONObject(result);
					if (obj.getString("result").equals("ok")) {
						Comment com = (Comment) mAddCommentBtnView.getTag();
						com.setId(obj.getInt("id"));
						// Inserted at position 0, so the newest comment appears at the top.
						mComments.add(0, com);
						mListAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Wraps the same mComments list the fragment changes, which is why each change is followed by
	 * notifyDataSetChanged.
	 */
	private class MyListAdapter extends ArrayAdapter<Comment> {

		private LayoutInflater inflater; // to load different layouts in

		public MyListAdapter(Context context, ArrayList<Comment> obj) {
			super(context, R.layout.fragment_item_comment, obj);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View result = inflater.inflate(R.layout.fragment_item_comment, null);

			ImageView vipImageView = (ImageView) result
					.findViewById(R.id.vipImageView);
			Avatar avatar = (Avatar) result.findViewById(R.id.comment_avatar);
			TextView name = (TextView) result.findViewById(R.id.comment_name);
			TextView date = (TextView) result.findViewById(R.id.comment_date);
			TextView content = (TextView) result
					.findViewById(R.id.comment_content);

			Comment comment = getItem(position);
			if (comment.isVip()) {
				vipImageView.setVisibility(View.VISIBLE);
			} else {
				vipImageView.setVisibility(View.INVISIBLE);
			}
			avatar.setModel(comment.getAid(), comment.getPhotoThumb());
			avatar.setOnAvatarClickListener(new Avatar.OnAvatarClickListener() {

				@Override
				public void onAvatarClick(int id) {
					// move to profile
					moveToProfile(id);

				}
			});

			name.setText(comment.getAuthor());
			// Comments with no server date, such as the locally built new one, pass Llc as the
			// first argument as well as the second. The ", " prefix follows the author name.
			date.setText(", "
					+ Utility.generateTimes((comment.getDate() == null ? comment
							.getLlc() : comment.getDate().getTime()), comment
							.getLlc(), getActivity()));
			content.setText(comment.getContent());

			return result;
		}
	}

}
