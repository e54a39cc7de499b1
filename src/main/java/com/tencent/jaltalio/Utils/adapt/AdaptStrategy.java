/*
 * Decides how the activity window's system bars are laid out and styled, and measures the top
 * notch and bottom navigation bar in pixels. Everything hinges on getNotchHeight: this base
 * version returns 0, so hasNotch is false, getSafeInsetTop yields 0 and setUIVisibility takes the
 * normal path. Subclasses override getNotchHeight (and may override isNavigationPlace) to switch
 * to the notch path, which draws behind a transparent status bar. Both sizes come from framework
 * dimension resources, and the navigation height counts only while the bar's background view is on
 * screen.
 */
package com.tencent.jaltalio.Utils.adapt;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class AdaptStrategy {
    private static String TAG = "AdaptStrategy";
    protected Activity activity = null;
    protected int statusBarMode = 1;// 1 为浅色状态栏模式（深色图标），其他值不设置该模式

    AdaptStrategy(Activity activity) {
        this.activity = activity;
    }

    /**
     * Clamps the notch to the status bar height so content is never pushed down further than the
     * bar. Example: notch 100, status bar 80 gives 80. If the status bar dimension can't be found
     * (0), the raw notch of 100 is kept.
     */
    public int getSafeInsetTop() {
        int safeInsetTop = 0;
        int notchHeight = getNotchHeight();
        if (notchHeight > 0) {
            int statusBarHeight = getStatusBarHeight();
            Log.d("Notch","notchHeight=" + notchHeight + ",statusBarHeight=" + statusBarHeight );
            if (statusBarHeight > 0) {
                notchHeight = Math.min(statusBarHeight,notchHeight);
            }
            safeInsetTop = notchHeight;
        }
        return safeInsetTop;
    }

    /**
     * Calls getNotchHeight, through hasNotch, on every call, so a subclass that measures late can
     * change which path is taken between calls.
     */
    public void setUIVisibility() {
        if (hasNotch()) {
            setUIVisibilityNotch(activity, statusBarMode, isNavigationPlace());
        } else {
            setUIVisibilityNormal(activity);
        }
    }

    protected boolean hasNotch() {
        return getNotchHeight() > 0;
    }

    protected int getStatusBarHeight() {
        return getResourceValue("status_bar_height");
    }
    
    /**
     * isShown also needs every ancestor to be visible, so a bar that exists but is hidden counts
     * as absent.
     */
    protected boolean isNavigationBarExist() {
        View vNavigationBar = getNavigationBarView();

        if (vNavigationBar != null) {
            if (vNavigationBar.isShown()) return true;
            else return false;
        } else {
            return false;
        }
    }

    /**
     * Scans only the direct children of the decor view and matches the child whose resource entry
     * name is navigationBarBackground. getResourceEntryName throws for ids that aren't resource
     * ids, so the catch sits inside the loop and the scan moves on to the next child.
     */
    private View getNavigationBarView() {
        ViewGroup vDecor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < vDecor.getChildCount(); i++) {
            final View child = vDecor.getChildAt(i);
            final int id = child.getId();
            Log.i(TAG, "childID:" + id + "," + "NO_ID:" + View.NO_ID);
            if (id != View.NO_ID) {
                try {
                    if ("navigationBarBackground".equals(activity.getResources().getResourceEntryName(id))) {
                        Log.i(TAG, "getNavigationBarView:hit");
                        return child;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public int getNavigationBarHeight() {
        // The navigation bar's dimension exists on most devices even when no bar is shown, so
        // visibility is checked first and a hidden bar reports 0.
        if (!isNavigationBarExist()) return 0;

        return getResourceValue("navigation_bar_height");
    }

    /*/ 从特定资源id获取高度 start */
    private int getResourceValue( String resourceName )
    {
        int height = 0;
        Resources res = activity.getResources();
        // getIdentifier returns 0 when the framework has no such dimen, which leaves height at 0
        // rather than throwing.
        int resId = res.getIdentifier(resourceName, "dimen", "android");
        if (resId > 0) height = res.getDimensionPixelSize(resId);
        return height;
    }
    /*/ 从特定资源id获取高度 end */

    public static void setUIVisibilityNormal(Activity activity) {
        Log.i(TAG, "setUIVisibilityNormal");
        Window window = activity.getWindow();

        View decorView = window.getDecorView();
        // Lets layout extend under the navigation area and hides the status bar for non-notch
        // screens.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        // Clearing both translucent flags and then re-adding only the status one leaves the status
        // bar translucent and the navigation bar opaque.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void setUIVisibilityNotch(Activity activity, int statusMode, boolean isNavigationPlace) {
        Log.i(TAG, "setUIVisibilityNotch, isNavigationPlace:" + isNavigationPlace + ",statusMode:" + statusMode);
        Window window = activity.getWindow();

        // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // translucent status cleared, so this order is what makes the transparent colour below
        // visible.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        View decorView = window.getDecorView();
        int option;
        // Mode 1 requests dark status icons for light content. Any other value uses stable layout
        // with no icon change. isNavigationPlace only reaches the log above.
        if (statusMode == 1) {
            option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;  // 状态栏使用深色图标
        } else {
            option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        decorView.setSystemUiVisibility(option);
    }

    /**
     * Base default: no notch, so every caller falls back to the non-notch behaviour.
     */
    protected int getNotchHeight() {
        return 0;
    }

    protected boolean isNavigationPlace() {
        return false;
    }
}
