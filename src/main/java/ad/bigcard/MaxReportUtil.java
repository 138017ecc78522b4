/*
 * Builds a ThirdAdReportInfo tagged AdLibType.Max from a MaxAd by copying its network, format and
 * unit details and deriving a discounted revenue and CPM. A null ad yields a record that carries
 * only the library type.
 */
package ad.bigcard;

import android.util.Log;

import com.applovin.mediation.MaxAd;

import applog.ValueUtils;

import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.ad.max.MaxMgr;
import t.sdk.tp.logic.model.AdLibType;

public class MaxReportUtil {

    public static ThirdAdReportInfo createReportInfo(MaxAd ad)
    {
        // The one-argument form passes an empty custom_data string.
        return createReportInfo(ad,"");
    }
    public static ThirdAdReportInfo createReportInfo(MaxAd ad,String custom_data)
    {
        ThirdAdReportInfo adReport = new ThirdAdReportInfo(AdLibType.Max);
        if(ad!=null) {
            adReport.countryCode = MaxMgr.GetCountry();
            adReport.networkName = ad.getNetworkName();
            adReport.networkplacement = ad.getNetworkPlacement();
            adReport.adFormat = ad.getFormat().getLabel();
            adReport.adUnitId = ad.getAdUnitId();
            // Revenue is scaled by MaxMgr.Discount before formatting, so revenue, vl_revenue and
            // cpm all carry the discounted figure.
            adReport.vl_revenue = ad.getRevenue()*MaxMgr.Discount;
            adReport.revenue = ValueUtils.round(adReport.vl_revenue);
            adReport.custom_data = custom_data;
            // CPM is per thousand impressions: a discounted revenue of 0.0015 becomes a cpm of
            // 1.5.
            adReport.cpm = adReport.vl_revenue * 1000.0;
            Log.d("MaxAdReportInfo", "Create: info:[" + adReport.adFormat + "]" + custom_data);
        }
        return adReport;
    }
}
