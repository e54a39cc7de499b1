/*
 * Stand-in for the GDT/Tangram ad SDK's rewarded video (an ad service, not rebuilt). A load finds
 * a placeholder ad after a short delay, loaded and then cached, valid for EXPIRE_MILLIS on the
 * elapsedRealtime clock. Shown, it is a solid view over the activity that is exposed at once, earns
 * the reward when its video time is over and then closes. A click on it is reported, and earns the
 * extra reward when extra-reward info was set. It keeps its eCPM (0: a placeholder has no bid) and
 * its pass-through data (empty) for the ad.
 */
package com.qq.e.tg.rewardAD;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.constants.LoadAdParams;

import org.json.JSONObject;

public class TangramRewardAD {
    static final long LOAD_MILLIS = 200;
    static final long CACHE_MILLIS = 300;
    static final long VIDEO_MILLIS = 15000;
    static final long EXPIRE_MILLIS = 30 * 60 * 1000;
    private static final String TAG = "TangramRewardAD";
    private final Activity activity;
    private final String posId;
    private final TangramRewardADListenerV2 listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadAdParams loadAdParams;
    private String customExtraRewardInfo;
    private String customDynamicData;
    private long expireTimestamp;
    private boolean shown;
    private int ecpm;
    private JSONObject passThroughData;

    public TangramRewardAD(Activity activity, String appId, String posId, TangramRewardADListenerV2 listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void setCustomExtraRewardInfo(String info) {
        this.customExtraRewardInfo = info;
    }

    public void setCustomDynamicData(String data) {
        this.customDynamicData = data;
    }

    public void setLoadAdParams(LoadAdParams params) {
        this.loadAdParams = params;
    }

    public void loadAD() {
        Log.i(TAG, "loadAD " + posId + " " + loadAdParams + " extraRewardInfo=" + customExtraRewardInfo + " dynamicData=" + customDynamicData);
        handler.postDelayed(() -> {
            expireTimestamp = SystemClock.elapsedRealtime() + EXPIRE_MILLIS;
            passThroughData = new JSONObject();
            listener.onADLoad();
        }, LOAD_MILLIS);
        handler.postDelayed(listener::onADCached, CACHE_MILLIS);
    }

    public void showAD() {
        Log.i(TAG, "showAD " + posId);
        shown = true;
        View ad = new View(activity);
        ad.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        ad.setOnClickListener(v -> {
            listener.onADClick();
            if (customExtraRewardInfo != null) {
                listener.onExtraReward(customExtraRewardInfo);
            }
        });
        activity.addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADPlay(new TangramRewardADData());
        listener.onADShow();
        listener.onADExpose();
        handler.postDelayed(() -> {
            listener.onReward();
            listener.onADComplete();
            ((ViewGroup) ad.getParent()).removeView(ad);
            listener.onADClose();
        }, VIDEO_MILLIS);
    }

    public boolean hasShown() {
        return shown;
    }

    /** On the elapsedRealtime clock; 0 until loaded. */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public int getECPM() {
        return ecpm;
    }

    /** Null until loaded. */
    public JSONObject getPassThroughData() {
        return passThroughData;
    }
}
