/*
 * Stand-in for the qqgame Java game engine (an engine, not rebuilt). It keeps the adapter it was
 * started with and its screen's paused state, and logs what it is asked to do.
 */
package com.tencent.qqgame.engine.core;

import android.util.Log;

import com.tencent.qqgame.client.adapter.ClientAdapter;

public class GameEngine {
    private static final String TAG = "GameEngine";
    private static GameEngine instance;
    private final ClientAdapter adapter;
    private final Screen screen = new Screen();

    private GameEngine(ClientAdapter adapter) {
        this.adapter = adapter;
    }

    public static void init(ClientAdapter adapter) {
        instance = new GameEngine(adapter);
        Log.i(TAG, "init");
    }

    public static GameEngine getInstance() {
        return instance;
    }

    public Screen getScreen() {
        return screen;
    }

    public void reset() {
        Log.i(TAG, "reset");
    }

    public void release() {
        Log.i(TAG, "release");
    }

    /** The engine's screen, which stops drawing while paused. */
    public static class Screen {
        private boolean paused;

        public void pause() {
            paused = true;
            Log.i(TAG, "screen paused");
        }

        public void resume() {
            paused = false;
            Log.i(TAG, "screen resumed");
        }
    }
}
