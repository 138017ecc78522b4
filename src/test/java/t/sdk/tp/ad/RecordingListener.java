/*
 * Listener that appends one string per callback to events in call order, so assertions can check
 * the exact sequence and the index of each event. Callbacks that carry a report also overwrite
 * report, so it holds the latest one, while start and fail events leave it unchanged.
 */
package t.sdk.tp.ad;

import java.util.ArrayList;
import java.util.List;

import t.sdk.api.ThirdAdReportInfo;

/** Records each event as "event:unit" (a failure adds its message) and the last report. */
public class RecordingListener implements IAdListener {
    public final List<String> events = new ArrayList<>();
    public ThirdAdReportInfo report;

    private void record(String event, ThirdAdReportInfo info) {
        events.add(event);
        report = info;
    }

    @Override
    public void OnAdGroupLoadStart(String adUnitId) {
        events.add("start:" + adUnitId);
    }

    @Override
    public void OnAdLoad(String adUnitId, ThirdAdReportInfo info) {
        record("load:" + adUnitId, info);
    }

    @Override
    public void OnAdFail(String adUnitId, String msg) {
        // The unit id and message are joined with ':', so an empty id gives "fail::" followed by
        // the message.
        events.add("fail:" + adUnitId + ":" + msg);
    }

    @Override
    public void OnAdImpression(String adUnitId, ThirdAdReportInfo info) {
        record("impression:" + adUnitId, info);
    }

    @Override
    public void OnAdClick(String adUnitId, ThirdAdReportInfo info) {
        record("click:" + adUnitId, info);
    }

    @Override
    public void OnAdClose(String adUnitId, ThirdAdReportInfo info, boolean rewarded) {
        // The rewarded flag is not recorded, so every close event looks the same whatever its
        // value.
        record("close:" + adUnitId, info);
    }
}
