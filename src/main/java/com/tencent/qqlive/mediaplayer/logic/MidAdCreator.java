/*
 * When run, creates the mid ad for a MediaPlayerManager and starts loading it for the current
 * video id, storing the ad and its state on the manager. Unlike LoopAdCreator it catches nothing,
 * so an exception from the factory or loadAd leaves run by throwing.
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.util.LogUtil;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdFactory;

class MidAdCreator implements Runnable {
    final MediaPlayerManager manager;

    MidAdCreator(MediaPlayerManager manager) {
        this.manager = manager;
    }

    public void run() {
        // With no ad view, the state goes to NONE and no ad is built.
        if (this.manager.mAdView == null) {
            LogUtil.log("MediaPlayerManager.java", 0, 10, "MediaPlayerMgr", "mid ad, view is null:");
            this.manager.mMidAdState = MediaPlayerManager.VideoAdState.AD_STATE_NONE;
            return;
        }
        LogUtil.log("MediaPlayerManager.java", 0, 40, "MediaPlayerMgr", "start create mid ad");
        this.manager.mMidAd = VideoAdFactory.createMidAd(this.manager.mContext, this.manager.mAdView, this.manager.mAdConfig);
        if (this.manager.mMidAd != null) {
            if (this.manager.mUserInfoListener != null) {
                this.manager.mUserInfo = this.manager.mUserInfoListener.onGetUserInfo(this.manager);
            }
            this.manager.mMidAd.setAdListener(this.manager.mMidAdListener);
            this.manager.mMidAdState = MediaPlayerManager.VideoAdState.AD_STATE_CGIING;
            // mPlayerVideoInfo must be set before this runs, because its vid is read here.
            this.manager.mMidAd.loadAd(this.manager.mPlayerVideoInfo.vid, this.manager.mMidAdInfo, this.manager.mAdRequestInfo, this.manager.mUserInfo);
            return;
        }
        // The factory returned no ad.
        this.manager.mMidAdState = MediaPlayerManager.VideoAdState.AD_STATE_NONE;
    }
}
