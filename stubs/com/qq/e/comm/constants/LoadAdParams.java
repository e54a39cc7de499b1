/* Stand-in for the GDT/Tangram ad SDK's load parameters (an ad service, not rebuilt). */
package com.qq.e.comm.constants;

import java.util.Arrays;
import java.util.Map;

public class LoadAdParams {
    private String loginOpenid;
    private LoginType loginType;
    private String loginAppId;
    private boolean hotStart;
    private Map<String, Object> passThroughInfo;
    private int experimentType;
    private String[] experimentId;

    public String getLoginOpenid() {
        return loginOpenid;
    }

    public void setLoginOpenid(String loginOpenid) {
        this.loginOpenid = loginOpenid;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public void setLoginAppId(String loginAppId) {
        this.loginAppId = loginAppId;
    }

    public void setHotStart(boolean hotStart) {
        this.hotStart = hotStart;
    }

    public void setPassThroughInfo(Map<String, Object> passThroughInfo) {
        this.passThroughInfo = passThroughInfo;
    }

    public void setExperimentType(int experimentType) {
        this.experimentType = experimentType;
    }

    public void setExperimentId(String[] experimentId) {
        this.experimentId = experimentId;
    }

    /** What the ad stand-ins log for a request. */
    @Override
    public String toString() {
        return "openid=" + loginOpenid + " loginType=" + loginType + " loginAppId=" + loginAppId + " hotStart=" + hotStart
                + " passThroughInfo=" + passThroughInfo + " experimentType=" + experimentType + " experimentId=" + Arrays.toString(experimentId);
    }
}
