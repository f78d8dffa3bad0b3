package com.training.timer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.training.programs.R;

/**
 * Edits the interval timer's settings. TimerMain starts it for a result with the int extras
 * "TMR_0" (work time), "ITV_0" (rest time), both in seconds, and "REP_0" (repetitions, 0 =
 * endless); Save finishes with RESULT_OK and the edited values under the same keys, Cancel and
 * Back without a result. The times are picked as minutes and seconds; the work time must not be 0.
 */
public class TimerEdit extends ActionBarActivity {

	private static final String TMR_0 = "TMR_0";
	private static final String ITV_0 = "ITV_0";
	private static final String REP_0 = "REP_0";

	private static final int MAX_MINUTES = 99;
	private static final int MAX_REPETITIONS = 99;

	private NumberPicker tmrMinutes;
	private NumberPicker tmrSeconds;
	private NumberPicker itvMinutes;
	private NumberPicker itvSeconds;
	private NumberPicker repCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_edit);
		getSupportActionBar().setTitle(R.string.timer_edit_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		tmrMinutes = initPicker(R.id.tmrMinutes, MAX_MINUTES);
		tmrSeconds = initPicker(R.id.tmrSeconds, 59);
		itvMinutes = initPicker(R.id.itvMinutes, MAX_MINUTES);
		itvSeconds = initPicker(R.id.itvSeconds, 59);
		repCount = initPicker(R.id.repCount, MAX_REPETITIONS);

		// 0 repetitions is shown as endless, the others as their number.
		String[] repValues = new String[MAX_REPETITIONS + 1];
		repValues[0] = getString(R.string.endless);
		for (int i = 1; i <= MAX_REPETITIONS; i++) {
			repValues[i] = Integer.toString(i);
		}
		repCount.setDisplayedValues(repValues);

		// The values being edited come from the intent, or after a recreation from the saved state.
		Bundle values = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		if (values == null) {
			values = new Bundle();
		}
		setSeconds(tmrMinutes, tmrSeconds, values.getInt(TMR_0, 0));
		setSeconds(itvMinutes, itvSeconds, values.getInt(ITV_0, 0));
		repCount.setValue(clamp(values.getInt(REP_0, 0), MAX_REPETITIONS));

		findViewById(R.id.timerEditSave).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.timerEditCancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(TMR_0, getSeconds(tmrMinutes, tmrSeconds));
		outState.putInt(ITV_0, getSeconds(itvMinutes, itvSeconds));
		outState.putInt(REP_0, repCount.getValue());
	}

	private NumberPicker initPicker(int id, int max) {
		NumberPicker picker = (NumberPicker) findViewById(id);
		picker.setMinValue(0);
		picker.setMaxValue(max);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		return picker;
	}

	private static void setSeconds(NumberPicker minutes, NumberPicker seconds, int value) {
		value = Math.max(value, 0);
		minutes.setValue(clamp(value / 60, MAX_MINUTES));
		seconds.setValue(value % 60);
	}

	private static int getSeconds(NumberPicker minutes, NumberPicker seconds) {
		return minutes.getValue() * 60 + seconds.getValue();
	}

	private static int clamp(int value, int max) {
		return Math.min(Math.max(value, 0), max);
	}

	private void save() {
		int tmr = getSeconds(tmrMinutes, tmrSeconds);
		if (tmr == 0) {
			Toast.makeText(this, R.string.timer_edit_work_zero, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra(TMR_0, tmr);
		data.putExtra(ITV_0, getSeconds(itvMinutes, itvSeconds));
		data.putExtra(REP_0, repCount.getValue());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
