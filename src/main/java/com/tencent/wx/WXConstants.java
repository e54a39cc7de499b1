/*
 * Holds the app id that AppRegister and WXShareManager pass to WeChat SDK registration.
 */
package com.tencent.wx;

public class WXConstants {
	
	public  static final String APP_ID="YOUR_WX_APP_ID";
}
