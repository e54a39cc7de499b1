/*
 * Hosts the game engine in an Android activity. onCreate initializes the engine through a
 * ClientAdapter and tunes the VM heap. Later lifecycle callbacks pause, resume or reset the engine
 * screen, and key presses go to the adapter's main view. onDestroy always resets the engine and
 * frees engine resources, and it releases the engine and ends the process only after requestExit
 * has set both flags.
 */
package com.tencent.qqgame.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.qqgame.engine.core.GameEngine;
import com.tencent.qqgame.engine.common.EngineResources;
import com.tencent.qqgame.client.adapter.ClientAdapter;

import dalvik.system.VMRuntime;

public class JaltaLioActivity extends Activity {

    /**
     * Set only by requestExit; while false, a destroy keeps the engine instance alive.
     */
    private boolean shouldReleaseEngine;
    private boolean shouldExitProcess;

    // Finishes the activity; onDestroy then releases the engine and ends the process.
    public void requestExit() {
        shouldReleaseEngine = true;
        shouldExitProcess = true;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngine.init(new ClientAdapter(this));
        VMRuntime.getRuntime().setTargetHeapUtilization(0.75F);
        // 6291456 bytes is 6 MiB (6 × 1024 × 1024).
        VMRuntime.getRuntime().setMinimumHeapSize(6291456L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameEngine.getInstance().reset();
        EngineResources.releaseAll();
        if (shouldReleaseEngine) {
        	GameEngine.getInstance().release();
        }

        if (shouldExitProcess) {
            System.exit(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The main view's result is returned unchanged, so it alone decides whether the key counts
        // as handled.
        return ClientAdapter.getInstance().getMainView().onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameEngine.getInstance().getScreen().pause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the stopped activity comes back, before onStart calls handleStart.
        GameEngine.getInstance().reset();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameEngine.getInstance().getScreen().resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ClientAdapter.getInstance().handleStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
