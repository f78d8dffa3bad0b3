/*
 * Receives local PUSH_ACTION broadcasts and calls the PushListener method chosen by the
 * PUSH_ACTION_TYPE int. A missing type reads as -1 and is logged and dropped. A non-negative type
 * with no matching case is ignored without logging. Registration, unregistration and error events
 * are also dropped when their string payload is null. PushNotificationManager creates and
 * registers this receiver.
 */
package com.training.programs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationEventReceiver  extends BroadcastReceiver {
    private static final String TAG = PushNotificationManager.class.getSimpleName();

    /**
     * These values must match the PUSH_ACTION_TYPE ints sent by GCMIntentService.
     */
    public static final int PUSH_ACTION_REGIST = 1;
    public static final int PUSH_ACTION_UNREGIST = 2;
    public static final int PUSH_ACTION_ERROR = 3;
    public static final int PUSH_ACTION_MESSAGE = 4;

    public static final String PUSH_ACTION_TYPE = "com.NGSE.guanxi.pushmanager.PUSH_ACTION_TYPE";
    public static final String PUSH_ACTION_VALUE = "com.NGSE.guanxi.pushmanager.PUSH_ACTION_VALUE";
    public static final String PUSH_ACTION = "com.NGSE.guanxi.pushmanager.PUSH_ACTION";

    /**
     * May be null; each case checks it before calling.
     */
    private final PushListener listener;

    public NotificationEventReceiver(PushListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 marks a missing extra, which is why every valid type is positive.
        int actionID = intent.getIntExtra(PUSH_ACTION_TYPE, -1);

        if (actionID < 0) {
            Log.e(TAG, "UNKNOWN PUSH ACTION ID");
            return;
        }

        switch (actionID) {
            case PUSH_ACTION_REGIST: {
                String regId = intent.getStringExtra(PUSH_ACTION_VALUE);
                if (listener != null && regId != null) {
                    listener.onRegistered(regId);
                }
                break;
            }
            case PUSH_ACTION_UNREGIST: {
                String regId = intent.getStringExtra(PUSH_ACTION_VALUE);
                if (listener != null && regId != null) {
                    listener.onUnregistered(regId);
                }
                break;
            }
            case PUSH_ACTION_ERROR: {
                String errorId = intent.getStringExtra(PUSH_ACTION_VALUE);
                if (listener != null && errorId != null) {
                    listener.onError(errorId);
                }
                break;
            }
            case PUSH_ACTION_MESSAGE: {
                if (listener != null) {
                    // Passes the broadcast Intent on, so the listener finds the original push
                    // Intent as its PUSH_ACTION_VALUE parcelable.
                    listener.onMessage(intent);
                }
                break;
            }
        }

    }
}
