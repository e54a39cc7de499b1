/*
 * Shows a full-screen static splash image over the game's content view and removes it once a
 * caller reports that enough time has passed or that the game scene has loaded. startSplash must
 * run first, because it caches the activity and container that showSplash2 and hideSplash2 use.
 * showSplash2 adds a center-cropped ImageView and arms a one-shot 10-second timer. If the image is
 * still attached when that timer fires, a native hot-update resource check runs on the UI thread.
 * hideSplash2 cancels the timer, undoes the white GL background and detaches the view; later hide
 * calls find no view and return early.
 */
package com.tencent.jaltalio.xq.splash;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.jaltalio.Utils.Log;
import com.tencent.jaltalio.xq.AppActivity;
import com.tencent.jaltalio.xq.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashManager {
    private static String          TAG = "SplashManager";
    private        AppActivity     appActivity;
    private        ViewGroup       container;
    private        ImageView       splashView2;
    /**
     * Created lazily by getInstance and then shared, so the cached activity, container and timer
     * persist between calls.
     */
    private static SplashManager   instance;
    /**
     * Non-null only between showSplash2 and either a hide call or the timer firing.
     */
    private        Timer           timer             = null;
    private        boolean         loadedGameScene   = false;
    private        boolean         showSplashEnoughTime = false;

    public static SplashManager getInstance() {
        if (instance == null) {
            instance = new SplashManager();
        }
        return instance;
    }


    public void startSplash() {
        appActivity = AppActivity.GetAppActivity();
        container = appActivity.getContentView();
        //显示静态图片
        showSplash2(R.drawable.splash2);
    }


    public void hideSplash2() {

        // The pending check is cancelled before the view test, so a hide call disarms the timer
        // even when there is no view to remove.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (splashView2 == null){
            return;
        }
        // Reverses the white background set in showSplash2.
        appActivity.getGLSurfaceView().setBackgroundColor(Color.TRANSPARENT);
        container.removeView(splashView2);
        // Drops the view's reference to the image before the view itself is released.
        splashView2.setImageBitmap(null);
        splashView2 = null;
        // Reached only when a view was actually removed, so the notification is sent once per
        // shown splash.
        appActivity.notifyJSNavigationBarHeight();
    }

    /**
     * Whichever trigger arrives first removes the splash; the later one finds splashView2 null.
     */
    public void hideSplash2OnShowEnoughTime() {
        showSplashEnoughTime = true;
        hideSplash2();
    }

    public void hideSplash2OnLoadedGameScene() {
        loadedGameScene = true;
        hideSplash2();
    }

    /**
     * Relies on appActivity and container having been set by startSplash.
     */
    public void showSplash2(int resPicId) {
        appActivity.getGLSurfaceView().setBackgroundColor(Color.WHITE);
        splashView2 = new ImageView(appActivity);
        splashView2.setImageResource(resPicId);
        // The image fills the container.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        splashView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(splashView2, params);
        Log.i(TAG,"SplashManager, showSplash2 complete !!");

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own background thread, so the view check is posted
                // to the UI thread, where views may be touched.
                appActivity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG,"SplashManager, check splash2 show");
                                checkSplash2Show();
                            }
                        }
                );
            }
        };

        timer.schedule(task, 10000); //10s
    }

    /**
     * The timer has already fired, so its reference is cleared; if hideSplash2 ran first it
     * cancelled the task, and this method is not reached.
     */
    void checkSplash2Show(){
        timer = null;
        if (splashView2 == null){
            return;
        }
        Log.w(TAG, "SplashManager, splash2 still showing! check hotupdate resource");
        jniHotUpdateResCheck();
    }

    public native void jniHotUpdateResCheck();
}
