/*
 * Stand-in for the XG/TPNS push service's receiver base (a push server, not rebuilt). The service
 * delivers to the app's receiver two broadcasts: PUSH_MESSAGE, a text message, and FEEDBACK, the
 * result named by the extra "type" (register, unregister, setTag, queryTags, deleteTag, setAccount,
 * deleteAccount, setAttribute, deleteAttribute, showed, clicked). Extras: "errorCode", "name" (the
 * tag, account or attribute; the data for queryTags, with "operateName"), "token", the message's
 * "title", "content" and "custom_content", and "action_type" (NotificationAction) for clicked.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    static final String ACTION_PUSH_MESSAGE = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";
    static final String ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onQueryTagsResult(Context context, int errorCode, String data, String operateName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attributeName);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attributeName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult message);

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String customContent = intent.getStringExtra("custom_content");
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(title, content, customContent));
            return;
        }
        if (!ACTION_FEEDBACK.equals(intent.getAction()) || intent.getStringExtra("type") == null) {
            return;
        }
        int errorCode = intent.getIntExtra("errorCode", 0);
        String name = intent.getStringExtra("name");
        switch (intent.getStringExtra("type")) {
            case "register":
                onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra("token")));
                break;
            case "unregister":
                onUnregisterResult(context, errorCode);
                break;
            case "setTag":
                onSetTagResult(context, errorCode, name);
                break;
            case "queryTags":
                onQueryTagsResult(context, errorCode, name, intent.getStringExtra("operateName"));
                break;
            case "deleteTag":
                onDeleteTagResult(context, errorCode, name);
                break;
            case "setAccount":
                onSetAccountResult(context, errorCode, name);
                break;
            case "deleteAccount":
                onDeleteAccountResult(context, errorCode, name);
                break;
            case "setAttribute":
                onSetAttributeResult(context, errorCode, name);
                break;
            case "deleteAttribute":
                onDeleteAttributeResult(context, errorCode, name);
                break;
            case "showed":
                onNotificationShowedResult(context, new XGPushShowedResult(title, content, customContent));
                break;
            case "clicked":
                onNotificationClickedResult(context, new XGPushClickedResult(title, content, customContent,
                        intent.getIntExtra("action_type", NotificationAction.clicked.getType())));
                break;
            default:
                break;
        }
    }
}
