/*
 * Resolves a domain with the platform resolver and converts the addresses into a DnsResult;
 * resolve delegates to lookup. Empty input and any lookup failure both give the shared empty
 * result.
 */
package com.tencent.special.httpdns.resolver.local;

import android.text.TextUtils;

import com.tencent.special.httpdns.base.util.Logger;
import com.tencent.special.httpdns.core.resolver.BaseResolver;
import com.tencent.special.httpdns.core.resolver.result.BaseDnsResult;
import com.tencent.special.httpdns.core.resolver.result.DnsResultFactory;

import java.net.InetAddress;

/**
 * A simple wrapper of java's built-in dns query logic.
 */
public class LocalDnsResolver extends BaseResolver {
    @Override
    public BaseDnsResult resolve(String domain) {
        return lookup(domain);
    }

    public DnsResult lookup(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return DnsResult.empty();
        }

        Logger.log("LocalDns(domain:" + domain + ") start.");

        // Records the calling thread with the base class before the blocking lookup starts.
        setResolveThread(Thread.currentThread());
        try {
            InetAddress[] addrs = InetAddress.getAllByName(domain);
            // Any exception here, such as UnknownHostException for an unknown name, falls through
            // to the empty result.
            return DnsResultFactory.fromAddresses(addrs);
        } catch (Exception e) {
            // do nothing
        }
        return DnsResult.empty();
    }
}
