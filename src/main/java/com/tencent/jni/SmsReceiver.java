package com.tencent.jni;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hears whether the text message that ufoSendMessage hands to the phone was sent
 * ("UFO_SMS_SEND_ACTIOIN"), logs it, and stops listening: each message registers its own.
 */
public class SmsReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		if (getResultCode() == Activity.RESULT_OK)
			Log.i("SmsReceiver", "sent");
		else
			Log.i("SmsReceiver", "not sent: " + getResultCode());
		context.unregisterReceiver(this);
	}
}
