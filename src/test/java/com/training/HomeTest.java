/*
 * Robolectric tests of the signed-in RootActivity. They cover each side-drawer entry and
 * home-screen tool button, the bonus dialog, and the Home entry before and after the screen is
 * recreated. On the users tab (page 1) they check top users listed first, filters, a profile
 * opened at a cost in coins, following, and buying a place in the users line. They also check
 * refreshes: one overtaken by a scroll, and one the stopped server never answers. names reads the
 * users a list shows.
 */
package com.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.training.fragment.Users;
import com.training.programs.R;
import com.training.timer.TimerMain;
import com.training.tracker.activities.DnevnikTrenirovokActivity;
import com.training.tracker.activities.ShowExercisesListActivity;
import com.training.tracker.data.User;
import com.training.utils.TempData;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The signed-in home: the side drawer and the users tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void drawerOpensEveryScreen() {
		Program.server();
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		ListView list = (ListView) home.findViewById(R.id.menulistView);
		// screens is indexed by drawer position. Position 1, Home, is left out of the loop because
		// it behaves differently.
		Class<?>[] screens = {IActivity.class, RootActivity.class, ChatsActivity.class, ProductsActivity.class, SettingsActivity.class};
		for (int i : new int[] {0, 2, 3, 4}) {
			list.performItemClick(null, i, i);
			assertEquals(screens[i], Program.next(home).getClass());
		}
		// Home: from the home screen it goes back to the first page; from another screen it opens
		Program.page(home, 2);
		list.performItemClick(null, 1, 1);
		// From the home screen, Home only moves the pager back to page 0.
		assertEquals(0, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
		IActivity mine = Program.open(IActivity.class);
		((ListView) mine.findViewById(R.id.menulistView)).performItemClick(null, 1, 1);
		// From another screen, Home sets this static flag and opens a RootActivity.
		assertTrue(RootActivity.moveToMainScreen);
		assertEquals(RootActivity.class, Program.next(mine).getClass());
		int[] buttons = {R.id.articlesButton, R.id.trackerButton, R.id.journalButton, R.id.timerButton};
		// buttons and tools are parallel arrays: buttons[i] must start tools[i].
		Class<?>[] tools = {ManualActivity.class, ShowExercisesListActivity.class, DnevnikTrenirovokActivity.class, TimerMain.class};
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(tools[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// The bonus information has to be loaded before the menu icon's dialog can show it.
		Program.await(() -> TempData.getInstance().getMyProfile().getBonusInformation() != null);
		list.getAdapter().getView(0, null, list).findViewById(R.id.menuIcon).performClick();
		TextView bonus = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView);
		// The message joins the goal, the reward and the progress (10 of 50) with newlines.
		assertEquals("Collect 50 coins this month\nA free month of VIP\n10/50", bonus.getText().toString());

		// Home again once the screen has been recreated (turned)
		RootActivity turned = Program.controller(home).recreate().get();
		Program.page(turned, 2);
		((ListView) turned.findViewById(R.id.menulistView)).performItemClick(null, 1, 1);
		assertEquals(0, ((ViewPager) turned.findViewById(R.id.viewpager)).getCurrentItem());
	}

	@Test
	public void usersTabShowsTopUsersFirstFiltersOpensAProfileAndSellsALinePlace() {
		StubServer server = Program.server();
		int boris = server.userIdOfEmail("boris@example.org");
		int carol = server.userIdOfEmail("carol@example.org");
		// Carol is made a top user with this comment, which her top row shows.
		server.addTopUser(carol, "Coach for hire");
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		Users users = Program.page(home, 1);
		ListView list = (ListView) users.getView().findViewById(R.id.listView);
		// Carol is listed first as a top user, then the regular list follows with Boris and Carol
		// again. Anna does not appear.
		Program.await(() -> names(list).equals("Carol Boris Carol"));
		TextView comment = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.comment);
		assertEquals("Coach for hire", comment.getText().toString());

		Program.search(home, "o", 1, 2); // all, male
		// Carol stays first as the top user, and the filtered list holds only Boris.
		Program.await(() -> names(list).equals("Carol Boris"));
		Program.search(home, "", 2); // near: Boris is in Moscow, Carol nowhere
		Program.await(() -> names(list).equals("Carol"));
		Program.search(home, ""); // again while that page loads: the page is dropped, the list listed once
		Program.settle();
		assertEquals("Carol", names(list));
		Program.search(home, "Carol & Boris", 0); // the whole text is the keyword: no one but the top user
		Program.settle();
		assertEquals("Carol", names(list));

		Program.search(home, "", 0);
		Program.await(() -> names(list).equals("Carol Boris Carol"));
		// Position 1 is Boris, the first user of the regular list.
		list.performItemClick(null, 1, 1);
		Program.await(() -> home.getTrainingFragment().getChildFragmentManager().findFragmentByTag("peopledetail") != null);
		// The account holds 9 coins once the profile has opened, and 8 after a line place is
		// bought.
		assertEquals(9, server.coins(1));
		View profile = home.getTrainingFragment().getChildFragmentManager().findFragmentByTag("peopledetail").getView();
		Program.await(() -> ((TextView) profile.findViewById(R.id.profileCity)).getText().toString().equals("Moscow"));
		// Follows Boris, who is then the only entry in Anna's following list.
		profile.findViewById(R.id.profileBtnFollow).performClick();

		// my profile's following list: Boris only, no top users
		ListView menu = (ListView) home.findViewById(R.id.menulistView);
		// Drawer position 0 opens IActivity, Anna's own profile.
		menu.performItemClick(null, 0, 0);
		IActivity mine = Program.next(home);
		mine.findViewById(R.id.followingView).performClick();
		Program.await(() -> mine.getSupportFragmentManager().findFragmentByTag("followers") != null
				&& names((ListView) mine.getSupportFragmentManager().findFragmentByTag("followers").getView().findViewById(R.id.listView)).equals("Boris"));

		RecyclerView line = (RecyclerView) users.getView().findViewById(R.id.recyclerView);
		Program.await(() -> line.getChildCount() > 0);
		line.getChildAt(0).performClick();
		Program.answer(AlertDialog.BUTTON_POSITIVE);
		// The bought place puts user 1 into the server's users line.
		Program.await(() -> server.usersLine().contains(1));
		assertEquals(8, server.coins(1));
		Program.answer(AlertDialog.BUTTON_POSITIVE);

		// With 0 coins, buying a place opens PurseActivity, and the line is still only [1].
		server.setCoins(1, 0);
		line.getChildAt(0).performClick();
		Program.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(PurseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(List.of(1), server.usersLine());
	}

	@Test
	public void aRefreshShowsEachUserOnceAndOneThatFailsEndsWithAnEmptyList() throws Exception {
		StubServer server = Program.server();
		// Ten more users make the list longer than its first load of rows.
		for (int i = 1; i <= 10; i++) {
			server.createUser("u" + i + "@example.org", "pwd", "User " + i, "male");
		}
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		Users users = Program.page(home, 1);
		ListView list = (ListView) users.getView().findViewById(R.id.listView);
		Program.await(() -> list.getCount() > 11);
		Program.settle();
		String shown = names(list);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) users.getView().findViewById(R.id.swipe_container);
		// SwipeRefreshLayout keeps its listener in the private mListener field. Reflection reads
		// it, so the test can call the refresh as a pull would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);

		// pulled, then scrolled to the end before the answer
		swipe.setRefreshing(true);
		pull.onRefresh();
		// The selection is moved near the end. A measure and layout at the list's own size apply
		// it before the list settles.
		list.setSelection(list.getCount() - 2);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		Program.settle();
		// The names match those from before the refresh, so no user is listed twice.
		assertEquals(shown, names(list));

		// a refresh the server does not answer ends, and leaves no rows to tap
		View row = MessagesTest.row(list, 1);
		swipe.setRefreshing(true);
		server.stop();
		pull.onRefresh();
		Program.settle();
		// The failed refresh still turns the refreshing indicator off.
		assertFalse(swipe.isRefreshing());
		MessagesTest.tap(list, row);
	}

	/**
	 * Joins the names of the User items in adapter order, separated by single spaces. Other rows
	 * are skipped, and the result is empty when no user is listed.
	 */
	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof User) {
				names.append(names.length() == 0 ? "" : " ").append(((User) list.getItemAtPosition(i)).getName());
			}
		}
		return names.toString();
	}
}
