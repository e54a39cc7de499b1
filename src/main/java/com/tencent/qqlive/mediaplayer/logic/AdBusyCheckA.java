/*
 * Tells the report manager whether an ad is occupying playback, judged from the pre-, mid- and
 * post-ad states stored on a shared MediaPlayerManager.
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.report.ReportManager;

class AdBusyCheckA implements ReportManager.AdBusyChecker {
    final MediaPlayerManager manager;

    AdBusyCheckA(MediaPlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean isAdBusy() {
        // The player is busy unless the pre-ad is NONE or DONE and the post-ad is not preparing,
        // prepared or playing. Once both hold, it is busy only while the mid-ad plays.
        if ((this.manager.mPreAdState == MediaPlayerManager.VideoAdState.AD_STATE_NONE || this.manager.mPreAdState == MediaPlayerManager.VideoAdState.AD_STATE_DONE) && this.manager.mPostAdState != MediaPlayerManager.VideoAdState.AD_STATE_PREPARING && this.manager.mPostAdState != MediaPlayerManager.VideoAdState.AD_STATE_PREPARED && this.manager.mPostAdState != MediaPlayerManager.VideoAdState.AD_STATE_PLAYING) {
            return this.manager.mMidAdState == MediaPlayerManager.VideoAdState.AD_STATE_PLAYING;
        }
        return true;
    }
}
