/* Stand-in for the Midas payment SDK's web-flow network callback (a billing service, not rebuilt). */
package com.tencent.midas.api;

public interface IAPMidasNetCallBack {
    void MidasNetError(String url, int errorCode, String errorMsg);

    void MidasNetStop(String url);

    void MidasNetFinish(String url, String result);
}
