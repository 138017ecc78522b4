/* Stand-in for the TopOn SDK (an ad service, not rebuilt here): its initialisation, which every load needs. */
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    private static boolean inited;

    public static void init(Context context, String appId, String appKey) {
        inited = true;
    }

    public static boolean isInited() {
        return inited;
    }

    /** The stand-in's answer to a load: null when it can fill the placement, else why not. */
    public static AdError checkLoad(String placementId) {
        if (!inited) return new AdError("SDK not initialized");
        if (placementId == null || placementId.trim().isEmpty()) return new AdError("Invalid placement id");
        return null;
    }
}
