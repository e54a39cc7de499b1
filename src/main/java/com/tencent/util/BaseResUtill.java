/*
 * Copies bundled asset files or folders onto external storage, checks storage state and free
 * space, keeps a game version number in a config file there, deletes folder trees and sorts names
 * by Chinese collation. initStaticData fills gameVersion and sdAppRoot from GLThread and must run
 * before saveGameVersion or readGameVersion, whose paths are built from sdAppRoot. All paths hang
 * off sSdcardPath, which is read once when the class loads.
 */
package com.tencent.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.gles.GLThread;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.Arrays;

public class BaseResUtill {


	public static final String sSdcardPath;
	public static final String assetResFilePath = "res.jar";
	public static String sdAppRoot;

	static {
		sSdcardPath = Environment.getExternalStorageDirectory().getPath();
	}

	public static int gameVersion;

	public static void initStaticData()
	{
		gameVersion = GLThread.ufoGameVersion();
		sdAppRoot = GLThread.ufoFileRootExt();

	}

	// 判断sd卡是否存在
	public static boolean isSdPresent() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 判断可用空间
	 * 
	 * @return true 空间足够。返回false 空间不足。
	 * 
	 */
	public static boolean isSpaceSurfficient() {
		// Four blocks are dropped before the check, and the result must strictly exceed 20 MiB
		// (20971520 bytes); with 4096-byte blocks and 5124 free, 5120 * 4096 equals the margin
		// exactly, so this returns false.
		long leaveSize = 20 * 1024 * 1024; // 20m的余量
		File path = new File(sSdcardPath);
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks() - 4;
		return availableBlocks * blockSize > leaveSize;
	}

	/**
	 * 将assets中的文件或目录递归复制到sd卡
	 * 
	 */

	public static void copyBaseResToSd(Context context, String oldPath,
			String newPath) {
		try {
			AssetManager assetManger = context.getAssets();
			// 是文件
			InputStream assestInputStream = null;
			FileOutputStream fo = null;
			try {
				File sdFile = new File(sSdcardPath + "/" + newPath);
				if (sdFile.getParentFile() != null
						&& !sdFile.getParentFile().exists()) {
					sdFile.getParentFile().mkdirs();
				}
				// 能打开“文件”的话是文件
				assestInputStream = assetManger.open(oldPath);
				fo = new FileOutputStream(sSdcardPath + "/"
						+ newPath);
				byte[] by = new byte[1024];
				int len = 0;
				while ((len = assestInputStream.read(by)) != -1) {
					fo.write(by, 0, len);
				}
				assestInputStream.close();
				fo.close();

				return;
			} catch (IOException e) {
				// 打开了“文件”，是复制失败
				if (assestInputStream != null) {
					assestInputStream.close();
					if (fo != null) {
						fo.close();
					}
					// Rethrown to the outer catch, which only prints it, so a failed copy ends
					// this call without trying the folder branch.
					throw e;
				}
				// 非文件，是目录
				String[] fileNames = assetManger.list(oldPath);
				// Each child is copied by recursing with both paths extended by the same name, so
				// the folder layout is kept under sSdcardPath.
				for (int i = 0; i < fileNames.length; i++) {
					// 循环获取所有目录下的文件或者文件夹
					copyBaseResToSd(context, oldPath + "/" + fileNames[i],
							newPath + "/" + fileNames[i]);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static void saveGameVersion(int version) {

		FileOutputStream fos = null;
		DataOutputStream dos = null;
		try {

			// sdAppRoot and "config" are joined with no separator added, so the root must carry
			// its own trailing slash.
			File sdFile = new File(sSdcardPath + "/" + sdAppRoot + "config");
			fos = new FileOutputStream(sdFile);
			dos = new DataOutputStream(fos);
			// Stored as a 4-byte big-endian int, the format readInt expects.
			dos.writeInt(version);

		} catch (Exception e) {

			if (e != null) {
				e.printStackTrace();
			}
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (dos != null)
					dos.close();

			} catch (Exception e) {
				if (e != null) {
					e.printStackTrace();
				}
			}
		}
	}

	public static int readGameVersion() {

		FileInputStream fis = null;
		DataInputStream dis = null;
		try {

			File sdFile = new File(sSdcardPath + "/" + sdAppRoot + "config");

			if(!sdFile.exists())
			{
				// -1 means no version has been saved; it is also returned when reading fails.
				return  -1;
			}

			fis = new FileInputStream(sdFile);
			dis = new DataInputStream(fis);

			return dis.readInt();

		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (dis != null)
					dis.close();
			} catch (Exception e) {
				if (e != null) {
					e.printStackTrace();
				}
			}

		}
		return -1;

	}

	/**
	 * Recurses through deleteFile for each child and returns true whether or not any delete
	 * succeeded.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			File[] children = dir.listFiles();
			// recursively delete everything
			for (int i = 0; children != null && i < children.length; i++) {
				if (children[i].isDirectory()) {
					deleteDir(children[i]);
				} else if (children[i].isFile()) {
					deleteFile(children[i]);
				}
			}
		}
		dir.delete();
		return true;
	}

	public static boolean deleteFile(File file) {

		if (file.isFile()) {
			file.delete();
			
		} else if (file.isDirectory()) {
			deleteDir(file);
		}
		return true;

	}

	public static String[] theSortStrings(String[] fileNameStrings) {

		String[] sNames = null;
		if (fileNameStrings != null && fileNameStrings.length > 0) {
			// The input is copied first, so sorting leaves the caller's array untouched; null or
			// empty input gives an empty array.
			sNames = new String[fileNameStrings.length];

			for (int i = 0; i < fileNameStrings.length; i++) {
				sNames[i] = fileNameStrings[i];
			}
			// 用中文文字集开始排序
			Arrays.sort(sNames, Collator
					.getInstance(java.util.Locale.CHINA));
		} else {
			sNames = new String[0];
		}

		return sNames;

	}

}
