/*
 * Shows the training programs from DBUtil.fetchPrograms in a list that is reloaded on every
 * onResume and after each add, rename or delete. Adding and renaming go through showNameDialog,
 * whose listener writes the name to the database and refreshes the list. Deleting waits for a yes
 * in a confirmation dialog. A long press opens a context menu for the program, and a tap starts
 * ExpandableDayOfTraining with the program's id.
 */
package com.training.tracker.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.training.programs.R;
import com.training.tracker.data.DBUtil;
import com.training.tracker.data.Program;

import java.util.ArrayList;
import java.util.List;

/**
 * The training diary: the training programs (the programs table). Add one with a name, rename or
 * delete one from its context menu (long press); a tap opens its days in ExpandableDayOfTraining,
 * which reads the program id from the int extra "typeId".
 */
public class DnevnikTrenirovokActivity extends ActionBarActivity {

	private static final String PARAM_TYPE_ID = "typeId";

	/**
	 * The adapter keeps this very list, so it must be changed in place; assigning a new list here
	 * would leave the adapter showing the old rows.
	 */
	private List<Program> mList;
	private ArrayAdapter<Program> mAdapter;
	private ListView mListView;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_programs);

		mContext = this;
		getSupportActionBar().setTitle(R.string.programs_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Kept final so the anonymous adapter below can inflate rows with it.
		final LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = new ArrayList<Program>();
		mAdapter = new ArrayAdapter<Program>(this, R.layout.type_list_item, mList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused as is; only its text1 label is set again for the new
				// position.
				View row = convertView;
				if (row == null) {
					row = mInflater.inflate(R.layout.type_list_item, parent, false);
				}
				((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getName());
				return row;
			}
		};

		mListView = (ListView) findViewById(android.R.id.list);
		// The empty view shows in place of the list while the adapter has no programs.
		mListView.setEmptyView(findViewById(android.R.id.empty));
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Program program = (Program) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext, ExpandableDayOfTraining.class);
				intent.putExtra(PARAM_TYPE_ID, program.getId());
				startActivity(intent);
			}
		});
		// Without this a long press would not open the context menu built in onCreateContextMenu.
		registerForContextMenu(mListView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is loaded here and not in onCreate, so it is also reloaded each time the screen
		// comes back to the front.
		updateView();
	}

	/**
	 * mList is the adapter's own list, so it is refilled in place.
	 */
	private void updateView() {
		mList.clear();
		mList.addAll(DBUtil.fetchPrograms(mContext));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu position indexes mAdapter directly, since no header views are added to
		// mListView.
		Program program = mAdapter.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		menu.setHeaderTitle(program.getName());
		getMenuInflater().inflate(R.menu.program_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case R.id.edit_program:
				renameProgram(mAdapter.getItem(menuInfo.position));
				return true;
			case R.id.delete_program:
				deleteProgram(mAdapter.getItem(menuInfo.position));
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	/**
	 * Asks for a name and stores a new, empty program under it; an empty name stores nothing.
	 */
	public void addProgram(View v) {
		// The dialog starts with an empty field, and showNameDialog never passes an empty name on,
		// so insertProgram always gets a non-empty, trimmed name.
		showNameDialog(this, getString(R.string.add_programs_title), "", getString(R.string.add), new OnNameListener() {
			@Override
			public void onName(String name) {
				DBUtil.insertProgram(mContext, name);
				updateView();
				Toast.makeText(mContext, R.string.program_saved, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void renameProgram(final Program program) {
		showNameDialog(this, getString(R.string.edit_exersise_name), program.getName(), getString(R.string.save), new OnNameListener() {
			@Override
			public void onName(String name) {
				// The program object was taken at the long press, so its id picks the row to
				// rename even though the list is reloaded afterwards.
				DBUtil.updateProgram(mContext, name, program.getId());
				updateView();
				Toast.makeText(mContext, R.string.program_saved, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Asks first: the program's days go with it.
	 */
	private void deleteProgram(final Program program) {
		new AlertDialog.Builder(mContext)
				.setMessage(getString(R.string.program_delete_question, program.getName()))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The database is changed first, and only then is the list reloaded, so
						// the deleted row disappears from it.
						DBUtil.deleteProgram(mContext, program.getId());
						updateView();
						Toast.makeText(mContext, R.string.program_deleted, Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// No deletes, only closes the dialog.
						dialog.cancel();
					}
				})
				.show();
	}

	interface OnNameListener {
		void onName(String name);
	}

	/**
	 * A dialog with one name field, prefilled with name; the listener gets the trimmed text, and
	 * is not called for an empty one. The exercises list asks for its names with it too.
	 */
	static void showNameDialog(final Activity activity, String title, String name, String positive, final OnNameListener listener) {
		final View layout = activity.getLayoutInflater().inflate(R.layout.dialog_tool_name, null);
		final EditText nameEdit = (EditText) layout.findViewById(R.id.tool_name);
		nameEdit.setText(name);
		// Puts the cursor after the prefilled name, so typing adds to it rather than replacing it.
		nameEdit.setSelection(nameEdit.getText().length());
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setView(layout)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						String text = nameEdit.getText().toString().trim();
						// A name of only spaces is empty after the trim and is refused with a
						// toast. The dialog closes anyway, and the user has to open it again.
						if (text.length() == 0) {
							Toast.makeText(activity, R.string.tools_name_empty, Toast.LENGTH_SHORT).show();
							return;
						}
						listener.onName(text);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_programs, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.action_add_program:
				// addProgram takes a View so a layout onClick can call it; the menu passes null,
				// which the method never reads.
				addProgram(null);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics starts timing the screen here and stops it in onStop; the two calls are kept
		// paired.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
