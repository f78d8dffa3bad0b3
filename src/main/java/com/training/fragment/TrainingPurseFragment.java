/*
 * Hosts a stack of child purse screens in R.id.fragment_content_view. onCreateView seeds the empty
 * stack once with a PurseFragment that receives the stored tab number, and showPurseBalans pushes
 * the balance screen on top of it. Activity results are passed on to the child screens, and saving
 * state resets the child manager's saved flag.
 */
package com.training.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.training.programs.R;

import java.lang.reflect.Method;

public  class  TrainingPurseFragment extends Fragment
{
	PurseFragment mPurseFragment;
	Bundle bundleRoot = null;
	View rootView;
	int lastFragmentID;
	FragmentManager currentFragmentManager;
	private long tastTimeBackPressed = 0;
	/**
	 * Stays -1 unless setTabNumber is called, and that call must come before onCreateView seeds
	 * the stack, because the value is copied into PurseFragment only at that point.
	 */
	int tabNumber = -1;

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);

		bundleRoot = args;
	}

	public void setTabNumber(int a_nTabNumber)
	{
		tabNumber = a_nTabNumber;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.training_layout, null);

		// Cached here for showPurseBalans and onActivityResult, so both of them need onCreateView
		// to have run first.
		currentFragmentManager = getChildFragmentManager();

		if (currentFragmentManager.getBackStackEntryCount() == 0) {
			FragmentTransaction ft = currentFragmentManager.beginTransaction();

			mPurseFragment = new PurseFragment();
			mPurseFragment.setTabNumber(tabNumber);
			ft.replace(R.id.fragment_content_view, mPurseFragment,
					"root fragment");
			ft.addToBackStack("root fragment");

			lastFragmentID = ft.commitAllowingStateLoss();
		}

		return rootView;
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		invokeFragmentManagerNoteStateNotSaved();
	}

	// Resets the child FragmentManager's saved-state flag via reflection so later transactions are allowed
	private void invokeFragmentManagerNoteStateNotSaved() {
		try {
			FragmentManager fm = getChildFragmentManager();
			Class cls = fm.getClass();
			Method noteStateNotSavedMethod = cls.getDeclaredMethod("noteStateNotSaved");
			// Any failure of the reflective call is ignored, and state saving goes on without it.
			noteStateNotSavedMethod.invoke(fm);
		} catch (Exception ex) {
		}
	}


	public void showPurseBalans()
	{
		FragmentTransaction ft = currentFragmentManager.beginTransaction();
		ft.add(R.id.fragment_content_view, PurseBalans.newInstance(), "pursebalans");
		ft.addToBackStack("pursebalans");
		// Unlike the seeding transaction, this uses commit.
		lastFragmentID = ft.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		FragmentManager fm = currentFragmentManager;
		// Each fragment that the child manager lists gets the same request code, result code and
		// data.
		for (Fragment fragment : fm.getFragments())
		{
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

}
