package t.sdk.api;

import t.sdk.tp.logic.model.AdLibType;

/** Revenue report of one ad event, filled by MaxReportUtil or ReportInfoConverter. */
public class ThirdAdReportInfo {
    public AdLibType adLibType;
    public String countryCode;
    public String networkName;
    public int network_firm_id;
    public String networkplacement;
    public String adFormat;
    public String adUnitId;
    public double revenue;
    public double vl_revenue;
    public double cpm;
    public String custom_data;

    public ThirdAdReportInfo(AdLibType adLibType) {
        this.adLibType = adLibType;
    }
}
