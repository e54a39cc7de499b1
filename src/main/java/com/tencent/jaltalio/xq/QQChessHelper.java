/*
 * Static helpers for the Cocos2d-x game layer: the external storage root path, a write-storage
 * permission check, the first clipboard text, the pending push parameter and the app version code.
 * getXGMsg reads XGPushActivity.pushParam and then clears it, so each push value is handed out
 * once.
 */
package com.tencent.jaltalio.xq;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.tencent.jaltalio.Utils.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

import java.io.File;

public class QQChessHelper extends Cocos2dxHelper{
	/**
	 * Cached after the first read made while storage is mounted; while it is unmounted the field
	 * stays null and every call checks again.
	 */
	private static String sSdDirectory = null;
    public static String getSDCardWriteablePath(){
    	if(sSdDirectory == null)
    	{
    		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){ 
				File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
				sSdDirectory = sdDir.toString();
                return sSdDirectory;
    		}
    	}
    	return sSdDirectory;
	}
    
    public static boolean hasExternalStoragePermission()
    {
    	boolean granted = false;		
		try
		{
			// Any exception, such as having no activity yet, is caught and yields false.
			if(ActivityCompat.checkSelfPermission(AppActivity.GetAppActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
			{
				granted = true;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
        
        return granted;
    }
    
    public static String GetClipBoardContent()
    {
    	String strContent = "";
    	ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns "" when there is no clipboard, no clip, or no or empty text.
        if (clipboard != null&&clipboard.hasPrimaryClip()&&(clipboard.getPrimaryClip().getItemCount()>0)) {
            CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
            strContent = text != null ? text.toString() : "";
            if(!TextUtils.isEmpty(strContent))
    		{
    			Log.v("GetClipBoardContent", "获取剪贴板内容:" + strContent);
    			return strContent;
    		}
        }
        return "";
    }
    
    public static String getXGMsg()
    {
    	String strContent = XGPushActivity.pushParam;
    	// Clearing it makes a second call return "" until a new push arrives.
    	XGPushActivity.pushParam = "";
    	return strContent;
    }

	public static int getAppVersionCode() {
		// Returned as is if the package lookup fails.
		int versionCode = 1;
		try {
			versionCode = Cocos2dxActivity.getContext().getPackageManager().getPackageInfo(
					QQChessHelper.getPackageName(),0
			).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
