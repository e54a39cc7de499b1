/* Stand-in for the GDT/Tangram ad SDK's rewarded-video listener (an ad service, not rebuilt). */
package com.qq.e.tg.rewardAD;

import com.qq.e.comm.util.AdError;

public interface TangramRewardADListenerV2 {
    void onADLoad();

    void onADPlay(TangramRewardADData data);

    void onADCached();

    void onADShow();

    void onADExpose();

    void onReward();

    void onReward(RewardResult rewardResult);

    void onExtraReward(String extInfo);

    void onADClick();

    void onADComplete();

    void onADClose();

    void onError(AdError adError);
}
