// Stand-in for Pushwoosh's PushManager (com.arellomobile.android.push): start-up and registration do nothing, as no push service is reachable here.
package com.arellomobile.android.push;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = "PushManager";
    private static PushManager instance;

    private PushManager() {
    }

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void onStartup(Context context) {
    }

    /** Registers nothing: messages reach the app only through GCMBaseIntentService's test hooks. */
    public void registerForPushNotifications() {
        Log.i(TAG, "registerForPushNotifications: no push service here");
    }
}
