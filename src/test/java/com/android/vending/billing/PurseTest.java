/*
 * Drives the purse screen's balance, VIP and line-of-users tabs end to end against a StubServer.
 * One user is signed in before each test, and the billing result is reset to unpaid after it. Each
 * check pairs what the screen shows with the coins and VIP state the server holds, so a screen
 * that only updated itself locally would fail. Program.settle() follows each action so that
 * requests and their answers finish before anything is asserted.
 */
package com.android.vending.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tapjoy.TapjoyConnect;
import com.training.Program;
import com.training.PurseActivity;
import com.training.RootActivity;
import com.training.programs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The purse, signed in as Anna (10 coins). In this package so that a test may set the
 * billing stand-in to paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurseTest {

	private StubServer server;
	/**
	 * The signed-in user's id on the server, used to read and set their coins and VIP state
	 * directly.
	 */
	private int anna;

	@Before
	public void signIn() {
		server = Program.server();
		Program.signIn("anna@example.org", "anna123");
		anna = server.userIdOfEmail("anna@example.org");
	}

	@After
	public void unpaid() {
		// Without this reset, a payment marked as paid in one test would still be paid in the
		// next.
		BillingService.setPaid(null, null);
	}

	@Test
	public void coinPackIsBoughtOnlyWhenPaidAndVerified() {
		PurseActivity purse = purse(-1);
		assertEquals("Balance", purse.getSupportActionBar().getTitle());
		assertEquals("10", text(purse, R.id.balansCoinCountTextView));
		// Clears the latest dialog so that the null check below proves this click opened none,
		// rather than finding an older dialog.
		ShadowAlertDialog.reset();
		purse.findViewById(R.id.balansButton).performClick();
		assertNull("no pack chosen, no purchase", ShadowAlertDialog.getLatestAlertDialog());

		ListView packs = (ListView) purse.findViewById(R.id.balansListView);
		// Chooses the second pack (position 1); until a pack is chosen, the buy button opens
		// nothing.
		packs.performItemClick(packs.getChildAt(1), 1, 1);
		buy(purse, 0);
		assertEquals("The purchase was not made", ShadowToast.getTextOfLatestToast());
		assertEquals(10, server.coins(anna));
		assertEquals("10", text(purse, R.id.balansCoinCountTextView));

		// Issues a payment for 5 coins and marks billing as paid with it, so the next purchase
		// carries this payment and the balance goes from 10 to 15.
		String[] payload = server.issuePayload(anna, 5);
		BillingService.setPaid(payload[0], payload[1]);
		buy(purse, 1);
		assertEquals(15, server.coins(anna));
		assertEquals("15", text(purse, R.id.balansCoinCountTextView));

		// The same payment a second time is not confirmed by the server.
		buy(purse, 0);
		// Billing still reports the payment the server has already spent, and the unchanged 15
		// shows the app takes the server's refusal as final.
		assertEquals("The payment could not be confirmed", ShadowToast.getTextOfLatestToast());
		assertEquals(15, server.coins(anna));
		assertEquals("15", text(purse, R.id.balansCoinCountTextView));
	}

	@Test
	public void offerWallRefreshesTheBalanceWhenItCloses() {
		PurseActivity purse = purse(-1);
		View free = purse.findViewById(R.id.freeBalansButton);
		assertTrue(free.isEnabled());
		free.performClick();
		Program.settle();
		// The coins change on the server while the offer wall is open, so seeing 13 proves the
		// balance is fetched again when the wall closes.
		server.setCoins(anna, 13);
		assertTrue(TapjoyConnect.closeOfferWall());
		Program.settle();
		assertEquals("Your balance will be updated soon", ShadowToast.getTextOfLatestToast());
		assertEquals("13", text(purse, R.id.balansCoinCountTextView));
	}

	@Test
	public void vipWeekCostsThreeCoinsAndTurnsVipMessagesOnAndOff() {
		PurseActivity purse = purse(1);
		assertEquals("VIP status", purse.getSupportActionBar().getTitle());
		ListView advantages = (ListView) purse.findViewById(R.id.purseVipListView);
		// One row for each entry of the vip_advantage array, numbered from "1. ".
		assertEquals(purse.getResources().getStringArray(R.array.vip_advantage).length, advantages.getCount());
		assertTrue(advantages.getItemAtPosition(0).toString().startsWith("1. "));
		purse.findViewById(R.id.purseVipButton).performClick();
		clickPositive();
		assertTrue(server.isVip(anna));
		// A week of VIP costs 3 coins: 10 - 3 = 7.
		assertEquals(7, server.coins(anna));
		assertEquals("VIP status for 7 days", text(purse, R.id.purseVipStatusTextView));
		assertEquals(View.INVISIBLE, purse.findViewById(R.id.purseVipButton).getVisibility());

		vipMessages(purse).setChecked(true);
		Program.settle();
		// Reopening the purse reads the switch state back, so it must have been saved, not only
		// toggled on screen.
		assertTrue(vipMessages(purse(1)).isChecked());
		vipMessages(purse).setChecked(false);
		Program.settle();
		assertFalse(vipMessages(purse(1)).isChecked());
	}

	@Test
	public void vipNeedsThreeCoinsAndShowsTheDaysLeft() {
		server.setCoins(anna, 2);
		PurseActivity purse = purse(1);
		purse.findViewById(R.id.purseVipButton).performClick();
		assertEquals("You need 3 coins to buy VIP status.", shadowOf(dialog()).getMessage());
		clickPositive();
		// Confirming the shortage dialog moves the pager to the balance tab (0) and buys nothing.
		assertEquals(0, ((ViewPager) purse.findViewById(R.id.viewpager)).getCurrentItem());
		assertFalse(server.isVip(anna));

		// Gives 3 days of VIP directly on the server; the tab must show those days and hide the
		// buy button even when it is reached by swiping rather than through the intent extra.
		server.setVip(anna, 3);
		purse = purse(-1);
		((ViewPager) purse.findViewById(R.id.viewpager)).setCurrentItem(1);
		Program.settle();
		assertEquals("VIP status for 3 days", text(purse, R.id.purseVipStatusTextView));
		assertEquals(View.INVISIBLE, purse.findViewById(R.id.purseVipButton).getVisibility());
	}

	@Test
	public void paidMessageShowsInTheUsersTab() {
		PurseActivity purse = purse(2);
		assertEquals("Line of users", purse.getSupportActionBar().getTitle());
		send(purse, "Looking for a training partner in Madrid, mornings");
		assertEquals("You were added to the line of users", shadowOf(dialog()).getMessage());
		// Joining the line of users costs 1 coin: 10 - 1 = 9.
		assertEquals(9, server.coins(anna));

		// Signing in again opens a fresh home screen, whose users page (1) must show the message
		// text.
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
		Program.settle();
		assertTrue(shows(home.getWindow().getDecorView(), "Looking for a training partner in Madrid, mornings"));
	}

	@Test
	public void paidMessageIsAtMostAHundredCharactersAndNeedsACoin() {
		PurseActivity purse = purse(2);
		send(purse, new String(new char[101]).replace('\0', 'a'));
		// 101 characters is one over the limit: the counter warning shows and nothing is sent, so
		// the coins stay at 10.
		assertEquals(View.VISIBLE, purse.findViewById(R.id.purseUsersSymbolCountTextView).getVisibility());
		assertEquals(10, server.coins(anna));

		// Coins spent elsewhere: the server refuses, and the refreshed balance then stops a second try.
		server.setCoins(anna, 0);
		// The screen still believes there are 10 coins, so it sends the message, and the server
		// refuses because it holds 0.
		send(purse, new String(new char[100]).replace('\0', 'a'));
		assertEquals("Could not add you to the line of users", shadowOf(dialog()).getMessage());
		// The refusal refreshed the balance to 0, so this attempt is stopped on the device with
		// its own message.
		send(purse, new String(new char[100]).replace('\0', 'a'));
		assertEquals("Not enough coins", shadowOf(dialog()).getMessage());
		clickPositive();
		assertEquals(0, ((ViewPager) purse.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(0, server.coins(anna));
	}

	@Test
	public void leavingThePurseBeforeTheAnswerStillBuysVipAndSendsTheMessage() {
		PurseActivity purse = purse(1);
		purse.findViewById(R.id.purseVipButton).performClick();
		// Runs the queued tasks so that the confirmation dialog is shown.
		ShadowLooper.idleMainLooper();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs a single task, so the request is started but its answer has not arrived yet.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// the user leaves the screen before the answer
		Program.controller(purse).pause().stop().destroy();
		// The answer arrives after the screen is destroyed, and the server must still record the
		// VIP.
		Program.settle();
		assertTrue(server.isVip(anna));

		purse = purse(2);
		((EditText) purse.findViewById(R.id.purseUsersEditText)).setText("Partner wanted");
		purse.findViewById(R.id.purseUsersButton).performClick();
		Program.controller(purse).pause().stop().destroy();
		Program.settle();
		// 10, minus 3 for VIP, minus 1 for the message, gives 6, so both requests went through
		// although their screens were gone.
		assertEquals(6, server.coins(anna));
	}

	/** The purse as the program opens it: with the tab in param_tab_number, or without it (-1). */
	private static PurseActivity purse(int tab) {
		Intent intent = new Intent();
		// A negative tab leaves the extra out, so the purse opens at its default tab, which is the
		// balance one in these tests.
		if (tab >= 0) {
			intent.putExtra(PurseActivity.PARAM_TAB_NUMBER, tab);
		}
		PurseActivity purse = Program.open(PurseActivity.class, intent);
		// Lets the first loads finish, so callers can assert right away.
		Program.settle();
		return purse;
	}

	/** Buy, then Google (0) or SMS (1) in the purse dialog. */
	private static void buy(PurseActivity purse, int way) {
		purse.findViewById(R.id.balansButton).performClick();
		// Picks the payment way by its index in the dialog's item list.
		shadowOf(dialog()).clickOnItem(way);
		Program.settle();
	}

	private static void send(PurseActivity purse, String message) {
		((EditText) purse.findViewById(R.id.purseUsersEditText)).setText(message);
		purse.findViewById(R.id.purseUsersButton).performClick();
		Program.settle();
	}

	private static CompoundButton vipMessages(PurseActivity purse) {
		return (CompoundButton) purse.findViewById(R.id.purseVipMessageSwitch);
	}

	private static void clickPositive() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Program.settle();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(PurseActivity purse, int id) {
		return ((TextView) purse.findViewById(id)).getText().toString();
	}

	private static boolean shows(View view, String text) {
		// contentEquals compares against any CharSequence, so styled text matches too; the view
		// must also be shown.
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		// The instanceof check in the condition ends the loop at once for views that are not
		// groups, so the search walks the whole view tree depth first.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
