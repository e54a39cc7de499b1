/*
 * Shows a Youzan shop page in an X5-based YouzanBrowser inside a fragment that has a toolbar, a
 * title text and a close button. onViewCreated sets up the views and the SDK event handlers, then
 * reads the cookie and url arguments and loads the page. The auth handler only reads
 * cookieKey/cookieValue later, when the page raises an auth event. Repeated auth events within
 * five seconds show a failure dialog that finishes the activity. An image-save request records the
 * image URL, checks storage permission, asks the user, then downloads and saves the image off the
 * UI thread. Share events open a bottom sheet that passes the page data to YouZanManager.
 */
package com.tencent.jaltalio.xq.youzan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.jaltalio.xq.R;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsChooserEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;
import com.youzan.androidsdkx5.YouzanBrowser;
import com.youzan.androidsdkx5.plugin.SaveImageListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class YouzanFragment extends WebViewFragment {
	/**
	 * onActivityResult treats this request code as the login result and forwards every other code
	 * to the browser as a file-chooser result.
	 */
	private static final int CODE_REQUEST_LOGIN = 0x00001000;
	private static String TAG = YouzanFragment.class.getSimpleName();

	/**
	 * isValidTitle rejects titles that exactly match one of these; it compares with equals, so a
	 * title with extra spaces does not match.
	 */
	private static List<String> invalidTitles = Arrays.asList(
		"\u4e13\u680f\u8be6\u60c5",
		"\u5185\u5bb9\u8be6\u60c5",
		"\u8df3\u8f6c\u4e2d..."
	);
	
	/**
	 * Set from the fragment arguments in onViewCreated and read by syncToken; null if the
	 * arguments lack the key.
	 */
	private String cookieKey;
	private String cookieValue;
	private Toolbar mToolbar;
	private TextView textView;
	private YouzanBrowser mView;
	/**
	 * Holds the full-screen video view while it is attached to the web view's parent, and null
	 * otherwise; onHideCustomView removes this stored view.
	 */
	private View customView;
	/**
	 * Optional; the toolbar back icon (once page history is used up) and the close button call it
	 * only when it is set.
	 */
	private ICloseCallback closeCallback;

	/**
	 * Designed to handle close button.
	 */
	public interface ICloseCallback {
		/**
		 * Handle close button.
		 */
		void onClose();
	}

	/**
	 * Set close callback.
	 *
	 * @param closeCallback
	 * 		The close callback.
	 */
	public void setCloseCallback(ICloseCallback closeCallback) {
		this.closeCallback = closeCallback;
	}

	/**
	 * Together with getWebViewId, tells WebViewFragment which layout to inflate and which view in
	 * it is the browser returned by getWebView().
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.youzan_fragment;
	}

	@Override
	protected int getWebViewId() {
		return R.id.view;
	}

	/**
	 * Request code sent with the WRITE_EXTERNAL_STORAGE request from both saveToAlbum and the
	 * save-image listener.
	 */
	public static final  int PERMISSION_CODE = 0x00001000;

	/**
	 * Image URL captured by the save listener; downloadImage reads it later on a worker thread and
	 * returns at once while it is null.
	 */
	private String mPicURL = null;
	/**
	 * Time in milliseconds of the last auth event that was accepted; the starting value of 0 lets
	 * the first auth event through.
	 */
	private long lastTimeAuth = 0L;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Views and subscriptions are set up before loadUrl, so the title, auth and share handlers
		// are already in place when the page starts raising events.
		setupViews(view);
		setupYouzan();

		// Relies on non-null arguments; a fragment created without them throws here.
		cookieKey = getArguments().getString("cookie_key");
		cookieValue = getArguments().getString("cookie_value");
		String url = getArguments().getString("url");

		mView.loadUrl(url);
	}

	private void saveToAlbum(final String imgURL, Bitmap bmp) {
		final Context context = this.getContext();
		final Activity activity = this.getActivity();
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE);
			return;
		}

		String sd_dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		String dir_name = "YZdownload";
		File file = new File(sd_dir, dir_name);

		if (!file.exists()){
			// If the folder cannot be created, opening the stream below throws IOException, and
			// the catch branch just closes the stream quietly with no message.
			file.mkdirs();
		}
		String[] paths = imgURL.split("/");
		String filename = paths[paths.length - 1];

		File imageFile = new File(file, filename);
		FileOutputStream fileOutputStream = null;

		try {
			fileOutputStream = new FileOutputStream(imageFile);
			StrictMode.setVmPolicy(
				new StrictMode.VmPolicy.Builder().build()
			);

			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
			// Runs on the download thread, so the success toast is posted to the UI thread; any
			// exception there, for example once the context is gone, is swallowed.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Toast.makeText(context, R.string.save_image_success, Toast.LENGTH_SHORT).show();
					}
					catch (Exception e) {
						// ignore
					}
				}
			});
			
		} catch (IOException e) {
			// When a write fails, the stream is closed and no toast is shown.
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Called on the worker thread started by showSaveImageAskDialog, because it does blocking
	 * network I/O. It fetches mPicURL, decodes the body into a Bitmap and hands it to saveToAlbum;
	 * any failure is printed and dropped.
	 */
	private void downloadImage() {
		if (mPicURL == null) {
			return;
		}
	    //create url object from the image url
	    HttpURLConnection urlConn = null;
	    try{
	        URL url = new URL(mPicURL);
	        //create a connection to the URL
	        //Make sure you set permission for internet by edit android manifest
	        urlConn = (HttpURLConnection)url.openConnection();
	        // Asks for an uncompressed body so that getContentLength reports the real byte count,
	        // which is then used as the buffer size.
	        urlConn.setRequestProperty("Accept-Encoding", "identity");
	        //create input stream
	        urlConn.connect();
	        int file_size = urlConn.getContentLength();
	        InputStream in = urlConn.getInputStream();
	        // A body sent without its length (chunked) reports -1, and takes the default buffer.
	        BufferedInputStream buf = file_size > 0 ? new BufferedInputStream(in, file_size) : new BufferedInputStream(in);
	        //create bitmap object by bitmap factory decodeStream method using buffered inputstream
	        Bitmap bmp = BitmapFactory.decodeStream(buf);
	        buf.close();
	        in.close();

	        // decodeStream returns null when the data is not a decodable image, and in that case
	        // nothing is saved.
	        if (bmp != null) {
				saveToAlbum(mPicURL, bmp);
	        }	        
	    }catch(Exception ex){
	        ex.printStackTrace();
	    } finally {
	    	// Disconnect runs on every path, including failures before the stream is read.
	    	if (urlConn != null) {
	    		urlConn.disconnect();
	    	}
	    }
	}

	/**
	 * Must run on the UI thread because it builds and shows a dialog; only the Yes button leads to
	 * network work, and that work runs on a separate thread.
	 */
	public void showSaveImageAskDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.ask_save_image);
		builder.setTitle(R.string.dlg_info_title);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// A new thread keeps the download off the UI thread; the dialog is dismissed right
				// away without waiting for the save.
				new Thread(new Runnable(){
					@Override
					public void run() {
						downloadImage();
					}
				}).start();
				dialog.dismiss();
			}
        });

		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
        });
	    // show() builds its own dialog from the builder and displays it.
	    builder.create();
	    builder.show();
	}

	private void setupViews(View view) {
		mView = getWebView();
		mView.setSaveImageListener(new SaveImageListener() {
			@Override
			public boolean onSaveImage(WebView.HitTestResult result) throws ActivityNotFoundException {
				// Non-image hit results are ignored, but the listener still returns true for them.
				if(result.getType() == WebView.HitTestResult.IMAGE_TYPE){
					final Context context = YouzanFragment.this.getContext();
					final Activity activity = YouzanFragment.this.getActivity();
					// The URL is stored before the permission check, but the ask dialog is only
					// shown when permission is already granted.
					mPicURL = result.getExtra();
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
						ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE);
						return true;
					}
					showSaveImageAskDialog(activity);
				}
				return true;
			}
		});

		mToolbar = view.findViewById(R.id.toolbar);
		textView = view.findViewById(R.id.title);
		textView.setText(R.string.loading_page);
		mToolbar.setNavigationIcon(R.drawable.ic_back);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs only when onBackPressed returns false, so the back icon first
				// steps back through page history.
				if(!onBackPressed()){
					if(null != closeCallback){
						closeCallback.onClose();
					}
				}
			}
		});

		mToolbar.inflateMenu(R.menu.youzan_menu_share);
		mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				// Only the share item is consumed; any other id returns false.
				if (menuItem.getItemId() != R.id.action_share) return false;
				mView.sharePage();
				return true;
			}
		});
		
		// The close button ignores page history and calls the callback directly.
		view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != closeCallback){
					closeCallback.onClose();
				}
			}
		});
	}

	/**
	 * Pushes the argument cookie pair to both the SDK's app-level state and this browser instance;
	 * it is called from the auth event and from a successful login result.
	 */
	private void syncToken() {
		Log.i(TAG, "syncToken,key:" + cookieKey);
		YouzanToken token = new YouzanToken();
		token.setCookieKey(cookieKey);
		token.setCookieValue(cookieValue);

		YouzanSDK.sync(getActivity().getApplicationContext(), token);
		mView.sync(token);
	}

	private boolean isValidTitle(String title) {
		if (title == null) return false;
		if (title.length() <= 1) return false;

		final int HTTP_LEN = 4;
		if (title.length() > HTTP_LEN) {
			if (title.substring(0, HTTP_LEN).equals("http")) {
				return false;
			}
		}

		for (int i = 0; i < invalidTitles.size(); i++) {
			if (invalidTitles.get(i).equals(title)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * An invalid title leaves the current toolbar text, which starts as the loading string; one
	 * specific title is replaced by another before display, and exceptions are printed.
	 */
	private void setTitle(String title) {
		try {
			if (!isValidTitle(title)) return;

			Log.i(TAG, "youzan title:" + title + ",len:" + title.length());
			String info = title;
			if (title.equals("\u5728\u7ebf\u5ba2\u670d")) {
				info = "\u8054\u7cfb\u5ba2\u670d";
			}

			textView.setText(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupYouzan() {
		mView.subscribe(new AbsAuthEvent() {
			@Override
			public void call(Context context, boolean isAutoSet) {

				// Auth events within 5000 ms of the last accepted one are treated as a failed
				// login. For example, if one is accepted at t=10000 and another arrives at
				// t=13000, the gap of 3000 is under 5000, so the dialog appears and lastTimeAuth
				// stays 10000.
				long now = System.currentTimeMillis();
				if ((now - lastTimeAuth) < 5 * 1000) {
					showAuthFailedDialog();
					return;
				}

				lastTimeAuth = now;

				syncToken();
			}
		});

		mView.subscribe(new AbsChooserEvent() {
			@Override
			public void call(Context context, Intent intent, int requestCode) throws ActivityNotFoundException {
				// Forwards file-chooser intents; the result returns through onActivityResult,
				// which passes non-login codes to receiveFile.
				startActivityForResult(intent, requestCode);
			}
		});

		mView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView webView, String title) {
				super.onReceivedTitle(webView, title);
				setTitle(title);
			}

			@Override
			public void onProgressChanged(WebView webView, int newProgress) {
				super.onProgressChanged(webView, newProgress);
				Log.i(TAG, "setWebChromeClient.onProgressChanged");
			}

			@Override
			public View getVideoLoadingProgressView() {
				// Returning null supplies no custom view to show while a video loads.
				return null;
			}

			@Override
			public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
				super.onShowCustomView(view, callback);

				// setFullScreen stores this view in customView, so onHideCustomView can later
				// remove the same view.
				setFullScreen(view, true);
			}

			@Override
			public void onHideCustomView() {
				super.onHideCustomView();

				setFullScreen(customView, false);
			}
		});

		// Logs the share fields and opens the share sheet with the model's title, description,
		// link and image URL.
		mView.subscribe(new AbsShareEvent() {
			@Override
			public void call(Context context, GoodsShareModel goodsShareBean) {

				Log.i(TAG, "share imgUrl:" + goodsShareBean.getImgUrl());
				Log.i(TAG, "share title:" + goodsShareBean.getTitle());
				Log.i(TAG, "share desc:" + goodsShareBean.getDesc());
				Log.i(TAG, "share link:" + goodsShareBean.getLink());

				share(goodsShareBean.getTitle(), goodsShareBean.getDesc(), goodsShareBean.getLink(), goodsShareBean.getImgUrl());
			}
		});
	}

	/**
	 * Swaps the web view for the video view inside the same parent, hides the toolbar, sets
	 * full-screen and keep-screen-on window flags and forces landscape. The false branch undoes
	 * each step and forces portrait rather than restoring the earlier orientation. It depends on a
	 * true call having stored customView first.
	 */
	private void setFullScreen(View view, boolean fullScreen) {
		if (fullScreen) {
			mView.setVisibility(View.GONE);
			customView = view;
			 ViewGroup parent =  (ViewGroup) mView.getParent();
			customView.setKeepScreenOn(true);
			parent.addView(customView);
			mToolbar.setVisibility(View.GONE);
			getActivity().getWindow().setFlags((WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON),
				(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
            //设置全屏的相关属性
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {

              ((ViewGroup) mView.getParent()).removeView(customView);
              customView = null;
              mView.setVisibility(View.VISIBLE);
             //清除全屏
             final WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
             // Clears the two flags set on entry by editing the window attributes directly.
             attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
             attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
             getActivity().getWindow().setAttributes(attrs);
             getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
             getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
             mToolbar.setVisibility(View.VISIBLE);
		}
	} 

	/**
	 * Builds the auth-failure dialog with a custom centred title and body text; dismissing it in
	 * any way, not just with the positive button, finishes the host activity.
	 */
	private void showAuthFailedDialog() {
	    TextView title = new TextView(getActivity());
	    title.setText("\u6e29\u99a8\u63d0\u793a");
	    title.setTextSize(16);
	    title.setGravity(Gravity.CENTER);
	    title.setPadding(10, 10, 10 ,10);
	 
	    TextView content = new TextView(getActivity());
	    content.setText("\u89c6\u9891\u6559\u7a0b\u9875\u9762\u767b\u5f55\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u8fdb\u5165\u9875\u9762\u3002");
	    content.setTextSize(16);
	    content.setPadding(40, 20, 20, 20);
	 
	    AlertDialog dialog = new AlertDialog.Builder(getActivity())
	    										.setCustomTitle(title)
	                                            .setView(content)
	                                            .setPositiveButton("\u786e\u5b9a", null)
	                                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
	                                                    @Override
	                                                    public void onDismiss(DialogInterface dialog) {
	                                                        getActivity().finish();
	                                                    }
                                            	})
                                                .show();
	 
	    // The button exists only after show(), so it is styled afterwards; the cast assumes the
	    // dialog lays out its buttons in a LinearLayout.
	    Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
	    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) buttonPositive.getLayoutParams();
	    buttonPositive.setTextSize(20);
	    layoutParams.gravity = Gravity.CENTER;
	    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
	    buttonPositive.setLayoutParams(layoutParams);
	}

	@Override
	public boolean onBackPressed() {
		Log.i("youzanfragment", "onBackPressed");
		// The result decides whether the toolbar back icon goes on to call the close callback.
		return getWebView().pageGoBack();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult:" + requestCode + "," + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// A non-OK login result calls syncNot instead of syncing the token.
		if (CODE_REQUEST_LOGIN == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				Log.i(TAG, "onActivityResult:success");
				syncToken();
			} else {
				Log.i(TAG, "onActivityResult:failed");
				mView.syncNot();
			}
		} else {
			mView.receiveFile(requestCode, data);
		}
	}

	/**
	 * Shows a bottom sheet as wide as the screen with four buttons. Each button passes the same
	 * title, desc, url and imgUrl to YouZanManager with a different target type, then dismisses
	 * the sheet. The listeners can capture the parameters because they are effectively final.
	 */
	public void share(String title, String desc, String url, String imgUrl) { 
		final Activity activity = getActivity(); 
		 final Dialog bottomDialog = new Dialog(activity, R.style.BottomDialog); 
		 View contentView = LayoutInflater.from(activity).inflate(R.layout.youzan_share_dialog, null); 
		 bottomDialog.setContentView(contentView); 
		 ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
		// The width is set after setContentView, when the content view has layout params, so the
		// sheet spans the display width in pixels.
		layoutParams.width = getResources().getDisplayMetrics().widthPixels;
		contentView.setLayoutParams(layoutParams);
		bottomDialog.getWindow().setGravity(Gravity.BOTTOM); 
		bottomDialog.setCanceledOnTouchOutside(true); 
		bottomDialog.show();
		contentView.findViewById(R.id.btn_share_wx).setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View v) {
			Log.i(TAG, "share to btn_share_wx:" + imgUrl);
			YouZanManager.shareWX(YouZanManager.SHARE_LINK_TYPE_WX, title, desc, url, imgUrl);
				bottomDialog.dismiss(); 
			 } 
			});

		contentView.findViewById(R.id.btn_share_friends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "share to btn_share_friends:" + imgUrl);
				YouZanManager.shareWX(YouZanManager.SHARE_LINK_TYPE_WX_TIMELINE, title, desc, url, imgUrl);
				bottomDialog.dismiss(); 
			 } 
			});

		contentView.findViewById(R.id.btn_share_qq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "share to btn_share_qq");
				YouZanManager.shareQQ(YouZanManager.SHARE_LINK_TYPE_QQ, title, desc, url, imgUrl);
				bottomDialog.dismiss(); 
		   } 
			});

		contentView.findViewById(R.id.btn_share_qqzone).setOnClickListener(new View.OnClickListener() {
		   @Override
				public void onClick(View v) {
			    Log.i(TAG, "share to btn_share_qqzone");
			YouZanManager.shareQQ(YouZanManager.SHARE_LINK_TYPE_QQ_ZONE, title, desc, url, imgUrl);
				bottomDialog.dismiss(); 
		 } 
				});
		} 

	// return 分享图标的PNG字节数组
	private byte[] getShareIcon() {
		// Decodes the share_icon drawable and re-encodes it as PNG bytes; an IOException from
		// closing the stream yields an empty array.
		byte[] ret;

		try { 
			Bitmap result = BitmapFactory.decodeResource(this.getResources(), R.drawable.share_icon);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			result.compress(Bitmap.CompressFormat.PNG, 100, baos);
			// The Bitmap is recycled only after compress has copied its pixels into baos.
			result.recycle();
			ret = baos.toByteArray();

			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
			ret = new byte[0];
		}

		return ret;
	}
}
