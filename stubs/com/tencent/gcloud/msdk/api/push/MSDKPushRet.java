/* Stand-in for MSDK's push result (a sign-in and game-service SDK, not rebuilt); it shows as JSON. */
package com.tencent.gcloud.msdk.api.push;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPushRet {
    public int retCode;
    public int methodNameID;
    public String notification;
    public int type;
    public String extraJson;

    public MSDKPushRet(int retCode) {
        this.retCode = retCode;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("retCode", retCode).put("methodNameID", methodNameID)
                    .put("notification", notification).put("type", type).put("extraJson", extraJson).toString();
        } catch (JSONException e) {
            return e.toString();
        }
    }
}
