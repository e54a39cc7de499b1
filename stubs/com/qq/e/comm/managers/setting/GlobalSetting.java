/* Stand-in for the GDT/Tangram ad SDK's global settings (an ad service, not rebuilt). */
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static String playableAppId;
    private static String playableLinkId;

    public static void setPlayableAppId(String appId) {
        playableAppId = appId;
    }

    public static void setPlayableLinkId(String linkId) {
        playableLinkId = linkId;
    }
}
