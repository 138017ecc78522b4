/*
 * Unit checks of the two report builders. MaxReportUtil applies MaxMgr.Discount and takes the
 * country from MaxMgr. ReportInfoConverter maps a TopOn ATAdInfo. Either builder given null
 * returns a report that holds only its AdLibType.
 */
package ad.bigcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.rewardvideo.ReportInfoConverter;
import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.ad.max.MaxMgr;
import t.sdk.tp.logic.model.AdLibType;

/** The revenue rules of MaxReportUtil and ReportInfoConverter. */
@RunWith(RobolectricTestRunner.class)
public class ReportInfoTest {

    @Test
    public void maxDiscountReachesRevenueVlRevenueAndCpm() {
        MaxMgr.init(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        MaxAd ad = new MaxAd("unit_max", MaxAdFormat.BANNER);
        // Discount is static state seen by every other test, so the finally block puts it back to
        // 1 even if an assertion fails.
        MaxMgr.Discount = 0.5;
        try {
            ThirdAdReportInfo report = MaxReportUtil.createReportInfo(ad, "data");
            // vl_revenue and cpm keep the unrounded discounted revenue, with cpm scaled by 1000,
            // while revenue is pinned to the six-decimal figure 0.000617.
            assertEquals(ad.getRevenue() * 0.5, report.vl_revenue, 0);
            assertEquals(0.000617, report.revenue, 0);
            assertEquals(ad.getRevenue() * 0.5 * 1000, report.cpm, 1e-12);
            assertEquals("data", report.custom_data);
            assertEquals(MaxMgr.GetCountry(), report.countryCode);
            assertEquals("unit_max", report.adUnitId);
            // The one-argument overload leaves custom_data as an empty string, not null.
            assertEquals("", MaxReportUtil.createReportInfo(ad).custom_data);
        } finally {
            MaxMgr.Discount = 1;
        }
    }

    @Test
    public void topOnReportRoundsRevenueAndFallsBackToShowId() {
        ATAdInfo info = new ATAdInfo("unit_topon", "banner");
        // revenue is pinned to six decimals, and vl_revenue and cpm copy the publisher revenue and
        // eCPM unchanged. custom_data takes the show id, and AMOUNT_FACTOR is 1.0.
        ThirdAdReportInfo report = ReportInfoConverter.toReportInfo(info);
        assertEquals(AdLibType.TopOn, report.adLibType);
        assertEquals(0.001235, report.revenue, 0);
        assertEquals(info.getPublisherRevenue(), report.vl_revenue, 0);
        assertEquals(info.getEcpm(), report.cpm, 0);
        assertEquals(info.getShowId(), report.custom_data);
        assertEquals("unit_topon", report.adUnitId);
    }

    @Test
    public void noAdGivesOnlyTheLibType() {
        // Null input still yields a report carrying its lib type, with other fields left at their
        // defaults, such as a null adUnitId and custom_data.
        ThirdAdReportInfo max = MaxReportUtil.createReportInfo(null);
        assertEquals(AdLibType.Max, max.adLibType);
        assertNull(max.adUnitId);
        ThirdAdReportInfo topOn = ReportInfoConverter.toReportInfo(null);
        assertEquals(AdLibType.TopOn, topOn.adLibType);
        assertNull(topOn.custom_data);
    }
}
