/*
 * Shares images to WeChat chats or the timeline through the WeChat SDK and passes each send result
 * to native code on the main thread. One lazily created instance holds the IWXAPI handle.
 * registerApp must set that handle before canShare, isWXInstalled, the share methods or
 * unRegisterApp are called, because they all dereference it. Share calls build an image message
 * with a scaled thumbnail and send it. The SDK later calls onResp, which maps the error code to a
 * text and posts both through the static handler to showRespInfoFromWX.
 */
package com.tencent.wx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

public class WXShareManager implements IWXAPIEventHandler { // 微信分享

	private static final String TAG = "WXShareManager";
	private IWXAPI api = null;

	public int game_id;

	private static final int THUMB_SIZE = 80;
	public static final String wxShareTitle = "分享了一款很好玩的游戏";
	private Paint mPaint;

	private static WXShareManager instance = null;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static WXShareManager getInstance() {
		if (instance == null) {
			instance = new WXShareManager();
		}
		return instance;
	}

	/**
	 * Appends the current millisecond count to the type so that requests get distinct ids, for
	 * example "img" followed by the count; a null type yields the bare count.
	 */
	private String buildTransaction(final String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@SuppressLint("NewApi")
	public boolean canShare() {
		// Above DONUT means API level 5 or higher.
		return isWXInstalled() && Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT;
	}

	/**
	 * Compares the API level supported by the installed WeChat against a fixed minimum.
	 */
	public boolean canShareToWXSceneTimeline() {
		final int wxSdkVersion = api.getWXAppSupportAPI();
		return wxSdkVersion >= 0x21020001;
	}

	public IWXAPI getWXapi() {
		return api;
	}

	public static String getWXShareInfo(String cptName) {

		return "下载QQ游戏无线平台" + "即可体验最新版" + cptName;
	}

	public static String getWXShareTitle(String cptName) {
		return "分享一个好游戏给你：" + cptName;
	}

	public static String getWXShareURL() {
		return "http://download.example/forward/a/15668";
	}

	public static void paint(Bitmap bitmap, Canvas canvas) {
		if (bitmap == null || canvas == null) {
			return;
		}
		int sc = canvas.save(Canvas.ALL_SAVE_FLAG);
		Matrix matrix = new Matrix();
		matrix.setScale(0.5f, 0.5f);

		canvas.setMatrix(matrix);

		canvas.restoreToCount(sc);
	}

	public boolean isWXInstalled() {
		return api.isWXAppInstalled();
	}

	public void onReq(BaseReq req) { // 用于获取微信传给APP的消息，目前不需用于实现
	}

	/**
	 * Implemented in native code and reached only through MyHandler on the main looper.
	 */
	public static native void showRespInfoFromWX(int errCode, String text);

	public static class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is handled; obj must be an Object[] holding an Integer code and a
			// String text, as built in onResp.
			switch (msg.what) {
			case 1:
				Object[] obj = (Object[]) msg.obj;
				showRespInfoFromWX((Integer) obj[0], (String) obj[1]);
				break;
			}
		}
	}

	/**
	 * Created on the first onResp and bound to the main looper, so the native callback runs on the
	 * UI thread whatever thread the SDK calls from.
	 */
	public static MyHandler myhandler;

	@SuppressLint("HandlerLeak")
	public void onResp(BaseResp resp) { // 处理微信返回的发送结果，交给主线程通知
		int result = resp.errCode;
		String respInfo = "";
		// Known codes map to short Chinese status texts, and any other code falls through to the
		// unknown-error text.
		switch (result) {
		case BaseResp.ErrCode.ERR_OK:
			respInfo = "发送成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			respInfo = "发送取消";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			respInfo = "发送被拒绝";
			break;
		default:
			respInfo = "未知错误";
			break;
		}

		if (myhandler == null) {
			myhandler = new MyHandler(Looper.getMainLooper());
		}
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = new Object[] { result, respInfo };
		myhandler.sendMessage(msg);

	}

	/**
	 * Must run before any method that uses api; the handle kept afterwards is the one from the
	 * second createWXAPI call.
	 */
	public void registerApp(Context context) {// 将该app注册到微信
		api = WXAPIFactory.createWXAPI(context, WXConstants.APP_ID, false);
		api.registerApp(WXConstants.APP_ID);
		api = WXAPIFactory.createWXAPI(context, WXConstants.APP_ID);
	}

	public void shareWXSceneSession(String url, String title, String desc,
			Bitmap bmp) { // 微信会话
		shareWebPageToWX(SendMessageToWX.Req.WXSceneSession, url, title, desc,
				bmp);
	}

	/**
	 * Sends bmp as the image object with a scaled copy as the thumbnail; bmp is recycled once
	 * scaled, so callers must not use it afterwards.
	 */
	private void shareWebPageToWX(int flag, String url, String title,
			String desc, Bitmap bmp) {
		WXImageObject imgObj = new WXImageObject(bmp);
		WXMediaMessage msg = new WXMediaMessage(imgObj);
		msg.title = title;
		msg.description = desc;
		// Scales to a fixed 80x80 with filtering, which ignores the source aspect ratio.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
				THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = flag;
		api.sendReq(req);

	}

	public void shareWXSceneTimeline(String url, String title, String desc,
			Bitmap bmp) { // 微信朋友圈
		// When the installed WeChat is below the timeline minimum, nothing is sent and bmp is not
		// recycled.
		if (canShareToWXSceneTimeline()) {
			shareWebPageToWX(SendMessageToWX.Req.WXSceneTimeline, url, title,
					desc, bmp);
		}

	}

	/**
	 * Needs registerApp to have run first, because api is null until then.
	 */
	public void unRegisterApp() {
		api.unregisterApp();
	}

}
