package com.tencent.qqgame.client.adapter;

import android.app.Activity;
import android.view.View;

/**
 * Connects the client's screen to the game engine: it holds the main view the engine plays in,
 * and shows it when the screen starts.
 */
public class ClientAdapter {
    private static ClientAdapter instance;
    private final Activity activity;
    private final View mainView;

    public ClientAdapter(Activity activity) {
        this.activity = activity;
        mainView = new View(activity);
        mainView.setFocusable(true);
        instance = this;
    }

    public static ClientAdapter getInstance() {
        return instance;
    }

    public View getMainView() {
        return mainView;
    }

    public void handleStart() {
        if (mainView.getParent() == null) {
            activity.setContentView(mainView);
        }
        mainView.requestFocus();
    }
}
