/*
 * Thin static wrappers over android.util.Log. The one-argument methods log under the fixed tag
 * "AdLogger" and the two-argument ones under the caller's tag. log, print and logDebug write at
 * debug level, info, i and logInfo write at info level, and warn and w write at warn level.
 */
package applog;

import android.util.Log;

/** The ad managers' log, written to android.util.Log. */
public class AdLogger {
    private static final String TAG = "AdLogger";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void print(String msg) {
        Log.d(TAG, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
