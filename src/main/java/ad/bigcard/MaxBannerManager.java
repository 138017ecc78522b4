/*
 * Manages AppLovin MAX banners per placement, keeping one BannerAd for each placement in a
 * singleton's map. The iAdModel entry points check state synchronously and post the actual load,
 * show and close work to AdTaskRunner. A BannerAd builds a hidden MaxAdView inside a
 * LinearLayout at the bottom of a parent and loads it with auto-refresh stopped. The view becomes
 * visible only when show is called, which also starts auto-refresh. Its MAX listener updates the
 * loading and loaded flags and forwards events with report info to the registered IAdListeners. A
 * close or a load failure destroys the view, and the next load rebuilds it.
 */
package ad.bigcard;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.safedk.android.internal.special.SpecialsBridge;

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

public class MaxBannerManager implements iAdModel {
    private static final MaxBannerManager instance = new MaxBannerManager();

    /**
     * Entries are added in loadBanner and never removed here, so a placement's BannerAd object
     * persists after destroy and only its view is recreated.
     */
    private Map<String, BannerAd> bannerAds = new HashMap<>();

    public static MaxBannerManager getInstance() {
        return instance;
    }


    //关闭广告
    private void closeBanner(String placement) {
        BannerAd ad = getBanner(placement);
        if (ad != null && ad.isShowing()) {
            ad.hide();
        }
    }

    @Override
    public void CloseAD(final String placement) {
        // Does nothing before MAX is initialised; otherwise the hide is queued, so IsAdShowing can
        // still report true right after this returns.
        if (!MaxMgr.hasInited()) {
            return;
        }

        AdTaskRunner.execute(() -> {
            closeBanner(placement);
        });

    }

    @Override
    public boolean IsADLoading(String placement) {
        // Reads the flag without the init check; a placement that has never been loaded has no
        // BannerAd and reports false.
        BannerAd bannerad = getBanner(placement);
        return bannerad != null && bannerad.loading;
    }

    @Override
    public boolean IsAdLoaded(String placement) {
        if (!MaxMgr.hasInited()) {
            return false;
        }
        // loaded stays true while the banner is shown and is cleared only when destroy runs on
        // close or failure.
        BannerAd bannerad = getBanner(placement);
        return bannerad != null && bannerad.isReady();
    }

    @Override
    public boolean IsAdShowing(String placement) {
        BannerAd bannerad = getBanner(placement);
        return bannerad != null && bannerad.isShowing();
    }

    @Override
    public void LoadAD(Activity activity, String placement, String whenAppear, ViewGroup viewGroup, IAdListener adListener) {
        if (!MaxMgr.hasInited()) {
            AdLogger.log("MaxBannerAD", "RequireBanner: ");
            if (adListener != null)
                adListener.OnAdFail(placement, "Max Not Inited");
            return;
        }
        // A load is queued only when the placement has neither a loaded nor a loading banner, so
        // repeated calls during a load queue nothing. The posted task registers the adListener
        // with the placement's BannerAd, creating it on the first load.
        if (!IsAdLoaded(placement) && !IsADLoading(placement))
        {
            AdTaskRunner.execute(() -> {
                loadBanner(placement,activity,adListener,viewGroup);
            });
        }
    }

    @Override
    public void ShowAD(Activity activity, String placement, ViewGroup viewGroup) {
        if (!MaxMgr.hasInited()) {
            AdLogger.log("MaxBannerAD", "RequireInterstitial: ");
        }
        // Nothing is queued unless the banner is loaded; the posted showBanner re-checks and skips
        // a banner that is already visible.
        if (!IsAdLoaded(placement))
            return;
        AdTaskRunner.execute(() -> {
            showBanner(placement,activity,viewGroup);
        });

    }

    public BannerAd getBanner(String placement) {
        // Returns null for a placement that has not been loaded yet.
        if (bannerAds.containsKey(placement)) {
            return bannerAds.get(placement);
        }
        return null;
    }

    private void loadBanner(String placement,Activity activity,IAdListener adListener,ViewGroup viewGroup) {
        //重新加载
        BannerAd ad = getBanner(placement);
        if (ad == null) {
            ad = new BannerAd(activity, placement,adListener,viewGroup);
            bannerAds.put(placement, ad);
        } else if (ad.loading) {
            // A load queued before the previous queued load set loading is dropped, as LoadAD would.
            return;
        } else if (adListener != null && !ad.listeners.contains(adListener)) {
            ad.listeners.add(adListener);
        }
        ad.load(activity,viewGroup);
    }


    private void showBanner(String placement,Activity activity,ViewGroup viewGroup) {
        BannerAd ad = getBanner(placement);
        if (ad == null || ad.isShowing()) {
            return;
        }
        ad.show(activity,viewGroup);
    }


    /**
     * Holds one placement's MaxAdView, its container and the loading and loaded flags that the
     * outer manager reads; each event goes to the listeners in insertion order.
     */
    public class BannerAd {
        public String placement;
        public MaxAdView adView;
        boolean loading = false;
        boolean loaded = false;
        private LinearLayout container;

        private List<IAdListener> listeners;

        public BannerAd(Activity activity, String placement, IAdListener adListener, ViewGroup viewGroup) {
            AdLogger.print("onBannerCreate:" + placement);
            // The list is always new here; loadBanner adds the listeners of later loads.
            if(listeners == null) {
                listeners = new ArrayList<>();
            }
            if (adListener != null && !listeners.contains(adListener)) {
                listeners.add(adListener);
            }

            this.placement = placement;
            // The adListener field initializer runs before this constructor body, so createAdView
            // can attach it to the new MaxAdView.
            createAdView(activity, placement,viewGroup);
        }

        public boolean isShowing() {
            // Visibility stands for showing: createAdView, load and failure set the view GONE, and
            // show sets it VISIBLE.
            return adView != null && adView.getVisibility() == View.VISIBLE;
        }

        public boolean isReady() {
            return adView != null && loaded;
        }


        private void createAdView(Activity activity, String placement,ViewGroup viewGroup) {
            // Without a given parent the banner goes into the activity's content view
            ViewGroup parent = viewGroup;
            if(viewGroup == null && activity != null)
            {
                parent = activity.findViewById(android.R.id.content);
            }
            // Each call replaces the container, detaching the old one, and attaches it to the parent.
            ViewUtil.removeFromParent(container);
            container = new LinearLayout(activity);
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(containerParams);

            adView = new MaxAdView(this.placement, MaxMgr.inst, activity);
            adView.setListener(adListener);
            // Width is the screen width minus 40dp, and the 20dp left margin leaves a 20dp gap on
            // each side. On a 1080px screen at density 3 this gives 960px wide with a 60px margin.
            int width = activity.getResources().getDisplayMetrics().widthPixels - ViewUtil.dpToPx(activity, 40);
            int heightDp = 48;
            // Inside a caller's ViewGroup the height is just 48dp. In the activity content view
            // the bottom bar height is added to it.
            int height = ViewUtil.dpToPx(activity,heightDp) + (viewGroup == null ? ViewUtil.getNavBarHeight(activity) : 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.gravity = Gravity.BOTTOM;
            params.leftMargin = ViewUtil.dpToPx(activity, 20);
            params.bottomMargin = 0;
            adView.setLayoutParams(params);
            container.addView(adView);
            // The view starts hidden; only show makes it visible.
            adView.setVisibility(View.GONE);
            parent.addView(container);
        }

        public void show(Activity activity,ViewGroup viewGroup)
        {
            // Given a ViewGroup, show moves the container out of its current parent and into that
            // group.
            if(viewGroup!=null)
            {
                ViewUtil.removeFromParent(container);
                viewGroup.addView(container);
            }
            if (adView != null) {
                int width = activity.getResources().getDisplayMetrics().widthPixels - ViewUtil.dpToPx(activity, 40);
                int heightDp = 48;
                // Layout is recomputed as in createAdView, so the bottom bar allowance follows
                // whether a viewGroup is passed to this call.
                int height = ViewUtil.dpToPx(activity,heightDp) + (viewGroup == null ? ViewUtil.getNavBarHeight(activity) : 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.gravity = Gravity.BOTTOM;
                params.leftMargin = ViewUtil.dpToPx(activity, 20);
                params.bottomMargin = 0;
                adView.setLayoutParams(params);
                adView.setVisibility(View.VISIBLE);
                // Auto-refresh runs only from here on; load stops it again.
                adView.startAutoRefresh();
            }
        }

        //关闭广告view
        private void destroy()
        {
            // Clearing both flags makes IsAdLoaded and IsADLoading report false, and nulling
            // adView makes the next load build a fresh view. The container stays attached to its
            // parent.
            loaded = false;
            loading = false;
            if (adView != null) {
                adView.setVisibility(View.GONE);
                adView.removeAllViews();
                ViewUtil.removeFromParent(adView);
                SpecialsBridge.maxAdViewDestroy(adView);
                adView = null;
            }
        }

        // 调用加载广告接口
        public void load(Activity activity,ViewGroup viewGroup) {
            AdLogger.print("onBannerCallLoad: " + placement);
            loaded = false;
            loading = true;
            if (adView == null)
                createAdView(activity, placement,viewGroup);
            // Any showing banner is hidden for the reload, and auto-refresh is stopped below until
            // show restarts it.
            adView.setVisibility(View.GONE);
            for (IAdListener adListener:listeners) {
                adListener.OnAdGroupLoadStart(placement);
            }
            adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            adView.stopAutoRefresh();
            adView.loadAd();
        }


        //关闭广告
        public void hide()
        {
            // Routes through the MAX listener's onAdHidden with a null ad, which destroys the view
            // and reports OnAdClose to the listeners.
            adListener.onAdHidden(null);
        }

        public MaxAdViewAdListener adListener = new MaxAdViewAdListener() {
            // Last ad seen in onAdDisplayed or onAdClicked; onAdHidden uses it when hide passes
            // null.
            MaxAd lastAd;
            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                AdLogger.print("onBannerLoaded" + placement);
                loading = false;
                loaded = true;
                // A load that completes while the banner is visible returns before notifying
                // listeners, so OnAdLoad fires only for loads that finish while hidden.
                if(!isShowing())
                {
                   if(adView!=null) {
                       //原来Max是这个，我们需要手动去show，所以在loaded时先隐藏
                       adView.setVisibility(View.GONE);
                   }
                }else
                {
                    return;
                }
                for (IAdListener adListener:listeners) {
                    if (adListener != null)
                        adListener.OnAdLoad(placement, MaxReportUtil.createReportInfo(ad));
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                lastAd = ad;
                // An impression is reported only while the view is visible; a display callback on
                // a hidden banner is only logged.
                if(!isShowing())
                {
                    AdLogger.print("onBannerShow: not realy show "+placement+" adinfo:"+ad.toString());
                    return ;
                }else
                    AdLogger.print("onBannerShow:"+placement+" adinfo:"+ad.toString());
                for (IAdListener adListener:listeners) {
                    adListener.OnAdImpression(placement, MaxReportUtil.createReportInfo(ad));
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // When hide passes null, the ad falls back to lastAd. If nothing was displayed or
                // clicked, listeners get null report info.
                if(ad==null)
                    ad = lastAd;
                AdLogger.print("onBannerClose:" + placement);
                // destroy runs before listeners are notified, so during OnAdClose the banner
                // already reports not loaded and not showing.
                destroy();
                for (IAdListener adListener:listeners) {
                    adListener.OnAdClose(placement, ad==null?null:MaxReportUtil.createReportInfo(ad), false);
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                lastAd = ad;
                AdLogger.print("onBannerClicked:" + placement);
                for (IAdListener adListener:listeners) {
                    adListener.OnAdClick(placement, MaxReportUtil.createReportInfo(ad));
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                AdLogger.print("onBannerFailed:" + placement+",msg:"+error.getMessage());
                // loaded is cleared only later by destroy. Listeners hear OnAdFail while the
                // hidden view still exists, and destroy then drops it so the next load rebuilds
                // it.
                loading = false;
                if(adView!=null) {
                    adView.setVisibility(View.GONE);
                }
                for (IAdListener adListener:listeners) {
                    adListener.OnAdFail(placement, error.getMessage());
                }
                destroy();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }
        };
    }
}
