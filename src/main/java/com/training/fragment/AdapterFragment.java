/*
 * A pager adapter that supplies a ViewPager with the fragments from a given list and labels each
 * page from a title array. getItem caches each fragment in a fixed array the first time its page
 * is requested. The page count comes from the list, and the cache is what lets updateUsers reach a
 * page that already exists.
 */
package com.training.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class AdapterFragment extends FragmentStatePagerAdapter{

	private Fragment[] mFragments;
	private List<? extends Fragment> mFragmentList;

	

	private Context mContext;
	private String [] pageTitle;

	public AdapterFragment(FragmentManager fm, Context context, List<? extends Fragment> fragmentList, String[] pageTitle) {
		super(fm);
		mContext = context;
		mFragmentList = fragmentList;
		mFragments = new Fragment[7];
		this.pageTitle = pageTitle;
	}

	@Override
	public Fragment getItem(int position) {
		if(mFragments[position] == null && position < mFragmentList.size() ){

			mFragments[position] = mFragmentList.get(position);

		}
		return mFragments[position];
	}



	@Override
	public int getCount() {
		return mFragmentList.size();
	}
	
	@Override
    public CharSequence getPageTitle(int position) {
        // Titles wrap around with the modulo. With three titles, page 4 gets the title at index 1
        // (4 % 3).
        return pageTitle[position % pageTitle.length];
    }

	// --------- Update users --------------

	public void updateUsers(){
		// the Users fragment sits at index 1 (RootFragment's pages)
		if(mFragments[1] != null)
			((Users)mFragments[1]).refreshUsersList();
	}

}
