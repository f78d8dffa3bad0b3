/*
 * Runs the account flows through the real screens against a StubServer: registration feeding its
 * result into sign-in, the checks on the form fields, a lost network, a rotation during
 * registration, the recovery link and signing out. Assertions read the server, the saved
 * preferences and the shared TempData as well as toasts and dialogs, so each flow is checked on
 * screen and in what it leaves behind. Program.await is used wherever the outcome depends on a
 * server answer rather than on the click itself.
 */
package com.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.training.helper.SPHelper;
import com.training.programs.GCMIntentService;
import com.training.programs.R;
import com.training.tracker.activities.networkauth.SocialNetworkProfiles;
import com.training.tracker.data.Profile;
import com.training.utils.TempData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import stubserver.StubServer;

/** The account jobs: register, sign in, the recovery link, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void registeringCreatesTheAccountAndSignsInWithIt() throws Exception {
		StubServer server = Program.server();
		NoAuthorisationMainActivity launcher = Program.open(NoAuthorisationMainActivity.class);
		launcher.findViewById(R.id.registerButton).performClick();
		// Peeks at the request the launcher started without taking it, so that its intent can
		// later be handed back with the register screen's result.
		ShadowActivity.IntentForResult request = shadowOf(launcher).peekNextStartedActivityForResult();
		RegisterActivity register = Program.next(launcher);
		// The sex chosen here is what the loaded profile must report as MALE at the end.
		fill(register, "Dina", "dina@example.org", "blue whale 42", 1);
		register.findViewById(R.id.registrationActivityDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0 here, so 4 is May, and the profile date below must read 1990-05-12.
		date.updateDate(1990, 4, 12);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the main thread deliver the picked date to the form before the form is sent.
		shadowOf(Looper.getMainLooper()).idle();
		register.findViewById(R.id.registerActivityBtn).performClick();
		Program.await(register::isFinishing);

		int id = server.userIdOfEmail("dina@example.org");
		assertTrue(id > 0);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// Hands the register screen's result back to the launcher, as the system would, which
		// makes the launcher open the sign-in screen.
		shadowOf(launcher).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
		LoginActivity login = Program.next(launcher);
		Program.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		// After registration, the sign-in screen signs in by itself and passes from_registration
		// on to the home screen.
		assertTrue(shadowOf(login).peekNextStartedActivity().getBooleanExtra("from_registration", false));
		RootActivity home = Program.next(login);
		// The profile loads after the home screen opens, so the photo dialog and the profile
		// fields can be checked only once it is there.
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		// a new account has set no photo: the home screen asks for one
		assertEquals(home.getString(R.string.root_load_photo_message), shadowOf(Program.dialog()).getMessage().toString());
		Profile profile = TempData.getInstance().getMyProfile();
		assertEquals(id, profile.getId());
		assertEquals("Dina", profile.getName());
		assertEquals(Profile.Gender.MALE, profile.getGender());
		assertEquals("1990-05-12", new SimpleDateFormat("yyyy-MM-dd").format(profile.getDate()));
	}

	@Test
	public void registeringNeedsEveryFieldAndAFreeEmail() {
		// This only starts the server; the returned handle is not needed here.
		Program.server();
		RegisterActivity register = Program.open(RegisterActivity.class);
		((TextView) register.findViewById(R.id.registrationActivityDate)).setText("12.05.1990");
		// An empty name, with everything else filled, must stop the form before any request is
		// sent.
		fill(register, "", "dina@example.org", "dina123", 0);
		register.findViewById(R.id.registerActivityBtn).performClick();
		assertEquals(register.getString(R.string.registration_toast), ShadowToast.getTextOfLatestToast());

		// A fresh screen, so that no sex is chosen this time.
		RegisterActivity again = Program.open(RegisterActivity.class);
		((TextView) again.findViewById(R.id.registrationActivityDate)).setText("12.05.1990");
		fill(again, "Dina", "dina@example.org", "dina123", -1);
		again.findViewById(R.id.registerActivityBtn).performClick();
		assertEquals(again.getString(R.string.registration_toast), ShadowToast.getTextOfLatestToast());

		// This email belongs to an existing account, so the server refuses it and the screen stays
		// open.
		fill(again, "Anna", "anna@example.org", "other1", 0);
		again.findViewById(R.id.registerActivityBtn).performClick();
		Program.await(() -> again.getString(R.string.registration_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void signingInNeedsBothFieldsAndTheRightPassword() {
		StubServer server = Program.server();
		NoAuthorisationMainActivity launcher = Program.open(NoAuthorisationMainActivity.class);
		launcher.findViewById(R.id.signInButton).performClick();
		LoginActivity login = Program.next(launcher);
		// With both fields empty, the sign-in is refused on the device with the input toast.
		login.findViewById(R.id.loginActivityBtn).performClick();
		assertEquals(login.getString(R.string.login_activity_input_text), ShadowToast.getTextOfLatestToast());

		((TextView) login.findViewById(R.id.loginActivityLogin)).setText("anna@example.org");
		((TextView) login.findViewById(R.id.loginActivityPwd)).setText("boris123");
		login.findViewById(R.id.loginActivityBtn).performClick();
		Program.await(() -> login.getString(R.string.login_activity_input_text_error).equals(ShadowToast.getTextOfLatestToast()));
		// A refused sign-in must leave no token saved.
		assertEquals("", new SPHelper(login).getFromPrefsString("pref.token"));

		((TextView) login.findViewById(R.id.loginActivityPwd)).setText("anna123");
		login.findViewById(R.id.loginActivityBtn).performClick();
		Program.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(RootActivity.class, Program.next(login).getClass());
		// Asks the server whose token was saved, which must be the user who signed in.
		assertEquals(server.userIdOfEmail("anna@example.org"),
				server.userIdOf(new SPHelper(login).getFromPrefsString("pref.token")));
	}

	@Test
	public void signingInAndRegisteringWithNoNetworkSaySo() {
		StubServer server = Program.server();
		LoginActivity login = Program.open(LoginActivity.class);
		((TextView) login.findViewById(R.id.loginActivityLogin)).setText("anna@example.org");
		((TextView) login.findViewById(R.id.loginActivityPwd)).setText("anna123");
		RegisterActivity register = Program.open(RegisterActivity.class);
		((TextView) register.findViewById(R.id.registrationActivityDate)).setText("12.05.1990");
		fill(register, "Dina", "dina@example.org", "dina123", 0);
		// Both screens are filled before the server stops, so each click fails on the connection
		// and not on the form.
		server.stop();
		login.findViewById(R.id.loginActivityBtn).performClick();
		Program.await(() -> login.getString(R.string.error_1).equals(ShadowToast.getTextOfLatestToast()));
		// The last dialog shown must not stay open after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Clears the first toast, which has the same text, so the next wait cannot be satisfied by
		// it.
		ShadowToast.reset();
		register.findViewById(R.id.registerActivityBtn).performClick();
		Program.await(() -> register.getString(R.string.error_1).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void registeringGoesOnThroughARotation() {
		Program.server();
		ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
		((TextView) screen.get().findViewById(R.id.registrationActivityDate)).setText("12.05.1990");
		fill(screen.get(), "Dina", "dina@example.org", "dina123", 0);
		screen.get().findViewById(R.id.registerActivityBtn).performClick();
		// Recreates the screen while the request is still running; get() then returns the new
		// instance.
		screen.recreate();
		// The new instance must still receive the answer and finish with the login as its result.
		Program.await(screen.get()::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
		assertEquals("dina@example.org", shadowOf(screen.get()).getResultIntent().getStringExtra(RegisterActivity.PARAM_LOGIN));
	}

	@Test
	public void theForgottenPasswordLinkOpensTheRecoveryPage() {
		LoginActivity login = Program.open(LoginActivity.class);
		login.findViewById(R.id.forgot_password).performClick();
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The address is fixed in the app, so this test needs no server.
		assertEquals(Uri.parse("http://www.training-app.example/account/recovery"), browser.getData());
	}

	@Test
	public void signingOutClearsTheTokenTheSocialProfilesAndThePushRegistration() {
		Program.server();
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		// Delivers a push registration id as the push service would, then waits until the app has
		// stored it.
		GCMBaseIntentService.deliverRegistration(Robolectric.buildService(GCMIntentService.class).create().get(), "reg-1");
		Program.await(() -> "reg-1".equals(TrainingApplication.getInstance().getpushRegisterID()));
		// A saved social network token, which signing out must remove as well.
		new SocialNetworkProfiles(home).setToken(SocialNetworkProfiles.Network.VK, "vk-token");
		// Menu item 4 opens the settings screen, which holds the exit option.
		SettingsActivity settings = Program.menu(home, 4);
		settings.findViewById(R.id.exitTextView).performClick();

		// Signing out closes the settings screen and clears the token both in the preferences and
		// in TempData.
		assertTrue(settings.isFinishing());
		assertEquals("", new SPHelper(home).getFromPrefsString("pref.token"));
		assertEquals("", TempData.getInstance().getToken());
		assertNull(new SocialNetworkProfiles(home).getToken(SocialNetworkProfiles.Network.VK));
		assertEquals("", GCMRegistrar.getRegistrationId(home));
		// the push service's answer clears the app's copy too
		Intent unregistered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Runs the service with the unregistration intent that signing out started, as the push
		// service's answer.
		Robolectric.buildService(GCMIntentService.class, unregistered).create().startCommand(0, 1);
		// The app's copy of the push id must then become null.
		Program.await(() -> TrainingApplication.getInstance().getpushRegisterID() == null);
	}

	/** Types the form's texts and chooses the sex (0 female, 1 male; -1 none). */
	private static void fill(RegisterActivity register, String name, String email, String password, int sex) {
		((TextView) register.findViewById(R.id.registrationActivityName)).setText(name);
		((TextView) register.findViewById(R.id.registrationActivityEmail)).setText(email);
		((TextView) register.findViewById(R.id.registrationActivityPwd)).setText(password);
		if (sex >= 0) {
			register.findViewById(R.id.registrationActivitySex).performClick();
			// Opens the sex chooser and picks the item at that index from its list.
			Program.choose(sex);
		}
	}
}
