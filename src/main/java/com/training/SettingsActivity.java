/*
 * Runs the settings screen, where four text rows go through onClick to a language dialog, a
 * backup-import dialog, a backup-export dialog or sign-out, and a switch stores the
 * push-notification choice. The language code ("auto", "en", "ru" or "es") and the push flag both
 * live in the default SharedPreferences. onCreate reads the stored code back and shows it by its
 * position in the language_sort_options array, and the language dialog writes codes by that same
 * position. Picking a language changes the locale and restarts RootActivity in a fresh task.
 * Import lists the files of a backup folder on external storage and keeps the chosen name in the
 * ListView's tag.
 */
package com.training;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.Switch;
import com.training.helper.SPHelper;
import com.training.programs.R;
import com.training.tracker.activities.networkauth.SocialNetworkProfiles;
import com.training.tracker.data.DBData;
import com.training.utils.TempData;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class SettingsActivity extends MenuActivity implements View.OnClickListener {
	/**
	 * SharedPreferences key for the push switch, written on every toggle and read in onCreate with
	 * a default of true.
	 */
	public static final String ARG_PUSH_NOTIFICATION = "pushNotification";
	/**
	 * Russian language with country "ua"; it is applied when the user picks index 2, which is
	 * stored as "ru".
	 */
	private static final Locale RUSSIAN = new Locale("ru", "ua");
	private static final Locale SPANISH = new Locale("es");

	/**
	 * Backup file names from the last import dialog; a row click looks up its name here by
	 * position, so it must be the same array the adapter was built from.
	 */
	private String[] listOfFile;
	private File backupDir;
	/**
	 * Row highlighted last in the import list, painted back to the normal colour when another row
	 * is picked.
	 */
	private View lastSelect;
	private Switch pushSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		TextView languageTextView = (TextView) findViewById(R.id.languageTextView);
		languageTextView.setOnClickListener(this);
		findViewById(R.id.importTextView).setOnClickListener(this);
		findViewById(R.id.exportTextView).setOnClickListener(this);
		findViewById(R.id.exitTextView).setOnClickListener(this);

		pushSwitch = (Switch) findViewById(R.id.switchView);
		pushSwitch.setOncheckListener(new Switch.OnCheckListener() {

			@Override
			public void onCheck(com.gc.materialdesign.views.Switch aSwitch,
					boolean isChecked) {
				// commit() writes synchronously on every change, so the value is stored before the
				// screen can be left.
				PreferenceManager.getDefaultSharedPreferences(
						SettingsActivity.this).edit()
						.putBoolean(ARG_PUSH_NOTIFICATION, isChecked).commit();
			}
		});

		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(this);
		// "auto" is the default when no language has been chosen yet.
		String language = preference.getString("language", "auto");

		String[] languageArray = getResources().getStringArray(
				R.array.language_sort_options);
		// Maps the stored code to its label by array index (auto 0, en 1, ru 2, es 3), the same
		// order the dialog's which uses; for example "es" shows languageArray[3]. A code outside
		// these four is shown as stored.
		switch (language) {
		case "auto":
			language = languageArray[0];
			break;
		case "en":
			language = languageArray[1];
			break;
		case "ru":
			language = languageArray[2];
			break;
		case "es":
			language = languageArray[3];
			break;
		}
		languageTextView.setText(getString(R.string.language) + ": " + language);

		selectItemInMenu(4);
		// With no stored value the switch starts on.
		pushSwitch.setChecked(preference.getBoolean(ARG_PUSH_NOTIFICATION,
				true));
	}

	/**
	 * Builds the dialog only; onClick calls show().
	 */
	private Dialog createChangeLanguageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.personal_setting);
		final String[] mas = getResources().getStringArray(
				R.array.language_sort_options);
		// The current Configuration is changed in place by the chosen case and then pushed to the
		// base context's resources.
		final Configuration config = getResources().getConfiguration();
		builder.setItems(mas, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped item's index in language_sort_options; the code is committed
				// before the restart so the next onCreate reads the new value.
				switch (which) {
				case 0:

					PreferenceManager.getDefaultSharedPreferences(
							SettingsActivity.this).edit()
							.putString("language", "auto").commit();

					// "auto" falls back to the device default locale instead of fixing one.
					config.locale = Locale.getDefault();

					break;
				case 1:
					PreferenceManager.getDefaultSharedPreferences(
							SettingsActivity.this).edit()
							.putString("language", "en").commit();
					config.locale = Locale.ENGLISH;
					break;
				case 2:
					PreferenceManager.getDefaultSharedPreferences(
							SettingsActivity.this).edit()
							.putString("language", "ru").commit();
					config.locale = RUSSIAN;
					break;
				case 3:
					PreferenceManager.getDefaultSharedPreferences(
							SettingsActivity.this).edit()
							.putString("language", "es").commit();
					config.locale = SPANISH;
					break;
				}

				getBaseContext().getResources().updateConfiguration(config,
						null);
				// Restart: NEW_TASK with CLEAR_TASK drops every activity of the old task, so all
				// screens are rebuilt under the new locale; overridePendingTransition(0, 0) around
				// finish() plus NO_ANIMATION keeps the switch without animation.
				Intent intent = new Intent(SettingsActivity.this,
						RootActivity.class);
				overridePendingTransition(0, 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("changeLanguage", true);
				finish();
				overridePendingTransition(0, 0);
				startActivity(intent);
			}
		});
		return builder.create();
	}

	/**
	 * Shows the import dialog only when the backup folder lists at least one entry; otherwise only
	 * a no_data toast appears.
	 */
	private void createImportDialog() {
		backupDir = new File(Environment.getExternalStorageDirectory()
				+ "/GymTraining/Backup/");
		if (backupDir != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = getLayoutInflater().inflate(R.layout.iport_layout, null);
			// The ListView's tag carries the selected file name; it stays null until a row is
			// tapped.
			final ListView lv = (ListView) view.findViewById(R.id.listView);
			builder.setTitle(R.string.import_title);
			builder.setView(view);
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					});
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// OK with nothing selected shows the import_title string as a toast
							// and imports nothing.
							if (lv.getTag() == null) {
								Toast.makeText(getApplicationContext(),
										R.string.import_title,
										Toast.LENGTH_LONG).show();
							} else {
								try {
									// Full path is the backup folder, "/" and the selected name;
									// any exception from the import is caught and shown as
									// import_bad.
									DBData.importDB(backupDir.getAbsolutePath()
											+ "/"
											+ lv.getTag()
													.toString());
									Toast.makeText(getApplicationContext(),
											R.string.import_ok,
											Toast.LENGTH_LONG).show();
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(),
											R.string.import_bad,
											Toast.LENGTH_LONG).show();
								}
							}
						}
					});
			// File.list() gives null when the folder does not exist or cannot be read; null and an
			// empty folder both reach the no_data branch.
			listOfFile = backupDir.list();
			if (listOfFile != null && listOfFile.length > 0) {
				lv.setAdapter(new ImportAdapter(getApplicationContext(),
						listOfFile));
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						// Single selection is kept by hand: the previous row is repainted before
						// the new one is highlighted.
						if (lastSelect != null)
							lastSelect
									.setBackgroundColor(getResources()
											.getColor(R.color.import_item));

						lv.setTag(listOfFile[position]);
						lastSelect = itemView;
						itemView.setBackgroundColor(getResources().getColor(
								R.color.import_item_select));

					}
				});
				builder.create().show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.no_data,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Asks for confirmation and writes a backup through DBData on OK; only IOException is caught
	 * and reported as backup_bad.
	 */
	private void createBackupDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.backup);
		builder.setMessage(R.string.backup_message);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						try {
							DBData.backupDatabase(SettingsActivity.this);
							Toast.makeText(SettingsActivity.this,
									R.string.backup_ok, Toast.LENGTH_LONG)
									.show();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(SettingsActivity.this,
									R.string.backup_bad, Toast.LENGTH_LONG)
									.show();
						}
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		builder.create().show();
	}

	/**
	 * Signs out by blanking the stored "pref.token", clearing social network profiles,
	 * unregistering push, blanking the in-memory token and closing the screen.
	 */
	private void exit() {
		SPHelper spHelper = new SPHelper(this);
		spHelper.saveToPrefsString("pref.token", "");
		SocialNetworkProfiles profiles = new SocialNetworkProfiles(this);
		profiles.clear();

		TrainingApplication.getInstance().getPushManager().unRegistr();
		TempData.getInstance().setToken("");
		finish();
	}

	@Override
	public void onClick(View v) {
		// The ids are the four rows given this listener in onCreate; any other view does nothing.
		switch (v.getId()) {
		case R.id.languageTextView:
			createChangeLanguageDialog().show();
			break;
		case R.id.importTextView:
			createImportDialog();
			break;
		case R.id.exportTextView:
			createBackupDialog();
			break;
		case R.id.exitTextView:
			exit();
			break;
		}
	}

	/**
	 * Adapter over the backup file names; row selection reads listOfFile by position, not getItem
	 * or getItemId.
	 */
	private class ImportAdapter extends BaseAdapter {

		private LayoutInflater mInflator;
		private String[] mData;

		public ImportAdapter(Context context, String[] files) {
			mInflator = LayoutInflater.from(context);
			this.mData = files;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = mInflator.inflate(
						android.R.layout.simple_list_item_1, null);
			// The background is reset on every bind because a recycled row may still carry the
			// selection colour.
			convertView.setBackgroundColor(getResources().getColor(
					R.color.import_item));
			TextView textView1 = (TextView) convertView
					.findViewById(android.R.id.text1);
			textView1.setText(mData[position]);
			return convertView;
		}

		@Override
		public int getCount() {
			return mData.length;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}
}
