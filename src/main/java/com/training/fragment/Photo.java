/*
 * A fragment that shows a paged grid of photos, filled by asynchronous GET requests and refreshed
 * by pulling. onCreateView requests the first page when no list was restored. The refresh listener
 * starts again from page one, and the scroll listener asks for the next page as the user nears the
 * end. Each response sets mPageCount and mCurrectPage from the parsed page info and appends the
 * items to mPhoto, the same list the adapter draws from. The adapter's cells send like and delete
 * requests and update that shared list in place, and onSaveInstanceState keeps the list and page
 * counters for onCreate to restore.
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
import android.widget.GridView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.training.RootActivity;
import com.training.TrainingApplication;
import com.training.custom.view.MyCustomImageView;
import com.training.programs.R;
import com.training.tracker.data.Photos;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.DetailListener;
import com.training.utils.JsonParser;
import com.training.utils.TempData;
import com.training.utils.Utility;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;

public class Photo extends Fragment {
    /**
     * Bundle key for the photo list; the two page counters are saved under their own keys.
     */
    private static final String KEY_CONTENT = "PhotosFragment:array";
    /**
     * The adapter is built over this exact list, so onRefresh clears it, onPostExecute appends to
     * it and a delete removes from it, each followed by notifyDataSetChanged.
     */
    ArrayList<Photos> mPhoto;
    /**
     * True from loadMorePhoto until onPostExecute; the scroll listener checks it so it starts no
     * second page request while one is pending.
     */
    boolean isLoadMore = false;
    /**
     * Total pages from the last response; it stays 0 until the first response, so before that the
     * scroll test mCurrectPage <= mPageCount (1 <= 0) fails.
     */
    int mPageCount = 0;
    /**
     * Next page to request; onPostExecute sets it to the returned page plus one.
     */
    int mCurrectPage = 1;
    View mLoadingFooter;
    MyAdapter mGridViewAdapter;
    PullToRefreshGridView mGridView;
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = EasyTracker.getInstance(getActivity());
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_CONTENT)) {
                // A restored list makes onCreateView skip the first page request and show the
                // saved items; the paging goes on from where it was.
                mPhoto = (ArrayList<Photos>) savedInstanceState
                        .getSerializable(KEY_CONTENT);
                mPageCount = savedInstanceState.getInt("pageCount");
                mCurrectPage = savedInstanceState.getInt("currentPage");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the screen name on the tracker, then sends an app view hit that carries it.
        tracker.set("&cd", "GalleryList");
        tracker.send(MapBuilder
                .createAppView()
                .build()
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is serialized with all its Photos entries so onCreate can show them again
        // without a request.
        outState.putSerializable(KEY_CONTENT, mPhoto);
        outState.putInt("pageCount", mPageCount);
        outState.putInt("currentPage", mCurrectPage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.grid, null);
        mLoadingFooter = v.findViewById(R.id.loadingFooter);
        mLoadingFooter.setBackgroundColor(Color.WHITE);
        // Stays hidden until loadMorePhoto shows it; onPostExecute hides it again.
        mLoadingFooter.setVisibility(View.GONE);

        if (mPhoto == null) {
            mPhoto = new ArrayList<Photos>();
            loadMorePhoto();
        }
        mGridView = (PullToRefreshGridView) v.findViewById(R.id.gridView);
        mGridViewAdapter = new MyAdapter(getActivity(), mPhoto);
        mGridView.setAdapter(mGridViewAdapter);

        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Clearing before the request keeps the new first page from being appended after
                // the old items, and the notify empties the grid at once.
                mCurrectPage = 1;
                mPhoto.clear();
                mGridViewAdapter.notifyDataSetChanged();
                loadMorePhoto();
            }
        });

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index just past the last visible cell.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                //is 5 item before the end
                if ((totalItemCount > 10) && (lastInScreen >= totalItemCount - 5)) {
                    // Stops after the last page: with mPageCount 3, the response for page 3 sets
                    // mCurrectPage to 4, and 4 <= 3 fails.
                    if (!isLoadMore && mCurrectPage <= mPageCount) {
                        mLoadingFooter.setVisibility(View.VISIBLE);
                        isLoadMore = true;
                        loadMorePhoto();
                    }
                }
            }
        });
        return v;
    }

    /**
     * Sends the request for mCurrectPage with the stored token and shows the loading footer until
     * the response arrives.
     */
    private void loadMorePhoto() {
        isLoadMore = true;
        mLoadingFooter.setVisibility(View.VISIBLE);
        new AsynckRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.PHOTO, CodeRequestManager.codeGallery(TempData.getInstance().getToken(), mCurrectPage));

    }

    private class AsynckRequestGet extends AbstractAsyncRequestGet {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleared before the null check, so a failed response still lets the next scroll try
            // again.
            isLoadMore = false;
            // The footer and the pull-to-refresh view are touched only while the fragment is
            // attached.
            if (!isDetached()) {
                mLoadingFooter.setVisibility(View.GONE);
                mGridView.onRefreshComplete();
            }
            if (result != null) {
                // pageInfo[0] is taken as the total page count and pageInfo[1] as the page just
                // returned; for page 2 of 5, mPageCount becomes 5 and mCurrectPage 3.
                int[] pageInfo = JsonParser.parsePageCountResponse(result);
                mPageCount = pageInfo[0];
                mCurrectPage = pageInfo[1] + 1;

                ArrayList<Photos> temp = JsonParser.parsePhotoResponse(result);
                if (temp != null && !isDetached()) {
                    // Each page is reversed before it is appended, so items within a page appear
                    // in the opposite order to the response while pages stay in request order.
                    Collections.reverse(temp);
                    mPhoto.addAll(temp);
                    mGridViewAdapter.notifyDataSetChanged();

                }
            }
        }
    }

    /**
     * Draws each Photos item into a photo_item cell, keeping the cell's child views in a Holder
     * stored as the view's tag.
     */
    private class MyAdapter extends ArrayAdapter<Photos> {
        private LayoutInflater inflater;

        public MyAdapter(Context context, ArrayList<Photos> myPhoto) {
            super(context, R.layout.photo_item, myPhoto);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A Holder is built only for a newly inflated cell; recycled cells reuse theirs.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.photo_item, null);
                Holder holder = new Holder();
                holder.name = (TextView) convertView.findViewById(R.id.photo_name);
                holder.date = (TextView) convertView.findViewById(R.id.photo_date);
                holder.photoImage = (MyCustomImageView) convertView.findViewById(R.id.photo_photo);
                holder.comments = (TextView) convertView
                        .findViewById(R.id.photo_comments);
                holder.likes = (TextView) convertView.findViewById(R.id.photo_likes);
                holder.titleImage = (TextView) convertView.findViewById(R.id.photoTitleImage);
                convertView.setTag(holder);
            }
            // A recycled cell may still show another item, so every field and listener is set
            // again below.
            Holder holder = (Holder) convertView.getTag();
            final Photos photo = getItem(position);

            holder.comments.setText("" + photo.getCountComment());
            holder.likes.setText("" + photo.getCountLike());
            // The position in the tag lets the Like listener find its item when clicked.
            holder.likes.setTag(position);
            holder.likes.setOnClickListener(new Like());
            holder.titleImage.setText(photo.getTitle());
            if (photo.isMyLike()) {
                holder.likes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_my_icon, 0, 0, 0);
            } else {
                holder.likes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon, 0, 0, 0);
            }
            holder.name.setText(photo.getDisplayName());

            try {
                // The server date string is parsed with JsonParser.sdf and formatted for display;
                // if parsing fails, the trace is printed and the date text is left as it was.
                holder.date.setText(Utility.generateTime(JsonParser.sdf
                        .parse(photo.getDate()).getTime(), Utility.photoFormatter, 0,
                        getActivity()));
            } catch (final ParseException e) {
                e.printStackTrace();
            }

            holder.photoImage.setSize(true);
            TrainingApplication.loadImage(holder.photoImage, photo.getPhoto(), null);
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only the current user's own photos react to a long press; returning false
                    // leaves the event unconsumed.
                    if (photo.getAid() != TempData.getInstance().getMyProfile().getId()) {
                        return false;
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle(R.string.dialog_header_remove_note);
                        dialog.setMessage(R.string.dialog_content_remove_note);
                        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On a non-empty reply the photo is removed from the shared list
                                // by equals and the grid redrawn; a null or empty reply leaves the
                                // list as it is.
                                AbstractAsyncRequestGet request = new AbstractAsyncRequestGet() {
                                    @Override
                                    protected void onPostExecute(String result) {
                                        Log.v("DEBUG", String.valueOf(result));
                                        if (result == null || result.length() == 0) {
                                        } else {
                                            mPhoto.remove(photo);
                                            mGridViewAdapter.notifyDataSetChanged();
                                        }
                                    }
                                };

                                // The delete request carries the token and the photo's id.
                                request.execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.DELETE_POST,
                                        CodeRequestManager.codeDeleteGallery(TempData.getInstance().getToken(), photo.getId()));

                            }
                        });
                        dialog.setNegativeButton(R.string.no, null);
                        dialog.create().show();
                    }
                    return true;
                }
            });

            // A tap opens the details through the grandparent fragment, which must be a
            // TrainingFragment two levels up, or the cast fails.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TrainingFragment) getParentFragment().getParentFragment())
                            .showPhotoDetails(photo, new DetailListener() {

                                @Override
                                public void onRefresh() {
                                    // Redraws the grid so changes the details screen made to the
                                    // shared Photos object show here.
                                    if (!isDetached()) {
                                        mGridViewAdapter.notifyDataSetChanged();
                                    }
                                }
                            });

                }
            });
            return convertView;
        }

        private class Holder {
            private TextView name;
            private TextView date;
            private MyCustomImageView photoImage;
            private TextView comments;
            private TextView likes;
            private TextView titleImage;
        }

        /**
         * Toggles the like on the tapped item, sends the request and updates the cell at once,
         * without waiting for the reply.
         */
        private class Like implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                RootActivity.checkAndShowLoadPhotoDialog(getActivity());
                Photos photo = getItem((Integer) v.getTag());
                // The request carries the new state, 0 to unlike or 1 to like, read before the
                // local flag flips.
                new AbstractAsyncRequestGet().execute(getActivity(),
                        AbstractAsyncRequestGet.TYPE_GET_OPERATION.LIKE, CodeRequestManager.codeLike(
                                TempData.getInstance().getToken(), photo.getId(), photo.isMyLike() ? 0 : 1));
                // The count uses the old flag before it is flipped: a liked photo with 7 likes
                // sends 0, drops to 6 and becomes not liked.
                photo.setCountLike(photo.getCountLike()
                        + (photo.isMyLike() ? -1 : 1));
                photo.setMyLike(photo.isMyLike() ? 0 : 1);
                notifyDataSetChanged();
            }
        }
    }
}
