/*
 * Loads one advert by id through a RoboSpice request and makes a view tree clickable for it.
 * loadAd starts the request on a SpiceManager shared by every instance, and
 * AdvertLoadRequestListener stores the result in mAdvert and reports to the OnAdLoadListener.
 * After a successful load, registerViewForInteraction attaches one click listener to the view and
 * all its descendants. A click either posts an OpenScreenEvent on the default EventBus or opens
 * the advert's URL, and unregisterView removes the listeners again.
 */
package com.training.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.training.event.OpenScreenEvent;
import com.training.model.Advert;
import com.training.service.net.request.GetAdvertRequest;
import com.training.service.net.rest.GymRetrofitSpiceService;

import de.greenrobot.event.EventBus;

public class GymNativeAd {
    /**
     * One manager serves all instances. The first constructor starts it with its own context, and
     * later ones reuse it.
     */
    protected static final com.octo.android.robospice.SpiceManager SPICE_MANAGER = new SpiceManager(GymRetrofitSpiceService.class);

    protected String mAdvertId;
    protected Context mContext;
    protected OnAdLoadListener mOnAdLoadListener;
    protected View mInteractiveView;
    protected Advert mAdvert;
    protected GetAdvertRequest mGetAdvertRequest;

    public GymNativeAd(Context context, String advertId) {
        mContext = context;
        mAdvertId = advertId;

        if (!SPICE_MANAGER.isStarted()) {
            SPICE_MANAGER.start(context);
        }
    }

    public OnAdLoadListener getOnAdLoadListener() {
        return mOnAdLoadListener;
    }

    public void setOnAdLoadListener(OnAdLoadListener onAdLoadListener) {
        mOnAdLoadListener = onAdLoadListener;
    }

    public void loadAd() {
        // Each call replaces mGetAdvertRequest, so only the newest request can be reached by
        // cancelLoad.
        mGetAdvertRequest = new GetAdvertRequest(mAdvertId);
        SPICE_MANAGER.execute(mGetAdvertRequest, new AdvertLoadRequestListener());
    }

    public void cancelLoad() {
        // Does nothing when no request is pending, since both callbacks reset the field to null.
        if (mGetAdvertRequest != null) {
            mGetAdvertRequest.cancel();
        }
    }

    /**
     * Call this only after onSuccess, because the handler reads mAdvert at click time, not at
     * registration.
     */
    public void registerViewForInteraction(View view) {
        mInteractiveView = view;

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mAdvert.getAction()) {
                    case SCREEN:
                        // The advert's screen name is upper-cased to match an
                        // OpenScreenEvent.Screen constant. valueOf throws IllegalArgumentException
                        // for a name with no such constant, and actions other than SCREEN and LINK
                        // do nothing.
                        EventBus.getDefault().post(
                                new OpenScreenEvent(OpenScreenEvent.Screen.valueOf(mAdvert.getScreen().toUpperCase()), mAdvert.getId(), mAdvert.getShop()));
                        break;

                    case LINK:
                        openLink(mAdvert.getUrl());
                        break;
                }
            }
        };

        setClickListener(clickListener, mInteractiveView);
    }

    protected void openLink(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        mContext.startActivity(i);
    }

    /**
     * A depth-first walk sets the same listener on the view and every descendant, so a tap
     * anywhere in the ad reaches the handler. Passing null clears them the same way. Views added
     * after the walk are not covered.
     */
    private void setClickListener(View.OnClickListener clickListener, View view) {
        view.setOnClickListener(clickListener);

        if(view instanceof ViewGroup) {
            ViewGroup viewGroup = ((ViewGroup)view);

            for(int i = 0; i < viewGroup.getChildCount(); i++) {
                setClickListener(clickListener, viewGroup.getChildAt(i));
            }
        }
    }

    public void unregisterView() {
        setClickListener(null, mInteractiveView);
    }

    public interface OnAdLoadListener {
        public void onSuccess(Advert advert);
        public void onFailed();
    }

    class AdvertLoadRequestListener implements RequestListener<Advert> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            mGetAdvertRequest = null;

            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onFailed();
            }
        }

        @Override
        public void onRequestSuccess(Advert advert) {
            mAdvert = advert;
            mGetAdvertRequest = null;

            // mAdvert is stored even when it is null. A null advert is reported as a failure; with
            // no listener set, it falls through to the second check, which then does nothing.
            if(advert == null && mOnAdLoadListener != null) {
                mOnAdLoadListener.onFailed();
                return;
            }

            if (mOnAdLoadListener != null) {
                mOnAdLoadListener.onSuccess(advert);
            }
        }
    }
}
