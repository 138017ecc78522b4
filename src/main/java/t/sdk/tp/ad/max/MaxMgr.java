package t.sdk.tp.ad.max;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

import applog.AdLogger;

/** Holds the AppLovin MAX SDK that the MAX ad managers load with. */
public class MaxMgr {
    public static AppLovinSdk inst;
    /** Factor applied to MAX revenue in reports. */
    public static double Discount = 1;

    public static void init(Context context) {
        inst = AppLovinSdk.getInstance(context);
        inst.initializeSdk(configuration -> AdLogger.log("MaxMgr", "onSdkInitialized:" + configuration.getCountryCode()));
    }

    public static boolean hasInited() {
        return inst != null && inst.isInitialized();
    }

    public static String GetCountry() {
        return hasInited() ? inst.getConfiguration().getCountryCode() : "";
    }
}
