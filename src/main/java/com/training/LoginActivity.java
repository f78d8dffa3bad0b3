/*
 * Signs the user in with a login and password, saves the returned token, and opens RootActivity.
 * Credentials come either from the form when the button is pressed, or from the starting intent's
 * extras, in which case onCreate sends the request at once. Both paths send the same AUTH request
 * through AsyncRequestGet. Its onPostExecute hides the progress dialog and chooses between
 * success, rejected credentials and a failed request. The fromRegistration flag read from the
 * extras is passed on to RootActivity.
 */
package com.training;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.training.helper.LoggerHelper;
import com.training.helper.SPHelper;
import com.training.programs.R;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.JsonParser;

public class LoginActivity extends ActionBarActivity {

	private ProgressDialog mProgressDialog;
	/**
	 * True only when the starting intent's from_registration extra says so; it is passed on to
	 * RootActivity after a successful login.
	 */
	private boolean fromRegistration = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoggerHelper.i(this, "onCreate");

		setContentView(R.layout.login_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.loading);
		final EditText pwd = (EditText)findViewById(R.id.loginActivityPwd);
		CheckBox showPwd = (CheckBox)findViewById(R.id.loginActivityShowPwd);
		// Checked shows the password as plain text; unchecked masks it again.
		showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
		
		findViewById(R.id.loginActivityBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both fields are trimmed, so input made only of spaces counts as empty and shows
				// the prompt toast instead of sending a request.
				String log = ((EditText)findViewById(R.id.loginActivityLogin)).getEditableText().toString().trim();
				String pas = pwd.getEditableText().toString().trim();

				if(log.length() > 0 && pas.length() > 0) {
					mProgressDialog.show();
					// The request code combines the login, the password and the application's push
					// registration ID.
					new AsyncRequestGet().execute(LoginActivity.this, AbstractAsyncRequestGet.TYPE_GET_OPERATION.AUTH, CodeRequestManager.codeAuth(log, pas, TrainingApplication.getApplication().getpushRegisterID()));
				}
				else
					Toast.makeText(LoginActivity.this, R.string.login_activity_input_text, Toast.LENGTH_LONG).show();
			}
		});
		
		TextView view = (TextView) findViewById(R.id.forgot_password);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.training-app.example/account/recovery"));
				startActivity(browserIntent);
			}
        });
		// Any extras at all start an automatic login with the login and password extras. The form
		// is filled in first so the user sees what was sent.
		if(getIntent().getExtras() != null){
			String login = getIntent().getStringExtra("login");
			String pas = getIntent().getStringExtra("password");
			fromRegistration = getIntent().getBooleanExtra("from_registration", false);
			((EditText)findViewById(R.id.loginActivityLogin)).setText(login);
			pwd.setText(pas);
			new AsyncRequestGet().execute(this, AbstractAsyncRequestGet.TYPE_GET_OPERATION.AUTH, CodeRequestManager.codeAuth(login, pas, TrainingApplication.getApplication().getpushRegisterID()));
			mProgressDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that a result arriving after destruction skips the dismiss, through the null
		// check in onPostExecute.
		mProgressDialog = null;
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	private View.OnClickListener finish = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private class AsyncRequestGet extends AbstractAsyncRequestGet {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			if(result != null) {
				LoggerHelper.i(this, result);
				String[] auth = JsonParser.parseAuthResponse(result);
				// The login counts as successful only if the parsed array is non-null and its
				// first entry is non-empty; anything else is reported as wrong credentials.
				if(auth != null && auth[0].length() != 0) {
					// The token is saved under pref.token before RootActivity starts, so it is
					// already stored when that screen opens.
					new SPHelper(LoginActivity.this).saveToPrefsString("pref.token", auth[0]);

					Intent intent = new Intent(LoginActivity.this, RootActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP means that if a RootActivity is already in the task,
					// the activities above it are finished instead of a second copy being stacked.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("from_registration", fromRegistration);
					startActivity(intent);
				} else {
					Toast.makeText(LoginActivity.this, R.string.login_activity_input_text_error, Toast.LENGTH_SHORT).show();
				}
			} else {
				// No answer (no network, a server error): the request failed.
				Toast.makeText(LoginActivity.this, R.string.error_1, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking starts in onStart and stops in onStop, so each visible period of the
		// screen is reported.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
}
