/*
 * Static helpers for files under external-storage paths: reading a whole file into a string or
 * JSON array, overwriting or appending text, building nested folders, copying, moving and deleting
 * trees, Base64-encoding files and bitmaps, and saving decoded images. The readers call
 * createDirectoriesInSDCard before opening, so the folder chain exists first. Each move is
 * copyFileOrDirectory, which places the source inside the destination under its own name, then a
 * 100 ms pause, then deleteRecursive of the source. Many methods catch Throwable and only log it,
 * so failures show as empty results or missing files; writeLogFile, readDataFromFile,
 * copyFileOrDirectory, the File-based copyFile, encodeToBase64 and the two moveâ€¦ToRoot methods
 * pass errors to the caller.
 */
package com.lanmedex.sdp.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FileUtil {

    /**
     * Opens fileLocation + fileName, so fileLocation must end with a separator: "/sdcard/app/" and
     * "data.json" open "/sdcard/app/data.json". Text that parses as an array is returned as is, an
     * object comes back as a one-element array, and anything else, including a missing file, gives
     * an empty array.
     */
    public static JSONArray readJsonFile(String fileLocation, String fileName) {
        JSONArray jsonArray = new JSONArray();
        String value = "";
        try {
            // createDirectoriesInSDCard returns true whenever it does not throw, so this only
            // makes sure the folder chain exists before the open.
            if (createDirectoriesInSDCard(fileLocation)) {
                File file = new File(fileLocation + fileName);
                try {
                    FileInputStream inputStream = new FileInputStream(file);
                    final int BUFFER_SIZE = 1024;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    // available() only sizes the first buffer; ByteArrayOutputStream grows as the
                    // loop writes more.
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(inputStream.available());
                    int length;
                    while ((length = inputStream.read(buffer, 0, BUFFER_SIZE)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                    inputStream.close();
                    // toString decodes the bytes with the platform default charset.
                    value = outputStream.toString();
                    jsonArray = new JSONArray(value);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Exception", "JSON \t" + e.getMessage());
                    // The content may be a single object instead of an array
                    try {
                        // If the read itself failed, value is still the initial empty text, so
                        // this parse fails as well and the result is an empty array.
                        JSONObject jsonObject = new JSONObject(value);
                        jsonArray = new JSONArray();
                        jsonArray.put(jsonObject);
                    } catch (Exception e1) {
                        Log.e("Exception", "JSON \t" + e1.getMessage());
                        jsonArray = new JSONArray();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    /**
     * Replaces the file at jsonFilePath with jsonString in the platform default charset. The
     * parent folder must already exist; otherwise the open fails and is only logged.
     */
    public static void writeJsonFile(String jsonString, String jsonFilePath) {
        try {
            Log.d("INSIDE_DATA_OPERATIONS", "writeJsonFile: " + jsonFilePath);
            File file = new File(jsonFilePath);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream os = new FileOutputStream(file);
            // Closing in finally releases the handle even when the write throws.
            try {
                os.write(jsonString.getBytes());
            } finally {
                os.close();
            }
        } catch (Throwable e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * append true adds data after the existing content; false truncates the file first. A missing
     * parent folder or null data is logged, not thrown.
     */
    public static void writeTextFile(String data, String txtFilePath, boolean append) {
        try {
            File file = new File(txtFilePath);
            FileOutputStream os = new FileOutputStream(file, append);
            try {
                os.write(data.getBytes());
            } finally {
                os.close();
            }
        } catch (Throwable e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Same writing as writeTextFile, but every failure reaches the caller.
     */
    public static void writeLogFile(String txtString, String logFilePath, boolean append) throws Throwable {
        File file = new File(logFilePath);
        FileOutputStream os = new FileOutputStream(file, append);
        try {
            os.write(txtString.getBytes());
        } finally {
            os.close();
        }
    }

    /**
     * Always overwrites htmlFilePath; errors are logged only.
     */
    public static void writehtmlFile(String htmlString, String htmlFilePath) {
        try {
            File file = new File(htmlFilePath);
            FileOutputStream os = new FileOutputStream(file);
            try {
                os.write(htmlString.getBytes());
            } finally {
                os.close();
            }
        } catch (Throwable e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Creates the path one level at a time with mkdir, skipping empty or blank segments produced
     * by repeated or trailing slashes. For "/sdcard/app/data/" it checks "/sdcard/", then
     * "/sdcard/app/", then "/sdcard/app/data/". A failed mkdir is not reported, and the method
     * returns true in every case that does not throw.
     */
    public static boolean createDirectoriesInSDCard( String directory) {
        directory.replace("//", "/");
        String[] structureDutyFiles = directory.split("/");
        // split turns a leading slash into an empty first segment that the loop skips, so the
        // slash is put back here to keep an absolute path absolute.
        String buildForStructure = directory.startsWith("/") ? "/" : "";
        for (int currentFile = 0; currentFile < structureDutyFiles.length; currentFile++) {
            if (structureDutyFiles[currentFile].trim().compareTo("") != 0) {
                buildForStructure = buildForStructure + structureDutyFiles[currentFile] + "/";
                File newDir = new File(buildForStructure + "/");
                if (!newDir.exists())
                    newDir.mkdir();
            }
        }
        return true;
    }

    // READ DATA FROM FILE
    public static String readDataFromFile(String fileLocation, String fileName) throws Throwable {
        File file;
        String value = "";
        if (createDirectoriesInSDCard(fileLocation)) {
            file = new File(fileLocation + fileName);
            FileInputStream inputStream = new FileInputStream(file);
            final int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(inputStream.available());

            int length;
            while ((length = inputStream.read(buffer, 0, BUFFER_SIZE)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            inputStream.close();
            value = outputStream.toString();
        }
        return value;
    }

    /**
     * Children are deleted first because File.delete removes a directory only when it is empty. If
     * listFiles returns null for a folder, the loop throws inside the try, so that folder is left
     * in place and the error is only printed.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);

            fileOrDirectory.delete();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    //Move a file or directory into the recycle bin
    public static void moveToRecycle(String src, String fileName) {
        // Copies src into a folder named fileName, '_' and the current epoch seconds under the
        // recycle path, keeping src's own name inside it, then deletes src. For fileName "job" the
        // folder is "job_" followed by the seconds count.
        File recycle = new File(SdCardFilePaths.SD_CARD_PATH + "Recycle_Bin");
        if (!recycle.exists()) {
            recycle.mkdirs();
        }
        try {
            Log.d("REMOVE_FILES", "moveToRecycle: ");
            File srcFile = new File(src);
            if (srcFile.exists()) {
                Log.d("REMOVE_FILES", "moveToRecycle: Source Found");
                fileName = fileName + '_' + getTimeStamp();
                copyFileOrDirectory(src, SdCardFilePaths.SD_CARD_RECYCLE_PATH + fileName);
                // The delete runs only if the copy did not throw, because a failed copy jumps
                // straight to the catch and leaves src in place.
                Thread.sleep(100);
                File root = new File(src);
                deleteRecursive(root);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Whole seconds since the epoch, so two moves of the same fileName within one second use the
     * same recycle folder.
     */
    private static long getTimeStamp() {
        try {
            return System.currentTimeMillis() / 1000L;
        } catch (Throwable e) {
            return 0;
        }
    }

    //Copy files from source to destination path
    public static void moveToPath(String src, String destination) {
        File destinationDir = new File(destination);
        if (!destinationDir.exists()) {
            destinationDir.mkdirs();
        }
        try {
            File srcFile = new File(src);
            if (srcFile.exists()) {
                copyFileOrDirectory(src, destination + '/');
                Thread.sleep(100);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //move jobs output from Temp to root and then delete the Temp folder
    public static void moveJobsToRoot(String outputLocation_Temp) throws Throwable {
        File output = new File(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.getFolderNameOutput(outputLocation_Temp));
        if (!output.exists()) {
            output.mkdirs();
        }
        copyFileOrDirectory(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.getFolderNameOutputTemp((outputLocation_Temp)) + "/"
                + SdCardFilePaths.getFolderNameOutput(outputLocation_Temp), SdCardFilePaths.SD_CARD_PATH);
        Thread.sleep(100);
        File myDirectory = new File(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.getFolderNameOutputTemp(outputLocation_Temp));
        deleteRecursive(myDirectory);

    }

    //moving timesheet output from Temp to root and then deleting the Temp folder
    public  static void moveTimeSheetsToRoot(String outputLocation_Temp) throws Throwable {
        File output = new File(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.getFolderNameOutput(outputLocation_Temp));
        if (!output.exists()) {
            output.mkdirs();
        }
        copyFileOrDirectory(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.getFolderNameOutputTimeSheetTemp((outputLocation_Temp)) + "/"
                + SdCardFilePaths.getFolderNameOutput(outputLocation_Temp), SdCardFilePaths.SD_CARD_PATH);
        Thread.sleep(100);
        File myDirectory = new File(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.getFolderNameOutputTimeSheetTemp(outputLocation_Temp));
        deleteRecursive(myDirectory);
    }

    /**
     * Puts src inside dstDir under src's own name and recurses per child, so "/x/job" copied to
     * "/y" ends up as "/y/job/â€¦". Folders are created only by copyFile as files are written, so
     * an empty source folder produces nothing at the destination.
     */
    public static void copyFileOrDirectory(String srcDir, String dstDir) throws Throwable {
        File src = new File(srcDir);
        File dst = new File(dstDir, src.getName());
        if (src.isDirectory()) {
            String files[] = src.list();
            for (String file : files) {
                String src1 = (new File(src, file)).getPath();
                String dst1 = dst.getPath();
                copyFileOrDirectory(src1, dst1);
            }
        } else {
            copyFile(src, dst);
        }
    }

    /**
     * Creates missing parent folders, then copies the whole source into destFile through file
     * channels. The FileOutputStream truncates any earlier content of destFile.
     */
    public static void copyFile(File sourceFile, File destFile) throws Throwable {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();
        if (!destFile.exists())
            destFile.createNewFile();
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            // Both channels are closed even when opening or transfer fails; destination stays null
            // if opening the source throws.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Renames the file to its path plus the current milliseconds, then deletes the renamed file.
     * It returns true only when both steps succeed. If the rename fails, the delete targets a path
     * that does not exist and the result is false.
     */
    public static boolean renameDeleteFile(File fileName) {
        File newFileName = new File(fileName.getAbsolutePath() + System.currentTimeMillis());
        boolean successRename = fileName.renameTo(newFileName);
        boolean successDelete = newFileName.delete();
        boolean result = successRename && successDelete ? true : false;
        Log.e("SecureAction", "Deleting " + fileName + " delete(): " + result);
        return result;
    }

    //Copy from sourcePath to destinationPath
    public static void copyFile(String sourcePath, String destinationPath) {
        File source = new File(sourcePath);
        File dest = new File(destinationPath);
        try {
            if (dest.exists()) {
                boolean del = dest.delete();
                Log.d("TAG", "copyFile: " + del);
            }
            FileUtils.copyFile(source, dest);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //check is file exits in sdcard
    public static boolean isFileExist(String fileName) {
        try {
            File file = new File(fileName);
            if (file.exists()) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            Log.i("Exception_InIsFileExist", e.getMessage());
            return false;
        }
    }

    //get file Base64 from path

    public static String getFileBase64(String pathFile) {

        File file = new File(pathFile);
        String base64ImageData = "";

        if (file.exists()) {

            try {
                InputStream inputStream = new FileInputStream(file.getAbsolutePath());
                byte[] buffer = new byte[10240];
                int len = 0;
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                Base64OutputStream b64;
                b64 = new Base64OutputStream(output, Base64.DEFAULT);
                while ((len = inputStream.read(buffer)) != -1) {
                    b64.write(buffer, 0, len);
                }
                inputStream.close();
                // b64 must be closed before output is read, because closing writes the final
                // padded block.
                b64.close();
                base64ImageData = output.toString();
            } catch (Throwable e) {
                Log.e("File into Base64 ", e.getMessage());
                e.printStackTrace();
            }
        }
        return base64ImageData;
    }

    //converts given filepath to Base64 String
    public static String getImageFromPath(String filePath) {
        String encodedBitmap = "";
        try {
            File imgFile = new File(filePath);
            if (imgFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                encodedBitmap = encodeToBase64(bitmap, Bitmap.CompressFormat.PNG, 100);
                // Removes the line breaks that Base64.DEFAULT inserts, so the result is a single
                // line.
                encodedBitmap = encodedBitmap.replace("\n", "").replace("\r", "").trim();
            }
        } catch (Throwable e) {

        }
        return encodedBitmap;
    }

    //e.g. encodeToBase64(yourBitmap, Bitmap.CompressFormat.JPEG, 8)
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) throws Throwable {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    //Save Image Taken from Drawing to SDCARD
    public static void saveImageToDevice(String image, String location, String imageName, String outputLocation) {
        FileOutputStream out = null;
        Bitmap bp = null;
        File createFolder;
        try {
            createFolder = new File(SdCardFilePaths.getFolderPathOutput(outputLocation) + location);
            if (!createFolder.exists()) {
                createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutput(outputLocation) + location);
            }
            // With no comma, indexOf gives -1, and -1 + 1 = 0, so the whole string is decoded.
            byte[] dataBaseImage = Base64.decode(image.substring(image.indexOf(",") + 1), Base64.DEFAULT);
            bp = BitmapFactory.decodeByteArray(dataBaseImage, 0, dataBaseImage.length);
            File file = new File(createFolder, imageName);
            out = new FileOutputStream(file);
            // Compress image to file stream
            bp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("Exception in ENCODE", e.getMessage());
        } finally {
            // The stream is closed in finally, so a failed decode or compress does not leave the
            // file handle open.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies src into the pictures directory plus destination, keeping src's name. It then asks
     * the media scanner to index the copy and deletes src. The delete is skipped if the copy
     * throws.
     */
    public static void saveActualResolutionImage(Context context, String src, String destination) {
        try {
            destination = SdCardFilePaths.DEFAULT_ANDROID_PICTURES_DIRECTORY + "/" + destination;

            //Move Image from source to destination
            copyFileOrDirectory(src, destination);
            File file = new File(src);
            String filename = file.getName();

            //Show Image in Gallery
            scanNewCapturedImageForGallery(context, destination, filename);

            //Delete the source directory
            File root = new File(src);
            deleteRecursive(root);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //Scan the file in gallery
    public static void scanNewCapturedImageForGallery(Context context, String destination, String filename) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(destination));
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + destination)));
            }

            //Make file visible in gallery
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(destination + '/' + filename));
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
