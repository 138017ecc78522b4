/*
 * Manages native big-card ads per ad unit id on top of the MAX native ad loader, behind the
 * iAdModel interface. One shared instance keeps a BigCardSlot per unit id; the public methods
 * check that MaxMgr has initialized, then queue loadSlot, showSlot or closeSlot through
 * AdTaskRunner. A slot places a full-size LinearLayout wrapper in the given container or the
 * activity's content view, loads into it, and adds the ad view hidden on success. show makes that
 * view visible and reports an impression, while close hides it and releases the ad. Every load,
 * click, failure, impression and close callback goes out to all listeners registered on the slot.
 */
package ad.bigcard;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import applog.AdLogger;
import sdkconfig.AdTaskRunner;

import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.ad.max.MaxMgr;
import t.sdk.tp.tool.ViewUtil;

public class BigCardAdModel implements iAdModel {
    /**
     * Eager singleton, so every caller shares one slots map.
     */
    private static final BigCardAdModel instance = new BigCardAdModel();
    /**
     * Keyed by ad unit id. Slots are only ever added, never removed, so a unit that failed or
     * closed reuses its slot and keeps its listeners.
     */
    private Map<String, BigCardSlot> slots = new HashMap<>();

    public static BigCardAdModel getInstance() {
        return instance;
    }

    private void closeSlot(String id) {
        BigCardSlot slot = getSlot(id);
        if (slot != null && slot.isShowing()) {
            slot.close();
        }
    }

    @Override
    public void CloseAD(String id) {
        // Before MAX is initialized, a close request is silently ignored.
        if (!MaxMgr.hasInited()) return;
        AdTaskRunner.execute(() -> closeSlot(id));
    }

    @Override
    public boolean IsADLoading(String adUnitId) {
        BigCardSlot slot = getSlot(adUnitId);
        // loading is true from load() until the loaded or failed callback, or a reset.
        return slot != null && slot.loading;
    }

    @Override
    public boolean IsAdLoaded(String adUnitId) {
        if (!MaxMgr.hasInited()) return false;
        BigCardSlot slot = getSlot(adUnitId);
        // Readiness needs both a held ad and the loaded flag. reset clears ad, so an expired or
        // closed slot reports not loaded.
        return slot != null && slot.isReady();
    }

    @Override
    public boolean IsAdShowing(String adUnitId) {
        BigCardSlot slot = getSlot(adUnitId);
        return slot != null && slot.isShowing();
    }

    @Override
    public void LoadAD(Activity activity,String adUnitId, String bizName, ViewGroup container, IAdListener adListener) {
        if (!MaxMgr.hasInited()) {
            AdLogger.warn("MaxBigCardAD", "RequireBigCard: ");
            // This is the only failure reported synchronously; load failures arrive later through
            // onNativeAdLoadFailed.
            if (adListener != null) adListener.OnAdFail(adUnitId, "Max Not Inited");
            return;
        }
        // The check runs before the queued task, so two quick calls can both pass it; loadSlot
        // drops the second. When an ad is already loaded, nothing happens and this listener is not
        // registered.
        if (!IsAdLoaded(adUnitId) && !IsADLoading(adUnitId)) {
            AdTaskRunner.execute(() -> loadSlot(adUnitId, container, adListener,activity));
        }
    }

    @Override
    public void ShowAD(Activity activity, String adUnitId, ViewGroup container) {
        if (!MaxMgr.hasInited()) {
            AdLogger.warn("MaxBigCardAD", "RequireInterstitial: ");
        }
        // Execution continues after the warning, but IsAdLoaded is false while MAX is
        // uninitialized, so nothing is shown then.
        if (!IsAdLoaded(adUnitId)) return;
        AdTaskRunner.execute(() -> showSlot(adUnitId,container));
    }


    public BigCardSlot getSlot(String adUnitId) {
        // Unknown ids yield null, and every caller here checks for it.
        if (slots.containsKey(adUnitId))
            return slots.get(adUnitId);
        return null;
    }


    /**
     * Only the first call for a unit id builds the slot; later calls add their listener to it and
     * hand their activity and container to load.
     */
    private void loadSlot(String adUnitId, ViewGroup container, IAdListener adListener,Activity activity) {
        BigCardSlot slot = getSlot(adUnitId);
        if (slot == null) {
            slot = new BigCardSlot(adUnitId, container, adListener);
            slots.put(adUnitId, slot);
        } else if (slot.loading) {
            // A load queued before the previous queued load set loading is dropped, as LoadAD would.
            return;
        } else if (adListener != null && !slot.listeners.contains(adListener)) {
            slot.listeners.add(adListener);
        }
        // The container passed to the constructor is not stored; only this one reaches create().
        slot.load(activity,container);
    }


    private void showSlot(String adUnitId, ViewGroup container) {
        BigCardSlot slot = getSlot(adUnitId);
        if (slot != null && !slot.isShowing()) {
            slot.show(container);
        }
    }


    public class BigCardSlot {
        Activity activity;
        public MaxAd ad;
        public String adUnitId;
        public MaxNativeAdLoader adLoader;
        public MaxNativeAdView adView;
        private MaxAd lastAd;
        private LinearLayout container;
        
        private int width;
        private int height;
        boolean loading = false;
        boolean loaded = false;

        private BigCardListener listener = new BigCardListener();
        private List<IAdListener> listeners;

        
        /**
         * The listeners list starts with this listener; loadSlot adds those of later loads.
         */
        public BigCardSlot(String adUnitId, ViewGroup container, IAdListener listener) {
            if (listeners == null) listeners = new ArrayList<>();
            if (listener != null && !listeners.contains(listener)) listeners.add(listener);
            this.adUnitId = adUnitId;
            // views are created in load(), once the activity is known
        }

        public void show(ViewGroup container) {
            if(container!=null){
                // Moves the wrapper from where create() put it into the new container. A null
                // container leaves it in place.
                ViewUtil.removeFromParent(this.container);
                container.addView(this.container);
            }
            if (this.adView != null) {
                this.adView.setVisibility(View.VISIBLE);
            }
            // Each show with a held ad reports one impression; showSlot skips slots already
            // visible, so it is not repeated.
            if (ad != null) listener.onImpression(ad);
        }

        public boolean isShowing() {
            // Showing is judged only by ad view visibility. The loaded callback adds the view as
            // GONE and reset sets it GONE.
            return adView != null && adView.getVisibility() == View.VISIBLE;
        }
        public boolean isReady() {
            return ad != null && loaded;
        }


        public void create(ViewGroup container) {
            AdLogger.log("onBigCardCreate:" + adUnitId);
            ViewGroup parent = container;
            // With no container, the wrapper goes into the activity's content frame.
            if (container == null && activity!=null) {
                parent = activity.findViewById(android.R.id.content);
            }
            // The loader and container of an earlier load are replaced, so they are released here.
            if (adLoader != null) adLoader.destroy();
            ViewUtil.removeFromParent(this.container);
            adLoader = new MaxNativeAdLoader(adUnitId, MaxMgr.inst, activity);
            adLoader.setNativeAdListener(listener);

            this.container = new LinearLayout(activity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            this.container.setLayoutParams(layoutParams);


            // Width leaves 40dp, which matches the 20dp left margin set on load, so the card has
            // 20dp on each side. Height keeps an 11:16 ratio; e.g. a 1080px screen at density 3
            // gives 1080-120=960 wide and 11*960/16=660 high.
            width = activity.getResources().getDisplayMetrics().widthPixels - ViewUtil.dpToPx(activity, 40);
            height = (int) (11f * width / 16f);
            // when container is null there has full screen space
            // advice add statusBar Height padding
            if (container==null) height+=ViewUtil.getStatusBarHeight(activity);

            // The wrapper is attached empty now; the ad view is added to it only when the load
            // succeeds.
            parent.addView(this.container);
        }

        private void reset() {
            loading = false;
            if (ad != null) {
                // The native ad is destroyed through the loader only if a view was attached for
                // it.
                if (adView != null) adLoader.destroy(ad);
                ad = null;
            }
            if (adView != null) {
                adView.setVisibility(View.GONE);
                // The view is emptied but stays in the wrapper; the next create() detaches the
                // whole wrapper.
                adView.removeAllViews();
            }
        }


        public void load(Activity activity, ViewGroup container) {
            this.activity = activity;
            AdLogger.log("onBigCardCallLoad:" + adUnitId);
            // Flags are set before loadAd, so IsADLoading turns true and IsAdLoaded false at once,
            // even on a reload.
            loaded = false;
            loading = true;
            // create runs whenever no ad is held, including after a reset or expiry, so each such
            // load replaces the loader and container.
            if (ad == null) {
                create(container);
            }
            for (IAdListener adListener : listeners) {
                adListener.OnAdGroupLoadStart(adUnitId);
            }
            // The result arrives asynchronously through BigCardListener.
            adLoader.loadAd();
        }

        public void close() {
            // ad may already be null here; onClose then falls back to lastAd.
            listener.onClose(ad);
        }



        public class BigCardListener extends MaxNativeAdListener {
            @Override
            public void onNativeAdClicked(MaxAd ad) {
                super.onNativeAdClicked(ad);
                // lastAd is remembered so a later close can still report an ad after reset has
                // cleared ad.
                lastAd = ad;
                AdLogger.log("onBigCardClicked:" + adUnitId);
                for (IAdListener adListener : listeners) {
                    adListener.OnAdClick(adUnitId,MaxReportUtil.createReportInfo(ad));
                }
            }

            @Override
            public void onNativeAdExpired(MaxAd ad) {
                super.onNativeAdExpired(ad);
                // Expiry resets without notifying listeners. IsAdLoaded then turns false, so the
                // next LoadAD starts a fresh load.
                reset();
            }

            @Override
            public void onNativeAdLoadFailed(String unitId, MaxError maxError) {
                AdLogger.log("onBigCardFailed:" + adUnitId + ",msg:" + maxError.getMessage());
                loading = false;
                for (IAdListener adListener : listeners) {
                    adListener.OnAdFail(adUnitId, maxError.getMessage());
                }
                // ad is usually still null after a failed load, so this mainly clears flags and
                // hides any earlier view.
                reset();
            }

            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                super.onNativeAdLoaded(nativeAdView, ad);
                AdLogger.log("onBigCardLoaded:" + adUnitId);
                BigCardSlot.this.ad = ad;
                loading = false;
                loaded = true;

                adView = nativeAdView;
                LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(width, height);
                // Pins the card to the bottom edge of the wrapper; with bottomMargin 0 it sits
                // flush there.
                adParams.gravity=Gravity.BOTTOM;
                adParams.leftMargin=ViewUtil.dpToPx(activity,20);
                adParams.bottomMargin=0;
                adView.setLayoutParams(adParams);

                container.addView(adView);
                // Added hidden so a finished load never shows by itself; show() makes it visible.
                adView.setVisibility(View.GONE);

                for (IAdListener adListener : listeners) {
                    // The null check is extra care: the constructor and loadSlot only ever add
                    // non-null listeners.
                    if (adListener != null) {
                        adListener.OnAdLoad(adUnitId,MaxReportUtil.createReportInfo(ad));
                    }
                }

            }

            public void onImpression(MaxAd ad) {
                lastAd = ad;
                AdLogger.log("onBigCardShow:" + adUnitId);
                for (IAdListener adListener : listeners) {
                    adListener.OnAdImpression(adUnitId, MaxReportUtil.createReportInfo(ad));
                }
            }

            public void onClose(MaxAd ad) {
                // Falls back to the ad last clicked or shown, because close is called after reset
                // may have cleared ad.
                if (ad == null) ad = lastAd;
                AdLogger.log("onBigCardClose:" + adUnitId);
                reset();
                for (IAdListener adListener : listeners) {
                    // The report info is null only when no ad was ever held or seen by this slot.
                    adListener.OnAdClose(adUnitId, ad == null ? null : MaxReportUtil.createReportInfo(ad), false);
                }
            }
        }
    }
}
