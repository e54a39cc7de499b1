/*
 * Copies AppActivity's QQ and WX app ID values into static fields when this class initializes.
 */
package com.tencent.jaltalio.xq;

public class GameConstants {
	public static String QQ_APPID = AppActivity.APPID_QQ;
	public static String WX_APPID = AppActivity.APPID_WX;
}
