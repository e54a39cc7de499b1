/*
 * Stand-in for the GCloud SDK's lifecycle hub (a sign-in and game-service SDK, not rebuilt). It
 * keeps the observers it could create by class name and passes each lifecycle call on to them.
 */
package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GCloudAppLifecycle {
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();
    private static final String TAG = "GCloudAppLifecycle";

    /** What an observer of the app's lifecycle receives. */
    public interface Observer {
        default void onCreate(Activity activity, Bundle savedInstanceState) {}
        default void onStart() {}
        default void onRestart() {}
        default void onResume() {}
        default void onPause() {}
        default void onStop() {}
        default void onDestroy() {}
        default void onNewIntent(Intent intent) {}
        default void onActivityResult(int requestCode, int resultCode, Intent data) {}
        default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
    }

    private final List<Observer> observers = new ArrayList<>();

    public void addObserverByName(String className) {
        try {
            observers.add((Observer) Class.forName(className).getDeclaredConstructor().newInstance());
            Log.i(TAG, "observer added: " + className);
        } catch (Exception e) {
            Log.w(TAG, "observer not available: " + className);
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        for (Observer o : observers) o.onCreate(activity, savedInstanceState);
    }

    public void onStart() {
        Log.i(TAG, "onStart");
        for (Observer o : observers) o.onStart();
    }

    public void onRestart() {
        Log.i(TAG, "onRestart");
        for (Observer o : observers) o.onRestart();
    }

    public void onResume() {
        Log.i(TAG, "onResume");
        for (Observer o : observers) o.onResume();
    }

    public void onPause() {
        Log.i(TAG, "onPause");
        for (Observer o : observers) o.onPause();
    }

    public void onStop() {
        Log.i(TAG, "onStop");
        for (Observer o : observers) o.onStop();
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        for (Observer o : observers) o.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
        for (Observer o : observers) o.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + "," + resultCode);
        for (Observer o : observers) o.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode);
        for (Observer o : observers) o.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
