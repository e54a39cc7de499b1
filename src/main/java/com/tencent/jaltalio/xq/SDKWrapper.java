/*
 * Gives the game activity a single shared object to forward its lifecycle and result callbacks to.
 * Each method ignores its arguments and writes one info line under the "SDKWrapper" tag, so calls
 * in any order are harmless.
 */
package com.tencent.jaltalio.xq;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

/**
 * The engine template's plug-in wrapper, which follows the game activity. This project has no
 * SDK plug-ins for it, so each call is only logged.
 */
public class SDKWrapper {
    private static final String TAG = "SDKWrapper";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final SDKWrapper INSTANCE = new SDKWrapper();

    public static SDKWrapper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Log.i(TAG, "init");
    }

    /**
     * The parameter is the platform's android.opengl.GLSurfaceView, not the engine's
     * com.tencent.gles view.
     */
    public void setGLSurfaceView(GLSurfaceView view, Context context) {
        Log.i(TAG, "setGLSurfaceView");
    }

    public void onStart() {
        Log.i(TAG, "onStart");
    }

    public void onRestart() {
        Log.i(TAG, "onRestart");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onStop() {
        Log.i(TAG, "onStop");
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two codes are logged; the result Intent is not read.
        Log.i(TAG, "onActivityResult " + requestCode + "," + resultCode);
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
    }

    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i(TAG, "onRestoreInstanceState");
    }
}
