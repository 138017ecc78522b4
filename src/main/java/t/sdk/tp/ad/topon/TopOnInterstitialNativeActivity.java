/*
 * Full-screen host for a loaded TopOn native ad. onCreate looks up the slot named by the intent's
 * unit id, fills the layout_mrec text views from the ad material, then renders and prepares the ad
 * in native_root. The static current field exposes the live instance through getCurrent, and
 * onImpression reveals the close button that fillPrepareInfo registered as the ad's close view.
 */
package t.sdk.tp.ad.topon;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.NativeAd;

import ads.rewardvideo.AdInfoChecker;
import t.sdk.api.R;

/**
 * Shows the native ad of the slot named by the extra "InterNativeAdUnitId" full screen. The close
 * button appears on impression and, being the ad's registered close view, ends the ad through the
 * slot's dislike listener.
 */
public class TopOnInterstitialNativeActivity extends Activity {
    /**
     * Set in onCreate. onDestroy clears it only while it still points at this instance, so a newer
     * instance's reference survives an older one's teardown.
     */
    private static TopOnInterstitialNativeActivity current;
    private View closeButton;

    public static TopOnInterstitialNativeActivity getCurrent() {
        return current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        TopOnNativeAdManager.NativeAdSlot slot = TopOnNativeAdManager.getInstance()
                .getAdSlot(getIntent().getStringExtra("InterNativeAdUnitId"));
        // With no slot or no loaded ad there is nothing to render, so the activity finishes at
        // once and closeButton stays unset.
        if (slot == null || slot.nativeAd == null) {
            finish();
            return;
        }
        NativeAd nativeAd = slot.nativeAd;
        setContentView(R.layout.layout_mrec);
        ATNativeAdView adView = findViewById(R.id.native_root);
        ViewGroup infoRoot = findViewById(R.id.native_info_root);
        closeButton = findViewById(R.id.btn_close);
        ATNativePrepareInfo prepareInfo = new ATNativePrepareInfo();
        // The texts and the click and close views must be in prepareInfo before prepare receives
        // it below.
        AdInfoChecker.fillPrepareInfo(this, nativeAd.getAdMaterial(), infoRoot, prepareInfo);
        nativeAd.renderAdContainer(adView, infoRoot);
        nativeAd.prepare(adView, prepareInfo);
    }

    /**
     * Makes btn_close visible. closeButton is only assigned once onCreate gets past the slot
     * check.
     */
    public void onImpression() {
        closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }
}
