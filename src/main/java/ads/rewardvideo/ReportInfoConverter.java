/*
 * Converts an ATAdInfo into a ThirdAdReportInfo tagged AdLibType.TopOn. It copies country, network
 * and placement ids and scales revenue and eCPM by AdInfoChecker.AMOUNT_FACTOR. A null info gives
 * a report with none of these fields set.
 */
package ads.rewardvideo;

import com.anythink.core.api.ATAdInfo;

import applog.ValueUtils;
import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.logic.model.AdLibType;

public class ReportInfoConverter {

    public static ThirdAdReportInfo toReportInfo(ATAdInfo info) {
        ThirdAdReportInfo adReport = new ThirdAdReportInfo(AdLibType.TopOn);
        if (info != null) {
            adReport.countryCode = info.getCountry();
            adReport.network_firm_id = info.getNetworkFirmId();
            adReport.networkplacement = info.getNetworkPlacementId();
            adReport.adFormat = info.getTopOnAdFormat();
            adReport.adUnitId = info.getTopOnPlacementId();
            // revenue holds the rounded scaled value and vl_revenue the unrounded one. cpm is
            // scaled the same way.
            adReport.revenue = ValueUtils.round(info.getPublisherRevenue() * AdInfoChecker.AMOUNT_FACTOR);
            adReport.vl_revenue = info.getPublisherRevenue() * AdInfoChecker.AMOUNT_FACTOR;
            adReport.cpm = info.getEcpm() * AdInfoChecker.AMOUNT_FACTOR;
            // Falls back to the show id when the reward custom data is empty.
            if (ValueUtils.isEmpty(info.getRewardUserCustomData())) {
                adReport.custom_data = info.getShowId();
            } else {
                adReport.custom_data = info.getRewardUserCustomData();
            }
        }
        return adReport;
    }
}
