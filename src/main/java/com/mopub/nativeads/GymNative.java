/*
 * Adapts an in-house advert source to MoPub's custom native event. loadNativeAd checks the server
 * extras for an advert id, wraps a GymNativeAd in a GymForwardingNativeAd and starts the load. The
 * wrapper registers itself as the GymNativeAd's load listener and copies the returned Advert's
 * fields into the forwarding ad. It then pre-caches the ad's images and only after that reports
 * success to the MoPub listener. Failures from bad configuration, the load or image caching all go
 * to that same listener as a NativeErrorCode.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.training.model.Advert;
import com.training.utils.GymNativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GymNative extends CustomEventNative {

  /*
           * PRIVATE CONSTANTS
           */
  private static final String ADVERT_ID = "advert_id";

  @Override
  protected void loadNativeAd(@android.support.annotation.NonNull Context context, @android.support.annotation.NonNull CustomEventNativeListener customEventNativeListener, @android.support.annotation.NonNull Map<String, Object> localExtras, @android.support.annotation.NonNull Map<String, String> serverExtras) {
    // A missing or empty id ends the request at once with a configuration error, so no GymNativeAd
    // is created for it.
    if (extrasAreValid(serverExtras)) {
      String advertId = serverExtras.get(ADVERT_ID);

      final GymForwardingNativeAd gymForwardingNativeAd = new GymForwardingNativeAd(context,
              new GymNativeAd(context, advertId), customEventNativeListener);
      gymForwardingNativeAd.loadAd();

    } else {
      customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
    }
  }

  private boolean extrasAreValid(final Map<String, String> serverExtras) {
    final String placementId = serverExtras.get(ADVERT_ID);
    return (placementId != null && placementId.length() > 0);
  }

  static class GymForwardingNativeAd extends BaseForwardingNativeAd implements GymNativeAd.OnAdLoadListener {
    private final Context mContext;
    private final GymNativeAd mNativeAd;
    private final CustomEventNativeListener mCustomEventNativeListener;


    GymForwardingNativeAd(final Context context,
                                          final GymNativeAd nativeAd,
                                          final CustomEventNativeListener customEventNativeListener) {
      // The application context is kept, so the wrapper does not hold on to the caller's context,
      // which may be an Activity.
      mContext = context.getApplicationContext();
      mNativeAd = nativeAd;
      mCustomEventNativeListener = customEventNativeListener;
    }

    public void loadAd() {
      // The listener is set before loadAd so that a result delivered during the call still reaches
      // this wrapper.
      mNativeAd.setOnAdLoadListener(this);
      mNativeAd.loadAd();
    }

    @Override
    public void onSuccess(Advert ad) {
      setTitle(ad.getTitle());
      setText(ad.getDescription());

      setMainImageUrl(ad.getImage());
      setIconImageUrl(ad.getIcon());

      setCallToAction(ad.getActionDescription());
      // Success is not reported here; loadImagesForAd reports it only after the images are cached.
      loadImagesForAd();

    }

    @Override
    public void onFailed() {
      mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
    }

    @Override
    public void prepare(final View view) {
      // Both flags mark this ad as doing its own click and impression tracking, which the view
      // registration below hands to the GymNativeAd.
      setOverridingClickTracker(true);
      setOverridingImpressionTracker(true);
      mNativeAd.registerViewForInteraction(view);
    }

    @Override
    public void clear(final View view) {
      mNativeAd.cancelLoad();
      mNativeAd.unregisterView();
    }

    @Override
    public void destroy() {
      mNativeAd.cancelLoad();
    }

    protected void loadImagesForAd() {
      final List<String> imageUrls = new ArrayList<String>();

      final String mainImageUrl = getMainImageUrl();
      // A null URL is left out, so an advert without an image or icon caches only what it has.
      if (mainImageUrl != null) {
        imageUrls.add(getMainImageUrl());
      }

      final String iconImageUrl = getIconImageUrl();
      if (iconImageUrl != null) {
        imageUrls.add(getIconImageUrl());
      }

      preCacheImages(mContext, imageUrls, new ImageListener() {
        @Override
        public void onImagesCached() {
          mCustomEventNativeListener.onNativeAdLoaded(GymForwardingNativeAd.this);
        }
        @Override
        public void onImagesFailedToCache(NativeErrorCode errorCode) {
          mCustomEventNativeListener.onNativeAdFailed(errorCode);
        }
      });
    }
  }
}
