/*
 * Stand-in for the cocos2d-x JS engine's bridge. The JS engine is not rebuilt: each string that
 * the game is told to evaluate is logged, so a run shows what the game was told.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        Log.i("JSB", "evalString: " + value);
        return 0;
    }
}
