/*
 * Robolectric tests of the TopOn BannerAdManager through RecordingListener. One test runs a full
 * load, show, click, close and reload cycle, then tries an empty placement id. The other covers a
 * second load issued while the first is still in flight, and a load for a unit that already holds
 * an ad. setUp builds a fresh activity and initialises TopOn through AdTaskRunner before each
 * test.
 */
package ads.rewardvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import sdkconfig.AdTaskRunner;
import t.sdk.tp.ad.RecordingListener;
import t.sdk.tp.logic.model.AdLibType;
import t.sdk.tp.tool.ViewUtil;

@RunWith(RobolectricTestRunner.class)
public class BannerAdManagerTest {
    private final BannerAdManager manager = BannerAdManager.getInstance();
    private final RecordingListener listener = new RecordingListener();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdTaskRunner.init(activity, "app_id", "app_key");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerLoadsShowsClicksClosesAndFails() {
        manager.LoadAD(activity, "topon_banner", "home", null, listener);
        idle();
        assertEquals(List.of("start:topon_banner", "load:topon_banner"), listener.events);
        assertEquals(AdLibType.TopOn, listener.report.adLibType);
        assertEquals("topon_banner", listener.report.adUnitId);
        // The report carries TopOn's lower-case format name and the ad info's firm id, and cpm is
        // expected to be 1000 times the ad info's revenue field.
        assertEquals("banner", listener.report.adFormat);
        assertEquals(ATAdInfo.NETWORK_FIRM_ID, listener.report.network_firm_id);
        assertEquals(ATAdInfo.standInRevenue * 1000, listener.report.cpm, 1e-12);
        assertTrue(manager.IsAdLoaded("topon_banner"));
        ATBannerView view = manager.getSlot("topon_banner").bannerView;
        // The banner is created hidden on load and is made visible only by ShowAD.
        assertEquals(View.GONE, view.getVisibility());

        manager.ShowAD(activity, "topon_banner", null);
        idle();
        assertTrue(manager.IsAdShowing("topon_banner"));
        assertEquals("impression:topon_banner", listener.events.get(2));
        // Shown size: the width is the screen width minus 40dp, and the height is 48dp plus the
        // navigation bar. For example, at density 2.75 that is 970 wide on a 1080px screen and
        // 132px plus the bar high.
        int width = activity.getResources().getDisplayMetrics().widthPixels - ViewUtil.dpToPx(activity, 40);
        assertEquals(width, view.getLayoutParams().width);
        assertEquals(ViewUtil.dpToPx(activity, 48) + ViewUtil.getNavBarHeight(activity), view.getLayoutParams().height);

        view.performClick();
        assertEquals("click:topon_banner", listener.events.get(3));

        // Kept so the reload below can check that the old wrapper gets detached.
        View oldWrapper = (View) view.getParent();
        manager.CloseAD("topon_banner");
        idle();
        assertEquals("close:topon_banner", listener.events.get(4));
        assertEquals("topon_banner", listener.report.adUnitId);
        // Closing clears the slot's bannerView along with its loaded and showing state.
        assertNull(manager.getSlot("topon_banner").bannerView);
        assertFalse(manager.IsAdLoaded("topon_banner"));
        assertFalse(manager.IsAdShowing("topon_banner"));

        RecordingListener next = new RecordingListener();
        manager.LoadAD(activity, "topon_banner", "home", null, next);
        idle();
        // The reload also reaches the first listener as its seventh event, creates a new banner
        // and leaves the old wrapper detached.
        assertEquals("load:topon_banner", listener.events.get(6));
        assertEquals(List.of("start:topon_banner", "load:topon_banner"), next.events);
        assertNotNull(manager.getSlot("topon_banner").bannerView);
        assertNull(oldWrapper.getParent());

        RecordingListener blank = new RecordingListener();
        // An empty placement id fails with "Invalid placement id" after a start event and creates
        // no banner view.
        manager.LoadAD(activity, "", "home", null, blank);
        idle();
        assertEquals(List.of("start:", "fail::Invalid placement id"), blank.events);
        assertNull(manager.getSlot("").bannerView);
    }

    @Test
    public void loadWhileLoadingIsRefusedAndCachedAdIsReportedAtOnce() {
        // runOneTask runs only the first queued task, so the load is still in progress. A second
        // load for the same unit is then refused at once with "ad is loading" and gets no start
        // event.
        manager.LoadAD(activity, "topon_banner_2", "home", null, listener);
        shadowOf(Looper.getMainLooper()).runOneTask();
        RecordingListener second = new RecordingListener();
        manager.LoadAD(activity, "topon_banner_2", "home", null, second);
        assertEquals(List.of("fail:topon_banner_2:ad is loading"), second.events);
        idle();
        assertEquals(List.of("start:topon_banner_2", "load:topon_banner_2"), listener.events);
        // The loaded ad's show id, kept to compare with the report of the next load.
        String showId = listener.report.custom_data;

        // Loading a unit that already holds an ad delivers load as the fourth event within a
        // single task. It carries the cached ad's show id, so the same ad is reported again.
        manager.LoadAD(activity, "topon_banner_2", "home", null, listener);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("load:topon_banner_2", listener.events.get(3));
        assertEquals(showId, listener.report.custom_data);
        assertTrue(manager.IsAdLoaded("topon_banner_2"));
    }
}
