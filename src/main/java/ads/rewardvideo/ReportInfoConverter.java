package ads.rewardvideo;

import com.anythink.core.api.ATAdInfo;

import applog.ValueUtils;
import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.logic.model.AdLibType;

public class ReportInfoConverter {

    /**
     * A null info still returns a report tagged TopOn, with every other field left at its default.
     */
    public static ThirdAdReportInfo toReportInfo(ATAdInfo info) {
        ThirdAdReportInfo rewardedAdReportInfo = new ThirdAdReportInfo(AdLibType.TopOn);
        if (info != null) {
            rewardedAdReportInfo.countryCode = info.getCountry();
            rewardedAdReportInfo.network_firm_id = info.getNetworkFirmId();
            rewardedAdReportInfo.networkplacement = info.getNetworkPlacementId();
            rewardedAdReportInfo.adFormat = info.getTopOnAdFormat();
            rewardedAdReportInfo.adUnitId = info.getTopOnPlacementId();
            // revenue is the rounded scaled amount; vl_revenue keeps the unrounded product of the
            // same factor.
            rewardedAdReportInfo.revenue = ValueUtils.round(info.getPublisherRevenue() * AdInfoChecker.AMOUNT_FACTOR);
            rewardedAdReportInfo.vl_revenue = info.getPublisherRevenue() * AdInfoChecker.AMOUNT_FACTOR;
            rewardedAdReportInfo.cpm = info.getEcpm() * AdInfoChecker.AMOUNT_FACTOR;
            // When there is no reward custom data, the show id goes into custom_data instead.
            if (ValueUtils.isEmpty(info.getRewardUserCustomData())) {
                rewardedAdReportInfo.custom_data = info.getShowId();
            } else {
                rewardedAdReportInfo.custom_data = info.getRewardUserCustomData();
            }
        }
        return rewardedAdReportInfo;
    }
}
