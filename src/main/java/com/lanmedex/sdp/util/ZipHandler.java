/*
 * Packs files and folder trees into one zip, and unpacks archives into a folder. zip sets the
 * shared separator field for each input path before zipDir walks it. zipDir names every entry by
 * the part of its path after that separator, so the field must be set before each zipDir call.
 * unZip makes the target end in "/", checks each entry stays inside it, creates parent folders for
 * file entries and copies the bytes.
 */
package com.lanmedex.sdp.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipHandler {


    /**
     * Prefix stripped from file paths to form entry names. String.split treats it as a regular
     * expression, and the entry name is element [1]: separator "/sd/app/" on "/sd/app/logs/a.txt"
     * gives ["", "logs/a.txt"], so the entry is "logs/a.txt".
     */
    private String separator;

    public void zip(ArrayList<String> _files, String zipFileName, String separator) throws Throwable {

        // Creates the archive's parent folder: everything up to and including the last "/".
        FileUtil.createDirectoriesInSDCard(zipFileName.substring(0, zipFileName.lastIndexOf("/") + 1));

        FileOutputStream dest = new FileOutputStream(new File(zipFileName));
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));

        for (String directoryPath : _files) {
            if (separator != null) {
                this.separator = separator;
            } else {
                // Without an explicit separator the prefix is the input's parent path, so
                // "/sd/app/logs" gets separator "/sd/app/" and its entries start with "logs/".
                this.separator = directoryPath.substring(0, directoryPath.lastIndexOf("/") + 1);
            }
            zipDir(directoryPath, out);
        }

        // Closing the stream writes the archive's central directory and closes the underlying file
        // stream.
        out.close();
    }

    private void zipDir(String dir2zip, ZipOutputStream zos) throws Throwable {

        File zipDirectory = new File(dir2zip);
        // list() returns null for a plain file or on an I/O error, which the null check below
        // covers.
        String[] dirList = zipDirectory.list();
        byte[] readBuffer = new byte[2156];
        int bytesIn = 0;
        if (zipDirectory.isDirectory()) {
            // loop through dirList, and zip the files
            if (dirList != null)
                for (String aDirList : dirList) {
                    File f = new File(zipDirectory, aDirList);
                    if (!f.isDirectory()) {
                        String filePath = f.getPath();
                        FileInputStream fis = new FileInputStream(f);
                        ZipEntry anEntry = new ZipEntry(filePath.split(separator)[1]);
                        zos.putNextEntry(anEntry);
                        while ((bytesIn = fis.read(readBuffer)) != -1) zos.write(readBuffer, 0, bytesIn);
                        fis.close();
                    } else {
                        // Recursion adds entries only for files, so empty subfolders leave no
                        // entry in the archive.
                        zipDir(f.getPath(), zos);
                    }
                }
        } else {

            // A plain file given as input is stored as a single entry.
            FileInputStream fis = new FileInputStream(zipDirectory);
            ZipEntry anEntry = new ZipEntry(zipDirectory.getPath().split(separator)[1]);
            zos.putNextEntry(anEntry);
            while ((bytesIn = fis.read(readBuffer)) != -1) zos.write(readBuffer, 0, bytesIn);
            fis.close();
        }
    }

    private static void checkEntryPath(String targetLocation, String entryName) throws IOException {
        File base = new File(targetLocation + "x").getAbsoluteFile().getParentFile();
        String basePath = base.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String entryPath = new File(targetLocation + entryName).getCanonicalPath();
        if (!entryPath.equals(basePath) && !entryPath.startsWith(prefix)) {
            throw new IOException("Zip entry outside of target folder: " + entryName);
        }
    }

    private void _dirChecker(String dir, String _targetLocation) {
        File f = new File(_targetLocation + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    public void unZip(String _zipFile, String _targetLocation) throws Throwable {

        // create target location folder if not exist if is does not ends with file separator
        if (!_targetLocation.endsWith("/")) {
            // The trailing "/" makes checkEntryPath use the target itself as its base, and lets
            // entry names be appended directly.
            _targetLocation += "/";
        }
        FileUtil.createDirectoriesInSDCard(_targetLocation);

        FileInputStream fin = new FileInputStream(_zipFile);

        ZipInputStream zin = new ZipInputStream(fin);
        ZipEntry ze;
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
                String targetLocationForFile = _targetLocation + ze.getName();

                // Creates the folder holding this file, so files still extract when their
                // directory entries are missing or come later in the archive.
                FileUtil.createDirectoriesInSDCard(targetLocationForFile.substring(0, targetLocationForFile.lastIndexOf("/") + 1));

                FileOutputStream fout = new FileOutputStream(_targetLocation + ze.getName());
                BufferedInputStream bufferedInputStream = new BufferedInputStream(zin);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fout);
                int count = 0;
                while ((count = bufferedInputStream.read(buffer, 0, 1024)) >= 0) {
                    bufferedOutputStream.write(buffer, 0, count);
                }

                zin.closeEntry();
                // Only the output side is closed; closing the buffered input would close zin and
                // stop the entry loop.
                bufferedOutputStream.close();
            }

        }
        zin.close();
    }
}
