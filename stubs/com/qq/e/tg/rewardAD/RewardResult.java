/* Stand-in for the GDT/Tangram ad SDK's reward result (an ad service, not rebuilt). */
package com.qq.e.tg.rewardAD;

public class RewardResult {
}
