/*
 * Adapts the Bugly crash-report SDK to the MSDK crash and sensitive-info interfaces. init must run
 * first. It reads the app ID, builds a UserStrategy (report delay, error-callback switch, crash
 * callback, version, channel), applies the current sensitive-info settings, registers as an
 * observer, starts CrashReport, and then sets the user ID and server URL. The crash callback
 * attaches extra text and binary data from MSDKCrash to each report. The remaining methods forward
 * log lines, user data, the user ID and manual exceptions to CrashReport, and they keep the
 * reported device model in step with the privacy switch.
 */
package com.tencent.gcloud.msdk.crash;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.crash.MSDKCrash;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitive;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitiveInterface;
import com.tencent.gcloud.msdk.core.crash.CrashInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BuglyCrash - bugly wrapper interface
 */
public class BuglyCrash implements CrashInterface, MSDKSensitiveInterface {

    // 上报延迟 5s
    private static final long BUGLY_REPORT_DELAY = 5 * 1000;

    /**
     * Config keys read by init. BUGLY_LOG_ENABLE is read through getDebugConfig; the others are
     * read through getConfig.
     */
    private static final String BUGLY_REPORT_URL = "BUGLY_REPORT_URL_ANDROID";
    private static final String BUGLY_APP_VERSION = "BUGLY_APP_VERSION";
    private static final String BUGLY_APP_ID = "BUGLY_APP_ID_ANDROID";
    private static final String BUGLY_LOG_ENABLE = "Bugly";
    // crash bugly关闭Error类型错误上报
    private static final String BUGLY_CLOSE_ERROR_CALLBACK_ANDROID = "BUGLY_CLOSE_ERROR_CALLBACK_ANDROID";

    private static final String MSDK_BUGLY_CHANNEL = "Bugly";
    /**
     * JSON key that setSensitiveInfo looks up in the sensitive-info string it receives.
     */
    public static final String MSDK_BUGLY_MODEL_KEY = "Model";

    // Bugly Log Level
    private static final int LogLevelSilent = 0;
    /**
     * These values and LogLevelSilent are the levels logInfo understands. Silent (0) and any value
     * outside 1..5 match no case, so nothing is sent to BuglyLog.
     */
    private static final int LogLevelError = 1;
    private static final int LogLevelWarn = 2;
    private static final int LogLevelInfo = 3;
    private static final int LogLevelDebug = 4;
    private static final int LogLevelVerbose = 5;

    @Override
    public void init() {
        MSDKLog.d("init invoked");

        // 首先判定appID是否存在
        String buglyAppID = IT.getConfig(BUGLY_APP_ID,
                "");
        // Without an app ID, init returns before anything is configured. CrashReport is then never
        // started and no sensitive-info observer is registered.
        if (IT.isEmpty(buglyAppID)) {
            MSDKLog.e("Bugly init failed, need app id");
            return;
        }

        // Bugly is given the application context rather than the activity itself.
        Activity activity = MSDKPlatform.getActivity();
        Context context = activity.getApplicationContext();

        // 配置策略
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Reports are delayed by BUGLY_REPORT_DELAY, which is 5 * 1000 = 5000 ms.
        strategy.setAppReportDelay(BUGLY_REPORT_DELAY);
        // 是否关闭Error类型错误上报(java.lang.Error)
        strategy.setCloseErrorCallback(
                IT.getConfig(BUGLY_CLOSE_ERROR_CALLBACK_ANDROID, false));

        // Crash 回调
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

            // Called while Bugly handles a crash, and the returned map is attached to that report.
            // It is synchronized so that crashes on several threads build their maps one at a
            // time.
            @Override
            synchronized public Map<String, String> onCrashHandleStart(int crashType,
                                                          String errorType,
                                                          String errorMessage,
                                                          String errorStack) {

                String crashTypeName;
                // The type label is used only in the log line below. Any code other than 0 to 3 is
                // labelled "unknown".
                switch (crashType) {
                    case 1:
                        crashTypeName = "JAVA_CATCH";
                        break;
                    case 0:
                        crashTypeName = "JAVA_CRASH";
                        break;
                    case 2:
                        crashTypeName = "JAVA_NATIVE";
                        break;
                    case 3:
                        crashTypeName = "JAVA_U3D";
                        break;
                    default:
                        crashTypeName = "unknown";
                        break;
                }

                MSDKLog.d("Crash happen"
                        + " type : " + crashType
                        + ", typeName : " + crashTypeName
                        + ", errorType : " + errorType
                        + ", errorMessage : " + errorMessage
                        + ", errorStack: " + errorStack);

                // Starts from the base callback's map and replaces null with an empty HashMap, so
                // the put below always has a map to write into.
                Map<String, String> buglyExtMap = super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);

                if (buglyExtMap == null) {
                    buglyExtMap = new HashMap<String, String>();
                }

                // 上报附加的崩溃信息
                try {
                    // Any exception here, including a null message failing on length(), is logged
                    // and caught. The report still goes out with the map built so far.
                    String attachmentMessage = MSDKCrash.attachmentMessageForException();
                    if(attachmentMessage.length() > 0) {
                        MSDKLog.d("bugly extra message report ok, message : "
                                + attachmentMessage);
                        // Non-empty text is stored under "extmsg". An empty string adds no key at
                        // all.
                        buglyExtMap.put("extmsg", attachmentMessage);

                    } else {
                        MSDKLog.d("bugly extra message is empty");
                    }
                } catch (Exception e) {
                    MSDKLog.e("onCrashHandleStart extra message report error, message : "
                            + e.getMessage());
                }

                return buglyExtMap;
            }

            // Supplies binary extra data for the same crash. A null array, an empty array and any
            // exception all return null, which means no binary attachment.
            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                try {
                    byte[] buglyExtBinaryMessage = MSDKCrash.attachmentForException();

                    if(buglyExtBinaryMessage != null && buglyExtBinaryMessage.length > 0) {
                        MSDKLog.d("bugly extraBinaryMessage datas report ok");
                        return buglyExtBinaryMessage;
                    } else {
                        MSDKLog.d("bugly extraBinaryMessage datas is empty");
                        return null;
                    }
                } catch (Exception e) {
                    MSDKLog.e("onCrashHandleStart2GetExtraDatas exception, message : "
                            + e.getMessage());
                    return null;
                }
            }
        });

        // 设置APPVersion
        String buglyAppVersion = IT.getConfig(BUGLY_APP_VERSION, "");
        // A configured version wins. Otherwise the package's versionName and versionCode are used,
        // as built by getAppVersionNameAndCode.
        if (IT.isNonEmpty(buglyAppVersion)) {
            strategy.setAppVersion(buglyAppVersion);
            MSDKLog.d("BuglyStat setAppVersion buglyAppVersion : " + buglyAppVersion);
        } else {
            String defaultVersion = getAppVersionNameAndCode(context);
            strategy.setAppVersion(defaultVersion);
            MSDKLog.d("BuglyStat setAppVersion defaultVersion : " + defaultVersion);
        }

        // 设置渠道
        strategy.setAppChannel(IT.getConfigChannelID(""));

        // 是否打开日志
        boolean buglyLogEnable = IT.getDebugConfig(BUGLY_LOG_ENABLE, false);

        // 设置MSDK中敏感信息的采集开关
        setCouldCollectSensitiveInfo(MSDKSensitive.getCouldCollectSensitiveInfo());
        // 设置MSDK中收集到的敏感信息
        setSensitiveInfo(MSDKSensitive.getSensitiveInfo());

        // Registers this instance with MSDKSensitive for later sensitive-info changes, after the
        // two calls above have applied the current values.
        MSDKSensitive.RegistSensitiveObserver(this);

        // 初始化
        CrashReport.initCrashReport(context, buglyAppID, buglyLogEnable, strategy);

        // 设置用户标识， 游戏开发者的业务userID
        String openId = getOpenId();
        // openId is "" when there is no login result or no openID yet, so the Bugly user ID starts
        // out blank until it is set again.
        MSDKLog.d("Bugly setUserId with: " + openId);
         setUserId(openId);

        // 设置上报地址
        String reportUrl = IT.getConfig(BUGLY_REPORT_URL,
                "");
        CrashReport.setServerUrl(reportUrl);
        MSDKLog.d("setServerUrl with " + BUGLY_REPORT_URL + " : " + reportUrl);

        // 上报 bugly
        IT.reportPlugin("5.31.000", "Bugly",
                CrashReport.getBuglyVersion(context), null, null);
    }

    @Override
    public void logInfo(int level, String tag, String log) {
        MSDKLog.d("logInfo invoked, level : " + level
                + ", tag : " + tag
                + ", log : " + log);

        // Each known level goes to the BuglyLog call of the same severity. Any other level reaches
        // default and appears only in the MSDKLog line above.
        switch (level) {
            case LogLevelDebug: {
                BuglyLog.d(tag, log);
                break;
            }
            case LogLevelInfo: {
                BuglyLog.i(tag, log);
                break;
            }
            case LogLevelWarn: {
                BuglyLog.w(tag, log);
                break;
            }
            case LogLevelError: {
                BuglyLog.e(tag, log);
                break;
            }
            case LogLevelVerbose: {
                BuglyLog.v(tag, log);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void setUserValue(String key, String value) {
        MSDKLog.d("setUserValue invoked"
                + ", key : " + key
                + ", value : " + value);
        // putUserData needs the application context, which is reached through the current
        // activity.
        Activity activity = MSDKPlatform.getActivity();
        Context context = activity.getApplicationContext();
        CrashReport.putUserData(context, key, value);
    }

    @Override
    public void setUserId(String uid) {
        // Null is turned into "" before it reaches CrashReport. This matches what getOpenId
        // returns when no one is logged in.
        if (uid == null) {
            uid = "";
        }
        // 设置用户标识， 游戏开发者的业务userID
        CrashReport.setUserId(uid);
        MSDKLog.d("set user id as " + uid);
    }

    /**
     * 关闭Bugly的实时崩溃上报
     *
     */
    public void closeCrashReport() {
        MSDKLog.d("closeCrashReport called");
        // Stops Bugly's crash reporting through CrashReport. No method in this class turns it back
        // on.
        CrashReport.closeCrashReport();
    }

    /**
     * Builds "versionName.versionCode". For example, versionName "2.3" with versionCode 15 gives
     * "2.3.15". A lookup failure leaves versionName empty, so the method returns "1.0". A
     * versionCode of 0 keeps the plain name.
     */
    private String getAppVersionNameAndCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MSDKLog.d(" getAppVersionNameAndCode exception : " + e.getMessage());
        }
        // 如果version未配置, 以1.0作为缺省.
        if (IT.isEmpty(versionName)) {
            MSDKLog.e(" BuglyCrash "
                    + "versionName is null, plz check! ");
            return "1.0";
        }
        // add versionCode
        if (versionCode != 0) {
            versionName += ("." + versionCode);
        }
        return versionName;
    }

    /**
     * Returns the logged-in openID, or "" when there is none; it never returns null.
     */
    private String getOpenId() {
        MSDKLoginRet loginRet = MSDKLogin.getLoginRet();
        String openId = null;
        if (loginRet != null && IT.isNonEmpty(loginRet.openID)) {
            openId = loginRet.openID;
        }
        return openId == null ? "" : openId;
    }

    @Override
    public void reportException(int crashType,
                                String errorType,
                                String errorMessage,
                                String errorStack,
                                HashMap<String, String> extMsg) {
        MSDKLog.d("Bugly Crash reportException"
                + " type : " + crashType
                + " , exceptionName : " + errorType
                + " , exceptionMsg : " + errorMessage
                + " , exceptionStack : " + errorStack
                + " , extInfo : " + extMsg);

        // Sends a manually reported exception straight to CrashReport, passing extMsg through
        // unchanged as its extra data.
        CrashReport.postException(crashType,
                errorType,
                errorMessage,
                errorStack,
                extMsg);
    }

    /**
     * Applies the privacy switch to Bugly. In the same call it sets the device model to
     * IT.getModel() when collection is allowed, and to "" when it is not.
     */
    @Override
    public void setCouldCollectSensitiveInfo(boolean can) {
        MSDKLog.d("Bugly Crash setCouldCollectSensitiveInfo called: " + can);

        Activity activity = MSDKPlatform.getActivity();
        Context context = activity.getApplicationContext();

        // 控制是否采集敏感信息
        // 第二个参数参数表示是否采集敏感信息，true：采集，false：不采集
        CrashReport.setCollectPrivacyInfo(context, can);

        // 设置Model
        String sysModel = IT.getModel();

        MSDKLog.d("Bugly Crash set model: "  + sysModel);
        CrashReport.setDeviceModel(context, can ? sysModel : "");
    }

    @Override
    public void setSensitiveInfo(String info) {
        MSDKLog.d("Bugly Crash setSensitiveInfo: " + info);
        // Null or empty info returns early and leaves the device model as it was set before.
        if (!IT.isNonEmpty(info)) {
            MSDKLog.d("SensitiveInfo is empty!");
            return;
        }

        try {
            Activity activity = MSDKPlatform.getActivity();
            Context context = activity.getApplicationContext();

            // info must be a JSON object string. A parse failure is caught below and leaves Bugly
            // unchanged, and a JSON without "Model" changes nothing either.
            JSONObject jsonObject = new JSONObject(info);
            if (jsonObject.has(MSDK_BUGLY_MODEL_KEY)) {
                String model = jsonObject.getString(MSDK_BUGLY_MODEL_KEY);

                // The switch is read live from MSDKSensitive, so the model is blanked whenever
                // collection is currently off. For example, {"Model":"X"} with collection off sets
                // the model to "".
                boolean couldCollect = MSDKSensitive.getCouldCollectSensitiveInfo();

                MSDKLog.d("couldCollect: " + couldCollect + ", Set Model to Bugly: " + model);

                CrashReport.setDeviceModel(context, couldCollect ? model : "");
            }
        } catch (JSONException e) {
            MSDKLog.e("Bugly Crash setSensitiveInfo error: " + e.getMessage());
        }
    }
}
