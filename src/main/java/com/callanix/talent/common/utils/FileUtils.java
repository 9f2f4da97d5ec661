/*
 * Small file helpers that report failure through their return value or the log instead of
 * throwing; only unZipFolder passes IOException on. Both the copy path and the unzip path stream
 * through copy with an 8 KB buffer. Every stream they open is closed through close, which skips
 * null and ignores close errors.
 */
package com.callanix.talent.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import android.util.Log;

public class FileUtils {

	private static final String LOG_TAG = "FileUtils";

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean createDir(String dirPath) {
		File dir = new File(dirPath);
		// Also true when the directory already exists; false when the path is an existing file or
		// mkdirs fails.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}

	/**
	 * Deletes the files and sub-directories inside dirPath; the directory itself stays.
	 */
	public static void clearFileInDir(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Children are emptied first because File.delete fails on a directory that still
				// has entries; failed deletes are skipped silently.
				clearFileInDir(file.getAbsolutePath());
			}
			file.delete();
		}
	}

	/**
	 * Copies srcPath to destPath. An existing destPath is replaced only when isOverwrite.
	 */
	public static boolean fileCpy(String srcPath, String destPath, boolean isOverwrite) {
		File src = new File(srcPath);
		File dest = new File(destPath);
		if (!src.isFile() || (dest.exists() && !isOverwrite)) {
			return false;
		}
		if (dest.getParentFile() != null) {
			// The mkdirs result is not checked; if the folder can't be made, opening the output
			// fails and the method returns false.
			dest.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			copy(in, out);
			return true;
		} catch (IOException e) {
			Log.e(LOG_TAG, "fileCpy failed: " + e.getMessage());
			return false;
		} finally {
			// Either stream may still be null when opening failed, which close tolerates.
			close(in);
			close(out);
		}
	}

	/**
	 * Writes content as UTF-8 to dirPath/fileName, creating the directory.
	 */
	public static boolean write2File(String content, String dirPath, String fileName) {
		createDir(dirPath);
		OutputStream out = null;
		try {
			// An existing file is truncated and replaced, not appended to.
			out = new FileOutputStream(new File(dirPath, fileName));
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			Log.e(LOG_TAG, "write2File failed: " + e.getMessage());
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * Unpacks a zip stream into outDirPath, keeping the entries' folders.
	 */
	public static void unZipFolder(InputStream zipStream, String outDirPath) throws IOException {
		File outDir = new File(outDirPath);
		outDir.mkdirs();
		ZipInputStream zis = new ZipInputStream(zipStream);
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(outDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// Parents are made for every file because an entry may come before, or
					// without, its directory entry.
					target.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(target);
					try {
						copy(zis, out);
					} finally {
						close(out);
					}
				}
				zis.closeEntry();
			}
		} finally {
			// Closing the ZipInputStream also closes zipStream, so callers can't read from it
			// afterwards.
			close(zis);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		// On a ZipInputStream, read returns -1 at the end of the current entry, so one call copies
		// exactly one entry.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
