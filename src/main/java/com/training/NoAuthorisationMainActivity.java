package com.training;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.training.programs.R;
import com.training.timer.TimerMain;
import com.training.tracker.activities.DnevnikTrenirovokActivity;
import com.training.tracker.activities.ShowExercisesListActivity;
import com.training.utils.TempData;

/**
 * Launcher for a signed-out user: sign in, register, and the offline tools (manual, exercises,
 * programs, timer) that need no account. An authorisation error in a server task and the "home"
 * item of the manual screens come back here. It never moves on to RootActivity by itself: a saved
 * token may be the one that just failed, and BaseServerTask would then send the user straight back.
 */
public class NoAuthorisationMainActivity extends ActionBarActivity {

	/**
	 * Request code of RegisterActivity, which returns the new account's login and password.
	 */
	private static final int REQUEST_REGISTER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_authorisation_main);

		// Sign-in and registration requests send this as "lang"; nothing else sets it before them.
		TempData.getInstance().setLanguage(getResources().getConfiguration().locale.getLanguage());
		// The push library starts with the program's first screen; an id the device already holds is
		// reported at once, so that the first sign-in sends it.
		TrainingApplication.getInstance().getPushManager().register(this);
	}

	public void startLoginActivity(View v) {
		startActivity(new Intent(this, LoginActivity.class));
	}

	public void startRegisterActivity(View v) {
		startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
	}

	public void startHelpActivity(View v) {
		startActivity(new Intent(this, ManualActivity.class));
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A finished registration signs in at once: LoginActivity submits the extras it is given
		// and passes "from_registration" on to RootActivity. Back or the login link gives
		// RESULT_CANCELED and leaves the user here.
		if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK && data != null) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("login", data.getStringExtra(RegisterActivity.PARAM_LOGIN));
			intent.putExtra("password", data.getStringExtra(RegisterActivity.PARAM_PASSWORD));
			intent.putExtra("from_registration", true);
			startActivity(intent);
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
