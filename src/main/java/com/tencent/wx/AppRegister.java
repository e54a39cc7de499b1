/*
 * Broadcast receiver that, for any intent it receives, creates a WeChat API handle and registers
 * the app under WXConstants.APP_ID.
 */
package com.tencent.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver{
	 
	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, null );
		api.registerApp(WXConstants.APP_ID);
	}

}
