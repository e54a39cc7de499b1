/*
 * Java face of a native result object for a video-info request, reached through the handle in
 * mNativePtr. Numeric fields come straight from native getters. Text fields come from native byte
 * arrays turned into strings by Logger.bytesToString, while getXml decodes its bytes as UTF-8.
 * Logo info, format list and video info always return null here.
 */
package com.tencent.p2pproxy;

import com.tencent.httpproxy.apiinner.ProxyResult;
import com.tencent.httpproxy.utils.Logger;

import java.util.ArrayList;

public class GetvinfoResult implements ProxyResult {
	/**
	 * No Java code here writes this handle; getNativePtr reads it under the instance lock.
	 */
	private long mNativePtr = 0;

	/**
	 * Package-private, so outside code obtains instances through fromRefObject.
	 */
	GetvinfoResult() {
	}

	private synchronized long getNativePtr(){
		return mNativePtr;
	}

	public static native GetvinfoResult fromRefObject(Object refResult);

	public native int getErrorCode();

	public native boolean isSuccess();

	@Override
	public native int getDuration();

	@Override
	public native int getProgType();

	@Override
	public native int getVideoFormat();

	public native int getFragmentCount();

	public native byte[] getXmlEx();

	@Override
	public native long getFileSize();

	public native int getBitRate();

	@Override
	public native int getDrm();

	@Override
    public native int getPaych();
	
	@Override
	public native int getDownloadType();

    private native byte[] getClipMp4XmlEx();

	private native byte[] getPlayClipXmlEx();

	private native byte[] getPlayClipXmlOnlineEx();

	private native byte[] getCDNIDEx();

	private native byte[] getPlayURLEx();

	public String getClipMp4Xml(){
		return Logger.bytesToString(getClipMp4XmlEx());
	}

	@Override
	public String getPlayClipXml() {
		return Logger.bytesToString(getPlayClipXmlEx());
	}

	@Override
	public String getPlayClipXmlOnline() {
        return Logger.bytesToString(getPlayClipXmlOnlineEx());
    }

	@Override
	public String getCDNID() {
		return Logger.bytesToString(getCDNIDEx());
	}

	@Override
	public String getPlayURL() {
		return Logger.bytesToString(getPlayURLEx());
	}
	
	@Override
	public String getXml(){
		String xmlString = "";
		try {
		// Catching Throwable covers a null array or a decoding error, and in either case the
		// method returns "".
		xmlString = new String(getXmlEx(),"UTF-8");
		} catch (Throwable e) {
		e.printStackTrace();
		}
		return xmlString;
	}
	
	/**
	 * Always null in this class, so callers must handle a null result; getFormatList and
	 * getVideoInfo behave the same way.
	 */
	public Object getLogoInfo(){
		return null;
	}
	
	public ArrayList <Object> getFormatList(){
		return null;
	}
	
	public String getToken() {
		return Logger.bytesToString(getTokenEx());
	}
	
	private native byte[] getTokenEx();

	@Override
	public Object getVideoInfo() {
		return null;
	}

}
