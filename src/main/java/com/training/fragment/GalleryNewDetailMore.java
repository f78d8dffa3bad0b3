/*
 * Shows one gallery item as a header (author, title, date, like count and a horizontal photo
 * strip) above a paged comment list, with an add-comment form. newInstance stores the item and
 * writes its id into the arguments. onCreateView builds the views, hides the list behind a
 * progress bar and starts both the detail request and the first comments page. The detail result
 * replaces mGalleryNew, and showDetails then fills the header. Comment pages, new comments and
 * deletions go through AsyncRequestGet, whose onPostExecute updates the shared page counters and
 * the list. Likes, new-comment counts and deletions change local state right after the request is
 * fired, without waiting for the reply.
 */
package com.training.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.training.RootActivity;
import com.training.TrainingApplication;
import com.training.custom.view.Avatar;
import com.training.custom.view.HorizontalListView;
import com.training.model.app.Comment;
import com.training.programs.R;
import com.training.task.BaseServerTask;
import com.training.task.GetGalleryDetailsTask;
import com.training.tracker.activities.FullScreenPhotoActivity;
import com.training.tracker.data.GalleryNew;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.DetailListener;
import com.training.utils.JsonParser;
import com.training.utils.TempData;
import com.training.utils.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryNewDetailMore extends android.support.v4.app.Fragment {
	protected View mRootView;
	View mHeader;

	ArrayList<Comment> mComments;

	GalleryNew mGalleryNew;
	protected GetGalleryDetailsTask mGetGalleryDetailsTask;
	
	ImageView vipImageView;
	TextView mNameView;
	TextView mTitleView;
	TextView mDateView;
	Avatar mAvatarView;
	HorizontalListView mHorizontalListView;
	ImageView mLastItemDivider;
	TextView mLikeCount;
	
	EditText mCommentTextAddView;
	ImageView mAddCommentBtnView;
	
	ListView mListView;
	MyListAdapter mListAdapter;
	MyHorizontalAdapter mHAdapter;


	private Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        tracker = EasyTracker.getInstance(getActivity());
		// Recreated by the system: the item is loaded again by the id kept in the arguments.
		if (mGalleryNew == null) {
			mGalleryNew = new GalleryNew();
			mGalleryNew.setId(getArguments().getInt("id"));
		}

	}
	
	public void onResume() {
		super.onResume();
		// Every resume reports a screen view under a fixed name, using the tracker taken once in
		// onCreate.
		tracker.set(Fields.SCREEN_NAME, "GalleryPhotoMore");
        tracker.send(MapBuilder.createAppView().build());
	}

	/**
	 * setBefore keeps the full item and also saves its id in the arguments. The listener is held
	 * only in a field, so it exists only for instances built here.
	 */
	public static GalleryNewDetailMore newInstance(GalleryNew galleryNew, DetailListener listener) {
		GalleryNewDetailMore fragment = new GalleryNewDetailMore();
		fragment.setBefore(galleryNew);
		fragment.setListener(listener);
		return fragment;
	}


	private void setBefore(GalleryNew galleryNew){
		// A null item is rejected at once, because the id is read from it immediately and every
		// later request needs it.
		if(galleryNew == null) throw new NullPointerException();
		mGalleryNew = galleryNew;
		Bundle arguments = new Bundle();
		arguments.putInt("id", galleryNew.getId());
		setArguments(arguments);
	}

	
	DetailListener mListener;
	private void setListener(DetailListener listener){
		mListener = listener;
	}

	/**
	 * Inside RootActivity, the profile opens in place through its training fragment. From any
	 * other activity, a new RootActivity is started with the id under "showUser".
	 */
	private void moveToProfile(int userId){
		if(getActivity() instanceof RootActivity){
			((RootActivity)getActivity()).getTrainingFragment().showUserProfile(userId);
		}else{

			Intent intent = new Intent(getActivity(), RootActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("showUser", userId);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View mHeader = inflater.inflate(R.layout.gallery_new_detail_2_pics, null);

		// The footer is created hidden. loadCommentsList shows it, and onPostExecute hides it
		// again.
		mLoadingFooter = inflater.inflate(R.layout.loading_footer, null);
		mLoadingFooter.setVisibility(View.GONE);


		vipImageView = (ImageView) mHeader.findViewById(R.id.vipImageView);
		
		
		mNameView = (TextView) mHeader.findViewById(R.id.before_detail_name);
		mTitleView = (TextView) mHeader.findViewById(R.id.beforeDetailTitle);
		
		mDateView = (TextView) mHeader.findViewById(R.id.before_detail_date);
		mAvatarView = (Avatar) mHeader.findViewById(R.id.before_detail_avatar);
		mHorizontalListView = (HorizontalListView) mHeader.findViewById(R.id.before_detail_horizontal_list_view);
		mLastItemDivider = (ImageView) mHeader.findViewById(R.id.horizontal_white_divider);
		mLikeCount = (TextView) mHeader.findViewById(R.id.before_detail_like_count);
		
		// Listeners, the list and the loading requests are set up only when an item exists.
		// Otherwise the bare header is returned.
		if (mGalleryNew != null) {
			
			mLikeCount.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					RootActivity.checkAndShowLoadPhotoDialog(getActivity());
					
					// The request asks for 0 to remove an existing like and 1 to add one, decided
					// before the local toggle below.
					new AbstractAsyncRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.LIKE, CodeRequestManager.codeLike(TempData.getInstance()
							.getToken(), mGalleryNew.getId(), mGalleryNew
							.isMyLike() ? 0 : 1));
					
					// The count is adjusted from the old flag before the flag is flipped. For
					// example, 5 likes that include mine become 4, and only then is the flag
					// cleared.
					mGalleryNew.setCountLike(mGalleryNew.getCountLike() + ((mGalleryNew.isMyLike()) ? -1 : 1));
					mGalleryNew.setMyLike((mGalleryNew.isMyLike()) ? 0 : 1);
					
					// The text and icon are redrawn from the toggled local state without waiting
					// for the server.
					mLikeCount.setText(mGalleryNew.getCountLike() + "");
					
					if(mGalleryNew.isMyLike()){
						mLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_my_icon, 0, 0, 0);
					} else {
						mLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon, 0, 0, 0);
					}
					
				}
			});
			
			mAvatarView.setOnAvatarClickListener(new Avatar.OnAvatarClickListener() {
				@Override
				public void onAvatarClick(int userId) {
					moveToProfile(userId);
				}
			});
			// A tap on a photo opens it full screen by its URL. This is skipped when the fragment
			// has no activity.
			mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
				                        int position, long id) {
					if (getActivity() != null) {
						Intent photoIntent = new Intent(getActivity().getApplicationContext(), FullScreenPhotoActivity.class);
						photoIntent.putExtra("url", ((GalleryNew.PhotoDescription) parent.getItemAtPosition(position)).getUrl());
						startActivityForResult(photoIntent, 1);
					}
				}
			});


			View rootView = inflater.inflate(R.layout.simple_list, null);
			mRootView = rootView;

			((LinearLayout)rootView.findViewById(R.id.add_layout)).setVisibility(View.VISIBLE);
			mCommentTextAddView = (EditText)rootView.findViewById(R.id.add_text);
			mAddCommentBtnView = (ImageView) rootView.findViewById(R.id.add_btn);
			mAddCommentBtnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is trimmed, so a comment made only of spaces sends nothing.
					String text = mCommentTextAddView.getEditableText().toString().trim();
					if(text != null && text.length() > 0){
						new AsyncRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.NEW_COMMENT,
								CodeRequestManager.codeAddNewComment(TempData.getInstance().getToken(),
										mGalleryNew.getId(), text));

						// A local Comment is built from my own profile. Its date stays null and
						// llc holds the current time, which the list adapter shows in place of a
						// date.
						mCommentTextAddView.setText("");
						Comment comment = new Comment();
						comment.setAid(TempData.getInstance().getMyProfile().getId());
						comment.setContent(text);
						comment.setPhotoThumb(TempData.getInstance().getMyProfile().getPhoto());
						comment.setAuthor(TempData.getInstance().getMyProfile().getName());
						comment.setDate(null);
						comment.setIsVip(TempData.getInstance().getMyProfile().isVip());
						comment.setMy(true);
						comment.setLlc(System.currentTimeMillis());
						// The count rises now, but the comment enters the list only after the
						// server answers "ok" in onPostExecute, which also reads the tag to set
						// its id.
						mGalleryNew.setCountComment(mGalleryNew.getCountComment() + 1);
						// kept until the server returns the new comment id
						mAddCommentBtnView.setTag(comment);

						// The keyboard is hidden once the comment is sent.
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mCommentTextAddView.getWindowToken(), 0);

					}
				}
			});

			mListView = (ListView) rootView.findViewById(R.id.listView);
			// Setting a listener makes the root view clickable, so taps on its empty space are
			// consumed there.
			rootView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
				}
			});

			// Comments are fetched only when the list does not exist yet. A view rebuilt for the
			// same fragment reuses the comments it already loaded instead of asking for page 1
			// again.
			if(mComments == null){
				mComments = new ArrayList<Comment>();
				loadCommentsList();
			}

			mListAdapter = new MyListAdapter(getActivity(), mComments);
			// The header and footer are added before setAdapter, as older ListView versions
			// require. Passing null data and false makes them unselectable, and getItemAtPosition
			// returns null for them.
			mListView.addHeaderView(mHeader, null, false);
			mListView.addFooterView(mLoadingFooter, null, false);
			mListView.setDividerHeight(0);
			
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					final Comment comment = (Comment) parent.getItemAtPosition(position);
					// Only my own comments open the delete dialog. The null check also skips the
					// header and footer. Returning false lets the long press continue to normal
					// handling.
					if (comment != null && comment.isMy()) {
						createContext(comment);
					}
					return false;
				}
			});
			
			mListView.setAdapter(mListAdapter);
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
				                     int visibleItemCount, int totalItemCount) {
					// For example, 8 first visible plus 5 visible gives 13. With 16 rows in total,
					// 13 >= 11 and 16 > 10, so the next page loads if none is already loading and
					// mCurrectPage is still within mPageCount. The totals include the header and
					// footer rows.
					int lastInScreen = firstVisibleItem + visibleItemCount;
					if ((totalItemCount > 10) && (lastInScreen >= totalItemCount - 5) && !isLoadMore &&
							mCurrectPage <= mPageCount) {
						isLoadMore = true;
						loadCommentsList();
					}
				}
			});
			
			// The form and list stay hidden behind the progress bar until showDetails reveals
			// them.
			mRootView.findViewById(R.id.add_layout).setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			mRootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);


			loadDetails();

			mHeader = rootView;
		}

		return mHeader;

	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		System.out.println("Destroy: " + mGalleryNew);
		// The listener is told to refresh when the view goes away, and a detail request that is
		// still running is cancelled.
		if(mListener != null){
			mListener.onRefresh();
		}
		if (mGetGalleryDetailsTask != null) {
			mGetGalleryDetailsTask.cancel(true);
		}
	}
	
	/**
	 * On "yes", the delete request is sent, and the comment is removed locally at once with the
	 * count lowered by one. onPostExecute has no case for DELETE_COMMENT, so the reply changes
	 * nothing further.
	 */
	private void createContext(final Comment comment) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(R.string.delete_comment);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.out.println(comment.getId());
				new AsyncRequestGet().execute(getActivity(),AbstractAsyncRequestGet.TYPE_GET_OPERATION.DELETE_COMMENT,CodeRequestManager.codeDeleteComment(
						TempData.getInstance().getToken(), comment.getId()));
				mComments.remove(comment);
				mGalleryNew.setCountComment(mGalleryNew.getCountComment() - 1);
				mListAdapter.notifyDataSetChanged();
			}
		});

		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});

		builder.create().show();
	}

	View mLoadingFooter;
	/**
	 * mPageCount is the total number of pages reported by the server, and mCurrectPage is the next
	 * page to request. isLoadMore is true while a page request is in flight.
	 */
	int mPageCount = 0;
	int mCurrectPage = 1;
	boolean isLoadMore = false;
	// ----------------- loadCommentsList ----------------

	private void loadCommentsList(){
		// The flag is also set here, so the first load started from onCreateView blocks the scroll
		// listener from asking again.
		isLoadMore = true;
		mLoadingFooter.setVisibility(View.VISIBLE);
		new AsyncRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.LOAD_COMMENTS,
				CodeRequestManager.codeLoadCommentsList(TempData.getInstance().getToken(),
						mGalleryNew.getId(), mCurrectPage));
	}
	/**
	 * Being an inner class, the task writes its results straight into the fragment's fields.
	 * typeOperation tells which kind of request has returned.
	 */
	private class AsyncRequestGet extends AbstractAsyncRequestGet {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means the request failed. The page counters keep their values; a
			// failed comments page hides the footer and lets the next scroll ask for it again.
			if (result == null && typeOperation == TYPE_GET_OPERATION.LOAD_COMMENTS) {
				isLoadMore = false;
				mLoadingFooter.setVisibility(View.GONE);
			}
			if (result != null)
				switch (typeOperation) {
				case LOAD_COMMENTS:
					isLoadMore = false;
					// Index 0 is the page count and index 1 is the page just returned. For
					// example, page 2 of 3 sets mCurrectPage to 3, which still allows one more
					// load. After page 3, the value 4 exceeds 3 and loading stops.
					int[] pageInfo = JsonParser.parsePageCountResponse(result);
					mPageCount = pageInfo[0];
					mCurrectPage = pageInfo[1] + 1;
					ArrayList<Comment> temp = JsonParser.parseCommentsResponse(result);
					// If parsing yields null or the fragment is detached, nothing is added and the
					// footer stays as it is.
					if (temp != null && !isDetached()) {
						mLoadingFooter.setVisibility(View.GONE);
						mComments.addAll(temp);
						mListAdapter.notifyDataSetChanged();
					}
					break;
				case NEW_COMMENT:
					try {
						JSONObject obj = new JSONObject(result);
						if(obj.getString("result").equals("ok")){
							// The pending comment waits in the button's tag. It gets the server id
							// and is inserted at the top of the list.
							Comment comment = (Comment)mAddCommentBtnView.getTag();
							comment.setId(obj.getInt("id"));
							mComments.add(0, comment);
							mListAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}

		}
	}



	// ----------------- Load Details ----------------

	private void loadDetails(){
		mGetGalleryDetailsTask = new GetGalleryDetailsTask(getActivity(), new BaseServerTask.OnFinishListener<GalleryNew>() {

			@Override
			public void onFinish(GalleryNew result) {
				// The server copy replaces the whole item, so later likes and comment counts work
				// on the loaded values.
				mGalleryNew = result;
				showDetails();
			}

			@Override
			public void onError(Exception e) {
				e.printStackTrace();
				// The progress bar stops and the failure is shown.
				mRootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
				Toast.makeText(getActivity(), R.string.error_1, Toast.LENGTH_SHORT).show();
			}
		});
		mGetGalleryDetailsTask.executeAsyncTask((long) mGalleryNew.getId());
	}
	protected void showDetails() {
		// The form and list are revealed and the progress bar is hidden before the header fields
		// are filled.
		mRootView.findViewById(R.id.add_layout).setVisibility(View.VISIBLE);
		mListView.setVisibility(View.VISIBLE);
		mRootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
		
		if(mGalleryNew.isMyLike()){
			mLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_my_icon, 0, 0, 0);
		} else {
			mLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon, 0, 0, 0);
		}



		vipImageView.setVisibility(mGalleryNew.isVip() ? View.VISIBLE : View.INVISIBLE);
		mNameView.setText(mGalleryNew.getDisplayName());
		mTitleView.setText(mGalleryNew.getTitle());
		mDateView.setText(Utility.generateTime(mGalleryNew.getDate().getTime(), getActivity()));
		mLikeCount.setText(mGalleryNew.getCountLike() + "");
		mAvatarView.setModel(mGalleryNew.getAid(),mGalleryNew.getPhotoThump());
		// The callback decides from the position alone. With 3 photos, drawing position 2 hides
		// the white divider, and any other position shows it.
		mHAdapter = new MyHorizontalAdapter(getActivity(), mGalleryNew.getPhoto(), new isLastItem() {

			@Override
			public void isLast(int position, boolean last) {
				if (position == mGalleryNew.getPhoto().size() - 1) {
					mLastItemDivider.setVisibility(View.GONE);
				} else {
					mLastItemDivider.setVisibility(View.VISIBLE);
				}
			}
		});

		mHorizontalListView.setAdapter(mHAdapter);

	}

	
	// -------- interface --------
	public interface isLastItem {
		public void isLast(int position, boolean last);
	}

	// -------- Horizontal List view --------
	private class MyHorizontalAdapter extends ArrayAdapter<GalleryNew.PhotoDescription> {

		private LayoutInflater inflater;
		private isLastItem mIsLastItem;

		public MyHorizontalAdapter(Context context, ArrayList<GalleryNew.PhotoDescription> photos, isLastItem last) {
			super(context, R.layout.gallery_new_horizontal_photo_item, photos);
			inflater = LayoutInflater.from(context);
			mIsLastItem = last;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The callback runs on every row draw, so the divider follows whichever photo was
			// drawn last.
			mIsLastItem.isLast(position, position == getCount());
			// Each call inflates a new row instead of reusing convertView.
			convertView = inflater.inflate(R.layout.gallery_new_horizontal_photo_item, null);
			GalleryNew.PhotoDescription descr = getItem(position);
			ImageView photo  = (ImageView)convertView.findViewById(R.id.horizontal_photo);
			// a single photo takes the full screen width
			if(getCount() == 1)
				photo.getLayoutParams().width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			TrainingApplication.loadImage(photo, descr.getUrl(), null);
			
			return convertView;
		}
	}

	// ----------------------- List View -------------------------

	private class MyListAdapter extends ArrayAdapter<Comment>{
		private LayoutInflater inflater;

		public MyListAdapter(Context context, ArrayList<Comment> objects) {
			super(context, R.layout.fragment_item_comment, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each row is inflated anew, and all of its views are filled from the comment at that
			// position.
			convertView = inflater.inflate(R.layout.fragment_item_comment, null);

			ImageView vipImageView = (ImageView) convertView.findViewById(R.id.vipImageView);
			Avatar avatar = (Avatar)convertView.findViewById(R.id.comment_avatar);
			TextView name = (TextView)convertView.findViewById(R.id.comment_name);
			TextView date = (TextView)convertView.findViewById(R.id.comment_date);
			TextView content = (TextView)convertView.findViewById(R.id.comment_content);

			Comment comment = getItem(position);
			vipImageView.setVisibility(comment.isVip() ? View.VISIBLE : View.INVISIBLE);
			avatar.setModel(comment.getAid(), comment.getPhotoThumb());
			avatar.setOnAvatarClickListener(new Avatar.OnAvatarClickListener() {

				@Override
				public void onAvatarClick(int userId) {
					moveToProfile(userId);
				}
			});
			name.setText(comment.getAuthor());
			// The shown time comes from the server date, or from llc when the date is null, as for
			// a comment just posted. llc is also passed as the second argument.
			date.setText(", " + Utility.generateTimes(comment.getDate() == null ? comment.getLlc() : comment.getDate().getTime(), comment.getLlc(), getActivity()));
			content.setText(comment.getContent());
			return convertView;
		}

	}
}
