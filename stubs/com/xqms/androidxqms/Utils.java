/*
 * Stand-in for a third-party chess-AI engine (not rebuilt). Its key check is a licence check and
 * always refuses, so the engine never opens, and its reply says so. Its calls are logged (tag "xqms").
 */
package com.xqms.androidxqms;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
    private static final String TAG = "xqms";
    private static final String NOT_OPEN = "engine not open: no valid key";
    private static boolean keyAccepted = false;
    private static boolean open = false;
    private static String reply = NOT_OPEN;

    /** The request the engine's key is issued for: a digest of the caller's string. */
    public static String EngineGetInitKey(String getKey) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(String.valueOf(getKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static boolean EngineSetKey(String key) {
        keyAccepted = false;
        Log.i(TAG, "key refused");
        return keyAccepted;
    }

    public static synchronized boolean EngineOpen() {
        open = keyAccepted;
        reply = open ? "" : NOT_OPEN;
        Log.i(TAG, "open: " + open);
        return open;
    }

    public static synchronized void EngineClose() {
        open = false;
        reply = NOT_OPEN;
        Log.i(TAG, "close");
    }

    public static synchronized void EngineSend(String text, String userid, String img) {
        Log.i(TAG, "send " + text + " from " + userid + (open ? "" : " (not open)"));
        if (!open) reply = NOT_OPEN;
    }

    public static synchronized String EngineReply() {
        return reply;
    }
}
