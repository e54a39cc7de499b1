package com.tencent.jaltalio.xq;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by a push notification: keeps the data it was opened with as the push parameter and
 * brings the game to the front. pushParam is static, so it is shared across all instances.
 */
public class XGPushActivity extends Activity{

	/**
	 *  推送参数，由 QQChessHelper.getXGMsg 读取后清空
	 */
	public static String pushParam = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getDataString() != null) {
			pushParam = getIntent().getDataString();
		}
		startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
		finish();
	}


}
