// Stand-in for Pushwoosh's PushGCMIntentService (com.arellomobile.android.push): shows a plain notification for a message the app passes on; the other callbacks only log.
package com.arellomobile.android.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Registration and unregistration results only go to the log here. Pushwoosh's own service passes
 * the registration id on to Pushwoosh's server, so in this stub no device is registered anywhere.
 */
public class PushGCMIntentService extends GCMBaseIntentService {
    private static final String TAG = "PushGCMIntentService";
    private static final String CHANNEL_ID = "push";
    /** Notifications of this class use their own id, apart from the app's. */
    private static final int NOTIFICATION_ID = 0x5057;

    /** Shows the message's "title" (or else "message") in a notification that opens the app. */
    @Override
    protected void onMessage(Context context, Intent intent) {
        String text = intent.getStringExtra("title");
        if (text == null) {
            text = intent.getStringExtra("message");
        }
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text)
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.e(TAG, "onError: " + errorId);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "onRegistered: " + registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "onUnregistered: " + registrationId);
    }
}
