/*
 * Stand-in for MSDK's native-library helper (a sign-in and game-service SDK, not rebuilt). MSDK's
 * native core is not on this machine; the call is logged.
 */
package com.tencent.gcloud.msdk.tools;

public class NDKHelper {
    public static void loadSO() {
        MSDKLog.d("NDKHelper.loadSO");
    }
}
