/*
 * Manages banner ads by ad-unit string, with one BannerSlot per unit held in a map on a single
 * process-wide instance. LoadAD, ShowAD and CloseAD pass their work to AdTaskRunner.execute, while
 * the Is* queries read slot state directly on the caller's thread. A slot wraps an ATBannerView in
 * a LinearLayout attached either to a given container or to the activity's content view, and the
 * banner stays GONE until show makes it visible. The slot's ATBannerListener updates the loading
 * and loaded flags and passes each event on to the registered IAdListeners. A failure or close
 * destroys the banner view, and the next load recreates it.
 */
package ads.rewardvideo;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.blankj.utilcode.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import applog.AdLogger;
import sdkconfig.AdTaskRunner;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.tool.ViewUtil;

public class BannerAdManager implements iAdModel {
    public static final String TAG = "rr000O0000OOo";

    /**
     * Created eagerly, so every caller shares one slots map.
     */
    private static final BannerAdManager instance = new BannerAdManager();

    public static BannerAdManager getInstance() {
        return instance;
    }

    /**
     * Entries are only added, by loadSlot on the AdTaskRunner path, and never removed, so a unit's
     * slot and its listeners stay for the manager's lifetime.
     */
    private Map<String, BannerSlot> slots = new HashMap<>();


    /**
     * Acts only when the banner is visible. notifyClose runs onBannerClose, which destroys the
     * view and sends OnAdClose to the listeners. A loaded but hidden banner is left alone.
     */
    private void closeBanner(String placementId) {
        BannerSlot slot = getSlot(placementId);
        if (slot != null) {
            if (slot.isShowing()) {
                slot.notifyClose();
            }
        }
    }


    @Override
    public void CloseAD(String adUnit) {
        AdTaskRunner.execute(() -> closeBanner(adUnit));
    }

    @Override
    public boolean IsADLoading(String adUnit) {
        BannerSlot slot = getSlot(adUnit);
        if (slot == null) {
            return false;
        }
        // True from load() until onBannerLoaded or onBannerFailed runs.
        return slot.loading;
    }

    @Override
    public boolean IsAdLoaded(String adUnit) {
        BannerSlot slot = getSlot(adUnit);
        if (slot == null) {
            return false;
        }
        return slot.isLoaded();
    }


    @Override
    public boolean IsAdShowing(String adUnit) {
        BannerSlot slot = getSlot(adUnit);
        if (slot == null) {
            return false;
        }
        return slot.isShowing();
    }

    @Override
    public void LoadAD(Activity activity, String adUnit, String bizName, ViewGroup containerView, IAdListener listener) {
        // A false result is only logged, and the load still goes ahead.
        if (!AdTaskRunner.isRequired()) {
            AdLogger.warn(TAG, "RequireInterstitial: ");
        }

        // This check sees only loads that have already started; a load still waiting in
        // AdTaskRunner is caught later in loadSlot.
        if (IsADLoading(adUnit)) {
            if (listener != null) {
                listener.OnAdFail(adUnit, "ad is loading");
            }
            return;
        }
        AdTaskRunner.execute(() -> loadSlot(adUnit, activity, listener, containerView));
    }

    @Override
    public void ShowAD(Activity activity, String adUnit, ViewGroup containerView) {
        if (!AdTaskRunner.isRequired()) {
            AdLogger.warn(TAG, "RequireInterstitial: ");
        }

        // With no loaded ad, the call does nothing and no listener is told.
        if (IsAdLoaded(adUnit)) {
            AdTaskRunner.execute(() -> showSlot(adUnit, activity, containerView));
        }
    }

    /**
     * Returns null for a unit that has never been loaded; every caller here checks for null.
     */
    public BannerSlot getSlot(String adUnit) {
        if (slots.containsKey(adUnit)) {
            return slots.get(adUnit);
        }
        return null;
    }

    private void loadSlot(String adUnit, Activity activity, IAdListener listener, ViewGroup containerView) {
        BannerSlot bannerSlot = getSlot(adUnit);
        // The listener is recorded when the slot is created, and added to it on later loads.
        if (bannerSlot == null) {
            bannerSlot = new BannerSlot(activity, adUnit, listener, containerView);
            slots.put(adUnit, bannerSlot);
        } else if (bannerSlot.loading) {
            // A load queued before the previous queued load set loading is refused, as LoadAD would.
            if (listener != null) listener.OnAdFail(adUnit, "ad is loading");
            return;
        } else if (listener != null && !bannerSlot.listeners.contains(listener)) {
            bannerSlot.listeners.add(listener);
        }

        // Also covers a slot whose banner view was destroyed by a failure or close, because load
        // recreates it.
        bannerSlot.load(activity, containerView);
    }

    private void showSlot(String adUnit, Activity activity, ViewGroup containerView) {
        BannerSlot slot = getSlot(adUnit);
        if (slot != null) {
            // A banner that is already visible is not re-attached or resized.
            if (!slot.isShowing()) {
                slot.show(activity, containerView);
            }
        }
    }

    /**
     * Holds one unit's banner view, its wrapper layout, its load flags and its listeners.
     */
    public class BannerSlot {
        /**
         * 广告位id
         */
        public String placementId;
        /**
         * Duplicates are filtered with contains (equals). Listeners are never removed, so every
         * listener ever passed for this unit receives all later events.
         */
        private List<IAdListener> listeners;
        public ATBannerView bannerView;
        /**
         * Both flags are cleared by destroyBanner. isLoaded also requires a non-null bannerView.
         */
        boolean loading = false;
        boolean loaded = false;
        /**
         * A wrapper that lets the banner sit at the bottom of whatever parent it is attached to.
         */
        private LinearLayout container;

        public BannerSlot(Activity activity, String adUnit, IAdListener listener, ViewGroup containerView) {
            AdLogger.info("onBannerCreate:" + adUnit);
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
            this.placementId = adUnit;
            // The view is attached right away but hidden; nothing is requested until load().
            createBannerView(activity, adUnit, containerView);
        }

        /**
         * banner当前正在展示
         */
        public boolean isShowing() {
            return bannerView != null && bannerView.getVisibility() == View.VISIBLE;
        }

        /**
         * banner当前加载成功
         */
        public boolean isLoaded() {
            return bannerView != null && loaded;
        }

        private void createBannerView(Activity activity, String adUnit, ViewGroup containerView) {
            ViewGroup parentView = containerView;
            if (containerView == null && activity != null) {
                // 获取当前Activity的根布局容器
                parentView = activity.findViewById(android.R.id.content);
            }

            // A wrapper left by an earlier view is detached before it is replaced.
            ViewUtil.removeFromParent(container);
            container = new LinearLayout(activity);
            // FrameLayout params make the wrapper fill the parent.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            container.setLayoutParams(layoutParams);


            bannerView = new ATBannerView(activity);
            bannerView.setPlacementId(adUnit);
            bannerView.setBannerAdListener(bannerListener);//广告事件监听

            //banner宽度为屏幕宽度减边距值
            int width = activity.getResources().getDisplayMetrics().widthPixels - ViewUtil.dpToPx(activity, 40);
            //banner高度为48dp
            int height = ViewUtil.dpToPx(activity, 48);
            // Only when attached to the content view does the banner grow by the navigation bar
            // height. This keeps the ad area above the bar.
            int margin = containerView == null ? ViewUtil.getNavBarHeight(activity) : 0;
            LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(width, height + margin);
            bannerParams.gravity = Gravity.BOTTOM;
            bannerParams.leftMargin = ViewUtil.dpToPx(activity, 20);
            bannerParams.bottomMargin = 0;
            bannerView.setLayoutParams(bannerParams);//广告位布局参数
            container.addView(bannerView);
            // Kept hidden until load or show makes it visible.
            bannerView.setVisibility(View.GONE);//GONE
            parentView.addView(container);

        }

        public void show(Activity activity, ViewGroup containerView) {
            // An explicit container moves the wrapper there. With null, the wrapper stays where it
            // is, but the height still gains the navigation bar margin.
            if (containerView != null) {
                ViewUtil.removeFromParent(container);
                containerView.addView(container);//显示到指定的parentView
            }
            if (bannerView != null) {//广告未销毁，则直接显示
                //banner宽度为屏幕宽度减边距值
                int width = activity.getResources().getDisplayMetrics().widthPixels - ViewUtil.dpToPx(activity, 40);
                //banner高度为48dp
                int height = ViewUtil.dpToPx(activity, 48);

                // Layout is recomputed with the same rules as createBannerView, so the size
                // follows the current screen width.
                int margin = containerView == null ? ViewUtil.getNavBarHeight(activity) : 0;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height + margin);
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.leftMargin = ViewUtil.dpToPx(activity, 20);
                layoutParams.bottomMargin = 0;
                bannerView.setLayoutParams(layoutParams);

                bannerView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Clears both flags and drops the banner view, so isLoaded and isShowing return false. The
         * wrapper stays attached to its parent until createBannerView removes it.
         */
        private void destroyBanner() {
            loaded = false;
            loading = false;
            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
                bannerView.removeAllViews();
                ViewUtil.removeFromParent(bannerView);//容器中移除当前广告位
                bannerView.destroy();
                bannerView = null;
            }
        }

        /**
         * 加载广告
         */
        public void load(Activity activity, ViewGroup containerView) {
            AdLogger.info("onBannerCallLoad: " + placementId);
            // Flags are reset before the request so that IsADLoading reports true right away.
            loaded = false;
            loading = true;
            if (bannerView == null) {//未成功创建广告位，则重新创建广告位
                createBannerView(activity, placementId, containerView);
            }

            // The view stays visible while the request runs; onBannerLoaded and onBannerFailed
            // hide it again.
            bannerView.setVisibility(View.VISIBLE);
            for (IAdListener listener : listeners) {
                listener.OnAdGroupLoadStart(placementId);
            }
            // With a valid cached ad, onBannerLoaded is called synchronously, so OnAdLoad reaches
            // the listeners before load returns.
            if (CollectionUtils.isEmpty(bannerView.checkValidAdCaches())) {
                bannerView.loadAd();
            } else {//使用本地缓存
                bannerListener.onBannerLoaded();
            }
        }

        public ATBannerListener bannerListener = new ATBannerListener() {
            // Remembers the last clicked or shown ad so a close that has no ad info can still
            // report one.
            ATAdInfo lastAdInfo;

            @Override
            public void onBannerLoaded() {//请求成功
                AdLogger.info("onBannerLoaded" + placementId);
                loading = false;
                loaded = true;
                if (bannerView != null) {
                    // Hidden after loading; the banner only appears once ShowAD calls show.
                    bannerView.setVisibility(View.GONE);
                }

                for (IAdListener listener : listeners) {
                    if (listener != null) {
                        // The reported info comes from the banner's current top ad in
                        // checkAdStatus.
                        listener.OnAdLoad(placementId, ReportInfoConverter.toReportInfo(bannerView.checkAdStatus().getATTopAdInfo()));
                    }
                }
            }

            @Override
            public void onBannerFailed(AdError adError) {//请求失败
                AdLogger.info("onBannerFailed:" + placementId + ",msg:" + adError.getDesc());
                loading = false;
                if (bannerView != null) {
                    bannerView.setVisibility(View.GONE);
                }
                for (IAdListener listener : listeners) {
                    listener.OnAdFail(placementId, adError.getDesc());
                }
                // Listeners are told first, then the view is destroyed; the next load builds a new
                // one.
                destroyBanner();
            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {//点击（onClicked）
                lastAdInfo = entity;
                AdLogger.info("onBannerClicked:" + placementId);
                for (IAdListener listener : listeners) {
                    listener.OnAdClick(placementId, ReportInfoConverter.toReportInfo(entity));
                }
            }

            @Override
            public void onBannerShow(ATAdInfo entity) {//展示（impression）
                lastAdInfo = entity;
                AdLogger.info("onBannerShow:" + placementId + " adinfo:" + entity.toString());
                for (IAdListener listener : listeners) {
                    listener.OnAdImpression(placementId, ReportInfoConverter.toReportInfo(entity));
                }
            }

            @Override
            public void onBannerClose(ATAdInfo entity) {//广告关闭
                // notifyClose passes null, so the last clicked or shown ad is used. If there was
                // none, listeners receive null info.
                if (entity == null) {
                    entity = lastAdInfo;
                }
                AdLogger.info("onBannerClose:" + placementId);
                // Destroyed before the listeners run, so a listener that queries IsAdLoaded or
                // IsAdShowing sees false.
                destroyBanner();
                for (IAdListener listener : listeners) {
                    listener.OnAdClose(placementId, entity == null ? null : ReportInfoConverter.toReportInfo(entity), false);
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {//自动刷新成功
                // Auto-refresh results are only logged and are not forwarded to listeners.
                AdLogger.info("onBannerAutoRefreshed:" + placementId + ": atAdInfo=" + ReportInfoConverter.toReportInfo(entity));
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {//自动刷新失败
                AdLogger.info("onBannerAutoRefreshFail:" + placementId + ",msg:" + adError.getDesc());
            }
        };

        /**
         * Calls the slot's own listener directly instead of going through the SDK.
         */
        public void notifyClose() {
            //调用此接口时，会触发onBannerClose回调
            bannerListener.onBannerClose(null);
        }
    }
}
