/*
 * Static entry point for the other code: the first call picks one strategy and caches it for the
 * life of the process. The choice is the API 28+ cutout strategy first, then the brand-specific
 * one, then the base one. Later calls reuse that instance, bound to the activity captured the
 * first time. trySetUIVisibility skips the strategy and applies the notch styling directly.
 */
package com.tencent.jaltalio.Utils.adapt;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.tencent.jaltalio.xq.AppActivity;

public class AdaptUtil {
    private static String TAG = "AdaptUtil";
    private static AdaptStrategy adaptStrategy = null;

    private static AdaptStrategy getAdaptStrategy() {
        // The activity is fetched on every call but used only when the cache is empty. Since API
        // 28+ is tested first, a handled brand on a newer OS still uses the cutout strategy.
        AppActivity activity = AppActivity.GetAppActivity();

        if (adaptStrategy == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                adaptStrategy = new AndroidPAdaptStrategy(activity);
            } else if (BrandAdaptStrategy.isHandlableBrand()) {
                adaptStrategy = new BrandAdaptStrategy(activity);
            } else {
                adaptStrategy = new AdaptStrategy(activity);
            }
        }
        return adaptStrategy;
    }

    public static int getSafeInsetTop() {
        int safeInsetTop = getAdaptStrategy().getSafeInsetTop();
        Log.i(TAG, "getSafeInsetTop:" + safeInsetTop);
        return safeInsetTop;
    }

    public static int getNavigationBarHeight() {
        int navigationBarHeight = getAdaptStrategy().getNavigationBarHeight();
        Log.i(TAG, "getNavigationBarHeight:" + navigationBarHeight);
        return navigationBarHeight;
    }

    public static void setUIVisibility() {
        Log.i(TAG, "setUIVisibility");
        getAdaptStrategy().setUIVisibility();
    }

    /**
     * Applies notch styling unconditionally to the given activity with isNavigationPlace false,
     * regardless of whether a notch was detected.
     */
    public static void trySetUIVisibility(Activity activity, int statusMode)
    {
        AdaptStrategy.setUIVisibilityNotch(activity, statusMode, false);
    }
}
