/*
 * Wraps the Youzan store SDK: one-time initialization, launching YouzanActivity with a URL and
 * cookie, logout and share forwarding. init configures the SDK with the client id, app key and the
 * X5 WebView adapter, then logs out any previous user before marking itself initialized. openUrl
 * calls init when needed, so it can be the first entry point. logout uses the appContext that init
 * stores and tells the JavaScript side that the store view closed. shareQQ and shareWX pass their
 * type argument, such as a SHARE_LINK_TYPE_* value, and the share fields straight to native code.
 */
package com.tencent.jaltalio.xq.youzan;

import android.content.Context;
import android.content.Intent;

import com.tencent.jaltalio.Utils.JSEventManager;
import com.tencent.jaltalio.Utils.Log;
import com.tencent.jaltalio.xq.AppActivity;
import com.youzan.androidsdk.InitCallBack;
import com.youzan.androidsdk.InitConfig;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdkx5.YouZanSDKX5Adapter;

public class YouZanManager {
    /**
     * Static, so initialization happens at most once per process unless init throws before the
     * flag is set.
     */
    private static boolean inited = false;
    private static Context appContext;

    // 配置信息
    private static String ClientId = "YOUR_CLIENT_ID";
    private static String appKey = "YOUR_APP_KEY";

    //分享类型 int类型
    public static int SHARE_LINK_TYPE_WX = 0x001;//微信分享
    public static int SHARE_LINK_TYPE_WX_TIMELINE = 0x002;//微信朋友圈
    public static int SHARE_LINK_TYPE_QQ = 0x003;//qq好友
    public static int SHARE_LINK_TYPE_QQ_ZONE = 0x004;//qq空间

    public static void init() {
        if (inited) {
            return;
        }
        // Kept so that logout can reach the SDK without an activity.
        appContext = AppActivity.getContext();
        // 初始化有赞SDK
        InitConfig config = InitConfig.builder()   // 配置信息
                .clientId(ClientId)
                .appkey(appKey)
                .adapter(new YouZanSDKX5Adapter()) // YouZanSDKX5Adapter 包含 x5内核
                .initCallBack(new InitCallBack() {
                    // The callback only logs the SDK's success flag and reason; the result is not
                    // stored.
                    @Override
                    public void readyCallBack(boolean b, String s) {
                        // b true 为初始化成功，false为初始化失败，s为失败原因
                        Log.e("SWTTEST", "初始化回调:" + b + "   原因：" + s);

                    }
                })
                .advanceHideX5Loading(false)
                .build();
        YouzanSDK.init(appContext, config);

        // 退出登录
        YouzanSDK.userLogout(appContext);
        // Set even if the SDK later reports failure through readyCallBack.
        inited = true;
    }

    // 打开
    public static void openUrl(String url, String cookieKey, String cookieValue) {
        if (!inited) {
            init();
        }
        // Using the current activity rather than the application context lets startActivity work
        // without FLAG_ACTIVITY_NEW_TASK.
        Context context = AppActivity.GetAppActivity();
        Intent intent = new Intent(context, YouzanActivity.class);
        intent.putExtra(YouzanActivity.KEY_URL, url);
        intent.putExtra(YouzanActivity.COOKIE_KEY, cookieKey);
        intent.putExtra(YouzanActivity.COOKIE_VALUE, cookieValue);
        context.startActivity(intent);
    }

    /**
     * Called from YouzanActivity.onDestroy, so openUrl, and therefore init, has already run by
     * then.
     */
    public static void logout() {
        YouzanSDK.userLogout(appContext);
        Log.i("YouzanActivity", "quit youzan activity");
        JSEventManager.dispatchQuitYouZanWebView();
    }

    public static void shareQQ(int type, String title, String desc, String url, String imgUrl)
    {
        //调用c++分享实现
        jniYouZanShareQQ(type, title, desc, url, imgUrl);
    }

    public static void shareWX(int type, String title, String desc, String url, String imgUrl)
    {
        //调用c++分享实现
        jniYouZanShareWX(type, title, desc, url, imgUrl);
    }

    public static native void jniYouZanShareQQ(int type, String title, String desc, String url, String imgUrl);
    public static native void jniYouZanShareWX(int type, String title, String desc, String url, String imgUrl);
}
