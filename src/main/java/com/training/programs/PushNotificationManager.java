/*
 * Connects GCM registration to a PushListener. The constructor registers a
 * NotificationEventReceiver for PUSH_ACTION local broadcasts, so events reach the listener from
 * that moment on. register() then checks the device and manifest, starts the push library's
 * manager, and either asks GCM for an id or reports the stored id at once. close() must be called
 * to remove the receiver.
 */
package com.training.programs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.arellomobile.android.push.PushManager;
import com.google.android.gcm.GCMRegistrar;

public class PushNotificationManager {
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private BroadcastReceiver eventReceiver;
    private PushListener pushListener;
    private Context context;

    public PushNotificationManager(Context context, PushListener pushListener) {
        this.context = context;
        this.pushListener = pushListener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(NotificationEventReceiver.PUSH_ACTION);

        eventReceiver = new NotificationEventReceiver(this.pushListener);
        LocalBroadcastManager.getInstance(this.context).registerReceiver(eventReceiver, filter);
    }

    public void register(Activity activity) {
        try {
            // Make sure the device has the proper dependencies.
            GCMRegistrar.checkDevice(activity);
            // Make sure the manifest was properly set.
            GCMRegistrar.checkManifest(activity);
            // GCMRegistrar returns "" when this device has no stored registration id.
            final String regId = GCMRegistrar.getRegistrationId(activity);

            PushManager pushManager = PushManager.getInstance(activity);
            pushManager.onStartup(activity);
            pushManager.registerForPushNotifications();

            if (regId.equals("")) {
                // not registered yet
                try {
                    // Uses the stored context, not the activity. The new id arrives later, through
                    // GCMIntentService.onRegistered and then the broadcast to the listener.
                    GCMRegistrar.register(context, SENDER_ID);
                } catch (UnsupportedOperationException e) {
                    Toast.makeText(activity, R.string.gcm_not_supported, Toast.LENGTH_SHORT).show();
                }
            } else {
                    if (pushListener != null) {
                        // A stored id is reported at once, so the listener gets onRegistered
                        // either now or later through the broadcast.
                        pushListener.onRegistered(regId);
                    }

            }
        } catch (Exception e) {
            // Failures from checkDevice, checkManifest or the push manager are only logged.
            // Appending "" turns a null message into the text "null".
            Log.e(getClass().toString(), e.getMessage() + "");
        }
    }
    /**
     * The result arrives through GCMIntentService.onUnregistered and the listener's
     * onUnregistered.
     */
    public void unRegistr(){
        try {
            GCMRegistrar.unregister(context);
        } catch (UnsupportedOperationException e) {
            Toast.makeText(context, R.string.gcm_not_supported, Toast.LENGTH_SHORT).show();
        }
    }

    public void close() {
        // Removes the receiver registered in the constructor; after this, push events no longer
        // reach the listener.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(eventReceiver);
    }
}
