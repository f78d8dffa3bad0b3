// Stand-in for Play services Ads' InterstitialAd (com.google.android.gms.ads): a load "succeeds" at once (onAdLoaded on the main thread) and show() displays nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad is fetched: the (empty) ad counts as loaded, and the listener hears so on the main thread. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /** Shows nothing. */
    public void show() {
        if (loaded) {
            Log.i(TAG, "show: no ad to display for " + adUnitId);
            loaded = false;
        }
    }
}
