/*
 * Shows one gallery photo and its comments. The author, title, date, photo and like count form the
 * list header, and below it is a paged comment list that the user can add to, delete from and
 * scroll to load more. onCreateView builds the header and list, then starts the first page load.
 * loadCommentsList sends page requests whose replies arrive in AsyncRequestGet.onPostExecute,
 * which updates mPageCount, mCurrectPage and mComments; the scroll listener reads the same fields.
 * Likes and deletions change the local Photos and list at once, while a new comment is held in
 * mAddCommentBtnView's tag until the server reply gives it an id. Create it through newInstance so
 * onCreate finds the photo in the arguments.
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
import com.training.IActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryNewDetailOne extends Fragment {
	/**
	 * Stops a second page request while one is in flight: loadCommentsList sets it and the
	 * LOAD_COMMENTS reply clears it.
	 */
	boolean isLoadMore = false ;
	/**
	 * Page count from the last reply; the scroll listener compares mCurrectPage against it.
	 */
	int mPageCount = 0;
	/**
	 * Next page to request, starting at 1. A reply for page 2 of 3 sets it to 3, so one more load
	 * is allowed; after page 3 it becomes 4, which exceeds 3 and stops loading.
	 */
	int mCurrectPage = 1;
	ImageView mAddCommentBtnView ;
	EditText  mCommentTextAddView;
	View mLoadingFooter;
	private Photos mPhoto;
	private Tracker tracker; 
	ImageView vip;
	Avatar mAvatar;
	TextView mName;
	TextView mTitle;
	TextView mDate;
	TextView mLikeCount;
	MyCustomImageView mPhotoImage;
	ArrayList<Comment> mComments;
	ListView mListView;
	MyListAdapter mListAdapter;
	View mHeader;
	/**
	 * Told to refresh when this fragment's view is destroyed.
	 */
	DetailListener mListener;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = EasyTracker.getInstance(getActivity()) ;
		// Reads back the photo that setPhoto stored, so a fragment rebuilt by the system still has
		// its photo.
		mPhoto = (Photos) getArguments().getSerializable("photo");
	}
	@Override
	public void onResume() {
		super.onResume();
		// Sets the screen name, then sends an app-view hit on every resume.
		tracker.set("&cd", "GalleryPhotoOne");
		tracker.send(MapBuilder.createAppView().build());
	}
	/**
	 * Sets the photo through setPhoto so it also lands in the arguments; the listener is kept only
	 * in the field.
	 */
	public static GalleryNewDetailOne newInstance(final Photos photo, DetailListener listener){
		GalleryNewDetailOne fragment = new GalleryNewDetailOne();
		fragment.setPhoto(photo);
		fragment.setListener(listener);
		return fragment;
	}
	private void setListener(DetailListener l) {
		mListener = l;
	}
	
	private void setPhoto(Photos photo) {
		mPhoto = photo;
		// Kept in the arguments too, for the fragment the system recreates after a rotation.
		Bundle arguments = new Bundle();
		arguments.putSerializable("photo", photo);
		setArguments(arguments);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listener is not in the arguments, so a fragment the system recreates has none; hence
		// the null check.
		if (mListener != null)
			mListener.onRefresh();
	}
	
	/**
	 * Opens a user's profile inside the host when it is a RootActivity (checked first) or an
	 * IActivity; otherwise it starts RootActivity with the user id in the "showUser" extra.
	 */
	private void moveToProfile(int userId) {
		if (getActivity() instanceof RootActivity) {
			((RootActivity)getActivity()).getTrainingFragment().showUserProfile(userId);
		} else if (getActivity() instanceof IActivity) {
			((IActivity)getActivity()).showUserProfile(userId);
		} else {
			Intent intent = new Intent(getActivity() , RootActivity.class);  
			Bundle bundle = new Bundle();  
			bundle.putInt("showUser", userId);  
			intent.putExtras(bundle); 
			getActivity().startActivity(intent);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The footer stays hidden until loadCommentsList shows it; a successful page reply hides
		// it again.
		mLoadingFooter = inflater.inflate(R.layout.loading_footer, null);
		mLoadingFooter.setVisibility(View.GONE);
    	mHeader =inflater.inflate(R.layout.gallery_new_detail_1_pic, null);
		 
		mAvatar = (Avatar) mHeader.findViewById(R.id.before_detail_avatar);
	       mName = (TextView) mHeader.findViewById(R.id.before_detail_name);
	       mTitle = (TextView) mHeader.findViewById(R.id.beforeDetailTitle);
	       mDate = (TextView) mHeader.findViewById(R.id.before_detail_date);
	       mLikeCount =(TextView) mHeader.findViewById(R.id.photo_detail_like_count);
	       vip = (ImageView)mHeader.findViewById(R.id.vipImageView);
	       // Chooses the filled or plain like icon from whether the current user already likes the
	       // photo.
	       if (mPhoto.isMyLike()) {
	        	mLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_my_icon, 0, 0, 0);
	        } else
	        	mLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon, 0, 0, 0);
	       mPhotoImage = (MyCustomImageView) mHeader.findViewById(R.id.photo_detail_photo);
	       mPhotoImage.setSize(true);
	       TrainingApplication.loadImage(mPhotoImage, mPhoto.getPhoto(), null);
	       mPhotoImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent= new Intent(getActivity().getApplicationContext(), FullScreenPhotoActivity.class);
					intent.putExtra("url", mPhoto.getPhoto());
					startActivityForResult(intent, 1);
				}
			});
	       mAvatar.setModel(mPhoto.getAid(), mPhoto.getPhotoThumb());

	       mAvatar.setOnAvatarClickListener(new Avatar.OnAvatarClickListener() {
				
				@Override
				public void onAvatarClick(int userId) {
					moveToProfile(userId);
				}
			});
	       if ( mPhoto.isAuthorVip())
	    	   vip.setVisibility(View.VISIBLE);
	       else
	    	   vip.setVisibility(View.INVISIBLE);
	       mName.setText(mPhoto.getDisplayName());
	       mTitle.setText(mPhoto.getTitle());
	       // If the stored date does not parse, the stack trace is printed and the date view stays
	       // empty.
	       try {
				mDate.setText(Utility.generateTime(JsonParser.sdf.parse(mPhoto.getDate()).getTime(), Utility.photoFormatter,0,getActivity()));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
	       
	       mLikeCount.setText(""+mPhoto.getCountLike());
			 mLikeCount.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						RootActivity.checkAndShowLoadPhotoDialog(getActivity());
						// Both the request value and the count change read isMyLike before it is
						// flipped on the next lines, so this order matters. Example: a liked photo
						// with count 5 sends 0, drops to 4, then becomes unliked.
						new AbstractAsyncRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.LIKE, CodeRequestManager.codeLike(TempData.getInstance().getToken(),
								mPhoto.getId(),mPhoto.isMyLike()?0:1));
						mPhoto.setCountLike(mPhoto.getCountLike() + (mPhoto.isMyLike()?-1:1));
						mPhoto.setMyLike(mPhoto.isMyLike()?0:1);
						mLikeCount.setText(""+mPhoto.getCountLike());
						if (mPhoto.isMyLike()) {
				        	mLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_my_icon, 0, 0, 0);
				        } else
				        	mLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon, 0, 0, 0);
					}
				});
		 View v = inflater.inflate(R.layout.simple_list, null);
		 mListView = (ListView) v.findViewById(R.id.listView);
 
		 // Passing false keeps the header and footer from being selected or clicked, so the
		 // long-click handler only sees comment rows.
		 mListView.addHeaderView(mHeader, null, false);
		mListView.addFooterView(mLoadingFooter, null, false); 
		((LinearLayout) v.findViewById(R.id.add_layout)).setVisibility(View.VISIBLE);
		mCommentTextAddView =(EditText) v.findViewById(R.id.add_text);
		mAddCommentBtnView =(ImageView) v.findViewById(R.id.add_btn);
		mAddCommentBtnView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming means a comment of only spaces is never sent.
				String s= mCommentTextAddView.getEditableText().toString().trim();
				if (s!= null && s.length()>0) {
	        		new AsyncRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.NEW_COMMENT,
							CodeRequestManager.codeAddNewComment(TempData.getInstance().getToken(),
									mPhoto.getId(), s));
	        		mCommentTextAddView.setText("");
	        		// Builds the comment locally from the user's own profile. Its date is null, so
	        		// the adapter shows its llc time instead.
	        		Comment c =new Comment();
	        		c.setAid(TempData.getInstance().getMyProfile().getId());
	        		c.setContent(s);
	        		c.setPhotoThumb(TempData.getInstance().getMyProfile().getPhoto());
	        		c.setAuthor(TempData.getInstance().getMyProfile().getName());
	        		c.setDate(null);
	        		c.setIsVip(TempData.getInstance().getMyProfile().isVip());
	        		c.setMy(true);
	        		c.setLlc(System.currentTimeMillis());
	        		// The comment count rises at once, although the row appears only after the
	        		// server accepts the comment.
	        		mPhoto.setCountComment(mPhoto.getCountComment() + 1);
	        		// The NEW_COMMENT reply handler reads this comment back from the tag, gives it
	        		// the returned id and shows it.
	        		mAddCommentBtnView.setTag(c);
	        		// Hide the soft keyboard
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							      Context.INPUT_METHOD_SERVICE);
					 imm.hideSoftInputFromWindow(mCommentTextAddView.getWindowToken(), 0);
	        	}
			}
		});
		
		 mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

	            @Override
	            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

	                /**
	                 * Offer to delete the comment if it is the user's own.
	                 */
	            	Comment comment = (Comment)(parent.getItemAtPosition(position));
	            	// Only the user's own comments open the delete dialog. Returning false leaves
	            	// the long click unconsumed.
	            	if (comment.isMy())
	            		createContext(comment);
	                return false;
	            }

	        });
		 
	       // mComments outlives the view, so when the view is rebuilt the list keeps its rows and
	       // only the first creation starts a load.
	       if (mComments == null) {
	    	mComments = new ArrayList<Comment>();
	    	loadCommentsList();
	       }
	        mListAdapter = new MyListAdapter(getActivity(), mComments); 
	      
	        mListView.setDividerHeight(0);
	        mListView.setAdapter(mListAdapter);
	     	    
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
	        	@Override
				public void onScrollStateChanged(AbsListView view,int scrollState) {
					
				} 

	        @Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) { 
				
	        	// totalItemCount includes the header and footer rows.
	        	int lastInScreen = firstVisibleItem + visibleItemCount; 
	        	// Loads more once the list has over 10 rows and the last visible row is within 5
	        	// of the end. Example: first 8 plus 10 visible gives 18; with 22 rows, 18 >= 17
	        	// triggers a load.
	        	if(totalItemCount>10 && (lastInScreen >= totalItemCount-5) && !isLoadMore) 
	        	{
	        		// No request once the next page is past the last known page.
	        		if (mCurrectPage<=mPageCount) {
	        			isLoadMore = true;
	        			loadCommentsList();
	        		} 
	        	}
			} 
		}); 
		
		 return v;
	}

	private void createContext(final Comment comment) {
		 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
         builder.setTitle(R.string.delete_comment);
	       	 
		 builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int whichButton) {

					// The delete reply is ignored, so the row is removed and the count lowered at
					// once, whatever the server answers.
					System.out.println(comment.getId());
					new AsyncRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.DELETE_COMMENT,
							CodeRequestManager.codeDeleteComment(TempData.getInstance().getToken(),
									comment.getId()));
					mComments.remove(comment);
					mPhoto.setCountComment(mPhoto.getCountComment() - 1);
					mListAdapter.notifyDataSetChanged();
				}
		        });
		 builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int whichButton) {

						}
				});

	       builder.create().show();
	}

	private void loadCommentsList() {
		// Set here too so the first load, which does not come through the scroll listener, also
		// blocks overlapping loads.
		isLoadMore = true;
		mLoadingFooter.setVisibility(View.VISIBLE);
		new AsyncRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.LOAD_COMMENTS,
				CodeRequestManager.codeLoadCommentsList(TempData.getInstance().getToken(),
						mPhoto.getId(),mCurrectPage));
	}
	/**
	 * Handles replies for all three request kinds; typeOperation tells which kind this task was
	 * started with.
	 */
	private class AsyncRequestGet extends AbstractAsyncRequestGet {
		public AsyncRequestGet() {
			super();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			switch (typeOperation) {
			case DELETE_COMMENT:
				break;
			case LOAD_COMMENTS:
				// Cleared even when the result is null, so a later scroll can try again.
				isLoadMore = false;
				if (result != null) {
					// The first element is kept as the page count, and the second is the page just
					// returned, so the next request asks for the page after it.
					int[]pageInfo = JsonParser.parsePageCountResponse(result);
	    			mPageCount = pageInfo[0];
	    			mCurrectPage = pageInfo[1] + 1;
					ArrayList<Comment> temp=JsonParser.parseCommentsResponse(result);
					// Rows are only added while the fragment is attached; otherwise this page's
					// data is dropped but the page counters have still moved on.
					if (temp!=null && !isDetached()) {
						mLoadingFooter.setVisibility(View.GONE);
						mComments.addAll(temp);
						mListAdapter.notifyDataSetChanged();
					}
				}
				break;
			case NEW_COMMENT:
				if (result != null)
				try {
					JSONObject obj =new JSONObject(result);
					// Only an "ok" result adds the pending comment, using the id from the reply.
					if (obj.getString("result").equals("ok")) {
						Comment c= (Comment)mAddCommentBtnView.getTag();
						c.setId(obj.getInt("id"));
						// Inserted at index 0 so the user's new comment shows first.
						mComments.add(0, c);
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
/**
 * Adapter over the shared mComments list, so adding or removing there and calling
 * notifyDataSetChanged refreshes the rows.
 */
private class MyListAdapter extends ArrayAdapter<Comment> {
        private LayoutInflater inflater;

 public MyListAdapter(Context context,ArrayList<Comment> comments) {
            super(context,R.layout.fragment_item_comment, comments);
            inflater = LayoutInflater.from(context);
        }

  @Override
        public View getView(int position, View convertView, ViewGroup parent) {
	       
	        // Inflates a new row on every call and ignores convertView, so rows are never reused.
	        View result = inflater.inflate(R.layout.fragment_item_comment,null);
	         ImageView vip = (ImageView) result.findViewById(R.id.vipImageView);
	         Avatar avatar = (Avatar) result.findViewById(R.id.comment_avatar);
	         TextView name = (TextView) result.findViewById(R.id.comment_name);
	         TextView date = (TextView) result.findViewById(R.id.comment_date);
	         TextView content = (TextView) result.findViewById(R.id.comment_content);
	         Comment comment = getItem(position);
	        // View.INVISIBLE keeps the badge's space in the row.
	        vip.setVisibility(comment.isVip()?View.VISIBLE:View.INVISIBLE);
	        avatar.setModel(comment.getAid(), comment.getPhotoThumb());
	        avatar.setOnAvatarClickListener(new Avatar.OnAvatarClickListener() {
				
				@Override
				public void onAvatarClick(int userId) {
					moveToProfile(userId);
				}
			});
	        name.setText(comment.getAuthor());
	        // Comments from the server use their own date. Locally added ones have a null date, so
	        // their llc time, set when the user sent them, is used instead.
	        date.setText(", "+Utility.generateTimes(comment.getDate()== null?comment.getLlc():comment.getDate().getTime(),comment.getLlc(),getActivity()));
	        content.setText(comment.getContent());
	    return result;
        }
 }


}
