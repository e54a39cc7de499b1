/*
 * Hosts the Cocos2d-x game activity and connects it to WGPlatform login, voice, payment, TVK
 * video, asset video, in-game WebViews, network-change notices and the camera. onCreate hands
 * GameJNI a UiHandler built on the main thread, so game requests sent as messages run their view
 * work there. Static entry points reach the live activity through the static instance field and do
 * nothing while it is null; the payment entry points hop to the UI thread with runOnUiThread.
 * Results going back to native code, such as a network change, the payment result or the channel
 * lookup, are posted to the GL thread with runOnGLThread before the static native methods are
 * called. A camera capture is decoded in onActivityResult and handed to the native setPicData.
 */
package com.tencent.jaltalio.xq;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.comm.APLog;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.jaltalio.update.MicUpdateManager;
import com.jaltalio.update.UpdateManager;
import com.tencent.jaltalio.util.GameJNI;
import com.tencent.jaltalio.Utils.Log;
import com.tencent.jaltalio.util.MTTimer;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_IProxyFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Acts as the finish listener for asset videos played through VideoView and as the callback that
 * receives payment results and login requests from the payment API.
 */
public class ActivityMain extends Cocos2dxActivity implements VideoView.OnFinishListener,IAPMidasPayCallBack{
	/**
	 * Set in onCreate right after the platform setup; the static methods below reach the activity
	 * only through this field and skip their work while it is null.
	 */
	public static ActivityMain instance;
	private ProgressDialog mProgressDlg = null;

	static {
		// Both libraries are loaded once, when the class is initialised, which is before onCreate
		// or any other method of the class can run.
		System.loadLibrary("MSDKSystem");
		System.loadLibrary("tersafe");
	}
	/**
	 * Cached channel number; 0 means it has not been fetched yet, see getChannel.
	 */
	static int Channel = 0;

	static String httpDnsIpStr = "";

	/**
	 * Compared in connReceiver with each broadcast's action; it is the same string as the filter
	 * registered in registerConnChangeBroadcast.
	 */
	private static String NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Log writes through the game library, which super.onCreate loads.
		Log.e("onCreate", "");

		// Runs before instance is set, so the platform is initialised and the launch intent
		// handled before any static entry point can see this activity.
		initMSDKMethod();

		instance = this;
		GCloudVoiceEngine.getInstance().init(this.getApplicationContext(),this);

		// The no-argument Handler constructor binds UiHandler to the Looper of the current thread;
		// onCreate runs on the main thread, so every message sent through it is handled there.
		GameJNI.setHandler(new UiHandler());
		GameJNI.setContext(this);
		
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
	    GameJNI.setDisplayMetrics(dm);
	    
	    MTTimer.GetInstance().Init(Cocos2dxGLSurfaceView.getInstance());
	    // Keep screen on mode
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    // From here on, an uncaught exception on any thread without its own handler ends in
	    // UncaughtExceptionHandler, which kills the process.
	    java.lang.Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
	    ConnectivityManager sConnectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Seeds GameJNI with the current network before any change broadcast arrives;
		// getActiveNetworkInfo returns null when there is no active network.
		GameJNI.setNetworkInfo(sConnectivityManager.getActiveNetworkInfo());
	
		// The dialog cannot be cancelled by the user and stays until a DEL_LOADING message reaches
		// UiHandler.
		addLoading();
		
		TVK_SDKMgr.setDebugEnable(false);
		// The TVK SDK is initialised here with its app key, before any openTVKVideoView call can
		// happen.
		TVK_SDKMgr.initSdk(this, APPKEY_TINYPLAYER,	"");

		// Every camera capture is written to and read back from this one fixed path, so each
		// capture replaces the previous file.
		mFilePath = getApplicationContext().getExternalCacheDir().getPath();
		mFilePath += "/temp.png";

	}
	private static final String APPID_QQ = "YOUR_QQ_APP_ID";
	private static final String APPKEY_QQ = "YOUR_QQ_APP_KEY"; //这个好像没有用了
	private static final String APPID_WX = "YOUR_WX_APP_ID";
	private static final String APPKEY_MSDK = "YOUR_MSDK_KEY";

	private static final String MIDASPAY_OFFER_ID = "YOUR_MIDAS_OFFER_ID";

	private static final String APPKEY_TINYPLAYER = "YOUR_TVK_APP_KEY";

	/**
	 * Dismisses any earlier dialog first, so at most one loading dialog is on screen before the
	 * field is replaced.
	 */
	private void addLoading() {   
		delLoading();
		mProgressDlg = new ProgressDialog(ActivityMain.this);  
		mProgressDlg.setCancelable(false);
		mProgressDlg.setMessage("正在努力为您加载资源，请稍候..."); 
		mProgressDlg.show();
	}

	/**
	 * The reference is kept after dismissing, so later calls dismiss the same dialog again until
	 * addLoading replaces it.
	 */
	private void delLoading() {
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
	}

	public void onBackPressed() 
	{
		super.onBackPressed();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// WGPlatform receives each of these lifecycle events after the superclass has handled it.
		WGPlatform.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		WGPlatform.onStop();
	}
	@Override
	protected void onPause() {
		super.onPause();
		WGPlatform.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WGPlatform.onResume();
	 
	}


	@Override
	protected void onDestroy() {
		Log.e("onDestroy", "");
		super.onDestroy();
		// The platform is told of the destruction only after super.onDestroy has run.
		WGPlatform.onDestory(this);
		
	}
	/**
	 * Initialises WGPlatform, then lets it inspect the launch intent; any exception is logged and
	 * swallowed, so the activity keeps starting even if platform setup fails.
	 */
	public void initMSDKMethod()
	{
		try {
			Intent intent = getIntent();		
			loadPlatRes();
			WGPlatform.handleCallback(intent);			
	 
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("initMSDKMethod", "initMSDKMethod msg : " + e.getMessage());
		}


	}
	private void loadPlatRes() {
		try {
			MsdkBaseInfo baseInfo = new MsdkBaseInfo();

			baseInfo.qqAppId = APPID_QQ;

			baseInfo.wxAppId = APPID_WX;
			baseInfo.msdkKey = APPKEY_MSDK;

			baseInfo.offerId = APPID_QQ;
			baseInfo.appVersionName = "";
			// Version name and code are passed as an empty string and -1.
			baseInfo.appVersionCode = -1;

			WGPlatform.Initialized(this, baseInfo);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("loadPlatRes", "loadPlatRes msg : " + e.getMessage());
		}
	}


	protected void onNewIntent(Intent intent) {
		try {
			super.onNewIntent(intent);
			// setIntent makes later getIntent calls return this new intent, which is also passed
			// to WGPlatform.
			setIntent(intent);
			WGPlatform.handleCallback(intent);
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("onNewIntent", "onNewIntent msg : " + e.getMessage());
		}
	  
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// Every result goes to WGPlatform first; only a successful REQUEST_CAMERA result is
			// handled below.
			WGPlatform.onActivityResult(requestCode, resultCode, data);

            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == REQUEST_CAMERA) {
                    FileInputStream fis = null;
                    try {
                        // Reads the photo that the camera app saved at mFilePath after openCamera.
                        // If decoding fails, bitmap is null and the next line throws, which the
                        // outer catch logs.
                        fis = new FileInputStream(mFilePath);
                        Bitmap bitmap  = BitmapFactory.decodeStream(fis);
                        // Integer division scales each side to a third, e.g. 4000x3000 becomes
                        // 1333x1000.
                        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()/3, bitmap.getHeight()/3, false);

                        // The buffer holds raw pixels in the bitmap's own config, not an encoded
                        // image; at four bytes per pixel, 1333x1000 gives 5,332,000 bytes, and
                        // setPicData receives them with no width or height.
                        int bytes = bitmap.getByteCount();
                        ByteBuffer buf = ByteBuffer.allocate(bytes);
                        bitmap.copyPixelsToBuffer(buf);

                        final byte[] byteArray = buf.array();
                        setPicData(byteArray);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fis != null) {
                                fis.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("onActivityResult",
					"onActivityResult msg : " + e.getMessage());
		}

	}

	/**
	 * Registration runs later on the UI thread, so this catch sees only exceptions raised while
	 * scheduling, not ones thrown by registerReceiver inside the runnable.
	 */
	public static void registerConnChangeBroadcast() {
		try {
			if(instance!=null){
				instance.runOnUiThread(new Runnable() {
		
					@Override
					public void run() {
						instance.registerReceiver(instance.connReceiver,
								new IntentFilter(
										"android.net.conn.CONNECTIVITY_CHANGE"));
		
					}
		
				});
			}
		} catch(Exception e) {
			e.printStackTrace();
			Log.e("registerConnChangeBroadcast", "registerConnChangeBroadcast msg : " + e.getMessage());
		}
	}

	/**
	 * Expects an earlier registration, because unregisterReceiver throws for a receiver that is
	 * not registered, and that happens inside the runnable, outside this catch.
	 */
	public static void unregisterConnChangeBroadcast() {
		try {
			if(instance!=null){
				instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						instance.unregisterReceiver(instance.connReceiver);
					}
				});
			}
		} catch(Exception e) {
			e.printStackTrace();
			Log.e("unregisterConnChangeBroadcast", "unregisterConnChangeBroadcast msg : " + e.getMessage());
		}
	}

	static native void nativeChangeNetworkInfo();

	/**
	 * GameJNI is updated on the receiving thread first, then native code is notified on the GL
	 * thread, so the native handler sees the new network info.
	 */
	public BroadcastReceiver connReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(NET_CHANGE_ACTION)) {
				try{
					if ( instance != null ) {
						ConnectivityManager sConnectivityManager =
								(ConnectivityManager)instance.getSystemService(Context.CONNECTIVITY_SERVICE);
						GameJNI.setNetworkInfo(sConnectivityManager.getActiveNetworkInfo());
						instance.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								ActivityMain.nativeChangeNetworkInfo();
							}
						});
					}
				} catch(Exception e) {
					e.printStackTrace();
					Log.e("BroadcastReceiver onReceive", "onReceive msg : " + e.getMessage());
				}
			}
		}

	};

	/**
	 * Returns true when there is no activity or the lookup throws, so an unknown state counts as
	 * connected; otherwise it needs a non-null active network that reports itself available.
	 */
	public static boolean isNetworkAvailable(){
		boolean ret = true;

		if ( instance != null ) {
			ConnectivityManager cm = (ConnectivityManager) instance.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = null;
			try {
				mNetworkInfo = cm.getActiveNetworkInfo();
				ret = mNetworkInfo != null && mNetworkInfo.isAvailable();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("isNetworkAvailable", "isNetworkAvailable msg : " + e.getMessage());
			}
		}

		return  ret;
	}

	/**
	 * Message codes: 0 exits the game, 5 shows and 6 hides the loading dialog, 3, 20 and 24 create,
	 * remove and show or hide a WebView, 21 starts the update check, 22 and 23 play and dispose an
	 * asset video, and 25 to 29 drive the TVK player. Fields are read from the message Bundle under
	 * the keys used below.
	 */
	public class UiHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
				case GameDefine.GAME_EXIT:
					{
						finish();
					}break;
				case GameDefine.SHOW_LOADING:
					{
						addLoading();
					}break;
				case GameDefine.DEL_LOADING:
					{
						delLoading();
					}break;
				case GameDefine.SHOW_URL:{
					Log.i("rogerWebView", "handler called");
					Bundle bdl = msg.getData();
					int id = bdl.getInt("id");
					String url = bdl.getString("url");
					int x = bdl.getInt("x");
					int y = bdl.getInt("y");
					int width = bdl.getInt("width");
					int height = bdl.getInt("height");
					setWebView(id, url, x, y, width, height);

				}break;
				case GameDefine.CLEAN_WEBVIEW:{
					Bundle bdl = msg.getData();
					int id = bdl.getInt("id");
					cleanWebView(id);
				}break;
				case GameDefine.SET_WEBVIEW_VISIBLE:{
					Bundle bdl = msg.getData();
					int id = bdl.getInt("id");
					boolean visible = bdl.getBoolean("visible");
					setWebViewVisible(id, visible);
				}break;
				case GameDefine.DOWNLOAD_PKG: {
					// runOnUiThread runs the runnable at once when called on the UI thread, which
					// is where this handler runs.
					if ( instance != null ) {
						Bundle bdl = msg.getData();
						final String url = bdl.getString("url");
						final boolean isMust = bdl.getBoolean("isMust");
						instance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								instance.ShowUpdateInfo(url, isMust);
							}
						});
					}
				}break;
				case GameDefine.VIDEO_PLAY:{
					Log.i("rogerWebView", "handler called");
					Bundle bdl = msg.getData();
					playVideo(bdl.getString("videoPath"));
				}break;
				case GameDefine.VIDEO_STOP: {
					disposeVideo();
				}break;
				case GameDefine.TVK_VIDEO_OPEN: {
					Bundle bdl = msg.getData();
					// The two checked exceptions are only printed, so the game gets no notice that
					// the player did not open.
					try {
						openTVKVideoView(bdl.getString("vid"), bdl.getInt("playType"), bdl.getInt("x"), bdl.getInt("y"),
								bdl.getInt("width"), bdl.getInt("height"));
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}break;
				case GameDefine.TVK_VIDEO_CLOSE: {
					closeTVKVideoView();
				}break;
				case GameDefine.TVK_VIDEO_PAUSE: {
					pauseTVKVideoView();
				}break;
				case GameDefine.TVK_VIDEO_RESUM: {
					resumeTVKVideoView();
				}break;
				case GameDefine.TVK_VIDEO_VISIBLE: {
					Bundle bdl = msg.getData();
					setTVKVideoViewVisible(bdl.getBoolean("visible"));
				}
				default:
					break;
			}

		}
	}
 
	private View viewforWebView;
	private Map<Integer,WebView> mWebViewDict = null;
	private VideoView videoView;

	private View mViewForTvkVideo = null;
	private ViewGroup mVideoContainerView = null;
	private TVK_IMediaPlayer mVideoPlayer = null;
	private TVK_UserInfo mUserinfo = null;
	private TVK_PlayerVideoInfo mPlayerinfo = null;

	public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        private final Context myContext;

        public UncaughtExceptionHandler(Context context) {
                myContext = context;
        }

        /**
         * Logs the stack trace, asks the system to start an activity for a crash action whose URI
         * scheme is the exception's simple class name, finishes the activity, kills the process,
         * then calls System.exit with code 10.
         */
        @Override
        public void uncaughtException(Thread thread, Throwable exception) {
			Log.e("uncaughtException", "uncaughtException msg : " + exception.getMessage());
			StringWriter stackTrace = new StringWriter();
			exception.printStackTrace(new PrintWriter(stackTrace));
			System.err.println(stackTrace);
			Intent intent = new Intent("android.fbreader.action.CRASH",
					new Uri.Builder().scheme(exception.getClass().getSimpleName()).build());
			try {
				// A failed start, for example when no activity handles the action, is logged so
				// the process is still finished and killed.
				myContext.startActivity(intent);
			} catch(Exception ex) {
				ex.printStackTrace();
				Log.e("uncaughtException", "uncaughtException msg : " + ex.getMessage());
			}
			if (myContext instanceof Activity) {
				((Activity) myContext).finish();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
        }
	}

	/**
	 * Replaces any WebView held under id with a new one. The new view is placed by margins inside
	 * a full-screen helper layout that is inflated and added once, then reused.
	 */
	private void setWebView(int id, String url, int x, int y, int width, int height){
		// A WebView already shown under this id is removed first, so it is not left on screen.
		cleanWebView(id);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		if (null==viewforWebView) {
			viewforWebView = getLayoutInflater().inflate(R.layout.webview_helper, null);
			RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
			addContentView(viewforWebView, iParams);
		}
		if (null != viewforWebView) {
			viewforWebView.setVisibility(View.VISIBLE);
		}
		
		// Detaches any view carrying the layout's gameWebview id, so only WebViews created here
		// remain in the helper layout.
		WebView cWebView = findViewById(R.id.gameWebview);
		if(cWebView!=null) {			
			ViewGroup wParent = (ViewGroup) cWebView.getParent();
			if (null != wParent) {
				wParent.removeView(cWebView);
			}			
		}
		
		WebView gameWebView = new WebView(this);
			
		if (gameWebView.getParent() == null) {
			((ViewGroup) viewforWebView).addView(gameWebView);
		}

		//remove the injectable search box bridge
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			gameWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		gameWebView.clearCache(true);

		gameWebView.setVerticalScrollBarEnabled(false);
		gameWebView.setHorizontalScrollBarEnabled(false);
		//setBackground color transparent
		gameWebView.setBackgroundColor(Color.TRANSPARENT);

		// getLayoutParams is read only after addView, which gave the view default params from its
		// parent.
		RelativeLayout.LayoutParams iParams = (RelativeLayout.LayoutParams) gameWebView.getLayoutParams();
		iParams.topMargin = y;
		iParams.leftMargin = x;
		iParams.rightMargin = x;
		// The margins set the box: top y, left and right x, bottom from screen height, e.g. screen
		// height 1920, y 200, height 800 gives bottom 920, so the view is 800 tall and as wide as
		// the screen minus 2x.
		iParams.bottomMargin = ((dm.heightPixels - y) - height);
		gameWebView.setLayoutParams(iParams);
		
		gameWebView.loadUrl(url);
		
		WebSettings webSet = gameWebView.getSettings();
		webSet.setJavaScriptEnabled(false);
		
		gameWebView.setVisibility(View.VISIBLE);
		
		if (null==mWebViewDict) {
			mWebViewDict = new HashMap<Integer,WebView>();
		}
		// One WebView per caller id; any earlier view for this id was already removed by
		// cleanWebView at the start.
		mWebViewDict.put(id, gameWebView);
	}
	
	/**
	 * Stops and detaches the view for id and drops it from the map, and does nothing for unknown
	 * ids. When the last view goes, the helper layout is hidden rather than removed so setWebView
	 * can reuse it.
	 */
	private void cleanWebView(int id){
		if( null != mWebViewDict) {
			WebView wView = mWebViewDict.get(id);
			if(null != wView) {
				mWebViewDict.remove(id);
				if(wView!=null) {
					wView.stopLoading();
					wView.clearCache(true);			
				}
				ViewGroup wParent = (ViewGroup)wView.getParent();
				if (null != wParent)
				{
					wParent.removeView(wView);
				}
				if(mWebViewDict.isEmpty()){
					viewforWebView.setVisibility(View.INVISIBLE);					
				}
			}
		}	
	}

	/**
	 * Hides a view by detaching it from the helper layout, not by changing its visibility. The
	 * view stays in the map, so showing re-adds it and cleanWebView can still find it; a hidden
	 * view has no parent, so cleanWebView then skips its removeView step.
	 */
	private void setWebViewVisible(int id, boolean visible){
		if (mWebViewDict != null) {
			WebView wView = mWebViewDict.get(id);
			if(null != wView) {
				ViewGroup parent = (ViewGroup) wView.getParent();
				if (visible) {
					if (null == parent) {
						((ViewGroup)viewforWebView).addView(wView);
					}
				} else {
					if (null != parent) {
						parent.removeView(wView);
					}
				}
			}
		}
	}

	private UpdateManager  downloader = null;  
	/**
	 * Picks the updater by the API level parsed from Build.VERSION.SDK: from 9 up it only
	 * constructs an UpdateManager and keeps it in downloader; below 9 it constructs a
	 * MicUpdateManager and calls its ShowUpdateInfo.
	 */
	public void ShowUpdateInfo( String url, boolean isMust )
	{
		if ( Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD)
		{
			downloader = new UpdateManager(this,url);
		}
		else
		{
			mUpdateManager = new MicUpdateManager(this,url);
			mUpdateManager.ShowUpdateInfo();	
		}
	}
	private MicUpdateManager mUpdateManager = null;

	/**
	 * The factory is cached across calls. A new video view and player are created on every call,
	 * after a video still open is closed. The container lookup happens only when the helper layout
	 * is inflated, and closeTVKVideoView clears both together so they are rebuilt as a pair.
	 */
	private void openTVKVideoView(String vid, int playType, int x, int y, int width, int height)
			throws IllegalStateException, IllegalAccessException {
		// Closing first tears down any open player, view and helper layout, so each open inflates
		// the layout again.
		closeTVKVideoView();
		if(mfactory == null) {
			mfactory = TVK_SDKMgr.getProxyFactory();
		}
		if (mfactory == null) {
			Log.w("TGA-Video", " TVK_SDKMgr.getProxyFactory() is null !");
			return;
		}

		mVideoView = mfactory.createVideoView(this);
		// The player is created for this view and renders into it.
		mVideoPlayer = mfactory.createMediaPlayer(this, mVideoView);
		SurfaceView currSurfaceView = (SurfaceView)mVideoView.getCurrentDisplayView();
		// The media-overlay z-order puts the video surface above the game's GL surface.
		currSurfaceView.setZOrderMediaOverlay(true);

		if (mVideoPlayer == null) {
			Log.w("TGA-Video", "createMediaPlayer is null !");
			return;
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		if (mViewForTvkVideo == null) {
			mViewForTvkVideo = getLayoutInflater().inflate(R.layout.tvk_video_helper, null);
			RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
			addContentView(mViewForTvkVideo, iParams);
			mVideoContainerView = findViewById(R.id.layout_videolayout);
		}
		if (null != mViewForTvkVideo) {
			mViewForTvkVideo.setVisibility(View.VISIBLE);
		}

		View vdView = (View) mVideoView;
		// The same margin box as in setWebView, applied to the container, e.g. x 40 on a 1080-wide
		// screen gives a video 1000 pixels wide.
		RelativeLayout.LayoutParams iParams = (RelativeLayout.LayoutParams) mVideoContainerView.getLayoutParams();
		iParams.topMargin = y;
		iParams.leftMargin = x;
		iParams.rightMargin = x;
		iParams.bottomMargin = (dm.heightPixels - y) - height;
		mVideoContainerView.setLayoutParams(iParams);

		// The video fills the margins set on the container above.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		vdView.setLayoutParams(params);
		vdView.setVisibility(View.VISIBLE);
		mVideoContainerView.addView(vdView);

		mUserinfo = new TVK_UserInfo("", "");
		mPlayerinfo = new TVK_PlayerVideoInfo(playType, vid, "");

		// Each listed controller option is passed as "false" to turn that built-in control off.
		Properties controllerOptions = new Properties();
		controllerOptions.put("mHaveBackLiteBtn", "false");
		controllerOptions.put("mHaveBackBtn", "false");
		controllerOptions.put("mHaveShowMore", "false");
		controllerOptions.put("mHaveDefn", "false");
		controllerOptions.put("mHaveAd", "false");
		mVideoPlayer.attachControllerView(controllerOptions);

		// The listeners are attached before openMediaPlayer, so the prepared callback is in place
		// to start playback.
		initTvkVideoPlayerListener();
		mVideoPlayer.openMediaPlayer(this, mUserinfo, mPlayerinfo, "", 0L, 0L);

		mVideoPlayer.skipAd();
	}

	/**
	 * Does nothing when nothing is open. It stops and releases the player before detaching its
	 * view, then removes the helper layout and clears every TVK field, the factory included, so
	 * pause, resume and visibility calls do nothing until the next open.
	 */
	private void closeTVKVideoView() {
		if(mVideoView != null) {
			View vdView = (View)mVideoView;
			// The player is null when the SDK could not create one for the view.
			if (mVideoPlayer != null) {
				mVideoPlayer.stop();
				mVideoPlayer.release();
			}
			mVideoPlayer = null;
			ViewGroup wParent = (ViewGroup)vdView.getParent();
			if (null != wParent){
				wParent.removeView(vdView);
			}
			mVideoView = null;
			mfactory = null;
		}

		if(mViewForTvkVideo != null) {
			ViewGroup wParent = (ViewGroup)mViewForTvkVideo.getParent();
			if (null != wParent){
				wParent.removeView(mViewForTvkVideo);
			}

			mVideoContainerView = null;
			mViewForTvkVideo = null;
		}
	}

	/**
	 * Both pause and resume do nothing until a player exists.
	 */
	private void pauseTVKVideoView() {
		if (mVideoPlayer != null) {
			mVideoPlayer.pause();
		}
	}

	private void resumeTVKVideoView() {
		if (mVideoPlayer != null) {
			mVideoPlayer.start();
		}
	}

	/**
	 * Hiding detaches the player with updatePlayerVideoView(null) and removes the view; showing
	 * re-adds the view, binds it again and reapplies the overlay z-order. Each branch acts only
	 * when the view's attachment differs from the requested state, so repeated calls change
	 * nothing.
	 */
	private void setTVKVideoViewVisible(boolean visible){
		if (mVideoPlayer != null) {
			if (visible) {
				View vdView = (View) mVideoView;
				if (vdView.getParent() == null) {
					mVideoContainerView.addView(vdView);
					mVideoPlayer.updatePlayerVideoView(mVideoView);
					SurfaceView currSurfaceView = (SurfaceView) mVideoView.getCurrentDisplayView();
					currSurfaceView.setZOrderMediaOverlay(true);
					mViewForTvkVideo.setVisibility(View.VISIBLE);
				}
			} else {
				View vdView = (View) mVideoView;
				if (vdView.getParent() != null) {
					mVideoPlayer.updatePlayerVideoView(null);
					ViewGroup wParent = (ViewGroup)vdView.getParent();
					if (null != wParent){
						wParent.removeView(vdView);
					}
					mViewForTvkVideo.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Each call creates a new full-screen VideoView over the game and registers this activity for
	 * its finish callback; if the asset cannot be opened, the error is printed and the view is
	 * still added.
	 */
	private void playVideo( String videoPath ) {
		videoView = new VideoView(this);
		videoView.setOnFinishListener(this);
		try {
			AssetFileDescriptor afd = getAssets().openFd(videoPath);
			videoView.setVideo(afd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		videoView.setZOrderMediaOverlay(true); //true则被调用对象被置于播放层的顶部
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
		addContentView(videoView, iParams);
	}

	/**
	 * The view stays in the hierarchy but GONE takes it out of layout; clearing the field makes a
	 * second call do nothing.
	 */
	private void disposeVideo() {
		if ( videoView != null ) {
			videoView.dispose();
			videoView.setVisibility(View.GONE);
			videoView = null;
		}
	}

	@Override
	public void onVideoFinish() {
		// Forwards the end of the asset video to native code.
		nativeOnVideoFinish();
	}

	static native void nativeOnVideoFinish();
	
	/**
	 * Returns the cached channel when it is non-zero. Otherwise it posts nativeGetChannel to the
	 * GL thread and returns at once, so a call made before that runnable runs still gets 0.
	 */
	public static int getChannel() {
		if (Channel != 0) {
			return Channel;
		}

		if ( instance != null) {
			instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Channel = nativeGetChannel();
				}
            });
	    }
		return Channel;
	}
	
	static native int nativeGetChannel();
	
	
	public static String GetHostByName(String domainAddr){
		return  httpDnsIpStr;
	}
	/*MIDASPAY */
	private void  midasPayInit(String openID, String openKey, String pf, String pfKey, String payEnv, boolean logEnable, int loginPlatform){
		// Builds a game request for the fixed offer id. loginPlatform 101 and 100 each select a
		// session id and type, and any other value returns before the payment API is configured or
		// initialised.
		APMidasBaseRequest request = new APMidasGameRequest();
 		request.offerId = MIDASPAY_OFFER_ID;
 		request.openId = openID;
 		request.openKey = openKey;
 		request.pf = pf;
 		request.pfKey = pfKey;
 		if(loginPlatform==101){
            request.sessionId = "hy_gameid";
            request.sessionType = "wc_actoken";
        }else if(loginPlatform==100){
            request.sessionId = "openid";
            request.sessionType = "kp_actoken";
        }else{
            return;
        }
		
		APLog.i("midasPayInit", "sessionId:" + request.sessionId);
		APLog.i("midasPayInit", "sessionType:" + request.sessionType);
		APLog.i("midasPayInit", "offerId:" + request.offerId);
		APLog.i("midasPayInit", "openId:" + request.openId);
		APLog.i("midasPayInit", "pf:" + request.pf);
	    // Environment and logging are set before init.
	    APMidasPayAPI.setEnv(payEnv);
	    APMidasPayAPI.setLogEnable(logEnable);

	    APMidasPayAPI.init(this, request);
	}
	
	/**
	 * Runs midasPayInit on the UI thread and does nothing when no activity exists.
	 */
	public static void MidasPayInit(final String openID, final String openKey, final String pf, final String pfKey, final String payEnv, final boolean logEnable, final int loginPlatform){
	    if (instance != null) {
			instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					instance.midasPayInit(openID, openKey, pf, pfKey, payEnv, logEnable, loginPlatform);
				}
			});
	    }
	}
	
	private void midasPayDiamond(String openID, String openKey, String pf, String pfKey, String saveValue, int loginPlatform){
		// Builds a purchase request with zone "2", account type "common" and the diamond icon,
		// picks the session fields from loginPlatform as midasPayInit does, and launches payment
		// with this activity as the callback; any other loginPlatform returns without launching.
		APMidasGameRequest request = new APMidasGameRequest();
		request.offerId = MIDASPAY_OFFER_ID;
		request.openId = openID;
		request.openKey = openKey;
		request.zoneId = "2"; //分区id
		request.pf = pf;
		request.pfKey = pfKey;
		request.acctType = "common";
		request.isCanChange = false;
		request.resId = R.drawable.midaspay_diamond;//“钻石”的图标id
		if(loginPlatform == 101) {
            request.sessionId = "hy_gameid";
            request.sessionType = "wc_actoken";
        } else if(loginPlatform == 100) {
            request.sessionId = "openid";
            request.sessionType = "kp_actoken";
        }else{
            return;
        }
		request.isCanChange = false;
		request.saveValue = saveValue;

		APLog.i("midasPayDiamond", "sessionId:" + request.sessionId);
		APLog.i("midasPayDiamond", "sessionType:" + request.sessionType);
		APLog.i("midasPayDiamond", "offerId:" + request.offerId);
		APLog.i("midasPayDiamond", "openId:" + request.openId);
		APLog.i("midasPayDiamond", "pf:" + request.pf);
		APLog.i("midasPayDiamond", "acctType:" + request.acctType);
		APMidasPayAPI.launchPay(this, request, this);
	}
	
	/**
	 * Runs midasPayDiamond on the UI thread and does nothing when no activity exists.
	 */
	public static void MidasPayDiamond(final String openID, final String openKey, final String pf, final String pfKey, final String saveValue, final int loginPlatform){
		if (instance != null) {
			instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					instance.midasPayDiamond(openID, openKey, pf, pfKey, saveValue, loginPlatform);
	            }
	        });
        }
	}
	
	public void MidasPayCallBack(APMidasResponse responseInfo){      
	    APLog.i("MidasPayCallBack", "resultCode:" + responseInfo.resultCode);      
	    APLog.i("MidasPayCallBack", "resultMsg:" + responseInfo.resultMsg);      
	    APLog.i("MidasPayCallBack", "realSaveNum:" + responseInfo.realSaveNum);        
	    APLog.i("MidasPayCallBack", "payChannel:" + responseInfo.payChannel);      
	    APLog.i("MidasPayCallBack", "payState:" + responseInfo.payState);      
	    APLog.i("MidasPayCallBack", "provideState:" + responseInfo.provideState);

        // Copies the code and message into final locals so the GL-thread runnable can pass them to
        // native code, with type 1.
        final int pCode = responseInfo.resultCode;
        final String pMsg = responseInfo.resultMsg;
		if( instance != null ){
			instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeMidasPayCallBack(1,pCode,pMsg);
				}
			});
		}

	} 

	public void MidasPayNeedLogin(){ 		
	    APLog.i("MidasPayCallBack", "NeedLogin"); 	
		// Makes the same hop to the GL thread, passing no data.
		if( instance != null ){
			instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeMidasPayNeedLogin();
				}
			});
		}
	} 
	
	static native void nativeMidasPayCallBack( int type, int resultCode, String resultMsg );
	static native void nativeMidasPayNeedLogin();
	/*end MIDASPAY*/

	/*Tvk Video*/

	private void initTvkVideoPlayerListener() {
		// Expects mVideoPlayer and mVideoView to be set, as openTVKVideoView does; the callbacks
		// read these fields when they fire, not the objects current at registration.
		mVideoPlayer.setOnVideoPreparedListener(new TVK_IMediaPlayer.OnVideoPreparedListener() {
			@Override
			public void onVideoPrepared(TVK_IMediaPlayer mpImpl) {
				// Playback starts as soon as the video is prepared, and the overlay z-order is
				// applied again to the current display view; the pre-roll ad callback below does
				// the same.
				mVideoPlayer.start();
				SurfaceView currSurfaceView = (SurfaceView)mVideoView.getCurrentDisplayView();
				currSurfaceView.setZOrderMediaOverlay(true);
			}
		});

		mVideoPlayer.setOnCompletionListener(new TVK_IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(TVK_IMediaPlayer mpImpl) {
			}
		});

		mVideoPlayer.setOnPreAdListener(new TVK_IMediaPlayer.OnPreAdListener() {
			@Override
			public void onPreAdPreparing(TVK_IMediaPlayer mpImpl) {
			}

			@Override
			public void onPreAdPrepared(TVK_IMediaPlayer mpImpl, long adDuration) {
				mVideoPlayer.start();
				SurfaceView currSurfaceView = (SurfaceView)mVideoView.getCurrentDisplayView();
				currSurfaceView.setZOrderMediaOverlay(true);
			}
		});
		mVideoPlayer.setOnErrorListener(new TVK_IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(TVK_IMediaPlayer mpImpl, int iModuleType, int what, int extra, String detailInfo, Object info) {
				//TVK_PLAYER ERROR
				return false;
			}
		});
		// The info and error callbacks return false and take no action.
		mVideoPlayer.setOnInfoListener(new TVK_IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(TVK_IMediaPlayer mpImpl, int what, Object extra) {
				switch (what) {
					default:
						break;
				}
				return false;
			}
		});
	}

	/**
	 * Fetched lazily in openTVKVideoView and cleared in closeTVKVideoView.
	 */
	private TVK_IProxyFactory mfactory = null;
	/**
	 * The view the TVK player renders into; it is cast to View for layout.
	 */
	private IVideoViewBase mVideoView = null;
	
	private String mFilePath;
	public static String getAppName()
    {
		String appname = "天天象棋";

		return appname;
    }

    /**
     * Receives the scaled raw pixel bytes from onActivityResult.
     */
    native void setPicData( byte[] byteArray );
    
	/**
	 * Request code checked in onActivityResult to find camera results.
	 */
	private int REQUEST_CAMERA = 1;
    /**
     * Asks a camera app to write the full-size photo to mFilePath; the result comes back through
     * onActivityResult with REQUEST_CAMERA.
     */
    public void openCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        Uri photoUri = Uri.fromFile(new File(mFilePath));

        intent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }
}
