/*
 * Drives each offline tool from the launcher as a user would, through clicks, dialog answers and
 * context-menu picks. After each step the main looper is idled so that posted work runs before the
 * assertions. The static helpers are shared by all tests: fromLauncher opens a tool, answer and
 * entry fill dialogs found through ShadowAlertDialog's latest dialog, contextItem picks from a
 * long-press menu, and openLog adds an exercise and opens its log. The helpers always read the
 * dialog shown last, so they must be called in the order the dialogs appear. The tests cover the
 * exercise log and its recreation, programs with days and exercises, and the timer with its media
 * players.
 */
package com.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.training.programs.R;
import com.training.timer.TimerEdit;
import com.training.timer.TimerMain;
import com.training.tracker.activities.DnevnikTrenirovokActivity;
import com.training.tracker.activities.ExerciseActivity;
import com.training.tracker.activities.ExpandableDayOfTraining;
import com.training.tracker.activities.ShowExercisesListActivity;
import com.training.tracker.graph.EntryGraphHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The offline tools from the launcher: exercises, an exercise's log, programs and days, the timer. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	/** The launcher's button, then the screen it opens. */
	static <T extends Activity> T fromLauncher(int button) {
		// Each call builds a new launcher. The caller fixes T, either by assignment or by an
		// explicit type argument such as ToolsTest.<ShowExercisesListActivity>fromLauncher.
		NoAuthorisationMainActivity launcher = Program.open(NoAuthorisationMainActivity.class);
		launcher.findViewById(button).performClick();
		return Program.next(launcher);
	}

	/** Types into the field of the dialog shown last and presses its button. */
	static AlertDialog answer(int field, String text, int button) {
		// Only the dialog shown last is read, so call this after the click that opens the dialog
		// and before any other dialog appears.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A field of 0 means there is nothing to type, as in a confirmation or the units dialog;
		// the text is then ignored, and null is fine.
		if (field != 0) {
			((TextView) dialog.findViewById(field)).setText(text);
		}
		dialog.getButton(button).performClick();
		// Runs what the click posted to the main looper, such as list refreshes and toasts, before
		// the caller makes its assertions.
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	/** Long-presses the view as a user does and picks the item of the context menu it opens. */
	static void contextItem(View view, int item) {
		// performLongClick returns true only when something handled the press; here the handling
		// opens the context menu as a dialog whose list holds MenuItems.
		assertTrue(view.performLongClick());
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Items are matched by id rather than by position, so the test does not depend on the
		// menu's order.
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == item) {
				shadowOf(items).performItemClick(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Reached only when no menu row has the requested id.
		fail("no such item");
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Adds an exercise in the list and opens its log. */
	static ExerciseActivity openLog(ShowExercisesListActivity list, String name) {
		// Opens the add dialog and then fills it through answer, which reads the latest dialog.
		list.findViewById(R.id.addExerciseButton).performClick();
		answer(R.id.tool_name, name, DialogInterface.BUTTON_POSITIVE);
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// Clicks every row whose first line equals the name. Rows are read through getChildAt, so
		// only rows that are laid out are searched, which is enough for the short lists built
		// here.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (text(rows.getChildAt(i), android.R.id.text1).equals(name)) {
				shadowOf(rows).performItemClick(i);
			}
		}
		return Program.next(list);
	}

	/** Fills the entry dialog and saves it. */
	static void entry(AlertDialog dialog, String weight, String repeated, String comment) {
		((EditText) dialog.findViewById(R.id.weight)).setText(weight);
		((EditText) dialog.findViewById(R.id.repeated)).setText(repeated);
		((EditText) dialog.findViewById(R.id.comment)).setText(comment);
		// Saving through the positive button; idling afterwards lets the log's list refresh before
		// the caller reads it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void exercisesListAddOpenAndPick() {
		ShowExercisesListActivity list = fromLauncher(R.id.exercisesButton);
		list.findViewById(R.id.addExerciseButton).performClick();
		answer(R.id.tool_name, "  ", DialogInterface.BUTTON_POSITIVE);
		assertEquals(list.getString(R.string.tools_name_empty), ShadowToast.getTextOfLatestToast());
		ExerciseActivity log = openLog(list, "Squat");
		assertEquals("Squat", log.getSupportActionBar().getTitle());
		assertEquals(1, ((ListView) list.findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void exerciseLogEntriesTabsAndUnits() {
		ExerciseActivity log = openLog(ToolsTest.<ShowExercisesListActivity>fromLauncher(R.id.exercisesButton), "Bench press");
		// The handler is called directly with no view, so null stands in for the clicked view.
		log.addEntry(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.distance)).setText("2.5");
		// The duration field opens a second dialog on top of the first; it becomes the latest
		// dialog, while the entry dialog stays in the variable dialog.
		dialog.findViewById(R.id.duration).performClick();
		AlertDialog duration = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) duration.findViewById(R.id.minutes)).setValue(30);
		duration.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// 30 minutes, with hours and seconds left at 0, is shown in the field as hh:mm:ss.
		assertEquals("00:30:00", text(dialog.getWindow().getDecorView(), R.id.duration));
		entry(dialog, "50", "10", "easy");
		// an older entry: its day picked in the date dialog
		log.addEntry(null);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.date).performClick();
		DatePickerDialog day = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		// DatePicker months are zero-based, so the month shown in the row's date is one higher
		// than the value passed here.
		day.updateDate(2014, 2, 5);
		day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The repetitions field is left empty; the assertion below shows it stored as 1, with no
		// distance or duration text after it.
		entry(dialog, "40", "", "");

		ListView entries = (ListView) log.findViewById(android.R.id.list);
		ShadowLooper.idleMainLooper();
		assertEquals(2, entries.getCount());
		// Rows are sorted newest first, so the back-dated entry is the second child.
		View older = entries.getChildAt(1);
		assertEquals("40.0 kg 1 times ", text(older, R.id.workout));
		assertTrue(text(older, R.id.date).startsWith("05.03.2014, "));
		View newest = entries.getChildAt(0);
		assertEquals("50.0 kg 10 times 2.5 km 00:30:00", text(newest, R.id.workout));
		assertEquals("easy", text(newest, R.id.comment));

		// Edit reopens the entry dialog filled with the row's values; saving rewrites that row at
		// position 0 rather than adding a new one.
		contextItem(newest, R.id.edit_entry);
		assertEquals("50.0", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.weight));
		entry(ShadowAlertDialog.getLatestAlertDialog(), "60", "8", "hard");
		assertEquals("60.0 kg 8 times 2.5 km 00:30:00", text(entries.getChildAt(0), R.id.workout));

		ViewPager pager = (ViewPager) log.findViewById(R.id.pager);
		WebView graph = (WebView) pager.findViewById(R.id.wv1);
		assertEquals("file:///android_asset/flot/entry_graph.html", shadowOf(graph).getLastLoadedUrl());
		// The graph page gets its data through the JavaScript interface named testhandler.
		EntryGraphHandler handler = (EntryGraphHandler) shadowOf(graph).getJavascriptInterface("testhandler");
		assertEquals("Bench press", handler.getTitle());
		// The pattern needs two [time, weight] pairs, oldest first: the back-dated 40.0 and then
		// the edited 60.0, with times in milliseconds.
		assertTrue(handler.getData().matches("\\[\\[139\\d+,40\\.0\\],\\[\\d+,60\\.0\\]\\]"));
		// Page 2 holds the statistics. Weights 40 and 60 give count 2, sum 100, average 50 and a
		// range from 40 to 60.
		pager.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		assertEquals("2", text(pager, R.id.statsCount));
		assertEquals("100.0", text(pager, R.id.statsSum));
		assertEquals("50.0", text(pager, R.id.statsAverage));
		assertEquals("40.0", text(pager, R.id.valueFrom));
		assertEquals("60.0", text(pager, R.id.valueTo));
		// Goes back to the list page before the rows' context menus are used again.
		pager.setCurrentItem(0);
		ShadowLooper.idleMainLooper();

		// Deletes the older entry, leaving only the edited one.
		contextItem(entries.getChildAt(1), R.id.delete_entry);
		assertEquals(log.getString(R.string.entry_deleted), ShadowToast.getTextOfLatestToast());
		assertEquals(1, entries.getCount());

		// pounds and miles become the defaults of new entries; an old one keeps its units
		log.changeUnits(null);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((ToggleButton) dialog.findViewById(R.id.toggleWeight)).setChecked(false);
		((ToggleButton) dialog.findViewById(R.id.toggleDistance)).setChecked(false);
		answer(0, null, DialogInterface.BUTTON_POSITIVE);
		log.addEntry(null);
		View form = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		assertEquals(log.getString(R.string.weight_lbs), text(form, R.id.unit_weight));
		assertEquals(log.getString(R.string.distance_ml), text(form, R.id.unit_distance));
		((EditText) form.findViewById(R.id.distance)).setText("3");
		entry(ShadowAlertDialog.getLatestAlertDialog(), "100", "5", "");
		// The new entry (100 lb, 5 times, 3 miles) comes first; its empty duration leaves a
		// trailing space. The older entry keeps kg.
		assertEquals("100.0 " + log.getString(R.string.weight_lbs) + " 5 times 3.0 " + log.getString(R.string.distance_ml) + " ",
				text(entries.getChildAt(0), R.id.workout));
		assertTrue(text(entries.getChildAt(1), R.id.workout).startsWith("60.0 kg"));
	}

	@Test
	public void aRecreatedExerciseLogStillListsAndGraphsItsEntries() {
		ExerciseActivity first = openLog(ToolsTest.<ShowExercisesListActivity>fromLauncher(R.id.exercisesButton), "Rowing");
		first.addEntry(null);
		entry(ShadowAlertDialog.getLatestAlertDialog(), "30", "12", "");
		// A second log is built from the first log's intent, so it shows the same exercise; setup
		// takes it through create, start, resume and visible.
		ActivityController<ExerciseActivity> log = Robolectric.buildActivity(ExerciseActivity.class, first.getIntent()).setup();
		// recreate destroys the activity and builds it again, as on a configuration change, so the
		// list and the graph must be filled again from what was saved.
		log.recreate();
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((ListView) log.get().findViewById(android.R.id.list)).getCount());
		WebView graph = (WebView) log.get().findViewById(R.id.wv1);
		assertEquals("Rowing", ((EntryGraphHandler) shadowOf(graph).getJavascriptInterface("testhandler")).getTitle());
	}

	@Test
	public void programsDaysAndTheirExercises() {
		DnevnikTrenirovokActivity programs = fromLauncher(R.id.programsButton);
		programs.addProgram(null);
		answer(R.id.tool_name, "Strength", DialogInterface.BUTTON_POSITIVE);
		ListView rows = (ListView) programs.findViewById(android.R.id.list);
		// Idled so the new row is laid out before getChildAt(0) reads it.
		ShadowLooper.idleMainLooper();
		contextItem(rows.getChildAt(0), R.id.edit_program);
		answer(R.id.tool_name, "Power", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Power", text(rows.getChildAt(0), android.R.id.text1));
		shadowOf(rows).performItemClick(0);
		// Clicking a program row opens its days screen.
		ExpandableDayOfTraining days = Program.next(programs);

		// Add day is an options-menu action, so it is clicked through the shadow rather than
		// through a view.
		shadowOf(days).clickMenuItem(R.id.action_add_day);
		answer(R.id.type_name, "Monday", DialogInterface.BUTTON_POSITIVE);
		assertEquals(days.getString(R.string.day_saved), ShadowToast.getTextOfLatestToast());
		ListView dayRows = (ListView) days.findViewById(android.R.id.list);
		ShadowLooper.idleMainLooper();
		View day = dayRows.getChildAt(0);
		assertEquals("Monday", text(day, R.id.day_title_text));

		// no exercise yet: the picker's button opens the exercise list to choose one
		day.findViewById(R.id.add_excersise_button).performClick();
		// With no exercises yet, the picker's positive button starts the exercise list for a
		// result. The intent is kept so the result can be handed back below.
		answer(0, null, DialogInterface.BUTTON_POSITIVE);
		Intent pick = shadowOf(days).peekNextStartedActivityForResult().intent;
		ShowExercisesListActivity list = Program.next(days);
		list.findViewById(R.id.addExerciseButton).performClick();
		answer(R.id.tool_name, "Deadlift", DialogInterface.BUTTON_POSITIVE);
		shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(0);
		// In a list opened for a result, a row click finishes the list with the choice instead of
		// opening the log.
		assertTrue(list.isFinishing());
		// Results are passed back by hand: the list's result code and intent go to the days
		// screen, matched to the pick intent.
		shadowOf(days).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		ListView picker = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.type_list);
		// The returned exercise fills the picker dialog's list; its first row is the new exercise.
		shadowOf(picker).performItemClick(0);
		ShadowLooper.idleMainLooper();
		ViewGroup exercises = dayRows.getChildAt(0).findViewById(android.R.id.list);
		View exercise = exercises.getChildAt(0);
		assertEquals("Deadlift", text(exercise, android.R.id.text1));

		contextItem(exercise, R.id.add_comment);
		answer(R.id.type_name, "slow", DialogInterface.BUTTON_POSITIVE);
		// The day's row is looked up again because the list builds its views anew after the
		// comment is saved.
		exercise = ((ViewGroup) dayRows.getChildAt(0).findViewById(android.R.id.list)).getChildAt(0);
		assertEquals("slow", text(exercise, R.id.coment));
		// The result item opens the log of that exercise.
		contextItem(exercise, R.id.result);
		ExerciseActivity log = Program.next(days);
		assertEquals("Deadlift", log.getSupportActionBar().getTitle());
		contextItem(exercise, R.id.delete_tr);
		// With its only exercise deleted, the day's exercise list is hidden.
		assertEquals(View.GONE, dayRows.getChildAt(0).findViewById(android.R.id.list).getVisibility());

		contextItem(dayRows.getChildAt(0).findViewById(R.id.day_title_text), R.id.edit_day);
		answer(R.id.type_name, "Tuesday", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Tuesday", text(dayRows.getChildAt(0), R.id.day_title_text));
		contextItem(dayRows.getChildAt(0).findViewById(R.id.day_title_text), R.id.delete_day);
		assertEquals(0, dayRows.getCount());

		contextItem(rows.getChildAt(0), R.id.delete_program);
		// Deleting a program asks for confirmation first.
		answer(0, null, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows.getCount());
	}

	@Test
	public void timerCountsWorkRestAndRepetitions() {
		// the host plays any sound given to it
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		TimerMain timer = fromLauncher(R.id.timerButton);
		View screen = timer.getWindow().getDecorView();
		timer.findViewById(R.id.Button01).performClick();
		// Kept so the editor's result can be handed back to the timer below.
		Intent edit = shadowOf(timer).peekNextStartedActivityForResult().intent;
		TimerEdit editor = Program.next(timer);
		((NumberPicker) editor.findViewById(R.id.tmrMinutes)).setValue(0);
		((NumberPicker) editor.findViewById(R.id.tmrSeconds)).setValue(0);
		// With 0 minutes and 0 seconds of work, saving is refused with a toast and nothing is
		// returned.
		editor.findViewById(R.id.timerEditSave).performClick();
		assertEquals(editor.getString(R.string.timer_edit_work_zero), ShadowToast.getTextOfLatestToast());
		((NumberPicker) editor.findViewById(R.id.tmrSeconds)).setValue(2);
		((NumberPicker) editor.findViewById(R.id.itvMinutes)).setValue(0);
		((NumberPicker) editor.findViewById(R.id.itvSeconds)).setValue(1);
		((NumberPicker) editor.findViewById(R.id.repCount)).setValue(2);
		// 2 seconds of work, 1 second of rest, 2 repetitions.
		editor.findViewById(R.id.timerEditSave).performClick();
		shadowOf(timer).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("00:02", text(screen, R.id.timer));
		assertEquals("00:01", text(screen, R.id.interval));
		assertEquals("2", text(screen, R.id.repeat));

		TextView start = (TextView) timer.findViewById(R.id.Button03);
		start.performClick();
		assertEquals(timer.getString(R.string.pause_timer), start.getText().toString());
		// Program.await waits until the work time drops to 00:01; the next click pauses the
		// countdown there.
		Program.await(() -> text(screen, R.id.timer).equals("00:01"));
		start.performClick();
		assertEquals(timer.getString(R.string.resume_timer), start.getText().toString());
		// The wake lock is a static field of TimerMain, read by reflection; it must not be held
		// while the timer is paused.
		assertFalse("a paused timer keeps the screen on", ((PowerManager.WakeLock) ReflectionHelpers.getStaticField(TimerMain.class, "wl")).isHeld());
		start.performClick();
		// Once all repetitions end, the start button is disabled and shows the end text.
		Program.await(() -> !start.isEnabled());
		assertEquals(timer.getString(R.string.end_timer), start.getText().toString());
		assertEquals("00:00", text(screen, R.id.timer));
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// The vibrator's last request lasted 2000 ms.
		assertEquals(2000, shadowOf(vibrator).getMilliseconds());

		// Button02 resets the timer: work time back to 00:02, start enabled again, and reset
		// itself disabled.
		timer.findViewById(R.id.Button02).performClick();
		assertEquals("00:02", text(screen, R.id.timer));
		assertTrue(start.isEnabled());
		assertFalse(timer.findViewById(R.id.Button02).isEnabled());
		// the times can be edited again at once, and the bottom bar leads to the other tools
		assertTrue(timer.findViewById(R.id.Button01).isShown() && timer.findViewById(R.id.Button01).isEnabled());
		// The bottom bar's programs button opens the programs screen.
		timer.findViewById(R.id.programsButton).performClick();
		assertEquals(DnevnikTrenirovokActivity.class, Program.next(timer).getClass());
	}

	@Test
	public void aRecreatedTimerReleasesTheOldScreensSounds() {
		List<MediaPlayer> players = new ArrayList<>();
		// Records every MediaPlayer created, in creation order.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// setup and then recreate: the first screen and its replacement each create three players,
		// six in all.
		Robolectric.buildActivity(TimerMain.class).setup().recreate();
		assertEquals(6, players.size());
		// The first three belong to the destroyed screen; END is the state a player reaches after
		// release().
		for (MediaPlayer old : players.subList(0, 3)) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
		}
	}
}
