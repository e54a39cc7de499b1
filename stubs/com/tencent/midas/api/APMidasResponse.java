/* Stand-in for the Midas payment SDK's pay result (a billing service, not rebuilt). */
package com.tencent.midas.api;

public class APMidasResponse {
    public int resultCode;
    public String resultMsg;
    public int realSaveNum;
    public int payChannel;
    public int payState;
    public int provideState;
}
