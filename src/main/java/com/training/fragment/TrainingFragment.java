/*
 * Hosts a stack of child screens inside R.id.fragment_content_view and moves the user forward and
 * back through them. onCreateView fills the empty stack once, with a user profile when the
 * arguments carry a positive showUser, or else with a RootFragment. Each show method pushes one
 * detail screen under its own tag and stores the commit id in lastFragmentID, while backPressed
 * and moveToMainScreen pop back toward the first entry. showUserProfile sends a request first, and
 * its result either offers the purse in a dialog or pushes the profile. Saving state is paired
 * with a reset of the child manager's saved flag.
 */
package com.training.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.training.PurseActivity;
import com.training.programs.R;
import com.training.tracker.data.Chat;
import com.training.tracker.data.GalleryNew;
import com.training.tracker.data.Photos;
import com.training.tracker.data.Post;
import com.training.tracker.data.Profile;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.DetailListener;
import com.training.utils.JsonParser;
import com.training.utils.ResultResponseError;
import com.training.utils.TempData;

import java.lang.reflect.Method;

public class TrainingFragment extends Fragment
{
	/**
	 * Stays null when the stack was started with a profile, so callers that use it must allow for
	 * that, as updateUsers does.
	 */
	RootFragment mRootFragment;
	/**
	 * The arguments as given to setArguments; only onCreateView reads them.
	 */
	Bundle bundleRoot = null;
	View rootView;
	/**
	 * Holds the id returned by the most recent commit; it is only ever written in this class.
	 */
	int lastFragmentID;
	private long tastTimeBackPressed = 0;
	/**
	 * The pending profile request and the id it was made for; onPostExecute reads userProfileId,
	 * so a second showUserProfile call before the first finishes changes which profile gets
	 * pushed.
	 */
	private AsynckRequestGet getUserProfileTask;
	private int userProfileId;

	@Override
	public void setArguments(Bundle args)
	{
		super.setArguments(args);

		bundleRoot = args;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.training_layout, null);

		// The stack is seeded only while it is empty, so a view that is created again over a
		// restored stack does not push a second first screen.
		if (getChildFragmentManager().getBackStackEntryCount() == 0)
		{
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();

			Integer showUser = 0;
			if (bundleRoot != null)
			{
				// getInt gives 0 for a missing key, so a missing or non-positive showUser leads to
				// the root screen; the catch also leaves it at 0.
				try
				{
					showUser = bundleRoot.getInt("showUser");
				}
				catch (Exception e)
				{
				}
			}

			if (showUser > 0)
			{
				ft.add(R.id.fragment_content_view, UserProfile.newInstance(showUser), "peopledetail");
				ft.addToBackStack("peopledetail");
			}
			else
			{
				mRootFragment = new RootFragment();
				// replace leaves the root screen alone in the container, while later screens are
				// added on top of it.
				ft.replace(R.id.fragment_content_view, mRootFragment, "root fragment");
				ft.addToBackStack("root fragment");
			}

			// commitAllowingStateLoss lets this commit run even after the host's state has been
			// saved.
			lastFragmentID = ft.commitAllowingStateLoss();
		}
		else
		{
			// A restored stack brings its root screen back under its tag (none under a profile).
			mRootFragment = (RootFragment) getChildFragmentManager().findFragmentByTag("root fragment");
		}

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		invokeFragmentManagerNoteStateNotSaved();
	}

	// Resets the child FragmentManager's saved-state flag via reflection so later transactions are allowed
	private void invokeFragmentManagerNoteStateNotSaved()
	{
		try
		{
			FragmentManager fm = getChildFragmentManager();
			Class cls = fm.getClass();
			Method noteStateNotSavedMethod = cls.getDeclaredMethod("noteStateNotSaved");
			noteStateNotSavedMethod.invoke(fm);
			Log.d("DLOutState", "Successful call for noteStateNotSaved!!!");
		}
		catch (Exception ex)
		{
			Log.e("DLOutState", "Exception on worka FM.noteStateNotSaved", ex);
		}
	}

	public void backPressed()
	{
		FragmentManager fm = getChildFragmentManager();
		// The entry at index 0 is the first screen, so it is never popped here; popping to the id
		// of the second-from-top entry with flags 0 keeps that entry and removes only the top one,
		// so 3 entries become 2. When only 1 entry is left, the activity is finished.
		if (fm.getBackStackEntryCount() > 1)
		{
			fm.popBackStackImmediate(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getId(), 0);
		}
		else
		{
			getActivity().finish();
		}
	}


	public void moveToMainScreen()
	{
		FragmentManager fm = getChildFragmentManager();

		// Each pass removes the top entry until only the first one remains, then page 0 of the
		// root's pager is shown without animation.
		while (fm.getBackStackEntryCount() > 1)
		{
			fm.popBackStackImmediate(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getId(), 0);
		}
		mRootFragment.mViewPager.setCurrentItem(0, false);
	}

	public void showPostDetails(Post post, DetailListener listener)
	{
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(R.id.fragment_content_view, PostDetail.newInstance(post, listener), "postdetail");
		ft.addToBackStack("postdetail");
		lastFragmentID = ft.commitAllowingStateLoss();
	}

	public void showGalleryNewDetailOne(Photos onePhoto, DetailListener listener)
	{
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(R.id.fragment_content_view, GalleryNewDetailOne.newInstance(onePhoto, listener), "gallerynewone");
		ft.addToBackStack("gallerynewone");
		lastFragmentID = ft.commitAllowingStateLoss();
	}

	public void showGalleryNewDetailMore(GalleryNew morePhoto, DetailListener listener)
	{
		if(getActivity() != null )
		{
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.add(R.id.fragment_content_view, GalleryNewDetailMore.newInstance(morePhoto, listener), "gallerynewmore");
			ft.addToBackStack("gallerynewmore");
			lastFragmentID = ft.commitAllowingStateLoss();
		}
	}

	public void showPhotoDetails(Photos photo, DetailListener listener)
	{
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(R.id.fragment_content_view, PhotoDetail.newInstance(photo, listener), "photodetail");
		ft.addToBackStack("photodetail");
		lastFragmentID = ft.commitAllowingStateLoss();
	}

	public void showBeforeDetails(GalleryNew before, DetailListener listener)
	{
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(R.id.fragment_content_view, BeforeAndAfterDetail.newInstance(before, listener), "beforedetail");
		ft.addToBackStack("beforedetail");
		lastFragmentID = ft.commitAllowingStateLoss();
	}

	public void showUserProfile(int id)
	{
		userProfileId = id;
		getUserProfileTask = new AsynckRequestGet();
		// The request carries the session token from TempData and the profile id; the screen is
		// pushed only in onPostExecute.
		getUserProfileTask.execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.I, CodeRequestManager.codeProfile(TempData.getInstance().getToken(),id));
	}

	public void showMessageHistory(Profile sourceProfile, int index)
	{
		// MessagesHistory takes the database Profile model, so the fields are copied across; the
		// thumbnail is filled from the regular photo.
		com.training.model.db.Profile profile = new com.training.model.db.Profile();
		profile.setId(sourceProfile.getId());
		profile.setVip(sourceProfile.isVip());
		profile.setName(sourceProfile.getName());
		profile.setOnline(sourceProfile.isOnline());
		profile.setPhoto(sourceProfile.getPhoto());
		profile.setPhotoFull(sourceProfile.getPhotoFull());
		profile.setPhotoThumb(sourceProfile.getPhoto());

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(R.id.fragment_content_view, MessagesHistory.newInstance(profile, index), "messagehistory");
		ft.addToBackStack("messagehistory");
		lastFragmentID = ft.commitAllowingStateLoss();
	}

	public void showMessageHistory(Chat chat)
	{
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(R.id.fragment_content_view, MessagesHistory.newInstance(chat), "messagehistory");
		ft.addToBackStack("messagehistory");
		lastFragmentID = ft.commitAllowingStateLoss();
	}

	public void showGalleryUser(int userId)
	{
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(R.id.fragment_content_view, ProfileProfileGalleryFragmentUser.newInstance(userId), "galleryuser");
		ft.addToBackStack("galleryuser");
		lastFragmentID = ft.commitAllowingStateLoss();
	}

	public void showGalleryBeforeAfter(int userId)
	{
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(R.id.fragment_content_view, GalleryNewProfileGalleryFragment.newInstance(userId), "gallerybeforeafter");
		ft.addToBackStack("gallerybeforeafter");
		lastFragmentID = ft.commitAllowingStateLoss();
	}

	public void updateUsers()
	{
		if (mRootFragment != null)
		{
			mRootFragment.updateUsers();
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Cancelling the request makes isCancelled true, so onPostExecute neither shows a dialog
		// nor pushes a screen once the view is gone.
		if (getUserProfileTask != null)
		{
			getUserProfileTask.cancel(true);
		}
	}

	private class AsynckRequestGet extends AbstractAsyncRequestGet
	{
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Results that are null, from a cancelled request, or that arrive after the fragment
			// has left its activity are dropped.
			if (result != null && !isCancelled() && isAdded())
			{
				// Only the E5 error text leads to the purse dialog; any other response, including
				// other errors, pushes the profile screen.
				if (JsonParser.parsePageErrorResponse(result).equals(ResultResponseError.E5.getTextResult()))
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setMessage(getString(R.string.message_result_e5_text));
					// The purse opens on its balance tab.
					alert.setPositiveButton(getString(R.string.purse_users_alert_add_button), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							startActivity(new Intent(getActivity(), PurseActivity.class));
						}
					});
					alert.setNegativeButton(getString(R.string.purse_users_alert_cancel_button), new DialogInterface.OnClickListener()
					{
						// The cancel button does nothing except close the dialog.
						public void onClick(DialogInterface dialog, int whichButton)
						{
						}
					});
					alert.show();
				}
				else
				{
					FragmentTransaction ft = getChildFragmentManager().beginTransaction();
					if (ft != null && !isDetached())
					{
						ft.add(R.id.fragment_content_view, UserProfile.newInstance(userProfileId), "peopledetail");
						ft.addToBackStack("peopledetail");
						lastFragmentID = ft.commitAllowingStateLoss();
					}
				}
			}
		}
	}
}
