/* Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): the view of a native ad, which reports a tap as its ad's click. */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdView extends FrameLayout {
    MaxNativeAdView(Context context, MaxAd ad, MaxNativeAdListener listener) {
        super(context);
        setOnClickListener(v -> listener.onNativeAdClicked(ad));
    }
}
