/*
 * Drives the app under Robolectric against a StubServer to test sharing, network sign-in, adverts,
 * analytics and screens hosted by hand. Each test signs in through Program, acts on real
 * activities and fragments, then checks several things: what reached the server, the toasts and
 * logs, or the posts recorded in FacebookFacade and Api. Those recorders are static, so tests that
 * read them clear them first. VK and Twitter sign-in is driven by hand: the auth activity is taken
 * with Program.next or opened from its recorded intent, its web client is fed a redirect URL, and
 * its result is handed back to the caller. MoPub acts as the advert listener, and photoChosen
 * prepares the upload screen for two tests.
 */
package com.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mopub.nativeads.BaseForwardingNativeAd;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.GymNative;
import com.mopub.nativeads.NativeErrorCode;
import com.nostra13.socialsharing.facebook.FacebookFacade;
import com.perm.kate.api.Api;
import com.perm.kate.api.Auth;
import com.training.fragment.BeforeAndAfter;
import com.training.fragment.Chats;
import com.training.fragment.GalleryBeforeAfter;
import com.training.fragment.GalleryUser;
import com.training.fragment.People;
import com.training.fragment.Photo;
import com.training.fragment.TrainingFragment;
import com.training.programs.R;
import com.training.service.net.rest.GymRetrofitSpiceService;
import com.training.tracker.activities.ExerciseActivity;
import com.training.tracker.activities.networkauth.SocialNetworkProfiles;
import com.training.tracker.activities.networkauth.TwitAuthActivity;
import com.training.tracker.activities.networkauth.VkAuthActivity;
import com.training.tracker.data.Result;
import com.training.utils.TempData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Sharing to the social networks, their sign-in, the adverts, and the screens with no place. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	/**
	 * One entry is shared to all three networks at once. The test checks the publish toast and the
	 * Facebook post first. It then walks the two sign-in screens in the order Program.next returns
	 * them, and finally reads the stored result back from the results tab.
	 */
	@Test
	public void entryPublishedAsResultAndShared() {
		Program.server();
		// The recorders are static and outlive a test, so earlier posts are cleared before
		// anything is counted.
		FacebookFacade.clearPublishedMessages();
		Api.clearWallPosts();
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		home.findViewById(R.id.trackerButton).performClick();
		ExerciseActivity log = ToolsTest.openLog(Program.next(home), "Bench press");
		// addEntry is given a null view; the entry dialog that opens is filled with 80, 5 and an
		// empty third field.
		log.addEntry(null);
		ToolsTest.entry(ShadowAlertDialog.getLatestAlertDialog(), "80", "5", "");
		ListView entries = (ListView) log.findViewById(android.R.id.list);
		// The context menu item share_entry on the first row opens the share dialog read just
		// below.
		ToolsTest.contextItem(entries.getChildAt(0), R.id.share_entry);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) share.findViewById(R.id.comment)).setText("Intervals & hills + 5%");
		((EditText) share.findViewById(R.id.location)).setText("Gym One & Two");
		// The three network icons are clicked before the positive button, so the one share reaches
		// each network.
		share.findViewById(R.id.vkImageView).performClick();
		share.findViewById(R.id.fbImageView).performClick();
		share.findViewById(R.id.twImageView).performClick();
		share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The publish toast is awaited first, then the Facebook post, whose message is the
		// exercise name.
		Program.await(() -> log.getString(R.string.result_published).equals(ShadowToast.getTextOfLatestToast()));
		Program.await(() -> !FacebookFacade.getPublishedMessages().isEmpty());
		FacebookFacade.PublishedMessage facebook = FacebookFacade.getPublishedMessages().get(0);
		assertEquals("Bench press", facebook.message);
		// This link is what VK must attach later, which ties both posts to the same published
		// result.
		String link = facebook.link;

		// Twitter (started last) cannot be reached here: its sign-in says so and closes
		TwitAuthActivity twitter = Program.next(log);
		Program.await(twitter::isFinishing);
		assertEquals(twitter.getString(R.string.error_1), ShadowToast.getTextOfLatestToast());
		// A failed Twitter sign-in leaves no Twitter token stored.
		assertNull(new SocialNetworkProfiles(twitter).getToken(SocialNetworkProfiles.Network.TWITTER));

		// VK: signed in through its page, then the post follows
		VkAuthActivity vk = Program.next(log);
		WebView page = (WebView) vk.findViewById(R.id.webView);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://oauth.vk.com/authorize"));
		// The page load is simulated by handing the web client the redirect URL with a token in
		// its fragment. user_id 42 becomes the wall post's owner, and vk-token becomes the stored
		// VK token.
		shadowOf(page).getWebViewClient().onPageStarted(page, Auth.redirect_url + "#access_token=vk-token&expires_in=0&user_id=42", null);
		Program.await(() -> !Api.getWallPosts().isEmpty());
		assertEquals(42, Api.getWallPosts().get(0).ownerId);
		assertEquals(link, Api.getWallPosts().get(0).attachments.get(0));
		assertEquals("vk-token", new SocialNetworkProfiles(vk).getToken(SocialNetworkProfiles.Network.VK));
		// The VK screen closes itself once the token has been read.
		assertTrue(vk.isFinishing());

		// the results tab shows it
		log.startRootActivity(null);
		RootActivity again = Program.next(log);
		ViewPager pages = (ViewPager) again.findViewById(R.id.viewpager);
		// Page 2 of the ViewPager holds the results list.
		pages.setCurrentItem(2);
		ListView results = (ListView) again.findViewById(R.id.results_list);
		// More than one row is awaited. Row 0 is read as the new result, and its comment and
		// location keep &, + and % exactly as typed.
		Program.await(() -> results.getAdapter().getCount() > 1);
		Result result = (Result) results.getAdapter().getItem(0);
		assertEquals("Bench press", result.getName());
		assertEquals("Intervals & hills + 5%", result.getUserComment());
		assertEquals("Gym One & Two", result.getLocation());
	}

	@Test
	public void anEntrySharedWithNoNetworkIsNotCalledPublished() {
		// The server is stopped after the share dialog opens but before it is confirmed, so the
		// share request fails.
		StubServer server = Program.server();
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		home.findViewById(R.id.trackerButton).performClick();
		ExerciseActivity log = ToolsTest.openLog(Program.next(home), "Bench press");
		log.addEntry(null);
		ToolsTest.entry(ShadowAlertDialog.getLatestAlertDialog(), "80", "5", "");
		ToolsTest.contextItem(((ListView) log.findViewById(android.R.id.list)).getChildAt(0), R.id.share_entry);
		server.stop();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// showedToast looks at every toast shown so far, not only the latest, so the later
		// assertFalse covers the whole run.
		Program.await(() -> ShadowToast.showedToast(log.getString(R.string.error_1)));
		// settle lets any late callbacks finish before the test checks that no publish toast ever
		// appeared.
		Program.settle();
		assertFalse(ShadowToast.showedToast(log.getString(R.string.result_published)));
	}

	/** The photo upload screen, opened as the gallery tab opens it, with a photo from the gallery and a title. */
	static AddGalleryNewFourPhotosActivity photoChosen(String title) throws Exception {
		AddGalleryNewFourPhotosActivity upload = Program.open(AddGalleryNewFourPhotosActivity.class);
		// The first photo slot opens a chooser dialog; its item 1 is the gallery choice this
		// helper takes.
		upload.findViewById(R.id.sendImageView0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		// The pick intent is only peeked, so it stays recorded, and it serves as the request when
		// the result is delivered.
		Intent pick = shadowOf(upload).peekNextStartedActivityForResult().intent;
		// A 40x30 bitmap is encoded as PNG at quality 100. It is registered under a content URI,
		// so the screen reads these bytes when it opens that URI through its content resolver.
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(upload.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// The picked URI comes back as the result's data, as a gallery pick would return it.
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		((EditText) upload.findViewById(R.id.headerEditText)).setText(title);
		return upload;
	}

	@Test
	public void photoUploadSignsInToEachNetwork() throws Exception {
		StubServer server = Program.server();
		FacebookFacade.clearPublishedMessages();
		Api.clearWallPosts();
		Program.signIn("anna@example.org", "anna123");
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		AddGalleryNewFourPhotosActivity upload = photoChosen("Week one");
		upload.findViewById(R.id.vkImageView).performClick();
		upload.findViewById(R.id.fbImageView).performClick();
		upload.findViewById(R.id.twImageView).performClick();
		upload.findViewById(R.id.sendButton).performClick();
		// Two things are awaited together: a sign-in screen started for a result, and the Facebook
		// post carrying the title as its message.
		Program.await(() -> shadowOf(upload).peekNextStartedActivityForResult() != null && !FacebookFacade.getPublishedMessages().isEmpty());
		assertEquals("Week one", FacebookFacade.getPublishedMessages().get(0).message);
		// The one chosen photo reached the server as exactly one file.
		assertEquals(1, server.fileCount());

		// Screens started for a result are taken in order, Twitter's first and then VK's. Each is
		// opened by hand from its intent, and its result code is passed back with receiveResult.
		ShadowActivity.IntentForResult twitterIntent = shadowOf(upload).getNextStartedActivityForResult();
		TwitAuthActivity twitter = Program.open(TwitAuthActivity.class, twitterIntent.intent);
		// Twitter is handed the path of a .jpeg file to post.
		assertTrue(twitterIntent.intent.getStringExtra(TwitAuthActivity.PARAM_IMAGE_PATH).endsWith(".jpeg"));
		Program.await(twitter::isFinishing);
		shadowOf(upload).receiveResult(twitterIntent.intent, shadowOf(twitter).getResultCode(), null);

		// the user declines on VK's page: nothing is kept or posted
		ShadowActivity.IntentForResult vkIntent = shadowOf(upload).getNextStartedActivityForResult();
		VkAuthActivity vk = Program.open(VkAuthActivity.class, vkIntent.intent);
		WebView page = (WebView) vk.findViewById(R.id.webView);
		// The redirect carries error=access_denied in place of a token.
		shadowOf(page).getWebViewClient().onPageStarted(page, Auth.redirect_url + "#error=access_denied", null);
		assertTrue(vk.isFinishing());
		assertNull(new SocialNetworkProfiles(vk).getToken(SocialNetworkProfiles.Network.VK));
		shadowOf(upload).receiveResult(vkIntent.intent, shadowOf(vk).getResultCode(), null);
		// With both sign-ins answered, the upload screen finishes and reports success, even though
		// VK got no wall post.
		Program.await(upload::isFinishing);
		assertEquals(upload.getString(R.string.add_photo_share_success), ShadowToast.getTextOfLatestToast());
		assertTrue(Api.getWallPosts().isEmpty());
	}

	/** Plays MoPub's part: it loads the network named in its settings. */
	static class MoPub extends GymNative implements CustomEventNative.CustomEventNativeListener {
		/**
		 * Every callback, success or failure, is appended here in arrival order; tests read
		 * element 0.
		 */
		final List<Object> results = new ArrayList<>();

		MoPub(Context context, String advertId) {
			// Empty local extras are passed with server extras holding one advert_id entry, which
			// picks the network to load; this object is its own listener.
			loadNativeAd(context, this, new HashMap<String, Object>(), Collections.singletonMap("advert_id", advertId));
		}

		@Override
		public void onNativeAdLoaded(BaseForwardingNativeAd nativeAd) {
			results.add(nativeAd);
		}

		@Override
		public void onNativeAdFailed(NativeErrorCode errorCode) {
			results.add(errorCode);
		}

		/** The loaded advert shown in a view and tapped. */
		BaseForwardingNativeAd tap(Context context) {
			// The first result is cast to an ad, so a recorded error code makes this throw
			// ClassCastException.
			Program.await(() -> !results.isEmpty());
			BaseForwardingNativeAd ad = (BaseForwardingNativeAd) results.get(0);
			FrameLayout view = new FrameLayout(context);
			TextView title = new TextView(context);
			view.addView(title);
			// prepare attaches the ad to the FrameLayout, and the child TextView is clicked.
			// Idling the main looper then runs the work the click posted before the caller looks
			// for a started activity.
			ad.prepare(view);
			title.performClick();
			ShadowLooper.idleMainLooper();
			return ad;
		}
	}

	@Test
	public void advertsOpenTheirScreenOrLink() {
		Program.server();
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		// Robolectric creates no service on bindService: the one RoboSpice binds is made here
		shadowOf(home.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(home, GymRetrofitSpiceService.class),
				Robolectric.setupService(GymRetrofitSpiceService.class).onBind(null));
		// ad_product leads to ProductActivity with product id 1 and shop id 3, while ad_link leads
		// to a VIEW intent on a web address.
		BaseForwardingNativeAd ad = new MoPub(home, "ad_product").tap(home);
		assertEquals("Gold Whey sale", ad.getTitle());
		assertEquals("Buy", ad.getCallToAction());
		Intent product = shadowOf(home).getNextStartedActivity();
		assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(1L, product.getLongExtra(ProductActivity.PARAM_PRODUCT_ID, 0));
		assertEquals(3L, product.getLongExtra(ProductActivity.PARAM_SHOP_ID, 0));
		new MoPub(home, "ad_link").tap(home);
		Intent link = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.training-app.example/", link.getDataString());

		// ad_none fails later, so its result is awaited. An empty id fails during loadNativeAd
		// itself, because its result is read right after the constructor with no wait.
		MoPub unknown = new MoPub(home, "ad_none");
		Program.await(() -> !unknown.results.isEmpty());
		assertEquals(NativeErrorCode.NETWORK_INVALID_STATE, unknown.results.get(0));
		assertEquals(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR, new MoPub(home, "").results.get(0));
	}

	@Test
	public void analyticsCrashReportsAndRatingPrompt() {
		Program.server();
		Program.signIn("anna@example.org", "anna123");
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		// The login screen's view is logged under the Analytics tag, with its class name in the cd
		// parameter.
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(hit -> hit.msg.contains("&cd=" + LoginActivity.class.getName())));

		EditProfileActivity edit = Program.open(EditProfileActivity.class);
		ImageView avatar = (ImageView) edit.findViewById(R.id.editAvatar);
		// The test waits until the avatar has loaded as a BitmapDrawable before pressing save,
		// which sits in the action bar's custom view.
		Program.await(() -> avatar.getDrawable() instanceof BitmapDrawable);
		edit.getSupportActionBar().getCustomView().findViewById(R.id.saveButton).performClick();
		Program.await(() -> ShadowLog.getLogsForTag("EditProfileActivity").stream().anyMatch(log -> log.msg.startsWith("Process update profile")));

		// a new process counts one launch when the manual opens
		ReflectionHelpers.setStaticField(ManualActivity.class, "isShowAppirater", false);
		ManualActivity manual = ToolsTest.fromLauncher(R.id.manualButton);
		assertEquals(1, manual.getSharedPreferences("appirater", Context.MODE_PRIVATE).getInt("launch_count", 0));
		Program.open(ManualActivity.class);
		// Opening the manual again without resetting the static flag leaves the stored
		// launch_count at 1.
		assertEquals(1, manual.getSharedPreferences("appirater", Context.MODE_PRIVATE).getInt("launch_count", 0));
	}

	@Test
	public void screensWithNoPlaceCanBeHosted() throws Exception {
		Program.server();
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		int anna = TempData.getInstance().getMyProfile().getId();
		// A before/after photo is uploaded first, so the lists below have a post titled Before and
		// after.
		AddGalleryNewFourPhotosActivity upload = photoChosen("Before and after");
		upload.findViewById(R.id.sendButton).performClick();
		Program.await(upload::isFinishing);
		TrainingFragment training = home.getTrainingFragment();
		// Each screen is added to the training fragment's child manager with commitNow and awaited
		// until resumed. The looper is then idled so its posted work runs before the next screen
		// is added.
		for (Fragment screen : new Fragment[] {new BeforeAndAfter(), new Photo(), new Chats(), People.newInstance(anna),
				GalleryUser.newInstance(anna)}) {
			training.getChildFragmentManager().beginTransaction().add(R.id.fragment_content_view, screen).commitNow();
			Program.await(() -> screen.isResumed());
			ShadowLooper.idleMainLooper();
		}
		// a user's before/after posts; a post's comments open its details
		GalleryBeforeAfter posts = GalleryBeforeAfter.newInstance(anna);
		training.getChildFragmentManager().beginTransaction().add(R.id.fragment_content_view, posts).commitNow();
		View comments = posts.getView().findViewById(R.id.photo_comments);
		// the listener comes with the first post shown
		Program.await(comments::hasOnClickListeners);
		comments.performClick();
		// Tapping the comments adds a details fragment under the tag beforedetail, whose title
		// shows the uploaded title.
		Program.await(() -> training.getChildFragmentManager().findFragmentByTag("beforedetail") != null);
		ShadowLooper.idleMainLooper();
		assertEquals("Before and after", ((TextView) home.findViewById(R.id.beforeDetailTitle)).getText().toString());
	}

	@Test
	public void chatsRefreshOnceAndAreFlungWhileARefreshWaits() {
		StubServer server = Program.server();
		int anna = server.userIdOfEmail("anna@example.org");
		// Ten new users each send one message, so the chat list grows past ten rows.
		for (int i = 1; i <= 10; i++) {
			MessagesTest.send(server, server.createUser("u" + i + "@example.org", "pwd", "User " + i, "male"), anna, "Hi");
		}
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		Chats chats = new Chats();
		home.getTrainingFragment().getChildFragmentManager().beginTransaction().add(R.id.fragment_content_view, chats).commitNow();
		ListView list = ((PullToRefreshListView) chats.getView().findViewById(R.id.listView)).getRefreshableView();
		Program.await(() -> list.getAdapter().getCount() > 10);
		Program.settle();
		// The settled count is kept to show that a second refresh adds no duplicate rows.
		int rows = list.getAdapter().getCount();

		// pulled, and refreshed from outside while that load runs
		chats.refreshPage();
		// Chats.refresh is static; here it is called while the load started by refreshPage is
		// still running.
		Chats.refresh();
		Program.settle();
		assertEquals(rows, list.getAdapter().getCount());

		// pulled with no answer, and flung meanwhile
		server.stop();
		chats.refreshPage();
		list.fling(2000);
		Program.settle();
	}

	@Test
	public void peopleRecreatedWithTheScreenShowsTheSameUser() {
		Program.server();
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		home.getTrainingFragment().getChildFragmentManager().beginTransaction()
				.add(R.id.fragment_content_view, People.newInstance(TempData.getInstance().getMyProfile().getId())).commitNow();
		// recreate rebuilds the activity and its fragments as on a rotation. The restored People
		// fragment is found by type, and it must show the same user's city.
		RootActivity turned = Program.controller(home).recreate().get();
		View people = turned.getTrainingFragment().getChildFragmentManager().getFragments().stream()
				.filter(screen -> screen instanceof People).findFirst().get().getView();
		Program.await(() -> "Madrid".equals(((TextView) people.findViewById(R.id.profileCity)).getText().toString()));
	}

	@Test
	public void beforeAndAfterAndPhotoListsRefreshAndRebindTheirRows() {
		StubServer server = Program.server();
		int anna = server.userIdOfEmail("anna@example.org");
		// Twenty two-photo before/after posts and twenty one-photo photos are added, then one
		// single-photo before/after post is added last.
		for (int i = 1; i <= 20; i++) {
			server.addItem(anna, 'G', "Before and after " + i, 2);
			server.addItem(anna, 'P', "Photo " + i, 1);
		}
		server.addItem(anna, 'G', "One photo", 1);
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		BeforeAndAfter befores = new BeforeAndAfter();
		Photo photos = new Photo();
		home.getTrainingFragment().getChildFragmentManager().beginTransaction().add(R.id.fragment_content_view, befores)
				.add(R.id.fragment_content_view, photos).commitNow();
		PullToRefreshListView beforeList = (PullToRefreshListView) befores.getView().findViewById(R.id.listView);
		PullToRefreshGridView photoGrid = (PullToRefreshGridView) photos.getView().findViewById(R.id.gridView);
		ListView list = beforeList.getRefreshableView();
		// The grid must hold exactly 20 cells, while the list only needs more than ten rows.
		Program.await(() -> list.getAdapter().getCount() > 10 && photoGrid.getRefreshableView().getCount() == 20);
		Program.settle();
		// a row shown again for a post with one photo keeps no date of the last one
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		list.getAdapter().getView(list.getHeaderViewsCount(), row, list);
		assertEquals("", ((TextView) row.findViewById(R.id.before_image_date_1)).getText().toString());

		// each list pulled to refresh while the user scrolls on
		for (PullToRefreshBase<?> pulled : new PullToRefreshBase<?>[] {beforeList, photoGrid}) {
			// The private mOnRefreshListener field is read reflectively and called directly, and
			// the list then scrolls 400 pixels while the refresh is pending; nothing is asserted
			// beyond the lack of an exception.
			ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<View>>getField(pulled, "mOnRefreshListener").onRefresh(null);
			((AbsListView) pulled.getRefreshableView()).scrollListBy(400);
			Program.settle();
		}
	}

	@Test
	public void screensWithNoPlaceSurviveARotationAndFailedRequests() {
		StubServer server = Program.server();
		int anna = server.userIdOfEmail("anna@example.org");
		// One post gets two photos and 21 comments, and 21 photos are added, so each list has a
		// first page of 20 and one more item after it.
		int post = server.addItem(anna, 'G', "Before and after", 2);
		Program.comments(server, post, 21);
		for (int i = 1; i <= 21; i++) {
			server.addItem(anna, 'P', "Photo " + i, 1);
		}
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		FragmentManager screens = home.getTrainingFragment().getChildFragmentManager();
		// The tags let each fragment be found again after the recreate below.
		screens.beginTransaction().add(R.id.fragment_content_view, new Photo(), "photo")
				.add(R.id.fragment_content_view, GalleryUser.newInstance(anna), "gallery")
				.add(R.id.fragment_content_view, GalleryBeforeAfter.newInstance(anna), "befores").commitNow();
		View befores = screens.findFragmentByTag("befores").getView();
		Program.await(befores.findViewById(R.id.photo_comments)::hasOnClickListeners);
		befores.findViewById(R.id.photo_comments).performClick();
		Program.await(() -> screens.findFragmentByTag("beforedetail") != null);
		ListView comments = (ListView) screens.findFragmentByTag("beforedetail").getView().findViewById(R.id.listView);
		Program.await(() -> comments.getAdapter().getCount() == 22);
		// a long press on the post's own row (the header) offers nothing
		comments.getOnItemLongClickListener().onItemLongClick(comments, null, 0, 0);
		Program.settle();

		// recreated by the system, as on a rotation: the post shows again, the galleries page on
		FragmentManager restored = Program.controller(home).recreate().get().getTrainingFragment().getChildFragmentManager();
		// The test waits until the restored details fragment has a view and shows the post's title
		// again.
		Program.await(() -> restored.findFragmentByTag("beforedetail").getView() != null
				&& ((TextView) restored.findFragmentByTag("beforedetail").getView().findViewById(R.id.beforeDetailTitle)).getText().toString().equals("Before and after"));
		ViewPager pager = (ViewPager) restored.findFragmentByTag("gallery").getView().findViewById(R.id.galleryPager);
		// The pager comes back with the first 20 photos; moving to index 19, the last one, loads
		// the 21st.
		assertEquals(20, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, restored.findFragmentByTag("gallery").getView().findViewById(R.id.informationLayout).getVisibility());
		pager.setCurrentItem(19);
		Program.await(() -> pager.getAdapter().getCount() == 21);
		PullToRefreshGridView grid = (PullToRefreshGridView) restored.findFragmentByTag("photo").getView().findViewById(R.id.gridView);
		// onScroll is called with first visible 14, 6 visible and 20 in total. Since 14 + 6
		// reaches the end, the next page loads and the grid grows to 21.
		grid.onScroll(grid.getRefreshableView(), 14, 6, 20);
		Program.await(() -> grid.getRefreshableView().getCount() == 21);
		// the gallery is left while a photo's details are on their way: nothing opens
		Program.answered("PHOTO http.*", () -> {
			restored.findFragmentByTag("gallery").getView().findViewById(R.id.photo_comments).performClick();
			restored.beginTransaction().remove(restored.findFragmentByTag("gallery")).commitNow();
		});
		assertNull(restored.findFragmentByTag("photodetail"));

		// with the server gone a page of the post's comments fails: the footer stops, the next scroll asks again
		ListView restoredComments = (ListView) restored.findFragmentByTag("beforedetail").getView().findViewById(R.id.listView);
		Program.await(() -> restoredComments.getAdapter().getCount() == 22);
		// Stopping the server makes the next request for a page of comments fail.
		server.stop();
		Program.failedCommentPages(restoredComments);
	}
}
