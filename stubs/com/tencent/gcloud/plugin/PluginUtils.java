/*
 * Stand-in for the GCloud SDK's library loader. An SDK library that is not on this machine is
 * logged, not thrown.
 */
package com.tencent.gcloud.plugin;

import android.util.Log;

public class PluginUtils {
    public static void loadLibrary(String libName) {
        try {
            System.loadLibrary(libName);
            Log.i("PluginUtils", "loaded " + libName);
        } catch (UnsatisfiedLinkError e) {
            Log.w("PluginUtils", "library not available: " + libName);
        }
    }
}
