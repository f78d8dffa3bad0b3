// Stand-in for Google Analytics v3's EasyTracker (com.google.analytics.tracking.android): one shared tracker; activity start/stop only log a screen view.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {
    private static EasyTracker instance;

    private EasyTracker() {
    }

    /** The one tracker of the app; the context is not kept. */
    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    /** Sends a screen view named after the activity's class. */
    public void activityStart(Activity activity) {
        set(Fields.SCREEN_NAME, activity.getClass().getName());
        send(MapBuilder.createAppView().build());
    }

    public void activityStop(Activity activity) {
    }
}
