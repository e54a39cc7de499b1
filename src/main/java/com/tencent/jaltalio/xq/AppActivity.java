/*
 * Hosts the game's Cocos2d-x GL view and passes the Android activity lifecycle on to the native
 * libraries and SDK wrappers the game uses. Class loading loads the native libraries first.
 * onCreate then turns away duplicate or already-finished launches, starts the splash, sets up the
 * GCloudAppLifecycle observers, push registration and SDKWrapper, and records startup timings
 * through Log.AddReportItem. Later lifecycle callbacks are passed to GCloudAppLifecycle,
 * SDKWrapper and, once it exists, the UpdateManager downloader. The static g_isGameFinished flag,
 * set only by finish(), is state shared across instances that stops later work; splash-ad
 * decisions and ad-loading parameters live in the SplashAdsp SharedPreferences file.
 */
package com.tencent.jaltalio.xq;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.jaltalio.Utils.CommonUtils;
import com.tencent.jaltalio.Utils.JSBNativeUtils;
import com.tencent.jaltalio.Utils.JSEventManager;
import com.tencent.jaltalio.Utils.Log;
import com.tencent.jaltalio.Utils.UpdateManager;
import com.tencent.jaltalio.Utils.adapt.AdaptUtil;
import com.tencent.jaltalio.xq.gdt.GDTSplashActivity;
import com.tencent.jaltalio.xq.splash.SplashManager;
import com.tencent.tgpa.lite.TGPAManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AppActivity extends Cocos2dxActivity {
    //SDK-start
	public static AppActivity mInstance;//该Activity的单例
	public static AppActivity GetAppActivity()//全局获取Activity的单例
	{
		// Casts the context stored by Cocos2dxActivity, so the result is only usable while that
		// context is an AppActivity.
		return (AppActivity) Cocos2dxActivity.getContext();
	}
	public ViewGroup getContentView() //获取到系统的content,用于添加view
	{
		// Returns the frame layout built by the base class; listenNavigationBarState watches this
		// same frame for layout changes.
		return mFrameLayout;
	}
	public static final String TGPA_ID = "YOUR_TGPA_ID";//TGPA ID
	public static final String APPID_QQ = "YOUR_QQ_APP_ID";
	public static final String APPID_WX = "YOUR_WX_APP_ID";
    /**
     * Opened lazily by isAgreePermission from the msdkContextSp file.
     */
    public SharedPreferences mContextSp;
	/**
	 * Opened lazily by whichever of isHotStartNeedShowAd, isCanShowAD or SaveLoadAdParams runs
	 * first; all three use the SplashAdsp file.
	 */
	public SharedPreferences mContextSplashAdSp;
	public SharedPreferences mContextTimeSp;
	/**
	 * Guards the one-time setup in onStart, so only the first start after creation runs it.
	 */
	private boolean isFirstStart = false;
	public static boolean GetIsAppFinished() {//app是否运行GL部分
		return g_isGameFinished;
	}
	
	/**
	 * Static, so it outlives this instance within the process: once finish() sets it, onCreate of
	 * any later instance finishes at once, and layout and visibility updates stop.
	 */
	private static boolean g_isGameFinished = false;
	private boolean isTGPAInited = false;//tgpa防护初始化
	/**
	 * Created on the first ShowUpdateInfo call; every lifecycle callback checks it for null before
	 * passing events on.
	 */
	private UpdateManager downloader = null;//资源下载
    /**
     * Copied in onCreate from mCreateTime, which by then holds the time the SDK setup ended, not
     * the time onCreate began.
     */
    private long mStartTime = 0;//启动计时
    /**
     * -1 cannot equal a real inset, so the first notifyJSNavigationBarHeight call always notifies
     * JS.
     */
    private int _safeTopHeight = -1;
    private int _safeBottomHeight = -1;
    /**
     * Computed in onCreate before super.onCreate; when true, onCreate returns after the base setup
     * and skips all SDK setup.
     */
    protected boolean inValidInstance = false;
	public static final String AGREE_PERMISSION_KEY = "isInitMSDK";
	public static final String AGREE_PERMISSION_SP = "msdkContextSp";

	/**
	 * Request codes matched in onActivityResult to send camera, album and crop results to
	 * JSBNativeUtils; they are separate from the permission request code 100.
	 */
	public static final int CODE_REQUEST_CROP_PICTURE = 99998;
	public static final int CODE_REQUEST_PICK_ALBUM = 99997;
	public static final int CODE_REQUEST_PICK_PICTURE = 99999;
	
	public static final String SPLASHAD_SP = "SplashAdsp";//启动闪屏广告json保存的sharedpreference标志
	public static final String SHOW_AD_STATE_KEY = "showAdState";//启动广告闪屏广告上报状态
	public static final String SHOW_AD_TIME_KEY = "showAdTime";//闪屏页广告显示时间
	public static final String SHOW_AD_START_TYPE_KEY = "showAdStartType";//闪屏页广告显示类型
    public static final String NEED_SHOW_AD_KEY = "isNeedShow";//是否需要展示闪屏广告
    public static final String NEXT_SHOW_AD_TIME = "SplashAdNextShowTime";//下次闪屏页广告显示时间戳（秒）
    public static final String HOTSTART_SHOW_AD_KEY = "hotStartShow";//是否开启热启动闪屏
	public static final String LOAD_AD_OPENID_KEY = "LoadAdOpenId";//拉取广告openId标志
	public static final String LOAD_AD_LOGINTYPE_KEY = "LoadAdLoginType";//拉取广告loginType标志

	//动态权限申请request code
    private final int PermissionRequestCode = 100;
    //SDK-end

	//SDK-start
    public static void loadPluginByReflection(String libname){
        // Tries the PluginUtils.loadLibrary helper through reflection first. Any exception from
        // the lookup or the reflective call, including a missing class, falls back to
        // System.loadLibrary with the same name.
        try {
            Class<?> clazz = Class
                    .forName("com.tencent.gcloud.plugin.PluginUtils");
            Method method = clazz.getDeclaredMethod("loadLibrary", String.class);
            method.invoke(clazz, libname);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                System.loadLibrary(libname);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    static {
        // Runs once when the class loads, before any onCreate, so these libraries are loaded
        // before SDK or JNI calls; each name is tried on its own, so one failed load does not stop
        // the rest.
        loadPluginByReflection("TDataMaster");
        loadPluginByReflection("MSDKCore");
        loadPluginByReflection("tersafe");
        loadPluginByReflection("httpdns");
        loadPluginByReflection("HttpDnsPlugin");
        loadPluginByReflection("GVoice");
        loadPluginByReflection("gcloudcore");
        loadPluginByReflection("Bugly");
        loadPluginByReflection("itophttpdns");
        loadPluginByReflection("xgVipSecurity");
    }

    private void RequestPermission(Activity activity, List<String> permissionsList, int requestCode){
        // Null inputs are ignored rather than reported.
        if(activity == null || permissionsList == null) return;
        List<String> deniedPermissionsList = new ArrayList<String>();
        for(int i=0;i< permissionsList.size(); i++) {
            String permission = permissionsList.get(i);
            // Null entries are skipped, and only permissions not yet granted are collected, so
            // already-granted ones are never asked for again.
            if(permission == null)
                continue;
            boolean isPermAllow = ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
            if (!isPermAllow){
                deniedPermissionsList.add(permission);
            }
        }
        // With nothing denied, including an empty input list, no request is made and no permission
        // result callback follows.
        if(deniedPermissionsList.size() > 0)
            ActivityCompat.requestPermissions(activity, deniedPermissionsList.toArray(new String[deniedPermissionsList.size()]), requestCode);
    }

	public boolean isAgreePermission(){
		// A missing key reads as false, so the user counts as not having agreed until the flag is
		// stored as true.
		boolean isAgree=false;
		if(mContextSp==null)
		{
			mContextSp=this.getSharedPreferences(AGREE_PERMISSION_SP,Activity.MODE_PRIVATE);
		}
		if (mContextSp != null) {
			isAgree=mContextSp.getBoolean(AGREE_PERMISSION_KEY, false);
		}
		return isAgree;
	}

    private boolean isHotStartNeedShowAd(){
		// Returns the hotStartShow switch, false when it was never written.
		boolean isNeedShow=false;
		if(mContextSplashAdSp==null)
		{
			mContextSplashAdSp=this.getSharedPreferences(SPLASHAD_SP,Activity.MODE_PRIVATE);
		}
        if (mContextSplashAdSp != null) {
			isNeedShow=mContextSplashAdSp.getBoolean(HOTSTART_SHOW_AD_KEY, false);
		}

		return isNeedShow;
	}

	private boolean isCanShowAD(){
		// Seconds, to match NEXT_SHOW_AD_TIME. Example: isNeedShow true and nextShowTime 1000 give
		// true at currTime 1200 and false at 900; isNeedShow false gives false at any time. A
		// missing next time reads as 0, so any current time passes.
		long currTime= System.currentTimeMillis()/1000;
		if(mContextSplashAdSp ==null)
		{
			mContextSplashAdSp =this.getSharedPreferences(SPLASHAD_SP,Activity.MODE_PRIVATE);
		}
		long nextShowTime= mContextSplashAdSp.getLong(NEXT_SHOW_AD_TIME,0);
		boolean isNeedShow= mContextSplashAdSp.getBoolean(NEED_SHOW_AD_KEY,false);
		boolean isShow=false;
		if(isNeedShow){//服务器是否需要拉取广告
			if(currTime>=nextShowTime) isShow=true;//当前时间戳大于下次可以展示的广告的时间戳
		}
		Log.i("isCanShowAD","currTime=="+ String.valueOf(currTime));
		Log.i("isCanShowAD","nextShowTime=="+ String.valueOf(nextShowTime));
		Log.i("isCanShowAD","isNeedShow=="+ String.valueOf(isNeedShow));
		return isShow;
	}

	public void ShowUpdateInfo(String dowloadUrl, long fileSize){
		// Keeps one UpdateManager per activity so later lifecycle and permission callbacks reach
		// the same downloader.
		if (downloader == null)
			downloader = new UpdateManager(this);
		downloader.startDownload(dowloadUrl, fileSize);
	}

	//申请动态权限（当前列表为空）
    public void GCloudSDKRequestDynamicPermissions(){
        // The list is empty, so RequestPermission finds nothing denied and no request is made.
        List<String> permissionsList = new ArrayList<String>();
        RequestPermission(this,permissionsList,PermissionRequestCode);
    }

    public void notifyJSNavigationBarHeight(){
        try {
            // Both insets are read on every global layout pass; the check below notifies JS only
            // when a value differs from the last one sent.
            int safeInsetTop = AdaptUtil.getSafeInsetTop();
            int safeInsetBottom = AdaptUtil.getNavigationBarHeight();//默认为底部

            Log.i("adapt","safeTopHeight:"+safeInsetTop);
            Log.i("adapt","safeBottomHeight:"+safeInsetBottom);

            //刘海屏发生变化时，重新设置visibility;或者是全面屏底部发生变化也重新设置visibility
            if(_safeTopHeight!=safeInsetTop || _safeBottomHeight!=safeInsetBottom){
                // Example: a first pass with top 80 and bottom 0 differs from -1, so JS gets (80,
                // 0) and the cache is updated; a later pass with the same values does nothing. An
                // exception here leaves the cache unchanged, so the next pass tries again.
                JSEventManager.dispatchNavigationBarHeightChanged(safeInsetTop,safeInsetBottom);
                setUIVisibility();
                _safeTopHeight=safeInsetTop;
                _safeBottomHeight=safeInsetBottom;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //SDK-end
	
	protected boolean isInvalidInstance()
	{
		// 启动后的非task的root activity直接结束
		return !isTaskRoot() || isActivityCreated();
	}
	
	/**
	 * 禁止重复打开同一个activity
	 */
	public boolean isActivityCreated(){
		// Scans up to 100 running tasks; a task counts as a duplicate only when this class is its
		// base activity and it holds more than one activity.
		String clsName = AppActivity.class.getName();// 检查当前类名
		// 判断当前应用是否有相同的Activity栈
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);
		for(ActivityManager.RunningTaskInfo running : runningTaskInfos){
			android.util.Log.i("TestCreate", "--------------------------start---------------------------------");
			android.util.Log.i("TestCreate", "topActivity.classname=" + running.topActivity.getClassName());
			android.util.Log.i("TestCreate", "baseActivity.classname=" + running.baseActivity.getClassName());
			android.util.Log.i("TestCreate", "info.numActivities=" + running.numActivities);
			android.util.Log.i("TestCreate", "--------------------------end---------------------------------");

			// 后续判断只判断Task
			if(running.numActivities > 1 // activity数量大于1
					&& running.baseActivity.getClassName().equals(clsName)) // 当前冷启动就是自己
			{
				android.util.Log.i("TestCreate", "isSingleTopActivityCreated:true");
				return true;
			}

		}
		android.util.Log.i("TestCreate","isSingleTopActivityCreated:false");
		return false;
	}
	
	//点点通初始化
	public void initTGPA(){
		// The guard is per instance, so repeated calls on one activity initialise only once.
		if(!isTGPAInited){
			TGPAManager.init(TGPA_ID, getApplicationContext());
			isTGPAInited = true;
		}
	}

	public void initGCloudSDK(Bundle savedInstanceState){
        // Observers are registered by class name before onCreate is passed on, so they receive it.
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.tdm.gcloud.lifecycle.PluginReportLifecycle");
        GCloudSDKRequestDynamicPermissions();
        GCloudAppLifecycle.Instance.onCreate(this, savedInstanceState);

        // These push settings and enableOtherPush are applied before registerPush below, so they
        // are in place when registration starts.
        XGPushConfig.setMiPushAppId(getApplicationContext(), "YOUR_MIPUSH_APP_ID");
        XGPushConfig.setMiPushAppKey(getApplicationContext(), "YOUR_MIPUSH_APP_KEY");
        XGPushConfig.setMzPushAppId(this, "YOUR_MZPUSH_APP_ID");
        XGPushConfig.setMzPushAppKey(this, "YOUR_MZPUSH_APP_KEY");
        XGPushConfig.setOppoPushAppId(getApplicationContext(), "YOUR_OPPO_PUSH_APP_ID");
        XGPushConfig.setOppoPushAppKey(getApplicationContext(), "YOUR_OPPO_PUSH_APP_KEY");

        // xg推送集成
        XGPushConfig.enableOtherPush(getApplicationContext(), true);
        // The registration result is only logged; a failure does not stop startup.
        XGPushManager.registerPush(this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("TPush", "注册成功，设备token为：" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });

        android.util.Log.i("ChessActivity", "initGCloudSDK end");
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // isPad returns false, so this always requests portrait.
        setRequestedOrientation(isPad() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        long mCreateTime = 0;
        // Theme, orientation fix and duplicate check run before super.onCreate; a theme must be
        // set before the base class builds the window's views to take effect.
        if (!g_isGameFinished) {
            mCreateTime = System.currentTimeMillis();

            //原生闪屏加载
            setTheme(R.style.LoadGameTheme);
            CommonUtils.fixOrientation(this);
            inValidInstance = isInvalidInstance();
        }
        super.onCreate(savedInstanceState);
        // If a game in this process has already finished, this new instance finishes at once and
        // skips all setup below.
        if (g_isGameFinished) {
            finish();
        } else {
            String timestamp = "" + mCreateTime;
            Log.AddReportItem("onCreate-begin", timestamp, false);

            // A duplicate launch leaves after the base setup, so mInstance, SDKWrapper and the ad
            // managers stay untouched.
            if (inValidInstance)//已经有一个在前台了
            {
                return;
            } else {
                String timestamp_splash2 = "" + System.currentTimeMillis();
                // Each AddReportItem records a wall-clock timestamp in milliseconds for one
                // startup step.
                SplashManager.getInstance().startSplash();
                Log.AddReportItem("onCreate-splash2", timestamp_splash2, false);

                String timestamp_msdk_begin = "" + System.currentTimeMillis();
                Log.AddReportItem("onCreate-msdk-begin", timestamp_msdk_begin, false);
                initGCloudSDK(savedInstanceState);
                // mCreateTime is reused to hold the end time, which mStartTime copies below.
                mCreateTime = System.currentTimeMillis();
                String timestamp_end = "" + mCreateTime;
                Log.AddReportItem("onCreate-end", timestamp_end, false);
            }

            // Set only after setup, so UIEventHandle never sends downloads to an instance that
            // skipped it.
            mInstance = this;
            GlobalSetting.setPlayableAppId("YOUR_WECHAT_APP_ID");
            GlobalSetting.setPlayableLinkId("YOUR_PLAYABLE_LINK_ID");
            GDTADManager.getInstance().initWith(this, "YOUR_GDT_APP_ID");

            // SDK封装初始化
            SDKWrapper.getInstance().init(this);

            mStartTime = mCreateTime;
            android.util.Log.i("Chess", "---AppActivity onCreate end");
        }

    }
	
	@Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Log.d("Chess", "---AppActivity onCreateView");
        // The EGL config below asks for RGB565 colour with no alpha, a 16-bit depth buffer and an
        // 8-bit stencil buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        // SDKWrapper gets the view before it is returned to the base class.
        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView,this);

        return glSurfaceView;
    }
	
	@Override
    protected void onResume() {
        android.util.Log.i("Chess", "---AppActivity onResume begin");
        super.onResume();
        // Passed on after super.onResume; the downloader only exists once an update download was
        // started.
        GCloudAppLifecycle.Instance.onResume();
        if (downloader != null)
            downloader.onResume();
        SDKWrapper.getInstance().onResume();
        Log.d("Chess", "---AppActivity onResume end");

    }

    @Override
    protected void onPause() {
        android.util.Log.i("Chess", "---AppActivity onPause begin");
        super.onPause();
        GCloudAppLifecycle.Instance.onPause();
        if (downloader != null)
            downloader.onPause();
        SDKWrapper.getInstance().onPause();
        Log.d("Chess", "---AppActivity onPause end");
    }

    @Override
    protected void onDestroy() {
        Log.d("Chess", "---AppActivity onDestroy begin");
        super.onDestroy();

        // When shouldReleaseResources() returns false, the GCloud and SDKWrapper teardown is
        // skipped.
        if (!shouldReleaseResources()) return;

        GCloudAppLifecycle.Instance.onDestroy();
        SDKWrapper.getInstance().onDestroy();

        Log.d("Chess", "---AppActivity onDestroy end");
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Chess", "---AppActivity onActivityResult begin: requestCode=" + requestCode + ",resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Camera result: on success the captured picture goes on to cropping, whose result comes
        // back under CODE_REQUEST_CROP_PICTURE.
        if (requestCode == CODE_REQUEST_PICK_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                JSBNativeUtils.cropCameraPicture();
            } else {
                Log.d("pickCameraPicture", "---onActivityResult CODE_REQUEST_PICK_PICTURE：" + resultCode);
            }
        } else if (requestCode == CODE_REQUEST_PICK_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                // Album result: only a non-null URI is passed on to cropping.
                Uri uri = data.getData();
                if (uri != null) {
                    JSBNativeUtils.cropAlbumPicture(uri);
                }
            } else {
                Log.d("pickAlbumPicture", "---onActivityResult CODE_REQUEST_PICK_PICTURE：" + resultCode);
            }
        } else if (requestCode == CODE_REQUEST_CROP_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // Crop result: the returned intent is handed to JSBNativeUtils to finish the
                // picture pick.
                JSBNativeUtils.pickPictureComplete(data);
            } else {
                Log.d("pickPicture", "---onActivityResult CODE_REQUEST_CROP_PICTURE：" + resultCode);
            }
        }

        // Every result, including the picture codes above, is still passed to the SDK listeners
        // and the downloader.
        GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
        if (downloader != null)
            downloader.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
        Log.d("Chess", "---AppActivity onActivityResult end");
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("Chess", "---AppActivity onNewIntent begin");
		super.onNewIntent(intent);
		GCloudAppLifecycle.Instance.onNewIntent(intent);
		SDKWrapper.getInstance().onNewIntent(intent);
		Log.d("Chess", "---AppActivity onNewIntent end");
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d("Chess", "---AppActivity onRequestPermissionsResult begin");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // JSBNativeUtils receives every permission result as well, alongside GCloudAppLifecycle
        // and the downloader.
        JSBNativeUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("Chess", "---AppActivity onRequestPermissionsResult end");
        if (downloader != null)
            downloader.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        Log.d("Chess", "---AppActivity onStart begin");
        // SDKWrapper is notified before super.onStart, unlike onResume, onPause and onStop, which
        // call super first.
        SDKWrapper.getInstance().onStart();
        super.onStart();
        // One-time setup: the JS bridge handler and context, the layout listener and
        // keep-screen-on are installed once per instance, and GCloudAppLifecycle.onStart is also
        // passed on only on this first start.
        if (!isFirstStart) {
            String timestamp = "" + System.currentTimeMillis();
            Log.AddReportItem("onStart-begin", timestamp, false);
            isFirstStart = true;
            AdaptUtil.trySetUIVisibility(this, 1);
            //监控虚拟按键状态，设置visibility
            listenNavigationBarState();
            // Gives JSBNativeUtils the handler it posts to, so DOWNLOAD_PKG messages reach
            // UIEventHandle.
            JSBNativeUtils.setHandler(new UIEventHandle());
            JSBNativeUtils.setContext(this);
            setKeepScreenOn(true);

            GCloudAppLifecycle.Instance.onStart();
            timestamp = "" + System.currentTimeMillis();
            Log.AddReportItem("onStart-end", timestamp, false);
        }
        Log.d("Chess", "---AppActivity onStart end");
    }

    @Override
    protected void onRestart() {
        Log.d("Chess", "---AppActivity onRestart begin");
        super.onRestart();
        GCloudAppLifecycle.Instance.onRestart();
        SDKWrapper.getInstance().onRestart();
        // Back from the hot-start splash itself: reset it instead of showing it again.
        if (GDTSplashActivity.isHotStart) {
            GDTSplashActivity.isHotStart = false;
        } else if (isHotStartNeedShowAd() && isCanShowAD()) {
            GDTSplashActivity.isHotStart = true;
            startActivity(new Intent(this, GDTSplashActivity.class));
        }
        Log.d("Chess", "---AppActivity onRestart end");
    }

    @Override
    protected void onStop() {
        Log.d("Chess", "---AppActivity onStop begin");
        super.onStop();
        GCloudAppLifecycle.Instance.onStop();
        SDKWrapper.getInstance().onStop();
        Log.i("Chess", "---AppActivity onStop end");
    }
	/*返回键交给JS处理*/
	@Override  
	public void onBackPressed()  
	{ 
		// SDKWrapper sees the key first; super.onBackPressed is not called, so the key does not
		// close the activity here.
		SDKWrapper.getInstance().onBackPressed();
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the GL thread; the && chain turns the call into a no-op when fdk or its
				// $SceneFrame is not defined.
				Cocos2dxJavascriptJavaBridge.evalString("fdk && fdk.$SceneFrame && fdk.$SceneFrame.onKeyBackReleased();");
			}
		});
		
	}  
  
	  
	@Override  
	public void onConfigurationChanged(Configuration newConfig)  
	{  
		// SDKWrapper is notified before super in this callback and in the two saved-state
		// callbacks below.
		SDKWrapper.getInstance().onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);  
	}  
	  
	@Override  
	protected void onRestoreInstanceState(Bundle savedInstanceState)  
	{  
		SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);  
	}  
	  
	@Override  
	protected void onSaveInstanceState(Bundle outState)  
	{  
		SDKWrapper.getInstance().onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void setUIVisibility(){
		// After finish() no visibility changes are applied.
		if (GetIsAppFinished())return;
		AdaptUtil.setUIVisibility();
	}

    private void listenNavigationBarState(){
        // Fires on every global layout of the content frame, which is how notch and navigation bar
        // inset changes are noticed; the listener is never removed and stops working only through
        // the finished check.
        mFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (GetIsAppFinished()) return;
                Log.i("adapt","onGlobalLayout");
                notifyJSNavigationBarHeight();
            }
        });
    }
	
	@Override  
    public void onWindowFocusChanged(boolean hasFocus)  {
		super.onWindowFocusChanged(hasFocus);
		
	}
	
	public class UIEventHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only DOWNLOAD_PKG is handled; other message codes are ignored.
			super.handleMessage(msg);
			switch (msg.what)
			{
				case GameDefine.DOWNLOAD_PKG:
					if (mInstance != null){
						Bundle bundle = msg.getData();
						// url and fileSize come from the message bundle; ShowUpdateInfo creates
						// the downloader on first use and starts the download.
						final String url = bundle.getString("url");
						final long fileSize = bundle.getLong("fileSize");
						mInstance.runOnUiThread(new Runnable(){
				            @Override
				            public void run(){
											mInstance.ShowUpdateInfo(url, fileSize);
				            }
				        });
					}
					break;
				default:;
			}
		}
	}
	
	@Override
    public void finish() { 
		Log.d("Chess", "finish begin"); 
		// Set before super.finish so callbacks that run during teardown already see the game as
		// finished.
		g_isGameFinished = true;
		super.finish();
    }

	//是否为平板
    private boolean isPad()
    {
        // Always false, so onCreate always requests portrait orientation.
        return false;
    }

    /********************************JNI********************************/
    public native void nativeOnMemoryWarning(int level);

    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        // Foreground means a process whose name equals the package name and whose importance is
        // foreground; a null process list counts as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
	
	public void SaveLoadAdParams(String openId,int loginType){
		if(mContextSplashAdSp==null)
		{
			mContextSplashAdSp=this.getSharedPreferences(SPLASHAD_SP, Activity.MODE_PRIVATE);
		}
        // commit writes synchronously, so both values are stored when this method returns.
        SharedPreferences.Editor editor=mContextSplashAdSp.edit();
        editor.putString(LOAD_AD_OPENID_KEY,openId);
        editor.putInt(LOAD_AD_LOGINTYPE_KEY,loginType);
        editor.commit();
        Log.i("SaveLoadAdParams","openID=="+ openId);
        Log.i("SaveLoadAdParams","loginType=="+ String.valueOf(loginType));
    }
}
