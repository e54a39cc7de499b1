/*
 * Connects native game code to Android services. The constructor stores the activity, GL thread
 * and surface view, and keeps any login data passed in the launch intent. The public methods wrap
 * platform calls such as vibration, wake lock, orientation, app launch, SMS, Wi-Fi, APN rows,
 * device identifiers and WXShareManager sharing. View work for edit texts and web views is posted
 * to a UfoHandler as a Message. The caller then holds the handler's monitor and waits up to
 * WAIT_MILLISECONDS, and results are read back from the handler afterwards. Sounds run on
 * MyMediaPlayer objects kept in two maps keyed by each player's hashCode, and the maps change only
 * while this object's monitor is held.
 */
package com.tencent.jni;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.tencent.gles.GLSurfaceView;
import com.tencent.gles.GLThread;
import com.tencent.main.ActivityMain;
import com.tencent.util.BaseResUtill;
import com.tencent.wx.WXShareManager;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

/**
 * Holds one activity's view, sound and network state, so all calls on an instance share the same
 * handler, wake lock and player maps.
 */
public class JNIInterface {	
	
	private Vibrator mVibrator;
	private Activity mActivity;
	/**
	 * The render thread; exit() marks it done and ufoSetKeepHandleOnPause forwards a flag to it.
	 */
	private GLThread mGLThread;
	/**
	 * Serves two roles: it is the target for every posted view Message, and it is the monitor that
	 * view calls wait on.
	 */
	private UfoHandler mUfoHandler;
	private GLSurfaceView mGLSurfaceView;
	private PowerManager mPowerManager;
	/**
	 * A screen-bright wake lock created once in the constructor; it is acquired and released only
	 * through ufoSetKeepScreenOn.
	 */
	private WakeLock mWakeLock;
	/**
	 * Mirrors whether mWakeLock is currently held, so acquire and release stay paired no matter
	 * how often the keep-screen-on call is repeated.
	 */
	private boolean mKeepScreenOn;
	private static final float MAX_BRIGHTENESS = 255.0f;
	private static final float MIN_BRIGHTNESS = 5.0f;
	/**
	 * Equals 250, the span between the minimum and maximum brightness levels; setBrightness uses
	 * it both to scale the input and to normalise the result.
	 */
	private static final float FULL_BRIGHTNESS = MAX_BRIGHTENESS - MIN_BRIGHTNESS;	
	/**
	 * Used as the wait timeout in milliseconds for handler round trips, and as the iteration limit
	 * of the 1 ms polling loop in ufoSetWifiEnabled.
	 */
	private static final int WAIT_MILLISECONDS = 3000;
	/**
	 * Looping or background players, keyed by the player's hashCode, which is the id ufoSoundPlay
	 * returns; ufoBackgroundSoundVolume changes only this map.
	 */
	private HashMap<Integer, MyMediaPlayer> mMediaPlayerBackground;
	/**
	 * Effect players, keyed the same way; every per-id sound call looks in the background map
	 * first and falls back to this one.
	 */
	private HashMap<Integer, MyMediaPlayer> mMediaPlayerEffect;
	/**
	 * Set by the pause-all call and cleared by the resume-all call, so a second pause-all or
	 * resume-all in a row does nothing.
	 */
	private boolean mMediaPlayerPaused;
	private int mScreenWidth;
	private int mScreenHeight;
	private byte[] mMd5Pwd;
	private String SID;
	/**
	 * The byte arrays below are copied from launch-intent extras only when the hall flag is set;
	 * getByteArray exposes them by index 0 to 6, and each stays null if its extra was absent.
	 */
	private byte[] A8;
	private byte[] PC_D3_GTKEY_ST; 
	private byte[] PC_D3_ST;
	private byte[] MB_D3_GTKEY_ST;
	private byte[] MB_D3_ST;
	private byte[] MB_ENCRYPT_A8_AUTH;
	private byte[] MB_ENCRYPT_D3_AUTH;
	private boolean mStartedFromHall = false;
	private String mAccount;
	/**
	 * Values of the type argument for ufoGetApnInfo in its non-Wi-Fi branch: 0 reads the preferred
	 * APN row's _id, 1 its name.
	 */
	private static final int APN_ID = 0;
	private static final int APN_NAME = 1;
	public static final String APN_PROP_PROXY = "proxy";
	/**
	 * Content URI of the preferred APN row; getApnProxy and ufoGetApnInfo read it and setApnType
	 * updates it.
	 */
	private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	private static Uri APN_URI = Uri.parse("content://telephony/carriers");
	/**
	 * Each type is a distinct power of two. getApnType returns either UNKNOWN or one of the flags
	 * its prefix checks match, and setApnType accepts eight of them.
	 */
	private static final int APNTYPE_UNKNOWN = 0;
    private static final int APNTYPE_DEFAULT = 1;
    private static final int APNTYPE_CMNET = 2;
    private static final int APNTYPE_CMWAP = 4;
    private static final int APNTYPE_WIFI = 8;
    private static final int APNTYPE_UNINET = 16;
    private static final int APNTYPE_UNIWAP = 32;
    private static final int APNTYPE_NET = 64;
    private static final int APNTYPE_WAP = 128;
    private static final int APNTYPE_CTNET = 256;
    private static final int APNTYPE_CTWAP = 512;
    private static final int APNTYPE_CMWIFI = 1024;
    private static final int APNTYPE_UNIWIFI = 2048;
    private static final int APNTYPE_CTWIFI = 4096;
    private static final int APNTYPE_UNI3GNET = 8192;
    private static final int APNTYPE_UNI3GWAP = 16384;
    private static final int APNTYPE_HKWIFI = 32768;
	
	/**
	 * Builds the platform handles before anything can call the other methods. Login data is taken
	 * from the intent only when KEY_START_FROM_HALL is true; otherwise the account, password, SID
	 * and token arrays stay null.
	 */
	public JNIInterface(Activity activity, GLThread thread, GLSurfaceView surfaceView) {
		mActivity = activity;	
		mGLThread = thread;
		mVibrator = (Vibrator) mActivity.getSystemService(Activity.VIBRATOR_SERVICE);	
		mUfoHandler = new UfoHandler(activity);
		mGLSurfaceView = surfaceView;
		mPowerManager = (PowerManager)mActivity.getSystemService(Context.POWER_SERVICE);
		// The lock is tagged with this class's name and is not acquired here; ufoSetKeepScreenOn
		// decides when it is held.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getName());
		mKeepScreenOn = false;
		mMediaPlayerBackground = new HashMap<Integer, MyMediaPlayer>();
		mMediaPlayerEffect = new HashMap<Integer, MyMediaPlayer>();
		mMediaPlayerPaused = false;
		boolean isStartedFromHall = activity.getIntent().getBooleanExtra("KEY_START_FROM_HALL", false);
		if(isStartedFromHall){
			// String.valueOf of a long is never null or empty, and a missing extra becomes "0". As
			// a result, only the password check below can actually keep the hall fields unset.
			String account = String.valueOf(activity.getIntent().getLongExtra("KEY_CURACCOUNT", 0));
			byte[] md5Pwd = activity.getIntent().getByteArrayExtra("KEY_CUR_PWD");
			if(account != null && account.length() > 0 && 
					md5Pwd != null && md5Pwd.length > 0){
				setMStartedFromHall(isStartedFromHall);
				setMAccount(account);
				setMMd5Pwd(md5Pwd);
			}
			// These extras are read whenever the hall flag is true, even if the account and
			// password check above failed.
			SID = activity.getIntent().getStringExtra("sid");
			A8 = activity.getIntent().getByteArrayExtra("a8");
			PC_D3_GTKEY_ST = activity.getIntent().getByteArrayExtra("d3_gtkey_st");
			PC_D3_ST = activity.getIntent().getByteArrayExtra("d3_st");
			MB_D3_GTKEY_ST = activity.getIntent().getByteArrayExtra("d3a_gtkey_st");
			MB_D3_ST = activity.getIntent().getByteArrayExtra("d3a_st");
			MB_ENCRYPT_A8_AUTH = activity.getIntent().getByteArrayExtra("encrypt_auth");
			MB_ENCRYPT_D3_AUTH = activity.getIntent().getByteArrayExtra("encrypt_d3_auth");
		}
		
	}
	
	/**
	 * Asks WXShareManager whether sharing is possible at all; the next method asks the same
	 * question for the timeline scene.
	 */
	public boolean canShareToWX(){
		return WXShareManager.getInstance().canShare();
	}
	
	public boolean canShareToWXSceneTimeline(){
		return WXShareManager.getInstance().canShareToWXSceneTimeline();
	}
	
	/**
	 * Returns true as soon as the view is found, whether or not the handler finishes within the
	 * timeout. Returns false without posting anything when findView gives null.
	 */
	public boolean clearText(String findFlag) {
		boolean result = false;
		View view = mUfoHandler.findView(findFlag);
		if(view != null){
			result = true;
			// Object.wait must be called while owning the monitor, otherwise it throws
			// IllegalMonitorStateException. Holding the lock also stops two callers from
			// interleaving their requests on the handler.
			synchronized (mUfoHandler) {
				Message msg = new Message();
				msg.what = UfoHandler.UFO_CLEAR_TEXT;
				msg.obj = view;
				mUfoHandler.sendMessage(msg);
				try {
					// wait releases the monitor while blocked, so the handler can take it and wake
					// this thread. If nothing wakes it, the call simply returns after 3000 ms.
					mUfoHandler.wait(WAIT_MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
		}		
		return result;
	}
	
	/**
	 * Posts every layout and text option in one Bundle and returns the string the handler exposes
	 * once the wait ends. The inputType argument travels under the key "keyboardType".
	 */
	public String createEditText(int x, int y, int w, int h, int textSize, int textColor, boolean isVisible, boolean isSingleLine, String defaultString, boolean isPassword, int inputType) {
		synchronized (mUfoHandler) {
			Bundle bundle = new Bundle();
			bundle.putInt("x", x);
			bundle.putInt("y", y);
			bundle.putInt("w", w);
			bundle.putInt("h", h);
			bundle.putInt("textSize", textSize);
			bundle.putInt("textColor", textColor);
			bundle.putBoolean("isVisible", isVisible);
			bundle.putBoolean("isSingleLine", isSingleLine);
			bundle.putString("defaultString", defaultString);
			bundle.putBoolean("isPassword", isPassword);
			bundle.putInt("keyboardType", inputType);
			Message msg = new Message();
			msg.what = UfoHandler.UFO_CREATE_EDITTEXT;
			msg.setData(bundle);
			mUfoHandler.sendMessage(msg);
			try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Read after the monitor is released; if the handler has not yet run within the timeout,
		// this returns whatever string it held from before.
		return mUfoHandler.getViewString();
	}
	
	/**
	 * Marks the GL thread done and then kills this process immediately, so no code after this call
	 * runs.
	 */
	public void exit() {
		mGLThread.setDone(true);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Returns null when the provider gives no cursor or the preferred-APN query has no rows; the
	 * finally block closes the cursor on both return paths.
	 */
	public String getApnProxy(){
		ContentResolver contentResolver = mActivity.getContentResolver();
		Cursor cursor = contentResolver.query(PREFERRED_APN_URI, null, null, null, null);
		if (cursor == null)
			return null;
		try {
			cursor.moveToFirst();
			// On an empty cursor moveToFirst fails and isAfterLast reports true, so null is
			// returned instead of reading column data.
			return cursor.isAfterLast() ? null : cursor.getString(cursor.getColumnIndex(APN_PROP_PROXY));
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Classifies the active network: WIFI by type name, otherwise by the lowercased extra info
	 * prefix. For example, extra info "CMNET" becomes "cmnet" and yields APNTYPE_CMNET. No active
	 * network, no matching prefix, or any exception leaves APNTYPE_UNKNOWN.
	 */
	public int getApnType(){
		int nMobileResult = APNTYPE_UNKNOWN;
		try {
			ConnectivityManager connManager = (ConnectivityManager) mActivity.getSystemService(Activity.CONNECTIVITY_SERVICE);
			NetworkInfo network = connManager.getActiveNetworkInfo();			
			if (network != null) {
				// The type name is uppercased first, so any spelling of "wifi" matches.
				if(network.getTypeName().toUpperCase().equals("WIFI"))
					nMobileResult = APNTYPE_WIFI;
				else{
					// A null extra info throws here, and the empty catch below then returns
					// APNTYPE_UNKNOWN.
					String extraString = network.getExtraInfo().toLowerCase();
					if(extraString.startsWith("cmwap"))
						nMobileResult = APNTYPE_CMWAP;
					else if(extraString.startsWith("cmnet") || extraString.startsWith("epc.tmobile.com"))
						nMobileResult = APNTYPE_CMNET;
					else if(extraString.startsWith("uniwap"))
						nMobileResult = APNTYPE_UNIWAP;
					else if(extraString.startsWith("uninet"))
						nMobileResult = APNTYPE_UNINET;
					else if(extraString.startsWith("wap"))
						nMobileResult = APNTYPE_WAP;
					else if(extraString.startsWith("net"))
						nMobileResult = APNTYPE_NET;
					else if(extraString.startsWith("#777")){
						// For this prefix the type is decided by the preferred APN row: a
						// non-empty proxy means CTWAP, and a missing or empty proxy means CTNET.
						String apnPoxy = getApnProxy();
						if(apnPoxy != null && apnPoxy.length() > 0)
							nMobileResult = APNTYPE_CTWAP;
						else
							nMobileResult = APNTYPE_CTNET;
					}
					else if(extraString.startsWith("ctwap"))
						nMobileResult = APNTYPE_CTWAP;
					else if(extraString.startsWith("ctnet"))
						nMobileResult = APNTYPE_CTNET;						
					else if(extraString.startsWith("3gwap"))
						nMobileResult = APNTYPE_UNI3GWAP;					
					else if(extraString.startsWith("3gnet"))
						nMobileResult = APNTYPE_UNI3GNET;		
				}
			}
		} catch (Exception e) {
			
		}
		return nMobileResult;
	}
	
	/**
	 * Maps index 0 to 6 onto the token arrays in field order, from A8 through MB_ENCRYPT_D3_AUTH.
	 * Any other index returns null, and so does a valid index whose extra was not supplied.
	 */
	public byte[] getByteArray(int index) {
		byte[] result = null;
		switch (index) {
		case 0:
			result = A8;
			break;
		case 1:
			result = PC_D3_GTKEY_ST;
			break;
		case 2:
			result = PC_D3_ST;
			break;
		case 3:
			result = MB_D3_GTKEY_ST;
			break;
		case 4:
			result = MB_D3_ST;
			break;
		case 5:
			result = MB_ENCRYPT_A8_AUTH;
			break;
		case 6:
			result = MB_ENCRYPT_D3_AUTH;
			break;
		default:
			break;
		}
		return result;			
	}
	/**
	 * Returns the device model string from android.os.Build.
	 */
	public String getDeviceName() {
		return android.os.Build.MODEL;
	}
	
	public String getMAccount() {
		return mAccount;
	}
	
	public byte[] getMMd5Pwd() {
		return mMd5Pwd;
	}
	
	public String getMSID() {
		return SID;
	}
	
	public String getSDKVersion() {
		// Returns the SDK level as the legacy string field, not as an int.
		return android.os.Build.VERSION.SDK;
	}
	
	/**
	 * Uses the surface view's measured size, which is 0 until the view has gone through a layout
	 * pass.
	 */
	public int getScreenHeight() {
		return mGLSurfaceView.getMeasuredHeight();
	}
	
	public int getScreenWidth() {
		return mGLSurfaceView.getMeasuredWidth();
	}
	
	/**
	 * Returns a static path held by BaseResUtill, unchanged.
	 */
	public String getSdcardPath() {
		return BaseResUtill.sSdcardPath;
	}
	
	/**
	 * Returns "" when no view matches the flag. Otherwise it posts a get request and then reads
	 * the handler's stored edit-text value.
	 */
	public String getText(String findFlag) {
		String result="";
		View view = mUfoHandler.findView(findFlag);
		if(view != null){
			synchronized (mUfoHandler) {
				Message msg = new Message();
				msg.what = UfoHandler.UFO_GET_TEXT;
				msg.obj = view;
				mUfoHandler.sendMessage(msg);
				try {
					mUfoHandler.wait(WAIT_MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Read after leaving the synchronized block, so the result depends on the handler
			// having stored it within the 3000 ms wait.
			result = mUfoHandler.getEditTextValue();
		}
		return result;
	}
	
	/**
	 * Follows the same post-and-wait pattern as clearText: true means only that the view was
	 * found.
	 */
	public boolean hideView(String strViewFlag) {
		boolean result = false;
		View view = mUfoHandler.findView(strViewFlag);
		if(view != null){
			result = true;
			synchronized (mUfoHandler) {
				Message msg = new Message();
				msg.what = UfoHandler.UFO_HIDE_VIEW;
				msg.obj = view;
				mUfoHandler.sendMessage(msg);
				try {
					mUfoHandler.wait(WAIT_MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
		}
		return result;
	}
	
	/**
	 * Reads the edit text's change flag directly on the calling thread, with no handler round
	 * trip; it is false when no edit text matches.
	 */
	public boolean isEditTextChanged(String findFlag) {
		boolean result = false;
		UfoHandler.MyEditText editText = mUfoHandler.findMyEditText(findFlag);
		if(editText != null)
			result = editText.mTextChanged;
		return result;
	}
	
	/**
	 * True only when the launch intent carried the hall flag and a non-empty password, unless the
	 * setter below changed it later.
	 */
	public boolean isMStartedFromHall() {
		return mStartedFromHall;
	}
	
	/**
	 * Broadcasts the stored account and password, with save and auto-login set, only for a hall
	 * launch that has both values. mAccount must parse as a long, or Long.parseLong throws
	 * NumberFormatException.
	 */
	public void notifyHallLoginSuc() {
		if(mStartedFromHall && mAccount!=null && mAccount.length() > 0 && mMd5Pwd != null && mMd5Pwd.length > 0){
			Intent intent = new Intent("com.tencent.jaltalio.gamenotification");
			intent.putExtra("KEY_ID", 1);
			intent.putExtra("KEY_LOGIN_ACCOUNT", Long.parseLong(mAccount));
			intent.putExtra("KEY_LOGIN_PWD", mMd5Pwd);
			intent.putExtra("KEY_SAVE_PWD", true);
			intent.putExtra("KEY_AUTO_LOGIN", true);
			mActivity.sendBroadcast(intent);
		}
	}
	
	/**
	 * Opens the URL with ACTION_VIEW; startActivity throws ActivityNotFoundException if nothing on
	 * the device handles the URI.
	 */
	public void openURL(String url){
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mActivity.startActivity(intent);
	}
	
	public void registerApp() {
		WXShareManager.getInstance().registerApp(mActivity);
	}
	
	/**
	 * Sends the flag in the bundle alongside the view, so the handler has both the object and its
	 * lookup key for the removal.
	 */
	public boolean removeView(String strViewFlag) {
		boolean result = false;
		View view = mUfoHandler.findView(strViewFlag);
		if(view != null){
			result = true;
			synchronized (mUfoHandler) {
				Bundle bundle = new Bundle();
				bundle.putString("viewFlag", strViewFlag);
				Message msg = new Message();
				msg.what = UfoHandler.UFO_REMOVE_VIEW;
				msg.obj = view;
				msg.setData(bundle);
				mUfoHandler.sendMessage(msg);
				try {
					mUfoHandler.wait(WAIT_MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
		}
		return result;
	}
	
	/**
	 * Maps a flag to its APN name, finds the current carrier row with that apn value, and writes
	 * its _id into the preferred APN row. For example, 4 becomes "cmwap", then the row's _id, then
	 * an update. Returns true only when the update changes at least one row; unmapped flags, no
	 * matching row or an SQLException all give false.
	 */
	public boolean setApnType(int apnType){
		String apnName = null;
		switch (apnType) {
		case APNTYPE_CTNET:
			apnName = "ctnet";
			break;
		case APNTYPE_CTWAP:
			apnName = "ctwap";
			break;
		case APNTYPE_CMNET:
			apnName = "cmnet";
			break;
		case APNTYPE_CMWAP:
			apnName = "cmwap";
			break;
		case APNTYPE_UNI3GNET:
			apnName = "3gnet";
			break;
		case APNTYPE_UNI3GWAP:
			apnName = "3gwap";
			break;
		case APNTYPE_UNINET:
			apnName = "uninet";
			break;
		case APNTYPE_UNIWAP:
			apnName = "uniwap";
			break;
		default:
			break;
		}
		if (apnName != null){			
			Cursor c = null;
			try{
				ContentResolver contentResolver = mActivity.getContentResolver();
				c = contentResolver.query(APN_URI, null, " apn = ? and current = 1", new String[]{apnName.toLowerCase()}, null);
				String id = null;
				// When several current rows match, only the first one's _id is used.
				if(c!=null && c.moveToFirst())
					id = c.getString(c.getColumnIndex("_id"));
				if (c != null)
					c.close();
				if(id != null){
					ContentValues values = new ContentValues();
					values.put("apn_id", id);
					int num = contentResolver.update(PREFERRED_APN_URI, values, null, null);
					if (num > 0){
						if (c != null) {
							c.close();
						}						
						return true;
					}
				}
			}catch(SQLException sqle){
				if (c != null) {
					c.close();
				}
			}finally{
				if (c != null) {
					c.close();
				}
			}
		}
		return false;				
	}
	
	/**
	 * Maps an input in 0..1 onto a window-brightness fraction. For example, 0.5 gives 125, and
	 * (125+5)/250 = 0.52; 0 gives 0.02; 1 gives 1.02, which is clamped to 1.0. Only the upper end
	 * is clamped.
	 */
	public void setBrightness(float fBrightness) {
		float realBrightness = fBrightness * FULL_BRIGHTNESS;
		float granularity = (realBrightness + MIN_BRIGHTNESS) / FULL_BRIGHTNESS;
		if(granularity > 1.0f)
			granularity = 1.0f;
		synchronized(mUfoHandler) {
			Bundle bundle = new Bundle();
			bundle.putFloat("brightness", granularity);
			Message msg = new Message();
			msg.what = UfoHandler.UFO_SET_BRIGHTNESS;
			msg.setData(bundle);
			mUfoHandler.sendMessage(msg);
			try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setMAccount(String account) {
		mAccount = account;
	}
	
	public void setMMd5Pwd(byte[] pwd){
		mMd5Pwd = pwd;
	}
	
	public void setMStartedFromHall(boolean isStartedFromHall) {
		mStartedFromHall = isStartedFromHall;
	}
	
	/**
	 * true requests landscape and false requests portrait; the activity applies the request.
	 */
	public void setOrientation(boolean isLand) {
		if(isLand)
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
	}
	
	/**
	 * Looks up the view with findMyEditText rather than findView, so only views the handler tracks
	 * as edit texts can be set. The text travels under "strValue".
	 */
	public boolean setText(String findFlag, String text) {
		boolean result = false;
		UfoHandler.MyEditText myView = mUfoHandler.findMyEditText(findFlag);
		if(myView != null){
			result = true;
			synchronized (mUfoHandler) {
				Bundle bundle = new Bundle();
				bundle.putString("strValue", text);
				Message msg = new Message();
				msg.what = UfoHandler.UFO_SET_TEXT;
				msg.obj = myView;
				msg.setData(bundle);
				mUfoHandler.sendMessage(msg);
				try {
					mUfoHandler.wait(WAIT_MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
		}		
		return result;		
	}
	
	/**
	 * Same pattern as clearText, with the colour passed under "textColor".
	 */
	public boolean setTextColor(String findFlag, int color) {
		boolean result = false;
		View view = mUfoHandler.findView(findFlag);
		if(view != null){
			result = true;
			synchronized (mUfoHandler) {
				Bundle bundle = new Bundle();
				bundle.putInt("textColor", color);
				Message msg = new Message();
				msg.what = UfoHandler.UFO_SET_TEXTCOLOR;
				msg.obj = view;
				msg.setData(bundle);
				mUfoHandler.sendMessage(msg);
				try {
					mUfoHandler.wait(WAIT_MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
		}		
		return result;
	}
	
	/**
	 * Passes the length in msg.arg1 rather than in a Bundle, unlike the other setters.
	 */
	public boolean setTextMaxLength(String findFlag, int len) {
		boolean result = false;
		View view = mUfoHandler.findView(findFlag);
		if(view != null){
			result = true;
			synchronized (mUfoHandler) {
				Message msg = new Message();
				msg.what = UfoHandler.UFO_SET_MAXTEXT;
				msg.obj = view;
				msg.arg1 = len;
				mUfoHandler.sendMessage(msg);
				try {
					mUfoHandler.wait(WAIT_MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
		}		
		return result;
	}
	
	/**
	 * Same pattern as clearText, with the size passed under "textSize".
	 */
	public boolean setTextSize(String findFlag, int size) {
		boolean result = false;
		View view = mUfoHandler.findView(findFlag);
		if(view != null){
			result = true;
			synchronized (mUfoHandler) {
				Bundle bundle = new Bundle();
				bundle.putInt("textSize", size);
				Message msg = new Message();
				msg.what = UfoHandler.UFO_SET_TEXTSIZE;
				msg.obj = view;
				msg.setData(bundle);
				mUfoHandler.sendMessage(msg);
				try {
					mUfoHandler.wait(WAIT_MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
		}		
		return result;
	}
	
	/**
	 * Same pattern as clearText, with the height passed under "viewHeight".
	 */
	public boolean setViewHeight(String findFlag, int h) {
		boolean result = false;
		View view = mUfoHandler.findView(findFlag);
		if(view != null){
			result = true;
			synchronized (mUfoHandler) {
				Bundle bundle = new Bundle();
				bundle.putInt("viewHeight", h);
				Message msg = new Message();
				msg.what = UfoHandler.UFO_SET_VIEW_HEIGHT;
				msg.obj = view;
				msg.setData(bundle);
				mUfoHandler.sendMessage(msg);
				try {
					mUfoHandler.wait(WAIT_MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
		}		
		return result;
	}
	
	/**
	 * Same pattern as clearText, with the coordinates passed under "x" and "y".
	 */
	public boolean setViewPosition(String findFlag, int x, int y) {
		boolean result = false;
		View view = mUfoHandler.findView(findFlag);
		if(view != null){
			result = true;
			synchronized (mUfoHandler) {
				Bundle bundle = new Bundle();
				bundle.putInt("x", x);
				bundle.putInt("y", y);
				Message msg = new Message();
				msg.what = UfoHandler.UFO_SET_VIEW_POSITION;
				msg.obj = view;
				msg.setData(bundle);
				mUfoHandler.sendMessage(msg);
				try {
					mUfoHandler.wait(WAIT_MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
		}		
		return result;
	}
	
	/**
	 * Same pattern as clearText, with the width passed under "viewWidth".
	 */
	public boolean setViewWidth(String findFlag, int w) {
		boolean result = false;
		View view = mUfoHandler.findView(findFlag);
		if(view != null){
			result = true;
			synchronized (mUfoHandler) {
				Bundle bundle = new Bundle();
				bundle.putInt("viewWidth", w);
				Message msg = new Message();
				msg.what = UfoHandler.UFO_SET_VIEW_WIDTH;
				msg.obj = view;
				msg.setData(bundle);
				mUfoHandler.sendMessage(msg);
				try {
					mUfoHandler.wait(WAIT_MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
		}		
		return result;
	}
	
	/**
	 * When thumbData is null, or BitmapFactory cannot decode it, a blank 120x120 ARGB_4444 bitmap
	 * is used instead, so the share call always receives a bitmap.
	 */
	public void shareWXSceneSession(String title, String description, String url, byte[] thumbData) {
		Bitmap bitmap = null;
		if (thumbData != null)
			bitmap = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
		if (bitmap == null)
			bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_4444);
		WXShareManager.getInstance().shareWXSceneSession(url, title, description, bitmap);
	}
	
	/**
	 * Uses the same thumbnail fallback as the session share, but sends to the timeline scene.
	 */
	public void shareWXSceneTimeline(String title, String description, String url, byte[] thumbData) {
		Bitmap bitmap = null;
		if (thumbData != null)
			bitmap = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
		if (bitmap == null)
			bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_4444);
		WXShareManager.getInstance().shareWXSceneTimeline(url, title, description, bitmap);
	}
	
	/**
	 * Same pattern as clearText: true means the view was found, not that it is now shown.
	 */
	public boolean showView(String findFlag) {
		boolean result = false;
		View view = mUfoHandler.findView(findFlag);
		if(view != null){
			result = true;
			synchronized (mUfoHandler) {
				Message msg = new Message();
				msg.what = UfoHandler.UFO_SHOW_VIEW;
				msg.obj = view;
				mUfoHandler.sendMessage(msg);
				try {
					mUfoHandler.wait(WAIT_MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
		}
		return result;
	}
	
	/**
	 * Delegates to BaseResUtill.theSortStrings and returns its result as is.
	 */
	public String[] sortStrings(String[] strings) {
		return BaseResUtill.theSortStrings(strings);
	}
	
	/**
	 * Changes only the background map, so effect volumes stay as they were. Both volume channels
	 * get the same value.
	 */
	public void ufoBackgroundSoundVolume(float volume) {
		synchronized(this) {
			try{
				Set<Entry<Integer, MyMediaPlayer>> entrySet = mMediaPlayerBackground.entrySet();
				for(Entry<Integer, MyMediaPlayer> entry:entrySet)
					entry.getValue().setVolume(volume, volume);
			}catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}
	}
	
	/**
	 * Returns "APN_UNKNOWN" unless a branch below finds a value. Note that type changes meaning
	 * with Wi-Fi state: with Wi-Fi enabled it picks BSSID or SSID, and otherwise it picks the
	 * preferred APN row's _id or name.
	 */
	public String ufoGetApnInfo(int type) {
		String result = "APN_UNKNOWN";
		
		WifiManager wifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			// 0 selects the BSSID, 1 the SSID
			if (type == 0)
				result = wifiManager.getConnectionInfo().getBSSID();
			else if (type == 1)
				result = wifiManager.getConnectionInfo().getSSID();
		} else {
			ContentResolver contentResolver = mActivity.getContentResolver();
			Cursor c = null;
			try{
				c = contentResolver.query(PREFERRED_APN_URI, null, null, null, null);
				// moveToLast reads the final row, and a cursor with no rows leaves the default
				// result in place.
				if(c != null && c.moveToLast()){
					if (type == APN_ID)
						result = c.getString(c.getColumnIndex("_id"));
					else if (type == APN_NAME)
						result = c.getString(c.getColumnIndex("name"));
					c.close();
				}
			}catch(SQLException sqle){
				if (c != null)
					c.close();
			}finally{
				if (c != null)
					c.close();
			}
		}
		return result;
	}
	
	/**
	 * Returns the telephony device id if there is one. Otherwise it builds a random decimal string
	 * seeded by the current time, so the fallback value differs between calls.
	 */
	public String ufoGetDeviceIMEI() {
		StringBuffer deviceId = new StringBuffer("");
		TelephonyManager telephonyManager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			String strDeviceId = telephonyManager.getDeviceId();
			if (strDeviceId != null)
				deviceId.append(strDeviceId);
		}		
		if (deviceId.length() == 0) {
			Random random = new Random(System.currentTimeMillis());
			DecimalFormat df = new DecimalFormat ( "0" );  
			// The remainder is taken after promoting the long to float; abs makes it non-negative,
			// and the "0" pattern prints it with no decimal part.
			String numberText = df.format(Math.abs(random.nextLong() % 1E16F));
			deviceId.append(numberText);
			// Pads the string on the left with zeros up to 16 characters; for example, "123456789"
			// becomes "0000000123456789". Longer strings are left as they are.
			for (int i = deviceId.length(); i < 16; ++i)
				deviceId.insert(0, '0');			
		}
		return deviceId.toString();		
	}	
	
	/**
	 * Same scheme as ufoGetDeviceIMEI, but based on the subscriber id: the real value if present,
	 * otherwise a time-seeded random string left-padded with zeros to 16 characters.
	 */
	public String ufoGetDeviceIMSI() {
		StringBuffer subscriberId = new StringBuffer("");
		TelephonyManager telephonyManager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			String strSubscriberId = telephonyManager.getSubscriberId();
			if (strSubscriberId != null)
				subscriberId.append(strSubscriberId);
		}		
		if (subscriberId.length() == 0) {
			Random random = new Random(System.currentTimeMillis());
			DecimalFormat df = new DecimalFormat ( "0" );  
			String numberText = df.format(Math.abs(random.nextLong() % 1E16F));
			subscriberId.append(numberText);
			for (int i = subscriberId.length(); i < 16; ++i)
				subscriberId.insert(0, '0');			
		}
		return subscriberId.toString();	
	}
	
	/**
	 * Returns the address reported by the Wi-Fi connection info, with no check of Wi-Fi state.
	 */
	public String ufoGetMacAddress() {
		WifiManager wifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}
	
	/**
	 * Returns the handler's keyboard-hidden flag after the wait, including when the wait ended by
	 * timeout.
	 */
	public boolean ufoHideKeyboard() {
		synchronized (mUfoHandler) {
			Message msg = new Message();
			msg.what = UfoHandler.UFO_HIDE_KEYBOARD;
			mUfoHandler.sendMessage(msg);
			try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return mUfoHandler.hasKeyboardHided();
	}	
	
	/**
	 * Treats the argument as a file path and asks the system to open it with the package-archive
	 * MIME type.
	 */
	public void ufoInstallPackage(String packageFullName) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		File file = new File(packageFullName);
		it.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		mActivity.startActivity(it);
	}
	
	/**
	 * Hands the type and payload straight to GLThread's static callback.
	 */
	public void ufoInterfaceExImpl(int nType, byte[] byData) {
		GLThread.ufoInterfaceExCallback(nType, byData);
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed; that
	 * exception is caught and the method returns false.
	 */
	public boolean ufoIsApplicationExist(String packageName) {
		PackageManager packageManager = mActivity.getPackageManager();
		PackageInfo packageInfo = null;
		boolean result = false;
		try {
			packageInfo = packageManager.getPackageInfo(packageName, 0);
			if (packageInfo != null)
				result = true;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean ufoIsWifiEnabled() {
		WifiManager wifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
	
	/**
	 * Sends one text and registers a new SmsReceiver for the send action on each call. Both
	 * PendingIntents use request code 0 and flags 0.
	 */
	public void ufoSendMessage(String phoneNumber, String message) {
		IntentFilter filter;  
		filter = new IntentFilter("UFO_SMS_SEND_ACTIOIN");  
		mActivity.registerReceiver(new SmsReceiver(), filter);  
		  
		Intent sendIntent = new Intent("UFO_SMS_SEND_ACTIOIN");  
		Intent deliverIntent = new Intent("UFO_SMS_RECV_ACTIOIN");  
		PendingIntent sendPI = PendingIntent.getBroadcast(mActivity, 0, sendIntent, 0);  
		PendingIntent deliverPI = PendingIntent.getBroadcast(mActivity, 0, deliverIntent, 0);  

		SmsManager smsmanager = SmsManager.getDefault(); 
		smsmanager.sendTextMessage(phoneNumber, null, message, sendPI, deliverPI);
	}
	
	/**
	 * The activity must be an ActivityMain, or the cast throws ClassCastException; the same holds
	 * for ufoSetMultiTouchEnabled.
	 */
	public void ufoSetAccelerometer(boolean started) {
		((ActivityMain)(mActivity)).setAccelerometer(started);
	}
	
	public void ufoSetKeepHandleOnPause(boolean keep) {
		mGLThread.setKeepHandleOnPause(keep);
	}
	
	/**
	 * Only acts on a change of state: repeated true calls acquire the lock once, and false
	 * releases it only if this object holds it.
	 */
	public void ufoSetKeepScreenOn(boolean on) {
		if (on) {
			if (!mKeepScreenOn) { 
				mWakeLock.acquire();
				mKeepScreenOn = true;
			}
		} else {
			if (mKeepScreenOn) {
				mWakeLock.release();
				mKeepScreenOn = false;
			}
		}		
	}
	
	public void ufoSetMultiTouchEnabled(boolean enabled) {
		((ActivityMain)(mActivity)).setMultiTouchEnabled(enabled);
	}
	
	/**
	 * Returns true at once when Wi-Fi is already in the requested state. Otherwise it returns the
	 * result of the enable request, not whether the state actually changed.
	 */
	public boolean ufoSetWifiEnabled(boolean enable, boolean execInBackground) {
		WifiManager wifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled() == enable)
			return true;
		boolean taskFinished = wifiManager.setWifiEnabled(enable);
		if(taskFinished && !execInBackground){
			// The foreground path polls with 1 ms sleeps for at most 3000 iterations, so it blocks
			// for at least about 3 s when the state never changes. An interrupt ends the loop
			// early.
			int cnt = 0;
			while (wifiManager.isWifiEnabled() != enable){
				if(cnt < WAIT_MILLISECONDS){
					try {
						Thread.sleep(1);
						cnt++;
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}else{
					break;
				}
			}
		}
		return taskFinished;
	}
	
	/**
	 * Looks up the id in the background map, then in the effect map, and returns the player's
	 * position; an unknown id gives 0.
	 */
	public int ufoSoundCurrentTime(int id) {
		int result = 0;
		synchronized(this) {
			try{
				MyMediaPlayer mp = mMediaPlayerBackground.get(id);
				if (mp != null) {
					result = mp.getCurrentPosition();
				} else {
					mp = mMediaPlayerEffect.get(id);
					if (mp != null) 
						result = mp.getCurrentPosition();
				}
			}catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}
		return result;
	}

	/**
	 * Uses the same two-map lookup; false for an unknown id.
	 */
	public boolean ufoSoundIsPlaying(int id) {
		boolean result = false;
		synchronized(this) {
			try{
				MyMediaPlayer mp = mMediaPlayerBackground.get(id);
				if (mp != null) {
					result = mp.isPlaying();
				} else {
					mp = mMediaPlayerEffect.get(id);
					if (mp != null) 
						result = mp.isPlaying();
				}			
			}catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}
		return result;
	}

	/**
	 * Pauses every player in both maps and sets the global flag. A call made while the flag is
	 * already set does nothing.
	 */
	public void ufoSoundPause() {
		synchronized(this) {
			try{
				if (mMediaPlayerPaused == false) {
					Set<Entry<Integer, MyMediaPlayer>> entrySet = mMediaPlayerBackground.entrySet();
					for(Entry<Integer, MyMediaPlayer> entry:entrySet)
						entry.getValue().pause();
					entrySet = mMediaPlayerEffect.entrySet();
					for(Entry<Integer, MyMediaPlayer> entry:entrySet)
						entry.getValue().pause();
					mMediaPlayerPaused = true;
				}
			}catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}
	}

	/**
	 * Pauses one player without touching mMediaPlayerPaused, so a later resume-all still skips if
	 * no pause-all happened before it.
	 */
	public void ufoSoundPause(int id) {
		synchronized(this) {
			try{
				MyMediaPlayer mp = mMediaPlayerBackground.get(id);
				if (mp != null) {
					mp.pause();
				} else {
					mp = mMediaPlayerEffect.get(id);
					if (mp != null) 
						mp.pause();
				}
			}catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}
	}

	/**
	 * Prepares synchronously, starts, and registers the player under its hashCode, which is
	 * returned as the id. Setup exceptions return 0, and the player is then not tracked.
	 */
	public int ufoSoundPlay(String url, boolean bLoop, float volume, boolean isBackground) {
		int ret = 0;
		try {
			Integer.parseInt(android.os.Build.VERSION.SDK);
			
			final MyMediaPlayer mediaPlayer = new MyMediaPlayer();
			mediaPlayer.setDataSource(url);
			mediaPlayer.setVolume(volume, volume);
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setLooping(bLoop);
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// Completion runs on the player's callback thread, so it takes the same
					// monitor as the other sound calls before changing the maps.
					synchronized(JNIInterface.this) {
						mp.release();
						// The key is recomputed from the completing player; it is the same object,
						// so it gives the same id. Removing from both maps means the caller need
						// not know which map holds it.
						int id = mp.hashCode();
						mMediaPlayerBackground.remove(id);
						mMediaPlayerEffect.remove(id);								
					}
				}
			});
			// If two players ever share a hash code, the later put replaces the earlier entry in
			// that map.
			ret = mediaPlayer.hashCode();
			synchronized(this) {
				if (isBackground)
					mMediaPlayerBackground.put(ret, mediaPlayer);
				else
					mMediaPlayerEffect.put(ret, mediaPlayer);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Resumes players in both maps only after a pause-all. MyMediaPlayer.resume restarts only
	 * those players that pause() actually marked.
	 */
	public void ufoSoundResume() {
		synchronized(this) {
			try{
				if (mMediaPlayerPaused) {
					Set<Entry<Integer, MyMediaPlayer>> entrySet = mMediaPlayerBackground.entrySet();
					for(Entry<Integer, MyMediaPlayer> entry:entrySet)
						entry.getValue().resume();
					entrySet = mMediaPlayerEffect.entrySet();
					for(Entry<Integer, MyMediaPlayer> entry:entrySet)
						entry.getValue().resume();
					mMediaPlayerPaused = false;
				}
			}catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}
	}

	/**
	 * Restarts one player only if it was paused through MyMediaPlayer.pause; an unknown id does
	 * nothing.
	 */
	public void ufoSoundResume(int id) {
		synchronized(this) {
			try{
				MyMediaPlayer mp = mMediaPlayerBackground.get(id);
				if (mp != null) {
					mp.resume();
				} else {
					mp = mMediaPlayerEffect.get(id);
					if (mp != null) 
						mp.resume();
				}
			}catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}
	}

	/**
	 * Stops, resets and releases every player, then empties each map, so all earlier ids become
	 * unknown.
	 */
	public void ufoSoundStop() {
		synchronized(this) {
			try{
				Set<Entry<Integer, MyMediaPlayer>> entrySet = mMediaPlayerBackground.entrySet();
				for(Entry<Integer, MyMediaPlayer> entry:entrySet) {
					MyMediaPlayer mp = entry.getValue();
					mp.stop();
					mp.reset();
					mp.release();
				}
				mMediaPlayerBackground.clear();
				entrySet = mMediaPlayerEffect.entrySet();
				for(Entry<Integer, MyMediaPlayer> entry:entrySet) {
					MyMediaPlayer mp = entry.getValue();
					mp.stop();
					mp.reset();
					mp.release();
				}
				mMediaPlayerEffect.clear();
			}catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}
	}

	/**
	 * Releases the player before removing its id; if any step throws, the catch clears both maps
	 * completely.
	 */
	public void ufoSoundStop(int id) {
		synchronized(this) {
			try{
				MyMediaPlayer mp = mMediaPlayerBackground.get(id);
				if (mp != null) {
					mp.stop();
					mp.reset();
					mp.release();
					mMediaPlayerBackground.remove(id);
				} else {
					mp = mMediaPlayerEffect.get(id);
					if (mp != null) {
						mp.stop();
						mp.reset();
						mp.release();
						mMediaPlayerEffect.remove(id);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}
	}

	/**
	 * Same two-map lookup, returning the player's duration, or 0 for an unknown id.
	 */
	public int ufoSoundTotalTime(int id) {
		int result = 0;
		synchronized(this) {
			try{
				MyMediaPlayer mp = mMediaPlayerBackground.get(id);
				if (mp != null) {
					result = mp.getDuration();
				} else {
					mp = mMediaPlayerEffect.get(id);
					if (mp != null)
						result = mp.getDuration();
				}
			}catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}
		return result;
	}

	/**
	 * Applies one volume to both channels of every player in both maps.
	 */
	public void ufoSoundVolume(float volume) {
		synchronized(this) {
			try{
				Set<Entry<Integer, MyMediaPlayer>> entrySet = mMediaPlayerBackground.entrySet();
				for(Entry<Integer, MyMediaPlayer> entry:entrySet)
					entry.getValue().setVolume(volume, volume);
				entrySet = mMediaPlayerEffect.entrySet();
				for(Entry<Integer, MyMediaPlayer> entry:entrySet)
					entry.getValue().setVolume(volume, volume);
			}catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}
	}

	/**
	 * Sets the volume of one player only; an unknown id does nothing.
	 */
	public void ufoSoundVolume(int id, float volume) {
		synchronized(this) {
			try{
				MyMediaPlayer mp = mMediaPlayerBackground.get(id);
				if (mp != null) {
					mp.setVolume(volume, volume);
				} else {
					mp = mMediaPlayerEffect.get(id);
					if (mp != null)
						mp.setVolume(volume, volume);
				}
			}catch (Exception e) {
				e.printStackTrace();
				mMediaPlayerBackground.clear();
				mMediaPlayerEffect.clear();
			}
		}
	}	
	
	/**
	 * Returns false when the package manager has no launch intent for the package, which includes
	 * packages that are not installed.
	 */
	public boolean ufoStartApplication(String packageName) {
		Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			mActivity.startActivity(intent);
			return true;
		}
		return false;
	}

	
	public void unRegisterApp() {
		WXShareManager.getInstance().unRegisterApp();
	}
	
	/**
	 * Vibrates for the given number of milliseconds.
	 */
	public void vibrate(int milliseconds) {
		mVibrator.vibrate(milliseconds);
	}
	
	/**
	 * The web view calls identify their target by "flag" in the bundle, with no lookup here, so
	 * they return nothing and always post and wait.
	 */
	public void webViewClose(String flag) {
		synchronized(mUfoHandler) {
			Bundle bundle = new Bundle();
			bundle.putString("flag", flag);
			Message msg = new Message();
			msg.what = UfoHandler.UFO_WEBVIEW_CLOSE;
			msg.setData(bundle);
			mUfoHandler.sendMessage(msg);
			try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * Creates a web view at the given rectangle and URL, and returns the handler's view string
	 * after the wait, as createEditText does.
	 */
	public String webViewCreate(int x, int y, int w, int h, String url) {
		synchronized (mUfoHandler) {
			Bundle bundle = new Bundle();
			bundle.putInt("x", x);
			bundle.putInt("y", y);
			bundle.putInt("w", w);
			bundle.putInt("h", h);
			bundle.putString("url", url);
			Message msg = new Message();
			msg.what = UfoHandler.UFO_WEBVIEW_CREATE;
			msg.setData(bundle);
			mUfoHandler.sendMessage(msg);
			try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return mUfoHandler.getViewString();
	}
	
	/**
	 * Posts a go-back request for the flagged web view and waits, like webViewClose.
	 */
	public void webViewGoBack(String flag) {
		synchronized(mUfoHandler) {
			Bundle bundle = new Bundle();
			bundle.putString("flag", flag);
			Message msg = new Message();
			msg.what = UfoHandler.UFO_WEBVIEW_GOBACK;
			msg.setData(bundle);
			mUfoHandler.sendMessage(msg);
			try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
	}
	
	public void webViewGoForward(String flag) {
		synchronized(mUfoHandler) {
			Bundle bundle = new Bundle();
			bundle.putString("flag", flag);
			Message msg = new Message();
			msg.what = UfoHandler.UFO_WEBVIEW_GOFORWARD;
			msg.setData(bundle);
			mUfoHandler.sendMessage(msg);
			try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * Sends the new URL together with the flag in the bundle, then waits the usual timeout.
	 */
	public void webViewLoadUrl(String flag, String url) {
		synchronized(mUfoHandler) {
			Bundle bundle = new Bundle();
			bundle.putString("flag", flag);
			bundle.putString("url", url);
			Message msg = new Message();
			msg.what = UfoHandler.UFO_WEBVIEW_LOAD_URL;
			msg.setData(bundle);
			mUfoHandler.sendMessage(msg);
			try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
	}
	
	public void webViewRefresh(String flag) {
		synchronized(mUfoHandler) {
			Bundle bundle = new Bundle();
			bundle.putString("flag", flag);
			Message msg = new Message();
			msg.what = UfoHandler.UFO_WEBVIEW_REFRESH;
			msg.setData(bundle);
			mUfoHandler.sendMessage(msg);
			try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
	}

	/**
	 * Sends the visibility under "bVisible" together with the flag.
	 */
	public void webViewSetVisible(String flag, boolean bVisible) {
		synchronized(mUfoHandler) {
			Bundle bundle = new Bundle();
			bundle.putString("flag", flag);
			bundle.putBoolean("bVisible", bVisible);
			Message msg = new Message();
			msg.what = UfoHandler.UFO_WEBVIEW_SET_VISIBLE;
			msg.setData(bundle);
			mUfoHandler.sendMessage(msg);
			try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
	}
	
	public void webViewStop(String flag) {
		synchronized(mUfoHandler) {
			Bundle bundle = new Bundle();
			bundle.putString("flag", flag);
			Message msg = new Message();
			msg.what = UfoHandler.UFO_WEBVIEW_STOP;
			msg.setData(bundle);
			mUfoHandler.sendMessage(msg);
			try {
				mUfoHandler.wait(WAIT_MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * Adds a paused flag so pause and resume pair up. resume restarts only players that pause()
	 * marked, and start does nothing while the player is already playing.
	 */
	class MyMediaPlayer extends MediaPlayer {
		private boolean mHasPaused = false;
		
		public void pause() {
			if (!mHasPaused) {
				// The flag is set even when the player was not playing, so a later resume will
				// start it.
				if (isPlaying())
					super.pause();
				mHasPaused = true;
			}
		}
		
		public void resume() {
			if (mHasPaused) {
				// Skips start when the player is already playing, and clears the flag either way.
				if (isPlaying() == false)
					super.start();
				mHasPaused = false;
			}
		}
		
		public void start() {
			if (isPlaying() == false) {
				super.start();
				mHasPaused = false;
			}
		}
		
		public void stop() {
			// Only stops a player that is playing or was paused through pause(), which keeps stop
			// away from MediaPlayer states where it is not allowed.
			if (isPlaying() || mHasPaused) {
				super.stop();
				mHasPaused = false;
			}
		}			
	}

}
