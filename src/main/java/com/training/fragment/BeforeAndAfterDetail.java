/*
 * Shows one before-and-after gallery entry: a header with the author, title, date, like count and
 * a horizontal strip of photos, above a paged list of comments with an add box and long-press
 * deletion of the user's own comments. newInstance stores the entry in the arguments, onCreate
 * reads it back, and onCreateView builds the views and requests the first comment page. Responses
 * arrive in AsyncRequestGet.onPostExecute, which fills mComments, the list shared with
 * MyListAdapter. The scroll listener and the response handler pass paging state between them
 * through isLoadMore, mCurrectPage and mPageCount. When the view is destroyed, the listener's
 * onRefresh is called.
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
import com.training.custom.view.HorizontalListView;
import com.training.programs.R;
import com.training.tracker.activities.FullScreenPhotoActivity;
import com.training.tracker.data.GalleryNew;
import com.training.model.app.Comment;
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

public class BeforeAndAfterDetail extends Fragment{

    Avatar mAvatarView;
    TextView mNameView;
    TextView mTitleView;
    TextView mDateView;
    HorizontalListView mHorizontalListView;
    ListView mListView;
    /**
     * The entry on screen; its like and comment counts are changed here as the user likes,
     * comments or deletes, before the server answers.
     */
    GalleryNew mBefore;
    View mHeader;
    // bottom footer of listview
    View mLoadingFooter;
    /**
     * Set only through newInstance; when null, onDestroyView makes no callback.
     */
    DetailListener mListener;
    TextView mLikeCount;
    // ADDING item fields
    EditText mCommentTextAddView;
    ImageView mAddCommentBtnView;
    /**
     * Backing list of MyListAdapter: pages are appended, new comments go in at index 0, and
     * deleted ones are removed, each followed by notifyDataSetChanged.
     */
    ArrayList<Comment> mComments;
    MyListAdapter mListAdapter;
    MyHorizontalAdapter mHAdapter;
    ImageView mLastItemDivider;
    ImageView vipImageView;
    
    /**
     * True while a comment page request is in flight, so the scroll listener cannot start a second
     * one.
     */
    boolean isLoadMore = false;
    /**
     * Total page count from the last page response; starting at 0 means that, with mCurrectPage at
     * 1, scrolling cannot request a page before the first response arrives.
     */
    int mPageCount = 0;
    /**
     * Next page to request, set to the returned page plus one.
     */
    int mCurrectPage = 1;
    
    private Tracker tracker;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker= EasyTracker.getInstance(getActivity());
        // Restores the entry from the arguments, which also covers an instance the system
        // recreates without going through newInstance.
        mBefore = getArguments().getParcelable("before");
    }
    @Override
    public void onResume() {
        super.onResume();
        // "&cd" is the screen name parameter
        tracker.set("&cd", "TransformationPhoto");
        tracker.send(MapBuilder.createAppView().build());
    }
    /**
     * Factory; setBefore throws NullPointerException for a null entry, so a created fragment
     * always has arguments.
     */
    public static BeforeAndAfterDetail newInstance(GalleryNew b, DetailListener listener) {
        BeforeAndAfterDetail bad = new BeforeAndAfterDetail();
        bad.setBefore(b);
        bad.setListener(listener);
        return  bad;
    }
    private void setBefore(GalleryNew b) {
        if(b == null) throw new NullPointerException();
        mBefore = b;
        // Kept in the arguments too, for the fragment the system recreates after a rotation.
        Bundle arguments = new Bundle();
        arguments.putParcelable("before", b);
        setArguments(arguments);
    }
    private void setListener(DetailListener l) {
        mListener = l;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Header view; inflated with no parent and later added to the comment list as its header
        // row.
        View mHeader = inflater.inflate(R.layout.before_detail, null);
        // loading footer: default = GONE, only set visible when loading more
        mLoadingFooter = inflater.inflate(R.layout.loading_footer, null);
        mLoadingFooter.setVisibility(View.GONE);

        vipImageView = (ImageView)mHeader.findViewById(R.id.vipImageView);
        mNameView = (TextView)mHeader.findViewById(R.id.before_detail_name);
        mTitleView = (TextView)mHeader.findViewById(R.id.beforeDetailTitle);
        mDateView = (TextView)mHeader.findViewById(R.id.before_detail_date);
        mAvatarView = (Avatar)mHeader.findViewById(R.id.before_detail_avatar);
        mHorizontalListView = (HorizontalListView)mHeader.findViewById(R.id.before_detail_horizontal_list_view);
        mLastItemDivider = (ImageView)mHeader.findViewById(R.id.horizontal_white_divider);
        mLikeCount = (TextView)mHeader.findViewById(R.id.before_detail_like_count);
        // With no entry, the unpopulated header layout is returned and no list or comment request
        // is set up.
        if(mBefore != null) {
            // LIKE item setup
            if(mBefore.isMyLike()) {
                mLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_my_icon, 0, 0, 0);
            }else{
                mLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon, 0, 0, 0);
            }
            // The request flag is computed from the state before toggling: 1 to like, 0 to unlike.
            // Example: count 5 and not liked sends flag 1, then shows 6 with the filled icon. The
            // count and icon change at once, without waiting for the server.
            mLikeCount.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	RootActivity.checkAndShowLoadPhotoDialog(getActivity());
                    new AbstractAsyncRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.LIKE, CodeRequestManager.codeLike(
                            TempData.getInstance().getToken(), mBefore.getId(), mBefore.isMyLike() ? 0 : 1));
                    // LIKE toggle
                    mBefore.setCountLike(mBefore.getCountLike() + (mBefore.isMyLike() ? -1 : 1));
                    // toggle own like status
                    mBefore.setMyLike(mBefore.isMyLike() ? 0 : 1);
                    mLikeCount.setText(mBefore.getCountLike()+"");
                    if(mBefore.isMyLike()) {
                        mLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_my_icon, 0, 0, 0);
                    }else{
                        mLikeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon, 0, 0, 0);
                    }
                }
            });

            vipImageView.setVisibility(mBefore.isVip() ? View.VISIBLE : View.INVISIBLE);
            mNameView.setText(mBefore.getDisplayName());
            mTitleView.setText(mBefore.getTitle());
            mDateView.setText(Utility.generateTime(mBefore.getDate().getTime(), getActivity()));
            mLikeCount.setText(mBefore.getCountLike() + "");
            mAvatarView.setModel(mBefore.getAid(), mBefore.getPhotoThump());
            // The callback runs for every photo the strip draws. With 3 photos, drawing position 2
            // hides the divider and positions 0 or 1 show it, so the divider follows the item
            // drawn most recently.
            mHAdapter = new MyHorizontalAdapter(getActivity(), mBefore.getPhoto(), new isLastItem() {
                @Override
                public void isLast(int position, boolean isLast) {
                    if(position == mBefore.getPhoto().size() -1) {
                        mLastItemDivider.setVisibility(View.GONE);
                    }else{
                        mLastItemDivider.setVisibility(View.VISIBLE);
                    }
                }
            });
            mHorizontalListView.setAdapter(mHAdapter);
            // A tapped photo opens full screen; only its url is passed, with request code 1.
            mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), FullScreenPhotoActivity.class);
                    // Each photo item holds the image url and the date string.
                    GalleryNew.PhotoDescription tmpUrl = (GalleryNew.PhotoDescription) parent.getItemAtPosition(position);
                    intent.putExtra("url", tmpUrl.getUrl());
                    startActivityForResult(intent, 1);
                }
		    });   
            
            // This layout holds the add-comment box and the list; it is the view this method
            // returns, with the header placed inside the list.
            View temp = inflater.inflate(R.layout.simple_list, null);
            // set visibility for adding comment view
            LinearLayout tempLayout = (LinearLayout)temp.findViewById(R.id.add_layout);
            tempLayout.setVisibility(View.VISIBLE);
            mCommentTextAddView = (EditText)temp.findViewById(R.id.add_text);
            mAddCommentBtnView = (ImageView)temp.findViewById(R.id.add_btn);
            mAddCommentBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Trimmed, so input that is empty or only whitespace sends nothing.
                    String newComment = mCommentTextAddView.getEditableText().toString().trim();
                    if(newComment != null && newComment.length() > 0) {
                        // The request is sent first, then a local Comment is built with a null
                        // date and the current time as llc. It is stored in the button's tag so
                        // the NEW_COMMENT response can give it the server id and show it.
                        new AsyncRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.NEW_COMMENT,
                                CodeRequestManager.codeAddNewComment(TempData.getInstance().getToken(), mBefore.getId(), newComment));
                        mCommentTextAddView.setText("");
                        Comment comment = new Comment();
                        comment.setAid(TempData.getInstance().getMyProfile().getId());
                        comment.setContent(newComment);
                        comment.setPhotoThumb(TempData.getInstance().getMyProfile().getPhoto());
                        comment.setAuthor(TempData.getInstance().getMyProfile().getName());
                        comment.setDate(null);
                        comment.setIsVip(TempData.getInstance().getMyProfile().isVip());
                        comment.setLlc(System.currentTimeMillis());
                        // The comment count rises now, even if the server later refuses the
                        // comment.
                        mBefore.setCountComment(mBefore.getCountComment() + 1);
                        mAddCommentBtnView.setTag(comment);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCommentTextAddView.getWindowToken(), 0);
                    }
                }
            });
            mListView = (ListView)temp.findViewById(R.id.listView);
            // Makes the container clickable, so taps on empty areas are consumed here rather than
            // reaching views beneath.
            temp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {}});
            // The list is created and the first page requested only once per fragment instance;
            // when the view is rebuilt, the existing comments are reused.
            if(mComments == null) {// Prepare the list fill
                mComments = new ArrayList<Comment>();
                loadCommentsList();
            }
            mListAdapter = new MyListAdapter(getActivity(), mComments);
            // Header and footer are added before setAdapter, which older Android versions require;
            // they shift comment positions by one row.
            mListView.addHeaderView(mHeader);
            mListView.addFooterView(mLoadingFooter);
            mListView.setDividerHeight(0);
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    final Comment com = (Comment) parent.getItemAtPosition(position);
                    // Header and footer rows carry null data. Only comments whose author id matches
                    // the current profile offer deletion. Returning false leaves the event unconsumed.
                    if(com != null && com.getAid() == TempData.getInstance().getMyProfile().getId()) {
                        createContext(com);
                    }
                    return false;
                }
            });
            mListView.setAdapter(mListAdapter);
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView arg0, int arg1) { }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                    // totalItemCount includes the header and footer rows. Example: 12 rows, first
                    // visible 5, 3 visible gives 8 ≥ 7, so the next page loads if no request is
                    // running and pages remain. Lists of 10 rows or fewer never page.
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    if((totalItemCount > 10) && (lastInScreen >= totalItemCount -5)
                            && (isLoadMore == false) && (mCurrectPage <= mPageCount)) {
                        isLoadMore = true;
                        loadCommentsList();
                    }
                }
            });
            mHeader = temp;
        }
        return mHeader;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.out.println("Destroy: "+ mBefore);
        if(mListener != null) {
            // The host is told to refresh once the view goes away, after the like and comment
            // counts on mBefore may have changed.
            mListener.onRefresh();
        }
    }
    /**
     * Confirmation dialog for deleting a comment. Yes sends the delete request, then removes the
     * comment, lowers the count and refreshes the list without waiting for the response; No does
     * nothing.
     */
    private void createContext(final Comment com) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_comment);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.out.println(com.getId());
                new AsyncRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.DELETE_COMMENT,
                        CodeRequestManager.codeDeleteComment(TempData.getInstance().getToken(), com.getId()));
                mComments.remove(com);
                mBefore.setCountComment(mBefore.getCountComment() - 1);
                mListAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Action for 'NO' Button
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Marks a load in progress and shows the footer before requesting page mCurrectPage; the
     * response handler clears both.
     */
    private void loadCommentsList() {
        isLoadMore = true;
        mLoadingFooter.setVisibility(View.VISIBLE);
        new AsyncRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.LOAD_COMMENTS,
                CodeRequestManager.codeLoadCommentsList(TempData.getInstance().getToken(), mBefore.getId(), mCurrectPage));
    }
    /**
     * Handles responses to comment requests; the inherited typeOperation tells which kind of
     * request a result answers. Likes go through the base class directly, so their responses never
     * reach this handler.
     */
    private class AsyncRequestGet extends AbstractAsyncRequestGet {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means the request failed.
            if(result == null && typeOperation == TYPE_GET_OPERATION.LOAD_COMMENTS) {
                // A failed page hides the footer and lets the next scroll ask for it again.
                isLoadMore = false;
                mLoadingFooter.setVisibility(View.GONE);
            }
            if(result != null) {
                switch (typeOperation) {
                case LOAD_COMMENTS:
                    // The flag is cleared for any result, even if no comments parse, so
                    // scrolling can retry.
                    isLoadMore = false;
                    // Element 0 is the total pages and element 1 the page returned. Example: page
                    // 2 of 4 gives mPageCount 4 and mCurrectPage 3, so scrolling can load pages 3
                    // and 4. After page 4, mCurrectPage becomes 5 and paging stops.
                    int[] pageInfo = JsonParser.parsePageCountResponse(result);
                    mPageCount = pageInfo[0];
                    mCurrectPage = pageInfo[1] + 1;
                    ArrayList<Comment> temp = JsonParser.parseCommentsResponse(result);
                    // Comments are added only if parsing gave a list and the fragment is still
                    // attached; otherwise the footer stays visible.
                    if(temp != null && !isDetached()) {
                        mLoadingFooter.setVisibility(View.GONE);
                        mComments.addAll(temp);
                        mListAdapter.notifyDataSetChanged();
                    }
                    break;
                // Only a "ok" result inserts the comment stored in the tag, at the top with its
                // server id; otherwise it never shows, while the earlier count increase stays.
                // JSON errors are only printed.
                case NEW_COMMENT:
                    try {
                        final JSONObject obj = new JSONObject(result);
                        if(obj.getString("result").equals("ok")) {
                            Comment com = (Comment) mAddCommentBtnView.getTag();
                            com.setId(obj.getInt("id"));
                            mComments.add(0, com);
                            mListAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // DELETE_COMMENT responses land here and are ignored, since the comment was
                // already removed locally.
                default:
                    break;
                }
            }
        }
    }
    /**
     * Each call to getView inflates a new comment_item row and fills it from the comment at that
     * position.
     */
    private class MyListAdapter extends ArrayAdapter<Comment> {
        private LayoutInflater inflater;

        public MyListAdapter(Context context, ArrayList<Comment> comments) {
            super(context, R.layout.comment_item, comments);
            inflater = LayoutInflater.from(context);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View result = inflater.inflate(R.layout.comment_item, null);
            ImageView vipImageView = (ImageView)result.findViewById(R.id.vipImageView);
            Avatar avatar = (Avatar)result.findViewById(R.id.comment_avatar);
            TextView name = (TextView)result.findViewById(R.id.comment_name);
            TextView date = (TextView)result.findViewById(R.id.comment_date);
            TextView content = (TextView)result.findViewById(R.id.comment_content);
            Comment com = getItem(position);
            vipImageView.setVisibility(com.isVip() ? View.VISIBLE : View.INVISIBLE);
            avatar.setModel(com.getAid(), com.getPhotoThumb());
            name.setText(com.getAuthor());
            // Local comments have a null date, so llc serves as both times; the text starts with
            // ", " because it follows the author's name.
            date.setText(", "+Utility.generateTimes(com.getDate() == null ? com.getLlc() : com.getDate().getTime(), com.getLlc(), getActivity()));
            content.setText(com.getContent());
            return result;
        }
    }
    /**
     * Callback the photo adapter invokes for each position it draws.
     */
    public static interface isLastItem{
        public void isLast(int position, boolean isLast);
    }

    /**
     * Supplies the photo strip; each item shows its image and its reformatted date.
     */
    private class MyHorizontalAdapter extends ArrayAdapter<GalleryNew.PhotoDescription> {
        private LayoutInflater inflater;
        private isLastItem mIsLastItem;
        public MyHorizontalAdapter(Context context, ArrayList<GalleryNew.PhotoDescription> photos, isLastItem listener) {
            super(context, R.layout.horizontal_item, photos);
            inflater = LayoutInflater.from(context);
            mIsLastItem = listener;
        }
    
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Fires before inflation for every drawn position; the listener in onCreateView
            // decides from the position alone.
            mIsLastItem.isLast(position, position == getCount());
            View result = inflater.inflate(R.layout.horizontal_item, null);
            final GalleryNew.PhotoDescription photoInfo = getItem(position);
            final ImageView photo = (ImageView)result.findViewById(R.id.horizontal_photo);
            final TextView date = (TextView)result.findViewById(R.id.horizontal_date);
            TrainingApplication.loadImage(photo, photoInfo.getUrl(), null);
            try {
                // The server date in photoInfo.getDate() is parsed and reformatted for display. If
                // parsing fails, the date text stays as inflated.
                date.setText(Utility.beforePhotoDate.format(JsonParser.sdf.parse(photoInfo.getDate())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

}
