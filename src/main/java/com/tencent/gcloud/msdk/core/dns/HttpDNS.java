/*
 * Resolves a domain name through the httpdns Resolver singleton, which is set up lazily on the
 * first call with the current activity and the configured game ID. Every call logs the result and
 * sends a plugin report.
 */
package com.tencent.gcloud.msdk.core.dns;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.itop.httpdns.Resolver;

/**
 * HttpDNS wrapper
 */
public class HttpDNS {

    /**
     * Set after the first initWithTDM so that later resolve calls skip setup. It is volatile so a
     * write on one thread is seen by the others.
     */
    private static volatile boolean isInit = false;

    public static String resolve(String domainName) {
        MSDKLog.d("dns resolve:" + domainName);

        // lazy init
        checkAndInit();

        Resolver resolver = Resolver.getInstance();

        String tempAddress = resolver.getAddrByName(domainName);

        MSDKLog.d("DNS resolve result:" + tempAddress);

        // 上报 HttpDns
        IT.reportPlugin("5.36.005", "HttpDns", "", "", "");

        return tempAddress;
    }

    private static void checkAndInit() {
        if (!isInit) {
            MSDKLog.d("http dns init");
            // init httpdns
            Resolver.getInstance().initWithTDM(MSDKPlatform.getActivity(),
                    IT.getConfig("MSDK_GAME_ID", ""), 1000, false, 2003);
            isInit = true;
        }
    }
}
