package sdkconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATSDK;

/**
 * Runs the ad managers' work on the main thread, and initialises the TopOn SDK.
 */
public class AdTaskRunner {

    public static void init(Context context, String appId, String appKey) {
        ATSDK.init(context, appId, appKey);
    }

    /** Whether init has initialised the TopOn SDK. */
    public static boolean isRequired() {
        return ATSDK.isInited();
    }

    /** Always queues the task on the main looper, even when called from the main thread. */
    public static void execute(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
