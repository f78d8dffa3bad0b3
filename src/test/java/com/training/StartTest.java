/*
 * Checks the app's start from the manifest onwards. Program.server() runs first, the launch intent
 * comes from the package manager, and Program.open builds the activity that intent names. The
 * launcher's visible texts are gathered by a depth-first walk, printed, and compared in order with
 * the expected labels. Each button is then clicked in turn, and Program.next must give the
 * activity paired with that button by index in the screens array.
 */
package com.training;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.training.programs.R;
import com.training.timer.TimerMain;
import com.training.tracker.activities.DnevnikTrenirovokActivity;
import com.training.tracker.activities.ShowExercisesListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start (README, "Start"): the program's launcher, found through the manifest and created
 * through Robolectric with the stand-in server running, prints what its first screen shows; each
 * of its buttons opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void theLauncherShowsItsScreenAndEachButtonOpensItsScreen() {
		// Started before the launcher is created, so the server is already running when the first
		// screen comes up.
		Program.server();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails if the manifest's launcher entry names any other activity, so the rest of the test
		// works on the real first screen.
		assertEquals(NoAuthorisationMainActivity.class.getName(), launch.getComponent().getClassName());
		NoAuthorisationMainActivity launcher = Program.open(NoAuthorisationMainActivity.class, launch);

		List<String> texts = new ArrayList<>();
		// The walk starts at android.R.id.content and so leaves out the action bar, whose title is
		// checked on its own below.
		visibleTexts(launcher.findViewById(android.R.id.content), texts);
		System.out.println("The first screen (" + launcher.getClass().getSimpleName() + ") shows:");
		System.out.println("  [action bar] " + launcher.getSupportActionBar().getTitle());
		texts.forEach(text -> System.out.println("  " + text));
		assertEquals("Training Programs", launcher.getSupportActionBar().getTitle());
		// The order matters: the list follows the depth-first walk in visibleTexts, so moving a
		// view in the layout changes where its text appears.
		assertEquals(List.of("Sign in", "Register", "No account needed", "Manual", "Exercises", "Training programs",
				"Timer"), texts);

		// buttons and screens are parallel arrays, and index i of one belongs with index i of the
		// other. "No account needed" is only a label, so it has no entry here.
		int[] buttons = {R.id.signInButton, R.id.registerButton, R.id.manualButton, R.id.exercisesButton,
				R.id.programsButton, R.id.timerButton};
		Class<?>[] screens = {LoginActivity.class, RegisterActivity.class, ManualActivity.class,
				ShowExercisesListActivity.class, DnevnikTrenirovokActivity.class, TimerMain.class};
		for (int i = 0; i < buttons.length; i++) {
			launcher.findViewById(buttons[i]).performClick();
			// Register is started for a result, so its intent is also looked for in the queue of
			// activities started for a result.
			if (screens[i] == RegisterActivity.class) {
				assertEquals(RegisterActivity.class.getName(),
						shadowOf(launcher).getNextStartedActivityForResult().intent.getComponent().getClassName());
			}
			assertEquals(screens[i], Program.next(launcher).getClass());
		}
	}

	/** The texts of the shown text views (buttons included), in screen order. */
	private static void visibleTexts(View view, List<String> texts) {
		// isShown is false when the view or any ancestor is hidden, so returning here skips a
		// hidden view's whole subtree.
		if (!view.isShown()) {
			return;
		}
		// Buttons pass this check because they extend TextView. Empty texts are skipped, so a
		// blank label adds nothing to the list.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
