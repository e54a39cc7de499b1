/*
 * Defines integer codes for game actions: exit, toasts, config saving, loading indicators, update
 * download steps, device info, webview and video control. Each value is distinct, so each code
 * names one action.
 */
package com.tencent.jaltalio.xq;

public class GameDefine {

	public static final int GAME_EXIT = 0;
	public static final int GAME_TOAST = 1;
	public static final int GAME_SHOCK = 2;
	public static final int SHOW_URL = 3;
	public static final int SAVE_CONFIG = 4;
	public static final int SHOW_LOADING = 5;
	public static final int DEL_LOADING = 6;
	public static final int SHOW_JALTALIO = 7;
	public static final int GAME_UPDATE = 8;
	public static final int DOWNLOAD_PERCENT = 9;
	public static final int DOWNLOAD_FAILED = 10;
	public static final int DOWNLOAD_SUCCESS = 11;
	public static final int UPDATE_BEGIN = 12;
	public static final int UPDATE_ERROR = 13;
	public static final int CANCLE_UPDATE = 14;
	/**
	 * Codes jump from 14 to 18 here, leaving 15 to 17 unassigned in this class.
	 */
	public static final int BATTERY_INFO = 18;
	public static final int WIFI_INFO = 19;
	public static final int CLEAN_WEBVIEW = 20;
	public static final int DOWNLOAD_PKG = 21;
	public static final int VIDEO_PLAY = 22;
    public static final int VIDEO_STOP = 23;
	public static final int SET_WEBVIEW_VISIBLE = 24;
	/**
	 * Codes 25 to 29 form the TVK video group, separate from play and stop codes 22 and 23.
	 */
	public static final int TVK_VIDEO_OPEN = 25;
	public static final int TVK_VIDEO_CLOSE = 26;
	public static final int TVK_VIDEO_PAUSE = 27;
	public static final int TVK_VIDEO_RESUM = 28;
	public static final int TVK_VIDEO_VISIBLE =29;
	public static final int FRAME_DIRTY = 30;
}
