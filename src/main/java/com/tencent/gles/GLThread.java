/*
 * Runs the native engine on its own thread. run first hands the engine its JNIInterface through
 * ufoInit, then loops: it takes queued Runnables in first-in, first-out order under this thread's
 * monitor and runs each one outside the lock. The on* methods may be called from any thread; each
 * wraps one native call in a Runnable and queues it. setDone ends the loop, and events still
 * queued at that point are dropped.
 */
package com.tencent.gles;

import android.app.Activity;

import com.tencent.jni.JNIInterface;

import java.util.ArrayList;

/**
 * The native engine's thread. It hands the engine its JNIInterface (made here, on the UI thread
 * that makes the view), then passes the screen's input and pause/resume to the engine in order
 * until it is done.
 */
public class GLThread extends Thread {
	/**
	 * Built in the constructor on the thread that creates the view, and used only once, by ufoInit
	 * at the start of run.
	 */
	private JNIInterface mJNIInterface;
	/**
	 * Guarded by this object's monitor. It is only touched inside synchronized code.
	 */
	private ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();
	/**
	 * Volatile so that hasEngineInited, read from other threads without the lock, sees the write
	 * made in run.
	 */
	private volatile boolean mEngineInited = false;
	private boolean mDone = false;
	private boolean mKeepHandleOnPause = false;

	GLThread(Activity activity, GLSurfaceView view) {
		super("GLThread");
		mJNIInterface = new JNIInterface(activity, this, view);
	}

	public void run() {
		// Input queued before ufoInit returns waits in the queue, so the engine never gets an
		// event before it is initialised.
		ufoInit(mJNIInterface);
		mEngineInited = true;
		while (true) {
			Runnable event;
			synchronized (this) {
				// Checked in a loop so that a spurious wakeup, or a notifyAll with nothing queued,
				// goes back to waiting.
				while (!mDone && mEventQueue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				// mDone is tested before the queue is read, so once done is set, pending events
				// are never run.
				if (mDone)
					return;
				event = mEventQueue.remove(0);
			}
			// Runs outside the lock, so threads queueing input are not blocked while a native call
			// runs.
			event.run();
		}
	}

	private synchronized void queueEvent(Runnable event) {
		mEventQueue.add(event);
		notifyAll();
	}

	public boolean hasEngineInited() {
		return mEngineInited;
	}

	public synchronized void setDone(boolean done) {
		mDone = done;
		notifyAll();
	}

	public synchronized void setKeepHandleOnPause(boolean keep) {
		mKeepHandleOnPause = keep;
	}

	public synchronized void onPause() {
		// The flag is read when the pause is queued, not when it runs. A later
		// setKeepHandleOnPause does not change a pause that is already queued.
		final boolean keep = mKeepHandleOnPause;
		queueEvent(new Runnable() {
			public void run() {
				ufoPause(keep);
			}
		});
	}

	public void onResume() {
		queueEvent(new Runnable() {
			public void run() {
				ufoResume();
			}
		});
	}

	public void onKeysDown(final int keyCode) {
		queueEvent(new Runnable() {
			public void run() {
				ufoKeyDown(keyCode);
			}
		});
	}

	public void onKeysUp(final int keyCode) {
		queueEvent(new Runnable() {
			public void run() {
				ufoKeyUp(keyCode);
			}
		});
	}

	public void onTouchDown(final int x, final int y, final int id) {
		queueEvent(new Runnable() {
			public void run() {
				ufoTouchDown(x, y, id);
			}
		});
	}

	public void onTouchMove(final int x, final int y, final int id) {
		queueEvent(new Runnable() {
			public void run() {
				ufoTouchMove(x, y, id);
			}
		});
	}

	public void onTouchUp(final int x, final int y, final int id) {
		queueEvent(new Runnable() {
			public void run() {
				ufoTouchUp(x, y, id);
			}
		});
	}

	public void onAccelerometer(final float x, final float y, final float z, final double timestamp) {
		queueEvent(new Runnable() {
			public void run() {
				ufoAccelerometer(x, y, z, timestamp);
			}
		});
	}

	// the engine (libjaltalio)
	public static native int ufoGameVersion();
	public static native String ufoFileRootExt();
	public static native void ufoOnTextChanged(String key, String newText, String oldText);
	public static native void ufoInterfaceExCallback(int type, byte[] data);
	private static native void ufoInit(JNIInterface jniInterface);
	private static native void ufoPause(boolean keepHandle);
	private static native void ufoResume();
	private static native void ufoKeyDown(int keyCode);
	private static native void ufoKeyUp(int keyCode);
	private static native void ufoTouchDown(int x, int y, int id);
	private static native void ufoTouchMove(int x, int y, int id);
	private static native void ufoTouchUp(int x, int y, int id);
	private static native void ufoAccelerometer(float x, float y, float z, double timestamp);
}
