/*
 * Builds the common report parameter map from the context and SDK-wide settings, returning a new
 * map on each buildParams call.
 */
package com.tencent.special.httpdns.report;

import android.content.Context;

import com.tencent.special.httpdns.base.util.DeviceUtils;
import com.tencent.special.httpdns.base.util.NetworkUtils;
import com.tencent.special.httpdns.core.config.SdkConfig;

import java.util.HashMap;
import java.util.Map;

public final class ReportParams {

    private Context context;

    public ReportParams(Context context) {
        this.context = context;
    }

    public Map<String, String> buildParams() {
        // With the default 0.75 load factor, a capacity of 8 rehashes only after six entries, so
        // these five never cause a resize.
        Map<String, String> params = new HashMap<>(8);

        params.put("sdk_Version", "0.0.6a"); // version string
        params.put("appID", SdkConfig.getAppId());
        params.put("openID", SdkConfig.getOpenId());
        params.put("userID", DeviceUtils.getUserId(context));
        params.put("netType", NetworkUtils.getNetworkType(context));

        return params;
    }
}
