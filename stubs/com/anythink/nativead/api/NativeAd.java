/*
 * Stand-in for the TopOn SDK (an ad service, not rebuilt here): a self-rendered native ad. prepare
 * registers its views: a registered click view reports a click, the close view a dislike, and the
 * impression is reported once the prepared view is on screen.
 */
package com.anythink.nativead.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;

public class NativeAd {
    private final ATAdInfo adInfo;
    private final ATNativeMaterial material;
    private ATNativeEventListener eventListener;
    private ATNativeDislikeListener dislikeListener;
    private ATNativePrepareInfo prepared;
    private boolean impressed;

    NativeAd(ATAdInfo adInfo, ATNativeMaterial material) {
        this.adInfo = adInfo;
        this.material = material;
    }

    public ATAdInfo getAdInfo() {
        return adInfo;
    }

    public ATNativeMaterial getAdMaterial() {
        return material;
    }

    public boolean isNativeExpress() {
        return false;
    }

    public void setNativeEventListener(ATNativeEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener dislikeListener) {
        this.dislikeListener = dislikeListener;
    }

    /** Puts the self-render view into the ad's frame, where it isn't already. */
    public void renderAdContainer(ATNativeAdView view, View selfRenderView) {
        if (selfRenderView != null && selfRenderView.getParent() != view) {
            if (selfRenderView.getParent() instanceof ViewGroup) {
                ((ViewGroup) selfRenderView.getParent()).removeView(selfRenderView);
            }
            view.addView(selfRenderView);
        }
    }

    public void prepare(ATNativeAdView view, ATNativePrepareInfo info) {
        prepared = info;
        for (View clickView : info.getClickViewList()) {
            clickView.setOnClickListener(v -> {
                if (eventListener != null) eventListener.onAdClicked(view, adInfo);
            });
        }
        if (info.getCloseView() != null) {
            info.getCloseView().setOnClickListener(v -> {
                if (dislikeListener != null) dislikeListener.onAdCloseButtonClick(view, adInfo);
            });
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!impressed && eventListener != null && view.isShown()) {
                impressed = true;
                eventListener.onAdImpressed(view, adInfo);
            }
        });
    }

    /** Unregisters the views that prepare registered. */
    public void clear(View view) {
        if (prepared == null) return;
        for (View clickView : prepared.getClickViewList()) {
            clickView.setOnClickListener(null);
        }
        if (prepared.getCloseView() != null) prepared.getCloseView().setOnClickListener(null);
        prepared = null;
    }

    public void destory() {
        eventListener = null;
        dislikeListener = null;
    }
}
