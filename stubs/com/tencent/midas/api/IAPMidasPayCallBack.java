/* Stand-in for the Midas payment SDK's pay callback (a billing service, not rebuilt). */
package com.tencent.midas.api;

public interface IAPMidasPayCallBack {
    void MidasPayCallBack(APMidasResponse response);

    void MidasPayNeedLogin();
}
