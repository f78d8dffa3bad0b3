// Stand-in for Google Analytics v3's Tracker (com.google.analytics.tracking.android): keeps the fields set on it and logs each hit; sends nothing.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private static final String TAG = "Analytics";

    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker() {
    }

    /** Sets a field (for example {@link Fields#SCREEN_NAME}) sent with every later hit. */
    public synchronized void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    /** Builds the hit from the fields set so far and the given parameters; it is only logged. */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        if (params != null) {
            hit.putAll(params);
        }
        Log.d(TAG, "hit " + hit);
    }
}
