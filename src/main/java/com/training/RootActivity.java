package com.training;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.training.event.EventBusEvent;
import com.training.event.OpenScreenEvent;
import com.training.event.SimpleEvent;
import com.training.fragment.TrainingFragment;
import com.training.helper.SPHelper;
import com.training.model.NavigationAction;
import com.training.programs.R;
import com.training.task.BaseServerTask;
import com.training.task.UpdateProfileTask;
import com.training.tracker.data.GalleryNew;
import com.training.tracker.data.Post;
import com.training.tracker.data.Profile;
import com.training.tracker.data.ProfilePreferences;
import com.training.utils.DialogUtil;
import com.training.utils.TempData;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

/**
 * Home of a signed-in user: TrainingFragment with the four home pages (gallery, users, results,
 * articles) and the screens it stacks over them, the side menu, and the search button of the
 * pages. It is opened after sign-in, from the side menu, by the other screens to show a user
 * ("showUser") and by push notifications ("display_type" popups, "navigation").
 */
public class RootActivity extends MenuActivity {

	/**
	 * Titles of the home pages in RootFragment's page order. Read from the strings by every new
	 * instance, so a changed language shows in the next one.
	 */
	public static String[] CONTENT;

	/**
	 * True while this screen is in front; GCMIntentService then shows no chat notification.
	 */
	public static boolean isShowActivity = false;

	/**
	 * Set by the side menu before it starts this screen from another one. An instance that comes
	 * back to the front then returns to its first page; a new instance starts there anyway.
	 */
	public static boolean moveToMainScreen = false;

	private static final String TAG_TRAINING_FRAGMENT = "training fragment";

	/**
	 * Row of this screen in the side menu.
	 */
	private static final int MENU_ITEM_HOME = 1;

	private TrainingFragment mTrainingFragment;

	/**
	 * The user id the fragment was opened on, or 0 when it shows the home pages.
	 */
	private int mShowUser;

	/**
	 * An intent whose extras are acted on in onResume, when the fragment's screens exist.
	 * mPendingIntentCreated tells whether it is the intent this instance was created with.
	 */
	private Intent mPendingIntent;
	private boolean mPendingIntentCreated;

	private MenuItem mSearchItem;
	private SearchView mSearchView;
	private boolean mEnabledSearchButton = true;
	private OnSearchViewCreateListener mOnSearchViewCreateListener;

	private UpdateProfileTask mUpdateProfileTask;

	/**
	 * The home page shown (RootFragment) takes the action bar's SearchView and is asked about its
	 * filter panel when Back is pressed.
	 */
	public interface OnSearchViewCreateListener {
		void onSearchViewCreate(SearchView searchView);

		boolean isOpenSearchPanel();

		void performCloseSearchPanel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Before any page is built: RootFragment and its pager read the titles.
		CONTENT = new String[] {
				getString(R.string.root_tab_gallery),
				getString(R.string.root_tab_users),
				getString(R.string.root_tab_results),
				getString(R.string.root_tab_articles) };
		setContentView(R.layout.activity_root);

		// A new instance shows its first page anyway.
		moveToMainScreen = false;
		initSession();

		FragmentManager fm = getSupportFragmentManager();
		mTrainingFragment = (TrainingFragment) fm.findFragmentByTag(TAG_TRAINING_FRAGMENT);
		if (mTrainingFragment == null) {
			mTrainingFragment = new TrainingFragment();
			Bundle args = new Bundle();
			// A positive id puts that user's profile at the bottom of the fragment's stack.
			args.putInt("showUser", getIntent().getIntExtra("showUser", 0));
			mTrainingFragment.setArguments(args);
			fm.beginTransaction().add(R.id.root_fragment_container, mTrainingFragment, TAG_TRAINING_FRAGMENT).commit();
		}
		mShowUser = mTrainingFragment.getArguments() == null ? 0
				: mTrainingFragment.getArguments().getInt("showUser");

		// The extras are acted on once, not again when the screen is recreated.
		if (savedInstanceState == null) {
			mPendingIntent = getIntent();
			mPendingIntentCreated = true;
		}

		updateProfile(savedInstanceState == null && getIntent().getBooleanExtra("from_registration", false));
		selectItemInMenu(MENU_ITEM_HOME);
	}

	/**
	 * Reached when a running instance is started again (by its launch mode or the intent's flags).
	 * getIntent() keeps the intent the instance was created with.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("changeLanguage", false)) {
			// SettingsActivity has switched the language: the screen is built again with the new
			// strings.
			recreate();
			return;
		}
		// LoginActivity always sends "from_registration": a sign-in has just saved a new token.
		if (intent.hasExtra("from_registration")) {
			initSession();
			updateProfile(intent.getBooleanExtra("from_registration", false));
		}
		mPendingIntent = intent;
		mPendingIntentCreated = false;
	}

	/**
	 * Requests read the session from TempData, while sign-in keeps it in preferences: the saved
	 * token, the language of the screens and the profile saved last are copied over.
	 */
	private void initSession() {
		TempData.getInstance().setToken(new SPHelper(this).getFromPrefsString("pref.token"));
		TempData.getInstance().setLanguage(getResources().getConfiguration().locale.getLanguage());
		if (TempData.getInstance().getMyProfile() == null) {
			ProfilePreferences.getInstance().restore(this);
			TempData.getInstance().setMyProfile(ProfilePreferences.getInstance().getProfile());
		}
	}

	/**
	 * Loads the own profile into TempData and the preferences, then lets the side menu redraw its
	 * profile row. A rejected token sends the user to NoAuthorisationMainActivity (BaseServerTask).
	 */
	private void updateProfile(final boolean askForPhoto) {
		if (mUpdateProfileTask != null) {
			mUpdateProfileTask.cancel(true);
		}
		mUpdateProfileTask = new UpdateProfileTask(this, new BaseServerTask.OnFinishListener() {
			@Override
			public void onFinish(Object result) {
				EventBus.getDefault().post(SimpleEvent.PROFILE_UPDATE);
				// A new account is asked for its photo at once.
				if (askForPhoto) {
					checkAndShowLoadPhotoDialog(RootActivity.this);
				}
			}

			@Override
			public void onError(Exception e) {
				e.printStackTrace();
			}
		});
		mUpdateProfileTask.executeAsyncTask();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with unregister in onStop; adverts post OpenScreenEvent.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShowActivity = true;

		if (moveToMainScreen) {
			moveToMainScreen = false;
			moveToMainScreen();
		}

		if (mPendingIntent != null) {
			Intent intent = mPendingIntent;
			mPendingIntent = null;
			handleIntent(intent, mPendingIntentCreated);
		}
	}

	@Override
	protected void onPause() {
		isShowActivity = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mUpdateProfileTask != null) {
			mUpdateProfileTask.cancel(true);
		}
		super.onDestroy();
	}

	private void handleIntent(Intent intent, boolean created) {
		// A new instance got "showUser" as its fragment's argument; a running one opens the
		// profile over what it shows.
		int showUser = intent.getIntExtra("showUser", 0);
		if (!created && showUser > 0) {
			getTrainingFragment().showUserProfile(showUser);
		}

		Serializable navigation = intent.getSerializableExtra("navigation");
		if (navigation instanceof NavigationAction) {
			openScreen((NavigationAction) navigation);
		}

		// A promotional push: its title, text and image in a dialog.
		if ("popup".equals(intent.getStringExtra("display_type"))) {
			DialogUtil.showSmileContentDialog(this, intent.getStringExtra("header"),
					intent.getStringExtra("title"), intent.getStringExtra("image"));
		}
	}

	/**
	 * An advert asks for a screen: the same screens as a "navigation" push, with the ids as text.
	 */
	@EventBusEvent
	public void onEventMainThread(OpenScreenEvent event) {
		NavigationAction action = new NavigationAction(NavigationAction.Screen.valueOf(event.getScreen().name()));
		action.addArg(NavigationAction.Argument.ID, event.getId());
		action.addArg(NavigationAction.Argument.SHOP_ID, event.getShopId());
		openScreen(action);
	}

	/**
	 * Posts and profiles open over the home pages; the detail screens load everything else by id.
	 * Products and the purse are screens of their own.
	 */
	private void openScreen(NavigationAction action) {
		long id = toLong(action.getArgs().get(NavigationAction.Argument.ID), 0);
		switch (action.getScreen()) {
		case GALLERY_POST: {
			GalleryNew galleryNew = new GalleryNew();
			galleryNew.setId((int) id);
			getTrainingFragment().showGalleryNewDetailMore(galleryNew, null);
			break;
		}
		case USER_PROFILE:
			getTrainingFragment().showUserProfile((int) id);
			break;
		case ARTICLE_POST: {
			Post post = new Post();
			post.setId((int) id);
			getTrainingFragment().showPostDetails(post, null);
			break;
		}
		case MARKET_PRODUCT: {
			Intent intent = new Intent(this, ProductActivity.class);
			intent.putExtra(ProductActivity.PARAM_PRODUCT_ID, id);
			long shopId = toLong(action.getArgs().get(NavigationAction.Argument.SHOP_ID), -1);
			if (shopId != -1) {
				intent.putExtra(ProductActivity.PARAM_SHOP_ID, shopId);
			}
			startActivity(intent);
			break;
		}
		case WALLET_MAIN:
			startActivity(new Intent(this, PurseActivity.class));
			break;
		case WALLET_USERS: {
			// Tab 2 is the paid message in the users list, as Users opens it.
			Intent intent = new Intent(this, PurseActivity.class);
			intent.putExtra("param_tab_number", 2);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Push and advert arguments come as text, or as numbers; a missing or unreadable value gives
	 * the fallback.
	 */
	private static long toLong(Object value, long fallback) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof String) {
			try {
				return Long.parseLong(((String) value).trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
		return fallback;
	}

	public TrainingFragment getTrainingFragment() {
		return mTrainingFragment;
	}

	/**
	 * Back to the first home page with nothing stacked over it (the side menu's Home row).
	 */
	public void moveToMainScreen() {
		if (mShowUser > 0) {
			// Opened on a user's profile, this instance has no home pages under it.
			startActivity(new Intent(this, RootActivity.class));
		} else {
			getTrainingFragment().moveToMainScreen();
		}
	}

	/**
	 * Reminds a user whose profile has no photo to add one, before an action that shows them to
	 * others (like, comment, message, purchase). The action goes on either way; nothing is shown
	 * while the profile is not loaded or the context is not a running activity.
	 */
	public static void checkAndShowLoadPhotoDialog(final Context context) {
		Profile profile = TempData.getInstance().getMyProfile();
		if (profile == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		String photo = profile.getPhoto();
		// "null" as text counts as no photo, as in TrainingApplication.loadImage.
		if (photo == null || photo.isEmpty() || photo.equalsIgnoreCase("null")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.root_load_photo_title);
			builder.setMessage(R.string.root_load_photo_message);
			// The avatar is changed in EditProfileActivity.
			builder.setPositiveButton(R.string.root_load_photo_add, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					context.startActivity(new Intent(context, EditProfileActivity.class));
				}
			});
			builder.setNegativeButton(R.string.root_load_photo_later, null);
			builder.show();
		}
	}

	@Override
	public synchronized boolean onCreateOptionsMenu(Menu menu) {
		// Cleared first, because the menu is inflated again on every invalidate.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_root, menu);
		mSearchItem = menu.findItem(R.id.action_search);
		mSearchItem.setVisible(mEnabledSearchButton);
		mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);
		if (mOnSearchViewCreateListener != null) {
			mOnSearchViewCreateListener.onSearchViewCreate(mSearchView);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows the search button only for the home pages that can search.
	 */
	public void setEnabledSearchButton(boolean enabled) {
		mEnabledSearchButton = enabled;
		// Before the menu exists the value is applied when it is created.
		if (mSearchItem != null) {
			mSearchItem.setVisible(enabled);
		}
	}

	/**
	 * A listener set after the menu was created gets the existing SearchView at once. Null removes
	 * it.
	 */
	public void setOnSearchViewCreateListener(OnSearchViewCreateListener listener) {
		mOnSearchViewCreateListener = listener;
		if (listener != null && mSearchView != null) {
			listener.onSearchViewCreate(mSearchView);
		}
	}

	@Override
	public void onBackPressed() {
		if (isDrawerOpen()) {
			closeDrawer();
		} else if (mOnSearchViewCreateListener != null && mOnSearchViewCreateListener.isOpenSearchPanel()) {
			// An open filter panel closes first.
			mOnSearchViewCreateListener.performCloseSearchPanel();
		} else {
			// Closes the screen on top of the fragment's stack; at its bottom screen the activity
			// finishes.
			getTrainingFragment().backPressed();
		}
	}
}
