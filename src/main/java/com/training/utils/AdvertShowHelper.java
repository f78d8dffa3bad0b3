/*
 * Shows a full-screen interstitial ad at most once per twelve hours, with the last-show time kept
 * in the owner's preferences file. checkAndShow, called directly or after a delay, stores the
 * context, owner and ad unit id in fields and tests the mode bit. The protected steps then read
 * those fields, so checkAndShow must run before them. The last-show time is checked before the ad
 * loads and again once it has loaded, and the time is saved only when the ad is shown.
 */
package com.training.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdvertShowHelper {

	protected Context mContext;
	protected Runnable mDelayRunnable;
	protected String mOwner;
	protected String mAdUnitId;
	protected Handler mHandler;
	
	/**
	 * Twelve hours in milliseconds (43,200,000), so a show at time t blocks further ads until t +
	 * 43,200,000.
	 */
	protected static final long AD_SHOW_PERIOD = 12 * 60 * 60 * 1000L;
	protected static final String ARG_LAST_SHOW_AD_TIME = "lastAdTime";
	
	public static final String PARAM_ADVERT_MODE = "advertMode";
	/**
	 * Bit flag 16 is tested with a mask, so a mode of 17 has the bit and shows the ad, and a mode
	 * of 1 does not.
	 */
	public static final int ADVERT_MODE_FULL_SCREEN = 1 << 4;
	
	public void checkAndShowDelay(final Context context, final String owner, final String adId, final int advertMode, long delay) {
		// The new Handler binds to the calling thread's Looper, and each call replaces the handler
		// and runnable kept from an earlier call.
		mHandler = new Handler();
		mDelayRunnable = new Runnable() {
			@Override
			public void run() {
				checkAndShow(context, owner, adId, advertMode);
				// Clearing the field after the run means a later cancelShowDelay does nothing.
				mDelayRunnable = null;
			}
		};
		mHandler.postDelayed(mDelayRunnable, delay);
	}
	
	public void checkAndShow(Context context, String owner, String adId, int advertMode) {
		mContext = context;
		mOwner = owner;
		mAdUnitId = adId;
		
		if ((advertMode & ADVERT_MODE_FULL_SCREEN) == ADVERT_MODE_FULL_SCREEN) {
			showFullscreenAdvert();
		}
	}
	
	public void cancelShowDelay() {
		if (mDelayRunnable != null) {
			mHandler.removeCallbacks(mDelayRunnable);
		}
	}
	
	protected void showFullscreenAdvert() {
		// The stored time defaults to 0, so the first call passes this check.
		if (getLastAdShowTime() <= System.currentTimeMillis() - AD_SHOW_PERIOD) {
			doShowFullscreenAdvert();
		}
	}

	protected void doShowFullscreenAdvert() {
		AdRequest adRequest = getAdRequest(mContext);
		initFullScreenAdvert(adRequest);
	}

	public static AdRequest getAdRequest(Context context) {
		AdRequest.Builder builder = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

		return builder.build();
	}

	public static String getDeviceId(Context context) {
		return md5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
	}
	
	private static String md5(final String s) {
	    final String MD5 = "MD5";
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        // Create Hex String
	        StringBuilder hexString = new StringBuilder();
	        for (byte aMessageDigest : messageDigest) {
	            // Masking with 0xFF turns a negative byte into 0 to 255, and padding keeps two
	            // digits, so byte 10 becomes 0a and byte -1 becomes ff.
	            String h = Integer.toHexString(0xFF & aMessageDigest);
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	    }
	    return "";
	}
	
	protected void initFullScreenAdvert(AdRequest adRequest) {
		final InterstitialAd interstitial = new InterstitialAd(mContext);
		interstitial.setAdUnitId(getAdUnitId());
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The period is checked again because loading is asynchronous, and a newer show
				// time may have been saved in the meantime.
				if (getLastAdShowTime() <= System.currentTimeMillis() - AD_SHOW_PERIOD) {
					interstitial.show();
					saveLastAdShowTime();
				}
			}
		});

		interstitial.loadAd(adRequest);
	}
	
	protected void saveLastAdShowTime() {
		SharedPreferences prefs = mContext.getSharedPreferences(mOwner, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The key adds the runtime class name, so each subclass keeps its own last-show time in
		// the same preferences file.
		editor.putLong(ARG_LAST_SHOW_AD_TIME + getClass().getSimpleName(), System.currentTimeMillis());
		editor.commit();
	}
	
	private long getLastAdShowTime() {
		SharedPreferences prefs = mContext.getSharedPreferences(mOwner, Context.MODE_PRIVATE);
		return prefs.getLong(ARG_LAST_SHOW_AD_TIME + getClass().getSimpleName(), 0);
	}
	
	protected String getAdUnitId() {
		return mAdUnitId;
	}
}
