/*
 * Shows the training days of one program, each with its exercises listed inside it, and lets the
 * user add, rename and delete days, attach exercises, comment on them and open their results. Days
 * are loaded from DBUtil by updateView, sorted and put into mList behind mAdapter; every database
 * change ends in a call to updateView. One dialog, ADD_DAY, serves several modes. Callers set the
 * app's current dialog status, plus a tag on mEditText or mExerciseListView, before calling
 * showDialog, and onPrepareDialog reads them to reshape the dialog. Context menus store the
 * pressed day or exercise in fields that onContextItemSelected then acts on.
 */
package com.training.tracker.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.training.ManualActivity;
import com.training.RootActivity;
import com.training.programs.R;
import com.training.timer.TimerMain;
import com.training.tracker.app.WorkoutTrackerApp;
import com.training.tracker.data.DBUtil;
import com.training.tracker.data.Exercise;
import com.training.tracker.data.TrainingInDay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExpandableDayOfTraining extends ActionBarActivity {
	private WorkoutTrackerApp mApp;

	/**
	 * Backing list of mAdapter; updateView refills it in place, so the adapter always sees the
	 * current contents.
	 */
	private ArrayList<TrainingInDay> mList;
	private ArrayAdapter<TrainingInDay> mAdapter;

	private ListView mExerciseListView;
	/**
	 * Picker adapter over mListExercise, used by the dialog's exercise list when an exercise is
	 * added to a day.
	 */
	private ArrayAdapter<Exercise> mArrayAdapter;

	private ListView mListView;

	/**
	 * Program id from the "typeId" extra, or 0 when the extra is absent; it scopes both day
	 * fetches and newly inserted days.
	 */
	private int _id;
	/**
	 * Dialog body holding both the name field and the exercise list; onPrepareDialog shows one of
	 * them and hides the other, depending on the mode.
	 */
	private View mAddDialogLayout;
	private Context mContext;
	/**
	 * Set in onCreateContextMenu when a day title is long-pressed, and read by the day menu
	 * actions.
	 */
	private TrainingInDay selectedDay;
	/**
	 * The only dialog id; it is reused for every dialog mode.
	 */
	private static final int ADD_DAY = 0;
	private List<Exercise> mListExercise;
	/**
	 * Its tag carries the object being worked on: a TrainingInDay in EDIT mode, or a
	 * TrainingInDay.Exercise in ADD_COMMENT mode.
	 */
	private EditText mEditText;
	/**
	 * Set when an exercise row opens its context menu; the result, comment and delete actions read
	 * it.
	 */
	private TrainingInDay.Exercise selectedDayExc;
	private boolean HEADER = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dnevnik_certain_program);

		getSupportActionBar().setTitle(R.string.day_of_traning);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mApp = (WorkoutTrackerApp) getApplication();

		mListView = (ListView) findViewById(android.R.id.list);
		mList = new ArrayList<TrainingInDay>();

		mContext = this;
		_id = getIntent().getIntExtra("typeId", 0);
		// Loaded once here; after this, entries are added to the list only through
		// onActivityResult.
		mListExercise = DBUtil.fetchAllExercises(mContext);

		final LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mArrayAdapter = new ArrayAdapter<Exercise>(this, R.layout.type_list_item, mListExercise) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row;
				if (convertView == null) {
					row = mInflater.inflate(R.layout.type_list_item, null);
				} else {
					row = convertView;
				}
				Exercise type = mListExercise.get(position);
				TextView tv = (TextView) row.findViewById(android.R.id.text1);
				tv.setText(type.getName());

				return row;
			}
		};

		// Each day row holds a title, an add button and a nested container that is rebuilt from
		// the day's exercises on every bind.
		mAdapter = new ArrayAdapter<TrainingInDay>(this, R.layout.dnevnik_certain_day, mList) {
			public int totalHeight = 0;

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row;

				if (convertView == null) {
					row = mInflater.inflate(R.layout.dnevnik_certain_day, null);
				} else {
					row = convertView;
				}
				final TrainingInDay t = getItem(position);


				TextView tv = (TextView) row.findViewById(R.id.day_title_text);
				tv.setText(t.getName());
				// The listener captures the day at this position, so a recycled row adds exercises
				// to the day it currently shows.
				row.findViewById(R.id.add_excersise_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addExerciseToDay(t);
					}
				});
				tv.setTag(t);
				// The tag lets onCreateContextMenu recover the day; this view's id is what selects
				// the day menu.
				registerForContextMenu(tv);


				ViewGroup target = (ViewGroup) row.findViewById(android.R.id.list);
				ArrayList<TrainingInDay.Exercise> list = t.getExercises();
				// A recycled row still holds the previous day's exercise views, so they must be
				// cleared before rebuilding.
				target.removeAllViews();
				Log.v("DEBUG", t.getName() + " " + list.size() + " ");

				if(list.size()==0){
					target.setVisibility(View.GONE);
				}else{
					target.setVisibility(View.VISIBLE);

					for (TrainingInDay.Exercise exc : list){
						View rowEx = mInflater.inflate(R.layout.type_list_item, null);
						((TextView)rowEx.findViewById(android.R.id.text1)).setText(exc.getName());

						String comment = exc.getComment();
						// The comment label appears only for a non-null, non-empty comment. A null
						// max or a max of 0 likewise leaves the max label hidden.
						if(comment != null && comment.length() != 0){
							TextView commentTv = (TextView)rowEx.findViewById(R.id.coment);
							commentTv.setText(comment);
							commentTv.setVisibility(View.VISIBLE);
						}

						Integer max = exc.getMax();

						if(max != null && max > 0){
							TextView maxTv = (TextView)rowEx.findViewById(R.id.max);
							maxTv.setText(max.toString());
							maxTv.setVisibility(View.VISIBLE);

						}


						// onCreateContextMenu reads this tag back, and treats any view other than
						// a day title as an exercise row.
						rowEx.setTag(exc);
						registerForContextMenu(rowEx);
						target.addView(rowEx);



						// A one-pixel, full-width divider is added after each exercise, including
						// the last one.
						View vSep = new View(mContext);
						vSep.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
						vSep.setBackgroundColor(Color.parseColor("#dedede"));
						target.addView(vSep);
					}
				}
				return row;
			}
		};

		mListView.setAdapter(mAdapter);

		LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated once and reused every time the dialog is shown.
		mAddDialogLayout = inf.inflate(R.layout.add_type_dialog, (ViewGroup) findViewById(R.id.type_layout_root));
		mEditText = (EditText) mAddDialogLayout.findViewById(R.id.type_name);
		mExerciseListView = (ListView) mAddDialogLayout.findViewById(R.id.type_list);
		mExerciseListView.setAdapter(mArrayAdapter);
		// The day the picked exercise goes to is kept in the list's tag
		mExerciseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View view, int position, long rowId) {
				Exercise e = (Exercise) list.getItemAtPosition(position);
				// The day comes from addExerciseToDay. The click links the picked exercise to that
				// day, closes the dialog and reloads the list; with no tagged day the click does
				// nothing.
				TrainingInDay t = (TrainingInDay) mExerciseListView.getTag();
				if (t != null) {
					Log.v("DEBUG", "Adding exercise " + e.getId() + " to " + t);
					DBUtil.insertTypeDay(mContext, t.getId(), e.getId());
					dismissDialog(ADD_DAY);
					updateView();
				}
			}
		});

	}





	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		// Only day titles carry this id; every other registered view is an exercise row and gets
		// the entries menu instead.
		if (v.getId() == R.id.day_title_text) {
			selectedDay = (TrainingInDay) v.getTag();
			inflater.inflate(R.menu.day_context_menu, menu);
		} else {
			selectedDayExc = (TrainingInDay.Exercise) v.getTag();
			inflater.inflate(R.menu.entries_in_day, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Intent intent;
		switch (item.getItemId()) {
			case R.id.add_entry:
				addExerciseToDay(selectedDay);
				return true;
			case R.id.edit_day:
				mApp.setCurrentExerciseDialogStatus(WorkoutTrackerApp.DialogStatus.EDIT);
				// The EDIT branch of onPrepareDialog reads this tag back to fill in the name and
				// update the day.
				mEditText.setTag(selectedDay);
				showDialog(ADD_DAY);
				return true;
			case R.id.delete_day:
				deleteDay(selectedDay);
				return true;
			case R.id.result:
				// Results open for the exercise's own id from getExcId, not the day-link id that
				// the comment and delete actions use.
				intent = new Intent(mContext, ExerciseActivity.class);
				intent.putExtra("typeId", selectedDayExc.getExcId());
				startActivity(intent);
				return true;
			case R.id.add_comment:
				mApp.setCurrentExerciseDialogStatus(WorkoutTrackerApp.DialogStatus.ADD_COMMENT);
				mEditText.setTag(selectedDayExc);
				showDialog(ADD_DAY);
				return true;

			case R.id.delete_tr:
				Log.v("DEBUG", "Delete record - " + selectedDayExc);
				deleteTr(selectedDayExc);
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	private void deleteDay(TrainingInDay day) {
		// Removes the day by id, then reloads so the list no longer shows it.
		DBUtil.deleteDay(mContext, day.getId());
		Toast.makeText(mContext, mContext.getResources().getString(R.string.day_delete), Toast.LENGTH_SHORT).show();
		updateView();
	}

	private void deleteTr(TrainingInDay.Exercise exercise) {
		DBUtil.deleteTr(mContext, exercise.getId());
		Toast.makeText(mContext, mContext.getResources().getString(R.string.exercise_deleted), Toast.LENGTH_SHORT).show();
		updateView();
	}

	public void addExerciseToDay(TrainingInDay t) {
		// The tag must be set before showDialog, because the picker's click listener reads it to
		// know the target day.
		mExerciseListView.setTag(t);
		mApp.setCurrentExerciseDialogStatus(WorkoutTrackerApp.DialogStatus.ADD_2);
		showDialog(ADD_DAY);
	}

	public void startHelpActivity(View v){
		Intent intent = new Intent(this, ManualActivity.class);
		startActivity(intent);
	}

	public void startTrackerActivity(View v) {
		startActivity(new Intent(this, ShowExercisesListActivity.class));
	}

	public void startProgramsActivity(View v) {
		startActivity(new Intent(this, DnevnikTrenirovokActivity.class));
	}

	public void startTimerActivity(View v) {
		startActivity(new Intent(this, TimerMain.class));
	}

	public void startRootActivity(View v) {
		startActivity(new Intent(this, RootActivity.class));
	}

	public void addDay(View v){
		// Called from a layout click and from the action bar item, which passes null.
		mApp.setCurrentExerciseDialogStatus(WorkoutTrackerApp.DialogStatus.ADD);
		showDialog(ADD_DAY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made in other screens appear here.
		updateView();
	}

	private void startActivityForResult() {
		final Intent intent = new Intent(mContext, ShowExercisesListActivity.class);
		// Opens the exercise list in pick mode; the chosen exercise comes back through
		// onActivityResult.
		intent.putExtra("forResult", 1);
		startActivityForResult(intent, 1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case ADD_DAY:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setView(mAddDialogLayout);
				builder.setMessage(getString(R.string.add_day_of_training)).setCancelable(false)
						.setPositiveButton(getString(R.string.add), null)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});
				dialog = builder.create();
				break;
			default:
				break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if(dialog != null){
			AlertDialog alertDialog = (AlertDialog) dialog;
			Button posButton;
			switch (id) {
				case ADD_DAY:
					// The status set by the caller decides which control is visible and what the
					// positive button does.
					switch (mApp.getCurrentExerciseDialogStatus()) {
						case ADD_COMMENT:
							alertDialog.setMessage(getString(R.string.add_comment));

							mExerciseListView.setVisibility(View.GONE);
							mEditText.setVisibility(View.VISIBLE);
							alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.add, getString(R.string.exercise)), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// Saves the field text as the comment on the tagged
									// day-exercise link, then clears the tag.
									TrainingInDay.Exercise t = (TrainingInDay.Exercise) mEditText.getTag();
									DBUtil.insertComment(mContext, t.getId(), mEditText.getText().toString());
									mEditText.setTag(null);
									updateView();
								}
							});
							posButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
							posButton.setText(getString(R.string.add, getString(R.string.exercise)));
							posButton.invalidate();
							mEditText.setText("");


							break;

						case EDIT:
							alertDialog.setMessage(getString(R.string.edit_exersise_name));

							mExerciseListView.setVisibility(View.GONE);
							mEditText.setVisibility(View.VISIBLE);
							// When no day is tagged, the field keeps its old text and the positive
							// button keeps its previous action.
							final TrainingInDay t = (TrainingInDay)mEditText.getTag();
							if(t != null){
								mEditText.setText(t.getName());
								alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.add, getString(R.string.exercise)), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										DBUtil.updateDay(mContext, mEditText.getText().toString(), t.getId());
										mEditText.setTag(null);
										updateView();
										mEditText.setText("");
									}
								});
								posButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
								posButton.setText(getString(R.string.add, getString(R.string.exercise)));
								posButton.invalidate();
							}

							break;
						// ADD and DEFAULT both create a new day named from the field, under
						// program _id.
						case ADD:
						case DEFAULT:
							alertDialog.setMessage(getString(R.string.add_day_of_training));

							mExerciseListView.setVisibility(View.GONE);
							mEditText.setVisibility(View.VISIBLE);
							alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.add, getString(R.string.exercise)), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									String progName = mEditText.getText().toString();
									DBUtil.insertDay(mContext, progName, _id);

									updateView();
									Toast.makeText(mContext, mContext.getResources().getString(R.string.day_saved), Toast.LENGTH_SHORT).show();
								}
							});
							mEditText.setText("");
							posButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
							posButton.setText(getString(R.string.add, getString(R.string.exercise)));
							posButton.invalidate();
						break;
					// ADD_2 shows the exercise picker; here the positive button opens the full
					// exercise list instead of saving anything.
					case ADD_2:
						alertDialog.setMessage(getString(R.string.add_programs_title));

						mExerciseListView.setVisibility(View.VISIBLE);
						mEditText.setVisibility(View.GONE);
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.add, getString(R.string.exercise)), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								startActivityForResult();
							}
						});
						posButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
						posButton.setText(getString(R.string.add, getString(R.string.exercise)));
						posButton.invalidate();
						break;
					default:
						break;
				}
				break;
			}
		}
	}

	/**
	 * Replaces the contents with DBUtil.fetch for program _id, sorted by TrainingInDay's natural
	 * order, and then redraws the list.
	 */
	private void updateView() {
		mList.clear();
		mList.addAll(DBUtil.fetch(mContext, _id));
		Collections.sort(mList);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result or a missing intent does nothing.
		if (data != null && resultCode == RESULT_OK) {
			Exercise e = data.getParcelableExtra("exercise");
			// The picked exercise is only added to the picker, and the dialog reopens in ADD_2.
			// The day link is made when the user taps it, using the day still tagged on
			// mExerciseListView.
			mArrayAdapter.add(e);
			mArrayAdapter.notifyDataSetInvalidated();
			mApp.setCurrentExerciseDialogStatus(WorkoutTrackerApp.DialogStatus.ADD_2);
			showDialog(ADD_DAY);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_expandable_day_of_training, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The Up button behaves the same as Back.
				onBackPressed();
				break;
			case R.id.action_add_day:
				addDay(null);
				break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start and stop are paired with onStart and onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
