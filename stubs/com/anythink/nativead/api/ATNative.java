/* Stand-in for the TopOn SDK (an ad service, not rebuilt here): loads a native ad on the main looper into a cache that getNativeAd takes it from. */
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ATNative {
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private NativeAd cached;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Ignores its extras in this stub, unlike TopOn, which passes them with the next ad request.
     */
    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void makeAdRequest() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdError error = ATSDK.checkLoad(placementId);
            if (error != null) {
                listener.onNativeAdLoadFail(error);
                return;
            }
            cached = new NativeAd(new ATAdInfo(placementId, "native"), new ATNativeMaterial(placementId));
            listener.onNativeAdLoaded();
        });
    }

    public List<ATAdInfo> checkValidAdCaches() {
        List<ATAdInfo> caches = new ArrayList<>();
        if (cached != null) caches.add(cached.getAdInfo());
        return caches;
    }

    public NativeAd getNativeAd() {
        NativeAd ad = cached;
        cached = null;
        return ad;
    }
}
