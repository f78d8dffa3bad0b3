/*
 * Shows a paged list of posts with rubric and sub-rubric filters and a search query, fed by two
 * server tasks. GetPostsFilterTask fetches the filter tree; its result fills a two-spinner filter
 * view, and the ids chosen there go into each posts request made by loadPostsList, together with
 * the page number and search query. AsynckRequestGet reads the page count and current page from
 * each response, replaces the list on page 1 and appends otherwise. The scroll listener asks for
 * the next page near the end of the list. isLoadMore is set while a request is outstanding and
 * cleared in onPostExecute, and the scroll listener starts no new request while it is set.
 */
package com.training.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.training.RootActivity;
import com.training.TrainingApplication;
import com.training.custom.view.Avatar;
import com.training.model.app.filter.SimpleFilter;
import com.training.programs.R;
import com.training.task.BaseServerTask;
import com.training.task.GetPostsFilterTask;
import com.training.tracker.data.Post;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.DetailListener;
import com.training.utils.JsonParser;
import com.training.utils.TempData;
import com.training.view.TwoColumnFilterView;

import java.util.ArrayList;
import java.util.List;

public class Posts extends SearchableRootFragment {
    /**
     * These ids are passed to TwoColumnFilterView.initFilter and used again with getSpinner and in
     * the selection switch, so the three uses must match.
     */
    private static final String FILTER_SUB_RUBRIC = "subRubric";
    private static final String FILTER_RUBRIC = "rubric";
    /**
     * Bundle key under which onSaveInstanceState stores mPosts and onCreate looks for them.
     */
    private static final String KEY_CONTENT = "PostsFragment:array";
    private MyAdapter mListViewAdapter;

    /**
     * Set when a posts request starts and cleared in onPostExecute; while it is set, the scroll
     * listener does not start another next-page request.
     */
    boolean isLoadMore = false;

    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    private Tracker tracker;

    private Post mPost;

    /**
     * Reassigned in every getView call, so it refers to the image view of the row bound most
     * recently.
     */
    private Avatar mArticleImageView;

    protected TwoColumnFilterView mFilterView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = EasyTracker.getInstance(getActivity());
        // Restored posts are kept and page 1 is requested again. Because mPosts is then non-null,
        // onCreateView does not start a second load.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            mPosts = (ArrayList<Post>) savedInstanceState.getSerializable(KEY_CONTENT);
            mCurrectPage = 1;
            // the footer view is only created in onCreateView
            if (mLoadingFooter != null) {
                mLoadingFooter.setVisibility(View.VISIBLE);
            }
            isLoadMore = true;
            loadPostsList();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts fetching the filter tree; createFilterPanel repeats this call while the filters
        // are still empty.
        loadFilters();
    }

    protected void loadFilters() {
        // No new task starts while one is running, so the call from onActivityCreated and repeated
        // calls from createFilterPanel share one request.
        if (mGetPostsFilterTask == null || mGetPostsFilterTask.getStatus() != AsyncTask.Status.RUNNING) {
            mGetPostsFilterTask = new GetPostsFilterTask(getActivity(), new BaseServerTask.OnFinishListener<List<SimpleFilter>>() {

                @Override
                public void onFinish(List<SimpleFilter> result) {
                    mSimpleFilters = result;
                    initFilters();
                    // The shown page asked for its panel before the filters arrived: it gets it now.
                    if (mActive && mFilterContainer != null) createFilterPanel(mFilterContainer);
                }

                @Override
                public void onError(Exception e) {
                    // On failure the filters stay empty, so the next createFilterPanel call
                    // requests them again.
                    Log.i("Filter", "not loaded " + e.getClass());
                }
            });
            mGetPostsFilterTask.executeAsyncTask();
        }
    }

    @Override
    protected boolean isEmptyFilters() {
        return mSimpleFilters == null || mSimpleFilters.isEmpty();
    }

    @Override
    public void createFilterPanel(RelativeLayout filterContainer) {
        super.createFilterPanel(filterContainer);


        // Without filters no view can be built yet, so the load is retried and the panel is
        // attached later from the filter task's onFinish.
        if (isEmptyFilters()) {
            loadFilters();
        } else {
            if (mActive && mFilterView != null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                mFilterView.setLayoutParams(lp);
                mFilterContainer.addView(mFilterView);
                mFilterView.setOnClearFilterListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After half a second the panel is closed through performBackPress, the
                        // search query is cleared and page 1 is requested again with whatever
                        // rubric ids are then stored.
                        mFilterView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                performBackPress();
                                mSearchQuery = "";
                                reloadData();
                            }
                        }, 500);
                    }
                });
            }
        }

    }

    protected List<SimpleFilter> mSimpleFilters;

    protected void initFilters() {
        // The filter view is built only once; later filter results do not rebuild the spinners.
        if (mFilterView == null) {
            List<String> filterIds = new ArrayList<String>(2);
            filterIds.add(FILTER_RUBRIC);
            filterIds.add(FILTER_SUB_RUBRIC);

            mFilterView = (TwoColumnFilterView) View.inflate(getActivity(), R.layout.element_search_container, null);

            mFilterView.initFilter(filterIds);

            mFilterView.setOnFilterSelectedListener(new TwoColumnFilterView.OnFilterSelectedListener() {
                @Override
                public void onFilterSelect(String filterId, int position) {
                    switch (filterId) {
                        case FILTER_RUBRIC:
                            onRubricSelected(position);
                            break;
                        case FILTER_SUB_RUBRIC:
                            onSubRubricSelected(position);
                            break;
                    }
                }
            });


            // Position 0 of the rubric spinner holds a prompt entry, so spinner position p maps to
            // mSimpleFilters.get(p - 1). onRubricSelected and onSubRubricSelected rely on this
            // offset.
            List<String> rubrics = makeStringList(mSimpleFilters);

            rubrics.add(0, getString(R.string.post_filter_rubric));
            ArrayAdapter<String> rubricAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, rubrics);
            rubricAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mFilterView.getSpinner(FILTER_RUBRIC).setAdapter(rubricAdapter);

        }
    }

    /**
     * -1 means no rubric or sub-rubric is chosen; both values are passed to
     * CodeRequestManager.codePosts on every posts request.
     */
    protected long mRubricId = -1;
    protected long mSubRubricId = -1;

    /**
     * Example: with three rubrics, choosing spinner position 2 stores the id of
     * mSimpleFilters.get(1), while position 0 (the prompt) resets the id to -1. The sub-rubric
     * spinner is then rebuilt for the new choice.
     */
    protected void onRubricSelected(int position) {
        if (position != 0){
            mRubricId = mSimpleFilters.get(position -1).getId();
        } else {
            mRubricId = -1;
        }
        updateSubRubricSpinner();
    }

    protected void onSubRubricSelected(int position) {
        // Reads the rubric's list index from its spinner, because mRubricId alone cannot reach the
        // sub-filters. Both spinners must be past their prompt entries for an id to be set.
        int rubricIndex = mFilterView.getSpinner(FILTER_RUBRIC).getSelectedItemPosition();
        if (rubricIndex != 0 && position!= 0){
            mSubRubricId = mSimpleFilters.get(rubricIndex - 1).getSubFilters().get(position - 1).getId();
        } else {
            mSubRubricId = -1;
        }
    }

    private void updateSubRubricSpinner() {
        int rubricIndex = mFilterView.getSpinner(FILTER_RUBRIC).getSelectedItemPosition();
        Spinner subRubricSpinner = mFilterView.getSpinner(FILTER_SUB_RUBRIC);
        // The sub-rubric choice goes back to the first entry before the list behind it is swapped.
        subRubricSpinner.setSelection(0);
        if (rubricIndex == 0) {
            subRubricSpinner.setVisibility(View.INVISIBLE);
        } else {
            List<String> subRubrics = makeStringList(mSimpleFilters.get(rubricIndex - 1).getSubFilters());

            // A rubric without sub-filters hides the spinner and gets no prompt entry.
            if (subRubrics.isEmpty()) {
                subRubricSpinner.setVisibility(View.INVISIBLE);
            } else {
                subRubrics.add(0, getString(R.string.post_filter_sub_rubric));
                subRubricSpinner.setVisibility(View.VISIBLE);
                ArrayAdapter<String> subRubricAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, subRubrics);
                subRubricAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                subRubricSpinner.setAdapter(subRubricAdapter);

            }
        }
    }

    /**
     * Keeps the order of filterEntities, which lets spinner positions be turned back into list
     * indexes.
     */
    private List<String> makeStringList(List<SimpleFilter> filterEntities) {
        List<String> list = new ArrayList<>(filterEntities.size());

        for (SimpleFilter filterEntity : filterEntities) {
            list.add(filterEntity.getDescription());
        }

        return list;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen view named Articles to Google Analytics each time the fragment resumes.
        tracker.set("&cd", "Articles");
        tracker.send(MapBuilder
                .createAppView()
                .build());
    }

    @Override
    public void onDestroyView() {
        // mUpdatePostsTask's onPostExecute checks isCancelled, so a load cancelled here leaves the
        // list and footer untouched.
        cancelTask(mGetPostsFilterTask);
        cancelTask(mUpdatePostsTask);
        super.onDestroyView();
    }

    protected void cancelTask(AsyncTask task){
        if (task != null){
            // Passing true allows the thread running the task to be interrupted.
            task.cancel(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the posts are saved, not the page, the page count or the filter choices, which is
        // why onCreate restarts from page 1.
        outState.putSerializable(KEY_CONTENT, mPosts);
    }

    ArrayList<Post> mPosts;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_posts, null);

        // The footer exists only from this point on, so earlier code such as onCreate must check
        // it for null.
        mLoadingFooter = inflater.inflate(R.layout.loading_footer, null);
        mLoadingFooter.setVisibility(View.GONE);

        // A new fragment starts its first load here; a restored one already has mPosts from
        // onCreate.
        if (mPosts == null) {
            mPosts = new ArrayList<Post>();
            loadPostsList();
        }
        mListView = (ListView) result.findViewById(R.id.listView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) result.findViewById(R.id.swipe_container);

        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(0, 132, 180));

        mListViewAdapter = new MyAdapter(getActivity(), mPosts);
        // The footer is added before setAdapter and marked not selectable, so it does not act as a
        // clickable row.
        mListView.addFooterView(mLoadingFooter, null, false);

        mListView.setAdapter(mListViewAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page when the end of the list comes close
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // totalItemCount includes the footer. Example: with 18 rows, the first visible row
                // at 8 and 6 rows visible, lastInScreen is 14, which reaches 18 - 5 = 13, so page
                // mCurrectPage is requested if it does not exceed mPageCount. Lists of 10 rows or
                // fewer never trigger paging.
                if (totalItemCount > 10 && lastInScreen >= totalItemCount - 5 && !isLoadMore && mCurrectPage <= mPageCount) {
                    mLoadingFooter.setVisibility(View.VISIBLE);
                    isLoadMore = true;
                    loadPostsList();
                }

            }
        });

        return result;
    }

    @Override
    protected void reloadData() {
        // A response still in flight is then dropped by its isCancelled check and does not mix
        // with the new page 1.
        if (mUpdatePostsTask != null) {
            mUpdatePostsTask.cancel(true);
        }

        mCurrectPage = 1;
        mLoadingFooter.setVisibility(View.VISIBLE);
        isLoadMore = true;
        loadPostsList();
    }

    View mLoadingFooter;
    /**
     * mPageCount comes from the last response. mCurrectPage is the next page to request, which is
     * the last loaded page plus one.
     */
    int mPageCount = 0;
    int mCurrectPage = 1;

    public void loadPostsList() {
        isLoadMore = true;
        if (mLoadingFooter != null) {
            mLoadingFooter.setVisibility(View.VISIBLE);
        }
        // Every load creates a new task. Only the latest is kept in mUpdatePostsTask, which
        // reloadData and onDestroyView cancel.
        mUpdatePostsTask = new AsynckRequestGet();

        mUpdatePostsTask.execute(getActivity(),
                AbstractAsyncRequestGet.TYPE_GET_OPERATION.POSTS,
                CodeRequestManager.codePosts(TempData.getInstance().getToken(), mCurrectPage, mRubricId, mSubRubricId,
                    mSearchQuery));
    }

    protected AsynckRequestGet mUpdatePostsTask;
    protected GetPostsFilterTask mGetPostsFilterTask;

    private class MyAdapter extends ArrayAdapter<Post> {
        private LayoutInflater inflater;

        public MyAdapter(Context context, ArrayList<Post> objects) {
            super(context, R.layout.post_item, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Every row is inflated anew; convertView is not reused.
            final View itemView = inflater.inflate(R.layout.post_item, null);
            final Post post = getItem(position);

            final TextView postLikes = (TextView) itemView.findViewById(R.id.post_likes);
            final TextView postComments = (TextView) itemView.findViewById(R.id.post_comments);
            final TextView viewsTextView = (TextView) itemView.findViewById(R.id.post_views);
            postComments.setText(post.getCountComment() + "");
            postLikes.setText(post.getCountLike() + "");
            viewsTextView.setText(post.getViews() + "");
            if (post.isMyLike()) {
                postLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_my_icon, 0, 0, 0);
            } else {
                postLikes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_icon, 0, 0, 0);
            }
            postLikes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RootActivity.checkAndShowLoadPhotoDialog(getContext());
                    // The request is built before the local flags change, so it sends 0 to remove
                    // an existing like and 1 to add one. Example: a liked post with 5 likes sends
                    // 0, then shows 4 and becomes unliked. The change is shown at once, without
                    // waiting for the server.
                    new AbstractAsyncRequestGet().execute(getActivity(),
                            AbstractAsyncRequestGet.TYPE_GET_OPERATION.LIKE,
                            CodeRequestManager.codeLike(TempData.getInstance().getToken(), post.getId(), post.isMyLike() ? 0 : 1));
                    post.setCountLike(post.getCountLike() + (post.isMyLike() ? -1 : 1));
                    post.setMyLike(!post.isMyLike() ? 1 : 0);
                    postLikes.setText(post.getCountLike() + "");
                    mListViewAdapter.notifyDataSetChanged();
                }
            });

            // The list's item click listener is replaced on every getView call, and each
            // replacement behaves the same.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The size check stops positions outside mPosts, such as the footer's, from
                    // reaching getItem.
                    if (mPosts.size() > position) {
                        RootActivity.checkAndShowLoadPhotoDialog(getContext());
                        ((TrainingFragment) getParentFragment().getParentFragment()).showPostDetails(mListViewAdapter.getItem(position), new DetailListener() {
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
            ((TextView) itemView.findViewById(R.id.post_title)).setText(post.getTitle());
            ((TextView) itemView.findViewById(R.id.post_content)).setText(post.getContent());
            ((TextView) itemView.findViewById(R.id.article_date)).setText(post.getDate());
            mArticleImageView = (Avatar) itemView.findViewById(R.id.article_image);
            TrainingApplication.loadImage(mArticleImageView, post.getPostImage(), null);

            return itemView;
        }
    }


    private class AsynckRequestGet extends AbstractAsyncRequestGet {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A cancelled task changes nothing, not even isLoadMore, because reloadData has
            // already set up the request that replaces it.
            if (!isCancelled()) {
                isLoadMore = false;
                if (!isDetached()) {
                    mLoadingFooter.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // A null result clears isLoadMore but keeps mCurrectPage, so the next scroll
                // retries the same page.
                if (result != null) {
                    // pageInfo[0] is the total page count and pageInfo[1] is the page just
                    // returned. Example: page 2 of 5 sets mPageCount to 5 and mCurrectPage to 3.
                    // After page 5, mCurrectPage becomes 6 and the scroll listener stops loading.
                    int[] pageInfo = JsonParser.parsePageCountResponse(result);
                    mPageCount = pageInfo[0];
                    mCurrectPage = pageInfo[1] + 1;
                    ArrayList<Post> temp = JsonParser.parsePostsResponse(result);
                    if (temp != null && !isDetached()) {
                        // A page-1 list replaces the shown posts; a failed one leaves them.
                        if (pageInfo[1] == 1) {
                            mPosts.clear();
                        }
                        mPosts.addAll(temp);
                        mListViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
