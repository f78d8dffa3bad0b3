/*
 * Handles push-service callbacks and turns them into local broadcasts and system notifications.
 * Registration, unregistration and errors are forwarded as PUSH_ACTION broadcasts, which
 * NotificationEventReceiver passes on to a PushListener. Incoming pushes are first filtered by the
 * user's push setting and language. Pushes with "message" are broadcast and shown as a chat or
 * popup notification; pushes with "screen" become a NavigationAction opened in RootActivity; all
 * others go to the base service. Every notification is posted through showLedNotification with the
 * fixed id 1, so each one replaces the one before it.
 */
package com.training.programs;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.arellomobile.android.push.PushGCMIntentService;
import com.training.ChatsActivity;
import com.training.GroupChatsActivity;
import com.training.RootActivity;
import com.training.helper.SPHelper;
import com.training.model.NavigationAction;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class GCMIntentService extends PushGCMIntentService {
    private static final String TAG = GCMIntentService.class.getSimpleName();

    @Override
    protected void onError(Context context, String errorId) {
        Log.e(TAG, "onError: " + errorId);
        Intent intent = new Intent(NotificationEventReceiver.PUSH_ACTION);
        // The receiver drops the event when errorId is null.
        intent.putExtra(NotificationEventReceiver.PUSH_ACTION_TYPE, NotificationEventReceiver.PUSH_ACTION_ERROR);
        intent.putExtra(NotificationEventReceiver.PUSH_ACTION_VALUE, errorId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected void onMessage(Context context, Intent data) {
        Log.i(TAG, "Push");

        // Read from the default preferences file, not SPHelper's file. A missing setting counts as
        // true, so pushes are shown until the user turns them off.
        boolean isPushNotification = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pushNotification", true);
        if (isPushNotification) {
            Bundle args = data.getExtras();
            // An unset language falls back to the device language, and "auto" is mapped to the
            // device language just below.
            String settingsLocale = PreferenceManager.getDefaultSharedPreferences(this).getString("language", Locale.getDefault().getLanguage());
            if ("auto".equals(settingsLocale)) {
                settingsLocale = Locale.getDefault().getLanguage();
            }
            // A push with no "lang" goes to everyone. Otherwise it is shown only when it matches
            // the saved language; unset or "auto" (Settings) means the device language.
            if (!args.containsKey("lang") ||args.getString("lang", "").equals(settingsLocale)) {
                // A push that has both "message" and "screen" is handled only as a message.
                if (data.getExtras().containsKey("message")) {
                    // Any exception thrown while processing, such as a missing "misc" field or a
                    // JSONException, ends handling of this push with no notification.
                    try {
                        processMessageNotification(context, data);
                    } catch (Exception e) {
                    }
                }else {
                    // Read from SPHelper's file. It is "" when the key is absent, so the isEmpty
                    // check below treats an unset token and an empty token alike.
                    String token = new SPHelper(this).getFromPrefsString("pref.token");
                    // pushes that open a screen are only shown once a token is saved
                    if (!data.getExtras().containsKey("screen")) {
                        super.onMessage(context, data);
                    } else if (token != null && !token.isEmpty()) {
                        processMoveNotification(context, data);
                    }
                }
            }
        }
    }

    /**
     * First logs every extra. It then broadcasts the whole push Intent as PUSH_ACTION_MESSAGE so a
     * registered listener can react. Finally it builds a notification whose target depends on
     * misc.push_type. By default it opens ChatsActivity with the text "<name> <notif string>".
     * "groupchat" opens GroupChatsActivity with the message, author and themeId. "notification"
     * opens RootActivity as a popup with its title, description and image, and uses the push
     * message as the text. JSON errors are thrown to the caller.
     */
    protected void processMessageNotification(Context context, Intent data)
            throws Exception {
        StringBuilder messageBuilder = new StringBuilder();

        messageBuilder.append("KEYS: ");
        Set<String> keys = data.getExtras().keySet();
        for (String key : keys) {
            messageBuilder.append("[").append(key);
            messageBuilder.append("=").append(data.getExtras().get(key).toString()).append("]; ");
        }

        Log.e(TAG, messageBuilder.toString());

        Intent intent = new Intent(NotificationEventReceiver.PUSH_ACTION);
        intent.putExtra(NotificationEventReceiver.PUSH_ACTION_TYPE,
                NotificationEventReceiver.PUSH_ACTION_MESSAGE);
        intent.putExtra(NotificationEventReceiver.PUSH_ACTION_VALUE, data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        Class<? extends Activity> activityClass = ChatsActivity.class;
        Bundle extras = new Bundle();
        Resources res = context.getResources();
        // Reads the push Intent back out of the broadcast extras. It is the same data Intent, so
        // this is its "name" extra followed by the localized notif string.
        String content = intent.getExtras().<Intent>getParcelable(NotificationEventReceiver.PUSH_ACTION_VALUE).getStringExtra("name") + " " + res.getString(R.string.notif);
        boolean needShowIgnoreActivity = false;
        if (data.getExtras().containsKey("misc")){
            JSONObject obj = new JSONObject(data.getStringExtra("misc"));
            // getString throws JSONException when push_type is missing; the exception travels up
            // to the catch in onMessage.
            if ("groupchat".equals(obj.getString("push_type"))) {
                activityClass = GroupChatsActivity.class;
                extras.putString("message",data.getStringExtra("message"));
                extras.putString("author",data.getStringExtra("name"));
                // A theme_id that is missing or not numeric makes getLong throw.
                extras.putLong("themeId", obj.getLong("theme_id") );
            }
            if ("notification".equals(obj.getString("push_type"))) {
                activityClass = RootActivity.class;
                extras.putString("display_type", "popup");
                extras.putString("header",obj.getString("title"));
                extras.putString("title", obj.getString("description"));
                extras.putString("image", obj.getString("image"));
                content = data.getStringExtra("message");
                // Popup notifications are posted even when RootActivity.isShowActivity is true.
                needShowIgnoreActivity = true;
            }
        }

        Intent notificationIntent = new Intent(context, activityClass);
        notificationIntent.putExtras(extras);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

        // notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);

        // Downloads the "photo" image on the calling thread. When the download or decoding returns
        // null, the launcher icon is used instead.
        Bitmap bmp = getBitmapFromURL(intent.getExtras().<Intent>getParcelable(NotificationEventReceiver.PUSH_ACTION_VALUE).getStringExtra("photo"));

        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(bmp==null ?BitmapFactory.decodeResource(res,R.drawable.ic_launcher):bmp)
                .setTicker("")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(res.getString(R.string.app_name))
                .setContentText(content);

        // When RootActivity.isShowActivity is true, the notification is skipped unless it is a
        // popup. The broadcast above has already been sent in either case.
        if(!RootActivity.isShowActivity||needShowIgnoreActivity) {
            showLedNotification(context, builder);
        }

    }

    /**
     * Builds a NavigationAction from the push and posts a notification that opens RootActivity
     * with it. For example, "gallery_post" upper-cases to GALLERY_POST. A value that names no
     * Screen makes valueOf throw IllegalArgumentException.
     */
    protected void processMoveNotification(Context context, Intent data) {
        Bundle args = data.getExtras();
        NavigationAction.Screen screen = NavigationAction.Screen.valueOf(args.getString("screen").toUpperCase());
        NavigationAction navigationAction = new NavigationAction(screen);

        // The "id" goes on as it came (push data are text); RootActivity reads it as a number. The
        // wallet screens carry no arguments.
        switch (screen) {
            case GALLERY_POST:
                navigationAction.addArg(NavigationAction.Argument.ID,args.get("id"));
                break;
            case USER_PROFILE:
                navigationAction.addArg(NavigationAction.Argument.ID,args.get("id"));
                break;
            case ARTICLE_POST:
                navigationAction.addArg(NavigationAction.Argument.ID,args.get("id"));
                break;
            case MARKET_PRODUCT:
                navigationAction.addArg(NavigationAction.Argument.ID,args.get("id"));
                break;
            default:
                break;
        }

        // The request code is minutes since the epoch; for example, 1,500,000,000,000 ms gives
        // 25,000,000. Two screen pushes in the same minute share a request code. With flags 0, the
        // second one gets back the first PendingIntent, together with the first push's extras.
        Intent notificationIntent = new Intent(context, RootActivity.class);
        notificationIntent.putExtra("navigation",navigationAction);
        // request code changes once a minute
        PendingIntent contentIntent = PendingIntent.getActivity(context,(int)(System.currentTimeMillis()/60000), notificationIntent, 0);

        // notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);

        // The push's "image" URL becomes the large icon, falling back to the launcher icon as for
        // message pushes.
        Bitmap bmp = getBitmapFromURL(args.getString("image"));

        final Resources res = context.getResources();
        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(bmp==null ?BitmapFactory.decodeResource(res,R.drawable.ic_launcher):bmp)
                .setTicker("")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(res.getString(R.string.app_name))
                .setContentText(args.getString("description"));

        // Posted whatever the value of RootActivity.isShowActivity, unlike message notifications.
        showLedNotification(context,builder);

    }

    /**
     * Builds the notification and adds a green LED that blinks 300 ms on and 1000 ms off. It posts
     * under id 1, so it replaces any earlier notification from this service.
     */
    protected void showLedNotification(Context context, NotificationCompat.Builder builder) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        @SuppressWarnings("deprecation")
        Notification n = builder.getNotification();
        n.flags |= Notification.FLAG_SHOW_LIGHTS; // для того что бы светил
        // диод
        n.ledARGB = 0xFF00FF00;
        n.ledOnMS = 300;
        n.ledOffMS = 1000;

        nm.notify(1, n);
    }

    /**
     * Blocks the calling thread while it connects and reads. An IOException yields null, and
     * BitmapFactory.decodeStream also returns null for data it cannot decode, so callers must
     * check for null.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        Bitmap bitmap;
        URL url;
        try {
            url = new URL(strURL);

            HttpURLConnection connection;
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        Log.e(TAG, "onRegistered: " + regId);
        Intent intent = new Intent(NotificationEventReceiver.PUSH_ACTION);
        intent.putExtra(NotificationEventReceiver.PUSH_ACTION_TYPE,
                NotificationEventReceiver.PUSH_ACTION_REGIST);
        intent.putExtra(NotificationEventReceiver.PUSH_ACTION_VALUE, regId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.e(TAG, "onUnregistered: " + regId);
        Intent intent = new Intent(NotificationEventReceiver.PUSH_ACTION);
        intent.putExtra(NotificationEventReceiver.PUSH_ACTION_TYPE,
                NotificationEventReceiver.PUSH_ACTION_UNREGIST);
        intent.putExtra(NotificationEventReceiver.PUSH_ACTION_VALUE, regId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
