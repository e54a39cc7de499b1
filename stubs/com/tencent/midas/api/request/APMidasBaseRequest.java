/* Stand-in for the Midas payment SDK's request (a billing service, not rebuilt): login and shared pay fields. */
package com.tencent.midas.api.request;

public class APMidasBaseRequest {
    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String pf;
    public String pfKey;
    public String zoneId;
    public String acctType;
    public boolean isCanChange;
    public String saveValue;
    public int resId;
    public int gameLogo;
}
