/*
 * Logger shaped like android.util.Log that sends each message to native jniPrintLog as "tag,msg"
 * or "tag,msg,throwable". The DEBUG constant gates every call. The level is not passed on, so all
 * levels produce identical output. FormatLogText is a separate helper that prefixes the current
 * local time and a type.
 */
package com.tencent.jaltalio.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {
    private static final boolean DEBUG = true;

    public static String FormatLogText(String type, String message) {
        // SimpleDateFormat is not thread-safe, so a new one per call keeps concurrent callers
        // independent. For type "I" and message "ok" the result is the millisecond timestamp
        // followed by " I:ok".
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");//设置日期格式
        return df.format(new Date()) + " " + type + ":" + message;// new Date()为获取当前系统时间
    }

    public static void v(String tag, String msg) {
        if (DEBUG) {
            jniPrintLog(tag + "," + msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            // The Throwable is appended through string concatenation, which uses its toString:
            // class name and message, with no stack trace.
            jniPrintLog(tag + "," + msg + "," + tr);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            jniPrintLog(tag + "," + msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            jniPrintLog(tag + "," + msg + "," + tr);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            jniPrintLog(tag + "," + msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            jniPrintLog(tag + "," + msg + "," + tr);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            jniPrintLog(tag + "," + msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            jniPrintLog(tag + "," + msg + "," + tr);
        }
    }

    public static void w(String tag, Throwable tr) {
        if (DEBUG) {
            jniPrintLog(tag + "," + tr);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            jniPrintLog(tag + "," + msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            jniPrintLog(tag + "," + msg + "," + tr);
        }
    }

    private static native void jniPrintLog(String msg);
    public static native void AddReportItem(String id, String value, boolean immediate);

}
