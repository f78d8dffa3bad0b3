/*
 * Drives the chat list and a private chat end to end against a fresh server from Program, checking
 * what the lists show against what the server answers when queried as another user's device.
 * Static helpers turn a list position into a laid-out row, read a text cell of that row, tap a row
 * with raw touch events, and press OK on the latest alert dialog. The tests chain these with
 * Program.await, so each step waits for background requests to post their results on the main
 * looper. Each test calls Program.server() first, which ends screens left open by earlier tests
 * and clears the session holder.
 */
package com.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.training.db.service.MessageDBService;
import com.training.emotions.model.EmotionStorage;
import com.training.fragment.UserProfile;
import com.training.programs.R;
import com.training.task.DeleteMessageTask;
import com.training.view.SmilePagePanelView;
import com.training.view.StickerPagePanelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import stubserver.StubServer;

/** The chat list (ChatsActivity) and a private chat (MessagesHistory). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * Posts a text message as the sender's own device would, with a token from logging in as the
	 * sender. The text goes unescaped into both msg and msg_data, so callers pass only plain words
	 * that the query string cannot split or change.
	 */
	static void send(StubServer server, int from, int to, String text) {
		Program.api("add_msg&token=" + server.login(from) + "&user_id=" + to + "&msg=" + text + "&msg_data=" + text + "&msg_type=text");
	}

	/** The row the list shows at this position, scrolled into view. */
	static View row(ListView list, int position) {
		// setSelection scrolls the list toward the row. getChildAt indexes only visible children,
		// so the wait below must finish before the child index means anything.
		list.setSelection(position);
		Program.await(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
		// Children are numbered from the first visible row: with rows 15 to 21 on screen, position
		// 19 is child 4.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A finger's tap on the list where it last laid out this row. */
	static void tap(ListView list, View row) {
		// Both events share one down time, so the list reads them as a single gesture.
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// The touch lands one pixel inside the row's top-left corner, where the row was at its
			// last layout. If the list has scrolled since, the tap hits whatever row is there now.
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.getLeft() + 1, row.getTop() + 1, 0));
		}
	}

	/**
	 * Goes through row(), so reading a far position scrolls there first and can trigger any paging
	 * the list does at its end.
	 */
	static String cell(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/**
	 * Presses the positive button of whichever dialog was shown last, so it must directly follow
	 * the step that raised the confirmation.
	 */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void chatListPagesOpensDeletesRefreshesAndBlocks() throws Exception {
		StubServer server = Program.server();
		int anna = server.userIdOfEmail("anna@example.org"), boris = server.userIdOfEmail("boris@example.org");
		send(server, boris, anna, "Hello");
		for (int i = 1; i <= 20; i++) {
			// Each pass creates a new user who sends one message, so the newest chat comes from
			// User 20 and shows at row 0.
			send(server, server.createUser("u" + i + "@example.org", "pwd", "User " + i, "male"), anna, "Hi" + i);
		}
		Program.signIn("anna@example.org", "anna123");
		ChatsActivity chats = Program.open(ChatsActivity.class);
		ListView list = (ListView) chats.findViewById(R.id.listView);
		// the first page holds the 20 newest chats; the oldest (Boris) comes with page 2 at the bottom
		Program.await(() -> list.getCount() > 20);
		// Bringing row 19 into view scrolls to the end of the first page, which makes the list ask
		// for page 2.
		row(list, 19);
		Program.await(() -> list.getCount() == 22);
		assertEquals("User 20", cell(list, 0, R.id.chatName));
		assertEquals("Boris", cell(list, 20, R.id.chatName));

		// A long press on the top row asks to delete that chat. Once it is confirmed, the server's
		// chat list is polled until that user is gone from it.
		row(list, 0).performLongClick();
		confirm();
		Program.await(() -> !Program.api("chats&token=" + server.login(anna)).contains("User 20"));
		// The screen must then show the next newest chat at the top as well.
		Program.await(() -> "User 19".equals(cell(list, 0, R.id.chatName)));

		// This chat arrives after the list has loaded, so only a refresh can bring it in.
		send(server, server.userIdOfEmail("carol@example.org"), anna, "Hey");
		Program.settle(); // the last page has come: a pull while a page loads is not taken
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) chats.findViewById(R.id.swipe_container);
		// The refresh listener is read from SwipeRefreshLayout's private field and called
		// directly, the same call a finished pull gesture makes.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		Program.await(() -> "Carol".equals(cell(list, 0, R.id.chatName)));

		// After the refresh, row 0 is Carol and row 1 is User 19. Opening row 1 puts the message
		// history fragment over the list, which makes the block action visible in the options
		// menu.
		row(list, 1).performClick();
		Program.await(() -> chats.getSupportFragmentManager().findFragmentByTag("messagehistory") != null);
		assertTrue(shadowOf(chats).getOptionsMenu().findItem(R.id.action_block).isVisible());
		// Blocking the partner, once confirmed, swaps in a UserProfile fragment tagged
		// peopledetail.
		shadowOf(chats).clickMenuItem(R.id.action_block);
		confirm();
		Program.await(() -> chats.getSupportFragmentManager().findFragmentByTag("peopledetail") instanceof UserProfile);
		// back in the chat, new messages still come
		chats.onBackPressed();
		// The sender is the partner of the chat opened at row 1, so the message must reach that
		// chat's history after going back.
		send(server, server.userIdOfEmail("u19@example.org"), anna, "Back");
		ListView history = history(chats);
		// The last row is read, so the new message must be appended at the bottom.
		Program.await(() -> "Back".equals(cell(history, history.getCount() - 1, R.id.messContent)));
	}

	/** The message list of the chat ChatsActivity shows over its list. */
	static ListView history(ChatsActivity chats) {
		// Both the fragment and its view are awaited, because the tag finds the fragment before
		// its view exists.
		Program.await(() -> chats.getSupportFragmentManager().findFragmentByTag("messagehistory") != null
				&& chats.getSupportFragmentManager().findFragmentByTag("messagehistory").getView() != null);
		return (ListView) chats.getSupportFragmentManager().findFragmentByTag("messagehistory").getView().findViewById(R.id.listView);
	}

	@Test
	public void privateChatPagesSendsShowsReadStatusAndDeletesOwn() {
		StubServer server = Program.server();
		int anna = server.userIdOfEmail("anna@example.org"), boris = server.userIdOfEmail("boris@example.org");
		String borisToken = server.login(boris);
		for (int i = 1; i <= 20; i++) {
			send(server, boris, anna, "m" + i);
		}
		// Hello is sent after m1 to m20, so it is the newest message and the bottom row of the
		// first page.
		send(server, boris, anna, "Hello");
		Program.signIn("anna@example.org", "anna123");
		ChatsActivity chats = Program.open(ChatsActivity.class);
		ListView chatList = (ListView) chats.findViewById(R.id.listView);
		Program.await(() -> chatList.getCount() == 2);
		row(chatList, 0).performClick();
		ListView list = history(chats);
		Program.await(() -> list.getCount() == 21 && "Hello".equals(cell(list, 20, R.id.messContent)));
		// the oldest message comes with page 2, at the top
		list.setSelectionFromTop(1, 10);
		Program.await(() -> list.getCount() == 22 && "m1".equals(cell(list, 1, R.id.messContent)));
		// opening the chat marks the partner's messages read on the server
		Program.await(() -> Program.api("chats&token=" + borisToken).contains("\"status_mess\":1"));

		((TextView) chats.findViewById(R.id.add_text)).setText(" Hi Boris & co + 100% ");
		// Pressing send adds the message to the list at once, before the server has answered.
		chats.findViewById(R.id.add_btn).performClick();
		// A tap on the second row is made while the send is still in flight. The assert right
		// after checks that the new row still shows not sent.
		tap(list, list.getChildAt(1));
		// Row 22 is the sent message, placed below the 22 rows loaded so far.
		assertEquals(chats.getString(R.string.not_sent), cell(list, 22, R.id.messStatus));
		Program.await(() -> chats.getString(R.string.not_read).equals(cell(list, 22, R.id.messStatus)));
		// In the partner's view of the history, the text has lost its outer spaces but keeps &, +
		// and %, so those characters arrive intact.
		String history = Program.api("msg&token=" + borisToken + "&user_id=" + anna + "&page=1");
		assertTrue(history, history.startsWith("{\"count_page\":2,\"page\":1,\"data\":[{\"ID\":1021,\"author_mess\":" + anna
				+ ",\"adressat_mess\":" + boris + ",\"content_mess\":\"Hi Boris & co + 100%\""));
		// Message 1021 is marked read as the partner. The wait then needs the sender's status cell
		// to change to read.
		Program.api("msg_status&token=" + borisToken + "&ids=1021");
		Program.await(() -> chats.getString(R.string.read).equals(cell(list, 22, R.id.messStatus)));

		// The long-click listener is called directly with row 22 and id 0, without a touch.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 22), 22, 0);
		confirm();
		// Once the delete is confirmed, the server's history no longer holds the text.
		Program.await(() -> !Program.api("msg&token=" + server.login(anna) + "&user_id=" + boris + "&page=1").contains("Hi Boris"));
		// The chat held 22 messages and one was deleted, so the local cache for this pair of users
		// should come to 21.
		MessageDBService cache = new MessageDBService(chats);
		Program.await(() -> cache.getAllModels(anna, boris).size() == 21);
		// the delete task drops the cached copy itself, found by its server id
		new DeleteMessageTask(chats, null).executeAsyncTask(1020L);
		// Running the task on server id 1020 drops one more cached message, going from 21 to 20.
		Program.await(() -> cache.getAllModels(anna, boris).size() == 20);
	}

	/** Opens the emoticon panel of the chat on screen: it shows once the keyboard has taken the lower part of the screen. */
	static void openEmotionPanel(Activity screen) {
		// The popup shown before the click is kept, so the wait can tell a newly shown popup from
		// an old one.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		screen.findViewById(R.id.smile_btn).performClick();
		((View) screen.findViewById(R.id.smile_btn).getParent().getParent()).setPadding(0, 0, 0, 300);
		// Compared by identity: the wait ends only when a different popup is the latest one and is
		// showing.
		Program.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	/** The grid of the open emoticon panel's page of this class, once laid out with `count` emoticons. */
	static GridView emotionGrid(Class<?> page, int count) {
		// The panel is the content of the latest popup, so openEmotionPanel must have run first.
		View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewPager pager = (ViewPager) panel.findViewById(R.id.emotionViewPager);
		// Taps the tab for the wanted page: the sticker tab for StickerPagePanelView, and the
		// smile tab for any other class.
		panel.findViewById(page == StickerPagePanelView.class ? R.id.stickerImageView : R.id.smileImageView).performClick();
		// A one-element array lets the lambda hand the grid out, because captured locals must be
		// effectively final.
		GridView[] grid = new GridView[1];
		Program.await(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				// The pager's children are scanned on every poll, since pages appear as the pager
				// lays them out. Both page classes hold their grid under the stickerGridView id.
				if (page.isInstance(pager.getChildAt(i))) {
					grid[0] = (GridView) pager.getChildAt(i).findViewById(R.id.stickerGridView);
				}
			}
			// The adapter count and the laid-out child count must both equal count, so getChildAt
			// on the result can reach every cell.
			return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() == count
					&& grid[0].getChildCount() == count;
		});
		return grid[0];
	}

	/** The profile's message button opens the chat only once the profile has come: Carol lives in London. */
	private static void awaitCarolsProfile(RootActivity root) {
		// The city view is null-checked first, since it may not exist yet when its text is read.
		Program.await(() -> root.findViewById(R.id.profileCity) != null
				&& "London".equals(((TextView) root.findViewById(R.id.profileCity)).getText().toString()));
	}

	@Test
	public void chatFromAProfileSendsSmilesAndStickersOnceTheSetIsUnpacked() {
		StubServer server = Program.server();
		int carol = server.userIdOfEmail("carol@example.org");
		Program.signIn("anna@example.org", "anna123");
		// The showUser extra opens the home screen straight on that user's profile.
		RootActivity root = Program.open(RootActivity.class, new Intent().putExtra("showUser", carol));
		awaitCarolsProfile(root);
		root.findViewById(R.id.sendMessageImageButton).performClick();
		Program.await(() -> root.findViewById(R.id.smile_btn) != null);
		// Waits until the emoticon set is unpacked and its version is recorded, then checks that a
		// sticker file exists in the unpacked folder.
		Program.await(() -> EmotionStorage.isEmotionExists(root) && EmotionStorage.getVersion(root) != null);
		assertTrue(new File(EmotionStorage.getResourcesEmotionPath(root), "stickers/5.png").isFile());

		openEmotionPanel(root);
		// Cell 3 of the four smiles puts its code into the text field rather than sending it.
		emotionGrid(SmilePagePanelView.class, 4).getChildAt(3).performClick();
		TextView text = (TextView) root.findViewById(R.id.add_text);
		assertEquals(":laugh:", text.getText().toString());
		// The smile code goes out as a text message. The sticker tapped next goes out as its own
		// message of type sticker.
		root.findViewById(R.id.add_btn).performClick();
		emotionGrid(StickerPagePanelView.class, 2).getChildAt(1).performClick();
		String token = server.login(carol);
		// Both messages are looked up in the recipient's view of the history, with the sender as
		// partner.
		String history = "msg&token=" + token + "&user_id=" + server.userIdOfEmail("anna@example.org") + "&page=1";
		Program.await(() -> Program.api(history).contains("\"msg_data\":\":trophy:\",\"msg_type\":\"sticker\""));
		assertTrue(Program.api(history).contains("\"msg_data\":\":laugh:\",\"msg_type\":\"text\""));
		// no chat with Carol is cached yet: the sent messages are still shown as delivered
		ListView list = (ListView) ((ViewGroup) root.findViewById(R.id.smile_btn).getParent().getParent()).getChildAt(0);
		Program.await(() -> list.getCount() == 3 && root.getString(R.string.not_read).equals(cell(list, 1, R.id.messStatus)));

		// the chat, recreated with the screen (turned), still shows them
		RootActivity turned = Program.controller(root).recreate().get();
		// The recreated activity has new views, so the list is looked up again in the same way.
		ListView again = (ListView) ((ViewGroup) turned.findViewById(R.id.smile_btn).getParent().getParent()).getChildAt(0);
		Program.await(() -> again.getCount() == 3);
	}

	@Test
	public void aBlankTextIsNotSentAndASendErrorOffersThePurse() {
		StubServer server = Program.server();
		int anna = server.userIdOfEmail("anna@example.org");
		Program.signIn("anna@example.org", "anna123");
		RootActivity root = Program.open(RootActivity.class, new Intent().putExtra("showUser", server.userIdOfEmail("carol@example.org")));
		awaitCarolsProfile(root);
		root.findViewById(R.id.sendMessageImageButton).performClick();
		Program.await(() -> root.findViewById(R.id.add_text) != null);
		ListView list = (ListView) ((ViewGroup) root.findViewById(R.id.smile_btn).getParent().getParent()).getChildAt(0);
		TextView text = (TextView) root.findViewById(R.id.add_text);
		// A text of only spaces is ignored by the send button, so the list keeps its single row.
		text.setText("   ");
		root.findViewById(R.id.add_btn).performClick();
		assertEquals(1, list.getAdapter().getCount());

		// a first message to Carol costs a coin that Anna no longer has
		server.setCoins(anna, 0);
		text.setText("Hi Carol");
		root.findViewById(R.id.add_btn).performClick();
		// The message is added at once, before the server's refusal comes back.
		assertEquals(2, list.getAdapter().getCount());
		Program.await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
		// The refusal raises a dialog with the e6 text. Confirming it starts the purse screen.
		assertEquals(root.getString(R.string.message_result_e6_text),
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		confirm();
		Program.await(() -> shadowOf(root).peekNextStartedActivity() != null);
		assertEquals(PurseActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
		// the rejected message is dropped
		Program.await(() -> list.getAdapter().getCount() == 1);
	}
}
