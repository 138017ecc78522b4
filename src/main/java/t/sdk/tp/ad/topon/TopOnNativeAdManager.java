/*
 * Keeps one native ad slot per placement id in a single shared map and serves the iAdModel calls
 * against it. LoadAD, ShowAD and CloseAD check slot state on the caller's side and hand the real
 * work to AdTaskRunner.execute, while the Is… queries read the slot's flags directly. A slot wraps
 * the ad library's loader and the ad it returns. A successful load, followed by a show, launches
 * TopOnInterstitialNativeActivity. The ad's impression, click and close-button callbacks are then
 * forwarded to every listener the slot has collected.
 */
package t.sdk.tp.ad.topon;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.rewardvideo.ReportInfoConverter;

import sdkconfig.AdTaskRunner;

import applog.AdLogger;

import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;

public class TopOnNativeAdManager implements iAdModel {

    public static final String TAG = "rr0000O000000o";
    private static final TopOnNativeAdManager INSTANCE = new TopOnNativeAdManager();

    public static TopOnNativeAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keyed by placement id. Entries are added in loadAdInternal and never removed, so a closed or
     * failed slot is reused by the next load of the same id.
     */
    private Map<String, NativeAdSlot> adSlots = new HashMap<>();

    @Override
    public void CloseAD(final String placementId) {
        AdTaskRunner.execute(() -> doCloseAd(placementId));
    }

    /**
     * Only a slot that is showing is closed. A loaded but unshown ad is left in place and keeps
     * reporting as loaded.
     */
    private void doCloseAd(String placementId) {
        NativeAdSlot adSlot = getAdSlot(placementId);
        if (adSlot != null) {
            if (adSlot.isShowing()) {
                adSlot.close();
            }
        }
    }

    @Override
    public boolean IsADLoading(String placementId) {
        NativeAdSlot adSlot = getAdSlot(placementId);
        return adSlot != null && adSlot.loading;
    }

    @Override
    public boolean IsAdLoaded(String placementId) {
        // Goes by the nativeAd reference rather than the loaded flag. destroy clears that
        // reference, so after a close or a failed load this returns false.
        NativeAdSlot adSlot = getAdSlot(placementId);
        return adSlot != null && adSlot.isAdLoaded();
    }

    @Override
    public boolean IsAdShowing(String placementId) {
        NativeAdSlot adSlot = getAdSlot(placementId);
        return adSlot != null && adSlot.isShowing();
    }

    @Override
    public void LoadAD(final Activity activity, final String placementId, final String placementEvent,
                       final ViewGroup container, final IAdListener listener) {


        if (!AdTaskRunner.isRequired()) {
            AdLogger.log(TAG, "RequireInterstitial: ");
        }

        // A refused call gets OnAdFail, but its listener is not added to the slot. It will not
        // hear about the load already in progress.
        if (IsADLoading(placementId)) {
            if (listener != null) {
                listener.OnAdFail(placementId, "ad is loading");
            }
            return;
        }

        AdTaskRunner.execute(() -> loadAdInternal(placementId, activity, listener));
    }

    @Override
    public void ShowAD(final Activity activity, final String placementId, ViewGroup container) {

        if (!AdTaskRunner.isRequired()) {
            AdLogger.log(TAG, "RequireInterstitial: ");
        }

        // Without a loaded ad the call returns silently, and no listener is told.
        if (!IsAdLoaded(placementId)) {
            return;
        }
        AdTaskRunner.execute(() -> showAdInternal(placementId, activity));
    }

    public NativeAdSlot getAdSlot(String placementId) {
        // Null is returned for an id that has never been loaded.
        if (adSlots.containsKey(placementId)) {
            return adSlots.get(placementId);
        }
        return null;
    }


    /**
     * A slot is made once per placement id; after that, the activity of later calls is not used and
     * their listener is added to the slot.
     */
    private void loadAdInternal(String placementId, Activity activity, IAdListener listener) {
        NativeAdSlot adSlot = getAdSlot(placementId);
        if (adSlot == null) {
            adSlot = new NativeAdSlot(activity, placementId, listener);
            adSlots.put(placementId, adSlot);
        } else if (adSlot.loading) {
            // A load queued before the previous queued load set loading is refused, as LoadAD would.
            if (listener != null) listener.OnAdFail(placementId, "ad is loading");
            return;
        } else if (listener != null && !adSlot.listeners.contains(listener)) {
            adSlot.listeners.add(listener);
        }
        // Reached for a new slot and for an idle existing one. Listeners only accumulate, so each
        // one added here also receives the callbacks of every later load of this id.
        adSlot.loadAd();
    }

    private void showAdInternal(String placementId, Activity activity) {
        NativeAdSlot adSlot = getAdSlot(placementId);
        if (adSlot != null) {
            // The showing flag keeps a second ShowAD from launching another activity over one
            // already open.
            if (!adSlot.isShowing()) {
                adSlot.show(activity);
            }
        }
    }


    /**
     * loading spans from loadAd to the load result. nativeAd holds the ready ad until destroy.
     * showing and closed track one display: show clears closed, and closeWithInfo or destroy sets
     * it.
     */
    public class NativeAdSlot {
        public String adUnitId;
        public ATNative atNative;
        public NativeAd nativeAd;

        boolean loading = false;
        boolean loaded = false;

        private boolean showing;
        private boolean closed;


        private List<IAdListener> listeners;

        /**
         * Instance field initializers run before this body, so networkListener is already set when
         * createAdLoader passes it to the loader.
         */
        public NativeAdSlot(Activity activity, String adUnitId, IAdListener listener) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
            this.adUnitId = adUnitId;
            createAdLoader(activity);
        }

        public boolean isAdLoaded() {
            return nativeAd != null;
        }

        public void loadAd() {

            AdLogger.logInfo("onInterstitialNativeCallLoad:" + adUnitId);

            loaded = false;
            // The flags change before OnAdGroupLoadStart fires, so a listener that queries the
            // manager during that callback already sees the load in progress.
            loading = true;

            for (IAdListener listener : listeners) {
                listener.OnAdGroupLoadStart(adUnitId);
            }

            // A still valid cached ad is delivered at once instead of a new request
            if (!CollectionUtils.isEmpty(atNative.checkValidAdCaches())) {
                // The success callback is invoked directly and synchronously here. It fetches the
                // cached ad through atNative.getNativeAd, just as after a network request.
                networkListener.onNativeAdLoaded();
                return;
            }
            Map<String, Object> localMap = new HashMap<String, Object>();
            localMap.put("key_width", ScreenUtils.getScreenWidth());
            localMap.put("key_height", ScreenUtils.getScreenHeight());
            atNative.setLocalExtra(localMap);
            atNative.makeAdRequest();
        }

        private ATNativeNetworkListener networkListener = new ATNativeNetworkListener() {

            @Override
            public void onNativeAdLoaded() {
                AdLogger.logInfo("onInterstitialNativeLoaded:" + adUnitId);
                // A null ad from the loader is treated as a failed load rather than a success.
                nativeAd = atNative.getNativeAd();
                loading = false;
                if (nativeAd == null) {
                    handleLoadFailure("NativeAd is null");
                } else {
                    loaded = true;
                    for (IAdListener listener : listeners) {
                        if (listener != null) {
                            // The null check never triggers, because listeners are only added when
                            // they are non-null.
                            listener.OnAdLoad(adUnitId, ReportInfoConverter.toReportInfo(nativeAd.getAdInfo()));
                        }
                    }
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                handleLoadFailure(adError.getDesc());
            }

            private void handleLoadFailure(String msg) {
                AdLogger.logInfo("onInterstitialNativeFailed:" + adUnitId + ",msg:" + msg);
                loading = false;
                for (IAdListener listener : listeners) {
                    listener.OnAdFail(adUnitId, msg);
                }
                // loadAd does not clear nativeAd. A reload that fails therefore also destroys any
                // ad left over from an earlier load.
                destroy();
            }
        };

        public boolean isShowing() {
            return showing;
        }

        public void close() {
            closeWithInfo(null);
        }

        /**
         * Shared by the manager's close and the ad's own close button. The closed flag lets only
         * the first close of each display notify listeners.
         */
        private void closeWithInfo(ATAdInfo adInfo) {
            if (closed) {
                AdLogger.logInfo("onInterstitialNativeADClosed:" + adUnitId + " is Already Closed!");
                return;
            }

            closed = true;
            showing = false;

            AdLogger.logInfo("onInterstitialNativeClose:" + adUnitId);

            if (adInfo == null) {
                // When the caller supplies no info, the info stored at the last impression or
                // click is used. If none was stored, listeners get null.
                adInfo = this.adInfo;
            }
            if (TopOnInterstitialNativeActivity.getCurrent() != null) {
                TopOnInterstitialNativeActivity.getCurrent().finish();
            }

            // The ad is destroyed before OnAdClose runs, so a listener that reloads from inside
            // that callback finds the slot idle and unloaded.
            destroy();
            for (IAdListener listener : listeners) {
                listener.OnAdClose(adUnitId, adInfo == null ? null : ReportInfoConverter.toReportInfo(adInfo), false);
            }

        }

        public void show(Activity activity) {
            if (nativeAd != null) {
                nativeAd.setNativeEventListener(eventListener);
                nativeAd.setDislikeCallbackListener(dislikeListener);
                // Express ads get their listeners attached, but they set no showing flag and
                // launch no activity.
                if (!nativeAd.isNativeExpress()) {
                    closed = false;
                    showing = true;
                    // The activity is started from a further queued task. It receives the slot's
                    // id under the InterNativeAdUnitId extra.
                    AdTaskRunner.execute(() -> launchActivity(activity));
                }
            }
        }

        private ATNativeDislikeListener dislikeListener = new ATNativeDislikeListener() {

            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo adInfo) {
                closeWithInfo(adInfo);
            }
        };

        /**
         * Records the latest info from onAdImpressed or onAdClicked. closeWithInfo uses it when
         * the close comes without info of its own.
         */
        private ATAdInfo adInfo;

        private ATNativeEventListener eventListener = new ATNativeEventListener() {

            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo adInfo) {
                // The info is stored before listeners run, so a close requested inside
                // OnAdImpression can still report it.
                NativeAdSlot.this.adInfo = adInfo;
                if (TopOnInterstitialNativeActivity.getCurrent() != null) {
                    TopOnInterstitialNativeActivity.getCurrent().onImpression();
                }
                AdLogger.logInfo("onInterstitialNativeShow:" + adUnitId);
                for (IAdListener listener : listeners) {
                    listener.OnAdImpression(adUnitId, ReportInfoConverter.toReportInfo(adInfo));
                }
            }

            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo adInfo) {
                NativeAdSlot.this.adInfo = adInfo;
                AdLogger.logInfo("onInterstitialNativeClicked:" + adUnitId);

                for (IAdListener listener : listeners) {
                    listener.OnAdClick(adUnitId, ReportInfoConverter.toReportInfo(adInfo));
                }
            }


            // Video events are only logged and are not forwarded to listeners.
            @Override
            public void onAdVideoStart(ATNativeAdView view) {
                AdLogger.logDebug("onAdVideoStart");
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView view) {
                AdLogger.logDebug("onAdVideoEnd");
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView view, int progress) {
                AdLogger.logDebug("onAdVideoProgress:" + progress);
            }

        };

        /**
         * Resets every flag and releases the ad but keeps atNative. The next loadAd on this slot
         * reuses the same loader.
         */
        private void destroy() {
            loading = false;
            closed = true;
            showing = false;
            if (nativeAd != null) {
                nativeAd.destory();
                nativeAd = null;
            }
        }

        private void launchActivity(Activity activity) {
            Intent intent = new Intent(activity, TopOnInterstitialNativeActivity.class);
            intent.putExtra("InterNativeAdUnitId", adUnitId);
            startActivitySafely(activity, intent);
        }

        /**
         * The loader is bound to the activity passed in and to this slot's networkListener.
         * Calling this again replaces the loader.
         */
        public void createAdLoader(Activity activity) {
            atNative = new ATNative(activity, adUnitId, networkListener);
        }

        public static void startActivitySafely(Activity activity, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
            // A null intent is ignored. The only caller here always builds one.
            if (intent == null) {
                return;
            }
            activity.startActivity(intent);
        }
    }
}
