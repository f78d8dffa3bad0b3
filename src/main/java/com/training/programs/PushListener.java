package com.training.programs;

import android.content.Intent;

/**
 * Receives the push registration results and messages that NotificationEventReceiver relays.
 */
public interface PushListener {

    void onRegistered(String registrationId);

    void onUnregistered(String registrationId);

    void onError(String errorId);

    /**
     * The intent is the local broadcast; the original push sits under
     * NotificationEventReceiver.PUSH_ACTION_VALUE.
     */
    void onMessage(Intent intent);
}
