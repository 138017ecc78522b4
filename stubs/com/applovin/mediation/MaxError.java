/* Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt here). */
package com.applovin.mediation;

public class MaxError {
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /** The stand-in's answer to a load: null when it can fill the unit, else why not. */
    public static MaxError checkLoad(com.applovin.sdk.AppLovinSdk sdk, String adUnitId) {
        if (sdk == null || !sdk.isInitialized()) return new MaxError("SDK not initialized");
        if (adUnitId == null || adUnitId.trim().isEmpty()) return new MaxError("Invalid ad unit id");
        return null;
    }
}
