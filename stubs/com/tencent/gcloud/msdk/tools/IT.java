/*
 * Stand-in for MSDK's tool box (a sign-in and game-service SDK, not rebuilt). Its config is the
 * application's meta-data; each result handed to it for the game is recorded in the log, tag "IT",
 * as "onPluginRetCallback <method id> #<sequence id> <result>".
 */
package com.tencent.gcloud.msdk.tools;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.atomic.AtomicLong;

public class IT {
    private static final AtomicLong sequence = new AtomicLong();

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static long createSequenceId() {
        return sequence.incrementAndGet();
    }

    public static boolean getConfig(String key, boolean defaultValue) {
        Application app = ActivityThread.currentApplication();
        try {
            Bundle metaData = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? defaultValue : metaData.getBoolean(key, defaultValue);
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }

    public static void onPluginRetCallback(int methodID, Object ret, long sequenceId) {
        Log.i("IT", "onPluginRetCallback " + methodID + " #" + sequenceId + " " + ret);
    }
}
