/*
 * Stand-in for the TGPA lite SDK (a device-service SDK, not rebuilt). Its XID is made for this
 * device and app.
 */
package com.tencent.tgpa.lite;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class TGPAManager {
    private static String xid = null;

    public static void init(String appId, Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = appId + "/" + androidId + "/" + context.getPackageName();
        xid = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Null until init has run. */
    public static String getXID() {
        return xid;
    }
}
