/* Stand-in for the TVK video player SDK's viewer (a video player, not rebuilt). */
package com.tencent.qqlive.mediaplayer.api;

public class TVK_UserInfo {
    private final String loginCookie;
    private final String uin;

    public TVK_UserInfo(String loginCookie, String uin) {
        this.loginCookie = loginCookie;
        this.uin = uin;
    }
}
