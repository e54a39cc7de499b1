/*
 * Stand-in for the WeChat SDK's API factory and the WeChat app it talks to (WeChat's, not had
 * here). WeChat counts as installed when the package com.tencent.mm is; the API level it supports
 * is that package's version code. What the app registers and sends is kept in `registered` and
 * `sent`, and each call is logged under the tag "WXAPI". WeChat answers by starting the app's
 * entry activity with the error code in the extra EXTRA_ERR_CODE.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class WXAPIFactory {
    public static final String WX_PACKAGE = "com.tencent.mm";
    public static final String EXTRA_ERR_CODE = "wx_resp_err_code";
    public static final Set<String> registered = new LinkedHashSet<>();
    public static final List<BaseReq> sent = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        Log.i("WXAPI", "createWXAPI " + appId);
        return new API(context, appId);
    }

    private static class API implements IWXAPI {
        private final Context context;
        private String appId;

        API(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        private PackageInfo wechat() {
            try {
                return context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean registerApp(String appId) {
            Log.i("WXAPI", "registerApp " + appId);
            this.appId = appId;
            registered.add(appId);
            return true;
        }

        @Override
        public void unregisterApp() {
            Log.i("WXAPI", "unregisterApp " + appId);
            registered.remove(appId);
        }

        @Override
        public boolean isWXAppInstalled() {
            return wechat() != null;
        }

        @Override
        public int getWXAppSupportAPI() {
            PackageInfo info = wechat();
            return info == null ? 0 : info.versionCode;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.i("WXAPI", "sendReq " + req.transaction);
            sent.add(req);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            Log.i("WXAPI", "handleIntent errCode " + resp.errCode);
            handler.onResp(resp);
            return true;
        }
    }
}
