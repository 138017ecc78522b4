/*
 * Robolectric test of the TopOn MrecAdManager on one activity with RecordingListener. It covers a
 * second load refused while loading, a load, a show with the rendered native views, a click on the
 * call-to-action, and a close through the ad's own close button. It then reloads, closes through
 * CloseAD, and tries empty placement ids.
 */
package ads.rewardvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import sdkconfig.AdTaskRunner;
import t.sdk.api.R;
import t.sdk.tp.ad.RecordingListener;
import t.sdk.tp.logic.model.AdLibType;
import t.sdk.tp.tool.ViewUtil;

@RunWith(RobolectricTestRunner.class)
public class MrecAdManagerTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mrecLoadsShowsClicksClosesAndFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdTaskRunner.init(activity, "app_id", "app_key");
        MrecAdManager manager = MrecAdManager.getInstance();
        RecordingListener listener = new RecordingListener();

        manager.LoadAD(activity, "topon_mrec", "home", null, listener);
        // Running just one task leaves the first load in flight, so the second load fails at once
        // with "ad is loading".
        shadowOf(Looper.getMainLooper()).runOneTask();
        RecordingListener second = new RecordingListener();
        manager.LoadAD(activity, "topon_mrec", "home", null, second);
        assertEquals(List.of("fail:topon_mrec:ad is loading"), second.events);
        idle();
        assertEquals(List.of("start:topon_mrec", "load:topon_mrec"), listener.events);
        assertEquals(AdLibType.TopOn, listener.report.adLibType);
        assertEquals("native", listener.report.adFormat);
        // On load the native view is built hidden, inside a container on the activity's content
        // view. It is sized to the screen width minus 40dp, with a height of width*11/16 truncated
        // plus the status bar, for example 970 by 666 plus the bar at 1080px and density 2.75.
        ATNativeAdView adView = manager.getSlot("topon_mrec").adView;
        assertEquals(View.GONE, adView.getVisibility());
        assertSame(activity.findViewById(android.R.id.content), ((View) adView.getParent()).getParent());
        int width = activity.getResources().getDisplayMetrics().widthPixels - ViewUtil.dpToPx(activity, 40);
        assertEquals(width, adView.getLayoutParams().width);
        assertEquals((int) (width * 11f / 16f) + ViewUtil.getStatusBarHeight(activity), adView.getLayoutParams().height);

        manager.ShowAD(activity, "topon_mrec", null);
        idle();
        assertTrue(manager.IsAdShowing("topon_mrec"));
        // ShowAD gives the view a white background and fills the title, description and
        // call-to-action from the ad material, and btn_close is visible by the time the impression
        // arrives.
        assertEquals(Color.WHITE, ((ColorDrawable) adView.getBackground()).getColor());
        assertEquals("Ad topon_mrec", ((TextView) adView.findViewById(R.id.native_title)).getText().toString());
        assertEquals("An ad served for topon_mrec", ((TextView) adView.findViewById(R.id.native_desc)).getText().toString());
        TextView cta = adView.findViewById(R.id.native_cta);
        assertEquals("Open", cta.getText().toString());
        View close = adView.findViewById(R.id.btn_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals("impression:topon_mrec", listener.events.get(2));

        // The call-to-action is one of the registered click views, so clicking it reports a click.
        cta.performClick();
        assertEquals("click:topon_mrec", listener.events.get(3));

        View oldContainer = (View) adView.getParent();
        // btn_close, registered as the ad's close view, ends the ad without any CloseAD call.
        // Close is reported before any looper drain, and the loaded and showing state are cleared.
        close.performClick();
        assertEquals("close:topon_mrec", listener.events.get(4));
        assertEquals("topon_mrec", listener.report.adUnitId);
        assertFalse(manager.IsAdLoaded("topon_mrec"));
        assertFalse(manager.IsAdShowing("topon_mrec"));

        RecordingListener next = new RecordingListener();
        manager.LoadAD(activity, "topon_mrec", "home", null, next);
        idle();
        assertEquals(List.of("start:topon_mrec", "load:topon_mrec"), next.events);
        // The reload leaves the previous container detached.
        assertNull(oldContainer.getParent());
        manager.ShowAD(activity, "topon_mrec", null);
        idle();
        // custom_data of the latest report, taken after the second show, identifies the shown ad
        // so it can be matched against the close report.
        String shownAd = listener.report.custom_data;
        // CloseAD reports the close to the first listener as its ninth event, with the same ad as
        // the impression.
        manager.CloseAD("topon_mrec");
        idle();
        assertEquals("close:topon_mrec", listener.events.get(8));
        assertEquals(shownAd, listener.report.custom_data);
        assertFalse(manager.IsAdShowing("topon_mrec"));

        RecordingListener blank = new RecordingListener();
        // An empty id fails after a start event and leaves no view in its slot. Repeating the load
        // and running one task is expected to leave a view in that slot.
        manager.LoadAD(activity, "", "home", null, blank);
        idle();
        assertEquals(List.of("start:", "fail::Invalid placement id"), blank.events);
        assertNull(manager.getSlot("").adView);
        manager.LoadAD(activity, "", "home", null, blank);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotNull(manager.getSlot("").adView);
    }
}
