/*
 * When run, builds the loop ad through VideoAdFactory and starts loading it, storing the ad object
 * and its state on the MediaPlayerManager it was given. Every path that does not end with loadAd
 * returning normally sets the loop state to NONE, so the manager never keeps a CGIING state for a
 * load that was not started.
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.util.LogUtil;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdFactory;

class LoopAdCreator implements Runnable {
    final MediaPlayerManager manager;

    LoopAdCreator(MediaPlayerManager manager) {
        this.manager = manager;
    }

    public void run() {
        // With no view to place the ad in, nothing is created.
        if (this.manager.mAdView == null) {
            this.manager.mLoopAdState = MediaPlayerManager.VideoAdState.AD_STATE_NONE;
            LogUtil.log("MediaPlayerManager.java", 0, 10, "MediaPlayerMgr", "loop ad, view is null:");
            return;
        }
        try {
            LogUtil.log("MediaPlayerManager.java", 0, 40, "MediaPlayerMgr", "start create loop ad");
            this.manager.mLoopAd = VideoAdFactory.createLoopAd(this.manager.mContext, this.manager.mAdView, this.manager.mAdConfig);
            if (this.manager.mLoopAd != null) {
                // User info is refreshed only when a listener is set; otherwise the value already
                // stored on the manager is sent to loadAd.
                if (this.manager.mUserInfoListener != null) {
                    this.manager.mUserInfo = this.manager.mUserInfoListener.onGetUserInfo(this.manager);
                }
                // The state is set before the listener is attached and loadAd is called, so any
                // listener event raised during loadAd already sees CGIING.
                this.manager.mLoopAdState = MediaPlayerManager.VideoAdState.AD_STATE_CGIING;
                this.manager.mLoopAd.setAdListener(this.manager.mLoopAdListener);
                this.manager.mLoopAd.loadAd(this.manager.mLoopAdInfo, this.manager.mAdRequestInfo, this.manager.mUserInfo);
                return;
            }
            this.manager.mLoopAdState = MediaPlayerManager.VideoAdState.AD_STATE_NONE;
        } catch (Exception e) {
            this.manager.mLoopAdState = MediaPlayerManager.VideoAdState.AD_STATE_NONE;
            LogUtil.log("MediaPlayerManager.java", 0, 10, "MediaPlayerMgr", "loop ad, e:" + e.toString());
        }
    }
}
