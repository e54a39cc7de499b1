/* Stand-in for the Youzan shop SDK (not served by any reachable registry): the page asks for login. */
package com.youzan.androidsdk.event;

import android.content.Context;

public abstract class AbsAuthEvent implements Event {
    public abstract void call(Context context, boolean isAutoSet);
}
