/* Stand-in for the GDT/Tangram ad SDK's splash listener (an ad service, not rebuilt). */
package com.qq.e.tg.splash;

import com.qq.e.comm.util.AdError;

public interface TGSplashAdListenerV2 {
    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADFetch();

    void onADExposure();

    void onADSkip();

    void onADDismissed();

    void onNoAD(AdError error);

    void onADFetchWithResult(SplashOrder splashOrder);
}
