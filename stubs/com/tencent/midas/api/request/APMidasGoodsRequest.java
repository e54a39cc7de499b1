/* Stand-in for the Midas payment SDK's goods request (a billing service, not rebuilt). */
package com.tencent.midas.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest {
    public int tokenType;
    public String goodsTokenUrl;
}
