/*
 * Extracts zip archives into a folder and reports the outcome through a callback instead of
 * throwing. Each public method stores its callback in a field, creates the output folder,
 * extracts, then calls the success callback, or calls the error callback with any Throwable. The
 * output path is joined to entry names by plain concatenation, so it needs a trailing separator.
 * Every entry is checked against the target folder, and an entry that resolves outside it aborts
 * extraction. unzip clears any existing item at each file's path, while unzipKowa reports progress
 * every 75 entries against the archive's entry count.
 */
package com.lanmedex.sdp.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnCompressFile {

    private OnFileUnCompressed mFileUnCompressed;
    private ZipCallback zipCallback;

    public void unCompressFile(String zipFilePath, String folderPathOutput, OnFileUnCompressed mFileUnCompressed) {
        this.mFileUnCompressed = mFileUnCompressed;
        try {

            String outPath = folderPathOutput;
            String inPath = zipFilePath;

            _dirChecker("", outPath);

            unzip(inPath, outPath);

            this.mFileUnCompressed.onSuccessfullyUnCompressed();

        } catch (Throwable e) {
            e.printStackTrace();
            this.mFileUnCompressed.onErrorInUnCompressingFile(e);
        }
    }

    /**
     * Same flow as unCompressFile, but reports to a ZipCallback so progress can be shown during
     * extraction.
     */
    public void unCompressKowaFile(String zipFilePath, String folderPathOutput, ZipCallback mFileUnCompressed) {
        this.zipCallback = mFileUnCompressed;
        try {

            String outPath = folderPathOutput;
            String inPath = zipFilePath;

            _dirChecker("", outPath);

            unzipKowa(inPath, outPath);

            this.zipCallback.onSuccess();

        } catch (Throwable e) {
            e.printStackTrace();
            this.zipCallback.onError(e);
        }
    }

    private void unzipKowa(String _zipFile, String _targetLocation) throws Throwable {

        FileInputStream fin = new FileInputStream(_zipFile);

        ZipInputStream zin = new ZipInputStream(fin);
        try {
            ZipEntry ze = null;
            byte[] buffer = new byte[1024];
            int index = 0;
            // The archive is opened a second time only to read its entry count as the progress
            // total, then closed again.
            ZipFile zipFile = new ZipFile(_zipFile);
            int number_of_files = zipFile.size();
            zipFile.close();
            while ((ze = zin.getNextEntry()) != null) {
                index++;

                Log.v("Decompress", "Unzipping " + ze.getName());
                checkEntryPath(_targetLocation, ze.getName());
                // report progress every 75 entries
                if ((index % 75) == 0) {
                    zipCallback.onProgress(index, number_of_files);
                }
                if (ze.isDirectory()) {
                    _dirChecker(ze.getName(), _targetLocation);
                } else {
                    // File entries get no parent-folder creation in this method, so their folders
                    // must already exist or come from earlier directory entries.
                    FileOutputStream fout = new FileOutputStream(_targetLocation + ze.getName());
                    // The buffered wrapper is never closed, because closing it would close zin and
                    // end the loop over entries; only the output stream is closed.
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(zin);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fout);
                    try {
                        int count = 0;
                        // ZipInputStream returns -1 at the end of the current entry, so this
                        // copies exactly one entry's bytes.
                        while ((count = bufferedInputStream.read(buffer, 0, 1024)) >= 0) {
                            bufferedOutputStream.write(buffer, 0, count);
                        }

                        zin.closeEntry();
                    } finally {
                        bufferedOutputStream.close();
                    }
                }

            }
        } finally {
            zin.close();
        }
    }

    /**
     * Worked case: target "/data/out/" plus "x" has parent "/data/out", so prefix is "/data/out/";
     * entry "../evil" becomes "/data/evil", which lacks that prefix and throws. A target without a
     * trailing slash such as "/data/out" gives base "/data".
     */
    private static void checkEntryPath(String targetLocation, String entryName) throws IOException {
        File base = new File(targetLocation + "x").getAbsoluteFile().getParentFile();
        String basePath = base.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String entryPath = new File(targetLocation + entryName).getCanonicalPath();
        if (!entryPath.equals(basePath) && !entryPath.startsWith(prefix)) {
            throw new IOException("Zip entry outside of target folder: " + entryName);
        }
    }

    /**
     * Creates the folder and any missing parents; the mkdirs result is not checked.
     */
    private void _dirChecker(String dir, String _targetLocation) throws Throwable {
        File f = new File(_targetLocation + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    private void deleteExistingFile(String extPath) {
        File file = new File(extPath);
        if (file.exists()) {
            FileUtil.deleteRecursive(file);
        }
    }

    /**
     * Unlike unzipKowa, this removes whatever already sits at each file entry's path before
     * writing.
     */
    public void unzip(String _zipFile, String _targetLocation) throws Throwable {

        FileInputStream fin = new FileInputStream(_zipFile);

        ZipInputStream zin = new ZipInputStream(fin);
        try {
            ZipEntry ze = null;
            byte[] buffer = new byte[1024];
            while ((ze = zin.getNextEntry()) != null) {
                // Need to create directories if not exists, or
                // it will generate an Exception...

                Log.v("Decompress", "Unzipping " + ze.getName());
                checkEntryPath(_targetLocation, ze.getName());

                if (ze.isDirectory()) {
                    _dirChecker(ze.getName(), _targetLocation);
                } else {

                    // create directory if not exist
                    _dirChecker(ze.getName(), _targetLocation);
                    // Removes an older file or folder tree at the path, so each extracted file
                    // replaces it.
                    deleteExistingFile(_targetLocation + ze.getName());

                    FileOutputStream fout = new FileOutputStream(_targetLocation + ze.getName());
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(zin);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fout);
                    try {
                        int count = 0;
                        while ((count = bufferedInputStream.read(buffer, 0, 1024)) >= 0) {
                            bufferedOutputStream.write(buffer, 0, count);
                        }

                        zin.closeEntry();
                    } finally {
                        bufferedOutputStream.close();
                    }
                }

            }
        } finally {
            zin.close();
        }
    }

    public interface OnFileUnCompressed {
        void onSuccessfullyUnCompressed();

        void onErrorInUnCompressingFile(Throwable e);
    }

    public interface ZipCallback {
        void onSuccess();

        void onProgress(int index, int total);

        void onError(Throwable e);
    }

}
