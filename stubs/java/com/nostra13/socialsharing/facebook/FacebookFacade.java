// Stand-in for Android-Simple-Social-Sharing's FacebookFacade (com.nostra13.socialsharing.facebook): sign-in always succeeds (kept in SharedPreferences), published messages are recorded in memory, nothing is sent.
package com.nostra13.socialsharing.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nostra13.socialsharing.common.AuthListener;

import java.util.ArrayList;
import java.util.List;

public class FacebookFacade {
    private static final String TAG = "FacebookFacade";
    private static final String PREFS = "socialsharing_facebook";

    /** One message published through publishMessage. */
    public static final class PublishedMessage {
        public final String appId;
        public final String message;
        public final String link;
        public final String linkName;
        public final String linkDescription;

        PublishedMessage(String appId, String message, String link, String linkName,
                String linkDescription) {
            this.appId = appId;
            this.message = message;
            this.link = link;
            this.linkName = linkName;
            this.linkDescription = linkDescription;
        }
    }

    private static final List<PublishedMessage> PUBLISHED = new ArrayList<PublishedMessage>();

    private final Activity context;
    private final String appId;

    public FacebookFacade(Activity context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public boolean isAuthorized() {
        return prefs().getBoolean(key(), false);
    }

    /** Signs in at once: the app counts as authorized, and onAuthSucceed follows on the main thread. */
    public void authorize(final AuthListener listener) {
        prefs().edit().putBoolean(key(), true).commit();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAuthSucceed();
                }
            }
        });
    }

    /** Records the message when authorized; otherwise nothing is published. */
    public void publishMessage(String message, String link, String linkName, String linkDescription) {
        if (!isAuthorized()) {
            Log.w(TAG, "publishMessage: not authorized, nothing published");
            return;
        }
        synchronized (PUBLISHED) {
            PUBLISHED.add(new PublishedMessage(appId, message, link, linkName, linkDescription));
        }
    }

    /** Test hook: the messages published so far, oldest first. */
    public static List<PublishedMessage> getPublishedMessages() {
        synchronized (PUBLISHED) {
            return new ArrayList<PublishedMessage>(PUBLISHED);
        }
    }

    /** Test hook: forgets the messages published so far. */
    public static void clearPublishedMessages() {
        synchronized (PUBLISHED) {
            PUBLISHED.clear();
        }
    }

    private String key() {
        return "authorized_" + appId;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
