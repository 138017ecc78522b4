/*
 * Stand-in for the TopOn SDK (an ad service, not rebuilt here): the info of one filled ad, made from its
 * placement and format; its revenue is the stand-in's setting, and each ad has its own show id.
 */
package com.anythink.core.api;

import java.util.Locale;

public class ATAdInfo {
    /** Publisher revenue of each ad that the stand-in fills, in dollars. */
    public static double standInRevenue = 0.0012345678;
    /** The stand-in's own network firm id. */
    public static final int NETWORK_FIRM_ID = 1;
    private static int shows;

    private final String placementId;
    private final String format;
    private final String showId;

    public ATAdInfo(String placementId, String format) {
        this.placementId = placementId;
        this.format = format;
        this.showId = format + "_" + placementId + "_" + (++shows);
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public int getNetworkFirmId() {
        return NETWORK_FIRM_ID;
    }

    public String getNetworkPlacementId() {
        return format + "_" + placementId;
    }

    public String getTopOnAdFormat() {
        return format;
    }

    public String getTopOnPlacementId() {
        return placementId;
    }

    public double getPublisherRevenue() {
        return standInRevenue;
    }

    public double getEcpm() {
        return standInRevenue * 1000;
    }

    /** Only rewarded ads carry the user's custom data; the stand-in serves none. */
    public String getRewardUserCustomData() {
        return "";
    }

    public String getShowId() {
        return showId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{" + showId + "}";
    }
}
