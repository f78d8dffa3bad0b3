/*
 * Displays another user's profile for a given int id: its fields, online state, up to three images
 * from each of two lists, and a button that toggles friendship. The id is passed through the
 * fragment arguments; onCreateView reads it back, binds the views and, if no Profile is held yet,
 * requests one with the session token. The async task parses every result other than a friend add
 * or remove into mProfile and then calls createUI to fill the views. createUI is also called at
 * the end of onCreateView, so a Profile kept from an earlier view appears at once. Navigation is
 * handed to the parent TrainingFragment.
 */
package com.training.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.training.TrainingApplication;
import com.training.custom.view.MyCustomImageView;
import com.training.custom.view.MyCustomImageViewAvatar;
import com.training.programs.R;
import com.training.tracker.data.MyLists;
import com.training.tracker.data.Profile;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.JsonParser;
import com.training.utils.TempData;
import com.training.utils.Utility;

import java.util.ArrayList;

public class People extends Fragment {

	/**
	 * Null until a profile response parses. It is kept across view recreation while the instance
	 * lives, which skips the fetch in onCreateView.
	 */
	private Profile mProfile;
	/**
	 * The id, kept in the fragment arguments too, from which a recreated fragment reads it.
	 */
	private int id;
	private MyCustomImageViewAvatar mAvatarView;
	private TextView mSexView;
	private TextView mDateView;
	private TextView mCountryView;
	private TextView mCityView;
	private TextView mStatusView;
	private TextView mSportView;
	private TextView mOnlineView;
	private TextView mAboutView;
	private Button mAddFriendView;
	private View userGalleryControl;
	private MyCustomImageView mBefore1;
	private MyCustomImageView mBefore2;
	private MyCustomImageView mBefore3;
	private MyCustomImageView mPhoto1;
	private MyCustomImageView mPhoto2;
	private MyCustomImageView mPhoto3;
	private View beforeAfterControl;
	
	public static People newInstance(int id){
		People currPeople = new People();
		// logs the id together with the caller's stack trace
		Log.v("PROFILE", String.valueOf(id), new Exception());
		currPeople.setId(id);
		return currPeople;
	}

	private void setId(int id) {
		// newInstance logs the same id with a stack trace as well, so each creation logs twice.
		Log.v("PROFILE", String.valueOf(id), new Exception());
		this.id = id;
		Bundle args = new Bundle();
		args.putInt("id", id);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		Log.v("PROFILE", "Create VIEW");
		id = getArguments().getInt("id");
		View paentView = inflater.inflate(R.layout.my_profile, null);
		
		View rel = paentView.findViewById(R.id.profileOnlineLayout);
		rel.setVisibility(View.VISIBLE);
		
		mAvatarView = (MyCustomImageViewAvatar)paentView.findViewById(R.id.profile_avatar);
		mAvatarView.setValue(getActivity().getWindowManager().getDefaultDisplay(), 2);

		mBefore1 = (MyCustomImageView)paentView.findViewById(R.id.profileBefore1);
		mBefore1.setValue(getActivity().getWindowManager().getDefaultDisplay(), 1);
		mBefore2 = (MyCustomImageView)paentView.findViewById(R.id.profileBefore2);
		mBefore2.setValue(getActivity().getWindowManager().getDefaultDisplay(), 1);
		mBefore3 = (MyCustomImageView)paentView.findViewById(R.id.profileBefore3);
		mBefore3.setValue(getActivity().getWindowManager().getDefaultDisplay(), 1);
		
		mPhoto1 = (MyCustomImageView)paentView.findViewById(R.id.profilePhoto1);
		mPhoto1.setValue(getActivity().getWindowManager().getDefaultDisplay(), 1);
		mPhoto2 = (MyCustomImageView)paentView.findViewById(R.id.profilePhoto2);
		mPhoto2.setValue(getActivity().getWindowManager().getDefaultDisplay(), 1);
		mPhoto3 = (MyCustomImageView)paentView.findViewById(R.id.profilePhoto3);
		mPhoto3.setValue(getActivity().getWindowManager().getDefaultDisplay(), 1);
		
		mSexView = (TextView) paentView.findViewById(R.id.profileSex);
		mDateView = (TextView) paentView.findViewById(R.id.profileDate);
		mCountryView = (TextView) paentView.findViewById(R.id.profileCountry);
		mCityView = (TextView) paentView.findViewById(R.id.profileCity);
		mStatusView = (TextView) paentView.findViewById(R.id.profileStatus);
		mSportView = (TextView) paentView.findViewById(R.id.profileSport);
		mOnlineView = (TextView) paentView.findViewById(R.id.profileOnline);
		mAboutView = (TextView) paentView.findViewById(R.id.profileAbout);
		
		userGalleryControl = paentView.findViewById(R.id.userGalleryLayout);
		beforeAfterControl = paentView.findViewById(R.id.beforeAfterGalleryLayout);
		
		paentView.findViewById(R.id.profileBtnMessage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message button does nothing until the profile has loaded; it passes both the
				// profile and the id.
				if (mProfile != null) {
					((TrainingFragment) People.this.getParentFragment()).showMessageHistory(mProfile, id);
				}
			}
		});
		
		mAddFriendView = (Button) paentView.findViewById(R.id.profileBtnAddFriend);
		mAddFriendView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label and the friend flag flip right away; the async task ignores ADD_FRIEND
				// and DEL_FRIEND results, so the server's answer never changes the button.
				if (mProfile != null) {
					if (!mProfile.isFriend()) {
							new AsynckRequestGet().execute(People.this.getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.ADD_FRIEND, 
									CodeRequestManager.codeAddFriend(
									TempData.getInstance().getToken(), id));
							mAddFriendView.setText(R.string.profile_btn_end_friend);
							mProfile.setIsFriend(true);	
					} else {
							new AsynckRequestGet().execute(People.this.getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.DEL_FRIEND, 
									CodeRequestManager.codeDeleteFriend(
									TempData.getInstance().getToken(), id));
							mAddFriendView.setText(R.string.profile_btn_add_friend);
							mProfile.setIsFriend(false);	
					}
				}
			}
		});
			// Requests the profile only when none is held, using operation type I.
			if (mProfile == null) {
				new AsynckRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.I, 
						CodeRequestManager.codeProfile(
						TempData.getInstance().getToken(), id));
			}
		
		// createUI does nothing while mProfile is null, so a first view shows unfilled fields
		// until the response arrives.
		createUI();
		
		return paentView;
	}
	
	@Override
	public void onDestroyView() {
        // Restores the app name as the title, because createUI sets the activity title to the
        // profile name.
        getActivity().setTitle(com.training.programs.R.string.app_name);
		super.onDestroyView();
	}
	
	private class AsynckRequestGet extends AbstractAsyncRequestGet{
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (typeOperation != TYPE_GET_OPERATION.ADD_FRIEND &&
					typeOperation != TYPE_GET_OPERATION.DEL_FRIEND) {
				// Any other operation is treated as a profile response. A result that fails to
				// parse replaces the held profile with null, and isAdded keeps createUI from using
				// getActivity or getResources once the fragment is gone.
				mProfile = JsonParser.parseProfileResponse(result); 
				if(mProfile != null && isAdded()){
					createUI();
				}
		}
		}
	}

	private void createUI(){
		if(mProfile != null){
			
			if (mProfile.isOnline()) {
				mOnlineView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.online, 0, 0, 0);
				mOnlineView.setText(getResources().getString(R.string.profile_online));
				mOnlineView.setTextColor(Color.rgb(138, 186, 38));
			} else {
				mOnlineView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.offline, 0, 0, 0);
				mOnlineView.setText(getResources().getString(R.string.profile_offline));
				mOnlineView.setTextColor(Color.RED);
			}
			
			TrainingApplication.loadImage(mAvatarView, mProfile.getPhoto(), null);
			mSexView.setText(mProfile.getSex());
			mDateView.setText(Utility.profileDate.format(mProfile.getDate()));
			mCountryView.setText(mProfile.getCountry());
			mCityView.setText(mProfile.getCity());
			mStatusView.setText(mProfile.getStatus());
			mSportView.setText(mProfile.getSport());
			mAboutView.setText(mProfile.getAbout());
			
			getActivity().setTitle(mProfile.getName());
			
			// Images are taken from the end of the list. For example, with 5 entries mBefore1 gets
			// index 4, mBefore2 index 3 and mBefore3 index 2. Slots beyond the list size are not
			// touched.
			ArrayList<MyLists> gallery = mProfile.getGallery();
			if (gallery.size() >= 3) { 
				TrainingApplication.loadImage(mBefore1,gallery.get(gallery.size() - 1).getName(), null);
				TrainingApplication.loadImage(mBefore2,gallery.get(gallery.size() - 2).getName(), null);
				TrainingApplication.loadImage(mBefore3,gallery.get(gallery.size() - 3).getName(), null);
			}else if(gallery.size() == 2){
				TrainingApplication.loadImage(mBefore1,gallery.get(gallery.size() - 1).getName(), null);
				TrainingApplication.loadImage(mBefore2,gallery.get(gallery.size() - 2).getName(), null);
			}else if(gallery.size() == 1){
				TrainingApplication.loadImage(mBefore1,gallery.get(gallery.size() - 1).getName(), null);
			}
			
			// The same newest-first filling goes into the mPhoto views; with 2 entries mPhoto1
			// gets index 1, mPhoto2 index 0, and mPhoto3 is left as is.
			ArrayList<String> before = mProfile.getBefore();
			if (before.size() >= 3) { 
				TrainingApplication.loadImage(mPhoto1,before.get(before.size() - 1), null);
				TrainingApplication.loadImage(mPhoto2,before.get(before.size()-2), null);
				TrainingApplication.loadImage(mPhoto3,before.get(before.size()-3), null);
			}else if(before.size() == 2){
				TrainingApplication.loadImage(mPhoto1,before.get(before.size() - 1), null);
				TrainingApplication.loadImage(mPhoto2,before.get(before.size()-2), null);
			}else if(before.size() == 1){
				TrainingApplication.loadImage(mPhoto1,before.get(before.size() - 1), null);
			}
			// Sets the button label from the profile flag, matching the state the friend toggle
			// changes.
			if (mProfile.isFriend()) {
				mAddFriendView.setText(R.string.profile_btn_end_friend);
			} else {
				mAddFriendView.setText(R.string.profile_btn_add_friend);
			}
			
			// These listeners are attached only after a profile exists, so the moveTo methods can
			// call mProfile.getId() without a null profile.
			userGalleryControl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					moveToUserGallery();
				}
			});
			
			// beforeAfterControl itself has this id, and View.findViewById returns the view itself
			// when the id matches, so the listener lands on beforeAfterControl.
			beforeAfterControl.findViewById(R.id.beforeAfterGalleryLayout).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					moveToBeforeAfterGallery();
				}
			});
		}
	}
	
	/**
	 * Uses the id inside the loaded profile, not the id field.
	 */
	private void moveToUserGallery() {
		((TrainingFragment) getParentFragment()).showGalleryUser(mProfile.getId());
	}
	
	private void moveToBeforeAfterGallery() {
		((TrainingFragment) getParentFragment()).showGalleryBeforeAfter(mProfile.getId());
	}
	
}
