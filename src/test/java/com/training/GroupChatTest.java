/*
 * Robolectric tests of group chat themes. GroupChatsActivity lists the themes, and opening one
 * shows its messages in a "groupchathistory" fragment. Sending, replying, deleting one's own
 * message, stickers and a reply refused by a blacklist are checked against the StubServer, by
 * reading posts through Program.api with Boris's token. openTheme and theme are shared helpers,
 * while row, cell, tap and confirm come from MessagesTest.
 */
package com.training;

import static com.training.MessagesTest.cell;
import static com.training.MessagesTest.confirm;
import static com.training.MessagesTest.row;
import static com.training.MessagesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.training.emotions.model.EmotionStorage;
import com.training.model.app.GroupChatMessage;
import com.training.programs.R;
import com.training.view.StickerPagePanelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Group chats: GroupChatsActivity and GroupChatMessageHistory. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	/** The message list of the theme GroupChatsActivity shows over its list. */
	static ListView theme(GroupChatsActivity groups) {
		// The fragment can exist before its view does, so both are awaited before findViewById is
		// called on the view.
		Program.await(() -> groups.getSupportFragmentManager().findFragmentByTag("groupchathistory") != null
				&& groups.getSupportFragmentManager().findFragmentByTag("groupchathistory").getView() != null);
		Fragment theme = groups.getSupportFragmentManager().findFragmentByTag("groupchathistory");
		return (ListView) theme.getView().findViewById(R.id.listView);
	}

	static String actionBar(GroupChatsActivity groups, int id) {
		// Reads a TextView from the action bar's custom view, where the theme's title and online
		// count are shown.
		return ((TextView) groups.getSupportActionBar().getCustomView().findViewById(id)).getText().toString();
	}

	@Test
	public void themesReadSendReplyDeleteOwnAndOnlineCount() {
		StubServer server = Program.server();
		int anna = server.userIdOfEmail("anna@example.org"), boris = server.userIdOfEmail("boris@example.org");
		String borisToken = server.login(boris);
		// Boris posts in theme 2 before Anna signs in, so that theme starts with one message. The
		// %20 is an encoded space.
		Program.api("group_chat_post_add&token=" + borisToken + "&theme_id=2&recipient_id=&content=Squats%20today&data=Squats%20today&type=text");
		Program.signIn("anna@example.org", "anna123");
		GroupChatsActivity groups = Program.open(GroupChatsActivity.class);
		ListView themes = (ListView) groups.findViewById(R.id.listView);
		Program.await(() -> themes.getAdapter().getCount() == 4);
		assertEquals("General", cell(themes, 0, R.id.chatName));
		assertEquals("Running", cell(themes, 2, R.id.chatName));
		// One user is shown online in Powerlifting before Anna opens it. Once she opens it, the
		// count reads 2 online.
		assertEquals("1 online", cell(themes, 1, R.id.onlineTextView));
		themes.performItemClick(row(themes, 1), 1, 0);

		ListView list = theme(groups);
		// Two rows: the message list's row 0, then Boris's message at position 1.
		Program.await(() -> list.getAdapter().getCount() == 2 && "2 online".equals(actionBar(groups, R.id.onlineCountTextView)));
		assertEquals("Powerlifting", actionBar(groups, R.id.titleTextView));
		assertEquals("Squats today", cell(list, 1, R.id.messContent));
		assertEquals("Boris", cell(list, 1, R.id.messStatus));

		// a tap on Boris's message answers him
		list.performItemClick(row(list, 1), 1, 0);
		TextView text = (TextView) groups.findViewById(R.id.add_text);
		// A tap on a message fills the input with the author's name and ", ".
		assertEquals("Boris, ", text.getText().toString());
		text.append("me too");
		groups.findViewById(R.id.add_btn).performClick();
		tap(list, list.getChildAt(1));
		// Page 1 of theme 2 is read with Boris's token, which shows what the server stored.
		String posts = "group_chat_posts&token=" + borisToken + "&theme_id=2&page=1";
		// The stored reply names Anna as author and Boris as recipient, and its content keeps the
		// filled-in "Boris, ".
		Program.await(() -> Program.api(posts).contains("\"author_id\":" + anna + ",\"name\":\"Anna\",\"recipient_id\":" + boris
				+ ",\"recipient_name\":\"Boris\",\"content\":\"Boris, me too\""));

		// the own message, once reloaded with its id, can be deleted
		Program.await(() -> list.getAdapter().getCount() == 3 && ((GroupChatMessage) list.getItemAtPosition(2)).getId() != 0);
		assertTrue(((GroupChatMessage) list.getItemAtPosition(2)).isMy());
		// A message sent just now shows the time_now string.
		assertEquals(groups.getString(R.string.time_now), cell(list, 2, R.id.messTime));
		// The listener returns true for the long click on the own message.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(list, 2), 2, 0));
		confirm();
		// The deleted message is gone from the server's posts, and then from the list.
		Program.await(() -> !Program.api(posts).contains("me too"));
		Program.await(() -> list.getAdapter().getCount() == 2);
	}

	/** Opens the theme at this position of a newly opened GroupChatsActivity, with its messages loaded. */
	static GroupChatsActivity openTheme(int position, int messages) {
		// The list holds one more row than there are messages, because messages start at position
		// 1.
		GroupChatsActivity groups = Program.open(GroupChatsActivity.class);
		ListView themes = (ListView) groups.findViewById(R.id.listView);
		Program.await(() -> themes.getAdapter().getCount() == 4);
		themes.performItemClick(row(themes, position), position, 0);
		ListView list = theme(groups);
		Program.await(() -> list.getAdapter().getCount() == messages + 1);
		return groups;
	}

	@Test
	public void theStickerPanelIsEmptyUntilTheSetIsFetchedAndAStickerAnswersNoOne() {
		StubServer server = Program.server();
		// The token is Boris's, for theme 1. The same string with its endpoint renamed posts
		// Boris's message, and it still carries &page=1.
		String posts = "group_chat_posts&token=" + server.login(server.userIdOfEmail("boris@example.org")) + "&theme_id=1&page=1";
		Program.api(posts.replace("group_chat_posts", "group_chat_post_add") + "&content=Hi&data=Hi&type=text");
		Program.signIn("anna@example.org", "anna123");
		// The panel is opened before any sticker set has been fetched.
		MessagesTest.openEmotionPanel(openTheme(0, 1));
		MessagesTest.emotionGrid(StickerPagePanelView.class, 0);

		// the chat list fetches the set
		Program.await(() -> EmotionStorage.getVersion(Program.open(ChatsActivity.class)) != null);
		// A newly opened GroupChatsActivity builds its panel after the set has been fetched.
		GroupChatsActivity groups = openTheme(0, 1);
		ListView list = theme(groups);
		// The tap on Boris's message sets up a reply to him, yet the sticker below is stored with
		// recipient 0 and a null name.
		list.performItemClick(row(list, 1), 1, 0);
		MessagesTest.openEmotionPanel(groups);
		MessagesTest.emotionGrid(StickerPagePanelView.class, 2).getChildAt(0).performClick();
		Program.await(() -> Program.api(posts).contains("\"recipient_id\":0,\"recipient_name\":null,\"content\":\":muscle:\",\"data\":\":muscle:\",\"type\":\"sticker\""));
	}

	@Test
	public void anEditedReplyGoesToAllAndARejectedReplyOffersThePurse() {
		StubServer server = Program.server();
		int anna = server.userIdOfEmail("anna@example.org");
		String borisToken = server.login(server.userIdOfEmail("boris@example.org"));
		Program.api("group_chat_post_add&token=" + borisToken + "&theme_id=1&content=Hi&data=Hi&type=text");
		// Boris blacklists Anna, so a reply from her to him is refused later in the test.
		Program.api("blacklist&token=" + borisToken + "&user_id=" + anna + "&action=block");
		Program.signIn("anna@example.org", "anna123");
		GroupChatsActivity groups = openTheme(0, 1);
		ListView list = theme(groups);
		TextView text = (TextView) groups.findViewById(R.id.add_text);
		list.performItemClick(row(list, 1), 1, 0);
		// setText replaces the filled-in "Boris, ", so the message is stored with recipient 0,
		// going to everyone.
		text.setText("Sunday 10 km & more");
		groups.findViewById(R.id.add_btn).performClick();
		String posts = "group_chat_posts&token=" + borisToken + "&theme_id=1&page=1";
		Program.await(() -> Program.api(posts).contains("\"recipient_id\":0,\"recipient_name\":null,\"content\":\"Sunday 10 km & more\""));

		list.performItemClick(row(list, 1), 1, 0);
		// append keeps the filled-in name, so this message is a reply to Boris, and his blacklist
		// refuses it.
		text.append("hi");
		groups.findViewById(R.id.add_btn).performClick();
		Program.await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals("You are in this user's blacklist", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		confirm();
		// Confirming the refusal dialog leads to PurseActivity being started.
		Program.await(() -> shadowOf(groups).peekNextStartedActivity() != null);
		assertEquals(PurseActivity.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
	}
}
