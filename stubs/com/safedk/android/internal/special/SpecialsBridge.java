/* Stand-in for SafeDK (an ad monitoring service, not rebuilt here): destroys the MAX banner view. */
package com.safedk.android.internal.special;

import com.applovin.mediation.ads.MaxAdView;

public class SpecialsBridge {
    public static void maxAdViewDestroy(MaxAdView adView) {
        adView.destroy();
    }
}
