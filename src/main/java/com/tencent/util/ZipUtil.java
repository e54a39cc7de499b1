/*
 * Extracts zip archives, from a file path or an open stream, into a destination directory, and
 * returns true only when every entry has been handled. The one-argument path overload works out
 * the archive's own directory and hands off to the two-argument path overload. That overload and
 * the stream overload run the same entry loop, which checks each entry's resolved location with
 * isInsideDir before creating directories or copying bytes. A path that escapes the destination,
 * or an exception while writing a file entry, stops extraction with false and leaves entries
 * already written in place.
 */
package com.tencent.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
	/**
	 * Returns false without touching the disk when the path is missing or names a directory;
	 * otherwise /sdcard/a/game.zip unpacks into /sdcard/a.
	 */
	public static boolean unzip(String zipFilePath) {
		File zipFile = new File(zipFilePath);
		if (!zipFile.exists() || !zipFile.isFile()) {
			return false;
		}
		// The absolute form is taken so that a bare name such as game.zip still yields a non-null
		// parent, the current working directory.
		return unzip(zipFilePath, zipFile.getAbsoluteFile().getParent());
	}

	// 防止条目名称通过 "../" 把文件写到目标目录之外
	private static boolean isInsideDir(File dir, File target) throws IOException {
		// Canonical paths resolve '..' segments and symlinks first: with dir /data/out, an entry
		// named ../x becomes /data/x and is rejected.
		String dirPath = dir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The appended separator stops a sibling such as /data/outside from passing as a child of
		// /data/out, while the equality check admits an entry that resolves to the directory
		// itself.
		return targetPath.equals(dirPath)
				|| targetPath.startsWith(dirPath + File.separator);
	}

	/**
	 * Closing the wrapping ZipInputStream on exit also closes the caller's stream, and descPath is
	 * created if it does not exist.
	 */
	public static boolean unzip(InputStream inputStream, String descPath) {
		ZipInputStream zipInputStream = null;
		try {
			zipInputStream = new ZipInputStream(inputStream);
			File destinationDir = new File(descPath);
			if (!destinationDir.exists()) {
				destinationDir.mkdirs();
			}
			ZipEntry entry = null;
			// getNextEntry positions the stream at the next entry's data, so each file entry's
			// bytes are read to the end before the loop advances.
			while ((entry = zipInputStream.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					File dirFile = new File(destinationDir.getAbsolutePath(),
							entry.getName());
					// A rejected entry ends the whole extraction with false, not just that one
					// entry.
					if (!isInsideDir(destinationDir, dirFile)) {
						return false;
					}
					if (!dirFile.exists()) {
						if (!dirFile.mkdirs()) {
						}
					}
					zipInputStream.closeEntry();
				} else {
					DataOutputStream out = null;
					FileOutputStream fos = null;
					try {
						File targetFile = new File(
								destinationDir.getAbsolutePath(),
								entry.getName());
						if (!isInsideDir(destinationDir, targetFile)) {
							return false;
						}
						// Parent directories are created here because an archive may list a file
						// without a separate entry for its directory.
						File parenDirFile = targetFile.getParentFile();
						if (parenDirFile != null && !parenDirFile.exists()) {
							parenDirFile.mkdirs();
						}
						fos = new FileOutputStream(targetFile);
						out = new DataOutputStream(fos);
						byte[] bufferByteArray = new byte[1024];
						int count = 0;
						// read returns -1 at the end of the current entry rather than the archive,
						// so each file receives exactly its own bytes, copied in 1 KB chunks.
						while ((count = zipInputStream.read(bufferByteArray)) != -1) {
							out.write(bufferByteArray, 0, count);
						}
						zipInputStream.closeEntry();
					} catch (Exception e) {
						return false;
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
						} catch (Exception exception) {

						}
						try {
							if (out != null) {
								out.close();
							}
						} catch (Exception exception) {

						}
					}
				}
			}
			// Reached only when every entry was processed without a rejection or an error.
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (zipInputStream != null) {
				try {
					zipInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Runs the same extraction as the stream overload but opens the archive itself, returning
	 * false when zipFilePath is not an existing regular file.
	 */
	public static boolean unzip(String zipFilePath, String descPath) {
		File zipFile = new File(zipFilePath);
		if (zipFile.exists() && zipFile.isFile()) {
			ZipInputStream zipInputStream = null;
			try {
				zipInputStream = new ZipInputStream(
						new FileInputStream(zipFile));
				File destinationDir = new File(descPath);
				if (!destinationDir.exists()) {
					destinationDir.mkdirs();

				}
				ZipEntry entry = null;
				while ((entry = zipInputStream.getNextEntry()) != null) {
					if (entry.isDirectory()) {
						File dirFile = new File(
								destinationDir.getAbsolutePath(),
								entry.getName());
						if (!isInsideDir(destinationDir, dirFile)) {
							return false;
						}
						if (!dirFile.exists()) {
							if (!dirFile.mkdirs()) {
							}
						}
						zipInputStream.closeEntry();
					} else {
						DataOutputStream out = null;
						FileOutputStream fos = null;
						try {
							File targetFile = new File(
									destinationDir.getAbsolutePath(),
									entry.getName());
							if (!isInsideDir(destinationDir, targetFile)) {
								return false;
							}
							File parenDirFile = targetFile.getParentFile();
							if (parenDirFile != null && !parenDirFile.exists()) {
								parenDirFile.mkdirs();
							}
							fos = new FileOutputStream(targetFile);
							out = new DataOutputStream(fos);
							byte[] bufferByteArray = new byte[1024];
							int count = 0;
							while ((count = zipInputStream
									.read(bufferByteArray)) != -1) {
								out.write(bufferByteArray, 0, count);
							}
							zipInputStream.closeEntry();
						} catch (Exception e) {
							return false;
						} finally {
							try {
								if (fos != null) {
									fos.close();
								}
							} catch (Exception exception) {

							}
							try {
								if (out != null) {
									out.close();
								}
							} catch (Exception exception) {

							}
						}
					}
				}
				return true;
			} catch (IOException e) {
				return false;
			} finally {
				if (zipInputStream != null) {
					try {
						zipInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		} else {
			return false;
		}
	}
}
