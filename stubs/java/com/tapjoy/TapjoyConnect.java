// Stand-in for Tapjoy's TapjoyConnect (com.tapjoy), the offer wall: connecting succeeds, the wall "opens" showing nothing, and a test closes it with closeOfferWall().
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class TapjoyConnect {
    /** The view type reported for the offer wall. */
    public static final int VIEW_TYPE_OFFER_WALL = 1;

    private static TapjoyConnect instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String userId;
    private TapjoyEarnedPointsNotifier earnedPointsNotifier;
    private TapjoyViewNotifier viewNotifier;
    private boolean offerWallOpen;

    private TapjoyConnect() {
    }

    /**
     * Makes a new instance (the one getTapjoyConnectInstance returns from then on) and reports
     * connectSuccess on the main thread. Nothing is sent anywhere.
     */
    public static void requestTapjoyConnect(Context context, String appId, String secretKey,
            Hashtable<String, Object> flags, final TapjoyConnectNotifier notifier) {
        final TapjoyConnect connect = new TapjoyConnect();
        synchronized (TapjoyConnect.class) {
            instance = connect;
        }
        connect.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (notifier != null) {
                    notifier.connectSuccess();
                }
            }
        });
    }

    /** The connected instance, or null before the first requestTapjoyConnect. */
    public static synchronized TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void setUserID(String userId) {
        this.userId = userId;
    }

    public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
        earnedPointsNotifier = notifier;
    }

    public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
        viewNotifier = notifier;
    }

    /**
     * Opens the offer wall, which shows nothing: on the main thread the offers notifier gets
     * getOffersResponse and the view notifier viewWillOpen and viewDidOpen. It stays open until
     * closeOfferWall().
     */
    public void showOffers(final TapjoyOffersNotifier notifier) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                offerWallOpen = true;
                if (notifier != null) {
                    notifier.getOffersResponse();
                }
                if (viewNotifier != null) {
                    viewNotifier.viewWillOpen(VIEW_TYPE_OFFER_WALL);
                    viewNotifier.viewDidOpen(VIEW_TYPE_OFFER_WALL);
                }
            }
        });
    }

    public void appResume() {
    }

    public void appPause() {
    }

    /**
     * Test hook: closes the open offer wall as the user would, calling the view notifier's
     * viewWillClose and viewDidClose on the calling thread. Returns false (and calls nothing)
     * when there is no instance or no wall is open.
     */
    public static boolean closeOfferWall() {
        TapjoyConnect connect = getTapjoyConnectInstance();
        if (connect == null || !connect.offerWallOpen) {
            return false;
        }
        connect.offerWallOpen = false;
        if (connect.viewNotifier != null) {
            connect.viewNotifier.viewWillClose(VIEW_TYPE_OFFER_WALL);
            connect.viewNotifier.viewDidClose(VIEW_TYPE_OFFER_WALL);
        }
        return true;
    }
}
