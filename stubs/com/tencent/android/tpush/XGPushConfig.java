/*
 * Stand-in for the XG/TPNS push service's settings (a push server, not rebuilt). The settings are
 * kept for the process.
 */
package com.tencent.android.tpush;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class XGPushConfig {
    static final Map<String, Object> settings = new HashMap<>();

    public static void setMiPushAppId(Context context, String value) {
        settings.put("MiPushAppId", value);
    }

    public static void setMiPushAppKey(Context context, String value) {
        settings.put("MiPushAppKey", value);
    }

    public static void setMzPushAppId(Context context, String value) {
        settings.put("MzPushAppId", value);
    }

    public static void setMzPushAppKey(Context context, String value) {
        settings.put("MzPushAppKey", value);
    }

    public static void setOppoPushAppId(Context context, String value) {
        settings.put("OppoPushAppId", value);
    }

    public static void setOppoPushAppKey(Context context, String value) {
        settings.put("OppoPushAppKey", value);
    }

    public static void enableOtherPush(Context context, boolean enable) {
        settings.put("OtherPush", enable);
    }
}
