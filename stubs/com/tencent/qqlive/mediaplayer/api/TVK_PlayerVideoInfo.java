/* Stand-in for the TVK video player SDK's video to play (a video player, not rebuilt). */
package com.tencent.qqlive.mediaplayer.api;

public class TVK_PlayerVideoInfo {
    private final int playType;
    private final String vid;
    private final String pid;

    public TVK_PlayerVideoInfo(int playType, String vid, String pid) {
        this.playType = playType;
        this.vid = vid;
        this.pid = pid;
    }

    public int getPlayType() {
        return playType;
    }

    public String getVid() {
        return vid;
    }
}
