/* Stand-in for MSDK's XG push helper (a sign-in and game-service SDK, not rebuilt). */
package com.tencent.gcloud.msdk.push;

import android.app.NotificationManager;
import android.content.Context;

public class XGPushUtils {
    /** Clears all of the app's notifications (the name is spelled as its callers call it). */
    public static void cancelAllNotifaction(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
