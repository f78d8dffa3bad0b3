// Small replacement of Appirater (com.sbstrm.appirater): counts launches in SharedPreferences and, from the LAUNCHES_UNTIL_PROMPT-th on, offers a dialog to rate the app in the store.
package com.sbstrm.appirater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

public final class Appirater {
    /** The launch on which the dialog is first offered. */
    public static final int LAUNCHES_UNTIL_PROMPT = 5;

    static final String PREFS = "appirater";
    static final String KEY_LAUNCH_COUNT = "launch_count";
    static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";

    private Appirater() {
    }

    /**
     * Counts one launch. Once the count reaches LAUNCHES_UNTIL_PROMPT, and unless the user rated or
     * declined, it shows the rating dialog (only when {@code context} is an Activity):
     * "Rate" opens the store page and "No, thanks" end the offers for good; "Remind me later"
     * starts the count again.
     */
    public static void appLaunched(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }
        int launches = prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_LAUNCH_COUNT, launches).commit();
        if (launches >= LAUNCHES_UNTIL_PROMPT && context instanceof Activity
                && !((Activity) context).isFinishing()) {
            showRateDialog((Activity) context, prefs);
        }
    }

    private static void showRateDialog(final Activity activity, final SharedPreferences prefs) {
        CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        new AlertDialog.Builder(activity)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy using " + appName
                        + ", would you mind taking a moment to rate it? Thanks for your support!")
                .setPositiveButton("Rate " + appName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
                        openStorePage(activity);
                    }
                })
                .setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt(KEY_LAUNCH_COUNT, 0).commit();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
                    }
                })
                .show();
    }

    private static void openStorePage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("Appirater", "no store app to rate in");
        }
    }
}
