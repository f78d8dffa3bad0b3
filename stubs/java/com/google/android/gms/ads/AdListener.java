// Stand-in for Play services Ads' AdListener (com.google.android.gms.ads): the ad event callbacks the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
