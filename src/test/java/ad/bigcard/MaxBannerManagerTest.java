/*
 * Robolectric tests of MaxBannerManager through RecordingListener. One test runs a load, show,
 * click, close and reload cycle after MAX initialisation has run. The other checks the failures
 * for a load issued before initialisation and for a whitespace unit id. setUp builds a fresh
 * activity and calls MaxMgr.init before each test.
 */
package ad.bigcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import t.sdk.tp.ad.RecordingListener;
import t.sdk.tp.ad.max.MaxMgr;
import t.sdk.tp.logic.model.AdLibType;
import t.sdk.tp.tool.ViewUtil;

@RunWith(RobolectricTestRunner.class)
public class MaxBannerManagerTest {
    private final MaxBannerManager manager = MaxBannerManager.getInstance();
    private final RecordingListener listener = new RecordingListener();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaxMgr.init(activity);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerLoadsShowsClicksClosesAndReloads() {
        // Draining the looper first lets the queued MAX initialisation run, so the load below
        // succeeds. loadBeforeInitAndBlankUnitFail skips this step and gets "Max Not Inited"
        // instead.
        idle();
        manager.LoadAD(activity, "banner_main", "home", null, listener);
        idle();
        assertEquals(List.of("start:banner_main", "load:banner_main"), listener.events);
        assertEquals(AdLibType.Max, listener.report.adLibType);
        assertEquals("banner_main", listener.report.adUnitId);
        assertEquals("BANNER", listener.report.adFormat);
        assertEquals("AppLovin", listener.report.networkName);
        assertEquals(MaxMgr.GetCountry(), listener.report.countryCode);
        // vl_revenue equals the ad's revenue unchanged because MaxMgr.Discount is at its default
        // of 1 here; ReportInfoTest shows the factor being applied.
        assertEquals(MaxAd.standInRevenue, listener.report.vl_revenue, 0);
        assertTrue(manager.IsAdLoaded("banner_main"));
        assertFalse(manager.IsAdShowing("banner_main"));
        // After load, and before any show, the banner sits hidden in a LinearLayout wrapper that
        // is attached to the activity's content view.
        MaxAdView view = manager.getBanner("banner_main").adView;
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(view.getParent() instanceof LinearLayout);
        assertSame(activity.findViewById(android.R.id.content), ((View) view.getParent()).getParent());

        // With a null container the banner is still shown, with a width of screen width minus
        // 40dp, for example 1080 - 110 = 970 at density 2.75.
        manager.ShowAD(activity, "banner_main", null);
        idle();
        assertTrue(manager.IsAdShowing("banner_main"));
        assertEquals("impression:banner_main", listener.events.get(2));
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth - ViewUtil.dpToPx(activity, 40), view.getLayoutParams().width);

        view.performClick();
        assertEquals("click:banner_main", listener.events.get(3));

        // Kept so the reload below can check that the old wrapper gets detached.
        View oldContainer = (View) view.getParent();
        // Close is reported to the same listener, and both the loaded and showing state are
        // cleared.
        manager.CloseAD("banner_main");
        idle();
        assertEquals("close:banner_main", listener.events.get(4));
        assertEquals("banner_main", listener.report.adUnitId);
        assertFalse(manager.IsAdLoaded("banner_main"));
        assertFalse(manager.IsAdShowing("banner_main"));

        RecordingListener next = new RecordingListener();
        // The reload sends start and load to the new listener and also sends the load to the old
        // one as its seventh event. It then replaces the banner view.
        manager.LoadAD(activity, "banner_main", "home", null, next);
        idle();
        assertEquals("load:banner_main", listener.events.get(6));
        assertEquals(List.of("start:banner_main", "load:banner_main"), next.events);
        assertNull(oldContainer.getParent());
        assertNotSame(view, manager.getBanner("banner_main").adView);
        assertTrue(manager.IsAdLoaded("banner_main"));
    }

    @Test
    public void loadBeforeInitAndBlankUnitFail() {
        // No idle has run since MaxMgr.init in setUp, so this load fails without a start event and
        // leaves nothing loaded.
        manager.LoadAD(activity, "banner_early", "home", null, listener);
        idle();
        assertEquals(List.of("fail:banner_early:Max Not Inited"), listener.events);
        assertFalse(manager.IsAdLoaded("banner_early"));

        // The idle above let initialisation run. A null listener is then accepted and the unit
        // still ends up loaded.
        manager.LoadAD(activity, "banner_unheard", "home", null, null);
        idle();
        assertTrue(manager.IsAdLoaded("banner_unheard"));
        RecordingListener blank = new RecordingListener();
        // A whitespace-only id counts as invalid just like an empty one. It gets start, then a
        // failure, and leaves the unit neither loading nor loaded.
        manager.LoadAD(activity, " ", "home", null, blank);
        idle();
        assertEquals(List.of("start: ", "fail: :Invalid ad unit id"), blank.events);
        assertFalse(manager.IsADLoading(" "));
        assertFalse(manager.IsAdLoaded(" "));
    }
}
