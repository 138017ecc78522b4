/*
 * Robolectric test of TopOnNativeAdManager's interstitial flow. ShowAD starts
 * TopOnInterstitialNativeActivity with the unit id in the "InterNativeAdUnitId" extra. The test
 * builds that activity from the started intent, so its onCreate renders the slot's ad. It covers a
 * load refused while loading, impression, click, closing by the close button and by CloseAD,
 * reload, and a load with no listener.
 */
package t.sdk.tp.ad.topon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import sdkconfig.AdTaskRunner;
import t.sdk.api.R;
import t.sdk.tp.ad.RecordingListener;
import t.sdk.tp.logic.model.AdLibType;

@RunWith(RobolectricTestRunner.class)
public class TopOnNativeAdManagerTest {
    private final TopOnNativeAdManager manager = TopOnNativeAdManager.getInstance();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the loaded unit and builds the activity from the intent that the manager starts. */
    private TopOnInterstitialNativeActivity show(Activity activity, String unit) {
        manager.ShowAD(activity, unit, null);
        idle();
        // Robolectric records started activities without running them, so the intent is read from
        // the application's shadow and the activity is built from it here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TopOnInterstitialNativeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(unit, intent.getStringExtra("InterNativeAdUnitId"));
        return Robolectric.buildActivity(TopOnInterstitialNativeActivity.class, intent).setup().get();
    }

    @Test
    public void interstitialLoadsShowsClicksAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdTaskRunner.init(activity, "app_id", "app_key");
        RecordingListener listener = new RecordingListener();

        manager.LoadAD(activity, "topon_inter", "home", null, listener);
        // A single task leaves the first load running, so the second load is refused with "ad is
        // loading" and reports nothing else.
        shadowOf(Looper.getMainLooper()).runOneTask();
        RecordingListener second = new RecordingListener();
        manager.LoadAD(activity, "topon_inter", "home", null, second);
        assertEquals(List.of("fail:topon_inter:ad is loading"), second.events);
        idle();

        TopOnInterstitialNativeActivity shown = show(activity, "topon_inter");
        // Once the activity is built and set up, the impression is already recorded after start
        // and load, and the close button is visible.
        assertEquals(List.of("start:topon_inter", "load:topon_inter", "impression:topon_inter"), listener.events);
        assertEquals(AdLibType.TopOn, listener.report.adLibType);
        assertEquals("Ad topon_inter", ((TextView) shown.findViewById(R.id.native_title)).getText().toString());
        assertEquals("An ad served for topon_inter", ((TextView) shown.findViewById(R.id.native_desc)).getText().toString());
        TextView cta = shown.findViewById(R.id.native_cta);
        assertEquals("Open", cta.getText().toString());
        View close = shown.findViewById(R.id.btn_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertTrue(manager.IsAdShowing("topon_inter"));

        // The call-to-action that AdInfoChecker.fillPrepareInfo registers as a click view reports
        // a click.
        cta.performClick();
        assertEquals("click:topon_inter", listener.events.get(3));

        // The close button, registered as the ad's close view, reports close without a looper
        // drain, finishes the activity and clears the loaded and showing state.
        close.performClick();
        assertEquals("close:topon_inter", listener.events.get(4));
        assertEquals("topon_inter", listener.report.adUnitId);
        assertTrue(shown.isFinishing());
        assertFalse(manager.IsAdLoaded("topon_inter"));
        assertFalse(manager.IsAdShowing("topon_inter"));

        RecordingListener next = new RecordingListener();
        manager.LoadAD(activity, "topon_inter", "home", null, next);
        idle();
        assertEquals(List.of("start:topon_inter", "load:topon_inter"), next.events);
        // The second show builds a new activity instance, and custom_data of the impression report
        // identifies the ad it shows.
        shown = show(activity, "topon_inter");
        String impressionAd = listener.report.custom_data;
        // CloseAD also finishes the shown activity and reports close to the first listener as its
        // ninth event, carrying the impression's ad.
        manager.CloseAD("topon_inter");
        idle();
        assertEquals("close:topon_inter", listener.events.get(8));
        assertEquals(impressionAd, listener.report.custom_data);
        assertTrue(shown.isFinishing());
        assertFalse(manager.IsAdShowing("topon_inter"));

        // A null listener is allowed, and the load still completes.
        manager.LoadAD(activity, "topon_unheard", "home", null, null);
        idle();
        assertTrue(manager.IsAdLoaded("topon_unheard"));
    }
}
