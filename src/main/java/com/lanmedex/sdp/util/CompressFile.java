/*
 * Writes a zip archive from a list of file or directory paths and reports success or failure to a
 * callback. The CompressFile method records the callback and sync user id and then calls zip,
 * which opens the target stream and passes each path through the recursive zipDir. Entry names are
 * cut relative to the user's output folder, so syncUserId must already be set when zip runs;
 * CompressFile sets it first.
 */
package com.lanmedex.sdp.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CompressFile {
	private static final int BUFFER = 1024;
	private String syncUserId;
	private OnFileCompressed mFileCompressed;
	private File zipDir;

	/**
	 * Zips the given paths into the target file and reports the result to the callback.
	 *
	 * @param mAssetsApkFileStr
	 * @param mZipApkFileStr
	 * @param mFileCompressed
	 * @param syncUserId
	 */
	public void CompressFile(String[] mAssetsApkFileStr, String mZipApkFileStr, final OnFileCompressed mFileCompressed,String syncUserId) {
		this.mFileCompressed	=	mFileCompressed;
		this.syncUserId	=	syncUserId;
		try {
			zip(mAssetsApkFileStr,mZipApkFileStr);
			this.mFileCompressed.onSuccessfullyCompressed();
		} catch (Throwable e) {
			e.printStackTrace();
			this.mFileCompressed.onErrorInCompressingFile(e);
		}
	}

	 /**
	  * Creates the directory formed by appending dir to mZipApkFileStr when that is not already a
	  * directory; the result of mkdirs is ignored.
	  */
	 private void _dirChecker(String dir, String mZipApkFileStr)
			throws Throwable {
		File f = new File(mZipApkFileStr + dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

	/**
	 * Closing in finally writes the zip's central directory, so the archive is complete only after
	 * this returns; an existing target file is overwritten.
	 */
	public void zip(String[] _files, String zipFileName) throws Throwable {
		FileOutputStream dest = new FileOutputStream(new File(zipFileName));
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
		try {
			for (String string : _files) {
				zipDir(string, out);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Only regular files get entries; directories are recursed into without an entry of their own,
	 * so empty directories are left out.
	 */
	private void zipDir(String dir2zip, ZipOutputStream zos)
			throws Throwable {
		File zipDir = new File(dir2zip);
		String[] dirList = zipDir.list();
		byte[] readBuffer = new byte[BUFFER * 2 + 108];
		int bytesIn = 0;
		if (!zipDir.isDirectory()) {
			FileInputStream	fis = new FileInputStream(zipDir);
			try {
				// The entry name is the path text after "/<output folder>/"; for example,
				// ".../out/a/b.txt" with folder "out" becomes "a/b.txt". A path without that
				// segment splits into one piece, and index 1 throws.
				ZipEntry ze = new ZipEntry(zipDir.getPath().split("/" + SdCardFilePaths.getFolderNameOutput(syncUserId) + "/")[1]);
				zos.putNextEntry(ze);
				while ((bytesIn = fis.read(readBuffer)) != -1) {
					zos.write(readBuffer, 0, bytesIn);
				}
			} finally {
				fis.close();
			}
		} else {

			for (String filePath : dirList) {
				File f = new File(zipDir, filePath);
				if (!f.isDirectory()) {
					FileInputStream inputStream = new FileInputStream(f);
					try {
						ZipEntry ze = new ZipEntry(f.getPath().split("/" + SdCardFilePaths.getFolderNameOutput(syncUserId) + "/")[1]);
						zos.putNextEntry(ze);
						while ((bytesIn = inputStream.read(readBuffer)) != -1) {
							zos.write(readBuffer, 0, bytesIn);
						}
					} finally {
						inputStream.close();
					}
				} else {
					zipDir(f.getPath(), zos);
				}

			}
		}
	}

	public interface OnFileCompressed{

		/**
		 * Method is called when file is successfully compressed
		 */
		void onSuccessfullyCompressed();

		/**
		 * Method is called when any error occurs in compressing the file
		 * @param error
		 */
		void onErrorInCompressingFile(Throwable error);
	}
}
