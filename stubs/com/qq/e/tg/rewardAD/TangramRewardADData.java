/* Stand-in for the GDT/Tangram ad SDK's rewarded-video play data (an ad service, not rebuilt). */
package com.qq.e.tg.rewardAD;

public class TangramRewardADData {
}
