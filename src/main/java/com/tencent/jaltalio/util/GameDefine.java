/*
 * Integer codes that GameJNI places in Message.what, so the handler it posts to can tell the
 * requested UI actions apart.
 */
package com.tencent.jaltalio.util;

public class GameDefine {
	/**
	 * GAME_EXIT carries exitGame's flag in arg1 as 1 or 0, while the other codes carry their
	 * arguments in the message Bundle.
	 */
	public final static int GAME_EXIT				= 0;		//for toast and exit
	public final static int GAME_TOAST				= 1;		//for toast and exit
	public final static int GAME_SHOCK    			= 2;		//for shock
	public final static int SHOW_URL				= 3;		//for WebView
	public final static int SAVE_CONFIG				= 4;
	public final static int SHOW_LOADING			= 5;
	public final static int DEL_LOADING				= 6;	
	public final static int SHOW_JALTALIO				= 7;	
	public final static int GAME_UPDATE				= 8;	
	public final static int DOWNLOAD_PERCENT		= 9;	
	public final static int DOWNLOAD_FAILED			= 10;	
	public final static int DOWNLOAD_SUCCESS		= 11;	
	public final static int UPDATE_BEGIN			= 12;
	public final static int UPDATE_ERROR			= 13;
	public final static int CANCLE_UPDATE			= 14;
	/**
	 * Values 15 to 17 are not assigned, so the codes are not contiguous, and a new code must not
	 * reuse an existing value.
	 */
	public final static int BATTERY_INFO			= 18;
	public final static int WIFI_INFO				= 19;
	public final static int CLEAN_WEBVIEW			= 20;
	public final static int DOWNLOAD_PKG			= 21;
	public final static int VIDEO_PLAY				= 22;
	public final static int VIDEO_STOP              = 23;
	public final static int SET_WEBVIEW_VISIBLE     = 24;
	public final static int TVK_VIDEO_OPEN          = 25;
	public final static int TVK_VIDEO_CLOSE         = 26;
	public final static int TVK_VIDEO_PAUSE         = 27;
	public final static int TVK_VIDEO_RESUM         = 28;
	public final static int TVK_VIDEO_VISIBLE       = 29;
}
