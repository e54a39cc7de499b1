/* Stand-in for the GDT/Tangram ad SDK's load parameters (an ad service, not rebuilt). */
package com.qq.e.comm.constants;

public class LoadAdParams {
    private String loginOpenid;
    private LoginType loginType;
    private String loginAppId;
    private boolean hotStart;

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
}
