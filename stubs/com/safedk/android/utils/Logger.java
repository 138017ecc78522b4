/* Stand-in for SafeDK (an ad monitoring service, not rebuilt here): its log. */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
