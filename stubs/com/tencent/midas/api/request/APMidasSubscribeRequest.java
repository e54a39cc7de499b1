/* Stand-in for the Midas payment SDK's subscription request (a billing service, not rebuilt). */
package com.tencent.midas.api.request;

public class APMidasSubscribeRequest extends APMidasBaseRequest {
    public String serviceCode;
    public String serviceName;
    public boolean autoPay;
    public String productId;
}
