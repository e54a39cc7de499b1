/*
 * Holds resolved addresses and returns the first IPv4 and the first IPv6 entry, caching each pick;
 * empty() hands out one shared instance built from a null array.
 */
package com.tencent.special.httpdns.resolver.local;

import com.tencent.special.httpdns.base.util.IpUtils;
import com.tencent.special.httpdns.core.resolver.result.BaseDnsResult;

/**
 * Resolve result holding the resolved ips.
 */
public final class DnsResult extends BaseDnsResult {

    public static DnsResult empty() {
        return EMPTY;
    }

    private static final DnsResult EMPTY = new DnsResult((String[]) null);

    public DnsResult(String[] out_ips) {
        super(out_ips);
    }

    /**
     * Null means not yet computed; "0" means computed and no match was found.
     */
    private String ipv4Cache = null;
    private String ipv6Cache = null;

    /* -------------------------- Api --------------------------*/
    public String getIpv4() { // 获取第一条ipv4
        if (ipv4Cache == null) {
            // Set before the scan so that a list without IPv4 caches "0" and later calls skip the
            // loop; for example, {"::1"} gives "0" for IPv4 and "::1" for IPv6.
            ipv4Cache = "0";
            for (final String ip : ips) {
                if (IpUtils.isIpv4(ip)) {
                    ipv4Cache = ip;
                    break;
                }
            }
        }
        return ipv4Cache;
    }

    public String getIpv6() { // 获取第一条ipv6
        if (ipv6Cache == null) {
            ipv6Cache = "0";
            for (final String ip : ips) {
                if (IpUtils.isIpv6(ip)) {
                    ipv6Cache = ip;
                    break;
                }
            }
        }
        return ipv6Cache;
    }
}
