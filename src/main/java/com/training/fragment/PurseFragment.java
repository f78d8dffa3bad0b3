/*
 * Hosts the purse screens as three tabs in a ViewPager driven by a TabPageIndicator, with the tab
 * fragments held by the child fragment manager. Tab titles come from PurseActivity.CONTENT,
 * indexed by page position, both for the indicator adapter and for the action bar title on each
 * page change. A tab number given through setTabNumber before the view is built picks the first
 * page shown. Closing this fragment's view finishes the activity, and activity results are passed
 * on to every child fragment.
 */
package com.training.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.training.PurseActivity;
import com.training.programs.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PurseFragment extends Fragment {
	
    ViewPager mViewPager;
    TabPageIndicator mTabPageIndicator;
    AdapterFragment mAdapter;
	
    /**
     * -1 means no tab was requested; setTabNumber must be called before onCreateView for the
     * choice to apply.
     */
    int tabNumber = -1;
    
    public ViewPager getViewPager() {
		return mViewPager;
	}
    
    @Override
	public void onDestroyView() {
		super.onDestroyView();
		// Destroying this view also ends the hosting activity.
		getActivity().finish();
	}
	
	public void setTabNumber(int number) {
		
		tabNumber = number;
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.root_fragment, null);
        
        List<Fragment> list = new ArrayList<Fragment>();
        
        // List order fixes the tab positions: 0 balance, 1 VIP status, 2 users; PurseUsers relies
        // on 0 being the balance tab.
        list.add(new PurseBalans());
        list.add(new PurseVIPStatus());
        list.add(new PurseUsers());
        
		// CONTENT must list titles in the same order as the fragments above, since the page
		// position indexes it.
		mAdapter = new AdapterFragment(getChildFragmentManager(), getActivity(), list, PurseActivity.CONTENT);
        mViewPager = (ViewPager) result.findViewById(R.id.viewpager);
        mViewPager.setAdapter(mAdapter);

        mTabPageIndicator = (TabPageIndicator) result.findViewById(R.id.indicator);
        mTabPageIndicator.setViewPager(mViewPager);
        mTabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			    	
				// ACTION: HIDE KEYBOARD
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard so text typed on the users tab doesn't keep it open on
				// another tab.
				imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
				((PurseActivity)getActivity()).setEnabledArraowTop(false);
				((PurseActivity)getActivity()).setEnabledAddButton(false, 0);
				((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(PurseActivity.CONTENT[position]);
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
        
        // Without a requested tab the pager stays on its first page.
        if (tabNumber >= 0) {
        	mViewPager.setCurrentItem(tabNumber);
		}
        return result;
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	List<Fragment> fragments = getChildFragmentManager().getFragments();
    	for (Fragment fragment : fragments) {
    		// Null entries in the child fragment list are skipped before forwarding.
    		if (fragment != null) {
    			fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
