package com.tencent.jaltalio.xq;

import android.app.Activity;
import android.os.Bundle;

/**
 * onCreate only calls super. pushParam is static, so it is shared across all instances.
 */
public class XGPushActivity extends Activity{

	/**
	 *  推送参数，由 QQChessHelper.getXGMsg 读取后清空
	 */
	public static String pushParam = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


}
