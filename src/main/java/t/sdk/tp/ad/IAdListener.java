package t.sdk.tp.ad;

import t.sdk.api.ThirdAdReportInfo;

/**
 * The app's listener for one ad unit's events; each event past the load start carries the ad's
 * revenue report.
 */
public interface IAdListener {
    void OnAdGroupLoadStart(String adUnitId);

    void OnAdLoad(String adUnitId, ThirdAdReportInfo info);

    void OnAdFail(String adUnitId, String msg);

    void OnAdImpression(String adUnitId, ThirdAdReportInfo info);

    void OnAdClick(String adUnitId, ThirdAdReportInfo info);

    void OnAdClose(String adUnitId, ThirdAdReportInfo info, boolean rewarded);
}
