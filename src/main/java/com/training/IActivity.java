/*
 * Shows the signed-in user's own profile and lets them open their follower lists, their gallery,
 * other users' profiles and the profile editor. onCreate binds the views of the my_profile layout
 * and hides the follow button, distance, follower flag and block layout. It then requests the
 * user's own profile from the server. When that request returns, the parsed Profile is stored in
 * TempData and ProfilePreferences and createUI fills the text fields, avatar and up to six gallery
 * thumbnails. onResume re-reads the profile from TempData and refreshes the text fields each time
 * the screen returns. showUserProfile fetches another user's profile and pushes it as a fragment
 * over android.R.id.content unless the server answers with the E5 error; mProfile is shared by all
 * these paths.
 */
package com.training;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.training.custom.view.MyCustomImageView;
import com.training.custom.view.MyCustomImageViewAvatar;
import com.training.fragment.ProfileProfileGalleryFragmentUser;
import com.training.fragment.UserProfile;
import com.training.fragment.Users;
import com.training.programs.R;
import com.training.tracker.data.MyLists;
import com.training.tracker.data.Profile;
import com.training.tracker.data.ProfilePreferences;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.JsonParser;
import com.training.utils.ResultResponseError;
import com.training.utils.TempData;
import com.training.utils.Utility;

import java.util.ArrayList;
import java.util.Locale;

public class IActivity extends MenuActivity {

	private TextView mSexView;
	private TextView mDateView;
	private TextView mCountryView;
	private TextView mCityView;
	private TextView mStatusView;
	private TextView mSportView;
	private TextView mAboutView;

	private TextView mFollowersCountView;
	private TextView mFollowingCountView;

	private View followingView;
	private View followersView;
	
	private View userGalleryControl;

	// image for avatar
	private MyCustomImageViewAvatar mAvatarView;

	// gallery image
	private MyCustomImageView mProfileGallery1;
	private MyCustomImageView mProfileGallery2;
	private MyCustomImageView mProfileGallery3;
	private MyCustomImageView mProfileGallery4;
	private MyCustomImageView mProfileGallery5;
	private MyCustomImageView mProfileGallery6;

	private ImageView genderImageView;
	private ImageView vipImageView;

	/**
	 * Profile on display; null until TempData holds one or the own-profile request returns.
	 * updateFormData and moveToUserGallery expect it to be non-null.
	 */
	private Profile mProfile;

	/**
	 * Matched with Locale.equals, which also compares country and variant, so only a bare "es"
	 * locale selects the Spanish date format, not "es_ES".
	 */
	Locale SPANISH = new Locale("es");
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_profile);
		genderImageView = (ImageView) findViewById(R.id.genderImageView);
		// vip icon
		vipImageView = (ImageView) findViewById(R.id.vipImageView);

		mAvatarView = (MyCustomImageViewAvatar) findViewById(R.id.profile_avatar);
		mAvatarView.setValue(getWindowManager().getDefaultDisplay(), 2);
		// gallery image
		mProfileGallery1 = (MyCustomImageView) findViewById(R.id.profileGalleryImage1);
		mProfileGallery1.setValue(getWindowManager().getDefaultDisplay(), 1);
		mProfileGallery2 = (MyCustomImageView) findViewById(R.id.profileGalleryImage2);
		mProfileGallery2.setValue(getWindowManager().getDefaultDisplay(), 1);
		mProfileGallery3 = (MyCustomImageView) findViewById(R.id.profileGalleryImage3);
		mProfileGallery3.setValue(getWindowManager().getDefaultDisplay(), 1);
		mProfileGallery4 = (MyCustomImageView) findViewById(R.id.profileGalleryImage4);
		mProfileGallery4.setValue(getWindowManager().getDefaultDisplay(), 1);
		mProfileGallery5 = (MyCustomImageView) findViewById(R.id.profileGalleryImage5);
		mProfileGallery5.setValue(getWindowManager().getDefaultDisplay(), 1);
		mProfileGallery6 = (MyCustomImageView) findViewById(R.id.profileGalleryImage6);
		mProfileGallery6.setValue(getWindowManager().getDefaultDisplay(), 1);
		// init views
		mSexView = (TextView) findViewById(R.id.profileSex);
		mDateView = (TextView) findViewById(R.id.profileDate);
		mCountryView = (TextView) findViewById(R.id.profileCountry);
		mCityView = (TextView) findViewById(R.id.profileCity);
		mStatusView = (TextView) findViewById(R.id.profileStatus);
		mSportView = (TextView) findViewById(R.id.profileSport);
		mAboutView = (TextView) findViewById(R.id.profileAbout);

		mFollowersCountView = (TextView) findViewById(R.id.profileFollowersCount);
		mFollowingCountView = (TextView) findViewById(R.id.profileFollowingCount);
		
		userGalleryControl = findViewById(R.id.userGalleryLayout);
		followersView = findViewById(R.id.followersView);
		followingView = findViewById(R.id.followingView);
		
		// These views belong to the shared profile layout and are hidden here because this screen
		// only shows the user's own profile.
		Button btn = (Button) findViewById(R.id.profileBtnFollow);
		btn.setVisibility(View.GONE);
		
		View distanceTextView = findViewById(R.id.distanceTextView);
		distanceTextView.setVisibility(View.GONE);
		
		View isFollowerTextView = findViewById(R.id.isFollowerTextView);
		isFollowerTextView.setVisibility(View.GONE);
		
		View blockLayout = findViewById(R.id.blockLayout);
		blockLayout.setVisibility(View.GONE);
		
		// On a freshly created instance mProfile has not been assigned yet, so the own-profile
		// request goes out on each creation. Its callback stores the result and calls createUI
		// again.
		if (mProfile == null) {
			// load my profile from the server
			AsynckRequestGet asynckRequestGet = new AsynckRequestGet();
			asynckRequestGet.execute(this, AbstractAsyncRequestGet.TYPE_GET_OPERATION.I,
					CodeRequestManager.codeMyProfile(TempData.getInstance().getToken()));
		}
		// Runs at once with whatever TempData already holds, so a cached profile appears before
		// the server answers. With nothing cached it does nothing, and the request callback fills
		// the screen later.
		createUI();
		selectItemInMenu(0);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only the text fields are refreshed on resume; avatar, gallery, VIP icon and listeners
		// are set up only by createUI.
		mProfile = TempData.getInstance().getMyProfile();
		// update form
		if (mProfile != null) {
			updateFormData();
		}
	}

	/**
	 * Copies mProfile's text fields into the views and sets the activity title to the profile
	 * name. Gender sets both the label and the icon, and UNDEFINED clears both.
	 */
	public void updateFormData() {
		switch (mProfile.getGender()) {
		case MALE:
			mSexView.setText(R.string.edit_profile_male);
			genderImageView.setImageResource(R.drawable.gender_male);
			break;
		case FEMALE:
			mSexView.setText(R.string.edit_profile_female);
			genderImageView.setImageResource(R.drawable.gender_female);
			break;
		case UNDEFINED: {
			mSexView.setText("");
			genderImageView.setImageDrawable(null);
		}
			break;
		default:
			break;
		}

		// The date format follows the exact UI locale. Locale.ENGLISH (bare "en") uses
		// profileDateEn and bare "es" uses profileDateEs. Anything else, for example "en_US" or
		// "ru", uses profileDate. A null date leaves the previous text untouched.
		if (mProfile.getDate() != null) {
			Configuration config = getResources().getConfiguration();
			if (config.locale.equals(Locale.ENGLISH)) {
				mDateView.setText(Utility.profileDateEn.format(mProfile.getDate()));
			} else if (config.locale.equals(SPANISH)) {
				mDateView.setText(Utility.profileDateEs.format(mProfile.getDate()));
			} else {
				mDateView.setText(Utility.profileDate.format(mProfile.getDate()));
			}		}
		setTitle(mProfile.getName());
		mCountryView.setText(mProfile.getCountry());
		mCityView.setText(mProfile.getCity());
		mStatusView.setText(mProfile.getStatus());
		mSportView.setText(mProfile.getSport());
		mAboutView.setText(mProfile.getAbout());
		

		mFollowersCountView.setText(mProfile.getFollowersCount());
		mFollowingCountView.setText(mProfile.getFollowingCount());
	}

	/**
	 * Builds the full screen from the cached profile: text fields, avatar, gallery thumbnails, VIP
	 * icon and click listeners. When TempData holds no profile nothing is set, so no listeners
	 * exist until a profile arrives.
	 */
	public void createUI() {
		mProfile = TempData.getInstance().getMyProfile();
		if (mProfile != null) {

			updateFormData();

			TrainingApplication.loadImage(mAvatarView, mProfile.getPhoto(), null);
			ArrayList<MyLists> profilegallery = mProfile.getProfileGallery();

			// An empty gallery hides the whole gallery area, so neither the thumbnails nor its
			// click target show.
			if (!profilegallery.isEmpty()) {
				userGalleryControl.setVisibility(View.VISIBLE);
			} else {
				userGalleryControl.setVisibility(View.GONE);
			}
			// The list is read from its end: slot k shows index size-k. With 8 items, slots 1 to 6
			// show indices 7 down to 2. With 3 items, slots 1 to 3 show indices 2, 1 and 0, and
			// slots 4 to 6 are not loaded.
			if (profilegallery.size() >= 6) {
				TrainingApplication.loadImage(mProfileGallery1, profilegallery.get(profilegallery.size() - 1)
						.getName(), null);
				TrainingApplication.loadImage(mProfileGallery2, profilegallery.get(profilegallery.size() - 2)
						.getName(), null);
				TrainingApplication.loadImage(mProfileGallery3, profilegallery.get(profilegallery.size() - 3)
						.getName(), null);
				TrainingApplication.loadImage(mProfileGallery4, profilegallery.get(profilegallery.size() - 4)
						.getName(), null);
				TrainingApplication.loadImage(mProfileGallery5, profilegallery.get(profilegallery.size() - 5)
						.getName(), null);
				TrainingApplication.loadImage(mProfileGallery6, profilegallery.get(profilegallery.size() - 6)
						.getName(), null);

			} else {
				if (profilegallery.size() == 5) {
					TrainingApplication.loadImage(mProfileGallery1, profilegallery.get(profilegallery.size() - 1)
							.getName(), null);
					TrainingApplication.loadImage(mProfileGallery2, profilegallery.get(profilegallery.size() - 2)
							.getName(), null);
					TrainingApplication.loadImage(mProfileGallery3, profilegallery.get(profilegallery.size() - 3)
							.getName(), null);
					TrainingApplication.loadImage(mProfileGallery4, profilegallery.get(profilegallery.size() - 4)
							.getName(), null);
					TrainingApplication.loadImage(mProfileGallery5, profilegallery.get(profilegallery.size() - 5)
							.getName(), null);
				} else {
					if (profilegallery.size() == 4) {
						TrainingApplication.loadImage(mProfileGallery1,
								profilegallery.get(profilegallery.size() - 1).getName(), null);
						TrainingApplication.loadImage(mProfileGallery2,
								profilegallery.get(profilegallery.size() - 2).getName(), null);
						TrainingApplication.loadImage(mProfileGallery3,
								profilegallery.get(profilegallery.size() - 3).getName(), null);
						TrainingApplication.loadImage(mProfileGallery4,
								profilegallery.get(profilegallery.size() - 4).getName(), null);
					} else {
						if (profilegallery.size() == 3) {
							TrainingApplication.loadImage(mProfileGallery1,
									profilegallery.get(profilegallery.size() - 1).getName(), null);
							TrainingApplication.loadImage(mProfileGallery2,
									profilegallery.get(profilegallery.size() - 2).getName(), null);
							TrainingApplication.loadImage(mProfileGallery3,
									profilegallery.get(profilegallery.size() - 3).getName(), null);
						} else {
							if (profilegallery.size() == 2) {
								TrainingApplication.loadImage(mProfileGallery1, profilegallery.get(
										profilegallery.size() - 1).getName(), null);
								TrainingApplication.loadImage(mProfileGallery2, profilegallery.get(
										profilegallery.size() - 2).getName(), null);
							} else {
								if (profilegallery.size() == 1) {
									TrainingApplication.loadImage(mProfileGallery1, profilegallery.get(
											profilegallery.size() - 1).getName(), null);
								}
							}
						}
					}
				}
			}
			// A tap anywhere in the gallery area opens the gallery fragment for this profile's id.
			userGalleryControl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					moveToUserGallery();
				}
			});
			// INVISIBLE rather than GONE keeps the icon's space, so the header layout does not
			// shift between VIP and non-VIP profiles.
			if (mProfile.isVip()) {
				vipImageView.setVisibility(View.VISIBLE);
			} else {
				vipImageView.setVisibility(View.INVISIBLE);
			}
			
			
			// Both lists open the same Users fragment and differ only in the filter argument.
			followersView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showUserList("followers");
				}
			});
			followingView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showUserList("following");
				}
			});
		}	
	}
	
	/**
	 * Replaces the whole content area with the Users fragment, passing filter under the "filter"
	 * argument. The back-stack entry lets Back return to the profile. Both filters share the tag
	 * and back-stack name "followers".
	 */
	private void showUserList(String filter){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		Users users = new Users();
		Bundle bundle = new Bundle();
		bundle.putString("filter",filter);
		users.setArguments(bundle);

		ft.replace(android.R.id.content, users, "followers");
		ft.addToBackStack("followers");
		ft.commit();
	}

	private void moveToUserGallery() {
		// open the gallery only for a profile with a known id
		if (mProfile.getId() != 0) {
			// add rather than replace keeps the profile content underneath, so popping the back
			// stack shows it again unchanged.
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(android.R.id.content,
					ProfileProfileGalleryFragmentUser.newInstance(mProfile.getId()), "galleryuser");
			fragmentTransaction.addToBackStack("galleryuser");
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.commit();
		}
	}
	
	/**
	 * Holds only the most recent profile request, so onDestroy can cancel just that one.
	 */
	private AsynckRequestGetProfile asynckRequestGetProfile;
	
	/**
	 * Handles the answer to showUserProfile. The E5 error shows a dialog offering the purse
	 * screen; any other answer opens the UserProfile fragment for userProfileId.
	 */
	private class AsynckRequestGetProfile extends AbstractAsyncRequestGet{
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Drops the result when the activity is finishing, the task was cancelled or no
			// response arrived, so no dialog or fragment is attached to a closing activity.
			if (!IActivity.this.isFinishing() && result != null && !isCancelled()) {
				if (JsonParser.parsePageErrorResponse(result).equals(ResultResponseError.E5.getTextResult()))
				{
						AlertDialog.Builder alert = new AlertDialog.Builder(IActivity.this);
						alert.setMessage(IActivity.this.getString(R.string.message_result_e5_text));
						alert.setPositiveButton(
							IActivity.this.getString(R.string.purse_users_alert_add_button),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// PurseBalans needs PurseActivity as its host (its first tab).
									startActivity(new Intent(IActivity.this, PurseActivity.class));
								}
							});
						
						alert.setNegativeButton(
								IActivity.this.getString(R.string.purse_users_alert_cancel_button),
								new DialogInterface.OnClickListener() {
									// The negative button only dismisses the dialog.
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								});
						
							alert.show();
					} else {
						// userProfileId is read when the response arrives, so if showUserProfile
						// ran again meanwhile, the newer id is shown. The tag and back-stack name
						// carry the id, for example "peopledetail42".
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						if (ft != null && !isCancelled()) {
						ft.add(android.R.id.content, UserProfile.newInstance(
								userProfileId), "peopledetail" + userProfileId);
						ft.addToBackStack("peopledetail" + userProfileId);
						// The callback can arrive after onSaveInstanceState, where a plain commit
						// would throw IllegalStateException. commitAllowingStateLoss accepts that
						// the transaction may be lost instead.
						ft.commitAllowingStateLoss();
						}
					}
				}
			}
		}
	private int userProfileId;
	/**
	 * Records the id for the callback and starts a new profile request. Each call replaces
	 * asynckRequestGetProfile, and any earlier task is not cancelled.
	 */
	public void showUserProfile(int id) {
		userProfileId = id;
		asynckRequestGetProfile = new AsynckRequestGetProfile();
		asynckRequestGetProfile.execute(this, AbstractAsyncRequestGet.TYPE_GET_OPERATION.I,
				CodeRequestManager.codeProfile(TempData.getInstance().getToken(), id));		
	}
	@Override
	protected void onDestroy() {
		// Cancelling makes isCancelled() true, so the profile callback skips its dialog and
		// fragment work after the activity is gone.
		if (asynckRequestGetProfile != null) {
			asynckRequestGetProfile.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Handles the own-profile request started in onCreate.
	 */
	private class AsynckRequestGet extends AbstractAsyncRequestGet {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {

				// A null result or a response that does not parse to a Profile leaves the screen
				// and caches untouched.
				mProfile = JsonParser.parseProfileResponse(result);
				if (mProfile != null) {
					Log.v("DEBUG", "" + mProfile);
					// The profile is kept in memory and persisted, so onResume and later launches
					// can show it without waiting for the server.
					TempData.getInstance().setMyProfile(mProfile);
					ProfilePreferences.getInstance().setProfile(mProfile);
					ProfilePreferences.getInstance().save(context);
					createUI();
				}
			}
		}
	}
	
	
	@Override
	public synchronized boolean onCreateOptionsMenu(Menu menu) {
		menu.clear(); // remove old menu
		// MUST REMOVE OLD MENU ITEMS MANUALLY!
		getMenuInflater().inflate(R.menu.menu_profile, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Every item, handled here or not, is also passed on to MenuActivity's handler.
		case R.id.action_edit_profile:
			Intent intent = new Intent(this, EditProfileActivity.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}	
}
