/*
 * Shows a user's profile: newInstance stores the user id, onCreateView requests that profile from
 * the server when none is held, and createUI fills the views from the parsed Profile, either at
 * once for a held profile or from the request callback. The friend button, block dialog,
 * send-message button and gallery area act on the loaded profile, opening chat or gallery through
 * a parent TrainingFragment or by adding a fragment over the activity content. While the view
 * exists the action bar shows a custom header, and its earlier state is put back in onDestroyView.
 * Scrolling fades the send-message button out and in.
 */
package com.training.fragment;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.training.TrainingApplication;
import com.training.custom.view.MyCustomImageView;
import com.training.custom.view.MyCustomImageViewAvatar;
import com.training.programs.R;
import com.training.task.BaseServerTask;
import com.training.task.BlackListUserTask;
import com.training.tracker.data.MyLists;
import com.training.tracker.data.Profile;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.DialogUtil;
import com.training.utils.JsonParser;
import com.training.utils.TempData;
import com.training.utils.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class UserProfile extends Fragment {
    /**
     * Prints at most two fraction digits and drops trailing zeros, so a distance of 3.5 reads
     * "3.5" and 250.0 reads "250".
     */
    private static final DecimalFormat DISTANCE_FORMATTER = new DecimalFormat("#.##");
    private ImageView genderImageView;
    private TextView mSexView;
    private TextView mDateView;
    private TextView mCountryView;
    private TextView mCityView;
    private TextView mStatusView;
    private TextView mSportView;
    private TextView mAboutView;
    private TextView mFollowersCountView;
    private TextView mFollowingCountView;
    private TextView mDistanceTextView;
    private ImageButton mSendMessageButton;
    private Button mAddFriendView;
    private TextView isFollowerTextView;

    private int id;
    private MyCustomImageViewAvatar mAvatarView;
    private MyCustomImageView mProfileGallery1;
    private MyCustomImageView mProfileGallery2;
    private MyCustomImageView mProfileGallery3;
    private MyCustomImageView mProfileGallery4;
    private MyCustomImageView mProfileGallery5;
    private MyCustomImageView mProfileGallery6;
    private View userGalleryControl;

    /**
     * Null until the profile request answers, and every click handler that reads it checks for
     * null first. It outlives the view, so a rebuilt view is filled from it without a new request.
     */
    private Profile mProfile;
    private ImageView vipImageView;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Tracker tracker;
    /**
     * Each flag is set while its fade runs and cleared when that fade ends, so the stream of
     * scroll events during one fade does not restart it; starting either fade clears the other
     * flag.
     */
    private boolean runFadeOutAnimation;
    private boolean runFadeInAnimation;
    /**
     * Kept so onDestroyView can cancel a block or unblock request that is still running.
     */
    private BlackListUserTask mBlackListUserTask;
    private TextView mBlockTextView;
    private View blockView;

    /**
     * Action bar state read in onCreateView before this fragment changes the bar, and written back
     * in onDestroyView.
     */
    private View restoredCustomView;
    private String restoredTitle;
    private int restoredDisplayOptions;

    /**
     * Compared with the configuration locale in createUI; Locale.equals also compares country and
     * variant, so only a plain "es" locale matches this, not one such as "es_ES".
     */
    Locale SPANISH = new Locale("es");


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used in onResume to report a screen view.
        tracker = EasyTracker.getInstance(getActivity());
        // Requires the arguments bundle written by setId through newInstance; reading it here
        // restores the id when the system recreates the fragment without calling newInstance.
        id = getArguments().getInt("id");
    }

    /**
     * The user id is kept in a field and in the arguments, from which a recreated fragment reads
     * it. All profile, friend and navigation requests use it.
     */
    public static UserProfile newInstance(int userId) {
        final UserProfile people = new UserProfile();
        people.setId(userId);
        return people;
    }

    /**
     * A new Bundle replaces any earlier arguments; setArguments is only allowed before the
     * fragment is attached, which is why newInstance calls this straight after construction.
     */
    private void setId(int userId) {
        id = userId;
        Bundle args = new Bundle();
        args.putInt("id", userId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Empty string is the title written back in onDestroyView when there is no activity or the
        // bar has no title.
        restoredTitle = "";
        // Snapshot of the bar taken before initActionBar replaces its display options and custom
        // view with the profile header.
        ActionBarActivity activity = (ActionBarActivity)getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            restoredTitle = actionBar.getTitle() != null ? actionBar.getTitle().toString() : "";
            restoredDisplayOptions = actionBar.getDisplayOptions();
            restoredCustomView = actionBar.getCustomView();
        }
        Log.v("PROFILE", "Create VIEW");

        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.my_profile, null);

        vipImageView = (ImageView) rootView.findViewById(R.id.vipImageView);
        isFollowerTextView = (TextView) rootView.findViewById(R.id.isFollowerTextView);
        // Hidden until createUI reads the follower flag from a loaded profile.
        isFollowerTextView.setVisibility(View.INVISIBLE);

        mAvatarView = (MyCustomImageViewAvatar) rootView.findViewById(R.id.profile_avatar);
        mAvatarView.setValue(getActivity().getWindowManager().getDefaultDisplay(), 2);
        mProfileGallery1 = (MyCustomImageView) rootView.findViewById(R.id.profileGalleryImage1);
        mProfileGallery1.setValue(getActivity().getWindowManager().getDefaultDisplay(), 1);
        mProfileGallery2 = (MyCustomImageView) rootView.findViewById(R.id.profileGalleryImage2);
        mProfileGallery2.setValue(getActivity().getWindowManager().getDefaultDisplay(), 1);
        mProfileGallery3 = (MyCustomImageView) rootView.findViewById(R.id.profileGalleryImage3);
        mProfileGallery3.setValue(getActivity().getWindowManager().getDefaultDisplay(), 1);
        mProfileGallery4 = (MyCustomImageView) rootView.findViewById(R.id.profileGalleryImage4);
        mProfileGallery4.setValue(getActivity().getWindowManager().getDefaultDisplay(), 1);
        mProfileGallery5 = (MyCustomImageView) rootView.findViewById(R.id.profileGalleryImage5);
        mProfileGallery5.setValue(getActivity().getWindowManager().getDefaultDisplay(), 1);
        mProfileGallery6 = (MyCustomImageView) rootView.findViewById(R.id.profileGalleryImage6);
        mProfileGallery6.setValue(getActivity().getWindowManager().getDefaultDisplay(), 1);
        genderImageView = (ImageView) rootView.findViewById(R.id.genderImageView);
        mSexView = (TextView) rootView.findViewById(R.id.profileSex);
        mDateView = (TextView) rootView.findViewById(R.id.profileDate);
        mCountryView = (TextView) rootView.findViewById(R.id.profileCountry);
        mCityView = (TextView) rootView.findViewById(R.id.profileCity);
        mStatusView = (TextView) rootView.findViewById(R.id.profileStatus);
        mSportView = (TextView) rootView.findViewById(R.id.profileSport);
        mAboutView = (TextView) rootView.findViewById(R.id.profileAbout);
        mFollowersCountView = (TextView) rootView.findViewById(R.id.profileFollowersCount);
        mFollowingCountView = (TextView) rootView.findViewById(R.id.profileFollowingCount);
        mDistanceTextView = (TextView) rootView.findViewById(R.id.distanceTextView);
        mSendMessageButton = (ImageButton) rootView.findViewById(R.id.sendMessageImageButton);
        // Stays invisible until createUI decides whether the profile carries a distance.
        mDistanceTextView.setVisibility(View.INVISIBLE);
        mBlockTextView = (TextView) rootView.findViewById(R.id.blockTextView);
        blockView = rootView.findViewById(R.id.blockLayout);


        userGalleryControl = rootView.findViewById(R.id.userGalleryLayout);
        mAddFriendView = (Button) rootView.findViewById(R.id.profileBtnFollow);
        mAddFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before the profile has loaded do nothing.
                if (mProfile != null) {
                    // The label and the local isFriend flag flip as soon as the request starts,
                    // without waiting for the reply; AsynckRequestGet drops ADD_FRIEND and
                    // DEL_FRIEND results, so the button shows the requested state rather than a
                    // confirmed one.
                    if (!mProfile.isFriend()) {
                        new AsynckRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.ADD_FRIEND,
                                CodeRequestManager.codeAddFriend(TempData.getInstance().getToken(), id));

                        mAddFriendView.setText(R.string.profile_btn_end_friend);
                        mProfile.setIsFriend(true);
                    } else {
                        new AsynckRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.DEL_FRIEND,
                                CodeRequestManager.codeDeleteFriend(TempData.getInstance().getToken(), id));

                        mAddFriendView.setText(R.string.profile_btn_add_friend);
                        mProfile.setIsFriend(false);
                    }
                }
            }
        });
        blockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBlackList ();
            }
        });


        // Only requests when no profile is held. On first creation createUI below finds mProfile
        // null and does nothing, and the response calls it later; when the view is rebuilt, for
        // example on returning from the back stack, the held profile is drawn at once.
        if (mProfile == null)
            new AsynckRequestGet().execute(getActivity(), AbstractAsyncRequestGet.TYPE_GET_OPERATION.I, CodeRequestManager.codeProfile(TempData.getInstance().getToken(), id));


        initSendMessageButton(rootView);
        createUI();
        return rootView;
    }

    /**
     * Both the dialog text and the server action come from the blocked state at the moment of the
     * click: a blocked user gets the unblock question and an UNBLOCK request, any other user the
     * block question and a BLOCK request.
     */
    private void doBlackList () {
        if (mProfile != null) {
            int mesResId = mProfile.isBlocked() ?
                    R.string.profile_dialog_unblock_user : R.string.profile_dialog_block_user;
            final BlackListUserTask.Request.Action action = mProfile.isBlocked() ?
                    BlackListUserTask.Request.Action.UNBLOCK : BlackListUserTask.Request.Action.BLOCK;
            DialogUtil.showQuestionDialog(getActivity(), R.string.profile_dialog_black_list_title,
                    mesResId, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Started from the dialog's click listener. Unlike the friend button, the
                    // local flag and label change only in onFinish, after the server has answered;
                    // onError leaves them as they were and shows a toast. Each confirmation
                    // replaces the field with a new task, so onDestroyView cancels only the latest
                    // one.
                    mBlackListUserTask = new BlackListUserTask(getActivity(), new BaseServerTask.OnFinishListener() {
                        @Override
                        public void onFinish(Object result) {
                            mProfile.setBlocked(!mProfile.isBlocked());
                            mBlockTextView.setText(mProfile.isBlocked() ?
                                    R.string.profile_unblock_user : R.string.profile_block_user);
                        }

                        @Override
                        public void onError(Exception e) {
                            Toast.makeText(getActivity(), R.string.profile_dialog_black_list_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                    mBlackListUserTask.executeAsyncTask(new BlackListUserTask.Request[]{new BlackListUserTask.Request(mProfile.getId(), action)});
                }
            });
        }
    }


    private void initSendMessageButton(View v) {

        final GestureDetector gd = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous minus the current finger position, so a positive value
                // means the finger moved up and the content scrolls down: the button fades out
                // then, and fades back in for movement the other way, zero included.
                if (distanceY > 0) {
                    // Visibility only changes when a fade ends, so during a fade-out the button
                    // still reads VISIBLE; the running flag is what keeps each scroll event from
                    // restarting the same fade.
                    if (mSendMessageButton.getVisibility() != View.INVISIBLE && !runFadeOutAnimation) {
                        hideSendMessageButton();
                    }
                } else {
                    if (mSendMessageButton.getVisibility() != View.VISIBLE && !runFadeInAnimation) {
                        showSendMessageButton();
                    }
                }
                return false; // don't consume it
            }

        });

        v.findViewById(R.id.scrollView).setOnTouchListener(
                new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Every touch on the scroll view passes through the detector, and the
                        // detector's result is returned, so the scroll view keeps scrolling unless
                        // the detector reports the event handled.
                        return gd.onTouchEvent(event);
                    }
                });

        mSendMessageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveToChatDialog();
            }
        });
    }

    /**
     * Without a profile the tap is ignored. Inside a parent TrainingFragment the parent opens the
     * history; otherwise MessagesHistory is added over the activity content and put on the back
     * stack, so Back removes it and shows this profile again, which stays added underneath.
     */
    private void moveToChatDialog() {
        if (mProfile != null) {
            if (isTrainingFragment()) {
                ((TrainingFragment) getParentFragment()).showMessageHistory(mProfile, id);
            } else {
                FragmentTransaction fragmentTransaction = getFragmentManager()
                        .beginTransaction();
                fragmentTransaction.add(android.R.id.content, MessagesHistory.newInstance(mProfile, id), "messagehistory");
                fragmentTransaction.addToBackStack("messagehistory");
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
            }
        }


    }

    /**
     * The button stays VISIBLE while it fades and becomes INVISIBLE only in onAnimationEnd,
     * keeping its space in the layout. A fresh Animation is loaded on every call and kept in
     * fadeOutAnimation, where showSendMessageButton can cancel it.
     */
    private void hideSendMessageButton() {
        fadeOutAnimation =
                AnimationUtils.loadAnimation(getActivity(), R.anim.button_fade_out);
        fadeOutAnimation
                .setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mSendMessageButton.setVisibility(View.INVISIBLE);
                        runFadeOutAnimation = false;
                    }
                });
        runFadeOutAnimation = true;
        runFadeInAnimation = false;
        // Stops a fade-in still in progress so only one fade drives the button at a time.
        if (fadeInAnimation != null) {
            fadeInAnimation.cancel();
        }

        mSendMessageButton.setAnimation(fadeOutAnimation);
        mSendMessageButton.animate().start();
        Log.e("START", "HIDE");
    }

    /**
     * Mirrors hideSendMessageButton: the button becomes VISIBLE only when the fade-in ends, and a
     * running fade-out is cancelled first.
     */
    private void showSendMessageButton() {
        fadeInAnimation =
                AnimationUtils.loadAnimation(getActivity(), R.anim.button_fade_in);
        fadeInAnimation
                .setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mSendMessageButton.setVisibility(View.VISIBLE);
                        runFadeInAnimation = false;
                    }
                });

        runFadeInAnimation = true;
        runFadeOutAnimation = false;
        if (fadeInAnimation != null && fadeOutAnimation != null) {
            fadeOutAnimation.cancel();
        }
        mSendMessageButton.setAnimation(fadeInAnimation);
        mSendMessageButton.animate().start();
        Log.e("START", "SHOW");


    }

    /**
     * Shared callback for the three request types started here. Friend add and delete replies are
     * dropped; any other reply, which here is only the profile load I, replaces mProfile with the
     * parsed result, and it is drawn only if the fragment is still added, since the request can
     * outlive the view.
     */
    private class AsynckRequestGet extends AbstractAsyncRequestGet {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (typeOperation != TYPE_GET_OPERATION.ADD_FRIEND && typeOperation != TYPE_GET_OPERATION.DEL_FRIEND) {
                mProfile = JsonParser.parseProfileResponse(result);
                if (mProfile != null && isAdded()) {
                    createUI();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the screen name that the following app-view hit is reported under, so each resume
        // of this fragment counts as one view of this screen.
        tracker.set("&cd", "UserProfile");
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onDestroyView() {
        // Undoes initActionBar before the view goes away, so the screen underneath gets the bar as
        // it was when this view was created. The blacklist task is cancelled here; the profile
        // request is not, and its callback checks isAdded instead.
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayOptions(restoredDisplayOptions);
        actionBar.setCustomView(restoredCustomView);
        actionBar.setTitle(restoredTitle);

        if (mBlackListUserTask != null) mBlackListUserTask.cancel(true);

        super.onDestroyView();
    }

    /**
     * DISPLAY_SHOW_CUSTOM on its own clears the other display flags, so the bar shows only the
     * inflated header with the user's name and an online or offline label and icon. Runs at the
     * end of createUI, so each redraw builds a new header.
     */
    private void initActionBar() {
        if(mProfile!=null) {
            ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            View view = android.view.View.inflate(getActivity(), R.layout.fragment_action_bar_profile, null);
            TextView networkStatusTextView = (TextView) view.findViewById(R.id.networkStatus);
            if (mProfile.isOnline()) {
                networkStatusTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.online, 0, 0, 0);
                networkStatusTextView.setText(getResources().getString(R.string.profile_online));
            } else {
                networkStatusTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.offline, 0, 0, 0);
                networkStatusTextView.setText(getResources().getString(R.string.profile_offline));
            }
            TextView name = (TextView) view.findViewById(R.id.nameTextView);
            name.setText(mProfile.getName());
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            actionBar.setCustomView(view, layoutParams);
        }
    }

    /**
     * Does nothing while mProfile is null; otherwise it rewrites every field from the profile,
     * which lets it run both from onCreateView for a held profile and from the request callback.
     */
    private void createUI() {
        if (mProfile != null) {
            switch (mProfile.getGender()) {
                case MALE:
                    mSexView.setText(R.string.edit_profile_male);
                    genderImageView.setImageResource(R.drawable.gender_male);
                    break;
                case FEMALE:
                    mSexView.setText(R.string.edit_profile_female);
                    genderImageView.setImageResource(R.drawable.gender_female);
                    break;
                case UNDEFINED:
                    mSexView.setText("");
                    genderImageView.setImageDrawable(null);
                    break;

            }

            // INVISIBLE keeps the icon's space, while the follower label below uses GONE, which
            // the distance layout rule further down checks.
            if (mProfile.isVip()) {
                vipImageView.setVisibility(View.VISIBLE);
            } else {
                vipImageView.setVisibility(View.INVISIBLE);
            }

            if (mProfile.isFollower()) {
                isFollowerTextView.setVisibility(View.VISIBLE);
            } else {
                isFollowerTextView.setVisibility(View.GONE);
            }

            TrainingApplication.loadImage(mAvatarView, mProfile.getPhoto(), null);
            switch (mProfile.getGender()) {
                case MALE:
                    mSexView.setText(R.string.edit_profile_male);
                    break;
                case FEMALE:
                    mSexView.setText(R.string.edit_profile_female);
                    break;
                case UNDEFINED:
                    mSexView.setText("");
                    break;
            }
            // The date is formatted with the English, Spanish or default pattern from Utility
            // according to the configuration locale; a missing date leaves the view's earlier
            // text.
            if(mProfile.getDate()!=null) {
                Configuration config = getResources().getConfiguration();
                if (config.locale.equals(Locale.ENGLISH)) {

                    mDateView.setText(Utility.profileDateEn.format(mProfile.getDate()));

                } else if (config.locale.equals(SPANISH)) {

                    mDateView.setText(Utility.profileDateEs.format(mProfile.getDate()));

                } else {
                    mDateView.setText(Utility.profileDate.format(mProfile.getDate()));

                }
            }
            mCountryView.setText(mProfile.getCountry());
            mCityView.setText(mProfile.getCity());
            mStatusView.setText(mProfile.getStatus());
            mSportView.setText(mProfile.getSport());
            mAboutView.setText(mProfile.getAbout());
            mFollowersCountView.setText(mProfile.getFollowersCount());
            mFollowingCountView.setText(mProfile.getFollowingCount());
            mBlockTextView.setText(mProfile.isBlocked() ?
                    R.string.profile_unblock_user : R.string.profile_block_user);
            // -1 marks a profile without a distance and hides the label. Values above 1 are
            // printed as they are with the users_distance_km pattern; 1 or less are multiplied by
            // 1000 for the users_distance_m pattern. Example: 3.5 gives "3.5", 0.25 gives "250",
            // and exactly 1 gives "1000" with the m pattern.
            if (mProfile.getDistance() == -1) {
                mDistanceTextView.setVisibility(View.GONE);
            } else {
                mDistanceTextView.setVisibility(View.VISIBLE);
                int distancePatternId = mProfile.getDistance() > 1 ?
                        R.string.users_distance_km : R.string.users_distance_m;
                double d = mProfile.getDistance() > 1 ? mProfile.getDistance() : mProfile.getDistance() * 1000;
                mDistanceTextView.setText(getString(distancePatternId, DISTANCE_FORMATTER.format(d)));
            }
            // When the follower label is gone and the distance shows, the distance is pinned to
            // the avatar's bottom edge; otherwise the rule gets anchor 0, which clears it.
            // setLayoutParams afterwards makes the change take effect.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDistanceTextView.getLayoutParams();
            if (isFollowerTextView.getVisibility() == View.GONE &&
                    mDistanceTextView.getVisibility() == View.VISIBLE) {
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.profile_avatar);
            } else {
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            }

            mDistanceTextView.setLayoutParams(lp);
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(mProfile.getName());
            // The gallery area, and with it the click that opens the full gallery, is hidden for a
            // profile with no images.
            ArrayList<MyLists> profilegallery = mProfile.getProfileGallery();
            if (profilegallery.isEmpty()) {
                userGalleryControl.setVisibility(View.GONE);
            } else {
                userGalleryControl.setVisibility(View.VISIBLE);
            }
            // Thumbnails are filled from the end of the list backward: slot 1 gets the last entry,
            // slot 2 the one before, and so on. With 8 entries slots 1 to 6 show entries 7 down to
            // 2; with 3 entries slots 1 to 3 show entries 2, 1, 0 and slots 4 to 6 are left as
            // they were.
            if (profilegallery.size() >= 6) {
                TrainingApplication.loadImage(mProfileGallery1, profilegallery.get(profilegallery.size() - 1).getName(), null);
                TrainingApplication.loadImage(mProfileGallery2, profilegallery.get(profilegallery.size() - 2).getName(), null);
                TrainingApplication.loadImage(mProfileGallery3, profilegallery.get(profilegallery.size() - 3).getName(), null);
                TrainingApplication.loadImage(mProfileGallery4, profilegallery.get(profilegallery.size() - 4).getName(), null);
                TrainingApplication.loadImage(mProfileGallery5, profilegallery.get(profilegallery.size() - 5).getName(), null);
                TrainingApplication.loadImage(mProfileGallery6, profilegallery.get(profilegallery.size() - 6).getName(), null);
            } else if (profilegallery.size() == 5) {
                TrainingApplication.loadImage(mProfileGallery1, profilegallery.get(profilegallery.size() - 1).getName(), null);
                TrainingApplication.loadImage(mProfileGallery2, profilegallery.get(profilegallery.size() - 2).getName(), null);
                TrainingApplication.loadImage(mProfileGallery3, profilegallery.get(profilegallery.size() - 3).getName(), null);
                TrainingApplication.loadImage(mProfileGallery4, profilegallery.get(profilegallery.size() - 4).getName(), null);
                TrainingApplication.loadImage(mProfileGallery5, profilegallery.get(profilegallery.size() - 5).getName(), null);
            } else if (profilegallery.size() == 4) {
                TrainingApplication.loadImage(mProfileGallery1, profilegallery.get(profilegallery.size() - 1).getName(), null);
                TrainingApplication.loadImage(mProfileGallery2, profilegallery.get(profilegallery.size() - 2).getName(), null);
                TrainingApplication.loadImage(mProfileGallery3, profilegallery.get(profilegallery.size() - 3).getName(), null);
                TrainingApplication.loadImage(mProfileGallery4, profilegallery.get(profilegallery.size() - 4).getName(), null);

            } else if (profilegallery.size() == 3) {
                TrainingApplication.loadImage(mProfileGallery1, profilegallery.get(profilegallery.size() - 1).getName(), null);
                TrainingApplication.loadImage(mProfileGallery2, profilegallery.get(profilegallery.size() - 2).getName(), null);
                TrainingApplication.loadImage(mProfileGallery3, profilegallery.get(profilegallery.size() - 3).getName(), null);

            } else if (profilegallery.size() == 2) {
                TrainingApplication.loadImage(mProfileGallery1, profilegallery.get(profilegallery.size() - 1).getName(), null);
                TrainingApplication.loadImage(mProfileGallery2, profilegallery.get(profilegallery.size() - 2).getName(), null);

            } else if (profilegallery.size() == 1) {
                TrainingApplication.loadImage(mProfileGallery1, profilegallery.get(profilegallery.size() - 1).getName(), null);

            }
            if (mProfile.isFriend()) {
                mAddFriendView.setText(R.string.profile_btn_end_friend);
            } else {
                mAddFriendView.setText(R.string.profile_btn_add_friend);
            }

            userGalleryControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveToUserGallery();
                }
            });
            // The send-message button appears once a profile is present; from then on scrolling
            // fades it out and in.
            mSendMessageButton.setVisibility(View.VISIBLE);
            initActionBar();
        }
    }

    /**
     * Inside a parent TrainingFragment the parent opens the gallery with the profile's own id;
     * otherwise the gallery fragment is added over the activity content with the argument id and
     * put on the back stack. mProfile is not null-checked here because the only caller, the
     * gallery click listener, is set in createUI after a profile exists.
     */
    private void moveToUserGallery() {
        if (isTrainingFragment()) {
            ((TrainingFragment) getParentFragment()).showGalleryUser(mProfile.getId());
        } else {
            FragmentTransaction fragmentTransaction = getFragmentManager()
                    .beginTransaction();
            fragmentTransaction.add(android.R.id.content, ProfileProfileGalleryFragmentUser.newInstance(id), "galleryuser");
            fragmentTransaction.addToBackStack("galleryuser");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
        }
    }

    /**
     * True whenever this fragment is nested in a parent fragment; the parent is cast to
     * TrainingFragment, the type moveToChatDialog and moveToUserGallery call into.
     */
    private boolean isTrainingFragment() {
        TrainingFragment parent = (TrainingFragment) getParentFragment();
        return parent != null;
    }
}
