// Stand-in for MoPub 3.x's CustomEventNative (com.mopub.nativeads): the base of a custom native ad network such as GymNative, with its listener types.
package com.mopub.nativeads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventNative {
    /** Loads one ad and tells {@code listener} the result. */
    protected abstract void loadNativeAd(Context context, CustomEventNativeListener listener,
            Map<String, Object> localExtras, Map<String, String> serverExtras);

    public interface CustomEventNativeListener {
        void onNativeAdLoaded(BaseForwardingNativeAd nativeAd);

        void onNativeAdFailed(NativeErrorCode errorCode);
    }

    public interface ImageListener {
        void onImagesCached();

        void onImagesFailedToCache(NativeErrorCode errorCode);
    }
}
