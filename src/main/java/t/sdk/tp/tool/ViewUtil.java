/*
 * Static view helpers for ad layout: detaching a view from its parent, converting dp to pixels,
 * and reading the status and navigation bar heights from the platform's own dimen resources.
 */
package t.sdk.tp.tool;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel, so 40dp at density 2.75 gives 110.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getStatusBarHeight(Context context) {
        return platformDimen(context, "status_bar_height");
    }

    public static int getNavBarHeight(Context context) {
        return platformDimen(context, "navigation_bar_height");
    }

    private static int platformDimen(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown name, so a missing dimen gives a height of 0
        // instead of a resource lookup failure.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
