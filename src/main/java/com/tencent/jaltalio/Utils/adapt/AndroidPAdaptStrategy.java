/*
 * Measures the notch on API 28+ from the top safe inset of the window's DisplayCutout and caches
 * the result in a static field shared by all instances. Root window insets are null until the
 * decor view is attached, so until then getNotchHeight returns the -999 sentinel without caching
 * and setUIVisibility does nothing. That lets a later call retry.
 */
package com.tencent.jaltalio.Utils.adapt;

import android.app.Activity;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public class AndroidPAdaptStrategy extends AdaptStrategy {
    /**
     * -999 means not yet measured. Any other value, including 0, is a final answer.
     */
    private static int notchHeight = -999;
    private static int INVALID_HEIGHT = -999;

   AndroidPAdaptStrategy(Activity activity) {
        super(activity);
       Log.i("adapt", "AndroidPAdaptStrategy Constructor");
    }

    @Override
    protected int getNotchHeight() {
        if (notchHeight != INVALID_HEIGHT) return notchHeight;

        try {
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            // Returned uncached. Because -999 is not above 0, hasNotch is false and
            // getSafeInsetTop yields 0.
            if (windowInsets == null) return INVALID_HEIGHT;
            
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                notchHeight =  displayCutout.getSafeInsetTop();
                Log.i("adapt", "AndroidPAdaptStrategy:" + notchHeight);
            } else {
                // A null cutout means no notch, and 0 is cached so insets are not queried again.
                notchHeight =  0;
                Log.i("adapt", "AndroidPAdaptStrategy, display cutout is null!");
            }

            return notchHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failure returns 0 but leaves the cache at -999, so the next call queries again.
        return 0;
    }

    @Override
    public void setUIVisibility() {
        // Skipping here keeps the uncached sentinel from sending the window down the non-notch
        // path before the insets are known.
        if (activity.getWindow().getDecorView().getRootWindowInsets() == null) {
            Log.i("adapt", "AndroidPAdaptStrategy, WindowInsets is null!");
            return;
        }
        super.setUIVisibility();
    }
}
