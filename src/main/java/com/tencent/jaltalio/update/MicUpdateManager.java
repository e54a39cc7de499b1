/*
 * Downloads an update package over HTTP on a background thread into external storage and reports
 * progress and results to a Handler that drives a progress dialog. The last segment of the URL
 * picks the mode. A file named like apkNameDefault is a full package, installed through an
 * ACTION_VIEW intent. Any other name is a diff patch, merged by UpdateManager.restoreApk with the
 * installed package's source file, then installed. The dialog's cancel button sets interceptFlag
 * to end the loop, while CancelDownload and onResume toggle pauseFlag. Failures show a dialog
 * whose positive button starts the whole download again.
 */
package com.tencent.jaltalio.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltalio.update.UpdateManager;
import com.tencent.jaltalio.Utils.Log;
import com.tencent.jaltalio.xq.ActivityMain;
import com.tencent.jaltalio.xq.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * 软件升级
 */
public class MicUpdateManager
{
	final String appPackage = "com.tencent.jaltalio.xq";

	private Context mContext;

	private String apkUrl = null;

	private Dialog noticeDialog;

	private Dialog downloadDialog = null;

	private static final int DOWN_UPDATE = 1;

	private static final int DOWN_OVER = 2;

	private static final int DOWN_ERROR_NETWORKING = 3;

	private static final int DOWN_ERROR_NOSPACE = 4;

	private static final int DOWN_ERROR_SDCARD_NOT_WRITEABLE = 5;

	private ProgressBar mProgress;

	private TextView mTextView;

	private Thread downLoadThread = null;

	/**
	 * Set by the download dialog's cancel button and reset by ShowUpdateInfo; the download loop
	 * stops after the current chunk once it is true.
	 */
	private boolean interceptFlag = false;

	/**
	 * Volatile because UI-side callers write it while the download thread polls it.
	 */
	private volatile boolean pauseFlag = false;

	/**
	 * Becomes the URL's last path segment, possibly channel-prefixed; DOWN_OVER compares it with
	 * apkNameDefault to choose full install or diff merge.
	 */
	String apkName = "jaltalio_xq.apk";

	static final String tag = "xqDownload";
	/**
	 * Filled in by the download thread just before the file is opened; the handler and
	 * startRestore read saveFileName afterwards.
	 */
	private static String savePath = "";

	private static String saveFileName = "";

	private int progress;
	
	final String  apkNameDefault = "jaltalio_xq.apk";
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * dialog and view updates from the download thread are posted through it.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DOWN_UPDATE:
					if (downloadDialog != null)
					{
						mProgress.setProgress(progress);

						if (totalsize > 0)
						{
							// Rounds down to one decimal MB, e.g. 5,400,000 bytes / 1048576 =
							// 5.149, times 10 = 51.49, cast to 51, divided by 10 gives 5.1.
							float down =  (int) ((float) dowsize / 1024 / 1024 * 10) / 10f; 
							float total = (int) ((float) totalsize / 1024 / 1024 * 10) / 10f;
							mTextView.setText("已下载: " + down + " MB" + " / " + total
									+ " MB");
						}
					}
					break;
				case DOWN_OVER:
					// True when apkName is the default name, i.e. the constructor left it
					// unprefixed, so the download is a full package.
					if (apkNameDefault.endsWith(apkName))
					{
						Log.i(tag, "full package");
						if (downloadDialog != null)
						{
							downloadDialog.dismiss();
							downloadDialog = null;
						}
						// install returns false only when the saved file is absent, which offers a
						// fresh download.
						if (!install(saveFileName))
						{
							showNoticeDialog("软件版本更新", "重试", "取消",
									"安装失败，是否重新下载？");
						}
					} else
					{
						Log.i(tag, "diff package");
						startRestore();
					}

					break;
				case DOWN_ERROR_NETWORKING:
					if (downloadDialog != null)
					{
						downloadDialog.dismiss();
						downloadDialog = null;
					}
					showNoticeDialog("软件版本更新", "重试", "取消", "下载失败，请检查网络后重试");
					break;
				case DOWN_ERROR_NOSPACE:
					if (downloadDialog != null)
					{
						downloadDialog.dismiss();
						downloadDialog = null;
					}
					showNoticeDialog("软件版本更新", "重试", "取消",
							"存储空间不足，请释放空间后重试");
					break;

				case DOWN_ERROR_SDCARD_NOT_WRITEABLE:
					Log.i(tag, "DOWN_ERROR_SDCARD_NOT_WRITEABLE");
					if (downloadDialog != null)
					{
						downloadDialog.dismiss();
						downloadDialog = null;
					}
					showMyNoticeDialog("提示", "确定", "取消", "下载失败，sd卡当前不存在或不可写。");
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Requires a non-null URL. Example: ".../v2/patch.apk" with channel C becomes apkName
	 * "C_patch.apk" and URL ".../v2/C_patch.apk"; ".../jaltalio_xq.apk" stays unchanged.
	 */
	public MicUpdateManager(Context context, String downLoadURL)
	{
		mContext = context;
		apkUrl = downLoadURL;

		int index = apkUrl.lastIndexOf("/");
		apkName = apkUrl.substring(index + 1);
		if (!apkNameDefault.equals(apkName))
		{
			apkName = ActivityMain.getChannel() + "_" + apkName;
			apkUrl = apkUrl.substring(0, index + 1) + apkName;
		}
	}

	/**
	 * The download only starts when external storage reports MEDIA_MOUNTED; otherwise an info-only
	 * dialog appears.
	 */
	public void ShowUpdateInfo()
	{
		interceptFlag = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			showDownloadDialog();
		} else
		{
			showMyNoticeDialog("提示", "确定", "取消", "下载失败，sd卡当前不存在或不可写。");
		}
	}

	/**
	 * Pauses rather than stops: the thread sleeps in 100 ms steps until onResume clears the flag
	 * or the dialog is cancelled.
	 */
	public void CancelDownload()
	{
		if (downLoadThread != null)
		{
			pauseFlag = true;
		}
	}

	/**
	 * Clears the pause only while the download thread is still running.
	 */
	public void onResume()
	{
		if (downLoadThread != null)
		{
			if (downLoadThread.isAlive())
			{
				pauseFlag = false;
			}
		}
	}

	/**
	 * The positive button rebuilds the progress dialog and starts a new download thread from the
	 * beginning.
	 */
	private void showNoticeDialog(String title, String OK, String Cancel,
			String Text)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setTitle(title);
		builder.setMessage(Text);
		builder.setPositiveButton(OK, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(Cancel, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * Looks up the progress bar and text view that the handler updates, shows the dialog, then
	 * starts the download immediately.
	 */
	private void showDownloadDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");

		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		mTextView = (TextView) v.findViewById(R.id.percent);

		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		// Not cancelable, so Back cannot dismiss it; the only exit is the cancel button, which
		// also sets interceptFlag.
		downloadDialog.setCancelable(false);
		downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event)
			{
				// Returning true consumes the search key so it cannot act on the dialog.
				if (keyCode == KeyEvent.KEYCODE_SEARCH)
				{
					return true;
				}
				return false;
			}
		});
		downloadDialog.show();
		downloadApk();
	}

	/**
	 * Each call creates a new thread; clearing pauseFlag first keeps an earlier pause from
	 * stalling it.
	 */
	private void downloadApk()
	{
		pauseFlag = false;
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	private Runnable mdownApkRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				URL url = new URL(apkUrl);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// getContentLength gives -1 when the server sends no length, in which case the
				// handler skips the MB text.
				totalsize = conn.getContentLength();

				InputStream is = conn.getInputStream();

				File file = new File(savePath);
				if (!file.exists())
				{
					file.mkdir();
				}

				Log.i(tag, "can write sdcard ");

				// The target directory sits under the external storage root and is created if
				// absent.
				savePath = UpdateManager.getSDPath() + "/Tencent/JaltaLio/xq/";
				saveFileName = savePath + apkName;

				File ApkPath = new File(savePath);
				if (!ApkPath.exists())
				{
					ApkPath.mkdirs();
				}
				File ApkFile = new File(saveFileName);
				// Removes any earlier copy before FileOutputStream opens the file.
				if (ApkFile.exists())
				{
					ApkFile.delete();
				}

				FileOutputStream fos = new FileOutputStream(ApkFile);

				byte[] buf = new byte[1024];

				do
				{
					// Polls every 100 ms while paused; a cancel breaks the wait so the loop can
					// exit.
					while (pauseFlag && !interceptFlag)
						SystemClock.sleep(100);
					// read returns -1 at end of stream, which serves as the completion signal
					// below.
					int numread = is.read(buf);
					dowsize += numread;

					progress = (int) ((float) dowsize / totalsize * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					if (numread <= 0)
					{
						// 下载完成
						progress = 100;
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);

				} while (!interceptFlag);// 点击取消就停止下载.

				fos.close();
				is.close();
				conn.disconnect();

			} catch (MalformedURLException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{

				String msg = e.getMessage();
				// Only an IOException with exactly this message counts as a full disk; every other
				// IOException is reported as a network failure.
				if (msg != null && msg.contentEquals("No space left on device"))
				{
					mHandler.sendEmptyMessage(DOWN_ERROR_NOSPACE);
				} else
				{
					mHandler.sendEmptyMessage(DOWN_ERROR_NETWORKING);
				}
				e.printStackTrace();
			}

		}
	};

	String newApkPath = "/sdcard/Tencent/JaltaLio/xq/";
	String oldApk;
	String diffApk;
	String newApk = newApkPath + "jaltalio_xq.apk";
	/**
	 * Written by the download thread and read by the handler to format the MB counter.
	 */
	long dowsize = 0;
	long totalsize = 0;

	/**
	 * Linear scan of installed packages; returns the matching package's sourceDir, or "" when none
	 * matches.
	 */
	String getApkPath(String packageName)
	{
		String path = "";
		List<PackageInfo> mPackageInfo = mContext.getPackageManager().getInstalledPackages(0);

		if (mPackageInfo != null)
		{
			for (int i = 0; i < mPackageInfo.size(); i++)
			{
				PackageInfo pak = mPackageInfo.get(i);

				String tempName = pak.packageName;
				if (tempName != null && tempName.equals(packageName))
				{
					Log.i(tag, "Package[" + packageName + "]:is installed.");
					path = pak.applicationInfo.sourceDir;
					break;
				}

			}
		}
		Log.i(tag, "path:" + path);

		return path;
	}

	/**
	 * Runs on the handler's thread after a diff download. A missing installed file shows the retry
	 * dialog, and a missing diff file returns with no dialog change.
	 */
	void startRestore()
	{
		Log.i(tag, "startRestore");

		oldApk = getApkPath("com.tencent.jaltalio.xq");
		File oldapkfile = new File(oldApk);

		diffApk = saveFileName;
		File diffapkfile = new File(diffApk);

		if (oldapkfile.exists() == false)
		{

			Log.i(tag, "oldApk:" + oldApk + "" + oldapkfile.exists());
			showInstallRetryDialog();
			return;
		}

		if (diffapkfile.exists() == false)
		{
			Log.i(tag, "diffApk:" + diffApk + "" + diffapkfile.exists());
			return;

		}

		// 如果都存在，则合并新的安装包
		newApkPath = UpdateManager.getSDPath() + "/Tencent/JaltaLio//";
		File newapkfile = new File(newApkPath);
		if (newapkfile.exists() == false)
		{
			Log.i(tag, "newApkPath" + newApkPath + "newapkfile.mkdirs");
			newapkfile.mkdirs();
		}
		newApk = newApkPath + "jaltalio_xq.apk";
		Log.i(tag, "restoreApk  oldApk:" + oldApk + " newApk:" + newApk
				+ " diffApk:" + diffApk);
		Log.i(tag, "restoreApk");
		// restoreApk writes newApk from oldApk plus diffApk; on success the progress dialog is
		// closed and the merged file is handed to the installer.
		if (UpdateManager.restoreApk(oldApk, newApk, diffApk))
		{
			if (downloadDialog != null)
			{
				downloadDialog.dismiss();
				downloadDialog = null;
			}
			install(newApk);
		} else
		{
			showInstallRetryDialog();
		}
	}

	// The patched package could not be made: close the progress and offer the download again.
	private void showInstallRetryDialog()
	{
		if (downloadDialog != null)
		{
			downloadDialog.dismiss();
			downloadDialog = null;
		}
		showNoticeDialog("软件版本更新", "重试", "取消", "安装失败，是否重新下载？");
	}

	private boolean install(String file)
	{
		File apkfile = new File(file);
		if (apkfile.exists() == false)
		{
			return false;
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
		return true;
	}

	/**
	 * Like showNoticeDialog, except that both buttons only dismiss, with no retry.
	 */
	private void showMyNoticeDialog(String title, String OK, String Cancel,
			String Text)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setTitle(title);
		builder.setMessage(Text);
		builder.setPositiveButton(OK, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(Cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

}
