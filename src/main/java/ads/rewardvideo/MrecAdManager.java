/*
 * Loads, shows and closes medium-rectangle native ads, keyed by slot id, through one shared
 * instance. Public iAdModel calls check slot state on the caller's thread and then queue the real
 * work on AdTaskRunner, which runs loadSlot, showSlot or dismissSlot against the slots map. Each
 * MrecSlot owns one ATNative loader, a template container inflated from layout_mrec, and the
 * current NativeAd. SDK callbacks update the slot's loading and loaded flags and pass each event
 * to every registered IAdListener. ShowAD acts only after a successful load, and a close or a
 * failed load destroys the ad and its view, so the next load rebuilds them through create.
 */
package ads.rewardvideo;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.NativeAd;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdkconfig.AdTaskRunner;
import applog.AdLogger;
import t.sdk.api.R;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.tool.ViewUtil;

/**
 * Mrec广告管理器
 * MrecAdManager is a singleton class that manages the ad slots for Mrec ads.
 * It handles loading, showing, and dismissing ads.
 */
public class MrecAdManager implements iAdModel {
    public static final String TAG = "rr000O0000Oo";
    /**
     * Eagerly built when the class loads, so getInstance never returns null.
     */
    private static final MrecAdManager INSTANCE = new MrecAdManager();

    public static MrecAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Holds one MrecSlot per slot id; an entry is created on the first loadSlot for that id and
     * reused by later loads, and getSlot returns null for ids never loaded.
     */
    private Map<String, MrecSlot> slots = new HashMap<>();

    /**
     * 广告槽位
     * MrecSlot is a class that represents an ad slot for Mrec ads.
     * It handles loading, showing, and dismissing ads.
     */
    public class MrecSlot {
        public String slotId;//广告位id
        public ATNative nativeLoader;//广告加载器
        public ATNativeAdView adView;//广告视图
        public NativeAd nativeAd;//广告对象

        private ConstraintLayout container;//广告bar组件容器

        boolean loading = false;//广告是否加载中
        boolean loaded = false;//广告是否加载成功

        private ATAdInfo lastAdInfo;//最后一个广告信息

        private List<IAdListener> listeners;//监听OnAdLoad
        private int width;//广告宽度
        private int height;//广告高度
        /**
         * 构造函数
         * MrecSlot constructor.
         * @param activity 活动
         * @param slotId 广告位id
         * @param container 广告容器
         * @param adListener 广告监听
         */
        public MrecSlot(Activity activity, String slotId, ViewGroup container, IAdListener adListener) {
            //组装所有的监听类到listeners
            if (listeners == null) listeners = new ArrayList<>();
            // The first listener is collected here; loadSlot adds those of later LoadAD calls.
            if (adListener != null && !listeners.contains(adListener)) listeners.add(adListener);
            // slotId must be set before create runs, because create logs it and passes it to the
            // ATNative loader.
            this.slotId = slotId;
            create(activity, container);
        }

        /**
         * 是否正在显示
         * check if the Mrec ad is showing.
         * @return True if the Mrec ad is showing, false otherwise.
         */
        public boolean isShowing() {
            // create, load and release hide the view and only show makes it VISIBLE; after release
            // adView is null, so this returns false.
            return adView != null && adView.getVisibility() == View.VISIBLE;
        }

        /**
         * 加载广告
         * load an ad.
         * @param activity 当前活动
         * @param container 广告容器
         */
        public void load(Activity activity, ViewGroup container) {
            AdLogger.i("onMrecCallLoad:" + slotId);
            // Clearing loaded first keeps isLoaded false while the new request is pending; setting
            // loading is what makes IsADLoading and loadSlot refuse overlapping loads.
            loaded = false;
            loading = true;
            // A close or failure runs release, which nulls adView, so the next load rebuilds the
            // loader, container and view here.
            if (adView == null) {
                create(activity, container);
            }
            // Kept hidden until show, so a fresh load never appears on screen by itself.
            adView.setVisibility(View.GONE);
            for (IAdListener adListener : listeners) {
                adListener.OnAdGroupLoadStart(slotId);
            }
            // noValidCache is true when there is no valid cached ad. In that case a new request is
            // made with the slot size. Otherwise the cached ad is taken by calling
            // onNativeAdLoaded directly, so listeners still get OnAdGroupLoadStart followed by
            // OnAdLoad.
            boolean noValidCache = CollectionUtils.isEmpty(nativeLoader.checkValidAdCaches());
            if (noValidCache) {
                Map<String, Object> localMap = new HashMap<>();
                // width and height come from the last create call and are passed as size hints for
                // the new request.
                localMap.put("key_width", width);
                localMap.put("key_height", height);
                nativeLoader.setLocalExtra(localMap);
                nativeLoader.makeAdRequest();
            } else {
                networkListener.onNativeAdLoaded();
            }
        }

        /**
         * 广告是否已加载
         * Check if the Mrec ad has been loaded.
         * @return True if the Mrec ad has been loaded, false otherwise.
         */
        public boolean isLoaded() {
            // release does not reset loaded, so the nativeAd null check is what keeps this false
            // after a close or a failure.
            return nativeAd != null && loaded;
        }

        /**
         * 回调结果listener
         * network listener.
         */
        private ATNativeNetworkListener networkListener = new ATNativeNetworkListener() {
            //onNativeAdLoaded
            @Override
            public void onNativeAdLoaded() {

                AdLogger.i("onMrecLoaded:" + slotId);
                NativeAd previous = nativeAd;
                // The ad just fetched, or a cached one when load took the cache branch.
                nativeAd = nativeLoader.getNativeAd();
                // A reload replaces the ad held before it, which is cleared and destroyed as
                // release does.
                if (previous != null && previous != nativeAd) {
                    previous.clear(adView);
                    previous.destory();
                }
                loading = false;
                // A callback with no ad is handled as a failure, which also releases the slot.
                if (nativeAd == null) {
                    onFail("NativeAd is null");
                } else {
                    loaded = true;
                    for (IAdListener adListener : listeners) {
                        if (adListener != null)
                            adListener.OnAdLoad(slotId, ReportInfoConverter.toReportInfo(nativeAd.getAdInfo()));
                    }
                }
            }

            //onNativeAdLoadFail
            @Override
            public void onNativeAdLoadFail(AdError adError) {
                // The SDK error description becomes the message given to every listener's
                // OnAdFail.
                onFail(adError.getDesc());
            }

            //onFail
            private void onFail(String msg) {
                AdLogger.i("onMrecFailed:" + slotId + ",msg:" + msg);
                loading = false;
                for (IAdListener adListener : listeners) {
                    adListener.OnAdFail(slotId, msg);
                }
                // Listeners are told first and the ad and view are destroyed afterwards, so the
                // slot ends not loading, not loaded and not showing.
                release();
            }
        };
        private ATNativeDislikeListener dislikeListener = new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo atAdInfo) {
                // requestClose passes null, so the info from the last impression or click is used;
                // with neither, listeners get null report info.
                ATAdInfo info = atAdInfo != null ? atAdInfo : lastAdInfo;
                AdLogger.i("onMrecClose:" + slotId);
                // Releasing before notifying means IsAdShowing and IsAdLoaded already return false
                // inside OnAdClose.
                release();

                for (IAdListener adListener : listeners) {
                    adListener.OnAdClose(slotId, info == null ? null : ReportInfoConverter.toReportInfo(info), false);
                }
            }
        };

        private ATNativeEventListener eventListener = new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                //这里有回调则说明广告已有曝光
                lastAdInfo = entity;
                AdLogger.i("onMrecShow:" + slotId);
                for (IAdListener adListener : listeners) {
                    adListener.OnAdImpression(slotId, ReportInfoConverter.toReportInfo(entity));
                }
            }

            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                // Clicks refresh the stored info too, so a close reports the most recent event.
                lastAdInfo = entity;
                AdLogger.i("onMrecClicked:" + slotId);
                for (IAdListener adListener : listeners) {
                    adListener.OnAdClick(slotId, ReportInfoConverter.toReportInfo(entity));
                }
            }

            // Video start, end and progress events are not forwarded to listeners.
            @Override
            public void onAdVideoStart(ATNativeAdView atNativeAdView) {

            }

            @Override
            public void onAdVideoEnd(ATNativeAdView atNativeAdView) {

            }

            @Override
            public void onAdVideoProgress(ATNativeAdView atNativeAdView, int progress) {

            }
        };

        /**
         * Each call builds a new loader, template container and ad view, detaches the old container
         * and adds the new one to the parent.
         */
        public void create(Activity activity, ViewGroup vgParent) {
            AdLogger.i("onMrecCreate:" + slotId);
            ViewGroup parent = vgParent;
            // With no container, the ad is placed over the activity's content view; the extra
            // status-bar height below applies only in this case.
            if (vgParent == null && activity != null)
                parent = activity.findViewById(android.R.id.content);
            //初始化ATNative对象
            nativeLoader = new ATNative(activity, slotId, networkListener);
            //将模版View渲染到容器上
            ViewUtil.removeFromParent(container);
            container = (ConstraintLayout) ViewUtils.layoutId2View(R.layout.layout_mrec);
            adView = container.findViewById(R.id.native_root);
            container.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            //宽 = 屏幕宽 - 40dp，高 = 宽 * 11/16（未指定容器时另加高度）
            width = activity.getResources().getDisplayMetrics().widthPixels - ViewUtil.dpToPx(activity, 40);
            // Continuing that example, 970 * 11 / 16 = 666.875, truncated to 666, plus the status
            // bar height when no container was given.
            height = (int) (width * (11f / 16f)) + (vgParent == null ? ViewUtil.getStatusBarHeight(activity) : 0);
            ConstraintLayout.LayoutParams adViewParams = (ConstraintLayout.LayoutParams) adView.getLayoutParams();
            adViewParams.width = width;//通过view设置的方式去修改广告宽高
            adViewParams.height = height;
            adView.setLayoutParams(adViewParams);
            // Hidden until show, matching the state load expects.
            adView.setVisibility(View.GONE);

            parent.addView(container);
        }

        public void show(Activity activity, ViewGroup vgParent) {

            // A given parent takes the container, moving it from wherever create put it; with
            // none, it stays in place.
            if (vgParent != null) {
                ViewUtil.removeFromParent(container);
                vgParent.addView(container);
            }

            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
            }

            // With no ad, show only makes the empty view visible.
            if (nativeAd != null) {
                nativeAd.setNativeEventListener(eventListener);
                nativeAd.setDislikeCallbackListener(dislikeListener);
                ATNativePrepareInfo atNativePrepareInfo = new ATNativePrepareInfo();

                ConstraintLayout nativeInfoRoot = adView.findViewById(R.id.native_info_root);

                // Express ads render their own layout, so the template's info area is hidden and
                // no views are filled into the prepare info.
                if (nativeAd.isNativeExpress()) {

                    nativeInfoRoot.setVisibility(View.GONE);
                    nativeAd.renderAdContainer(adView, null);

                } else {
                    //自渲染
                    AdInfoChecker.fillPrepareInfo(activity, nativeAd.getAdMaterial(),
                            nativeInfoRoot,
                            atNativePrepareInfo);

                    nativeAd.renderAdContainer(adView, nativeInfoRoot);
                    AppCompatImageButton closeButton = nativeInfoRoot.findViewById(R.id.btn_close);
                    if (closeButton != null) {
                        closeButton.setVisibility(View.VISIBLE);
                    }
                }
                adView.setBackgroundColor(Color.WHITE);
                // Binds the ad to adView with the collected prepare info, after the event and
                // dislike listeners are attached, so impressions, clicks and closes reach this
                // slot.
                nativeAd.prepare(adView, atNativePrepareInfo);
            }
        }

        /**
         * Shared by failure, close and reload paths: the ad is cleared from the view before it is
         * destroyed, and both references are nulled so load knows to recreate them.
         */
        private void release() {
            loading = false;
            if (nativeAd != null) {
                if (adView != null) {
                    nativeAd.clear(adView);
                }
                nativeAd.destory();
                nativeAd = null;
            }
            if (adView != null) {
                adView.setVisibility(View.GONE);
                adView.removeAllViews();
                adView.destory();
                adView = null;
            }
        }

        /**
         * A programmatic close goes through the same path as the close button: release, then
         * OnAdClose with the last known ad info.
         */
        public void requestClose() {
            dislikeListener.onAdCloseButtonClick(adView, null);
        }
    }


    private void dismissSlot(String slotId) {
        MrecSlot mrecSlot = getSlot(slotId);
        // A slot that is loaded but not visible is left alone, so its ad stays available for
        // ShowAD.
        if (mrecSlot != null && mrecSlot.isShowing())
            mrecSlot.requestClose();
    }

    @Override
    public void CloseAD(String slotId) {
        // Runs later on AdTaskRunner, so the slot may still show when this returns.
        AdTaskRunner.execute(() -> dismissSlot(slotId));
    }

    @Override
    public boolean IsADLoading(String slotId) {
        MrecSlot adSlot = getSlot(slotId);
        return adSlot != null && adSlot.loading;
    }

    @Override
    public boolean IsAdLoaded(String slotId) {
        MrecSlot adSlot = getSlot(slotId);
        return adSlot != null && adSlot.isLoaded();
    }

    @Override
    public boolean IsAdShowing(String slotId) {
        MrecSlot adSlot = getSlot(slotId);
        return adSlot != null && adSlot.isShowing();
    }

    @Override
    public void LoadAD(Activity activity, String slotId, String bizName, ViewGroup container, IAdListener adListener) {
        // An unmet requirement is only logged; the load still proceeds.
        if (!AdTaskRunner.isRequired()) {
            AdLogger.w(TAG, "RequireMrec: ");
        }
        // Refuses on the caller's thread while a load is running; loadSlot repeats the check for
        // loads queued before loading was set.
        if (IsADLoading(slotId)) {
            if (adListener != null) adListener.OnAdFail(slotId, "ad is loading");
            return;
        }
        AdTaskRunner.execute(() -> loadSlot(slotId, activity, container, adListener));
    }

    @Override
    public void ShowAD(Activity activity, String slotId, ViewGroup container) {
        if (!AdTaskRunner.isRequired()) {
            AdLogger.w(TAG, "RequireMrec: ");
        }
        // If the slot is not loaded, nothing is queued and no callback is made.
        if (IsAdLoaded(slotId)) {
            AdTaskRunner.execute(() -> showSlot(slotId, activity, container));
        }
    }

    public MrecSlot getSlot(String slotId) {
        if (slots.containsKey(slotId)) return slots.get(slotId);
        return null;
    }

    private void loadSlot(String slotId, Activity activity, ViewGroup container, IAdListener adListener) {
        MrecSlot mrecSlot = getSlot(slotId);
        if (mrecSlot == null) {
            // The first load for an id creates the slot, which registers the listener and builds
            // its views before load runs.
            mrecSlot = new MrecSlot(activity, slotId, container, adListener);
            slots.put(slotId, mrecSlot);
        } else if (mrecSlot.loading) {
            // A load queued before the previous queued load set loading is refused, as LoadAD would.
            if (adListener != null) adListener.OnAdFail(slotId, "ad is loading");
            return;
        } else if (adListener != null && !mrecSlot.listeners.contains(adListener)) {
            mrecSlot.listeners.add(adListener);
        }
        mrecSlot.load(activity, container);
    }

    private void showSlot(String slotId, Activity activity, ViewGroup container) {
        MrecSlot mrecSlot = getSlot(slotId);
        // Skipping a visible slot keeps it from being moved and prepared a second time.
        if (mrecSlot != null && !mrecSlot.isShowing())
            mrecSlot.show(activity, container);
    }
}
