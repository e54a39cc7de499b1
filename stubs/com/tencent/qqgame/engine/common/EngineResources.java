/* Stand-in for the qqgame Java game engine's resource cache (an engine, not rebuilt). */
package com.tencent.qqgame.engine.common;

import android.util.Log;

public class EngineResources {
    public static void releaseAll() {
        Log.i("EngineResources", "releaseAll");
    }
}
