// Stand-in for MoPub 3.x's BaseForwardingNativeAd (com.mopub.nativeads): holds a native ad's texts and image URLs; image pre-caching downloads nothing.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class BaseForwardingNativeAd {
    private String title;
    private String text;
    private String mainImageUrl;
    private String iconImageUrl;
    private String callToAction;
    private boolean overridingClickTracker;
    private boolean overridingImpressionTracker;

    /** Read by the ad's renderer (and tests). */
    public final String getTitle() {
        return title;
    }

    public final String getText() {
        return text;
    }

    public final String getMainImageUrl() {
        return mainImageUrl;
    }

    public final String getIconImageUrl() {
        return iconImageUrl;
    }

    public final String getCallToAction() {
        return callToAction;
    }

    protected final void setTitle(String title) {
        this.title = title;
    }

    protected final void setText(String text) {
        this.text = text;
    }

    protected final void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    protected final void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    protected final void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    protected final void setOverridingClickTracker(boolean overriding) {
        overridingClickTracker = overriding;
    }

    protected final void setOverridingImpressionTracker(boolean overriding) {
        overridingImpressionTracker = overriding;
    }

    /** Called with the ad's view before it is shown. */
    public void prepare(View view) {
    }

    /** Called when the ad's view is recycled. */
    public void clear(View view) {
    }

    public void destroy() {
    }

    /** Nothing is downloaded here: the images count as cached at once, on the calling thread. */
    protected static void preCacheImages(Context context, List<String> imageUrls,
            CustomEventNative.ImageListener listener) {
        listener.onImagesCached();
    }
}
