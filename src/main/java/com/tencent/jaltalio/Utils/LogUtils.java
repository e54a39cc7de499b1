/*
 * Static front for four native log levels. Each static method forwards its string to the matching
 * native instance method on one shared LogUtils.
 */
package com.tencent.jaltalio.Utils;

public class LogUtils {
    /**
     * Created when the class loads, so the static methods always have a receiver for the native
     * instance calls.
     */
    static private LogUtils instance = new LogUtils();

    public static void log(String str) {
        instance.jniLogUtilsLog(str);
    }

    public static void info(String str) {
        instance.jniLogUtilsInfo(str);
    }

    public static void warn(String str) {
        instance.jniLogUtilsWarn(str);
    }

    public static void error(String str) {
        instance.jniLogUtilsError(str);
    }

    public native void jniLogUtilsLog(String str);

    public native void jniLogUtilsInfo(String str);

    public native void jniLogUtilsWarn(String str);

    public native void jniLogUtilsError(String str);
}
