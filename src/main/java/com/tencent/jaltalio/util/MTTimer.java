/*
 * Runs periodic timers for native code. SetATimer schedules a repeating TimerTask on one shared
 * java.util.Timer thread. Each tick posts a message to sHandler, whose thread calls OnTimer, which
 * then queues nativeOnTimer onto the GL thread of the surface view. Init must run before any timer
 * fires, because it creates sHandler and stores the surface view. Pausing stalls ticks inside the
 * timer thread instead of cancelling them.
 */
package com.tencent.jaltalio.util;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MTTimer {

	private static MTTimer instance = new MTTimer();
	public static MTTimer GetInstance(){
		return instance;
	}
	private Cocos2dxGLSurfaceView mSurfaceView = null;
	/**
	 * Holds at most one task per event id, so KillATimer can cancel it.
	 */
	private SparseArray<TimerTask> mEventIDTaskMap = new SparseArray<TimerTask>();
	private final Timer mTimer = new Timer();
	/**
	 * Volatile because callers write it and the timer thread reads it.
	 */
	private volatile boolean mIsPause = false;
	private static native void nativeOnTimer(int event);
	
    private static final int HANDLER_ONTIMER = 0;
	
	public void Init(Cocos2dxGLSurfaceView surfaceView){
		mSurfaceView = surfaceView;
		// the handler is bound to the looper of the thread calling Init
		sHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case HANDLER_ONTIMER:
						// Event ids 100000, 100001 and 1 are not logged; all ids still reach
						// OnTimer.
						if(msg.arg1 != 100000 && msg.arg1 != 100001 && msg.arg1 != 1){
							android.util.Log.d("MTTimer", "sHandler event:" + msg.arg1);
						}
						OnTimer(msg.arg1);
						break;
				}
			}
		};
		mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
            }
        });
		mIsPause = false;
	}
	
	public static void SetTimer(int nIDEvent, int uElapse){
		if(null != instance){
			instance.SetATimer(nIDEvent, uElapse);
		}
	}
	
	public void SetATimer(final int nIDEvent, int uElapse){
		// Cancelling first means setting an existing id replaces its task rather than leaving two
		// running.
		KillTimer(nIDEvent);
		
		TimerTask task = new TimerTask(){
			@Override
			public void run() {
				// While paused, the shared timer thread sleeps in one-second steps, which also
				// delays every other timer's ticks.
				while(mIsPause){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						
					}
				}
				Message message = new Message();
				message.what = HANDLER_ONTIMER;
				message.arg1 = nIDEvent;
				sHandler.sendMessage(message);
			}
		};
		
		android.util.Log.d("MTTimer", "SetTimer :" + nIDEvent + " elapse :" + uElapse);
		mEventIDTaskMap.append(nIDEvent, task);
		// uElapse is in milliseconds for both the first delay and the fixed-delay period; a value
		// of zero or below makes schedule throw IllegalArgumentException.
		mTimer.schedule(task, uElapse, uElapse);
	}
	public static void KillTimer(int nIDEvent){
		if(null != instance){
			instance.KillATimer(nIDEvent);
		}
	}
	public void KillATimer(int nIDEvent){
		// Unknown ids are ignored. cancel stops future runs but does not interrupt a run already
		// in progress.
		if(null != mEventIDTaskMap.get(nIDEvent)){
			android.util.Log.d("MTTimer", "KillTimer :" + nIDEvent);
			TimerTask task = mEventIDTaskMap.get(nIDEvent);
			task.cancel();
			mEventIDTaskMap.remove(nIDEvent);
		}
	}
	
	public static void timerPause() {
		if(instance != null) {
			instance.OnPause();
		}
	}
	
	public void OnPause(){
		mIsPause = true;
	}
	
	public static void timerResume() {
		if(instance != null) {
			instance.OnResume();
		}
	}
	
	public void OnResume(){
		mIsPause = false;
	}
	
	public void OnTimer(final int nIDEvent){
		mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
  				if(nIDEvent != 100000 && nIDEvent != 100001 && nIDEvent != 1){
					android.util.Log.d("MTTimer", "nativeOnTimer event:" + nIDEvent);
				}
                MTTimer.nativeOnTimer(nIDEvent);
            }
        });
	}
	
    /**
     * Static and null until Init assigns it, so a tick firing before Init throws
     * NullPointerException on the timer thread.
     */
    static Handler sHandler;

}
