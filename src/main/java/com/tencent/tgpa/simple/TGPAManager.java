/*
 * Initializes the SDK once and sends its reports. init caches the application context and turns on
 * file logging when a log file exists. It enables debug mode from a debug file or the cloud
 * config, checks whether TDM is available and loads a local cloud config. It then starts a config
 * update when one is due and reports an init event. reportUserInfo and getXID need the context
 * cached by init and only log an error without it. State is kept in static fields of the helper
 * classes.
 */
package com.tencent.tgpa.simple;

import tgpa.sdk.internal.base.cloud.CloudConfigUpdater;
import tgpa.sdk.internal.base.config.DebugConfig;
import tgpa.sdk.internal.base.constant.FileNames;
import tgpa.sdk.internal.base.constant.ReportEvent;
import tgpa.sdk.internal.base.env.SdkEnv;
import tgpa.sdk.internal.base.report.ReportParamUtils;
import tgpa.sdk.internal.base.report.Reporter;
import tgpa.sdk.internal.base.report.SdkLogger;

import android.content.Context;
import android.util.Log;

import com.tencent.tgpa.simple.cloud.CloudConfig;
import com.tencent.tgpa.simple.gradish.GradishWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TGPAManager {
    /**
     * The debug and log flags are applied before init, so they take effect even if init then
     * rejects a repeated call or a null context.
     */
    public static void init(Context context, boolean debugMode, boolean logAble) {
        if(debugMode) {
            enableDebugMode();
        }

        if(logAble) {
            setLogAble(true);
        }

        init(context);
    }

    public static void init(Context context) {
        // initialized is set only at the end of a full run, so any later call just logs and
        // returns.
        if(DebugConfig.initialized) {
            Log.e("TGPA", "Init: sdk has inited.");
        } else if(context == null) {
            Log.e("TGPA", "Init: context is null.");
        } else {
            // The application context is cached in place of the given one, so an Activity passed
            // in is not kept by SdkEnv.
            SdkEnv.context = context.getApplicationContext(); //获取并缓存全局context
            String workDir = SdkEnv.getWorkDir();
            String logFilePath = workDir + "/" + FileNames.LOG_FILE;
            boolean logFileFound;
            if(logFilePath == null) {
                logFileFound = false;
            } else {
                File logFile = new File(logFilePath);
                // File logging is opt-in: it turns on only if this file already exists and is
                // readable.
                if(logFile.exists() && logFile.canRead()) {
                    SdkLogger.fileLogEnabled = true;

                    try {
                        long fileLength = logFile.length();
                        if(fileLength > 10485760L) { //日志文件超过10MB时重新创建
                            logFile.delete();
                            logFile.createNewFile();
                        }

                        // Opened in append mode, so entries build up across runs until the size
                        // check resets the file.
                        SdkLogger.fileStream = new FileOutputStream(logFile,true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure while resetting or opening the file turns file logging off
                        // again, so logFileFound below is false.
                        SdkLogger.fileLogEnabled = false;
                    }
                }

                logFileFound = SdkLogger.fileLogEnabled;
            }

            if(logFileFound) {
                SdkLogger.log("TGPA", "found log file. print log to vmpdebug.log.");
            }

            String debugFilePath = workDir + "/" + FileNames.DEBUG_FILE;
            boolean debugFileFound = SdkEnv.fileExists(debugFilePath);
            if(debugFileFound) {
                SdkLogger.log("TGPA", "found debug file. use debug mode.");
                DebugConfig.debugMode = true;
            }

            // This reads whatever CloudConfig holds at this point, before the local config file
            // further down is parsed.
            if(CloudConfig.getInstance().feature.debugMode) {
                SdkLogger.log("TGPA", "cloud config is debug mode. ");
                DebugConfig.debugMode = true; //打开调试模式
            }

            Reporter.tdmChecker = new Reporter.TdmChecker(null); //检测tdm是否可用
            if(Reporter.tdmChecker.isAvailable()) {
                Log.d("TGPA_Report", "checkTDM: tdm is available in this app.");
                Reporter.tdmAvailable = true;
            } else {
                // When TDM is unavailable the checker is cleared as well, so tdmAvailable is false
                // and tdmChecker is null together.
                Reporter.tdmAvailable = false;
                Reporter.tdmChecker = null;
                Log.d("TGPA_Report", "checkTDM: tdm is not available in this app.");
                Log.d("TGPA_Report", "No report sdk is available, use self report.");
            }

            String configPath = SdkEnv.getWorkDir() + File.separator + "vmpcloudconfig.json";
            boolean configFound = SdkEnv.fileExists(configPath);
            if(configFound) {
                try {
                    SdkLogger.log("TGPA", "start to load local config . ");
                    String content = SdkEnv.readFile(configPath);
                    boolean parsed = CloudConfig.getInstance().parseCloudConfig(content);
                    String result;
                    if(parsed) {
                        result = "parse local cloud config parse success.";
                    } else {
                        result = "parse local cloud config parse exception, ple check it\'s content.";
                    }

                    SdkLogger.log("TGPA", result);
                } catch (Exception e) {
                    e.printStackTrace();
                    SdkLogger.log("TGPA", "read local cloud config exception.");
                }
            } else {
                SdkLogger.log("TGPA", "no local cloud config was found.");
            }

            long lastUpdateTime = CloudConfigUpdater.lastUpdateTime;
            //首次或距上次超过6小时时启动更新任务
            if(lastUpdateTime == 0L || System.currentTimeMillis() - lastUpdateTime > 21600000L) {
                // For example, if lastUpdateTime is 0 the task always starts; if it was set 5
                // hours ago, the gap is below 21600000 ms and no task starts.
                CloudConfigUpdater.lastUpdateTime = System.currentTimeMillis();
                Thread updateThread = new Thread(new CloudConfigUpdater.UpdateTask(null));
                updateThread.start();
            }

            HashMap<String, String> params = new HashMap<>();
            // Common params go in first, then the three flags; each flag reads "-1" while
            // GradishWrapper holds no raw value of the required length.
            ReportParamUtils.appendCommonParams(params);
            params.put("flag1",String.valueOf(GradishWrapper.getFlag1()));
            params.put("flag2",String.valueOf(GradishWrapper.getFlag2()));
            params.put("flagL2",String.valueOf(GradishWrapper.getFlagL2()));

            Reporter.report(ReportEvent.VMP_INIT, Reporter.ReportMode.ReportNow, params); //立即上报
            DebugConfig.initialized = true;
        }
    }

    /**
     * Sends caller-supplied data as a unique-ID event only after init has cached a context, only
     * for a non-empty map, and only when the cloud config enables xid.
     */
    public static void reportUserInfo(HashMap<String, String> userInfo) {
        if(SdkEnv.context == null) {
            SdkLogger.logError("TGPA", "context is null, you should init first.");
        } else if(userInfo != null && userInfo.size() > 0) {
            boolean xidEnabled = CloudConfig.getInstance().feature.xidEnabled;
            if(xidEnabled) {
                HashMap<String, String> params = new HashMap<>();
                Iterator<Map.Entry<String, String>> iterator = userInfo.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    // String.valueOf turns null keys or values into the string "null" rather than
                    // failing.
                    String key = String.valueOf(entry.getKey());
                    String value = String.valueOf(entry.getValue());
                    params.put(key, value);
                }
                // These are added after the user entries, so common and flag params overwrite user
                // keys that have the same names.
                ReportParamUtils.appendCommonParams(params);
                params.put("flag1",String.valueOf(GradishWrapper.getFlag1()));
                params.put("flag2",String.valueOf(GradishWrapper.getFlag2()));
                params.put("flagL2",String.valueOf(GradishWrapper.getFlagL2()));
                Reporter.report(ReportEvent.VMP_REPORT_UNIQUE_ID, Reporter.ReportMode.ReportNow, params); //立即上报
            } else {
                SdkLogger.logError("TGPA_XID", "xid func is not open in cloud.");
            }
        } else {
            SdkLogger.logError("TGPA", "you should send some user data.");
        }
    }

    /**
     * Returns "-1" before init; otherwise it runs the native initialization while xidRaw is null
     * and returns the parsed XID, which is "-11" or "-12" when the raw value is missing or has the
     * wrong length.
     */
    public static String getXID() {
        Context context = SdkEnv.context;
        if(context == null) {
            SdkLogger.logError("TGPA", "context is null, you should init first.");
            return "-1";
        } else {
            if(GradishWrapper.xidRaw == null) {
                new GradishWrapper().initialize(context);
            }

            return GradishWrapper.getXid();
        }
    }

    public static void setLogAble(boolean logAble) {
        if(logAble) {
            // Passing false leaves the current level unchanged; nothing here lowers it.
            SdkLogger.logLevel = 7;
        }
    }

    public static void enableDebugMode() {
        DebugConfig.debugMode = true;
    }
}
