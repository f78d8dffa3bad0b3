/*
 * Collects name, e-mail, password, sex and birth date for a new account, checks that each is
 * filled, and sends a registration request in the background. The date comes from a picker, is
 * shown in the edit format, and is reformatted for the request. Sex is picked from a two-entry
 * list, and the picked position is kept in the view's tag. The reply goes to the instance held in
 * shown. A reply containing "user_id" returns the e-mail and password to the caller and finishes
 * the screen; any other reply shows a toast.
 */
package com.training;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.training.programs.R;
import com.training.tracker.data.MyLists;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.CodeRequestManager;
import com.training.utils.JsonParser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

public class RegisterActivity extends ActionBarActivity {

    /**
     * Extra keys under which the entered e-mail and password are handed back to the caller after a
     * successful registration.
     */
    public static final String PARAM_LOGIN = "login";
    public static final String PARAM_PASSWORD = "password";

    private ProgressDialog mProgressDialog;
    private EditText mNameView;
    private EditText mEMailView;
    private EditText mPasswordView;
    private TextView mDateVIew;
    private TextView mSexView;
    /**
     * Replaced with a fresh calendar each time a date is picked in dateCallback.
     */
    private Calendar cal;
    /**
     * Text the date view is compared against: while the view still shows it, no date counts as
     * picked and submission is refused.
     */
    private String ddmmyyyy = "DDMMYYYY";
    private String regex = "[A-z,0-9]*";

    /**
     * The form on show, shared by every instance: set in onCreate and cleared in onDestroy, so a
     * reply goes to the form shown when it arrives (after a rotation, the recreated one) and is
     * dropped when the screen is gone.
     */
    private static RegisterActivity shown = null;

    private View.OnClickListener finish = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RegisterActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Registers this instance as the reply target before any request can be sent from it.
        shown = this;

        cal = Calendar.getInstance();
        mNameView = (EditText) findViewById(R.id.registrationActivityName);
        mEMailView = (EditText) findViewById(R.id.registrationActivityEmail);
        mPasswordView = (EditText) findViewById(R.id.registrationActivityPwd);
        mSexView = (TextView) findViewById(R.id.registrationActivitySex);
        mDateVIew = (TextView) findViewById(R.id.registrationActivityDate);

        // Created once per instance: shown on submit and dismissed by the reply handler.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.loading);

        // The picker always opens at today's date, not the last picked one, because a fresh
        // Calendar is built on each click.
        mDateVIew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar d = Calendar.getInstance();
                DatePickerDialog dpd = new DatePickerDialog(RegisterActivity.this, dateCallback, d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        });

        CheckBox showPwdBox = (CheckBox) findViewById(R.id.registrationActivityShowPwd);
        // Unchecked masks the password. Checked swaps in a transformation that only hides line
        // breaks, so the characters show in clear.
        showPwdBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        // A list position equals its id (0 female, 1 male), and sexListener stores the clicked
        // position as the tag, so the value sent is that position.
        sexList = new ArrayList<MyLists>();
        sexList.add(new MyLists(0, getResources().getString(R.string.edit_profile_female)));
        sexList.add(new MyLists(1, getResources().getString(R.string.edit_profile_male)));
        mSexView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                createDialog(RegisterActivity.this, sexList, sexListener);
            }
        });
        // Submits only when all five values are present; otherwise a toast asks for the missing
        // input.
        findViewById(R.id.registerActivityBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mNameView.getText().toString().trim();
                String email = mEMailView.getText().toString().trim();
                String pas = mPasswordView.getText().toString().trim();
                // A tag of "-1" counts as no choice. After a pick, the tag is the Integer
                // position, whose toString gives "0" or "1".
                String sex = mSexView.getTag().toString();
                String date = mDateVIew.getText().toString();

                if (name.length() > 0 && email.length() > 0 && pas.length() > 0 && !sex.equals("-1") && !date.equals(ddmmyyyy) && date.length() > 0) {

                    try {
                        // The shown date is parsed back with parseEditDate, the format
                        // dateCallback wrote it in, and reformatted with JsonParser.sdf for the
                        // request payload.
                        new AsynckRequestGet().execute(
                                RegisterActivity.this,
                                AbstractAsyncRequestGet.TYPE_GET_OPERATION.REGISTRATION,
                                CodeRequestManager.codeRegistation(pas, email, name, sex, JsonParser.sdf.format(JsonParser.parseEditDate.parse(date))));
                    } catch (ParseException e) {
                    }
                    // The reply handler dismisses this dialog on both success and failure.
                    mProgressDialog.show();
                } else {
                    Toast.makeText(RegisterActivity.this, R.string.registration_toast, Toast.LENGTH_LONG).show();
                }
            }
        });

        TextView view = (TextView) findViewById(R.id.login_button);
        // Finishes without setting a result, so the caller gets the default cancelled result.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * monthOfYear is zero-based, like Calendar.MONTH, so it is passed unchanged (March arrives as
     * 2). The time of day stays at the current time.
     */
    private DatePickerDialog.OnDateSetListener dateCallback = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            System.out.println(year + ":" + monthOfYear + ":" + dayOfMonth);
            cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.YEAR, year);
            // Written in the edit format so that the submit handler can parse it back.
            mDateVIew.setText(JsonParser.parseEditDate.format(cal.getTime()));
        }
    };

    private ArrayList<MyLists> sexList;

    /**
     * Shows the list as a dialog. A click passes the item's position to the listener as which and
     * closes the dialog.
     */
    private void createDialog(Activity activity, ArrayList<MyLists> list,
            DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setAdapter(new MyAdapter(activity, list), listener);
        AlertDialog d = builder.create();
        d.show();
    }

    /**
     * which is the clicked position in sexList; it is stored as an Integer tag that the submit
     * handler reads back.
     */
    private android.content.DialogInterface.OnClickListener sexListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (sexList != null) {
                mSexView.setTag(which);
                mSexView.setText(sexList.get(which).getName());
            }
        }
    };

    /**
     * Renders each entry by its name in a one-line list row, reusing convertView when the list
     * supplies one.
     */
    private class MyAdapter extends ArrayAdapter<MyLists> {

        private LayoutInflater inflater;

        public MyAdapter(Context context, ArrayList<MyLists> items) {
            super(context, android.R.layout.simple_list_item_1, items);

            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = convertView;
            if (result == null) {
                result = inflater.inflate(android.R.layout.simple_list_item_1, null);
            }

            MyLists item = getItem(position);

            TextView text = (TextView)result.findViewById(android.R.id.text1);
            text.setText(item.getName());

            return result;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the reference only if it still points here, so destroying an older instance
        // leaves a newer one's reference intact.
        if (shown == this) shown = null;
        // Nulled together with shown so a late reply does not dismiss a dialog of a destroyed
        // window.
        mProgressDialog = null;
    }


    /**
     * Reads every view and dialog through shown, not the outer instance, so it acts on the form
     * that is live when the reply arrives.
     */
    private class AsynckRequestGet extends AbstractAsyncRequestGet {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Drops the reply when the screen is gone.
            RegisterActivity screen = shown;
            if (screen == null) return;
            if (s != null) {
	            // Only REGISTRATION replies are handled; a non-null reply of any other type is
	            // ignored.
	            if (typeOperation == AbstractAsyncRequestGet.TYPE_GET_OPERATION.REGISTRATION) {
                    if (screen.mProgressDialog != null) {
                        screen.mProgressDialog.dismiss();
                    }
                    // Success is detected by the substring "user_id" in the raw reply text; the
                    // reply is not parsed.
                    if (s.contains("user_id")) {
                        Intent intent = new Intent();
                        // Read from the live form's fields at reply time, not from the values that
                        // were sent.
                        intent.putExtra(RegisterActivity.PARAM_LOGIN, screen.mEMailView.getText().toString().trim());
                        intent.putExtra(RegisterActivity.PARAM_PASSWORD, screen.mPasswordView.getText().toString().trim());
                        screen.setResult(RESULT_OK, intent);
                        screen.finish();
                    } else {
                        Toast.makeText(screen, R.string.registration_error, Toast.LENGTH_LONG).show();
                    }

                }
            } else {
                // No answer (no network, a server error): the request failed.
                if (screen.mProgressDialog != null) {
                    screen.mProgressDialog.dismiss();
                }
                Toast.makeText(screen, R.string.error_1, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * The action-bar home arrow acts like the back key; the item is still passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // activityStart and activityStop are paired with onStart and onStop so analytics sees when
        // the screen is visible.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
