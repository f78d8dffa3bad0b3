/*
 * Drives the settings screen and the manual viewer through their UI in Robolectric. Tests reach
 * settings from the side menu of a signed-in `RootActivity`, click views, answer dialogs through
 * `ToolsTest.answer`, and read outcomes from toasts, shared preferences, backup files on external
 * storage, WebView shadows and started intents. The static helpers are package-visible so that
 * other tests can reuse them.
 */
package com.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gc.materialdesign.views.Switch;
import com.google.android.gms.ads.AdView;
import com.training.programs.R;
import com.training.tracker.activities.DnevnikTrenirovokActivity;
import com.training.utils.TempData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Settings (language, push, backup and import) and the bundled manual. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Settings as the side menu opens them. */
	static SettingsActivity settings(RootActivity home) {
		// Item 4 of the side menu opens settings; `Program.next` returns the activity that click
		// started.
		shadowOf((ListView) home.findViewById(R.id.menulistView)).performItemClick(4);
		return Program.next(home);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Joins each row's text1 with ';', giving for example "Kept;Dropped;"; only rows present as
	 * child views are counted.
	 */
	static String programs(DnevnikTrenirovokActivity programs) {
		ListView rows = (ListView) programs.findViewById(android.R.id.list);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			names.append(ToolsTest.text(rows.getChildAt(i), android.R.id.text1)).append(';');
		}
		return names.toString();
	}

	@Test
	public void pushBackupAndImport() throws Exception {
		// The server must exist before `Program.signIn` can sign Anna in.
		Program.server();
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		SettingsActivity settings = settings(home);
		// Before any choice the language label reads "Automatic".
		assertEquals(settings.getString(R.string.language) + ": Automatic", ToolsTest.text(settings.findViewById(R.id.languageTextView), R.id.languageTextView));
		Switch push = (Switch) settings.findViewById(R.id.switchView);
		assertTrue(push.isCheck());
		push.performClick();
		// The read defaults to true, so getting false shows the toggle really wrote the
		// preference.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean(SettingsActivity.ARG_PUSH_NOTIFICATION, true));

		// With no backup present, import only toasts the no-data text.
		settings.findViewById(R.id.importTextView).performClick();
		assertEquals(settings.getString(R.string.no_data), toast());

		home.findViewById(R.id.journalButton).performClick();
		DnevnikTrenirovokActivity programs = Program.next(home);
		// `addProgram(null)` opens the name dialog, answered with "Kept"; the backup taken next
		// holds only that program.
		programs.addProgram(null);
		ToolsTest.answer(R.id.tool_name, "Kept", DialogInterface.BUTTON_POSITIVE);
		settings.findViewById(R.id.exportTextView).performClick();
		ToolsTest.answer(0, null, DialogInterface.BUTTON_POSITIVE);
		assertEquals(settings.getString(R.string.backup_ok), toast());
		// "Dropped" is added after the backup, so a later restore should leave it out.
		programs.addProgram(null);
		ToolsTest.answer(R.id.tool_name, "Dropped", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Kept;Dropped;", programs(programs));

		// a file that is no database is refused; nothing chosen only reminds
		File backups = new File(Environment.getExternalStorageDirectory(), "GymTraining/Backup");
		// A non-database file in the backup folder must be refused on import.
		try (FileOutputStream junk = new FileOutputStream(new File(backups, "notes.txt"))) {
			junk.write("not a database".getBytes());
		}
		settings.findViewById(R.id.importTextView).performClick();
		// Confirming without choosing a file gives the `import_title` toast.
		ToolsTest.answer(0, null, DialogInterface.BUTTON_POSITIVE);
		assertEquals(settings.getString(R.string.import_title), toast());
		// Each backup-folder file is picked by its row text; names ending in ".db" must import and
		// all others must be refused.
		for (String name : backups.list()) {
			settings.findViewById(R.id.importTextView).performClick();
			ShadowLooper.idleMainLooper();
			AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
			ListView files = (ListView) choose.findViewById(R.id.listView);
			for (int i = 0; i < files.getCount(); i++) {
				if (ToolsTest.text(files.getChildAt(i), android.R.id.text1).equals(name)) {
					shadowOf(files).performItemClick(i);
				}
			}
			ToolsTest.answer(0, null, DialogInterface.BUTTON_POSITIVE);
			assertEquals(settings.getString(name.endsWith(".db") ? R.string.import_ok : R.string.import_bad), toast());
		}
		// The reopened program list shows only "Kept", so the restore replaced the list with the
		// backup's contents.
		assertEquals("Kept;", programs(Program.open(DnevnikTrenirovokActivity.class)));
	}

	@Test
	public void languageRestartsHomeAndTheManualFollows() {
		Program.server();
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		SettingsActivity settings = settings(home);
		settings.findViewById(R.id.languageTextView).performClick();
		// Item 3 of the language dialog selects Spanish, stored as "es" in `TempData` and
		// preferences.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertTrue(settings.isFinishing());
		Intent restart = shadowOf(settings).peekNextStartedActivity();
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION;
		// Masking checks that all four restart flags are set while allowing any others.
		assertEquals(flags, restart.getFlags() & flags);
		assertTrue(restart.getBooleanExtra("changeLanguage", false));
		RootActivity again = Program.next(settings);
		assertEquals("es", TempData.getInstance().getLanguage());
		assertEquals("es", PreferenceManager.getDefaultSharedPreferences(again).getString("language", null));
		again.findViewById(R.id.articlesButton).performClick();
		ManualActivity manual = Program.next(again);
		// After the restart the manual loads the Spanish index page.
		assertEquals("file:///android_asset/www/index.es.html", shadowOf((WebView) manual.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void manualPagesMenuAndMissingPage() {
		// Opened from the launcher without signing in, so the manual loads the English index.
		ManualActivity manual = ToolsTest.fromLauncher(R.id.manualButton);
		WebView page = (WebView) manual.findViewById(R.id.webview);
		String start = shadowOf(page).getLastLoadedUrl();
		assertEquals("file:///android_asset/www/index.en.html", start);
		// A load error makes the `WebViewClient` show the bundled 404 page instead.
		shadowOf(page).getWebViewClient().onReceivedError(page, -1, "missing", "file:///android_asset/www/gone.html");
		String missing = shadowOf(page).getLastLoadedUrl();
		assertEquals("file:///android_asset/www/404.html", missing);
		// the pages are bundled (Robolectric's WebView loads nothing)
		for (String url : new String[] {start, missing, "file:///android_asset/www/index.html", "file:///android_asset/www/index.es.html"}) {
			// Asset URLs are mapped to paths under src/main/assets, resolved from the working
			// directory, to prove the files exist.
			assertTrue(new File(url.replace("file:///android_asset/", "src/main/assets/")).isFile());
		}
		// With back history available, the back key goes back inside the WebView and `onKeyDown`
		// reports it handled.
		shadowOf(page).setCanGoBack(true);
		assertTrue(manual.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(page).getGoBackInvocations());

		// Refresh reloads the page, home opens `NoAuthorisationMainActivity`, and close sends an
		// intent with the HOME category.
		shadowOf(manual).clickMenuItem(R.id.refresh);
		assertEquals(1, shadowOf(page).getReloadInvocations());
		shadowOf(manual).clickMenuItem(R.id.home);
		assertEquals(NoAuthorisationMainActivity.class.getName(), shadowOf(manual).getNextStartedActivity().getComponent().getClassName());
		shadowOf(manual).clickMenuItem(R.id.close);
		assertTrue(shadowOf(manual).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		// the older viewer, opened by nothing but itself: the same page, and its banner
		WebViewActivity older = Program.open(WebViewActivity.class);
		// `WebViewActivity` loads the same start page as the manual.
		assertEquals(start, shadowOf((WebView) older.findViewById(R.id.webview)).getLastLoadedUrl());
		LinearLayout banner = (LinearLayout) older.findViewById(R.id.linearLayout);
		// The layout's last child must be the `AdView` banner.
		assertTrue(banner.getChildAt(banner.getChildCount() - 1) instanceof AdView);
		shadowOf(older).clickMenuItem(R.id.home);
		assertEquals(NoAuthorisationMainActivity.class.getName(), shadowOf(older).getNextStartedActivity().getComponent().getClassName());
	}
}
