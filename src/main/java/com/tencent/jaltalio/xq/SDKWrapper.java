package com.tencent.jaltalio.xq;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine template's plug-in wrapper: it keeps the context and the GL view and passes each
 * activity call on to the SDK plug-ins it holds. This project holds none.
 */
public class SDKWrapper {
    private static final String TAG = "SDKWrapper";
    private static final SDKWrapper INSTANCE = new SDKWrapper();

    /** An SDK plug-in that follows the game activity. */
    public interface SDKClass {
        default void init(Context context) {}
        default void setGLSurfaceView(GLSurfaceView view) {}
        default void onStart() {}
        default void onRestart() {}
        default void onResume() {}
        default void onPause() {}
        default void onStop() {}
        default void onDestroy() {}
        default void onActivityResult(int requestCode, int resultCode, Intent data) {}
        default void onNewIntent(Intent intent) {}
        default void onBackPressed() {}
        default void onConfigurationChanged(Configuration newConfig) {}
        default void onSaveInstanceState(Bundle outState) {}
        default void onRestoreInstanceState(Bundle savedInstanceState) {}
    }

    private final List<SDKClass> sdkClasses = new ArrayList<>();
    private Context mContext;
    private GLSurfaceView mGLSurfaceView;

    public static SDKWrapper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Log.i(TAG, "init");
        mContext = context;
        for (SDKClass sdk : sdkClasses) sdk.init(context);
    }

    public void setGLSurfaceView(GLSurfaceView view, Context context) {
        Log.i(TAG, "setGLSurfaceView");
        mGLSurfaceView = view;
        mContext = context;
        for (SDKClass sdk : sdkClasses) sdk.setGLSurfaceView(view);
    }

    public void onStart() {
        Log.i(TAG, "onStart");
        for (SDKClass sdk : sdkClasses) sdk.onStart();
    }

    public void onRestart() {
        Log.i(TAG, "onRestart");
        for (SDKClass sdk : sdkClasses) sdk.onRestart();
    }

    public void onResume() {
        Log.i(TAG, "onResume");
        for (SDKClass sdk : sdkClasses) sdk.onResume();
    }

    public void onPause() {
        Log.i(TAG, "onPause");
        for (SDKClass sdk : sdkClasses) sdk.onPause();
    }

    public void onStop() {
        Log.i(TAG, "onStop");
        for (SDKClass sdk : sdkClasses) sdk.onStop();
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        for (SDKClass sdk : sdkClasses) sdk.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + "," + resultCode);
        for (SDKClass sdk : sdkClasses) sdk.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
        for (SDKClass sdk : sdkClasses) sdk.onNewIntent(intent);
    }

    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        for (SDKClass sdk : sdkClasses) sdk.onBackPressed();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
        for (SDKClass sdk : sdkClasses) sdk.onConfigurationChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
        for (SDKClass sdk : sdkClasses) sdk.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i(TAG, "onRestoreInstanceState");
        for (SDKClass sdk : sdkClasses) sdk.onRestoreInstanceState(savedInstanceState);
    }
}
