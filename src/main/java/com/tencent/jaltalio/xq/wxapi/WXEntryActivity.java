package com.tencent.jaltalio.xq.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.wx.WXConstants;
import com.tencent.wx.WXShareManager;

/**
 * Started by WeChat with its answer to a share: hands the answer to WXShareManager and closes.
 */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, WXConstants.APP_ID).handleIntent(getIntent(), WXShareManager.getInstance());
		finish();
	}
}
