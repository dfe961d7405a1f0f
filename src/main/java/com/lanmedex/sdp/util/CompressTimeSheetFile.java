/*
 * Zips time sheet output files and folders for one sync user into a single archive. The
 * constructor fixes the user id. zip passes each given path through the recursive zipDir, which
 * names every entry by its path relative to the user's time sheet output folder. The nested
 * callback interface is declared, but zip reports failure only by throwing.
 */
package com.lanmedex.sdp.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/***
 * Compresses time sheet output files into a zip file
 *
 ***/

public class CompressTimeSheetFile {
    private static final int BUFFER = 1024;
    private final String syncUserId;
    private OnFileCompressed mFileCompressed;
    private File zipDir;

    /**
     * The id is final and set only here, so every zip call names entries against the same folder.
     */
    public CompressTimeSheetFile(String syncUserId) {
        this.syncUserId = syncUserId;
    }
    /**
     * Closing in finally ends the archive even after a failure partway through, and the exception
     * still reaches the caller; an existing target file is overwritten.
     */
    public void zip(String[] assetsApks, String zipFilePath) throws Throwable {
        FileOutputStream dest = new FileOutputStream(new File(zipFilePath));
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
        try {
            for (String filePath : assetsApks) {
                zipDir(filePath, out);
            }
        } finally {
            out.close();
        }
    }
    /**
     * Files become entries; subdirectories are recursed into and produce no entries themselves, so
     * empty ones are left out.
     */
    private void zipDir(String dir2zip, ZipOutputStream zos)
            throws Throwable {
        File zipDir = new File(dir2zip);
        String[] dirList = zipDir.list();
        byte[] readBuffer = new byte[BUFFER * 2 + 108];
        int bytesIn = 0;
        if (!zipDir.isDirectory()) {
            FileInputStream fis = new FileInputStream(zipDir);
            try {
                // Unlike CompressFile, the split pattern has no leading slash, so the name is
                // whatever follows the folder name plus "/". For example, ".../ts/x.csv" with
                // folder "ts" gives "x.csv"; if there is no match, index 1 throws.
                ZipEntry ze = new ZipEntry(zipDir.getPath().split(SdCardFilePaths.getFolderNameTimeSheetOutput(syncUserId) + "/")[1]);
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
                        ZipEntry ze = new ZipEntry(f.getPath().split(SdCardFilePaths.getFolderNameTimeSheetOutput(syncUserId) + "/")[1]);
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


    public interface OnFileCompressed {

        /**
         * Method is called when file is successfully compressed
         */
        void onSuccessfullyCompressed();

        /**
         * Method is called when any error occurs in compressing the file
         *
         * @param error
         */
        void onErrorInCompressingFile(Throwable error);
    }

}
