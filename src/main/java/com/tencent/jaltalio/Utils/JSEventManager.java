/*
 * Forwards events from Java to the Cocos JavaScript layer. dispatchEvent writes a cc.game.emit
 * call as source text and evaluates it on the GL thread of AppActivity.mInstance. The other
 * methods build the JSON payloads and take their event names from JSEvents. mInstance must already
 * be set before any dispatch.
 */
package com.tencent.jaltalio.Utils;

import com.tencent.jaltalio.xq.AppActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class JSEventManager {
    public static void dispatchEvent(final String name, final JSONObject data)
    {
        // Name and JSON go inside single quotes unescaped, so JS receives the payload as a string,
        // and neither value may contain a single quote. The leading checks make it a no-op until
        // cc.game exists.
        final String jsCode = String.format("window[\"cc\"] && cc.game && cc.game.emit('%s', '%s');", name, data.toString());
        Log.i("jsEvent,call code:", jsCode);
        // Evaluation is queued onto the GL thread, so the call returns before the JavaScript runs.
        AppActivity.mInstance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d("evalString", "Cocos2dxJavascriptJavaBridge.evalString begin");
                Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                Log.i("evalString","Cocos2dxJavascriptJavaBridge.evalString end!!");
            }
        });
    }

    public static void dispatchNavigationBarHeightChanged(final int safeTopHeight, final int safeBottomHeight)
    {
        // While paused the change is dropped, not queued, so JS only sees later changes.
        if(AppActivity.mInstance.isPaused()){
            return;
        }
        JSONObject data =  new JSONObject() ;
        try {
            // "height" repeats the bottom value alongside the explicit top and bottom keys.
            data.put("height", safeBottomHeight);
            data.put("safeTopHeight", safeTopHeight);
            data.put("safeBottomHeight", safeBottomHeight);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        dispatchEvent(JSEvents.NAVIGATION_BAR_HEIGHT_CHANGED, data);
    }

    public static void dispatchQuitYouZanWebView(){

        JSONObject data =  new JSONObject() ;

        dispatchEvent(JSEvents.QUIT_YOUZAN_WEBVIEW,data);

    }
}
