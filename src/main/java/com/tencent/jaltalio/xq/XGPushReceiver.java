/*
 * Handles push notification results. A click is logged and passed to the MSDK parent receiver. A
 * dismissal is only logged and goes no further. Any other action type is logged with an empty
 * message and still passed to the parent. A null context or message returns at once.
 */
package com.tencent.jaltalio.xq;

import android.content.Context;

import com.tencent.android.tpush.NotificationAction;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.gcloud.msdk.push.MSDKXGPushReceiver;
import com.tencent.jaltalio.Utils.Log;

public class XGPushReceiver extends MSDKXGPushReceiver{

    public static final String LogTag = "XGPush";

    @Override
    public void  onNotificationClickedResult(Context context, XGPushClickedResult message)
    {
        if (context == null || message == null) {
            return;
        }
        String str = "";
        if (message.getActionType() == NotificationAction.clicked.getType()) {
            //通知被点击
            str =  "通知被打开 :" + message;
        } else if (message.getActionType() == NotificationAction.delete.getType()) {
            //通知被清除，只记录日志，不交给父类处理
        	str =  "通知被清除 :" + message;

            Log.d(LogTag, str);

            return;
        }

        Log.d(LogTag,  str);
        super.onNotificationClickedResult(context,message);
    }

}
