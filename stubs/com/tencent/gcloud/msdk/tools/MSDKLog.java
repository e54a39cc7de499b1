/* Stand-in for MSDK's log (a sign-in and game-service SDK, not rebuilt): android.util.Log, tag "MSDK". */
package com.tencent.gcloud.msdk.tools;

import android.util.Log;

public class MSDKLog {
    public static void d(String msg) {
        Log.d("MSDK", msg);
    }
}
