/*
 * Stand-in for the GDT/Tangram ad SDK's splash ad (an ad service, not rebuilt). A fetch always
 * finds a placeholder ad; shown, it is a solid view in the container that is exposed at once and
 * dismissed after its display time.
 */
package com.qq.e.tg.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.constants.LoadAdParams;

public class TGSplashAD {
    static final long DISPLAY_MILLIS = 5000;
    private final Activity activity;
    private final TGSplashAdListenerV2 listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadAdParams loadAdParams;

    public TGSplashAD(Activity activity, String appId, String posId, TGSplashAdListenerV2 listener, int fetchDelay) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setLoadAdParams(LoadAdParams params) {
        this.loadAdParams = params;
    }

    public void fetchAdOnly() {
        handler.post(listener::onADFetch);
    }

    public void showAd(ViewGroup container) {
        View ad = new View(activity);
        ad.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADPresent();
        listener.onADExposure();
        handler.postDelayed(listener::onADDismissed, DISPLAY_MILLIS);
    }
}
