/*
 * Downloads an app update APK with the Android DownloadManager, shows its progress in a modal
 * dialog, and then installs it. A file whose name equals the default is installed as a full
 * package; any other file is treated as a diff and merged with the installed APK by a native
 * routine first. The download id is saved in shared preferences, so a new instance can resume
 * polling an unfinished task instead of enqueuing again. A background thread posts MSG_UPDATE
 * every second, and the handler queries the download and posts MSG_PROGRESS or MSG_DWFAIL back to
 * itself. Completion arrives either as progress 100 from polling or from the completion broadcast,
 * and the downok flag makes downloadComplete act on it once. onPause and onResume track activity
 * state so that an install requested while paused runs on resume.
 */
package com.jaltalio.update;

import android.app.AlertDialog;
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
import com.tencent.jaltalio.xq.ActivityMain;
import com.tencent.jaltalio.xq.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class UpdateManager {

	private Context mContext;// 上下文对象
	private ProgressBar mProgress;
	private TextView mTextView;
	/**
	 * Null whenever no progress dialog is showing; the handler checks it before touching mProgress
	 * and mTextView, which only exist once a dialog has been built.
	 */
	private AlertDialog downloadDialog;// 进度条对话框
	private String httpDownloadUrl = "";
	/**
	 * Set as a side effect of getDownloadPath(), which download() and downloadComplete() call
	 * before reading this field.
	 */
	String absoluteDownloadPath;
	/**
	 * Kept so onResume() can repeat an install that was deferred because the activity was paused.
	 */
	private String InstallApkPath;

	static final String tag = "xqDownload";// 日志前缀
	/**
	 * Preference key for the current download id; -1 means nothing is pending, and startDownload()
	 * resumes any value of 0 or more.
	 */
	private final static String DL_ID = "downloadId"; // long downLoadID
	private SharedPreferences prefs;

	DownloadManager manager;
	/**
	 * Filtered by id in queryDownloadStatus() and reused by every updateProgress() call.
	 */
	DownloadManager.Query query = new DownloadManager.Query();
	Cursor cursor;

	// 包名
	final String appPackage = "com.tencent.jaltalio.xq";
	/**
	 * Stays -1 until a task is enqueued or restored from preferences; completion broadcasts are
	 * matched against it.
	 */
	long lastDownload = -1;
	String apkName = "jaltalio_xq.apk";
	final String apkNameDefault = "jaltalio_xq.apk";

	boolean isDelDownloadApk = false;// 是否删除下载目录apk文件
	/**
	 * When true, download() removes manager ids below lastDownload before enqueuing a new task.
	 */
	boolean isDelDownloadTask = false;// 是否删除所有下载任务

	/**
	 * Volatile because both the poll thread and the main thread read and write it. True means no
	 * polling is active: the poll thread clears it on start and exits once it is set again.
	 */
	volatile boolean downok = true; // 下载结束标记
	/**
	 * Percent from 0 to 100; reaching 100 is what makes isDownloadComplete() return true.
	 */
	private int progress = 0; // 下载进度
	public static final int MSG_DWPACKSIZE = 1; // 下载包大小
	public static final int MSG_PROGRESS = 2; // 设置进度条
	public static final int MSG_DWFAIL = 3; // 下载失败
	public static final int MSG_UPDATE = 4; // 更新下载进度
	public static final int MSG_PACKAGE_ADDED = 5; // 包增加通知
	private boolean interceptFlag = false; // 用户取消下载
	/**
	 * The poll loop runs only while this still refers to its own thread, so starting a replacement
	 * thread also ends the old loop.
	 */
	Thread downloadThread = null;
	/**
	 * Set when the download row reports no total size; the poll thread then asks the server for
	 * Content-Length until it gets a positive value.
	 */
	boolean updateTotalSize = false; // 需通过网络请求获取总大小
	long dowsize = 0;
	/**
	 * Byte counts; dowsize holds the value read on the previous poll tick.
	 */
	long totalsize = 0;
	State state = State.Resume;

	String newApkPath = "/sdcard/Tencent/JaltaLio/xq/";
	String newApk = newApkPath + "jaltalio_xq.apk";
	String oldApk;
	String diffApk;

	static {
    	//加载so
    	System.loadLibrary("game");    	
    }
	// 用旧包和差分包合成新包
	public static native boolean restoreApk(String oldPath, String newPath, String diffPath);
	// 强制更新时退出游戏
	static native void nativeExitGameIfForceUpdate();

	/**
	 * Pause is set by onPause, Install marks an install deferred until onResume, and Resume is the
	 * normal state.
	 */
	public enum State {
		Resume, Pause, Install
	};

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
	 * this object; every dialog and view update below happens there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 下载包大小
			case MSG_DWPACKSIZE:
				Log.i(tag, "dwpacksize=" + msg.arg1);
				break;
			// 正在下载
			case MSG_PROGRESS:
				// 设置进度条
				int progress = msg.arg1;
				Log.i(tag, "progress=" + progress);
				// After closeDownloadDig() the dialog is null, so late progress messages are still
				// recorded but not displayed.
				if (downloadDialog != null) {
					mProgress.setProgress(progress);

					Log.i(tag, "dowsize=" + dowsize + " totalsize:" + totalsize);
					// Sizes are shown in MB truncated to one decimal: 5,500,000 bytes / 1024 /
					// 1024 = 5.245, times 10 = 52.45, cast to 52, divided by 10 = 5.2.
					if (totalsize > 0) {
						float showMB = (float) ((int) (dowsize / 1024f
								/ 1024f * 10)) / 10;
						float totalMB = (float) ((int) (totalsize / 1024f
								/ 1024f * 10)) / 10;
						mTextView.setText("已下载: " + showMB + " MB / " + totalMB
								+ " MB");
					}

				}
				// 更新进度
				UpdateManager.this.progress = progress;
				// Both the poll loop and the completion broadcast can deliver 100;
				// downloadComplete() returns at once when downok is already true, so only one of
				// them acts.
				if (progress == 100) {
					// 下载完成
					downloadComplete();
				}
				break;
			// 下载失败
			case MSG_DWFAIL:
				// Polling is stopped and the progress dialog closed before the retry prompt is
				// shown.
				stopDownload();

				int reason = msg.arg1;
				showRetryDownloadDialog("提示", "重试", "取消",
						failMessage(reason));

				break;
			case MSG_UPDATE:
				updateProgress();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 构造器
	 * 
	 * @param context
	 */
	public UpdateManager(Context context, final String url) {
		this.mContext = context;
		this.httpDownloadUrl = url;
		// The file name is the last URL segment, or the whole URL when there is no slash. A
		// non-default name such as "patch.apk" becomes "<channel>_patch.apk", and the URL is
		// rebuilt to request that name.
		int apkindex = httpDownloadUrl.lastIndexOf("/");
		apkName = httpDownloadUrl.substring(apkindex + 1);
		if (!apkNameDefault.equals(apkName)) {
			apkName = ActivityMain.getChannel()+"_" + apkName;
			httpDownloadUrl = httpDownloadUrl.substring(0, apkindex+1) + apkName;

		}
		Log.i(tag, "httpDownloadUrl:" + httpDownloadUrl);
		// Both receivers are registered before startDownload(), so a completion broadcast for the
		// task it starts is received.
		manager = (DownloadManager) mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		// 注册下载完成事件
		mContext.registerReceiver(onComplete, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		mContext.registerReceiver(onNotification, new IntentFilter(
				DownloadManager.ACTION_NOTIFICATION_CLICKED));

		Log.i(tag, "apkName:" + apkName);

		startDownload();
	}

	// 下载完成 广播接收器
	BroadcastReceiver onComplete = new BroadcastReceiver() {
		public void onReceive(Context ctxt, Intent intent) {
			// get the refid from the download manager
			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				long referenceId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);

				Log.v(tag, " download complete! id : " + referenceId);
				Log.v(tag, "lastDownload: " + lastDownload);

				// Completion is forwarded as a progress-100 message only when the broadcast id
				// equals lastDownload and the receiving context belongs to this package.
				if (lastDownload == referenceId && mContext.getPackageName().equals(ctxt.getPackageName())) {
					Message msg = new Message();
					msg.what = MSG_PROGRESS;
					msg.arg1 = 100;
					handler.sendMessage(msg);
					Log.i(tag, "sendMessage:MSG_PROGRESS");

				}
				if (lastDownload == referenceId) {
				}
			}
		}
	};

	// 通知栏 广播 接收器
	BroadcastReceiver onNotification = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context ctxt, Intent intent) {
			Log.v(tag, " onNotification ");
			if (intent.getAction().equals(
					DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
				long referenceId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				Log.v(tag, " ACTION_NOTIFICATION_CLICKED id : " + referenceId);
				Log.v(tag, " context.getPackageName() : " + ctxt.getPackageName());

				// Only clicks delivered to this app's own package bring the activity forward.
				if (mContext.getPackageName().equals(ctxt.getPackageName()))
				{
					notifyCationClicked(referenceId);
				}
			}
		}
	};

	// 点击通知栏时回到游戏界面
	void notifyCationClicked(long referenceId) {
		Log.v(tag, " notifyCationClicked : " + referenceId);
		
		Intent intent = new Intent();
		// 将已有的Activity实例移到前台
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setClass(mContext, mContext.getClass());
		mContext.startActivity(intent);
	}

	/**
	 * 显示下载对话框
	 */
	private void showDownloadDialog() {

		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("下载进度");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		final View layout = inflater.inflate(R.layout.progress, null);
		mProgress = (ProgressBar) layout.findViewById(R.id.progress);
		mTextView = (TextView) layout.findViewById(R.id.percent);
		mTextView.setText("");

		builder.setView(layout);
		// Cancel stops polling, removes the manager task, deletes the local APK, and then lets
		// native code exit the game when the update is forced.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				stopDownload();

				// 清除已下载任务
				clearDownload();
				delDownloadApk(getDownloadPath()); // 删除本地apk

				nativeExitGameIfForceUpdate();
			}
		});

		downloadDialog = builder.create();
		// Back cannot dismiss the dialog, and the key listener also consumes the search key, so
		// only the Cancel button closes it.
		downloadDialog.setCancelable(false); // 返回键不能取消
		downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});

		downloadDialog.show();

	}

	private void closeDownloadDig() {
		Log.i(tag, "closeDownloadDig");
		if (downloadDialog != null) {
			downloadDialog.hide();
			downloadDialog.dismiss();
			// Nulling the field tells the handler to stop updating the progress views.
			downloadDialog = null;
		}
	}

	// 用户失败时提示，点击重试继续下载
	private void showRetryDownloadDialog(String title, String OK,
			String Cancel, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		// 重试
		builder.setPositiveButton(OK, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				closeDownloadDig();

				// Retry goes through download(), which deletes the old file and enqueues a new
				// task rather than resuming the failed one.
				download();
			}
		});

		//取消
		builder.setNegativeButton(Cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				closeDownloadDig();
				nativeExitGameIfForceUpdate();
			}
		});

		builder.create().show();
	}

	// 清除下载 任务
	void clearDownload() {
		Log.i(tag, "clearDownload");
		prefs.edit().clear();
		// Writing -1 keeps startDownload() from resuming this task later; the manager task is then
		// removed if an id was ever recorded.
		prefs.edit().putLong(DL_ID, -1).commit();
		if (lastDownload >= 0) {
			manager.remove(lastDownload);
		}
	}

	// 删除所有下载任务
	public void delDownloads() {

		// Removes every id from 0 through lastDownload inclusive; when lastDownload is -1 the loop
		// does nothing.
		for (int i = 0; i <= lastDownload; i++) {
			manager.remove(i);
		}
	}

	// 删除下载目录文件
	public static void delDownloadApk(String path) {
		// A missing file is only logged; deletion is attempted only when the file exists.
		Log.v(tag, "delDownloadApk:" + path);
		File file = new File(path);
		if (!file.exists()) {
			Log.v(tag, " apkfile is not exists");
		} else {
			Log.v(tag, " apkfile  delete");
			file.delete();
		}
	}

	// 开始下载
	void download() {
		Log.v(tag, "download");
		// Without mounted external storage nothing is enqueued and the user only gets a retry
		// prompt.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			getDownloadPath(); // 获取下载目录及文件
			// Removes any earlier file at the same path that downloadComplete() later reads.
			delDownloadApk(absoluteDownloadPath); // 删除下载目录文件
			if (isDelDownloadTask) {
				// Unlike delDownloads(), this loop stops just below lastDownload.
				for (int i = 0; i < lastDownload; i++) {
					manager.remove(i);
				}
			}
			Log.v(tag, Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
			// The public Downloads directory is created if needed, because the request below
			// writes into it.
			Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS).mkdirs();

			DownloadManager.Request request = null;
			{
				request = new DownloadManager.Request(
						Uri.parse(httpDownloadUrl));
				request.setTitle("下载");
				request.setDescription(apkName);
				Log.i(tag, "setShowRunningNotification");
				
				request.setShowRunningNotification(true);

				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
						| DownloadManager.Request.NETWORK_WIFI); // 3 wifi & mobile
				Log.i(tag, "setVisibleInDownloadsUi");
				request.setVisibleInDownloadsUi(true);// 设置下载完成后是否在下载管理器中显示条目
				
				
				Log.i(tag, "setDestinationInExternalFilesDir");
				request.setDestinationInExternalFilesDir(mContext, null, apkName);
				// Both destination setters write the same request field, so this later call
				// decides the target: public Downloads/apkName, the same path getDownloadPath()
				// builds.
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
			}

			Log.i(tag, "manager.enqueue");
			// The new id goes into preferences so that a later instance can resume polling it
			// through startDownload().
			lastDownload = manager.enqueue(request);

			prefs.edit().clear();
			prefs.edit().putLong(DL_ID, lastDownload).commit();
			Log.i(tag, "lastDownload:" + lastDownload);

			// Counters are reset so that size and percent calculations start fresh for the new
			// task.
			dowsize = 0;
			totalsize = 0;
			showDownloadDialog();

			queryDownloadStatus();
		} else {
			Log.i(tag, "showRetryDownloadDialog");
			showRetryDownloadDialog("提示", "重试", "取消",
					"下载失败，sd卡当前不存在或不可写。");

		}

	}

	// 查看下载状态Query
	private void queryDownloadStatus() {
		Log.i(tag, "queryDownloadStatus: downok " + downok);

		// A new poll thread starts only when none is active; otherwise the running thread keeps
		// polling.
		if (downok) {// 下载进行标记

			// Reads the id back from preferences, which download() and startDownload() have just
			// brought into line with lastDownload.
			long index = prefs.getLong(DL_ID, 0);
			Log.i(tag, "index:" + index);
			query.setFilterById(index);

			Runnable r = new Runnable() {
				public void run() {

					Log.i(tag, "run");
					downok = false;
					progress = 0;
					while (!downok && downloadThread == Thread.currentThread()) {

						// getContentLength() returns -1 when the server sends no length, so the
						// flag stays set and the request is repeated on the next tick.
						if (updateTotalSize && totalsize <= 0) {
							try {
								URL url = new URL(httpDownloadUrl);
								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();
								conn.connect();
								totalsize = conn.getContentLength();
								Log.i(tag, "conn.getContentLength():" + totalsize);
								
								conn.disconnect();
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (totalsize > 0) {
								updateTotalSize = false;
							}
						}

						// The thread does not read the cursor itself; it asks the handler to run
						// updateProgress() on the handler's thread.
						Message msg = new Message();
						msg.what = MSG_UPDATE;
						handler.sendMessage(msg);
						Log.i(tag, "sendMessage:MSG_UPDATE");

						try {
							// Poll interval of one second; an interrupt is logged and the loop
							// continues.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};

			downloadThread = new Thread(r);
			downloadThread.start();

		}

	}

	// 更新下载进度
	void updateProgress() {
		// Runs on the handler thread for each MSG_UPDATE and reads the row selected by the id
		// filter.
		cursor = manager.query(query);
		if (cursor == null) {
			Log.i(tag, "cursor == null");
			return;
		}
		while (cursor.moveToNext()) {

			// The total is read from the cursor only while it is unknown and no HTTP fallback is
			// pending.
			if (totalsize <= 0 && !updateTotalSize) {

				int totalColumn = cursor
						.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
				Log.i(tag, "fileIndex:" + totalColumn);
				totalsize = cursor.getLong(totalColumn);
				Log.i(tag, "totalsize:" + totalsize);
				if (totalsize <= 0) {
					updateTotalSize = true; // 总大小未知，改由网络请求获取
				}
				if (totalsize > 0) {
					Message msgsize = new Message();
					msgsize.what = MSG_DWPACKSIZE;
					msgsize.arg1 = (int) totalsize;
					handler.sendMessage(msgsize);
					Log.i(tag, "sendMessage:MSG_DWPACKSIZE");
				}
			}

			int curIndex = cursor
					.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
			long curdowsize = cursor.getLong(curIndex);
			Log.i(tag, "curdowsize:" + curdowsize);

			if (totalsize > 0) {
				// Uses the bytes stored on the previous tick, because dowsize is replaced only
				// afterwards: total 10,000,000 with 2,500,000 stored gives 25.
				progress = (int) (dowsize * 100 / totalsize); // 下载进度
			} else {
				// With no known total, progress rises by 5 per tick while bytes grow, stepping 0,
				// 5, … 95 and never reaching 100 here, so completion then depends on the
				// broadcast.
				if (curdowsize > dowsize && dowsize > 0) {
					if (progress < 95) {
						progress += 5;
					}
				}
			}
			dowsize = curdowsize;
			
			// Every status other than failed, including paused and pending, is reported as
			// progress.
			int downloadStatus = downloadStatus(cursor);
			if (downloadStatus == DownloadManager.STATUS_FAILED) {
				int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
				int reason = cursor.getInt(columnIndex);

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

		cursor.close();
	}

	// 下载状态
	private int downloadStatus(Cursor cursor) {

		// Logs the status and returns the raw value; values outside the listed constants are
		// logged as failed but returned unchanged.
		int columnIndex = cursor
				.getColumnIndex(DownloadManager.COLUMN_STATUS);
		int status = cursor.getInt(columnIndex);

		switch (status) {
		case DownloadManager.STATUS_FAILED:
			Log.i(tag, "Download STATUS_FAILED");
			break;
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
		default:
			Log.i(tag, "Download STATUS_FAILED");
			break;
		}

		return status;
	}

	public void downloadComplete() { // 下载完成

		Log.i(tag, "downloadComplete");
		// True here means polling was already stopped or completion was already handled, so a
		// repeated signal is ignored.
		if (downok) {
			return; // 不处理重复任务
		}
		// 判断是增量包还是整包
		getDownloadPath();

		// Only the default APK name counts as a full package; any prefixed name goes through the
		// native merge.
		if (apkNameDefault.equals(apkName)) {// 完整包
			stopDownload();
			Log.i(tag, "full package");
			InstallApkPath = absoluteDownloadPath;
			// install() also returns true when the install is only deferred until resume.
			if (install(absoluteDownloadPath)) {
				// 清除下载记录
				prefs.edit().clear();
				prefs.edit().putLong(DL_ID, -1).commit();
			} else {
				showRetryDownloadDialog("提示", "重试", "取消", "安装文件不存在，重新下载？");
			}
		} else {// 增量包
			Log.i(tag, "diff package");
			// Polling stops before the merge; the progress dialog stays open until the merge
			// succeeds.
			downok = true; // 停止查询线程
			startRestore();
		}
	}

	// 失败信息
	String failMessage(int reason) {
		// Maps a DownloadManager reason code to a user message; codes not listed fall back to the
		// unknown-error text.
		String ret = null;
		switch (reason) {
		case DownloadManager.ERROR_UNKNOWN:
			ret = "下载失败，未知错误";
			break;
		case DownloadManager.ERROR_FILE_ERROR:
			ret = "下载失败，文件错误";
			break;
		case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
			ret = "下载失败，未处理http";
			break;
		case DownloadManager.ERROR_HTTP_DATA_ERROR:
			ret = "下载失败，http数据错误";
			break;
		case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
			ret = "下载失败，重定向太多";
			break;
		case DownloadManager.ERROR_INSUFFICIENT_SPACE:
			ret = "下载失败，空间不足";
			break;
		case DownloadManager.ERROR_DEVICE_NOT_FOUND:
			ret = "下载失败，设备没找到";
			break;
		case DownloadManager.ERROR_CANNOT_RESUME:
			ret = "下载失败，无法重新开始任务";
			break;
		case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
			ret = "文件已存在";
			break;
		default:
			ret = "下载失败，未知错误";
			break;
		}

		return ret;
	}

	String getDownloadPath() {
		// Matches the destination set in download(), so the completed file is found at this path.
		absoluteDownloadPath = Environment
				.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS)
				.getAbsolutePath() + "/" + apkName;

		Log.v(tag, "absoluteDownloadPath:" + absoluteDownloadPath);

		return absoluteDownloadPath;
	}

	protected void onDestroy() {
		// Setting downok makes the poll loop exit on its next check, and both receivers are
		// unregistered.
		downok = true; // 停止查询线程
		if (onComplete != null) {
			mContext.unregisterReceiver(onComplete);
		}
		if (onNotification != null) {
			mContext.unregisterReceiver(onNotification);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if (onComplete != null) {
			mContext.unregisterReceiver(onComplete);
		}
		if (onNotification != null) {
			mContext.unregisterReceiver(onNotification);
		}
	}

	// 增量升级包合成，以及安装
	void startRestore() {
		Log.i(tag, "startRestore");

		// Source path of the installed package, or an empty string when it is not installed, which
		// fails the existence check below.
		oldApk = getApkPath(appPackage);
		File fOldApk = new File(oldApk);

		diffApk = absoluteDownloadPath;
		File fDiiffApk = new File(diffApk);

		if (!fOldApk.exists()) {
			Log.i(tag, oldApk + fOldApk.exists());
			showRetryDownloadDialog("提示", "重试", "取消", "安装文件不存在，重新下载？");
		} else {
			if (!fDiiffApk.exists()) {
				Log.i(tag, diffApk + fDiiffApk.exists());

				showRetryDownloadDialog("提示", "重试", "取消", "安装文件不存在，重新下载？");
			} else {
				// The output directory is rebuilt under the storage root on each call and created
				// if it does not exist.
				newApkPath = getSDPath() + "/Tencent/JaltaLio/xq/";
				File fnewapkdir = new File(newApkPath);
				if (!fnewapkdir.exists()) {
					Log.i(tag, "newApkPath" + newApkPath + "newapkfile.mkdirs");
					fnewapkdir.mkdirs();
				}
				newApk = newApkPath + "jaltalio_xq.apk";

				Log.i(tag, "restoreApk  oldApk:" + oldApk  + " newApk:" + newApk + " diffApk:" + diffApk);

				Log.i(tag, "restoreApk");
				// The native routine writes the merged APK to newApk; only on success is the
				// dialog closed and the install started.
				if (restoreApk(oldApk, newApk, diffApk)) {
					closeDownloadDig();
					InstallApkPath = newApk;
					if (install(newApk)) {
						// 清除下载记录
						prefs.edit().clear();
						prefs.edit().putLong(DL_ID, -1).commit();
					}

				} else {
					showRetryDownloadDialog("提示", "重试", "取消", "安装文件不存在，重新下载？");
				}
			}
		}

	}

	public void onResume() {
		Log.i(tag, "downloader.onResume()");
		Log.i(tag, "state:" + state);
		// Runs an install that was requested while paused, then marks the activity as resumed.
		if (state == State.Install) {
			install(InstallApkPath);
		}
		state = State.Resume;
	}

	public void onPause() {
		Log.i(tag, "downloader.onPause()");
		state = State.Pause;
		Log.i(tag, "state:" + state);
	}

	public boolean install(String path) {

		File file = new File(path);

		if (!file.exists()) {
			Log.v(tag, " apkfile is not exists");
			return false;
		} else {
			Log.v(tag, " install :" + path);
			Log.i(tag, "state:" + state);
			// While paused the install is only recorded; onResume() replays it with
			// InstallApkPath.
			if (state == State.Pause) {
				state = State.Install;
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + file.toString()),
						"application/vnd.android.package-archive");
				mContext.startActivity(intent);

			}
		}

		return true;
	}

	public static String getSDPath() { // 获取SD卡路径
		Log.i(tag, "getSDPath :");
		// Stays empty when external storage is not mounted.
		String SDPath = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {

			File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
			Log.i(tag, "sdDir :" + sdDir.toString());
			SDPath = sdDir.toString();

		}
		return SDPath;
	}

	public boolean isDownloadComplete() {
		return progress == 100;
	}

	// 获取准备安装apk的路径
	String getApkPath(String pkgName) {

		// Scans every installed package for an exact name match and takes its sourceDir.
		List<PackageInfo> mList = mContext
				.getPackageManager().getInstalledPackages(0);

		String path = "";
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				PackageInfo mPackageInfo = mList.get(i);
				String strPackageName = mPackageInfo.packageName;
				if (strPackageName != null && strPackageName.equals(pkgName)) {
					Log.i(tag, "Package[" + pkgName + "]:is installed.");
					path = mPackageInfo.applicationInfo.sourceDir;
					break;
				}
			}
		}

		Log.i(tag, "path:" + path);
		return path;
	}

	public void startDownload() {
		Log.v(tag, "startDownload");

		// A saved id of 0 or more resumes that task: the dialog is shown and polling restarts
		// without enqueuing again. Otherwise a fresh download begins.
		if (prefs.contains(DL_ID)) {
			long dlId = prefs.getLong(DL_ID, -1);
			if (dlId >= 0) {
				// 继续查询上次未完成的下载任务
				lastDownload = prefs.getLong(DL_ID, 0);
				Log.v(tag, "lastDownload:" + lastDownload);

				showDownloadDialog();

				queryDownloadStatus();
				return;
			}
		}
		download();
	}

	void stopDownload() {
		Log.i(tag, "stopDownload");
		// The poll loop sees this flag on its next check and exits; the progress dialog is closed
		// at once.
		downok = true;

		closeDownloadDig();
	}

}
