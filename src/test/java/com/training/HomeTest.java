package com.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.training.fragment.LeftMenuFragment;
import com.training.programs.R;
import com.training.timer.TimerMain;
import com.training.tracker.activities.DnevnikTrenirovokActivity;
import com.training.tracker.activities.ShowExercisesListActivity;
import com.training.utils.TempData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The signed-in home: the side drawer (J6) and the users tab (J9). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void drawerOpensEveryScreen() {
		Program.server();
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		ListView list = (ListView) home.findViewById(R.id.menulistView);
		Class<?>[] screens = {IActivity.class, null, ChatsActivity.class, ProductsActivity.class, SettingsActivity.class};
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] == null) continue;
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			Activity next = Program.next(home);
			assertEquals(screens[i], next.getClass());
			if (i == 0) {
				ListView other = (ListView) next.findViewById(R.id.menulistView);
				other.performItemClick(other.getAdapter().getView(1, null, other), 1, 1);
				assertTrue(RootActivity.moveToMainScreen);
				assertEquals(RootActivity.class, Program.next(next).getClass());
			}
		}
		int[] buttons = {R.id.articlesButton, R.id.trackerButton, R.id.journalButton, R.id.timerButton};
		Class<?>[] tools = {ManualActivity.class, ShowExercisesListActivity.class, DnevnikTrenirovokActivity.class, TimerMain.class};
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(tools[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		Program.await(() -> TempData.getInstance().getMyProfile().getBonusInformation() != null);
		list.getAdapter().getView(0, null, list).findViewById(R.id.menuIcon).performClick();
		TextView bonus = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView);
		assertEquals("Collect 50 coins this month\nA free month of VIP\n10/50", bonus.getText().toString());
	}
}
