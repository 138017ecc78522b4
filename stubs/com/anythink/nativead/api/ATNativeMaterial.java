/* Stand-in for the TopOn SDK (an ad service, not rebuilt here): the texts of a self-rendered ad, made from its placement. */
package com.anythink.nativead.api;

public class ATNativeMaterial {
    private final String placementId;

    ATNativeMaterial(String placementId) {
        this.placementId = placementId;
    }

    public String getTitle() {
        return "Ad " + placementId;
    }

    public String getDescriptionText() {
        return "An ad served for " + placementId;
    }

    public String getCallToActionText() {
        return "Open";
    }
}
