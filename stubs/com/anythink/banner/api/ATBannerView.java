/*
 * Stand-in for the TopOn SDK (an ad service, not rebuilt here): a banner view that loads on the main
 * looper and caches the loaded ad until it is shown; it reports the show once it is on screen
 * holding that ad, and a tap as a click.
 */
package com.anythink.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.ArrayList;
import java.util.List;

public class ATBannerView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String placementId;
    private ATBannerListener listener;
    private ATAdInfo cached;
    private ATAdInfo shown;

    public ATBannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (shown != null && listener != null) listener.onBannerClicked(shown);
        });
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            if (listener == null) return;
            AdError error = ATSDK.checkLoad(placementId);
            if (error != null) {
                listener.onBannerFailed(error);
                return;
            }
            cached = new ATAdInfo(placementId, "banner");
            listener.onBannerLoaded();
        });
    }

    public List<ATAdInfo> checkValidAdCaches() {
        List<ATAdInfo> caches = new ArrayList<>();
        if (cached != null) caches.add(cached);
        return caches;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(cached);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE && cached != null) {
            main.post(() -> {
                if (cached != null && listener != null && isShown()) {
                    shown = cached;
                    cached = null;
                    listener.onBannerShow(shown);
                }
            });
        }
    }

    public void destroy() {
        cached = null;
        shown = null;
        listener = null;
    }
}
