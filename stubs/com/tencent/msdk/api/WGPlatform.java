/*
 * Stand-in for the older MSDK's entry point (a sign-in and game-service SDK, not rebuilt): it logs
 * each call (tag "WGPlatform"), the settings it is initialised with but the key left out.
 */
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class WGPlatform {
    private static final String TAG = "WGPlatform";

    public static void Initialized(Activity activity, MsdkBaseInfo baseInfo) {
        Log.i(TAG, "Initialized " + activity.getClass().getName() + " qqAppId=" + baseInfo.qqAppId
                + " wxAppId=" + baseInfo.wxAppId + " offerId=" + baseInfo.offerId);
    }

    public static void handleCallback(Intent intent) {
        Log.i(TAG, "handleCallback " + intent);
    }

    public static void onRestart() {
        Log.i(TAG, "onRestart");
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void onStop() {
        Log.i(TAG, "onStop");
    }

    public static void onDestory(Activity activity) {
        Log.i(TAG, "onDestory " + activity.getClass().getName());
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
