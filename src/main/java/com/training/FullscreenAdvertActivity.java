/*
 * Base activity that shows an interstitial ad at most once per AD_SHOW_PERIOD when launched with
 * the full-screen bit set in its intent. onCreate reads the mode flags and showFullscreenAdvert
 * checks the stored last-show time. initFullScreenAdvert then loads an InterstitialAd for the
 * subclass's ad unit, shows it once loaded and records the time in SharedPreferences.
 */
package com.training;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public abstract class FullscreenAdvertActivity extends ActionBarActivity {

	// 12 hours
	protected static final long AD_SHOW_PERIOD = 43200000L;
	protected static final String ARG_LAST_SHOW_AD_TIME = "lastAdTime";
	
	
    /**
     * Bit flag tested against the intent's mode value; for example, a mode of 0x11 has this bit
     * set and shows the ad, while 0x01 does not.
     */
    public static final int ADVERT_MODE_FULL_SCREEN = 0x00000010;
    public static final String PARAM_ADVERT_MODE = "advertMode";

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	int advertMode = 0;
    	if (getIntent() != null) {
    		advertMode = getIntent().getIntExtra(PARAM_ADVERT_MODE, 0);
    	}
    	
    	if ((advertMode & ADVERT_MODE_FULL_SCREEN) == ADVERT_MODE_FULL_SCREEN) {
    		showFullscreenAdvert();
    	}
    }
    
	protected void showFullscreenAdvert() {
		// With no stored time the value is 0, so the first call passes.
		if (getLastAdShowTime() <= System.currentTimeMillis() - AD_SHOW_PERIOD) {
			doShowFullscreenAdvert();
		}
	}

	protected abstract String getAdUnitId();

	protected void doShowFullscreenAdvert() {
		initFullScreenAdvert(getAdRequest());
	}

	private static AdRequest getAdRequest() {
		return new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)        // All emulators
	    .addTestDevice("6c248b7677c6609d")
	    .build();
	}

	protected void initFullScreenAdvert(AdRequest adRequest) {
		final InterstitialAd interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getAdUnitId());
		interstitial.setAdListener(new AdListener() {
		    @Override
			public void onAdLoaded() {
		        super.onAdLoaded();
		        // Checked again after the asynchronous load, so an ad shown in the meantime keeps
		        // this one from showing.
		        if (getLastAdShowTime() <= System.currentTimeMillis() - AD_SHOW_PERIOD) {
			        interstitial.show();
			        saveLastAdShowTime();
		        }
		    }
		});

		interstitial.loadAd(adRequest);
	}

	protected void saveLastAdShowTime() {
		// Both the preference file and the key use the subclass's simple name, so each subclass
		// keeps its own timer.
		SharedPreferences pref = getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit(); 
		editor.putLong(ARG_LAST_SHOW_AD_TIME + getClass().getSimpleName(), System.currentTimeMillis()); 
		editor.commit(); 
	}

	private long getLastAdShowTime() {
		SharedPreferences pref = getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
		return pref.getLong(ARG_LAST_SHOW_AD_TIME + getClass().getSimpleName(), 0L);
	}
    
}
