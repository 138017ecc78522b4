/*
 * Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): a banner view that loads on the main
 * looper, reports its display once it is shown holding a loaded ad, and its click when tapped.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final AppLovinSdk sdk;
    private MaxAdViewAdListener listener;
    private MaxAd ad;
    private boolean displayed;

    public MaxAdView(String adUnitId, AppLovinSdk sdk, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.sdk = sdk;
        setOnClickListener(v -> {
            if (ad != null && listener != null) listener.onAdClicked(ad);
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setExtraParameter(String key, String value) {
    }

    /** Refresh is not simulated: a banner keeps its ad until it loads again. */
    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void loadAd() {
        main.post(() -> {
            if (listener == null) return;
            MaxError error = MaxError.checkLoad(sdk, adUnitId);
            if (error != null) {
                listener.onAdLoadFailed(adUnitId, error);
                return;
            }
            ad = new MaxAd(adUnitId, MaxAdFormat.BANNER);
            displayed = false;
            listener.onAdLoaded(ad);
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE && ad != null && !displayed) {
            main.post(() -> {
                if (ad != null && listener != null && !displayed && isShown()) {
                    displayed = true;
                    listener.onAdDisplayed(ad);
                }
            });
        }
    }

    public void destroy() {
        ad = null;
        listener = null;
    }
}
