/*
 * Holds a splash preloader reference, which starts as null, and login app ID strings; PreLoadAd
 * takes an app ID and a numeric position ID, and its body is empty.
 */
package com.tencent.jaltalio.xq.gdt;

import com.qq.e.tg.splash.TGSplashPreloader;

public class GDTSplashADHandler {
    private TGSplashPreloader splashPreloader = null;
    private static final String TAG_SPAD = "GDTSplashADHandler";
    private String kQQ_APPID  = "QQ_APP_ID_PLACEHOLDER";
    private String kWX_APPID = "WX_APP_ID_PLACEHOLDER";

    public void PreLoadAd(String appid, int posId) {
    }

}
