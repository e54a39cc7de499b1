/*
 * Unpacks the bundled resource archive onto external storage when the stored resource version
 * differs from the expected one, and only then builds the GL view. A Handler runs this in two
 * steps: message 1 starts the version check and any unzip, and message 2 dismisses the progress
 * dialog and calls initView. Because of this order, mGLSurfaceView stays null until the resources
 * are ready, and every input and lifecycle callback checks for null. Key, touch and accelerometer
 * input go to the GL thread only after its engine reports that it has started. Multi-touch reads
 * MotionEvent pointer data through reflective methods, which setMultiTouchEnabled looks up.
 */
package com.tencent.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.gles.GLSurfaceView;
import com.tencent.util.BaseResUtill;
import com.tencent.util.ZipUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActivityMain extends Activity {
	private Activity mActivity = this;
	private static final String str_cn_res_init = "正在初始化资源， 请稍等...";
	private static final String str_cn_no_sdcard = "未发现SDCard, 请安装好以后重新启动程序。";
	private static final String str_cn_no_space = "SDCard存储空间不够, 请释放存储空间以后重新启动程序。";
	private static final String str_cn_btn_ok = "确定";
	
	/**
	 * Holds the last position sent for one pointer id, so move events can skip pointers that have
	 * not moved.
	 */
	class TouchPoint{
		float x = 0.0f, y = 0.0f;
	};

	private GLSurfaceView mGLSurfaceView;

	private SensorManager mSensorManager;
	private Sensor mSensor;
	private SensorEventListener mSensorListener;
	private RelativeLayout mViewsContainer;
	/**
	 * Indexed by pointer id. It stays null until multi-touch is first enabled, and then gets 20
	 * entries that are kept even after multi-touch is turned off.
	 */
	private TouchPoint[] mTouchPoints = null;

	private ResHandler mResHandler = null;

	// whether multi-touch and the accelerometer are enabled
	private boolean mMultiTouchEnabled = false;
	private boolean mAccelerometerEnabled = false;
	
	/**
	 * These handles are set only by setMultiTouchEnabled(true). The multi-touch branch of
	 * onTouchEvent uses them and relies on that lookup having succeeded.
	 */
	private Class<?> mClassMotionEvent = null;
	private Method mMethodGetPointerId = null;
	private Method mMethodGetPointerCount = null;
	private Method mMethodGetX = null;
	private Method mMethodGetY = null;

	/**
	 * Created on the UI thread in onCreate, so handleMessage runs there. The worker thread sends
	 * message 2 back through it, so dismissing the dialog and building the view both happen on the
	 * UI thread.
	 */
	private class ResHandler extends Handler {
		private ProgressDialog mProgressDialog = null;
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int vserion = BaseResUtill.readGameVersion();
				// A mismatch between the saved version and BaseResUtill.gameVersion triggers a
				// fresh extraction. Unzipping runs off the UI thread while the progress dialog is
				// shown.
				if (vserion != BaseResUtill.gameVersion) {
					mProgressDialog = ProgressDialog
							.show(ActivityMain.this, null, str_cn_res_init);
					new Thread() {
						public void run() {
							boolean rs = false;
							try {
								// The res.jar asset is extracted under BaseResUtill.sSdcardPath +
								// "/" + BaseResUtill.sdAppRoot.
								InputStream is = getAssets().open("res.jar");
								rs = ZipUtil.unzip(is, BaseResUtill.sSdcardPath
										+ "/" + BaseResUtill.sdAppRoot);
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}

							// The version is saved only after a successful unzip, so a failed or
							// interrupted extraction is tried again on the next launch.
							if (rs == true) {
								BaseResUtill
										.saveGameVersion(BaseResUtill.gameVersion);
							}

							// Sent whether the unzip succeeded, failed or threw, so the view is
							// always built.
							mResHandler.sendEmptyMessage(2);
						}
					}.start();
				} else {
					// On a matching version no dialog is created, so mProgressDialog stays null
					// and message 2 goes straight to initView.
					mResHandler.sendEmptyMessage(2);
				}
			} else if (msg.what == 2) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				initView();
			}

		}
	}

	/**
	 * The GL surface becomes the content view, and a full-size RelativeLayout is layered over it.
	 * addView and removeView work on that container, so they need initView to have run first.
	 */
	private void initView() {
		mGLSurfaceView = new GLSurfaceView(this);
		setContentView(mGLSurfaceView);

		mViewsContainer = new RelativeLayout(this);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		addContentView(mViewsContainer, rl);
	}

	public void addView(View view, RelativeLayout.LayoutParams lp) {
		mViewsContainer.addView(view, lp);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hardware volume keys then adjust the music stream.
		mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Load native library.
		System.loadLibrary("gnustl_shared");
		// gnustl_shared is loaded first so that it is present when jaltalio loads.
		System.loadLibrary("jaltalio");

		BaseResUtill.initStaticData();

		// Neither storage dialog stops onCreate, and message 1 is still sent afterwards. Pressing
		// the button finishes the activity and kills the process.
		if (BaseResUtill.isSdPresent() == false) {
			AlertDialog dlg = new AlertDialog.Builder(this).setMessage(
					str_cn_no_sdcard).setPositiveButton(str_cn_btn_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).create();
			dlg.show();
		}
		if (BaseResUtill.isSpaceSurfficient() == false) {
			AlertDialog dlg = new AlertDialog.Builder(this)
					.setMessage(str_cn_no_space).setPositiveButton(
							str_cn_btn_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
									android.os.Process.killProcess(android.os.Process
											.myPid());
								}
							}).create();
			dlg.show();
		}

		if (mResHandler == null) {
			mResHandler = new ResHandler();
		}

		
		// Starts the resource sequence; nothing else builds the view.
		mResHandler.sendEmptyMessage(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Killing the process means a later launch starts in a new process and loads the native
		// libraries again.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mGLSurfaceView != null && mGLSurfaceView.getGLThread().hasEngineInited()) {
			mGLSurfaceView.getGLThread().onKeysDown(keyCode);
		}
		// MENU and BACK are reported as handled, so BACK never reaches the default handling. Other
		// keys fall through to super.
		return (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) ? true
				: super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mGLSurfaceView != null && mGLSurfaceView.getGLThread().hasEngineInited()) {
			mGLSurfaceView.getGLThread().onKeysUp(keyCode);
		}
		return super.onKeyUp(keyCode, event);
	}

	protected void onPause() {
		super.onPause();
		if (mGLSurfaceView != null) {
			mGLSurfaceView.onPause();
		}
		// The listener is registered only while resumed, and only when the accelerometer is
		// enabled. onResume registers it again.
		if (mAccelerometerEnabled) {
			mSensorManager.unregisterListener(mSensorListener, mSensor);
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Logs the marker string that onSaveInstanceState stored under "param".
		Log
				.e("onRestoreInstanceState called", savedInstanceState
						.getString("param"));
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGLSurfaceView != null) {
			mGLSurfaceView.onResume();
		}
		if (mAccelerometerEnabled) {
			mSensorManager.registerListener(mSensorListener, mSensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("param",
				"The application that was killed by system is now restarting!");
		super.onSaveInstanceState(savedInstanceState);
	}

	protected void onStop() {
		super.onStop();
	}

	public boolean onTouchEvent(final MotionEvent event) {
		if (mGLSurfaceView != null && mGLSurfaceView.getGLThread().hasEngineInited()) {			
			if(mMultiTouchEnabled){
				try{
					// ACTION_MASK removes the pointer-index bits from the action. For example,
					// action 0x0105 masks to ACTION_POINTER_DOWN (5), and (0x0105 & 0xff00) >> 8
					// gives pointer index 1.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					
				    case MotionEvent.ACTION_DOWN:
				   	case MotionEvent.ACTION_POINTER_DOWN:{
				    	int index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				    	// The index is the pointer's position in this event, while the id stays
				    	// the same for that pointer across events. Positions are stored by id.
				    	int p = (Integer) mMethodGetPointerId.invoke(event, index);  
				    	float x = (Float) mMethodGetX.invoke(event, index);
				    	float y = (Float) mMethodGetY.invoke(event, index);
						
				    	mTouchPoints[p].x = x;
				    	mTouchPoints[p].y = y;
				    	mGLSurfaceView.getGLThread().onTouchDown((int)x, (int)y, p);
				    	break;
				    }
				    case MotionEvent.ACTION_UP:
				    case MotionEvent.ACTION_POINTER_UP:
				    case MotionEvent.ACTION_CANCEL:{
				    	int index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				    	int p = (Integer) mMethodGetPointerId.invoke(event, index);  
				    	float x = (Float) mMethodGetX.invoke(event, index);
				    	float y = (Float) mMethodGetY.invoke(event, index);
				    	
				    	mTouchPoints[p].x = x;
				    	mTouchPoints[p].y = y;
				    	mGLSurfaceView.getGLThread().onTouchUp((int)x, (int)y, p);
				    	break;
				    }
				    // A move event carries every active pointer, but only pointers whose
				    // coordinates changed since the last report are forwarded.
				    case MotionEvent.ACTION_MOVE:{				    	
				    	int count = (Integer) mMethodGetPointerCount.invoke(event, (Object[])null);
				    	for(int i = 0; i < count; i++){
				    		int p = (Integer) mMethodGetPointerId.invoke(event, i);  
				    		float x = (Float) mMethodGetX.invoke(event, i);
					    	float y = (Float) mMethodGetY.invoke(event, i);
					    	
				    		if(mTouchPoints[p].x != x || mTouchPoints[p].y != y){
				    			mTouchPoints[p].x = x;
				    			mTouchPoints[p].y = y;
				    			mGLSurfaceView.getGLThread().onTouchMove((int)x, (int)y, p);
				    		}
				    	}				    
				    	break;
				    }
				    }
				}catch(IllegalArgumentException e){
					e.printStackTrace();
					mMultiTouchEnabled = false;
				}catch(IllegalAccessException e){
					e.printStackTrace();
					mMultiTouchEnabled = false;
				}catch(InvocationTargetException e){
					e.printStackTrace();
					mMultiTouchEnabled = false;
				}
			}else{
				// Single-touch always reports pointer 0. The raw action is compared without
				// masking, so cancel and secondary-pointer actions are ignored.
				final float screenX = event.getX();
				final float screenY = event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mGLSurfaceView.getGLThread().onTouchDown((int) screenX, (int) screenY, 0);
					break;
				case MotionEvent.ACTION_MOVE:					
					mGLSurfaceView.getGLThread().onTouchMove((int) screenX, (int) screenY, 0);
					break;
				case MotionEvent.ACTION_UP:					
					mGLSurfaceView.getGLThread().onTouchUp((int) screenX, (int) screenY, 0);
					break;
				}
			}			
		}
		// Touches are always consumed, even before the engine has started.
		return true;
	}

	public void removeView(View view) {
		mViewsContainer.removeView(view);
	}

	/**
	 * Calls are ignored unless the state actually changes. Each enable fetches the sensor and
	 * creates a new listener; disabling unregisters the current one.
	 */
	public void setAccelerometer(boolean enable) {
		if (mAccelerometerEnabled != enable) {
			mAccelerometerEnabled = enable;
			if (enable) {
				mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				mSensor = mSensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				mSensorListener = new SensorEventListener() {
					@Override
					public void onSensorChanged(SensorEvent event) {
						// Checked again because events can still arrive after the flag is cleared.
						if (mAccelerometerEnabled) {
							mGLSurfaceView.getGLThread().onAccelerometer(
									event.values[0], event.values[1],
									event.values[2], 0.0);
						}
					}

					@Override
					public void onAccuracyChanged(Sensor sensor, int accuracy) {
					}
				};
				mSensorManager.registerListener(mSensorListener, mSensor,
						SensorManager.SENSOR_DELAY_GAME);
			} else {
				mSensorManager.unregisterListener(mSensorListener, mSensor);
			}
		}
	}

	/**
	 * mActivity is read only in onCreate, to set the volume stream.
	 */
	public void setActivity(Activity ac) {
		mActivity = ac;
	}

	public void setMultiTouchEnabled(boolean enable){
		// The flag is set before the lookups and cleared if any of them throws, so it stays true
		// only when all four methods were found.
		if (mMultiTouchEnabled != enable) {
			mMultiTouchEnabled = enable;
			if (enable) {
				if(mTouchPoints == null){
					// Pointer ids are used directly as indexes into these 20 entries.
					mTouchPoints = new TouchPoint[20];
					for(int i = 0; i < mTouchPoints.length; i++){
						mTouchPoints[i] = new TouchPoint();
					}
				}
				
				try {
					// NoSuchMethodException is raised when the platform's MotionEvent lacks one of
					// these pointer-indexed methods.
					mClassMotionEvent = Class.forName("android.view.MotionEvent");
					try {
						mMethodGetPointerId = mClassMotionEvent.getMethod("getPointerId", int.class);					
						mMethodGetPointerCount = mClassMotionEvent.getMethod("getPointerCount");
						mMethodGetX = mClassMotionEvent.getMethod("getX", int.class);
						mMethodGetY = mClassMotionEvent.getMethod("getY", int.class);
						
						mMultiTouchEnabled = true;
					} catch (SecurityException e) {
						mMultiTouchEnabled = false;						
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						mMultiTouchEnabled = false;
					}
				} catch (ClassNotFoundException e1) {
					mMultiTouchEnabled = false;
					e1.printStackTrace();
				}					
			}
		}
	}
}
