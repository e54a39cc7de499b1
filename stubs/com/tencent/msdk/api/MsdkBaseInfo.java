/* Stand-in for the older MSDK's app settings (a sign-in and game-service SDK, not rebuilt). */
package com.tencent.msdk.api;

public class MsdkBaseInfo {
    public String qqAppId;
    public String wxAppId;
    public String msdkKey;
    public String offerId;
    public String appVersionName;
    public int appVersionCode;
}
