/*
 * Static bridge through which game code asks the Android side for device data and UI actions.
 * Queries read the shared static context, display metrics and network snapshot directly. Actions
 * are packed as Messages, with a GameDefine code in what and arguments in a Bundle, and posted to
 * the handler set by setHandler, which acts on them on its own thread. setContext, setHandler,
 * setDisplayMetrics and setNetworkInfo must run before the methods that read those fields.
 * Notifications, the camera and the clipboard go through ActivityMain.instance instead.
 */
package com.tencent.jaltalio.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;

import com.tencent.jaltalio.Utils.Log;
import com.tencent.jaltalio.Utils.StringUtil;
import com.tencent.jaltalio.xq.ActivityMain;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.FutureTask;

public class GameJNI {
	/**
	 * Snapshot stored by setNetworkInfo; GetAPNType reads only this and never queries the system
	 * itself.
	 */
	private static NetworkInfo		nwInfo;
	
	/**
	 * Receives every posted Message; until setHandler runs, each posting method throws
	 * NullPointerException.
	 */
	private static Handler  mHandler 						= null;
	private static Context  mContext 						= null;
	private static DisplayMetrics mDisplayMetrics			= null;
	
	/**
	 * Each network type is a single bit, and GetAPNType returns exactly one of them, never a
	 * combination.
	 */
	private static final int APNTYPE_UNKNOWN				= 0x00000000;	//无APN
	
	private static final int APNTYPE_DEFAULT				= 0x00000001;	//未知
	
	private static final int APNTYPE_CMNET			 		= 0x00000002;	//移动net
	private static final int APNTYPE_CMWAP			 		= 0x00000004;	//移动wap
	
	private static final int APNTYPE_UNINET					= 0x00000010;	//联通net
	private static final int APNTYPE_UNIWAP					= 0x00000020;	//联通wap
	
	private static final int APNTYPE_NET					= 0x00000040;	//net
	private static final int APNTYPE_WAP					= 0x00000080;	//wap
	
	private static final int APNTYPE_CTNET					= 0x00000100;	//电信net
	private static final int APNTYPE_CTWAP					= 0x00000200;	//电信wap
	
	private static final int APNTYPE_UNI3GNET				= 0x00002000;	
	private static final int APNTYPE_UNI3GWAP				= 0x00004000;	
	
	private static final int APNTYPE_WIFI			 		= 0x00000008;	//wifi
	private static final int APNTYPE_CMWIFI			 		= 0x00000400;	//移动wifi
	private static final int APNTYPE_UNIWIFI				= 0x00000800;	//联通wifi
	private static final int APNTYPE_CTWIFI					= 0x00001000;	//电信wifi
	private static final int APNTYPE_HKWIFI					= 0x00008000;	//香港wifi
	/**
	 * All bits set, which is -1 as an int; GetAPNType returns it when no network snapshot is
	 * stored.
	 */
	private static final int APNTYPE_UNREACHABLE			= 0xffffffff;
	
	public static final String APN_PROP_PROXY = "proxy";
	
	/**
	 * Queried by GetApnProxy to read the proxy column of the preferred APN row.
	 */
	private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	
	/**
	 * Written on the UI thread by GetClipBoardContent's task and read by the waiting caller after
	 * task.get(), which makes the write visible.
	 */
	static String clipboardText;
	
	/**
	 * arg1 is 1 for true and 0 for false; the handler decides what each means.
	 */
	public static void exitGame(boolean e){
		Message msg = new Message();
		msg.what = GameDefine.GAME_EXIT;
		msg.arg1 = e?1:0;
		mHandler.sendMessage(msg);
	}
	public static void setContext(Context ct) {
		mContext = ct;
	}
	public static Context getContext() {
		return mContext;
	}
	public static void setHandler(Handler handler) {
		mHandler = handler;
	}
	public static void setDisplayMetrics(DisplayMetrics dm) {
		mDisplayMetrics = dm;
	}
	
	public static String getDeviceName() {
		return Build.MODEL;
	}
	
	public static String  getSystemVersion() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * Returns an empty string if the package lookup throws; getVersionCode returns 0 in the same
	 * case.
	 */
	public static String getVersionName() {
		String	  strVersion = "";
		try {
			PackageManager manager = GameJNI.mContext.getPackageManager();
		    PackageInfo	mPackageInfo = manager.getPackageInfo(GameJNI.mContext.getPackageName(), 0);
		    strVersion = mPackageInfo.versionName;
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return strVersion;
	}
	
	public static int getVersionCode() {
		int	  nVersion = 0;
		try {
			PackageManager manager = GameJNI.mContext.getPackageManager();
		    PackageInfo	mPackageInfo = manager.getPackageInfo(GameJNI.mContext.getPackageName(), 0);
		    nVersion = mPackageInfo.versionCode;
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return nVersion;
	}
	
	
	public static void addLoading(){
		Message msg = new Message();
		msg.what = GameDefine.SHOW_LOADING;
		mHandler.sendMessage(msg);
	}
	
	public static void delLoading(){
		Message msg = new Message();
		msg.what = GameDefine.DEL_LOADING;
		mHandler.sendMessage(msg);
	}
	/**
	 * Posts a caller-built message unchanged, so the caller must set what and any Bundle keys the
	 * handler expects.
	 */
	public static void sendMessage(Message msg){
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Bundle keys must match what the handler reads. The id lets cleanWebView and
	 * setWebViewVisible later target the same web view.
	 */
	public static void showWebView(int webId, String url, int x, int y, int width, int height) {
		Log.i("rogerWebView", "static showUrl called");
		Message msg = new Message();
		msg.what = GameDefine.SHOW_URL;
		Bundle bdl = new Bundle();
		bdl.putInt("height", height);
		bdl.putInt("width", width);
		bdl.putInt("y", y);
		bdl.putInt("x", x);
		bdl.putString("url", url);
		bdl.putInt("id", webId);
		msg.setData(bdl);
		mHandler.sendMessage(msg);
	}
	public static void cleanWebView(int webId)
	{
		Message msg = new Message();
		msg.what = GameDefine.CLEAN_WEBVIEW;
		Bundle bdl = new Bundle();
		bdl.putInt("id", webId);
		msg.setData(bdl);
		mHandler.sendMessage(msg);
	}
	public static void setWebViewVisible(int webId,boolean visible)
	{
		Message msg = new Message();
		msg.what = GameDefine.SET_WEBVIEW_VISIBLE;
		Bundle bdl = new Bundle();
		bdl.putBoolean("visible", visible);
		bdl.putInt("id", webId);
		msg.setData(bdl);
		mHandler.sendMessage(msg);
	}
	public static void showTVKVideoView(String vid, int normal, int x, int y, int width, int height)
	{
		Message msg = new Message();
		msg.what = GameDefine.TVK_VIDEO_OPEN;
		Bundle bdl = new Bundle();
		bdl.putInt("height", height);
		bdl.putInt("width", width);
		bdl.putInt("y", y);
		bdl.putInt("x", x);
		bdl.putString("vid", vid);
		// The normal argument is stored under the key playType.
		bdl.putInt("playType", normal);
		msg.setData(bdl);
		mHandler.sendMessage(msg);
		
	
	}
	
	public static void closeTVKVideoView(){
		Message msg = new Message();
		msg.what = GameDefine.TVK_VIDEO_CLOSE;
		mHandler.sendMessage(msg);
	}
	
	public static void pauseTVKVideoView(){
		Message msg = new Message();
		msg.what = GameDefine.TVK_VIDEO_PAUSE;
		mHandler.sendMessage(msg);
		
	}
	public static void resumeTVKVideoView(){
		Message msg = new Message();
		msg.what = GameDefine.TVK_VIDEO_RESUM;
		mHandler.sendMessage(msg);
		
	}
	
	public static void setTVKVideoVisible(boolean visible){
		Message msg = new Message();
		msg.what = GameDefine.TVK_VIDEO_VISIBLE;
		Bundle bdl = new Bundle();
		bdl.putBoolean("visible", visible);
		msg.setData(bdl);
		mHandler.sendMessage(msg);
	}
	
	public static void downloadPkgByUrl(String url, boolean isMust)
	{
		Message msg = new Message();
		msg.what = GameDefine.DOWNLOAD_PKG;
		Bundle bdl = new Bundle();
		bdl.putString("url", url);
		bdl.putBoolean("isMust", isMust);
		msg.setData(bdl);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Only GetAPNType calls this, inside its try, so a null cursor or a missing column ends there
	 * as APNTYPE_UNKNOWN.
	 */
	private static String GetApnProxy()
	{
		try (Cursor c = mContext.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null))
		{
			// On an empty cursor moveToFirst fails and isAfterLast is true, so the method returns
			// null. try-with-resources closes the cursor on every path.
			c.moveToFirst();
			if (!c.isAfterLast())
			{
				return c.getString(c.getColumnIndex(APN_PROP_PROXY));
			}
			return null;
		}
	}
	
	public static NetworkInfo getNetworkInfo()
	{
		return nwInfo;
	}
	
	public static void setNetworkInfo(NetworkInfo info)
	{
		nwInfo = info;
	}
	
	/**
	 * Classifies the stored network. Wi-Fi is checked first, then the lower-cased extra info is
	 * matched against prefixes in order, and the first match wins. For example, "CMWAP" becomes
	 * "cmwap", matches before the plain "wap" test and gives APNTYPE_CMWAP. An unmatched name or
	 * any exception, such as null extra info, gives APNTYPE_UNKNOWN.
	 */
	public static int GetAPNType()
	{
		try
		{
			NetworkInfo nwInfo = getNetworkInfo();
			if (nwInfo == null)
				return APNTYPE_UNREACHABLE;
			//取类型名字
			String typename = nwInfo.getTypeName();
			if (typename.toUpperCase().equals("WIFI"))
			{
				return APNTYPE_WIFI;
			}
			else
			{
				String apntype = nwInfo.getExtraInfo().toLowerCase();
				if (apntype.startsWith("cmwap"))
					return APNTYPE_CMWAP;
				if (apntype.startsWith("cmnet") || apntype.startsWith("epc.tmobile.com"))
					return APNTYPE_CMNET;
				if (apntype.startsWith("uniwap"))
					return APNTYPE_UNIWAP;
				if (apntype.startsWith("uninet"))
					return APNTYPE_UNINET;
				if (apntype.startsWith("wap"))
					return APNTYPE_WAP;
				if (apntype.startsWith("net"))
					return APNTYPE_NET;
				// For this prefix the type depends on the preferred APN: a non-empty proxy gives
				// APNTYPE_CTWAP, and none gives APNTYPE_CTNET.
				if (apntype.startsWith("#777"))	// special network 
				{
					String proxy = GetApnProxy();
					if (proxy != null && proxy.length() > 0)
						return APNTYPE_CTWAP;
					return APNTYPE_CTNET;
				}
				if (apntype.startsWith("ctwap"))
					return APNTYPE_CTWAP;
				if (apntype.startsWith("ctnet"))
					return APNTYPE_CTNET;
				if (apntype.startsWith("3gwap"))
					return APNTYPE_UNI3GWAP;
				if (apntype.startsWith("3gnet"))
					return APNTYPE_UNI3GNET;
			}
		} catch (Exception e)	{}
		return APNTYPE_UNKNOWN;
	}
	/**
	 * These three read the metrics from setDisplayMetrics. GetDeviceDpi returns the density scale
	 * factor, not dots per inch: 320 dpi gives 2.0.
	 */
	public static int GetDeviceWidth()
	{
		return mDisplayMetrics.widthPixels;
	}
	public static int GetDeviceHeight() 
	{
		return mDisplayMetrics.heightPixels;
	}
	
	public static float GetDeviceDpi() 
	{
		return mDisplayMetrics.density;
	}
	
	
	/**
	 * The path goes under the key videoPath; disposeVideo posts VIDEO_STOP with no data.
	 */
	public static void playVideo(String videoPath){
		
		Message msg = new Message();
		msg.what = GameDefine.VIDEO_PLAY;
		Bundle bdl = new Bundle();
		bdl.putString("videoPath", videoPath);
		msg.setData(bdl);
		mHandler.sendMessage(msg);		
	}
	public static void disposeVideo(){
		
		Message msg = new Message();
		msg.what = GameDefine.VIDEO_STOP;
		mHandler.sendMessage(msg);		
		
	}
	
	/**
	 * True when the package has a launch intent or its package info can be read. A missing package
	 * makes getPackageInfo throw NameNotFoundException, which is caught and gives false.
	 */
	public static boolean isInstallApp(String packageName)
	{
		PackageManager pm = mContext.getPackageManager();
		 Intent mainIntent = null;
		 try
		 {
			 mainIntent = pm.getLaunchIntentForPackage(packageName);
			 if (mainIntent == null)
			 {
				PackageInfo p = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				if (p != null)
				{
					 // Fallback intent uses the package name as its action, so it only starts
					 // something if some activity declares that action.
					 mainIntent = new Intent(packageName);
					 
				}
			 }
			 // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an
			 // activity.
			 if (!(mContext instanceof Activity))
				 mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		 }
		 catch(Exception e)
		 {
			 mainIntent = null;
		 }
		return mainIntent != null;
	}
	
	/**
	 * Resolves the launch intent the same way as isInstallApp. If one is found it starts it;
	 * otherwise it opens downloadUrl with ACTION_VIEW in whichever app handles that URI.
	 */
	public static void startApp(String packageName, String downloadUrl) {
		PackageManager pm = mContext.getPackageManager();
		 Intent mainIntent = null;
		 try
		 {
			 mainIntent = pm.getLaunchIntentForPackage(packageName);
			 if (mainIntent == null)
			 {
				PackageInfo p = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				if (p != null)
				{
					 mainIntent = new Intent(packageName);
					 
				}
			 }
			 if (!(mContext instanceof Activity))
				 mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		 }
		 catch(Exception e)
		 {
			 mainIntent = null;
		 }
		 
		 // A fallback intent that no activity answers throws ActivityNotFoundException, which is
		 // caught, so nothing opens and the download URL is not used.
		 if (mainIntent != null)
		 {
			 try
			 {
				 ((Activity)mContext).startActivity(mainIntent);
			 }
			 catch(ActivityNotFoundException e)	// no screen answers the package name's action
			 {
			 }
		 }
		 else	//没安装的话就取出下载地址
		 {
			 Uri uri = Uri.parse(downloadUrl);
			 Intent it = new Intent(Intent.ACTION_VIEW, uri);  
			 ((Activity)mContext).startActivity(it);
		 }
	}
	
	/**
	 * Builds an encrypted query string. The token is StringUtil.toMd5 of openId followed by
	 * privateKey. The fields are joined, DES-encrypted with privateKey through encodeUsingModeECB
	 * and returned as hex, or as an empty string if encryption returns null, for example when the
	 * key is under eight bytes.
	 */
	public static String buildForumURLDesDataParam(String openId, String nickName, String headImgUrl, String privateKey, long qq, long weixin )
	{
	
		String token = openId + privateKey;
		token = StringUtil.toMd5(token);

		try {
			// Only the image URL is encoded; if encoding throws, the raw value is kept. A null
			// headImgUrl appears as the text "null" in the joined string.
			if (headImgUrl!=null && headImgUrl.length()>0)
				headImgUrl = StringUtil.urlEncode(headImgUrl);
		} catch (Exception e) {
		}

		// Example: openId "a", nickName "b" and empty headImgUrl give
		// "openid=a&nickname=b&headimgurl=&token=" plus the token. qq 123 then appends "&qq=123",
		// and a zero qq or weixin is left out.
		String keyValueString = "openid=" + openId + "&nickname=" + nickName + "&headimgurl=" + headImgUrl + "&token=" + token;
		if (qq != 0)
			keyValueString +="&qq=" + String.valueOf(qq);
		if (weixin != 0)
			keyValueString +="&weixin=" + String.valueOf(weixin);
		
		byte[] byteData = DESUtil.encodeUsingModeECB(privateKey, keyValueString, "DES");
		if (byteData == null)
			return "";
		return StringUtil.toHexStringNew(byteData);

	}
	
	public static String getDeviceIMEI() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	/**
	 * Falls back to Settings.Secure.ANDROID_ID when Build.SERIAL is empty or equals Build.UNKNOWN.
	 */
	public static String getDeviceId(){
		String serialNum=android.os.Build.SERIAL;
		if(serialNum.isEmpty() || android.os.Build.UNKNOWN.equals(serialNum)){
			serialNum = Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
		}
		return serialNum;
	}
	
	public static int getPowerStatus(){
		int ret;
		// 0-1000 level; +10000 USB charging, +20000 AC charging, +30000 other charging; -1 invalid level, -2 error
		try {
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// A null receiver makes registerReceiver return the current sticky battery intent
			// without registering anything; a null result throws below and gives -2.
			Intent batteryStatus = mContext.registerReceiver(null, ifilter);
			// 当前电量
			int rawlevel = batteryStatus.getIntExtra("level", -1);
			// 总电量
			double scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			double level = -1;
			// Scales the level to thousandths: rawlevel 45 with scale 100 gives 450.0, which
			// becomes 450, and AC charging then gives 20450.
			if (rawlevel >= 0 && scale > 0) {
				level = (rawlevel * 1000.0) / scale;
			}			
			ret =(int) level;
			// A missing level leaves -1, which still gets charging offsets, so USB charging yields
			// 9999.
			if(ret>1100){
				ret=-1;
			}else{
				int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
					    status == BatteryManager.BATTERY_STATUS_FULL;
				if(isCharging){
					// How are we charging?
					int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
					boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
					boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
					if(usbCharge){
						ret+=10000;
					}else if(acCharge){
						ret+=20000;
					}else{
						ret+=30000;
					}					
				}
			}
		} catch (Exception e) {
			ret=-2;
		}
		return ret ;
	}
	
	/**
	 * notifyTime is an absolute wall-clock time in seconds, converted to milliseconds for
	 * AlarmManager.RTC. Because miSecond is a long, the product cannot overflow int. nBadge is not
	 * read.
	 */
	@SuppressLint("SimpleDateFormat")
	public static void StartNotificationWithAlarm(int notificationID, int notifyTime, int nBadge, String content)	//设置本地通知触发
	{         
        Intent intent = new Intent("com.tencent.jaltalio.util.PushReceiver");  
        // Action, data and class must match CancleNotificationAlarm's intent for the cancel to
        // find this alarm; extras do not count in that match.
        intent.setData(Uri.parse("content://calendar/calendar_alerts/5")); 
        intent.putExtra("notificationID", notificationID);
        intent.putExtra("title", ActivityMain.getAppName());
        intent.putExtra("content", content);
        intent.setClass(ActivityMain.instance, PushReceiver.class);
        // With notificationID as the requestCode and FLAG_UPDATE_CURRENT, scheduling the same ID
        // again reuses the PendingIntent with new extras. AlarmManager.set then replaces the
        // earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ActivityMain.instance, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        AlarmManager am = (AlarmManager)ActivityMain.instance.getApplicationContext().getSystemService(Context.ALARM_SERVICE);   
        long miSecond = 1000;
        long alarmTime = miSecond * notifyTime;
        
        SimpleDateFormat newformat  = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss"); 
        Date curDate =new Date(alarmTime);  
        Log.v("StartNotificationWithAlarm",String.valueOf(notifyTime) + "--now=" +String.valueOf(alarmTime) + "--" + newformat.format(curDate));
        am.set(AlarmManager.RTC, alarmTime, pendingIntent);   
	}
	
	/**
	 * 清除注册的本地通知，PendingIntent 以 notificationID 作为 requestCode，因此可以按 ID 清除
	 */
	public static void CancleNotificationAlarm(int notificationID)	//清除本地通知触发器
	{
		Intent intent = new Intent("com.tencent.jaltalio.util.PushReceiver");  
		intent.setData(Uri.parse("content://calendar/calendar_alerts/5")); 
        intent.setClass(ActivityMain.instance, PushReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(ActivityMain.instance, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)ActivityMain.instance.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
	}
	
	static public void openPicLib()
	{
		ActivityMain.instance.openCamera();
	}
	
	
	/**
	 * Reads the clipboard on the UI thread and blocks the calling thread until that read
	 * completes. If get throws, the caller receives whatever clipboardText held before.
	 */
	static public String GetClipBoardContent()
	{
		Log.v("ly_log", "1");
		Runnable runnable = new Runnable()
		{
			@Override 
			public void run()
			{
				Log.v("ly_log", "2");
				ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				if(clipboard.getText() != null){
					clipboardText = clipboard.getText().toString(); 
				}else{
					// A null clipboard text is returned as an empty string, never null.
					clipboardText = "";
				}
				Log.v("ly_log", "3");
			}
		};
		FutureTask<Void> task = new FutureTask<Void>(runnable, null);
		ActivityMain.instance.runOnUiThread(task);
		try {
			task.get();	// the game thread waits for the UI thread's read
		} catch (Exception e) {
		}
		return clipboardText;
	}
}
