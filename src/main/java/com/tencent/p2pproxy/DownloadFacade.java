/*
 * Connects Java callers to a native download and playback engine. Most public methods are native
 * declarations; the few Java bodies adapt arguments first, turning version bytes into strings,
 * spreading user-data maps over typed setters and copying lists into arrays. Events flow the other
 * way: pushCallerMessage hands them to the singleton's Handler, so dispatchCallerMessage runs on
 * the Looper given to initHandler and routes each code to the play, advert or download listener.
 * The static getVkey, getVbkey and getVInfo turn JSON requests into request objects and start
 * tasks, and the private static getters read playback state back from the play listener. The
 * listener fields, the handler and the static mCgiErrors map are shared state, and initHandler
 * must run before any event is pushed because pushMessage posts to mMsgHandler without a null
 * check.
 */
package com.tencent.p2pproxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.httpproxy.download.DownloadListener;
import com.tencent.httpproxy.apiinner.AdvDownloadListener;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.PlayListener;
import com.tencent.httpproxy.apiinner.PrepareListener;
import com.tencent.httpproxy.apiinner.QualityReport;
import com.tencent.httpproxy.apiinner.TimecostReport;
import com.tencent.httpproxy.apiinner.VideoInfo;
import com.tencent.httpproxy.record.ProgressInfo;
import com.tencent.httpproxy.record.RecordInfo;
import com.tencent.httpproxy.utils.Logger;
import com.tencent.httpproxy.cgi.VInfoRequest;
import com.tencent.httpproxy.cgi.VInfoTask;
import com.tencent.httpproxy.cgi.VkeyRequest;
import com.tencent.httpproxy.cgi.VkeyTask;
import com.tencent.httpproxy.cgi.ReportManager;
import com.tencent.httpproxy.AppInfo;
import com.tencent.httpproxy.ConfigHolder;
import com.tencent.httpproxy.DownloadApi;
import com.tencent.httpproxy.PlayInfoData;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * A single shared instance that implements DownloadApi; obtain it through instance(), because the
 * constructor is private.
 */
public class DownloadFacade implements DownloadApi {
    private static final String TAG = "p2pDownloadFacade";
    private static final String FILE_NAME = "DownloadFacade.java";
    /**
     * isLoadSucess reports this flag. The static initializer sets it to false on both its normal
     * path and its Throwable path, and no method here assigns it anything else.
     */
    private static boolean isLoadP2PSucess = false;
    private static DownloadFacade mInstance;
    /**
     * initHandler creates this Handler once; every listener callback is posted through it, so
     * callbacks run on the thread of that Handler's Looper.
     */
    private Handler mMsgHandler;
    /**
     * The listener setters write these fields under the instance lock, but dispatchCallerMessage
     * and the position getters read them without it. Each reader checks for null, so an event
     * whose listener is unset is dropped without error.
     */
    private PrepareListener mPrepareListener;
    private PlayListener mPlayListener;
    private DownloadListener mDownloadListener;
    private AdvDownloadListener mAdvDownloadListener = null;
    private static int p2pVerMin = 0xFF;

    public static boolean isLoadSucess() {
        return isLoadP2PSucess;
    }

    static {
        try {
            isLoadP2PSucess = false;
        } catch (Throwable e) {
            isLoadP2PSucess = false;
        }
    }

    private DownloadFacade() {

    }

    /**
     * Creates the instance lazily. The method is synchronized on the class, so concurrent first
     * calls cannot build two instances. Static entry points such as pushCallerMessage and
     * getPlayerBufferLength also go through here, so they create the instance if none exists yet.
     */
    public synchronized static DownloadFacade instance() {
        if (mInstance == null)
            mInstance = new DownloadFacade();
        return mInstance;
    }

    private native int initNative(String Cachepath, String Cgi, String pChallenge);

    /**
     * Runs the native init, then pushes event 0x02, then event 0x04, then forwards the user data,
     * in that fixed order. The initNative result is not checked before those steps and is returned
     * unchanged at the end.
     */
    public int init(String Cachepath, String Cgi, String pChallenge, Map<String, Object> userData) {

        int ret = initNative(Cachepath, Cgi, pChallenge);

        pushEvent(0x02);

        pushEvent(0x04);

        setUserData(userData);

        return ret;
    }

    /**
     * Native version bytes are turned into a String with Logger.bytesToString.
     */
    @Override
    public String getVersion() {
        return Logger.bytesToString(getVersionEx());
    }


    public void setContext(Context context) {

    }


    /**
     * Delegates to the native startPlayEx with Vid, savePath, uin, enableCache and timeout; the
     * live flag is not passed on.
     */
    public int startPlayEx_V3(int Vid, String savePath, String uin, boolean enableCache,boolean live, int timeout) {
        return startPlayEx(Vid, savePath, uin, enableCache, timeout);
    }


    /**
     * Same delegation as startPlayEx_V3; neither vt nor live reaches the native call.
     */
    public int startPlayEx_V4(int Vid, String savePath, String uin, String vt, boolean enableCache,boolean live, int timeout) {
        return startPlayEx(Vid, savePath, uin, enableCache, timeout);
    }

    /**
     * Maps the V5 parameters onto startPlayEx: saveFile becomes the save path, isCache the cache
     * flag and uin an empty string; url, vt, isCharge and headers are not forwarded.
     */
    @Override
    public int startPlayEx_V5(int vid, String url, String vt, String saveFile,
                              boolean isCharge, boolean isCache, int timeout,
                              Map<String, String> headers) {
        return startPlayEx(vid, saveFile, "", isCache, timeout);
    }

    /**
     * The V3, V4 and V5 wrappers above all funnel into this native call.
     */
    public native int startPlayEx(int Vid, String savePath, String uin, boolean enableCache, int timeout);

    private native byte[] getVersionEx();

    /**
     * One-argument overload that calls the native updateDownloadPosition(String, int) with
     * priority 0.
     */
    public boolean updateDownloadPosition(String vid) {
        return updateDownloadPosition(vid, 0);
    }

   public  native void removeVideoStorage(String videoStorage);

    public native byte[][] getVideoStorageNames();

    public native void setVideoStorageState(String storage, int VideoStorageStat);

    public native void setVideoStorage(String storageId, String storageDir);

    public native void clearCache();

    public native void switchVideoStorage(String storageDir);

    public native boolean startDownload(String startDir);

    public native boolean startDownload(String Vid, String filename, String uin, boolean isOmgVip, boolean isCharge, int type, String vt);

    public native byte[] HlsM3u8UrlBack(int Vid);

    public native byte[] getCurrentVideoStorage();

    public native boolean stopDownload(String startDir);

    public native boolean stopDownload(String fileid, boolean isremove);

    public native boolean resumeDownload(String startDir, String vt);

    public native boolean startDownloads(String[] vidlist);

    public native boolean stopDownloads(String[] vidlist, boolean isremove);

    public native byte[] getVideoStorageDirectory(String startDir);

    public native boolean initLogServer(String logdir);

    @Override
    public native int getErrorCode(int playId);


    /**
     * These setters are static, so they can be called without the singleton; each takes a
     * requestId, the same kind of key the JSON requests in getVkey and getVInfo carry.
     */
    public static native void setVInfoXml(String requestId, String xml, int ret);

    public static native void setVKeyXml(String requestId, String xml, int ret, int dltype);

    public native void setUserDataString(String key, String value);

    public native void setUserDataInt(String key, int value);

    public native void setTryAccelerate(boolean acc);

    public native void setLicense(String license, int nPlayId);

    public native void setPlayDataError(int iVid, int iErr);

    @Override
    public native int GetDownloadSpeed(int iVid, int iFormat);

    public native void clearUserData();

    @Override
    public native void setCookie(String cookie);

    @Override
    public native int setLiveLibraryPath(String path);

    @Override
    public native void setPlayCapacity(int capcity);

    @Override
    public native int startLivePlay(String Vid, String filename, String uin, int timeout, String vt);

    @Override
    public native void stopLivePlay(int Vid);

    @Override
    public native boolean isPermitForceOnline(int Vid);

    @Override
    public native byte[] startPlayMutliPlay(String Vid);

    public native int startPlay(int Vid, String filename, String uin, int timeout);

    @Override
    public native byte[] buildPlayURLMP4(int Vid, boolean isCharge);

    @Override
    public native void prepareMP4(int Vid);

    public native void prepareHLS(int Vid);

    @Override
    public native void stopPlay(int Vid);

    @Override
    public native boolean isLocalVideo(int Vid);

    public native boolean hasPlayId(int Vid);

    @Override
    public native byte[] getCurrentPlayCDNURL();

    @Override
    public native void pushEvent(int event);

    public native byte[] buildPlayURLHLS(int Vid);

    @Override
    public native long getTotalOffset(int id);

    @Override
    public native long getCurrentOffset(int id);

    @Override
    public native long getCurrentDuration(int id);

    public native QualityReport getQualityReport(int id);

    public native byte[] getReportID(int id);

    @Override
    public native VideoInfo getVideoInfo(int id);

    @Override
    public native void SetIsCharge(int vid, boolean charge);

    @Override
    public native void SetGuid(int playId, String guid);

    @Override
    public native void SetPlayTime(int playId, int startTime, int endTime);

    public native void deinit();

    @Override
    public native TimecostReport getTimecostReport(int playId);

    public native void setCgiErrorCode(int videoid, String reqid, int code);

    @Override
    public native int StartPlayByUrl(int iRefPtr, int Vid, int iFormat, String filename, String vt, int iCharge, String uin);

    public native int startPlayTV(int Vid, String vt, String strMd5, boolean isCharge, String url, long TotalBlockSt, long totalBlockStBak, long DemoDuration, int iFormat);

    /**
     * 设置点播截图的播放链接
     *
     * @param vid 点播vid
     */
    public native byte[] buildCaptureImageURLMP4(int vid, boolean isCharge);

    public native int setNextVid(int Vid, int iFormat, String filename, String uin, boolean isCharge);

    @Override
    public native int setNextVid(int Vid, String filename, String uin, boolean isCharge, boolean isOmgVip);

    public void prepareClipMP4(int Vid, int ClipNo) {
    }

    public native boolean convertVideoCacheMP4v1(String strMotherFile, String strTargetFile, String sign);

    public native byte[] getP2POfflineVersion();//获取版本号

    public native void startUpdateRecordByIndex(int iType);

    public native RecordInfo[] getAllUnFinishRecords();

    @Override
    public native RecordInfo getRecord(String id);

    public native boolean addFakeVideoInfo(String vid, String path, long limit);

    public native void loadOfflineDownloads(boolean allstate);

    public native boolean removeDownloadRecords(String[] recordIds);

    public native boolean removeDownloadRecord(String id);

    public native boolean updateDownloadPosition(String id, int priority);

    public native int getVideoStorageState(String dir);

    /**
     * Each listener setter takes the same instance lock as pushMessage, so a swap never
     * interleaves with a post. Dispatch runs later on the handler thread and reads the field at
     * that moment, so the listener set at dispatch time gets the event, not the one set when it
     * was posted.
     */
    @Override
    public synchronized void setAdvDownloadListener(AdvDownloadListener l) {
        this.mAdvDownloadListener = l;
    }

    @Override
    public synchronized void setPlayListener(PlayListener l) {
        this.mPlayListener = l;
    }

    @Override
    public synchronized void setPrepareListener(PrepareListener l) {
        this.mPrepareListener = l;
    }

    public synchronized void setDownloadListener(DownloadListener l) {
        this.mDownloadListener = l;
    }


    /**
     * These values are the what codes passed to pushCallerMessage, so they must stay equal to the
     * codes its caller sends. A code with no case in dispatchCallerMessage falls to default and is
     * dropped.
     */
    private static final int MSG_PLAY_ERROR = 200;
    private static final int MSG_PLAY_INFO_ERROR = 203;
    private static final int MSG_PLAY_INFO_DATA = 204;
    private static final int MSG_PLAY_PLAY_DATA_DOWNLOAD_FINISHED = 205;
    private static final int MSG_PLAY_PLAY_DATA_CONNECCTED = 206;
    private static final int MSG_PLAY_PLAY_URL_REQUEST_FAILED = 207;
    private static final int MSG_LOOP_PLAY_ALL_VIDEO_DOWNLOAD_FINISHED = 208;
    private static final int MSG_LOOP_PLAY_VIDEO_START_PLAY = 209;
    private static final int MSG_LOOP_PLAY_ADV_START_PLAY = 210;
    private static final int MSG_ADV_HLS_URL_ERROR = 211;
    private static final int MSG_PLAY_REQUEST_ERROR = 212;
    private static final int MSG_PLAY_VIDEO_NOT_FOUND = 213;

    /**
     * The prepare codes are declared but have no case in dispatchCallerMessage, so they reach no
     * listener.
     */
    private static final int MSG_PREPARE_OK = 400;
    private static final int MSG_PREPARE_ERROR = 401;

    private static final int MSG_OFFLINE_ADDED = 300;
    private static final int MSG_OFFLINE_ERROR = 301;
    private static final int MSG_OFFLINE_FINISH = 302;
    private static final int MSG_OFFLINE_PROGRESS = 303;
    private static final int MSG_OFFLINE_FAILEDTOADD = 304;
    private static final int MSG_OFFLINE_REMOVED = 305;
    private static final int MSG_OFFLINE_FAILED_TO_REMOVE = 306;
    private static final int MSG_OFFLINE_STOPED = 307;
    private static final int MSG_OFFLINE_FAILED_TO_STOP = 308;
    private static final int MSG_OFFLINE_STARTED = 309;
    private static final int MSG_OFFLINE_FAILED_TO_START = 310;
    private static final int MSG_OFFLINE_BATCHED_REMOVE = 311;
    private static final int MSG_OFFLINE_BATCHED_START = 312;
    private static final int MSG_OFFLINE_BATCHED_STOP = 313;
    private static final int MSG_RECORD_DIRECTORY_SWITCHED = 314;
    private static final int MSG_OFFLINE_SPEED = 318;
    private static final int MSG_OFFLINE_STATE_CHANGED = 399;//update offline state
    private static final int MSG_OFFLINE_VERIFY_FAILED = 402;
    private static final int MSG_OFFLINE_DB_UPDATE = 403;

    /**
     * Codes 3, 4 and 5 sit below the other ranges, but like the 300s they are dispatched to the
     * download listener.
     */
    private static final int MSG_AllAdvDownloadFinish = 600;
    private static final int MSG_SWITCH_VIDEO_DIRECTORY_FAILED = 3;
    private static final int MSG_SWITCH_VIDEO_DIRECTORY_SUCC = 4;
    private static final int MSG_LOAD_RECORDS = 5;

    /**
     * The six arguments are captured as finals and a Runnable is posted, so dispatch happens
     * asynchronously on the handler thread in post order and the caller returns before any
     * listener runs. Because the method is synchronized on the instance, posts from several
     * threads are serialized with each other and with the listener setters.
     */
    private synchronized void pushMessage(final int what, final Object a, final Object b, final Object c, final Object d, final Object e) {
        mMsgHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchCallerMessage(what, a, b, c, d, e);
            }
        });
    }

    /**
     * Unpacks a to e according to the code: counts and ids arrive as boxed Integers, sizes as
     * Longs, and strings as byte arrays converted with Logger.bytesToString. A wrong type makes a
     * class cast throw, and unboxing a null argument throws NullPointerException. In both cases
     * the catch at the end logs the error and that listener is not called.
     */
    private void dispatchCallerMessage(int what, Object a, Object b, Object c, Object d, Object e) {
        // Scratch values reused across the offline cases. errcode also carries a state code for
        // MSG_OFFLINE_STATE_CHANGED and MSG_OFFLINE_VERIFY_FAILED.
        String filename = null;
        String recordId = null;
        int errcode = 0;
        try {
            switch (what) {
                // The play cases take the play id in a as an Integer and check mPlayListener for
                // null at dispatch time, not at post time.
                case MSG_PLAY_ERROR: {
                    int videoId = Integer.class.cast(a);
                    Logger.log("DownloadFacade.java", 572, Log.INFO, TAG, String.format("Dispatch callback: play error, vid:%d.", videoId));
                    if (this.mPlayListener != null)
                        this.mPlayListener.onPlayError(videoId);
                    break;
                }
                case MSG_PLAY_INFO_ERROR: {
                    int videoId = Integer.class.cast(a);
                    int errorCode = Integer.class.cast(b);
                    Logger.log("DownloadFacade.java", 580, Log.INFO, TAG, String.format("Dispatch callback: play info error, id:%d", videoId));
                    if (this.mPlayListener != null)
                        this.mPlayListener.onPlayInfoError(videoId, errorCode);
                    break;
                }

                // b is converted with GetvinfoResult.fromRefObject only when a play listener is
                // set, so with no listener the conversion is skipped entirely.
                case MSG_PLAY_INFO_DATA: {

                    int iPlayId = Integer.class.cast(a);

                    Logger.log("DownloadFacade.java", 563, Log.INFO, TAG, String.format("Dispatch callback:OnPlayInfoData, id:%d.", iPlayId));
                    if (this.mPlayListener != null) {
                        GetvinfoResult result = GetvinfoResult.fromRefObject(b);
                        this.mPlayListener.onPlayInfoData(iPlayId, new PlayInfoData(result));
                    }

                    break;
                }

                // b holds the clip number as an Integer and is forwarded next to the play id.
                case MSG_PLAY_PLAY_DATA_DOWNLOAD_FINISHED: {

                    int iPlayId = Integer.class.cast(a);
                    int iClipNo = Integer.class.cast(b);

                    Logger.log("DownloadFacade.java", 563, Log.INFO, TAG, String.format("Dispatch callback: play download finish, clip, id:%d.", iPlayId));
                    if (this.mPlayListener != null)
                        this.mPlayListener.onPlayDataDownloadFinished(iPlayId, iClipNo);

                    break;
                }
                case MSG_PLAY_PLAY_DATA_CONNECCTED: {

                    int InPlayID = Integer.class.cast(a);

                    Logger.log("DownloadFacade.java", 563, Log.INFO, TAG, String.format("Dispatch callback: play data connected, clip, id:%d.", InPlayID));
                    if (this.mPlayListener != null)
                        this.mPlayListener.onPlayDataConnected(InPlayID);

                    break;
                }
                case MSG_PLAY_PLAY_URL_REQUEST_FAILED: {

                    int InPlayID = Integer.class.cast(a);

                    Logger.log("DownloadFacade.java", 563, Log.INFO, TAG, String.format("Dispatch callback: play data failed, clip, id:%d.", InPlayID));
                    if (this.mPlayListener != null)
                        this.mPlayListener.onPlayUrlRequestFailed(InPlayID);

                    break;
                }
                case MSG_LOOP_PLAY_ALL_VIDEO_DOWNLOAD_FINISHED: {

                    int InLoopPlayID = Integer.class.cast(a);

                    Logger.log("DownloadFacade.java", 563, Log.INFO, TAG, String.format("Dispatch callback: all video download finish, id:%d.", InLoopPlayID));
                    if (this.mPlayListener != null)
                        this.mPlayListener.onAllVideoDownloadFinished(InLoopPlayID);

                    break;
                }
                // The loop-play and advert cases carry their ids as byte arrays, not Integers, so
                // they cast a to byte[].
                case MSG_LOOP_PLAY_VIDEO_START_PLAY: {

                    String InLoopPlayID = Logger.bytesToString(byte[].class.cast(a));

                    Logger.log("DownloadFacade.java", 563, Log.INFO, TAG, String.format("Dispatch callback: loop play video start play, id:%s.", InLoopPlayID));
                    if (this.mPlayListener != null)
                        this.mPlayListener.onLoopPlayVideoStart(InLoopPlayID);

                    break;
                }
                case MSG_LOOP_PLAY_ADV_START_PLAY: {

                    String InLoopPlayID = Logger.bytesToString(byte[].class.cast(a));

                    Logger.log("DownloadFacade.java", 563, Log.INFO, TAG, String.format("Dispatch callback: loop play adv start play, id:%s", InLoopPlayID));
                    if (this.mPlayListener != null)
                        this.mPlayListener.onLoopPlayAdvStart(InLoopPlayID);

                    break;
                }

                // Both the id in a and the error text in b arrive as bytes and are converted
                // separately.
                case MSG_ADV_HLS_URL_ERROR: {

                    String InLoopPlayID = Logger.bytesToString(byte[].class.cast(a));
                    String hlsUrlError = Logger.bytesToString(byte[].class.cast(b));

                    Logger.log("DownloadFacade.java", 563, Log.INFO, TAG, String.format("Dispatch callback:  adv hls url error, id:%s.", InLoopPlayID));
                    if (this.mPlayListener != null)
                        this.mPlayListener.onAdvHlsUrlError(InLoopPlayID, hlsUrlError);

                    break;
                }

                // errorType goes through Integer.toString because the format string uses %s for
                // it.
                case MSG_PLAY_REQUEST_ERROR: {

                    String InLoopPlayID = Logger.bytesToString(byte[].class.cast(a));
                    int errorType = Integer.class.cast(b);

                    Logger.log("DownloadFacade.java", 563, Log.INFO, TAG, String.format("Dispatch callback: loop play request error, id:%s, errorType:%s.", InLoopPlayID, Integer.toString(errorType)));
                    if (this.mPlayListener != null) {
                        this.mPlayListener.onPlayRequestError(InLoopPlayID, errorType);
                    }
                    break;
                }

                // A missing video is reported through the generic onPlayEvent with event type 1,
                // the original boxed a and two nulls; the unboxed videoId is used only for the log
                // line.
                case MSG_PLAY_VIDEO_NOT_FOUND: {

                    int videoId = Integer.class.cast(a);

                    Logger.log("DownloadFacade.java", 563, Log.INFO, TAG, String.format("Dispatch callback: play video not found, id:%d,", videoId));
                    if (this.mPlayListener != null) {
                        this.mPlayListener.onPlayEvent(1, a, null, null);
                    }
                    break;
                }

                /* 广告播放下载回调 */

                case MSG_AllAdvDownloadFinish: {
                    // This code reads no arguments; only the advert listener is notified.
                    Logger.log("DownloadFacade.java", 563, Log.INFO, TAG, "Dispatch callback:AllAdvDownloadFinish");
                    if (this.mAdvDownloadListener != null) {
                        this.mAdvDownloadListener.onAllAdvDownloadFinished();
                    }
                    break;
                }

                /* 离线缓存回调 */

                case MSG_OFFLINE_ADDED: {
                    // Offline record messages put the record id in a as bytes. Success codes carry
                    // the filename in b; failure codes carry the error code in b and the filename
                    // in c.
                    recordId = Logger.bytesToString(byte[].class.cast(a));
                    filename = Logger.bytesToString(byte[].class.cast(b));

                    Logger.log(FILE_NAME, 916, Log.INFO, TAG, String.format("Dispatch callback: offline add record success, recordId:%s", recordId));

                    if (this.mDownloadListener != null) {
                        this.mDownloadListener.onRecordAdded(recordId, filename);
                    }
                    break;
                }
                case MSG_OFFLINE_FAILEDTOADD: {
                    recordId = Logger.bytesToString(byte[].class.cast(a));
                    errcode = Integer.class.cast(b);
                    filename = Logger.bytesToString(byte[].class.cast(c));

                    Logger.log(FILE_NAME, 916, Log.INFO, TAG,
                            String.format("Dispatch callback: offline add record failed, recordId:%s， errorCode:%s", recordId, Integer.toString(errcode)));

                    if (this.mDownloadListener != null) {
                        this.mDownloadListener.onRecordAddFailed(recordId, (Integer) b, filename);
                    }
                    break;
                }

                // The storage-switch codes reuse recordId to hold the storage id taken from a.
                case MSG_SWITCH_VIDEO_DIRECTORY_SUCC: {
                    recordId = Logger.bytesToString(byte[].class.cast(a));

                    Logger.log(FILE_NAME, 916, Log.INFO, TAG,
                            String.format("Dispatch callback: offline  switch video directory success, storageId:%s", recordId));

                    if (this.mDownloadListener != null) {
                        this.mDownloadListener.onSwitchStorageSucceeded(recordId);
                    }
                    break;
                }

                case MSG_SWITCH_VIDEO_DIRECTORY_FAILED: {
                    recordId = Logger.bytesToString(byte[].class.cast(a));
                    errcode = Integer.class.cast(b);

                    Logger.log(FILE_NAME, 916, Log.INFO, TAG,
                            String.format("Dispatch callback: offline switch video directory failed, storageId:%s, errorCode:%s", recordId, Integer.toString(errcode)));

                    if (this.mDownloadListener != null) {
                        this.mDownloadListener.onSwitchStorageFailed(recordId, errcode);
                    }
                    break;
                }

                // Only the storage id in a is read; the listener is told the records for that
                // storage have loaded.
                case MSG_LOAD_RECORDS: {
                    recordId = Logger.bytesToString(byte[].class.cast(a));
                    Logger.log(FILE_NAME, 916, Log.INFO, TAG,
                            String.format("Dispatch callback: offline load records success, storageId:%s", recordId));

                    if (this.mDownloadListener != null) {
                        this.mDownloadListener.onRecordsLoaded(recordId);
                    }
                    break;
                }

                case MSG_OFFLINE_ERROR: {
                    recordId = Logger.bytesToString(byte[].class.cast(a));
                    errcode = Integer.class.cast(b);
                    filename = Logger.bytesToString(byte[].class.cast(c));

                    Logger.log(FILE_NAME, 588, Log.INFO, TAG,
                            String.format("Dispatch callback: offline error, id:%s", recordId));

                    if (this.mDownloadListener != null) {
                        this.mDownloadListener.onOfflineError(recordId, errcode, filename);
                    }
                    break;
                }

                // For a state change, b is the new state. It is stored in errcode and logged as
                // the state.
                case MSG_OFFLINE_STATE_CHANGED: {
                    recordId = Logger.bytesToString(byte[].class.cast(a));
                    errcode = Integer.class.cast(b);
                    filename = Logger.bytesToString(byte[].class.cast(c));

                    Logger.log(FILE_NAME, 692, Log.INFO, TAG,
                            String.format("Dispatch callback: offline state changed, id:%s, state:%s", recordId, Integer.toString(errcode)));

                    if (this.mDownloadListener != null) {
                        this.mDownloadListener.onOfflineStateChanged(recordId, errcode, filename);
                    }
                    break;
                }

                case MSG_OFFLINE_FINISH: {
                    recordId = Logger.bytesToString(byte[].class.cast(a));
                    filename = Logger.bytesToString(byte[].class.cast(b));

                    Logger.log(FILE_NAME, 597, Log.INFO, TAG,
                            String.format("Dispatch callback: offline finish, id:%s", recordId));

                    if (this.mDownloadListener != null) {
                        this.mDownloadListener.onOfflineFinished(recordId, filename);
                    }
                    break;
                }
                // Progress is the only offline code that writes no log line, and it uses all five
                // arguments: id bytes, received size as Long, percentage as Integer, total size as
                // Long and a progress string as bytes.
                case MSG_OFFLINE_PROGRESS: {
                    recordId = Logger.bytesToString(byte[].class.cast(a));
                    long recvSize = Long.class.cast(b);
                    int percentage = Integer.class.cast(c);
                    long totalSize = Long.class.cast(d);
                    String strProgressInfo = Logger.bytesToString(byte[].class.cast(e));

                    if (this.mDownloadListener != null) {
                        this.mDownloadListener.onOfflineProgress(recordId, recvSize, percentage, totalSize, strProgressInfo);
                    }
                    break;
                }
                case MSG_OFFLINE_REMOVED: {
                    recordId = Logger.bytesToString(byte[].class.cast(a));
                    filename = Logger.bytesToString(byte[].class.cast(b));

                    Logger.log(FILE_NAME, 627, Log.INFO, TAG,
                            String.format("Dispatch callback: offline removed, id:%s", recordId));

                    if (this.mDownloadListener != null) {
                        this.mDownloadListener.onRecordRemoved(recordId, filename);
                    }
                    break;
                }
                case MSG_OFFLINE_FAILED_TO_REMOVE: {
                    recordId = Logger.bytesToString(byte[].class.cast(a));
                    errcode = Integer.class.cast(b);
                    filename = Logger.bytesToString(byte[].class.cast(c));

                    Logger.log(FILE_NAME, 660, Log.INFO, TAG,
                            String.format("Dispatch callback: offline failed to remove, id:%s", recordId));

                    if (this.mDownloadListener != null) {
                        this.mDownloadListener.onRecordRemoveFailed(recordId, errcode, filename);
                    }
                    break;
                }
                case MSG_OFFLINE_STOPED: {
                    recordId = Logger.bytesToString(byte[].class.cast(a));
                    filename = Logger.bytesToString(byte[].class.cast(b));

                    Logger.log(FILE_NAME, 668, Log.INFO, TAG,
                            String.format("Dispatch callback: offline stoped, id:%s", recordId));

                    if (this.mDownloadListener != null) {
                        this.mDownloadListener.onOfflineStopped(recordId, filename);
                    }
                    break;
                }
                case MSG_OFFLINE_FAILED_TO_STOP: {
                    recordId = Logger.bytesToString(byte[].class.cast(a));
                    errcode = Integer.class.cast(b);
                    filename = Logger.bytesToString(byte[].class.cast(c));

                    Logger.log(FILE_NAME, 676, Log.INFO, TAG,
                            String.format("Dispatch callback: offline failed to stop, id:%s", recordId));

                    if (this.mDownloadListener != null) {
                        this.mDownloadListener.onOfflineStopFailed(recordId, errcode, filename);
                    }
                    break;
                }
                case MSG_OFFLINE_STARTED: {
                    recordId = Logger.bytesToString(byte[].class.cast(a));
                    filename = Logger.bytesToString(byte[].class.cast(b));

                    Logger.log(FILE_NAME, 684, Log.INFO, TAG,
                            String.format("Dispatch callback: offline started, id:%s", recordId));

                    if (this.mDownloadListener != null) {
                        this.mDownloadListener.onOfflineStarted(recordId, filename);
                    }
                    break;
                }
                case MSG_OFFLINE_FAILED_TO_START: {
                    recordId = Logger.bytesToString(byte[].class.cast(a));
                    errcode = Integer.class.cast(b);
                    filename = Logger.bytesToString(byte[].class.cast(c));

                    Logger.log(FILE_NAME, 692, Log.INFO, TAG,
                            String.format("Dispatch callback: offline failed to start, id:%s", recordId));

                    if (this.mDownloadListener != null) {
                        this.mDownloadListener.onOfflineStartFailed(recordId, errcode, filename);
                    }
                    break;
                }

                // The database-update code reverses the usual layout: the three counts come first
                // as Integers in a, b and c, then the record id in d and a progress string in e,
                // which is wrapped in a ProgressInfo.
                case MSG_OFFLINE_DB_UPDATE: {
                    int finish = Integer.class.cast(a);
                    int total = Integer.class.cast(b);
                    int process = Integer.class.cast(c);
                    recordId = Logger.bytesToString(byte[].class.cast(d));
                    filename = Logger.bytesToString(byte[].class.cast(e));

                    Logger.log(FILE_NAME, 0, Log.INFO, TAG,
                            String.format("Dispatch callback: update process, finished:%s, process:%s, total:%s",
                                    Integer.toString(finish), Integer.toString(total), Integer.toString(process)));

                    if (this.mDownloadListener != null) {
                        ProgressInfo progressInfo = new ProgressInfo(filename);
                        this.mDownloadListener.onDbUpdateProgress(finish, total, process,
                                recordId, progressInfo);
                    }
                    break;
                }

                // b is a state code stored in errcode, and c is the record's current size as a
                // Long.
                case MSG_OFFLINE_VERIFY_FAILED: {
                    recordId = Logger.bytesToString(byte[].class.cast(a));
                    errcode = Integer.class.cast(b);
                    long recordCurrentSize = Long.class.cast(c);

                    Logger.log(FILE_NAME, 977, Log.INFO, TAG,
                            String.format("Dispatch callback: offline verify record failed, recordId:%s，state:%s, currentSize:%s",
                                    recordId, Integer.toString(errcode), Long.toString(recordCurrentSize)));

                    if (this.mDownloadListener != null) {
                        this.mDownloadListener.onRecordVerifyFailed(recordId, errcode, recordCurrentSize);
                    }
                    break;
                }

                // Codes without a case are ignored.
                default:
                    break;
            }//end switch
        }
        catch (Throwable ex) {
            // Any Throwable from a cast or from a listener is logged at error level and swallowed.
            // Each message runs in its own posted Runnable, so one failing callback does not stop
            // later messages.
            Logger.log(FILE_NAME, 813, Log.ERROR, TAG, ex.toString());
        }
	}

	/**
	 * The static entry through which events reach the singleton's handler; no Java method here
	 * calls it. It fetches the instance, creating it if needed, and queues the message. Only
	 * MSG_PLAY_INFO_DATA is logged here, and that log casts a to Integer.
	 */
	private static void pushCallerMessage(int what, Object a, Object b, Object c, Object d, Object e) {
        if(what == MSG_PLAY_INFO_DATA) {
            Logger.log(FILE_NAME, 563, Log.INFO, TAG, String.format("pushCallerMessage:OnPlayInfoData, id:%d.", (Integer)a));
        }
		DownloadFacade.instance().pushMessage(what, a, b, c, d, e);
	}

    @Override
    public int getDWType() {
        return 0;
    }

    /**
     * Chains two native calls: the current storage id, converted from bytes, selects that
     * storage's directory, which comes back as bytes and is converted too.
     */
    public String getVideoPath() {
        return Logger.bytesToString(getVideoStorageDirectory(Logger.bytesToString(getCurrentVideoStorage())));
    }

    @Override
    public void setOpenApi(String openid, String openkey, String pf, String pfkey) {
    }

    /**
     * A null or empty map returns at once. Each non-null value is stored in AppInfo first and then
     * forwarded by its exact runtime class: Integer and Long go to setUserDataInt unless they
     * equal -1, String goes to setUserDataString, and any other class, such as Short, Double or
     * Boolean, stays in AppInfo only.
     */
    @Override
    public void setUserData(Map<String, Object> userData) {

        if (userData == null || userData.size() == 0)
            return;

        for (Map.Entry<String, Object> entry : userData.entrySet()) {
            try {
                if (entry == null) {
                    continue;
                }
                Object objValue = entry.getValue();
                if (objValue == null) {
                    continue;
                }
                AppInfo.getInstance().put(entry.getKey(), entry.getValue());

                // getClass() == matches the exact class only, so a value reaches the native
                // setters only when it is exactly Integer, String or Long.
                if (objValue.getClass() == Integer.class) {
                    if (((Integer) entry.getValue()).intValue() != -1) {
                        setUserDataInt(entry.getKey(), (Integer) entry.getValue());
                    }
                } else if (objValue.getClass() == String.class) {
                    setUserDataString(entry.getKey(), (String) entry.getValue());
                } else if (objValue.getClass() == Long.class) {
                    // The -1 test runs on the long, and intValue narrows afterwards. For example,
                    // 4294967297L arrives as 1, and 4294967295L passes the test but still arrives
                    // as -1.
                    if (((Long) entry.getValue()).longValue() != -1) {
                        setUserDataInt(entry.getKey(), ((Long) entry.getValue()).intValue());
                    }
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the list into an array for the native overload. An empty list returns false without a
     * native call, and a null list throws NullPointerException at size().
     */
    public boolean stopDownloads(List<String> vidlist, boolean isRemove) {
        boolean result = false;
        if (vidlist.size() > 0) {
            String tmpList[] = new String[vidlist.size()];
            for (int i = 0; i < vidlist.size(); i++) {
                tmpList[i] = vidlist.get(i);
            }
            result = stopDownloads(tmpList, isRemove);
        }
        return result;
    }

    /**
     * Reads mPlayListener into a local once, so a concurrent setPlayListener(null) between the
     * check and the call cannot cause a NullPointerException. Returns 0 when no listener is set.
     */
    private long getBufferLength() {
        PlayListener playListener = this.mPlayListener;
        if (playListener == null) {
            return 0;
        }

        return playListener.getBufferLength();

    }

    /**
     * Static accessor; it resolves the singleton through instance() and asks its play listener, so
     * with no listener the result is 0.
     */
    private static long getPlayerBufferLength() {

        return DownloadFacade.instance().getBufferLength();
    }

    /**
     * Uses the same single read of the listener, but returns -1 rather than 0 when none is set.
     */
    private int getPlayClipNo() {
        PlayListener playListener = this.mPlayListener;
        if (playListener == null) {
            return -1;
        }

        return playListener.getCurrentClipNo();

    }

    private static int getCurrentPlayClipNo() {

        return DownloadFacade.instance().getPlayClipNo();
    }

    /**
     * Returns -1 when no play listener is set; otherwise it returns the listener's current
     * position.
     */
    private long getPlayPosition() {
        PlayListener playListener = this.mPlayListener;
        if (playListener == null) {
            return -1;
        }

        return playListener.getCurrentPosition();

    }

    private static long getCurrentPlayPosition() {

        return DownloadFacade.instance().getPlayPosition();
    }

    /**
     * Also returns -1 with no listener, so callers of the clip, position and ad-time getters
     * cannot tell "no listener" apart from a listener that itself answers -1.
     */
    private long getAdvRemainTime() {
        PlayListener playListener = this.mPlayListener;
        if (playListener == null) {
            return -1;
        }

        return playListener.getAdvRemainTime();
    }

    private static long getCurrentAdvRemainTime() {
        return DownloadFacade.instance().getAdvRemainTime();
    }

    public String[] buildPlayURLHLSBack(int iRefPtr) {
        return null;
    }

    public String[] buildPlayURLMP4Back(int iRefPtr) {
        return null;
    }

    /**
     * Only the first call takes effect. Later calls with another Looper are ignored, so callbacks
     * stay on the first Looper's thread.
     */
    public void initHandler(Looper looper) {
        if (mMsgHandler == null) {
            mMsgHandler = new Handler(looper);
        }
    }

    public boolean initLogClient(int iAppid, long ulUin) {
        return false;
    }

    public void printTag(String tag, int pid, int level, String file, String data) {
        Logger.log(tag, pid, level, file, data);
    }

    // Called from native code; maps the native log level (0 = error ... 4 = verbose) to android.util.Log levels.
    public void onPrintLog(byte[] tag, int pid, int level, byte[] file, byte[] data) {
        // The strings start empty so the catch branch can still log whatever was decoded before
        // the failure.
        String tagString = "";
        String dataString = "";
        String fileString = "";
        try {
            tagString = new String(tag, "UTF-8");
            dataString = new String(data, "UTF-8");
            fileString = new String(file, "UTF-8");
            // Values outside 0 to 4 are not remapped and pass through unchanged as the log level.
            // For example, native 2 becomes Log.INFO, which is 4, while a native 7 is passed on as
            // 7.
            if (0 == level) {
                level = Log.ERROR;
            } else if (1 == level) {
                level = Log.WARN;
            } else if (2 == level) {
                level = Log.INFO;
            } else if (3 == level) {
                level = Log.DEBUG;
            } else if (4 == level) {
                level = Log.VERBOSE;
            }
            Logger.log(tagString, pid, level, fileString, dataString);
        } catch (UnsupportedEncodingException e) {
            Logger.log(tagString, pid, level, fileString, e.toString());
        }
    }

    private static int getVerNum(String ver) {
        int iver = 0x00;
        if (ver == null || ver.trim().length() == 0) {
            return iver;
        }
        String[] list = ver.split("[.]");
        if (list == null || list.length <= 0) {
            return iver;
        }
        iver = Integer.parseInt(list[list.length - 1]);
        return iver;
    }

    /**
     * Builds a vkey request from the JSON sent by the native layer and runs it.
     *
     * @param bJsonGetVkey JSON request with a "GetVkey" object
     */
    public static void getVkey(byte[] bJsonGetVkey) {
        // Fields are read with opt methods, so absent keys give an empty string or 0. The
        // exception is fileName, read with getString, which throws JSONException if it is missing.
        // A missing GetVkey object leaves req null, and the next line throws NullPointerException.
        // In every such case the catch prints the stack trace and no task starts.
        try {
            String jsonReq = Logger.bytesToString(bJsonGetVkey);
            JSONObject rootReq = new JSONObject(jsonReq);
            JSONObject req = rootReq.optJSONObject("GetVkey");
            String requestId = req.optString("requestId");
            int ptype = req.optInt("requestType");
            String vid = req.optString("vid");
            int nformat = req.optInt("formatId");
            String vt = req.optString("vt");
            String filename = req.getString("fileName");
            int charge = req.optInt("isCharge");
            String upcPaths = req.optString("upcPaths");
            String upcSPIPs = req.optString("upcSPIPs");
            String upcSPPORTs = req.optString("upcSPPORTs");
            String strIsUpc = req.optString("isUpc");
            String lnk = req.optString("lnk");
            int iCType = req.optInt("taskId");

            Logger.log(FILE_NAME, 0, Log.INFO, TAG,
                    "get vkey playType:" + ptype + " requestID:" + requestId + " vid:" + vid +
                            " format:" + nformat + " vt:" + vt + " filename:" + filename +
                            " isCharge:" + charge);

            // The guid comes from the component manager at request time, not from the JSON.
            String guid = FactoryManager.getComponentManager().getGuid();

            String cgi = "";
            String reporturl = "";
            // requestType 0 selects the play CGI and report URLs; any other value selects the
            // download ones.
            if (ptype == 0) {
                cgi = ConfigHolder.getInstance().getPlayCgiUrl();
                reporturl = ConfigHolder.getInstance().getPlayReportUrl();
            } else {
                cgi = ConfigHolder.getInstance().getDownloadCgiUrl();
                reporturl = ConfigHolder.getInstance().getDownloadReportUrl();
            }

            VkeyRequest vkeyRequest = null;
            // An empty isUpc, which is also what an absent key gives, builds the request without
            // UPC fields; a non-empty value adds isUpc, the paths, the IPs and the ports. Both
            // branches use keyType 1 and the same base fields.
            if (TextUtils.isEmpty(strIsUpc))
                vkeyRequest = (new VkeyRequest.Builder(vid)
                        .format(String.format("%d", nformat))
                        .vt(vt).fileName(filename).guid(guid).cgiUrl(cgi)
                        .reportUrl(reporturl).requestType(ptype).requestId(requestId)
                        .isCharge(charge).keyType(1).lnk(lnk).taskId(iCType)
                        .build());
            else
                vkeyRequest = (new VkeyRequest.Builder(vid)
                        .format(String.format("%d", nformat))
                        .vt(vt).fileName(filename).guid(guid).cgiUrl(cgi)
                        .reportUrl(reporturl).requestType(ptype).requestId(requestId)
                        .isCharge(charge).keyType(1).lnk(lnk).taskId(iCType)
                        .isUpc(strIsUpc).upcPaths(upcPaths)
                        .upcSpIps(upcSPIPs).upcSpPorts(upcSPPORTs)
                        .build());


            // The task is started and no reference to it is kept; this method returns as soon as
            // execute returns.
            final VkeyTask task = new VkeyTask(ptype, vkeyRequest);

            task.execute();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量下载
     *
     * @param bJsonGetVbkey JSON request with a "GetVbkey" object
     */
    public static void getVbkey(byte[] bJsonGetVbkey) {
        // Parsing follows getVkey but reads a GetVbkey object and adds startClipNo and endClipNo,
        // which are 0 when absent. A missing fileName or a missing object ends in the catch in the
        // same way.
        try {
            String jsonReq = Logger.bytesToString(bJsonGetVbkey);
            JSONObject rootReq = new JSONObject(jsonReq);
            JSONObject req = rootReq.optJSONObject("GetVbkey");
            String requestId = req.optString("requestId");
            int ptype = req.optInt("requestType");
            String vid = req.optString("vid");
            int nformat = req.optInt("formatId");
            String vt = req.optString("vt");
            String filename = req.getString("fileName");
            int charge = req.optInt("isCharge");
            int nClipStart = req.optInt("startClipNo");
            int nClipEnd = req.optInt("endClipNo");
            String lnk = req.optString("lnk");
            int taskID = req.optInt("taskId");

            Logger.log(FILE_NAME, 0, Log.INFO, TAG,
                    "get vbkey playType:" + ptype + "playID:" + requestId + " vid:" + vid +
                            " format:" + nformat + " vt:" + vt + " filename:" + filename +
                            " isCharge:" + charge + " startClip:" + nClipStart + " endClip:" + nClipEnd);

            String guid = FactoryManager.getComponentManager().getGuid();

            String cgi = "";
            String reporturl = "";
            // Chooses between the play and download URLs by requestType in the same way as
            // getVkey.
            if (ptype == 0) {
                cgi = ConfigHolder.getInstance().getPlayCgiUrl();
                reporturl = ConfigHolder.getInstance().getPlayReportUrl();
            } else {
                cgi = ConfigHolder.getInstance().getDownloadCgiUrl();
                reporturl = ConfigHolder.getInstance().getDownloadReportUrl();
            }

            // Differs from the getVkey request in its keyType of 0 and its clip range, and it
            // never sets UPC fields.
            final VkeyRequest r = (new VkeyRequest.Builder(vid)
                    .format(String.format("%d", nformat))
                    .vt(vt).fileName(filename).guid(guid).cgiUrl(cgi)
                    .reportUrl(reporturl).requestType(ptype).requestId(requestId)
                    .isCharge(charge).startClipNo(nClipStart).endClipNo(nClipEnd)
                    .keyType(0).lnk(lnk).taskId(taskID).build());

            final VkeyTask task = new VkeyTask(ptype, r);

            task.execute();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a video info request from the JSON sent by the native layer and runs it.
     *
     * @param bJsonGetVinfo JSON request with a "GetVInfo" object
     */
    public static void getVInfo(byte[] bJsonGetVinfo) {
        // format is read as a string here rather than as the int formatId the key requests use.
        // Every field is read with opt, so only a missing GetVInfo object makes this method fail.
        try {
            String jsonReq = Logger.bytesToString(bJsonGetVinfo);
            JSONObject rootReq = new JSONObject(jsonReq);
            JSONObject req = rootReq.optJSONObject("GetVInfo");
            String requestId = req.optString("requestId");
            String vid = req.optString("vid");
            String format = req.optString("format");
            int ptype = req.optInt("requestType");
            int dltype = req.optInt("dlType");
            int isCharge = req.optInt("isCharge");
            int isDrm = req.optInt("isDrm");
            String strIsUpc = req.optString("isUpc");

            Logger.log(FILE_NAME, 0, Log.INFO, TAG,
                    "requestType:" + ptype + " playID:" + requestId + " vid:" + vid +
                            " format:" + format + " dltype:" + Integer.toString(dltype) + " isCharge:" + isCharge);

            String guid = FactoryManager.getComponentManager().getGuid();

            String cgi = "";
            String reporturl = "";
            if (ptype == 0) {
                cgi = ConfigHolder.getInstance().getPlayCgiUrl();
                reporturl = ConfigHolder.getInstance().getPlayReportUrl();
            } else {
                cgi = ConfigHolder.getInstance().getDownloadCgiUrl();
                reporturl = ConfigHolder.getInstance().getDownloadReportUrl();
            }

            // isDrm becomes true only for exactly 1. isUpc is passed even when empty, whereas
            // getVkey leaves the UPC fields out in that case.
            final VInfoRequest r = (new VInfoRequest.Builder(vid)
                    .format(format).dlType(dltype)
                    .isCharge(isCharge).requestType(ptype).cgiUrl(cgi)
                    .isDrm(isDrm == 1).reportUrl(reporturl)
                    .guid(guid).requestId(requestId).isUpc(strIsUpc).build());

            final VInfoTask task = new VInfoTask(ptype, r);

            task.execute();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void getLicense(byte[] bJsonGetLicense, byte[] licenseKey, byte[] uin){

    }

    /**
     * Looks up an error that setErrcode stored under the request id; if one is found, it is
     * reported through the CGI reporter and returned, otherwise the result is -1. The isEmpty
     * check skips the byte conversion when nothing is stored. The entry is not removed, so it is
     * reported again each time it is read.
     */
    public static int getErrcode(byte[] bReqId) {
        int retCode = -1;
        if (!mCgiErrors.isEmpty()) {
            String reqID = Logger.bytesToString(bReqId);
            if (!TextUtils.isEmpty(reqID) && mCgiErrors.get(reqID) != null) {
                ReportManager.getInstance().getCgiReporter().reportError(reqID);
                retCode = mCgiErrors.get(reqID);
            }
        }
        return retCode;
    }

    /**
     * Static, so every caller and thread shares it; ConcurrentHashMap rejects null keys and
     * values.
     */
    private static ConcurrentHashMap<String, Integer> mCgiErrors = new ConcurrentHashMap<String, Integer>();//cgi错误码

    /**
     * 设置CGI错误码
     */
    public void setErrcode(String vid, int errno) {
        // The key must be the request id string that getErrcode later receives. A null key throws
        // NullPointerException, and a later call with the same key replaces the earlier code.
        mCgiErrors.put(vid, errno);
    }

}
