/*
 * Downloads an app update through the system DownloadManager, shows its progress in a dialog, and
 * installs the result, either as a full APK or by patching the installed APK with a downloaded
 * diff through the native restoreApk call. Construction registers two broadcast receivers and then
 * starts a new download, or resumes one whose id is stored in default SharedPreferences. A
 * background thread wakes once a second and posts MSG_UPDATE; the handler runs updateProgress,
 * which posts MSG_PROGRESS or MSG_DWFAIL back to the same handler, and progress 100 leads to
 * downloadComplete and then install or startRestore. The downok flag ties these together: it is
 * false while polling runs and true once polling should stop. The host must forward onPause,
 * onResume and onDestroy, so that an install reached while paused waits until resume.
 */
package com.tencent.jaltalio.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.jaltalio.Utils.Log;
import com.tencent.jaltalio.xq.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class UpdateManager {

    /**
     * Package name whose installed APK serves as the base file when a diff package is applied in
     * startRestore.
     */
    final String appPackage =  "com.tencent.jaltalio.xq";
    /**
     * Id of the current DownloadManager task; -1 means no task has been enqueued or restored from
     * preferences.
     */
    long lastDownload = -1;

    private String httpDownloadUrl = "";
    /**
     * File name of the download inside the app's external files dir; when it equals apkNameDefault
     * the result is treated as a full package, otherwise as a diff.
     */
    String apkName = "jaltalio_xq.apk";
    final String apkNameDefault = "jaltalio_xq.apk";
    Cursor cursor;
    DownloadManager manager;
    /**
     * Shared query object; queryDownloadStatus sets its id filter and updateProgress reuses it on
     * every poll.
     */
    DownloadManager.Query query = new DownloadManager.Query();
    private Context context;
    String absoluteDownloadPath;
    boolean isDelDownloadApk = false;
    /**
     * When true, download() removes older DownloadManager tasks with ids below lastDownload before
     * enqueueing.
     */
    boolean isDelDownloadTask = false;
    /**
     * Written on the handler thread and read by the polling thread, hence volatile; true means no
     * poll loop should run, and downloadComplete only acts while it is false.
     */
    volatile boolean downok = true;
    /**
     * Last percentage, 0 to 100, as applied by the handler; isDownloadComplete compares it with
     * 100.
     */
    private int progress = 0;
    private ProgressBar mProgress;
    private TextView mTextView;
    private boolean interceptFlag = false;
    private AlertDialog downloadDialog;
    /**
     * The poll loop exits once this no longer points to its own thread, so starting a new poller
     * retires an older one.
     */
    Thread downloadThread = null;
    /**
     * Set when DownloadManager reported no total size, so the poll thread asks the server for the
     * content length instead.
     */
    boolean updateTotalSize = false;
    /**
     * Bytes downloaded as of the previous poll; it and totalsize, the total in bytes, are reset to
     * 0 when a new task is enqueued.
     */
    long dowsize = 0;
    long totalsize = 0;
    /**
     * Tracks the host lifecycle so install can be postponed while paused.
     */
    State state = State.Resume;

    /**
     * Resume and Pause mirror the host's lifecycle; Install marks an installation that was
     * requested while paused and is to run in onResume.
     */
    public enum State {
        Resume, Pause, Install
    }

    static final String tag = "xqDownload";
    /**
     * Preference key holding the persisted download id; -1 means none.
     */
    private static final String DL_ID = "downloadId";
    public static final int MSG_DWPACKSIZE = 1;
    public static final int MSG_PROGRESS = 2;
    public static final int MSG_DWFAIL  = 3;
    public static final int MSG_UPDATE  = 4;
    public static final int MSG_PACKAGE_ADDED = 5;

    private SharedPreferences prefs;

    static {
        // Loads the native library when the class is first initialized, before restoreApk or
        // nativeExitGameIfForceUpdate can be called.
        System.loadLibrary("game");
    }

    /**
     * The handler field is built during construction with the no-argument Handler constructor, so
     * this object must be created on a thread with a Looper; the receivers stay registered until
     * onDestroy or finalize unregisters them.
     */
    public UpdateManager(Context context, String downloadUrl) {
        this.context = context;
        httpDownloadUrl = downloadUrl;
        Log.i(tag, "httpDownloadUrl:" + httpDownloadUrl);

        manager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        // Registered before startDownload enqueues anything, so a completion broadcast for the new
        // task cannot arrive before the receiver exists.
        this.context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        this.context.registerReceiver(onNotification, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));

        Log.i(tag, "apkName:" + apkName);

        startDownload();
    }

    /**
     * Reached from the handler when progress reaches 100, which can come from both the poll and
     * the completion broadcast; the downok check, plus setting downok to true in both branches,
     * lets only the first such message act. Full packages are installed directly from the download
     * path; otherwise startRestore applies the diff.
     */
    public void downloadComplete() {
        Log.i(tag, "downloadComplete");
        if(!downok)
        {
            // Recomputes absoluteDownloadPath, which startRestore also reads as the diff file.
            getDownloadPath();
            if(apkNameDefault.equals(apkName)) {
                stopDownload();
                Log.i(tag, "full package");
                // Remembered so onResume can run the install if it is deferred while paused.
                InstallApkPath = absoluteDownloadPath;
                if(!install(absoluteDownloadPath))
                {
                    showRetryDownloadDialog("提示", "重试", "取消", "安装文件不存在，重新下载？");
                }
                else {
                    prefs.edit().clear();
                    // Resetting the stored id makes the next startDownload enqueue a fresh task
                    // instead of resuming this finished one.
                    prefs.edit().putLong(DL_ID, -1).commit();
                }
            }
            else {
                Log.i(tag, "diff package");
                downok = true;
                startRestore();
            }
        }
    }

    /**
     * Called from the host's onPause; while the state is Pause, install only marks the state
     * Install instead of launching the installer.
     */
    public void onPause() {
        Log.i(tag, "downloader.onPause()");
        state = State.Pause;
        Log.i(tag, "state:" + state);
    }

    /**
     * Forgets the persisted id and, if a task id is known, removes that task from DownloadManager;
     * used when the user cancels.
     */
    void clearDownload()
    {
        Log.i(tag, "clearDownload");
        prefs.edit().clear();
        prefs.edit().putLong(DL_ID, -1).commit();

        if(lastDownload >= 0) {
            manager.remove(lastDownload);
        }
    }

    /**
     * Setting downok ends the poll loop at its next check, at most about a second later, and
     * blocks further downloadComplete handling.
     */
    void stopDownload()
    {
        Log.i(tag, "stopDownload");
        downok = true;
        closeDownloadDig();
    }

    private String InstallApkPath;
    /**
     * The state is Install only after install was deferred, so this launches the installer for
     * InstallApkPath; install's result is ignored here.
     */
    public void onResume() {
        Log.i(tag, "downloader.onResume()");
        Log.i(tag, "state:" + state);
        if (state == State.Install) {
            install(InstallApkPath);
        }
        state = State.Resume;
    }

    /**
     * True once the handler has applied a 100 percent progress message.
     */
    public boolean isDownloadComplete() {
        return progress == 100;
    }

    /**
     * Unregisters both receivers if the object is collected; onDestroy does the same explicitly.
     */
    @Override
    protected void finalize() throws Throwable {
        if (onComplete != null)
            context.unregisterReceiver(onComplete);
        if (onNotification != null)
            context.unregisterReceiver(onNotification);
    }

    /**
     * Stops the poll loop through downok and unregisters both receivers; meant to be called from
     * the host's onDestroy.
     */
    protected void onDestroy() {
        downok = true;
        if (onComplete != null)
            context.unregisterReceiver(onComplete);
        if (onNotification != null)
            context.unregisterReceiver(onNotification);
    }

    /**
     * Path inside the app-specific external files dir, matching where download() asks
     * DownloadManager to write apkName.
     */
    String getDownloadPath()
    {
        absoluteDownloadPath =  new File(context.getExternalFilesDir(null), apkName).getAbsolutePath();
        Log.v(tag, "absoluteDownloadPath:"+absoluteDownloadPath);
        return absoluteDownloadPath;
    }

    /**
     * Runs on the handler's thread each time MSG_UPDATE arrives and reads the row chosen by the id
     * filter on query. The total size is read once; if DownloadManager reports zero or less,
     * updateTotalSize passes the job to the poll thread's HTTP lookup.
     */
    void updateProgress() {
        cursor = manager.query(query);
        if (cursor == null) {
            Log.i(tag, "cursor == null");
        }
        else {
            while (cursor.moveToNext()) {

                // Skipped once updateTotalSize is set, so the poll thread's HTTP result is not
                // overwritten by another non-positive value.
                if(totalsize <= 0 && !updateTotalSize){
                    int fileIndex=cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    Log.i(tag, "fileIndex:" + fileIndex);
                    totalsize = cursor.getLong(fileIndex);
                    Log.i(tag, "totalsize:" + totalsize);
                    if(totalsize <= 0)
                    {
                        updateTotalSize = true;
                    }

                    if(totalsize > 0) {
                        Message msg_packsize = new Message();
                        msg_packsize.what = MSG_DWPACKSIZE;
                        msg_packsize.arg1 = (int) totalsize;
                        handler.sendMessage(msg_packsize);
                        Log.i(tag, "sendMessage:MSG_DWPACKSIZE");
                    }
                }

                long curdowsize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                Log.i(tag, "curdowsize:" + curdowsize);
                // Uses dowsize from the previous poll before it is replaced below, so the
                // percentage trails by one tick; for example, 5,000,000 of 20,000,000 bytes gives
                // 5,000,000 * 100 / 20,000,000 = 25.
                if(totalsize > 0) {
                    progress = (int) (dowsize * 100 / totalsize);
                }
                else if(curdowsize > dowsize && dowsize > 0 && progress < 95){
                    progress += 5;
                }
                dowsize = curdowsize;

                // A failed status sends the DownloadManager reason code; any other status,
                // including successful, just reports the current percentage.
                if (downloadStatus(cursor)==DownloadManager.STATUS_FAILED) {
                    int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                    int reason = cursor.getInt(columnReason);
                    Message msg = new Message();
                    msg.what = MSG_DWFAIL;
                    msg.arg1 = reason;
                    handler.sendMessage(msg);
                    Log.i(tag, "sendMessage:MSG_DWFAIL");
                } else {
                    Message msg = new Message();
                    msg.what = MSG_PROGRESS;
                    msg.arg1 = progress;
                    handler.sendMessage(msg);
                    Log.i(tag, "sendMessage:MSG_PROGRESS");
                }
            }
            // Closed after every poll; the next tick queries a new cursor.
            cursor.close();
        }
    }

    /**
     * Reads COLUMN_STATUS from the current row, logs it, and returns the raw value unchanged;
     * unknown values are logged like a failure but returned as they are.
     */
    private int downloadStatus(Cursor cursor) {
        int columnStatus = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int status = cursor.getInt(columnStatus);
        switch(status) {
            case DownloadManager.STATUS_PAUSED:
                Log.i(tag, "Download STATUS_PAUSED");
                break;
            case DownloadManager.STATUS_PENDING:
                Log.i(tag, "Download STATUS_PENDING");
                break;
            case DownloadManager.STATUS_RUNNING:
                Log.i(tag, "Download STATUS_RUNNING");
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                Log.i(tag, "Download STATUS_SUCCESSFUL");
                break;
            case DownloadManager.STATUS_FAILED:
                Log.i(tag, "Download STATUS_FAILED");
                break;
            default:
                Log.i(tag, "Download STATUS_FAILED");
                break;
        }
        return status;
    }

    /**
     * Maps a DownloadManager ERROR_ reason code to the text shown in the retry dialog; codes
     * outside the listed constants get the same text as ERROR_UNKNOWN.
     */
    String failMessage(int reason)
    {
        String failedReason;
        switch (reason)
        {
            case DownloadManager.ERROR_CANNOT_RESUME:
                failedReason = "下载失败，无法重新开始任务";
                break;
            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                failedReason = "下载失败，设备没找到";
                break;
            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                failedReason = "文件已存在";
                break;
            case DownloadManager.ERROR_FILE_ERROR:
                failedReason = "下载失败，文件错误";
                break;
            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                failedReason = "下载失败，http数据错误";
                break;
            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                failedReason = "下载失败，空间不足";
                break;
            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                failedReason = "下载失败，重定向太多";
                break;
            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                failedReason = "下载失败，未处理http";
                break;
            case DownloadManager.ERROR_UNKNOWN:
                failedReason = "下载失败，未知错误";
                break;
            default:
                failedReason = "下载失败，未知错误";
                break;
        }
        return failedReason;
    }

    /**
     * Returns false only when the file is missing, which callers answer with a retry dialog; true
     * also covers a deferred install, where a Pause state just switches to Install and leaves the
     * launch to onResume.
     */
    public boolean install(String apkPath) {

        File apkfile = new File(apkPath);
        if (!apkfile.exists()) {
            Log.v(tag, " apkfile is not exists");
            return false;
        } else {
            Log.v(tag, " install :" + apkPath);
            Log.i(tag, "state:" + state);
            if (state == State.Pause) {
                state = State.Install;
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                        "application/vnd.android.package-archive");
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
                // Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
        return true;
    }

    /**
     * A non-negative stored id means a task from an earlier run exists, so its progress dialog and
     * poller are resumed without enqueueing again; otherwise download() starts a new task.
     */
    public void startDownload() {
        Log.v(tag, "startDownload");
        if(prefs.contains(DL_ID) && prefs.getLong(DL_ID, -1)>=0) {
            lastDownload=prefs.getLong(DL_ID,0);
            Log.v(tag, "lastDownload:"+lastDownload);
            showDownloadDialog();
            queryDownloadStatus();
        } else {
            download();
        }
    }

    /**
     * Only a completion for lastDownload, received in this package, becomes a 100 percent progress
     * message; the handler routes it to downloadComplete, whose downok check keeps a poll-driven
     * 100 from installing twice.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Log.v(tag, " download complete! id : " + downId);
                Log.v(tag, "lastDownload: " + lastDownload);

                if (lastDownload == downId && UpdateManager.this.context.getPackageName().equals(context.getPackageName())) {
                    Message msg = new Message();
                    msg.what = MSG_PROGRESS;
                    msg.arg1 = 100;
                    handler.sendMessage(msg);
                    Log.i(tag, "sendMessage:MSG_PROGRESS");
                }

                if (lastDownload == downId) {
                }
            }
        }
    };

    /**
     * Clicking the download notification brings the host forward through notifyCationClicked, but
     * only when the broadcast arrives in this package.
     */
    BroadcastReceiver onNotification = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.v(tag, " onNotification ");
            if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                Log.v(tag, " ACTION_NOTIFICATION_CLICKED id : " + downId);
                Log.v(tag, " context.getPackageName() : " + context.getPackageName());
                if (UpdateManager.this.context.getPackageName().equals(context.getPackageName())) {
                    notifyCationClicked(downId);
                }
            }
        }
    };

    /**
     * Targets the runtime class of the stored context, so it works only when that context is an
     * Activity declared in the manifest; REORDER_TO_FRONT reuses an existing instance instead of
     * stacking a new one. The id is only logged.
     */
    void notifyCationClicked(long downId) {
        Log.v(tag, " notifyCationClicked : " + downId);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setClass(context, context.getClass());
        context.startActivity(intent);
    }

    /**
     * Starts the one-second poll thread only when none is active, that is, when downok is true.
     * The thread never reads cursors or views; it posts MSG_UPDATE, so updateProgress and all UI
     * work run on the handler's thread.
     */
    private void queryDownloadStatus() {
        Log.i(tag, "queryDownloadStatus: downok " + downok);
        if(downok)
        {
            long index=prefs.getLong(DL_ID,0);
            Log.i(tag, "index:" + index);
            // Filters on the stored id, which download() has just written or startDownload has
            // just read.
            query.setFilterById(index);
            Runnable queryRunable = new Runnable() {
                @Override
                public void run() {
                    Log.i(tag, "run");
                    // downok is cleared here and set back to true by stopDownload or onDestroy;
                    // together with the downloadThread check it decides when the loop ends.
                    downok = false;
                    progress = 0;
                    while (!downok && downloadThread == Thread.currentThread()) {
                        // Fallback when DownloadManager had no size: the connection's
                        // Content-Length. getContentLength returns -1 when the header is absent,
                        // so the flag stays set and the lookup repeats next second.
                        if(updateTotalSize && totalsize <= 0)
                        {
                            try {
                                URL url = new URL(httpDownloadUrl);
                                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                                conn.connect();
                                totalsize = conn.getContentLength();
                                Log.i(tag, "conn.getContentLength():" + totalsize);
                                conn.disconnect();
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Clearing the flag stops further lookups; updateProgress then
                            // computes real percentages from totalsize.
                            if(totalsize > 0)
                            {
                                updateTotalSize = false;
                            }
                        }

                        Message msg = new Message();
                        msg.what = MSG_UPDATE;
                        handler.sendMessage(msg);
                        Log.i(tag, "sendMessage:MSG_UPDATE");

                        try {
                            // One second between polls; an interrupt is only logged and the loop
                            // goes on.
                            Thread.sleep(1 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            downloadThread = new Thread(queryRunable);
            downloadThread.start();
        }
    }

    /**
     * Removes DownloadManager ids 0 through lastDownload inclusive; with lastDownload at -1 the
     * loop does nothing.
     */
    public void delDownloads(){
        for(int i=0;i<= lastDownload;i++){
            manager.remove(i);
        }
    }

    /**
     * Needs mounted external storage; otherwise it only shows the retry dialog, whose retry button
     * calls download again. When storage is mounted, it enqueues the request, persists the new id,
     * resets the size counters, then opens the dialog and starts the poller.
     */
    void download() {
        Log.v(tag, "download");
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            getDownloadPath();
            // Removes any earlier file at the path that downloadComplete and startRestore later
            // read.
            delDownloadApk(absoluteDownloadPath);
            if (isDelDownloadTask) {
                // Removes ids 0 up to but not including lastDownload.
                for (int i = 0; i < lastDownload; i++) {
                    manager.remove(i);
                }
            }

            Log.v(tag, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();

            DownloadManager.Request down = new DownloadManager.Request(Uri.parse(httpDownloadUrl));

            down.setTitle("下载");
            down.setDescription(apkName);

            Log.i(tag, "setShowRunningNotification");

            down.setShowRunningNotification(true);
            down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            Log.i(tag, "setVisibleInDownloadsUi");
            down.setVisibleInDownloadsUi(true);

            Log.i(tag, "setDestinationInExternalFilesDir");
            // Writes to apkName in the app's external files dir, the same path getDownloadPath
            // builds.
            down.setDestinationInExternalFilesDir(context, null, apkName);

            Log.i(tag, "manager.enqueue");
            lastDownload = manager.enqueue(down);
            prefs.edit().clear();
            // Persisting the id lets startDownload resume this task after the object is recreated.
            prefs.edit().putLong(DL_ID,lastDownload).commit();
            Log.i(tag, "lastDownload:" + lastDownload);
            // Reset so sizes from an earlier task do not carry into the new one.
            dowsize = 0;
            totalsize = 0;
            showDownloadDialog();
            queryDownloadStatus();
        } else {
            Log.i(tag, "showRetryDownloadDialog");
            showRetryDownloadDialog("提示", "重试", "取消", "下载失败，sd卡当前不存在或不可写。");
        }
    }

    /**
     * Scans the installed packages for an exact name match and returns its sourceDir; returns an
     * empty string when the package is not installed, which startRestore then sees as a missing
     * file.
     */
    String getApkPath(String package_name)
    {
        String path = "";
        List<PackageInfo> mPackageInfo = context.getPackageManager().getInstalledPackages(0);
        if(mPackageInfo!=null){
            for(int i=0;i<mPackageInfo.size();i++){
                PackageInfo pak = mPackageInfo.get(i);
                String tempName = pak.packageName;
                if(tempName!=null && tempName.equals(package_name)){
                    Log.i(tag, "Package["+package_name+"]:is installed.");
                    path = pak.applicationInfo.sourceDir;
                    break;
                }
            }
        }

        Log.i(tag, "path:" + path);

        return path;
    }

    String oldApk;
    String diffApk;
    /**
     * Default output location; startRestore replaces it with the external storage root plus the
     * same subfolders before patching.
     */
    String newApkPath = "/sdcard/Tencent/JaltaLio/xq/";
    String newApk = newApkPath + "jaltalio_xq.apk";
    /**
     * Applies a diff: the installed APK of appPackage is the base, the downloaded file is the
     * diff, and restoreApk writes the rebuilt APK to newApk. A missing base, a missing diff or a
     * false result from restoreApk shows the retry dialog; success closes the progress dialog and
     * installs newApk.
     */
    void startRestore()
    {
        Log.i(tag, "startRestore");
        oldApk = getApkPath(appPackage);
        File oldapkfile = new File(oldApk);
        diffApk = absoluteDownloadPath;
        File diffapkfile = new File(diffApk);
        if(!oldapkfile.exists())
        {
            Log.i(tag, oldApk + oldapkfile.exists());
            showRetryDownloadDialog("提示", "重试", "取消", "安装文件不存在，重新下载？");
            return;
        }
        else if(!diffapkfile.exists())
        {
            Log.i(tag, diffApk + diffapkfile.exists());
            showRetryDownloadDialog("提示", "重试", "取消", "安装文件不存在，重新下载？");
        }
        else {
            // getSDPath returns an empty string when storage is not mounted, which turns this into
            // the root path /Tencent/JaltaLio/xq/.
            newApkPath = getSDPath() + "/Tencent/JaltaLio/xq/";
            File newapkfile = new File(newApkPath);
            if(!newapkfile.exists())
            {
                Log.i(tag, "newApkPath" + newApkPath + "newapkfile.mkdirs");
                newapkfile.mkdirs();
            }
            newApk = newApkPath + apkNameDefault;
            Log.i(tag, "restoreApk  oldApk:" + oldApk + " newApk:" + newApk + " diffApk:" + diffApk);
            Log.i(tag, "restoreApk");
            if (restoreApk(oldApk, newApk, diffApk)) {

                closeDownloadDig();
                // Stored before install so a paused host can install it from onResume.
                InstallApkPath = newApk;
                if (install(newApk)) {
                    prefs.edit().clear();
                    prefs.edit().putLong(DL_ID, -1).commit();
                }

            } else {
                showRetryDownloadDialog("提示", "重试", "取消", "安装文件不存在，重新下载？");
            }
        }
    }

    /**
     * Nulls the field after dismissing; the handler checks it before touching mProgress and
     * mTextView, so later progress messages no longer reach the old views.
     */
    private void closeDownloadDig()
    {
        Log.i(tag, "closeDownloadDig");
        if (downloadDialog != null) {
            downloadDialog.hide();
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    /**
     * Ignores null or empty paths and missing files; the result of delete is not checked.
     */
    public static void delDownloadApk(String filePathString)
    {
        Log.v(tag, "delDownloadApk:" + filePathString);
        if (filePathString == null || filePathString.equals(""))
        {
            Log.v(tag, "delDownloadApk fail");
            return;
        }
        File apkfile = new File(filePathString);
        if (!apkfile.exists()) {
            Log.v(tag, " apkfile is not exists");
            return;
        } else {
            Log.v(tag, " apkfile  delete");
            apkfile.delete();
            return;
        }
    }

    /**
     * Every message from the poll thread and from the completion receiver is handled on the Looper
     * of the thread that built this object.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case MSG_DWPACKSIZE:{
                    Log.i(tag, "dwpacksize=" + msg.arg1);
                }
                    break;
                case MSG_PROGRESS:{
                    // This local shadows the field, which is updated below after the views.
                    int progress = msg.arg1;
                    Log.i(tag, "progress=" + progress);
                    if(downloadDialog != null) {
                        mProgress.setProgress(progress);
                        Log.i(tag, "dowsize=" + dowsize + " totalsize:" + totalsize);
                        if(totalsize > 0) {
                            // Bytes become megabytes truncated to one decimal: 5,300,000 bytes /
                            // 1024 / 1024 is about 5.05, times 10 cast to int is 50, and divided
                            // by 10 gives 5.0.
                            float num_dowsize = dowsize / 1024f / 1024f;
                            float Mnum_downSize = (int) (num_dowsize * 10) / 10f;
                            float num_totalsize = totalsize / 1024f / 1024f;
                            float Mnum_totalSize = (int) (num_totalsize * 10) / 10f;
                            mTextView.setText("已下载: " + Mnum_downSize + " MB / "
                                    + Mnum_totalSize + " MB");
                        }

                    }
                    // Stored even when no dialog exists, so isDownloadComplete still reflects the
                    // latest value.
                    UpdateManager.this.progress = progress;
                    if(progress == 100)
                        downloadComplete();
                }
                    break;
                case MSG_DWFAIL:{
                    // Ends polling and closes the progress dialog before offering a retry with the
                    // mapped reason text.
                    stopDownload();
                    int reason = msg.arg1;
                    showRetryDownloadDialog("提示", "重试", "取消", failMessage(reason));
                }
                    break;
                case MSG_UPDATE:{
                    updateProgress();
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a non-cancelable progress dialog from R.layout.progress and keeps its bar and text
     * views in mProgress and mTextView for the handler. Cancel stops polling, removes the task,
     * deletes the downloaded file and then calls the native exit hook.
     */
    private void showDownloadDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("下载进度");
        View v = LayoutInflater.from(context).inflate(R.layout.progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        mTextView = (TextView) v.findViewById(R.id.percent);
        mTextView.setText("");
        builder.setView(v);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopDownload();
                clearDownload();
                delDownloadApk(getDownloadPath());
                nativeExitGameIfForceUpdate();
            }
        });

        downloadDialog = builder.create();
        downloadDialog.setCancelable(false);
        // Consumes only the search key; other keys pass through, and setCancelable(false) already
        // keeps back from dismissing the dialog.
        downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        downloadDialog.show();

    }

    /**
     * Retry closes any progress dialog and calls download(), which enqueues a fresh task; cancel
     * closes it and calls the native exit hook.
     */
    private void showRetryDownloadDialog(String title, String positiveStr, String negativeStr, String messageStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(messageStr);

        builder.setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                closeDownloadDig();

                download();       //若为下载过程中出现错误，尝试重新下载
            }
        });

        builder.setNegativeButton(negativeStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                closeDownloadDig();

                nativeExitGameIfForceUpdate();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns the external storage root, or an empty string when storage is not mounted.
     */
    public static String getSDPath()
    {
        Log.i(tag, "getSDPath :");
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String sdpath = "";
        if (sdCardExist)
        {
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
            Log.i(tag, "sdDir :" + sdDir.toString());
            sdpath = sdDir.toString();
        }
        return sdpath;
    }

    /**
     * Native patcher that builds the APK at newApkPath from the old APK and the diff, and reports
     * success as a boolean.
     */
    static public native boolean restoreApk(String oldApkPath, String newApkPath, String diffApkPath);

    /**
     * Native hook called when the user cancels the download or declines a retry.
     */
    static native void nativeExitGameIfForceUpdate();

}
