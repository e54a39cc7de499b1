/* Stand-in for the Youzan shop SDK's X5 adapter (not served by any reachable registry). */
package com.youzan.androidsdkx5;

public class YouZanSDKX5Adapter {
}
