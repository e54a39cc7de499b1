package com.tencent.jaltalio.xq.gdt;

/**
 * Values of splashADState stored as showAdState.
 */
class SplashVideoState {

    public static final int NoAd=-1;//无广告
    public static final int Exposure=0;//正常曝光
    public static final int ShowComplet=1;//播放完成
    public static final int Skip=2;//跳过
}
