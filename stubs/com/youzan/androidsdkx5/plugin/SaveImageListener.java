/* Stand-in for the Youzan shop SDK (not served by any reachable registry): long-press on the page. */
package com.youzan.androidsdkx5.plugin;

import android.content.ActivityNotFoundException;

import com.tencent.smtt.sdk.WebView;

public interface SaveImageListener {
    boolean onSaveImage(WebView.HitTestResult result) throws ActivityNotFoundException;
}
