/*
 * Robolectric test that walks BigCardAdModel through one full cycle on a single activity with
 * RecordingListener. The cycle is a load issued before MAX initialisation has run, a successful
 * load, show, click, close, reload, a load with no listener and a load with an empty unit id.
 * After each call the test drains the main looper with idle before asserting on the recorded
 * events and views.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.applovin.mediation.nativeAds.MaxNativeAdView;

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
public class BigCardAdModelTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bigCardLoadsShowsClicksClosesAndFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BigCardAdModel model = BigCardAdModel.getInstance();
        RecordingListener listener = new RecordingListener();
        MaxMgr.init(activity);
        // Issued before the main looper has run the queued MaxMgr.init work, this load is expected
        // to fail with "Max Not Inited" and to send no start event.
        model.LoadAD(activity, "bigcard_early", "home", null, listener);
        idle();
        assertEquals(List.of("fail:bigcard_early:Max Not Inited"), listener.events);
        listener.events.clear();

        model.LoadAD(activity, "bigcard_main", "home", null, listener);
        idle();
        assertEquals(List.of("start:bigcard_main", "load:bigcard_main"), listener.events);
        assertEquals(AdLibType.Max, listener.report.adLibType);
        assertEquals("NATIVE", listener.report.adFormat);
        // The card is created at load time, hidden, inside a LinearLayout that is already attached
        // to the activity's content view.
        MaxNativeAdView card = model.getSlot("bigcard_main").adView;
        assertEquals(View.GONE, card.getVisibility());
        ViewGroup slotLayout = (ViewGroup) card.getParent();
        assertTrue(slotLayout instanceof LinearLayout);
        assertSame(activity.findViewById(android.R.id.content), slotLayout.getParent());
        // Expected card size: the width is the screen width minus 40dp, and the height is
        // width*11/16 truncated plus the status bar. For example, a 1080px screen at density 2.75
        // gives a width of 970 and a height of 666 plus the bar.
        int width = activity.getResources().getDisplayMetrics().widthPixels - ViewUtil.dpToPx(activity, 40);
        assertEquals(width, card.getLayoutParams().width);
        assertEquals((int) (11f * width / 16f) + ViewUtil.getStatusBarHeight(activity), card.getLayoutParams().height);

        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // ShowAD moves the same LinearLayout into the given container and makes the card visible,
        // and the impression arrives as the third event.
        model.ShowAD(activity, "bigcard_main", container);
        idle();
        assertSame(container, slotLayout.getParent());
        assertEquals(View.VISIBLE, card.getVisibility());
        assertTrue(model.IsAdShowing("bigcard_main"));
        assertEquals("impression:bigcard_main", listener.events.get(2));

        card.performClick();
        assertEquals("click:bigcard_main", listener.events.get(3));

        // CloseAD reports close with this unit's report, hides the card again and drops the loaded
        // state.
        model.CloseAD("bigcard_main");
        idle();
        assertEquals("close:bigcard_main", listener.events.get(4));
        assertEquals("bigcard_main", listener.report.adUnitId);
        assertEquals(View.GONE, card.getVisibility());
        assertFalse(model.IsAdLoaded("bigcard_main"));

        RecordingListener next = new RecordingListener();
        // Reloading with a new listener still delivers the load to the first listener as its
        // seventh event. It also builds a new card and leaves the old slot layout detached.
        model.LoadAD(activity, "bigcard_main", "home", null, next);
        idle();
        assertEquals("load:bigcard_main", listener.events.get(6));
        assertEquals(List.of("start:bigcard_main", "load:bigcard_main"), next.events);
        assertNotSame(card, model.getSlot("bigcard_main").adView);
        assertNull(slotLayout.getParent());

        // A null listener is accepted, and the load still completes.
        model.LoadAD(activity, "bigcard_unheard", "home", null, null);
        idle();
        assertTrue(model.IsAdLoaded("bigcard_unheard"));

        RecordingListener blank = new RecordingListener();
        // An empty unit id still gets a start event, then fails with "Invalid ad unit id".
        model.LoadAD(activity, "", "home", null, blank);
        idle();
        assertEquals(List.of("start:", "fail::Invalid ad unit id"), blank.events);
    }
}
