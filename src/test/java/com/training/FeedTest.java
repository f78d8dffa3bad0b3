/*
 * Drives the app's screens under Robolectric against a StubServer. Each test seeds the server with
 * users and items, signs in through Program.signIn and opens a tab with Program.page. It then
 * clicks, scrolls, searches and answers dialogs, and checks both what the views show and what the
 * server has recorded. Several tests stop the server or recreate an activity to check that a
 * screen keeps or reloads its content. The private helpers read list rows or stacked fragments by
 * tag, so the assertions can compare whole lists as one joined string.
 */
package com.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.training.fragment.Main;
import com.training.fragment.Posts;
import com.training.fragment.TrainingFragment;
import com.training.fragment.Users;
import com.training.model.app.Comment;
import com.training.programs.R;
import com.training.tracker.activities.ShowExercisesListActivity;
import com.training.tracker.data.Post;
import com.training.tracker.data.Result;
import com.training.utils.TempData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The results tab and a result, the articles tab and an article, another user's profile. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	@Test
	public void resultsTabFiltersLikesConfirmsDeletesAndOpensAResult() {
		// The first addItem argument is the owning user's id; user 1 is the one signed in below,
		// so "mine" is the own result and "his" belongs to user 2.
		StubServer server = Program.server();
		int mine = server.addItem(1, 'R', "Squat", 0);
		int his = server.addItem(2, 'R', "Deadlift", 0);
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		Main results = Program.page(home, 2);
		ListView list = (ListView) results.getView().findViewById(R.id.results_list);
		// The expected order puts the item added later first.
		Program.await(() -> names(list).equals("Deadlift, Squat"));
		Program.search(home, "", 2); // my
		Program.await(() -> names(list).equals("Squat"));
		Program.search(home, "", 1, 2); // all, male
		Program.await(() -> names(list).equals("Deadlift"));
		// A keyword with "&" must find nothing, which shows it is matched as a whole rather than
		// split.
		Program.search(home, "Deadlift & squat", 0); // the whole text is the keyword
		Program.settle();
		assertEquals("", names(list));
		Program.search(home, "", 0);
		Program.await(() -> names(list).equals("Deadlift, Squat"));

		// Row 0 is the other user's Deadlift; liking and confirming it record the signed-in user's
		// id 1 on the server item.
		View row = list.getAdapter().getView(0, null, list);
		TextView like = (TextView) row.findViewById(R.id.like);
		like.performClick();
		Program.await(() -> like.getText().toString().equals("1"));
		assertEquals(List.of(1), server.item(his).get("likes"));
		row.findViewById(R.id.confirm).performClick();
		Program.await(() -> ((TextView) row.findViewById(R.id.confirm)).getText().toString().equals("1"));
		assertEquals(List.of(1), server.item(his).get("confirms"));
		// Row 1 is the user's own Squat, and confirming it is refused with a toast instead of a
		// request.
		list.getAdapter().getView(1, null, list).findViewById(R.id.confirm).performClick();
		Program.await(() -> "you cannot confirm your own result".equals(ShadowToast.getTextOfLatestToast()));

		// A long click on the own result asks for confirmation; the positive answer deletes it
		// both on the server and from the list.
		list.getAdapter().getView(1, null, list).performLongClick();
		Program.answer(AlertDialog.BUTTON_POSITIVE);
		Program.await(() -> server.item(mine) == null && names(list).equals("Deadlift"));

		// With Squat gone, row 0 is Deadlift, and a click opens ResultActivity for it.
		list.getAdapter().getView(0, null, list).performClick();
		ResultActivity result = Program.next(home);
		assertEquals("Deadlift", ((TextView) result.findViewById(R.id.exercise)).getText().toString());
		((EditText) result.findViewById(R.id.add_text)).setText("Squat & bench next + 5%");
		// addComment is called straight with a null view, so the handler must not need the clicked
		// view.
		result.addComment(null);
		ListView comments = (ListView) result.findViewById(android.R.id.list);
		Program.await(() -> comments.getItemAtPosition(0) instanceof Comment);
		// The text containing &, + and % must reach the server unchanged.
		assertEquals(List.of("Squat & bench next + 5%"), server.item(his).get("comments"));
		// A long click on comment 0 followed by the positive answer removes the comment from the
		// server item.
		comments.getOnItemLongClickListener().onItemLongClick(comments, null, 0, 0);
		Program.answer(AlertDialog.BUTTON_POSITIVE);
		Program.await(() -> ((List<?>) server.item(his).get("comments")).isEmpty());

		results.getView().findViewById(R.id.addButton).performClick();
		Program.answer(AlertDialog.BUTTON_POSITIVE);
		// The add button's confirmed dialog starts the exercise list screen.
		assertEquals(ShowExercisesListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resultsTabPagesThroughARefreshAndFailedRequests() {
		StubServer server = Program.server();
		for (int i = 1; i <= 20; i++) {
			server.addItem(2, 'R', "Lift " + i, 0);
		}
		// Lift 21 belongs to a new user whose last createUser argument is "undefined", and it is
		// listed at position 0.
		server.addItem(server.createUser("carl@example.org", "carl123", "Carl", "undefined"), 'R', "Lift 21", 0);
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		Main results = Program.page(home, 2);
		ListView list = (ListView) results.getView().findViewById(R.id.results_list);
		Program.await(() -> list.getAdapter().getCount() == 21);
		// a row shown again for a user with no sex given shows no sex icon
		View row = list.getAdapter().getView(1, null, list);
		// Position 1's view is handed back as the recycled view for position 0, so the sex icon
		// left from the previous row must be cleared for the user with no sex given.
		list.getAdapter().getView(0, row, list);
		assertNull(((ImageView) row.findViewById(R.id.sex)).getDrawable());

		// pulled to refresh while the next page is on its way: the fresh first page alone shows
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// The refresh listener is read from the SwipeRefreshLayout's private mListener field,
		// since the layout exposes no getter for it.
		SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(results.getView().findViewById(R.id.swipe_container), "mListener");
		Program.answered("SHARE_ENTRY http.*&page=1&.*", () -> {
			// First visible 15 plus 6 visible rows equals the total of 21, which reaches the end
			// of the list and asks for the next page before the refresh runs.
			scroll.onScroll(list, 15, 6, 21);
			refresh.onRefresh();
		});
		// The late next page is not appended, so the refreshed first page stays with 21 rows and
		// Lift 21 on top.
		assertEquals("Lift 21", ((Result) list.getItemAtPosition(0)).getName());
		assertEquals(21, list.getAdapter().getCount());

		// with the server gone a refresh keeps the list, and each scroll to the end asks again
		server.stop();
		Program.answered("SHARE_ENTRY http.*", refresh::onRefresh);
		assertEquals(21, list.getAdapter().getCount());
		// Scrolling to the end twice with the server gone checks that a failed page request does
		// not stop later ones.
		Program.answered("SHARE_ENTRY http.*", () -> scroll.onScroll(list, 15, 6, 21));
		Program.answered("SHARE_ENTRY http.*", () -> scroll.onScroll(list, 15, 6, 21));
	}

	@Test
	public void articlesTabFiltersLikesAndAnArticleTakesCommentsAndShares() {
		StubServer server = Program.server();
		// Four apps are registered for plain text ACTION_SEND, but the article later shows only
		// three share buttons, so one of them is filtered out.
		for (String app : new String[] {"com.twitter.android", "com.vkontakte.android", "com.example.notes", "com.twitter.android.lite"}) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = app;
			info.activityInfo.name = app + ".Share";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
		}
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		Posts posts = Program.page(home, 3);
		ListView list = (ListView) posts.getView().findViewById(R.id.listView);
		// The four titles come from the articles the stub server starts with.
		Program.await(() -> titles(list).equals("Eating before training, Do you need protein powder?, "
				+ "Interval running for beginners, Five rules of the deadlift"));
		Program.search(home, "", 1, 2); // Training, Cardio
		Program.await(() -> titles(list).equals("Interval running for beginners"));
		// Like the results tab, a keyword with "&" is matched whole and finds nothing, while
		// "protein" alone finds one article.
		Program.search(home, "protein & creatine", 0); // the whole text is the keyword
		Program.settle();
		assertEquals("", titles(list));
		Program.search(home, "protein", 0);
		Program.await(() -> titles(list).equals("Do you need protein powder?"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.post_likes).performClick();
		// Article 103 is the one left by the protein search, and liking it adds user 1.
		Program.await(() -> server.item(103).get("likes").equals(List.of(1)));

		list.performItemClick(null, 0, 0);
		// The article opens as a fragment tagged postdetail in the training stack's child fragment
		// manager.
		Program.await(() -> home.getTrainingFragment().getChildFragmentManager().findFragmentByTag("postdetail") != null);
		View article = home.getTrainingFragment().getChildFragmentManager().findFragmentByTag("postdetail").getView();
		ListView comments = (ListView) article.findViewById(R.id.listView);
		// Adapter position 0 is the article header, so comments start at position 1.
		View header = comments.getAdapter().getView(0, null, comments);
		Program.await(() -> ((TextView) header.findViewById(R.id.post_detail_title)).getText().toString().equals("Do you need protein powder?"));
		assertTrue(shadowOf((WebView) header.findViewById(R.id.post_detail_content)).getLastLoadDataWithBaseURL().data.contains("ordinary food"));
		TextView likes = (TextView) header.findViewById(R.id.post_detail_like_count);
		// The count still shows the like added in the list, and clicking it again withdraws it on
		// the server.
		assertEquals("1", likes.getText().toString());
		likes.performClick();
		Program.await(() -> ((List<?>) server.item(103).get("likes")).isEmpty());

		((EditText) article.findViewById(R.id.add_text)).setText("Brace & breathe");
		article.findViewById(R.id.add_btn).performClick();
		// The new comment appears at position 1, below the header.
		Program.await(() -> comments.getItemAtPosition(1) instanceof Comment);
		assertEquals(List.of("Brace & breathe"), server.item(103).get("comments"));
		comments.getOnItemLongClickListener().onItemLongClick(comments, null, 1, 1);
		Program.answer(AlertDialog.BUTTON_POSITIVE);
		Program.await(() -> ((List<?>) server.item(103).get("comments")).isEmpty());

		ViewGroup networks = (ViewGroup) article.findViewById(R.id.networksLayout);
		assertEquals(3, networks.getChildCount());
		// After the share button, the second network button must start an intent aimed at the
		// package asserted below and carry the article's share link.
		article.findViewById(R.id.shareButton).performClick();
		networks.getChildAt(1).performClick();
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals("com.vkontakte.android", share.getPackage());
		assertEquals("http://api.example/share/103", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void articlesAndCommentsSurviveFailedRequests() {
		StubServer server = Program.server();
		// Seeds 21 comments on article 103 so that the comment list can page.
		Program.comments(server, 103, 21);
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		Posts posts = Program.page(home, 3);
		ListView list = (ListView) posts.getView().findViewById(R.id.listView);
		Program.await(() -> titles(list).startsWith("Eating before training, Do you need protein powder?"));
		// Position 1 is article 103, which now has the seeded comments.
		list.performItemClick(null, 1, 1);
		ListView comments = (ListView) shown(home.getTrainingFragment(), "postdetail").findViewById(R.id.listView);
		// 22 is the header plus the 21 comments.
		Program.await(() -> comments.getAdapter().getCount() == 22 && shadowOf(comments).getOnScrollListener() != null); // with the article shown

		// with the server gone a page of comments fails: the footer stops, the next scroll asks again
		server.stop();
		Program.failedCommentPages(comments);
		// a refresh of the list that fails keeps the articles shown
		home.onBackPressed();
		Program.answered("POSTS http.*", () -> Program.search(home, ""));
		assertTrue(titles(list).startsWith("Eating before training, Do you need protein powder?"));
		// an article that cannot be loaded says so
		list.performItemClick(null, 0, 0);
		Program.await(() -> home.getString(R.string.error_1).equals(ShadowToast.getTextOfLatestToast()));
		// The failed load must hide the article screen's progress bar as well as show the error
		// toast.
		assertEquals(View.GONE, shown(home.getTrainingFragment(), "postdetail").findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void anotherUsersProfileFollowsBlocksMessagesAndShowsTheirGalleries() {
		StubServer server = Program.server();
		// Items are seeded for user 2: two photos and one before-and-after entry.
		int selfie = server.addItem(2, 'P', "Gym selfie", 1);
		int podium = server.addItem(2, 'P', "Podium", 1);
		int cut = server.addItem(2, 'G', "Cut 12 weeks", 2);
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		TrainingFragment stack = home.getTrainingFragment();
		Users users = Program.page(home, 1);
		ListView people = (ListView) users.getView().findViewById(R.id.listView);
		// The expected count of three is the number of users the stub server lists.
		Program.await(() -> people.getAdapter().getCount() == 3);
		people.performItemClick(null, 0, 0); // Boris
		View profile = shown(stack, "peopledetail");
		Program.await(() -> ((TextView) profile.findViewById(R.id.profileCity)).getText().toString().equals("Moscow"));
		assertEquals("Powerlifting", ((TextView) profile.findViewById(R.id.profileSport)).getText().toString());

		// Follow toggles: the first click adds user 2 to user 1's following list, and the second
		// click removes it.
		profile.findViewById(R.id.profileBtnFollow).performClick();
		Program.await(() -> server.relations(1).get("following").equals(List.of(2)));
		profile.findViewById(R.id.profileBtnFollow).performClick();
		Program.await(() -> ((List<?>) server.relations(1).get("following")).isEmpty());
		// Blocking is confirmed through a dialog, and the button's text then switches to the
		// unblock label.
		profile.findViewById(R.id.blockLayout).performClick();
		Program.answer(AlertDialog.BUTTON_POSITIVE);
		Program.await(() -> server.relations(1).get("blocked").equals(List.of(2))
				&& ((TextView) profile.findViewById(R.id.blockTextView)).getText().toString().equals(home.getString(R.string.profile_unblock_user)));
		profile.findViewById(R.id.blockLayout).performClick();
		Program.answer(AlertDialog.BUTTON_POSITIVE);
		Program.await(() -> ((List<?>) server.relations(1).get("blocked")).isEmpty());
		// The message button stacks the message history screen, and going back returns to the
		// profile.
		profile.findViewById(R.id.sendMessageImageButton).performClick();
		shown(stack, "messagehistory");
		home.onBackPressed();

		profile.findViewById(R.id.userGalleryLayout).performClick();
		View gallery = shown(stack, "galleryuser");
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.galleryPager);
		// The gallery shows both photos of user 2, starting with Podium, the one added later.
		Program.await(() -> pager.getAdapter().getCount() == 2);
		TextView likes = (TextView) gallery.findViewById(R.id.photo_likes);
		likes.performClick();
		Program.await(() -> server.item(podium).get("likes").equals(List.of(1)));
		pager.setCurrentItem(1);
		// The likes view follows the current page, and the selfie at page 1 has no likes.
		assertEquals("0", likes.getText().toString());
		// The comments button opens the selfie's details, where a comment is added and then
		// removed.
		gallery.findViewById(R.id.photo_comments).performClick();
		View photo = shown(stack, "photodetail");
		ListView comments = (ListView) photo.findViewById(R.id.listView);
		((EditText) photo.findViewById(R.id.add_text)).setText("Looking good");
		photo.findViewById(R.id.add_btn).performClick();
		Program.await(() -> comments.getItemAtPosition(1) instanceof Comment);
		assertEquals(List.of("Looking good"), server.item(selfie).get("comments"));
		comments.getOnItemLongClickListener().onItemLongClick(comments, null, 1, 1);
		Program.answer(AlertDialog.BUTTON_POSITIVE);
		Program.await(() -> ((List<?>) server.item(selfie).get("comments")).isEmpty());

		// Opens user 2's before-and-after gallery; its single item opens as a gallerynewmore
		// screen.
		stack.showGalleryBeforeAfter(2);
		View before = shown(stack, "gallerybeforeafter");
		Program.await(() -> ((ViewPager) before.findViewById(R.id.galleryPager)).getAdapter().getCount() == 1);
		before.findViewById(R.id.photo_comments).performClick();
		View post = shown(stack, "gallerynewmore");
		ListView postComments = (ListView) post.findViewById(R.id.listView);
		View header = postComments.getAdapter().getView(0, null, postComments);
		Program.await(() -> ((TextView) header.findViewById(R.id.beforeDetailTitle)).getText().toString().equals("Cut 12 weeks"));

		// my own gallery, from my profile: a photo opens over the screen with its comments
		int mine = server.addItem(1, 'P', "Morning run", 1);
		((ListView) home.findViewById(R.id.menulistView)).performItemClick(null, 0, 0);
		// Menu item 0 opens the user's own profile in a separate activity, whose fragments live in
		// that activity's own support fragment manager, not in the training stack.
		IActivity me = Program.next(home);
		Program.await(() -> me.findViewById(R.id.userGalleryLayout).getVisibility() == View.VISIBLE);
		me.findViewById(R.id.userGalleryLayout).performClick();
		Program.await(() -> me.findViewById(R.id.galleryPager) != null
				&& ((ViewPager) me.findViewById(R.id.galleryPager)).getAdapter().getCount() == 1);
		me.findViewById(R.id.photo_comments).performClick();
		Program.await(() -> me.getSupportFragmentManager().findFragmentByTag("gallerynewmore") != null);
		View one = me.getSupportFragmentManager().findFragmentByTag("gallerynewmore").getView();
		((EditText) one.findViewById(R.id.add_text)).setText("New record");
		one.findViewById(R.id.add_btn).performClick();
		Program.await(() -> server.item(mine).get("comments").equals(List.of("New record")));

		// a profile not opened before costs a coin: with none the purse is offered
		server.setCoins(1, 0);
		// User 3's profile has not been opened before, and the signed-in user has no coins, so the
		// positive answer leads to the purse.
		stack.showUserProfile(3);
		Program.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(PurseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// a profile recreated with the screen (turned) is still Boris's
		RootActivity turned = Program.controller(Program.open(RootActivity.class, new Intent().putExtra("showUser", 2))).recreate().get();
		View again = shown(turned.getTrainingFragment(), "peopledetail");
		Program.await(() -> ((TextView) again.findViewById(R.id.profileCity)).getText().toString().equals("Moscow"));
	}

	@Test
	public void screensOverTheHomeAndMyGallerySurviveARotationAndFailedRequests() {
		StubServer server = Program.server();
		// Twenty-one photos are seeded so that the gallery first shows 20 and loads the last one
		// when paged.
		for (int i = 1; i <= 21; i++) {
			server.addItem(2, 'P', "Photo " + i, 1);
		}
		server.addItem(2, 'G', "Cut 12 weeks", 2);
		server.addItem(1, 'P', "Morning run", 1);
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		TrainingFragment stack = home.getTrainingFragment();
		ListView articles = (ListView) ((Posts) Program.page(home, 3)).getView().findViewById(R.id.listView);
		Program.await(() -> articles.getAdapter().getCount() > 2);
		articles.performItemClick(null, 1, 1);
		stack.showGalleryUser(2);
		Program.await(() -> ((ViewPager) shown(stack, "galleryuser").findViewById(R.id.galleryPager)).getAdapter().getCount() == 20);
		shown(stack, "galleryuser").findViewById(R.id.photo_comments).performClick();
		shown(stack, "photodetail");
		stack.showGalleryBeforeAfter(2);
		Program.await(() -> ((ViewPager) shown(stack, "gallerybeforeafter").findViewById(R.id.galleryPager)).getAdapter().getCount() == 1);
		shown(stack, "gallerybeforeafter").findViewById(R.id.photo_comments).performClick();
		shown(stack, "gallerynewmore");
		// recreated by the system, as on a rotation: each screen shows its content again
		RootActivity again = Program.controller(home).recreate().get();
		TrainingFragment restack = again.getTrainingFragment();
		// Photo 21 heads the photo details because the gallery starts with the photo added last.
		Program.await(() -> header(restack.getChildFragmentManager(), "postdetail", R.id.post_detail_title).equals("Do you need protein powder?")
				&& header(restack.getChildFragmentManager(), "photodetail", R.id.beforeDetailTitle).equals("Photo 21")
				&& header(restack.getChildFragmentManager(), "gallerynewmore", R.id.beforeDetailTitle).equals("Cut 12 weeks"));
		View gallery = shown(restack, "galleryuser");
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.galleryPager);
		assertEquals(20, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.informationLayout).getVisibility());
		// Moving to index 19, the last loaded photo, pulls in the remaining one, which makes 21.
		pager.setCurrentItem(19);
		Program.await(() -> pager.getAdapter().getCount() == 21);

		// my gallery: left while a photo's details are on their way, nothing opens
		((ListView) again.findViewById(R.id.menulistView)).performItemClick(null, 0, 0);
		IActivity me = Program.next(again);
		Program.await(() -> me.findViewById(R.id.userGalleryLayout).getVisibility() == View.VISIBLE);
		me.findViewById(R.id.userGalleryLayout).performClick();
		Program.await(() -> me.findViewById(R.id.galleryPager) != null
				&& ((ViewPager) me.findViewById(R.id.galleryPager)).getAdapter().getCount() == 1);
		// Going back before the photo's details arrive must leave no gallerynewmore screen open.
		Program.answered("PHOTO http.*", () -> {
			me.findViewById(R.id.photo_comments).performClick();
			me.onBackPressed();
		});
		assertNull(me.getSupportFragmentManager().findFragmentByTag("gallerynewmore"));
		me.findViewById(R.id.userGalleryLayout).performClick();
		Program.await(() -> me.findViewById(R.id.galleryPager) != null
				&& ((ViewPager) me.findViewById(R.id.galleryPager)).getAdapter().getCount() == 1);
		me.findViewById(R.id.photo_comments).performClick();
		Program.await(() -> me.getSupportFragmentManager().findFragmentByTag("gallerynewmore") != null);
		// its photo, recreated by the system, shows again; with the server gone a comment is not posted
		IActivity meAgain = Program.controller(me).recreate().get();
		Program.await(() -> header(meAgain.getSupportFragmentManager(), "gallerynewmore", R.id.beforeDetailTitle).equals("Morning run"));
		assertEquals(1, ((ViewPager) meAgain.findViewById(R.id.galleryPager)).getAdapter().getCount());
		server.stop();
		View one = meAgain.getSupportFragmentManager().findFragmentByTag("gallerynewmore").getView();
		((EditText) one.findViewById(R.id.add_text)).setText("New record");
		// Posting with the server stopped must fail without crashing; the list is checked right
		// after that request is answered.
		Program.answered("NEW_COMMENT http.*", () -> one.findViewById(R.id.add_btn).performClick());
		assertEquals(2, ((ListView) one.findViewById(R.id.listView)).getAdapter().getCount());
	}

	/** A text of the header row of the list of the screen under this tag. */
	private static String header(FragmentManager screens, String tag, int id) {
		// Row 0 of a detail screen's list is its header, built fresh through the adapter so its
		// current texts can be read.
		ListView list = (ListView) screens.findFragmentByTag(tag).getView().findViewById(R.id.listView);
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}

	/** The view of the screen stacked under this tag, once it is there. */
	private static View shown(TrainingFragment stack, String tag) {
		// The fragment can exist before its view has been created, so the check waits for both.
		Program.await(() -> stack.getChildFragmentManager().findFragmentByTag(tag) != null
				&& stack.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
		return stack.getChildFragmentManager().findFragmentByTag(tag).getView();
	}

	/**
	 * Only Post rows are joined, which skips the header and footer rows; the ", " separator lets a
	 * test compare titles and their order in one string.
	 */
	private static String titles(ListView list) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Post) {
				titles.append(titles.length() == 0 ? "" : ", ").append(((Post) list.getItemAtPosition(i)).getTitle());
			}
		}
		return titles.toString();
	}

	/**
	 * Joins only Result rows with ", ", which gives "" for an empty list, as the keyword checks
	 * expect.
	 */
	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Result) {
				names.append(names.length() == 0 ? "" : ", ").append(((Result) list.getItemAtPosition(i)).getName());
			}
		}
		return names.toString();
	}
}
