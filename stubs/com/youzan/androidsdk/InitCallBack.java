/* Stand-in for the Youzan shop SDK (not served by any reachable registry): its init callback. */
package com.youzan.androidsdk;

public interface InitCallBack {
    void readyCallBack(boolean ready, String reason);
}
