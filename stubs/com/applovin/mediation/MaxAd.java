/*
 * Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here): an ad filled by the stand-in network, its
 * placement made from its format and unit id, its revenue the stand-in's setting.
 */
package com.applovin.mediation;

public class MaxAd {
    /** Revenue of each ad that the stand-in fills, in dollars. */
    public static double standInRevenue = 0.0012345678;

    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return format.getLabel().toLowerCase() + "_" + adUnitId;
    }

    public double getRevenue() {
        return standInRevenue;
    }

    @Override
    public String toString() {
        return "MaxAd{" + format.getLabel() + ", " + adUnitId + "}";
    }
}
