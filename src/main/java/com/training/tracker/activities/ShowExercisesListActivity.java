package com.training.tracker.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.training.programs.R;
import com.training.tracker.data.DBUtil;
import com.training.tracker.data.Exercise;

import java.util.ArrayList;
import java.util.List;

/**
 * The exercise log's start: every exercise (the types table), and a dialog to add one. A tap opens
 * the exercise's log (ExerciseActivity, "typeId"). Started with the int extra "forResult" (as
 * ExpandableDayOfTraining does, requestCode 1) it is a picker instead: a tap finishes with
 * RESULT_OK and the tapped exercise as the Parcelable "exercise".
 */
public class ShowExercisesListActivity extends ActionBarActivity {

	private static final String PARAM_FOR_RESULT = "forResult";
	private static final String PARAM_EXERCISE = "exercise";
	private static final String PARAM_TYPE_ID = "typeId";

	private List<Exercise> mList;
	private ArrayAdapter<Exercise> mAdapter;
	private Context mContext;
	private boolean forResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercises_list);

		mContext = this;
		forResult = getIntent().getIntExtra(PARAM_FOR_RESULT, 0) != 0;

		getSupportActionBar().setTitle(forResult ? R.string.exercises_choose_title : R.string.exercises_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		final LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = new ArrayList<Exercise>();
		// The same row as the exercise picker of ExpandableDayOfTraining: the name in text1.
		mAdapter = new ArrayAdapter<Exercise>(this, R.layout.type_list_item, mList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				if (row == null) {
					row = mInflater.inflate(R.layout.type_list_item, parent, false);
				}
				((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getName());
				return row;
			}
		};

		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setEmptyView(findViewById(android.R.id.empty));
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onExerciseClick((Exercise) parent.getItemAtPosition(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateView();
	}

	/**
	 * mList is the adapter's own list, so it is refilled in place.
	 */
	private void updateView() {
		mList.clear();
		mList.addAll(DBUtil.fetchAllExercises(mContext));
		mAdapter.notifyDataSetChanged();
	}

	private void onExerciseClick(Exercise exercise) {
		if (forResult) {
			Intent data = new Intent();
			data.putExtra(PARAM_EXERCISE, exercise);
			setResult(RESULT_OK, data);
			finish();
		} else {
			Intent intent = new Intent(mContext, ExerciseActivity.class);
			intent.putExtra(PARAM_TYPE_ID, exercise.getId());
			startActivity(intent);
		}
	}

	/**
	 * Asks for a name and stores a new exercise under it; an empty name stores nothing.
	 */
	public void addExercise(View v) {
		DnevnikTrenirovokActivity.showNameDialog(this, getString(R.string.exercise_add_title), "", getString(R.string.add),
				new DnevnikTrenirovokActivity.OnNameListener() {
					@Override
					public void onName(String name) {
						DBUtil.insertExercise(mContext, name);
						updateView();
						Toast.makeText(mContext, R.string.exercise_saved, Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_exercises_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.action_add_exercise:
				addExercise(null);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
