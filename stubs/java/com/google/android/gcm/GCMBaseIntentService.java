// Stand-in for GCM's GCMBaseIntentService (com.google.android.gcm): dispatches GCM intents to the callbacks; messages come only from the static test hooks below.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class GCMBaseIntentService extends IntentService {
    /** Action of a delivered push message; its data are the intent's extras. */
    public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    /** Action of a registration result: extra "registration_id", "unregistered" or "error". */
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        handle(intent);
    }

    private void handle(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(this, intent);
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String regId = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            String error = intent.getStringExtra("error");
            if (regId != null) {
                GCMRegistrar.setRegistrationId(this, regId);
                onRegistered(this, regId);
            } else if (unregistered != null) {
                GCMRegistrar.setRegistrationId(this, null);
                onUnregistered(this, unregistered);
            } else if (error != null) {
                onError(this, error);
            }
        }
    }

    /**
     * Test hook: hands one push message, whose data are {@code data}, to a created service
     * (e.g. Robolectric's buildService(...).create().get()), on the calling thread.
     */
    public static void deliverMessage(GCMBaseIntentService service, Bundle data) {
        Intent intent = new Intent(ACTION_MESSAGE);
        if (data != null) {
            intent.putExtras(data);
        }
        service.handle(intent);
    }

    /**
     * Test hook: completes a registration with {@code regId}: GCMRegistrar.getRegistrationId
     * returns it from then on, and the service's onRegistered is called on the calling thread.
     */
    public static void deliverRegistration(GCMBaseIntentService service, String regId) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.putExtra("registration_id", regId);
        service.handle(intent);
    }
}
