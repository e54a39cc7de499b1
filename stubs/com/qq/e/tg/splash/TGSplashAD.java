/*
 * Stand-in for the GDT/Tangram ad SDK's splash ad (an ad service, not rebuilt). A fetch finds a
 * placeholder ad after a short delay; shown, it is a solid view in the container that is exposed
 * at once, ticks each second and is dismissed after its display time. A click on it is reported.
 */
package com.qq.e.tg.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.constants.LoadAdParams;

public class TGSplashAD {
    static final long FETCH_MILLIS = 200;
    static final long DISPLAY_MILLIS = 5000;
    static final long TICK_MILLIS = 1000;
    private static final String TAG = "TGSplashAD";
    private final Activity activity;
    private final String posId;
    private final TGSplashAdListenerV2 listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadAdParams loadAdParams;

    public TGSplashAD(Activity activity, String appId, String posId, TGSplashAdListenerV2 listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void setLoadAdParams(LoadAdParams params) {
        this.loadAdParams = params;
    }

    public void fetchAdOnly() {
        Log.i(TAG, "fetchAdOnly " + posId + " " + loadAdParams);
        handler.postDelayed(listener::onADFetch, FETCH_MILLIS);
    }

    public void showAd(ViewGroup container) {
        Log.i(TAG, "showAd " + posId);
        View ad = new View(activity);
        ad.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
        ad.setOnClickListener(v -> listener.onADClicked());
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADPresent();
        listener.onADExposure();
        for (long left = DISPLAY_MILLIS - TICK_MILLIS; left > 0; left -= TICK_MILLIS) {
            final long millisUntilFinished = left;
            handler.postDelayed(() -> listener.onADTick(millisUntilFinished), DISPLAY_MILLIS - left);
        }
        handler.postDelayed(listener::onADDismissed, DISPLAY_MILLIS);
    }
}
