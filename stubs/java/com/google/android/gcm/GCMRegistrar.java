// Stand-in for GCM's client helper GCMRegistrar (com.google.android.gcm): no Google services here, so it registers nothing; the id is the one a test delivered (GCMBaseIntentService.deliverRegistration).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public final class GCMRegistrar {
    private static final String TAG = "GCMRegistrar";
    private static final String PREFS = "gcm_stand_in";
    private static final String KEY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Every device counts as supported. */
    public static void checkDevice(Context context) {
    }

    /** The manifest is not checked. */
    public static void checkManifest(Context context) {
    }

    /** The stored registration id, or "" when the device is not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    /** Asks nobody: no registration result arrives unless a test delivers one. */
    public static void register(Context context, String... senderIds) {
        Log.i(TAG, "register: no push service here, nothing is registered");
    }

    /**
     * Forgets the stored id and, as the real service answers, starts the app's GCMIntentService with
     * the result, which reaches its onUnregistered.
     */
    public static void unregister(Context context) {
        String regId = getRegistrationId(context);
        setRegistrationId(context, null);
        context.startService(new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
                .setClassName(context, context.getPackageName() + ".GCMIntentService")
                .putExtra("unregistered", regId));
    }

    static void setRegistrationId(Context context, String regId) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (regId == null) {
            editor.remove(KEY_REG_ID);
        } else {
            editor.putString(KEY_REG_ID, regId);
        }
        editor.commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
