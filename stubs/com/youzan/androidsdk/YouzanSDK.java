/*
 * Stand-in for the Youzan shop SDK (not served by any reachable registry). It keeps its config and
 * the synced login token, and answers the init callback.
 */
package com.youzan.androidsdk;

import android.content.Context;
import android.util.Log;

public class YouzanSDK {
    private static final String TAG = "YouzanSDK";
    private static InitConfig config;
    private static YouzanToken token;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        boolean ready = initConfig.clientId != null && initConfig.appkey != null;
        String adapter = initConfig.adapter == null ? null : initConfig.adapter.getClass().getSimpleName();
        Log.i(TAG, "init clientId=" + initConfig.clientId + " adapter=" + adapter + " ready=" + ready);
        if (initConfig.initCallBack != null) {
            initConfig.initCallBack.readyCallBack(ready, ready ? "" : "clientId and appkey are needed");
        }
    }

    public static void userLogout(Context context) {
        Log.i(TAG, "userLogout");
        token = null;
    }

    public static void sync(Context context, YouzanToken youzanToken) {
        Log.i(TAG, "sync " + youzanToken.getCookieKey());
        token = youzanToken;
    }
}
