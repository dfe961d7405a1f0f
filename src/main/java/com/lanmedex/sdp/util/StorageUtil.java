/*
 * Reports free and total storage space as formatted text and turns the free space into a low-space
 * check. Each size helper reads block counts from StatFs for either the data partition or the
 * shared external storage root, multiplies them by the block size and passes the byte count to
 * formatSize. The external helpers fall back to the data partition when external storage is not
 * mounted. Apart from the constructor, only isSpaceLessThan50MB is public, and it parses the
 * formatted text back into a number.
 */
package com.lanmedex.sdp.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {

  public StorageUtil() {

  }

  /**
   * Only MEDIA_MOUNTED counts here; a read-only mount or any other state sends callers to the
   * internal fallback.
   */
  private static boolean externalMemoryAvailable() {
    return android.os.Environment.getExternalStorageState().equals(
        android.os.Environment.MEDIA_MOUNTED);
  }

  private static String getAvailableInternalMemorySize() {
    File path = Environment.getDataDirectory();
    StatFs stat = new StatFs(path.getPath());
    long blockSize, availableBlocks;
    // The long getters exist from API 18 on. Older releases use the int versions, which are
    // widened to long here, so the product below is computed in long arithmetic.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      blockSize = stat.getBlockSizeLong();
      availableBlocks = stat.getAvailableBlocksLong();
    } else {
      blockSize = stat.getBlockSize();
      availableBlocks = stat.getAvailableBlocks();
    }
    return formatSize(availableBlocks * blockSize);
  }

  private static String getTotalInternalMemorySize() {
    File path = Environment.getDataDirectory();
    StatFs stat = new StatFs(path.getPath());
    long blockSize, totalBlocks;
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      blockSize = stat.getBlockSizeLong();
      totalBlocks = stat.getBlockCountLong();
    } else {
      blockSize = stat.getBlockSize();
      totalBlocks = stat.getBlockCount();
    }
    return formatSize(totalBlocks * blockSize);
  }

  private static String getAvailableExternalMemorySize() {
    if (externalMemoryAvailable()) {
      File path = Environment.getExternalStorageDirectory();
      StatFs stat = new StatFs(path.getPath());
      long blockSize, availableBlocks;
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        blockSize = stat.getBlockSizeLong();
        availableBlocks = stat.getAvailableBlocksLong();
      } else {
        blockSize = stat.getBlockSize();
        availableBlocks = stat.getAvailableBlocks();
      }
      return formatSize(availableBlocks * blockSize);
    } else {
      // When external storage is not mounted, the result describes the data partition instead, and
      // callers cannot tell which one they got.
      return getAvailableInternalMemorySize();
    }
  }

  private static String getTotalExternalMemorySize() {
    if (externalMemoryAvailable()) {
      File path = Environment.getExternalStorageDirectory();
      StatFs stat = new StatFs(path.getPath());
      long blockSize, totalBlocks;
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        blockSize = stat.getBlockSizeLong();
        totalBlocks = stat.getBlockCountLong();
      } else {
        blockSize = stat.getBlockSize();
        totalBlocks = stat.getBlockCount();
      }
      return formatSize(totalBlocks * blockSize);
    } else {
      return getTotalInternalMemorySize();
    }
  }

  /**
   * Divides by 1024 at most twice, truncating each time, so MB is the largest unit. For example,
   * 1023 gives "1023", 1536 gives "1KB", 1572864 gives "1MB" and 64 GiB gives "65536MB". The
   * digits always come first, followed by the suffix, if any, with no space.
   */
  private static String formatSize(long size) {
    String suffix = null;

    if (size >= 1024) {
      suffix = "KB";
      size /= 1024;
      if (size >= 1024) {
        suffix = "MB";
        size /= 1024;
      }
    }

    StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

    if (suffix != null) resultBuffer.append(suffix);
    return resultBuffer.toString();
  }

  /**
   * A KB or bare byte result is always under 1 MB. Otherwise the MB suffix is stripped and the number is
   * compared against 100, so this returns true below 100 MB.
   */
  public static boolean isSpaceLessThan50MB() {
    String memoryLeft = getAvailableExternalMemorySize();
    if (memoryLeft.contains("KB") || !memoryLeft.contains("MB")) {
      return true;
    } else {
      // Parsing works because formatSize writes only digits before the suffix, so removing "MB"
      // leaves a plain integer.
      long intValue = Long.parseLong(memoryLeft.replace("MB", ""));
      if (intValue < 100) {
        return true;
      } else {
        return false;
      }
    }
  }

}
