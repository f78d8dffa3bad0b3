/*
 * Gives pager pages shared search and floating-button behaviour; the hooks getListView,
 * isEmptyFilters, reloadData, performListScroll and onActionClick return null or true, or do
 * nothing, unless a subclass overrides them. The host passes in a filter container through
 * createFilterPanel and a SearchView through setSearchView, which ties that view's open, close and
 * query callbacks to this page. Opening the search shows the container only when isEmptyFilters
 * returns false. Submitting a query stores it, starts the swipe refresh spinner, calls reloadData
 * and hides the container. In onViewCreated the page finds its swipe layout and action button, and
 * when getListView returns a list, scrolling toward later rows fades the button out and scrolling
 * back fades it in.
 */
package com.training.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.training.programs.R;

/**
 * Basic implementation searchable fragment
 */

public class SearchableRootFragment extends Fragment {

    protected SwipeRefreshLayout mSwipeLayout;

    protected RelativeLayout mFilterContainer;

    protected SearchView mSearchView;

    /**
     * Query text kept between searches, so that reopening the SearchView restores it.
     */
    protected String mSearchQuery = "";
    protected boolean mExecuteSearch = false;
    protected boolean mActive = false;

    protected View mActionButton;

    /**
     * The callbacks use mFilterContainer and mSwipeLayout, so createFilterPanel and onViewCreated
     * must have run before the user touches the search.
     */
    public void setSearchView(SearchView searchView) {
        mSearchView = searchView;
        initSearchView();
    }

    protected void initSearchView() {
        if (mSearchView != null) {
            // search_src_text is the SearchView's inner text field; white text is applied only if
            // that field is found.
            TextView searchTextView = (TextView) mSearchView.findViewById(R.id.search_src_text);
            if (searchTextView != null) {
                searchTextView.setTextColor(Color.WHITE);
            }
            mSearchView.setOnSearchClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Refills the field with the stored query without submitting it.
                    mSearchView.setQuery(mSearchQuery, false);
                    showFilterPanel();
                }
            });
            mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    hideFilterPanel();
                    // Returning false lets SearchView run its own close handling after the panel
                    // is hidden.
                    return false;
                }
            });
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    mSwipeLayout.setRefreshing(true);
                    // The first setIconified(true) clears non-empty text and the second collapses
                    // the view. Clearing fires onQueryTextChange with an empty string, so
                    // mSearchQuery is assigned only after both calls.
                    mSearchView.setIconified(true);
                    mSearchView.setIconified(true);
                    mSearchQuery = query;
                    mExecuteSearch = true;
                    reloadData();
                    hideFilterPanel();

                    // Returning false leaves the SearchView's default submit action enabled.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    mSearchQuery = newText;
                    return false;
                }
            });
        }
    }

    protected void showFilterPanel() {
        // With the base isEmptyFilters returning true, the container stays hidden unless a
        // subclass reports filters.
        if (!isEmptyFilters())
            mFilterContainer.setVisibility(View.VISIBLE);
    }

    protected void hideFilterPanel() {
        mFilterContainer.setVisibility(View.GONE);
    }

    public void performBackPress() {
        // Acts only while the filter container is visible; otherwise this method does nothing.
        if (mFilterContainer.getVisibility() == View.VISIBLE) {

            hideFilterPanel();

            // The query is saved first because the double setIconified clears the text, and the
            // resulting change callback would otherwise overwrite mSearchQuery with an empty
            // string.
            String lastQuery = mSearchView.getQuery().toString();
            mSearchView.setIconified(true);
            mSearchView.setIconified(true);
            mSearchQuery = lastQuery;
        }

    }

    protected boolean isEmptyFilters() {
        return true;
    }

    protected void reloadData() {

    }

    /**
     * Each page that becomes current empties the shared container; a subclass can add its own
     * filter views after calling this.
     */
    public void createFilterPanel(RelativeLayout filterContainer) {
        mFilterContainer = filterContainer;
        mFilterContainer.removeAllViews();
    }

    public void setActive(boolean isActive) {
        mActive = isActive;
    }

    /**
     * The run flags mark a fade in progress so onScroll does not restart it on every scroll event;
     * starting one fade clears the other's flag.
     */
    protected Animation fadeOutAnimation;
    protected Animation fadeInAnimation;
    protected boolean runFadeOutAnimation, runFadeInAnimation;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // swipe_container must be in the layout, because the submit handler calls setRefreshing on
        // it.
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        initActionButton(view);
    }

    private void initActionButton(View v) {
        // find action button
        mActionButton = v.findViewById(R.id.addButton);
        if (mActionButton != null) {
            // The button starts out visible, but the scroll fades and the click handler are
            // attached only when getListView returns a list.
            mActionButton.setVisibility(View.VISIBLE);
            final ListView listView = getListView();
            if (listView != null) {
                // scroll list animation
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    // First visible row and its top offset from the previous callback, both
                    // starting at 0.
                    private int mPosition;
                    private int mOffset;

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        performListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                        if (listView.getChildAt(0) != null) {
                            View v = listView.getChildAt(0);
                            // A later first row, or the same row whose top moved up, counts as
                            // scrollUp. For example, row 3 at top -10 before and at -40 now gives
                            // mOffset -10 > -40, so scrollUp is true and the button fades out.
                            boolean scrollUp = mPosition < firstVisibleItem || mPosition == firstVisibleItem && mOffset > v.getTop();
                            // The same row at the same offset means no movement, and the button is
                            // left as it is.
                            boolean scrollIsEnd = mPosition == firstVisibleItem && mOffset == v.getTop();
                            mPosition = firstVisibleItem;
                            mOffset = v.getTop();

                            if (!scrollIsEnd) {
                                if (scrollUp) {
                                    // The button is hidden only when it is not already invisible
                                    // and no fade-out runs, and shown only when it is not visible
                                    // and no fade-in runs.
                                    if (mActionButton.getVisibility() != View.INVISIBLE && !runFadeOutAnimation)
                                        hideActionButton();
                                } else {
                                    if (mActionButton.getVisibility() != View.VISIBLE && !runFadeInAnimation)
                                        showActionButton();
                                }
                            }
                        }
                    }
                });
                mActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onActionClick();
                    }
                });
            }
        }
    }

    protected void performListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    protected ListView getListView() {
        return null;
    }

    private void hideActionButton() {

        // Visibility becomes INVISIBLE only in onAnimationEnd. During the fade the button still
        // reports VISIBLE, so runFadeOutAnimation is what prevents a second start.
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.button_fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.e("REAL START", "HIDE");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mActionButton.setVisibility(View.INVISIBLE);
                runFadeOutAnimation = false;
                Log.e("END", "HIDE");
            }
        });
        runFadeOutAnimation = true;
        runFadeInAnimation = false;

        // Any pending fade-in is cancelled and cleared from the button before the fade-out is
        // attached.
        if (fadeInAnimation != null)
            fadeInAnimation.cancel();

        mActionButton.clearAnimation();
        mActionButton.setAnimation(fadeOutAnimation);
        // setAnimation attaches the fade to start on the next drawn frame; below this version
        // startAnimation starts it instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mActionButton.animate().start();
        } else {
            mActionButton.startAnimation(fadeOutAnimation);
        }
        mActionButton.invalidate();

        Log.e("START", "HIDE");
    }

    private void showActionButton() {

        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.button_fade_in);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.e("REAL START", "SHOW");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // As with hiding, the final visibility is set only when the fade ends.
                mActionButton.setVisibility(View.VISIBLE);
                runFadeInAnimation = false;
                Log.e("END", "SHOW");
            }
        });
        runFadeInAnimation = true;
        runFadeOutAnimation = false;

        // fadeInAnimation was just assigned, so only the null check on fadeOutAnimation decides
        // whether a pending fade-out is cancelled.
        if (fadeInAnimation != null && fadeOutAnimation != null)
            fadeOutAnimation.cancel();

        mActionButton.clearAnimation();
        mActionButton.setAnimation(fadeInAnimation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            mActionButton.animate().start();
        } else {
            mActionButton.startAnimation(fadeInAnimation);
        }

        Log.e("START", "SHOW");
    }

    /**
     * Called when the action button is clicked; the base does nothing.
     */
    protected void onActionClick() {
    }
}
