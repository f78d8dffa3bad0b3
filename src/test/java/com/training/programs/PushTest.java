/*
 * Drives the app's GCMIntentService directly and inspects what it posts. push turns key/value
 * pairs into a data bundle, hands it to a newly created service through
 * GCMBaseIntentService.deliverMessage, and reads back the notification under id 1. open rebuilds
 * the screen that a notification's content intent names, through Program.open. The first test
 * checks that a stored registration id reaches the server with sign-in, then follows chat,
 * group-chat, promotion and product pushes to their screens. The second test checks which pushes
 * are dropped, depending on the resumed home screen and on the pushNotification and language
 * settings.
 */
package com.training.programs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gcm.GCMBaseIntentService;
import com.training.ChatsActivity;
import com.training.GroupChatsActivity;
import com.training.NoAuthorisationMainActivity;
import com.training.ProductActivity;
import com.training.Program;
import com.training.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Push messages through the push stand-in to GCMIntentService, and the registration id sent with sign-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Delivers a push with these key/value pairs; returns the notification it left, or null. */
	private Notification push(String... data) {
		// Clearing first ties the result to this push alone: if it posts nothing,
		// getNotification(1) gives null rather than an earlier notification.
		notifications.cancelAll();
		Bundle bundle = new Bundle();
		// Arguments alternate key and value, so push("message", "Hi", "name", "Boris") puts
		// message=Hi and name=Boris; an odd count runs past the array on the last key.
		for (int i = 0; i < data.length; i += 2) {
			bundle.putString(data[i], data[i + 1]);
		}
		// The service is built through Robolectric so its onCreate has run, and deliverMessage
		// calls onMessage on this thread, so the notification already exists on the next line.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
		GCMBaseIntentService.deliverMessage(service, bundle);
		// Only id 1 is read, so a notification posted under any other id counts as none here.
		return shadowOf(notifications).getNotification(1);
	}

	/** The screen the notification opens, created from its intent. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Notification notification) throws Exception {
		// The activity class comes from the saved intent's component, so the content intent has to
		// name its target class.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		// Because of the unchecked cast, the caller's variable type picks the expected screen; a
		// different screen fails with a ClassCastException at the caller's assignment.
		return Program.open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	@Test
	public void theRegistrationIdGoesWithSignInAndPushesOpenChatsGroupChatsAndPromotions() throws Exception {
		StubServer server = Program.server();
		// the device holds the id from an earlier run (in the GCM stand-in's store): the program's start reports it
		context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE).edit().putString("regId", "reg-42").commit();
		// The start screen runs before sign-in, so the id stored above is read at start-up and
		// sent along with the credentials.
		Program.open(NoAuthorisationMainActivity.class);
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		assertEquals("reg-42", server.regId(server.userIdOfEmail("anna@example.org")));
		// the user leaves the app
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);

		// With home paused, a chat push shows the sender's name followed by R.string.notif, for
		// example "Boris " plus that text, and without "misc" it opens ChatsActivity.
		Notification chat = push("message", "Hi", "name", "Boris", "lang", "en", "photo", "http://api.example/img/boris.png");
		assertEquals("Boris " + context.getString(R.string.notif), shadowOf(chat).getContentText().toString());
		assertTrue(open(chat) instanceof ChatsActivity);

		// A misc JSON with push_type groupchat opens GroupChatsActivity; the history fragment is
		// waited for, and its themeId argument is 2, taken from theme_id.
		GroupChatsActivity groups = open(push("message", "Squats?", "name", "Boris", "misc", "{\"push_type\":\"groupchat\",\"theme_id\":2}"));
		Program.await(() -> groups.getSupportFragmentManager().findFragmentByTag("groupchathistory") != null);
		assertEquals(2, groups.getSupportFragmentManager().findFragmentByTag("groupchathistory").getArguments().getLong("themeId"));

		// With push_type notification, the message is the notification text, and opening it shows
		// a dialog titled with the JSON's title.
		Notification promotion = push("message", "Sale", "misc",
				"{\"push_type\":\"notification\",\"title\":\"Big sale\",\"description\":\"Whey -20%\",\"image\":\"\"}");
		assertEquals("Sale", shadowOf(promotion).getContentText().toString());
		RootActivity popup = open(promotion);
		Program.await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals("Big sale", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// With no message, the description is the text; RootActivity then starts the next screen
		// with the id "5" as a long extra.
		Notification product = push("screen", "market_product", "id", "5", "description", "Whey -20%");
		assertEquals("Whey -20%", shadowOf(product).getContentText().toString());
		RootActivity root = open(product);
		assertEquals(5, shadowOf(root).getNextStartedActivity().getLongExtra(ProductActivity.PARAM_PRODUCT_ID, 0));
	}

	@Test
	public void pushesFollowTheSettingsAndChatPushesWaitWhileTheHomeScreenShows() {
		Program.server();
		// Sign-in leaves the home screen resumed, and while it is resumed a chat push posts
		// nothing but a promotion still does.
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		String promotion = "{\"push_type\":\"notification\",\"title\":\"Big sale\",\"description\":\"\",\"image\":\"\"}";
		assertNull(push("message", "Hi", "name", "Boris"));
		assertEquals("Sale", shadowOf(push("message", "Sale", "misc", promotion)).getContentText().toString());
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// With pushNotification false, even a chat push on a paused home screen posts nothing.
		settings.edit().putBoolean("pushNotification", false).commit();
		assertNull(push("message", "Hi", "name", "Boris"));
		settings.edit().putBoolean("pushNotification", true).putString("language", "ru").commit();
		// With language "ru", a push tagged "en" is dropped, while pushes tagged "ru" or carrying
		// no lang still show.
		assertNull(push("message", "Hi", "name", "Boris", "lang", "en"));
		assertNotNull(push("message", "Privet", "name", "Boris", "lang", "ru"));
		assertNotNull(push("message", "Hi", "name", "Boris"));
		// "auto" follows the device's language (English here)
		settings.edit().putString("language", "auto").commit();
		// With "auto" on an English device the filter turns around: "en" shows and "ru" is
		// dropped.
		assertNotNull(push("message", "Hi", "name", "Boris", "lang", "en"));
		assertNull(push("message", "Privet", "name", "Boris", "lang", "ru"));
	}
}
