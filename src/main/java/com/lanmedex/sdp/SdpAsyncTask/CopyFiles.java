/*
 * Copies the bundled asset input.zip into SD_CARD_PATH and unpacks it there on an AsyncTask, then
 * reports the outcome on the main thread. extrackAssetToApplicationDirectory starts a CopyAssets
 * task. Its onPreExecute clears the two outcome flags and creates the folder, and doInBackground
 * copies and unpacks the archive. The unpack callbacks or a thrown exception set one of the flags,
 * which onPostExecute reads. A failure shows an alert through broadcasts, and a success calls the
 * EndCopyFiles listener. If neither flag is set when onPostExecute runs, nothing is reported.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.PreferenceUtils;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;
import com.lanmedex.sdp.util.UnCompressFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyFiles
{
  private static final String TAG = "COPY_FILES";
  private final Context mContext;
  /**
   * Set by the unpack error callback or by an exception in doInBackground, and read in
   * onPostExecute, where it takes priority over a success.
   */
  private boolean isError;
  /**
   * Set only by the unpack success callback; onPostExecute calls the listener only when this is
   * true and isError is false.
   */
  private boolean successfullyExtrated;
  /**
   * Has to be set before a successful run finishes, since onPostExecute calls it without a null
   * check.
   */
  private CopyFiles.EndCopyFiles endCopyFiles;

  public CopyFiles(Context context)
  {
    this.mContext = context;
  }

  public void setEndCopyFiles(CopyFiles.EndCopyFiles endCopyFiles)
  {
    this.endCopyFiles = endCopyFiles;
  }

  /**
   * Each call starts a new task, but the flags belong to this object, so onPreExecute resets them
   * for every run. The catch covers only starting the task; failures inside it are handled in
   * doInBackground.
   */
  public void extrackAssetToApplicationDirectory()
  {
    try
    {
      new CopyAssets().execute(new Void[0]);
    }
    catch (Throwable t)
    {
      SyncLogsHandler.writeSyncLogsToFile("Exception at line CopyFiles:45 : " + ExceptionHandler.getExceptionString(t));
      t.printStackTrace();
      Log.d("COPY_FILES", "doInBackground: Exception: " + ExceptionHandler.getExceptionString(t));
    }
  }

  /**
   * copyFile logs its own failures and does not throw, so the unpack step still runs after a
   * failed copy.
   */
  private void copyAssetsToLocalStorage()
    throws Throwable
  {
    new File(SdCardFilePaths.SD_CARD_PATH).mkdirs();

    copyFile("input.zip");

    String source = SdCardFilePaths.SD_CARD_PATH;

    UnCompressFile unCompressFile = new UnCompressFile();

    // The two callbacks record the outcome only in the flags; no result is returned from here.
    unCompressFile.unCompressFile(source + "/input.zip", source, new UnCompressFile.OnFileUnCompressed()
    {
      public void onSuccessfullyUnCompressed()
      {
        Log.d("COPY_FILES", "onSuccessfullyUnCompressed: ");
        // Removes the copied archive once it has been unpacked, so only the extracted files stay
        // in the folder.
        if (new File(SdCardFilePaths.SD_CARD_PATH + "input.zip").exists()) {
          FileUtil.deleteRecursive(new File(SdCardFilePaths.SD_CARD_PATH + "input.zip"));
        }
        CopyFiles.this.successfullyExtrated = true;
      }

      public void onErrorInUnCompressingFile(Throwable e)
      {
        SyncLogsHandler.writeSyncLogsToFile("Exception at line CopyFiles:73 : " + ExceptionHandler.getExceptionString(e));
        Log.d("COPY_FILES", "onErrorInUnCompressingFile: ");
        if (new File(SdCardFilePaths.SD_CARD_PATH + "input.zip").exists()) {
          FileUtil.deleteRecursive(new File(SdCardFilePaths.SD_CARD_PATH + "input.zip"));
        }
        CopyFiles.this.isError = true;
      }
    });
  }

  /**
   * Streams the asset to SD_CARD_PATH + filename in 1024-byte chunks until read returns -1.
   * Exceptions are logged and swallowed, so callers cannot tell that the copy failed.
   */
  private void copyFile(String filename)
  {
    AssetManager assetManager = this.mContext.getAssets();

    String newFileName = null;
    InputStream in = null;
    OutputStream out = null;
    try
    {
      Log.i("tag", "copyFile() " + filename);
      in = assetManager.open(filename);
      newFileName = SdCardFilePaths.SD_CARD_PATH + filename;
      out = new FileOutputStream(newFileName);

      byte[] buffer = new byte[1024];
      int read;
      while ((read = in.read(buffer)) != -1)
      {
        out.write(buffer, 0, read);
      }
      in.close();

      out.flush();
      out.close();
    }
    catch (Exception e)
    {
      SyncLogsHandler.writeSyncLogsToFile("Exception at line CopyFiles:108 : " + ExceptionHandler.getExceptionString(e));
      Log.e("tag", "Exception in copyFile() of " + newFileName);
      Log.e("tag", "Exception in copyFile() " + e.toString());
    }
    finally
    {
      // The streams are closed again here so they are released when an exception skips the closes
      // in the try block; errors from these closes are ignored.
      try
      {
        if (in != null) {
          in.close();
        }
      }
      catch (Exception ignored)
      {
      }
      try
      {
        if (out != null) {
          out.close();
        }
      }
      catch (Exception ignored)
      {
      }
    }
  }

  public static abstract interface EndCopyFiles
  {
    public abstract void endCopyFilesSuccessfully();
  }

  private class CopyAssets extends AsyncTask<Void, Void, Void>
  {
    private CopyAssets()
    {
    }

    /**
     * Runs on the main thread before doInBackground, so the flags are cleared before the
     * background work can set them.
     */
    protected void onPreExecute()
    {
      super.onPreExecute();
      CopyFiles.this.successfullyExtrated = false;
      CopyFiles.this.isError = false;

      File cacheDir = new File(SdCardFilePaths.SD_CARD_PATH);
      if (!cacheDir.exists()) {
        cacheDir.mkdirs();
      }
    }

    protected Void doInBackground(Void[] voids)
    {
      try
      {
        CopyFiles.this.copyAssetsToLocalStorage();
      }
      catch (Throwable t)
      {
        SyncLogsHandler.writeSyncLogsToFile("Exception at line CopyFiles:139 : " + ExceptionHandler.getExceptionString(t));
        Log.d("COPY_FILES", "doInBackground: Exception: " + ExceptionHandler.getExceptionString(t));
        // Any throwable from the copy or unpack marks the run as failed, so onPostExecute shows
        // the failure alert.
        CopyFiles.this.isError = true;
      }
      return null;
    }

    protected void onPostExecute(Void aVoid)
    {
      Log.d("COPY_FILES", "onPostExecute: ");
      // Checked first, so a run that set both flags is reported as a failure and the listener is
      // not called.
      if (CopyFiles.this.isError)
      {
        BroadcastUtils.sendDismissProgressDialogBroadcast(CopyFiles.this.mContext);
        BroadcastUtils.sendShowCustomDialogBroadcast(CopyFiles.this.mContext, CopyFiles.this.mContext.getString(R.string.Alert), CopyFiles.this.mContext.getString(R.string.Copying_Resource_failed));
        // Along with the failure alert, the stored versionCode preference is set to 0.
        PreferenceUtils.getDefaultInstance(CopyFiles.this.mContext).putInt("versionCode", 0);
      }
      else if (CopyFiles.this.successfullyExtrated)
      {
        CopyFiles.this.endCopyFiles.endCopyFilesSuccessfully();
      }
      super.onPostExecute(aVoid);
    }
  }
}
