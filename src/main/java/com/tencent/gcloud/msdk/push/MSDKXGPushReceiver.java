/*
 * Receives push SDK callbacks. It forwards received messages, notification clicks and notification
 * displays to the MSDK plugin callback as MSDKPushRet objects, while registration, tag, account
 * and attribute results are only logged. Each forwarded event packs the payload fields into a JSON
 * "extra" string and passes it to handleNotificationRet, together with a content string and a
 * per-event method ID. The native library is loaded once, when the class is initialised.
 */
package com.tencent.gcloud.msdk.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tencent.gcloud.msdk.api.push.MSDKPushRet;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.tools.NDKHelper;

import org.json.JSONObject;

public class MSDKXGPushReceiver extends XGPushBaseReceiver {

    static {
        // Runs once at class initialisation, before any callback method of this receiver can run.
        NDKHelper.loadSO();
    }

    /**
     * Shared by the three forwarding callbacks. It builds a result with code 0 and type -1, and
     * sets extraJson only when extra is non-empty; otherwise the field keeps its MSDKPushRet
     * default. The result is sent under ID 502 with a fresh sequence ID on each call.
     */
    private void handleNotificationRet(String content, String extra, int methodNameID) {
        MSDKLog.d("handleNotificationRet content : " + content + ", extra : " + extra);
        MSDKPushRet msdkPushRet = new MSDKPushRet(0);
        msdkPushRet.methodNameID = methodNameID;
        msdkPushRet.notification = content;
        msdkPushRet.type = -1;
        if (!IT.isEmpty(extra)) {
            msdkPushRet.extraJson = extra;
        }

        long sequenceId = IT.createSequenceId();
        // 设置当前调用标志符
        IT.onPluginRetCallback(502, msdkPushRet, sequenceId);
    }

    // 注册结果
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult) {
        // The registration outcome is only logged. A null result logs an empty string in place of
        // its JSON.
        MSDKLog.d("errorCode : " + errorCode
                + ", registerResult : " + (registerResult != null ? registerResult.toJson().toString() : ""));
    }

    // 反注册结果
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        MSDKLog.d("onUnregisterResult errorCode : " + errorCode);
    }

    // 设置标签结果
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        MSDKLog.d("onSetTagResult errorCode : " + errorCode + ", tagName : " + tagName);
    }

    // 查询标签结果
    @Override
    public void onQueryTagsResult(Context context, int errorCode, String data, String operateName) {
        MSDKLog.d("onQueryTagsResult errorCode : " + errorCode + ", operateName : " + operateName + ", data : " + data);
    }

    // 删除标签结果
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        MSDKLog.d("onDeleteTagResult errorCode : " + errorCode + ", tagName : " + tagName);
    }

    // 设置账号结果
    @Override
    public void onSetAccountResult(Context context, int errorCode, String account) {
        MSDKLog.d("onSetAccountResult errorCode : " + errorCode + ", account: " + account);
    }

    // 删除账号结果
    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String account) {
        MSDKLog.d("onDeleteAccountResult errorCode : " + errorCode + ", account: " + account);
    }

    @Override
    public void onSetAttributeResult(Context context, int errorCode, String attributeName) {
        MSDKLog.d("onSetAttributeResult errorCode : " + errorCode + ", attribute: " + attributeName);
    }

    @Override
    public void onDeleteAttributeResult(Context context, int errorCode, String attributeName) {
        MSDKLog.d("onDeleteAttributeResult errorCode : " + errorCode + ", attribute: " + attributeName);
    }

    // 消息接收
    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        // For text messages the custom content becomes the notification field. A null message
        // yields "" for both the content and the extra.
        String content = (xgPushTextMessage != null) ? xgPushTextMessage.getCustomContent() : "";
        MSDKLog.d("xgPushTextMessage : " + ((xgPushTextMessage != null) ? xgPushTextMessage.toString() : "NULL"));

        String extra = "";
        // A JSON failure is logged and leaves extra as "", so the callback below still fires with
        // the content.
        try {
            JSONObject json = new JSONObject();

            if (xgPushTextMessage != null) {
                json.put("content", xgPushTextMessage.getContent());
                json.put("customContent", xgPushTextMessage.getCustomContent());
                extra = json.toString();
            }
        } catch (Exception e) {
            MSDKLog.d("json exception, message : " + e.getMessage());
        }

        // 517 tags a received text message; clicks use 519 and displays use 518.
        handleNotificationRet(content, extra, 517);
    }

    // 通知点击回调
    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        String content = xgPushClickedResult != null ? xgPushClickedResult.getCustomContent() : "";
        MSDKLog.d("xgPushClickedResult : " + ((xgPushClickedResult != null) ? xgPushClickedResult.toString() : "NULL"));

        String extra = "";
        try {
            JSONObject json = new JSONObject();

            if (xgPushClickedResult != null) {
                json.put("content", xgPushClickedResult.getContent());
                json.put("customContent", xgPushClickedResult.getCustomContent());
                extra = json.toString();
            }

        } catch (Exception e) {
            MSDKLog.d("json exception, message : " + e.getMessage());
        }
        handleNotificationRet(content, extra, 519);

        // Unless XG_KEEP_NOTIFICATIONS_IN_CENTER_ANDROID is configured true, each click is
        // followed by XGPushUtils.cancelAllNotifaction. With the default of false, it is always
        // called.
        if (!IT.getConfig("XG_KEEP_NOTIFICATIONS_IN_CENTER_ANDROID", false)) {
            XGPushUtils.cancelAllNotifaction(context);
        }
    }

    // 通知展示回调
    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        // Unlike the other two events, a displayed notification passes its plain content, not its
        // custom content. It also adds the title to extra.
        String content = xgPushShowedResult != null ? xgPushShowedResult.getContent() : "";
        MSDKLog.d("xgPushShowedResult : " + ((xgPushShowedResult != null) ? xgPushShowedResult.toString() : "NULL"));

        String extra = "";
        try {
            JSONObject json = new JSONObject();

            if (xgPushShowedResult != null) {
                json.put("title", xgPushShowedResult.getTitle());
                json.put("content", xgPushShowedResult.getContent());
                json.put("customContent", xgPushShowedResult.getCustomContent());
                extra = json.toString();
            }
        } catch (Exception e) {
            MSDKLog.d("json exception, message : " + e.getMessage());
        }
        handleNotificationRet(content, extra, 518);
    }
}
