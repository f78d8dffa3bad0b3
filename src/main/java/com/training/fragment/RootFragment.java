/*
 * Hosts a tabbed pager of four new child fragments and keeps the activity's search button, the
 * filter panel and the title in step with the selected page. Each onCreateView rebuilds the shared
 * static page list, and AdapterFragment shows it through the child fragment manager. A
 * TabPageIndicator listener then marks only the selected page active when it is a
 * SearchableRootFragment. While this fragment is registered with the activity, the activity hands
 * over its SearchView through onSearchViewCreate. The view is stored, given to the current
 * searchable page, and given again to each newly selected one.
 */
package com.training.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.training.RootActivity;
import com.training.programs.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Root fragment
 */

public class RootFragment extends Fragment implements RootActivity.OnSearchViewCreateListener {

    /**
     * Static, so all instances share it; setRootView swaps in a new list on each onCreateView.
     */
    public static List<Fragment> list = new ArrayList<Fragment>();

    AdapterFragment mAdapter;

    ViewPager mViewPager;

    protected RelativeLayout mSearchViewContainer;
    protected SearchView mSearchView;

    TabPageIndicator mTabPageIndicator;

    FragmentManager currentFragmentManager;

    /**
     * Page order must match RootActivity.CONTENT, which onPageSelected indexes by the same
     * position to set the title.
     */
    private void setRootView() {
        list = new ArrayList<Fragment>();
        list.add(new GalleryNewFragment());
        list.add(new Users());
        list.add(new Main());
        list.add(new Posts());
    }

    @Override
    public void onDestroyView() {
        ((RootActivity)getActivity()).setOnSearchViewCreateListener(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _result = inflater.inflate(R.layout.root_fragment, null);

        mViewPager = (ViewPager) _result.findViewById(R.id.viewpager);
        mSearchViewContainer = (RelativeLayout) _result.findViewById(R.id.searchContainerView);

        setRootView();

        mAdapter = new AdapterFragment(getChildFragmentManager(), getActivity(), list, RootActivity.CONTENT);
        mViewPager.setAdapter(mAdapter);

        mTabPageIndicator = (TabPageIndicator) _result.findViewById(R.id.indicator);
        mTabPageIndicator.setViewPager(mViewPager);
        mTabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {

                // Every searchable page learns whether it is the selected one, so at most one
                // stays active.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    if (mAdapter.getItem(i) instanceof SearchableRootFragment)
                        ((SearchableRootFragment) mAdapter.getItem(i)).setActive(i == position);

                }

                // A searchable page takes over the shared filter container, which
                // createFilterPanel empties, and the stored SearchView. Any other page disables
                // the search button.
                if (mAdapter.getItem(position) instanceof SearchableRootFragment) {
                    ((RootActivity)getActivity()).setEnabledSearchButton(true);
                    ((SearchableRootFragment) mAdapter.getItem(position)).createFilterPanel(mSearchViewContainer);
                    ((SearchableRootFragment) mAdapter.getItem(position)).setSearchView(mSearchView);
                }
                else {
                    ((RootActivity)getActivity()).setEnabledSearchButton(false);
                }

                ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(RootActivity.CONTENT[position]);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        currentFragmentManager = getChildFragmentManager();
        // The listener above reacts only to page changes, so the current page is set up here by
        // hand. Its SearchView comes later through onSearchViewCreate.
        if (mAdapter.getItem(mViewPager.getCurrentItem()) instanceof SearchableRootFragment) {
            ((RootActivity)getActivity()).setEnabledSearchButton(true);
            ((SearchableRootFragment) mAdapter.getItem(mViewPager.getCurrentItem())).setActive(true);
            ((SearchableRootFragment) mAdapter.getItem(mViewPager.getCurrentItem())).createFilterPanel(mSearchViewContainer);
        }

        ((RootActivity)getActivity()).setOnSearchViewCreateListener(this);

        return _result;
    }

    public void updateUsers() {
        if (mAdapter != null) mAdapter.updateUsers();
    }

    @Override
    public void onSearchViewCreate(SearchView searchView) {
        // Kept so that pages selected later can receive the same SearchView in onPageSelected.
        mSearchView = searchView;
        if (mAdapter.getItem(mViewPager.getCurrentItem()) instanceof SearchableRootFragment)
            ((SearchableRootFragment) mAdapter.getItem(mViewPager.getCurrentItem())).setSearchView(searchView);
    }

    @Override
    public boolean isOpenSearchPanel() {
        // The panel counts as open whenever the shared container is visible, whichever page filled
        // it.
        return (mSearchViewContainer.getVisibility() == View.VISIBLE);
    }

    @Override
    public void performCloseSearchPanel() {
        // Closing is delegated to the current page, so that page must be a SearchableRootFragment
        // whenever the container is visible.
        if (isOpenSearchPanel())
            ((SearchableRootFragment) mAdapter.getItem(mViewPager.getCurrentItem())).performBackPress();
    }

    public void moveToPage(int page) {
        // An open panel is closed only when the page really changes, and before the switch, so the
        // page that filled it is the one that closes it.
        if (mViewPager.getCurrentItem() != page) {
            performCloseSearchPanel();
        }

        mViewPager.setCurrentItem(page);
    }

}
