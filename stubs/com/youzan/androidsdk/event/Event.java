/* Stand-in for the Youzan shop SDK (not served by any reachable registry): an event of the page. */
package com.youzan.androidsdk.event;

public interface Event {
}
