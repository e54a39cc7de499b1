package com.tencent.gles;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * The view the native engine draws into. Making it starts the engine's thread, which hands the
 * engine its JNIInterface; pausing and resuming the view tell the engine.
 */
public class GLSurfaceView extends View {
	private GLThread mGLThread;

	public GLSurfaceView(Context context) {
		super(context);
		mGLThread = new GLThread((Activity) context, this);
		mGLThread.start();
	}

	public GLThread getGLThread() {
		return mGLThread;
	}

	public void onPause() {
		mGLThread.onPause();
	}

	public void onResume() {
		mGLThread.onResume();
	}
}
