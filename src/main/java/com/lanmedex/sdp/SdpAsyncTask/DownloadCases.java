/*
 * Requests case data for a set of branch IDs through WebRequest. It writes the first element of
 * the returned list as JSON to AddTimeSheet.txt in the sync user's output folder. downloadCases
 * clears the static flags, makes sure that folder exists, and then posts a DownloadCaseRequest.
 * The response listener either writes the file and calls EndDownloadJobs, or passes an error
 * message to abortDownloadingTask. abortDownloadingTask sets Common.BackButtonAllow to true,
 * reloads the dashboard, clears pref_is_syncing and sets the error flag. It shows a dialog when
 * the message is not empty and always broadcasts the log message. The cancel flag is public and
 * static, so other code can set it while the request is in flight.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lanmedex.sdp.Downloader.WebRequest;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.DownloadCaseRequest;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.PreferenceUtils;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadCases
{
  private static final String TAG = "Download_Cases";
  private final Context mContext;
  private final JSONObject syncUserObject;
  private final String syncUserId;
  private DownloadCases.EndDownloadJobs endDownloadJobs;
  /**
   * Static, so it is shared by every instance and cleared by both the constructor and
   * downloadCases; it is checked only once a non-null response arrives.
   */
  public static boolean isDownloadingCanceled;
  /**
   * Set true by abortDownloadingTask and cleared at each start; because it is static, the last run
   * of any instance decides its value.
   */
  private static boolean isErrorOccureInDownloading;

  public DownloadCases(Context mContext, JSONObject syncUserObject)
  {
    this.mContext = mContext;
    this.syncUserObject = syncUserObject;
    this.syncUserId = Common.getString(this.syncUserObject, "UserID");
    isErrorOccureInDownloading = false;
    isDownloadingCanceled = false;
  }

  public void downloadCases(String branchesId)
  {
    isErrorOccureInDownloading = false;
    isDownloadingCanceled = false;

    // The output folder is named from the sync user's ID, so each user's files go to a separate
    // folder.
    File file = new File(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.getFolderNameOutput(this.syncUserId));
    if (!file.exists()) {
      try
      {
        FileUtil.createDirectoriesInSDCard(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.getFolderNameOutput(this.syncUserId));

        Thread.sleep(10L);
      }
      catch (Throwable e)
      {
        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadCases:73 : " + ExceptionHandler.getExceptionString(e));

        e.printStackTrace();
      }
    }
    try
    {
      DownloadCaseRequest downloadCaseRequest = new DownloadCaseRequest();
      // The branch IDs string is passed to the server as it was received, with no parsing.
      downloadCaseRequest.BranchesList = branchesId;

      new WebRequest(this.mContext).execute(
        1,
        DefaultValues.URL_DOWNLOAD_CASES, ArrayList.class, downloadCaseRequest,

        new Response.Listener<ArrayList>()
        {
          public void onResponse(ArrayList list)
          {
            Gson gson = new Gson();
            try
            {
              if (list != null)
              {
                // The request has already completed by now, so cancelling only stops the write. An
                // empty message suppresses the dialog, but "user canceled downloading" is still
                // broadcast as the log.
                if (DownloadCases.isDownloadingCanceled)
                {
                  Log.d("Download_Cases", "downloadMyTime: Canceled During iterating My Time 1");
                  DownloadCases.this.abortDownloadingTask("", "user canceled downloading");
                  return;
                }
                // The list goes through Gson and then org.json so its elements can be read as
                // JSONArray and JSONObject values. For example, a response of [[{...},{...}]]
                // writes "[{...},{...}]" to the file.
                String dataList = gson.toJson(list, ArrayList.class);

                JSONArray jsonArray = new JSONArray(dataList);

                // An empty list still counts as success, but no file is written, so any existing
                // AddTimeSheet.txt stays as it is.
                if (jsonArray.length() > 0)
                {
                  FileUtil.writeJsonFile(jsonArray.getJSONArray(0).toString(), SdCardFilePaths.getFolderPathOutput(DownloadCases.this.syncUserId) + "AddTimeSheet.txt");

                  DownloadCases.this.endDownloadJobs.endDownloadJobs();
                }
                else
                {
                  DownloadCases.this.endDownloadJobs.endDownloadJobs();
                }
              }
              else
              {
                // A null list is treated as a server connection failure, and the same text is used
                // for both the dialog and the log.
                DownloadCases.this.abortDownloadingTask(DownloadCases.this.mContext.getString(R.string.unable_to_conect_server), DownloadCases.this.mContext.getString(R.string.unable_to_conect_server));
              }

            }
            catch (Throwable t)
            {
              // Reached mainly when the first element is not itself a list. The code then checks
              // whether that element is a server reply object; for example,
              // [{"ID":"0","Message":"No branch"}] shows "No branch" and logs the raw JSON.
              SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadCases:116 : " + ExceptionHandler.getExceptionString(t));

              try
              {
                String dataList = gson.toJson(list, ArrayList.class);
                JSONArray jsonArray = new JSONArray(dataList);
                // "0.0" also matches because Gson turns an untyped JSON number 0 into the double
                // 0.0. If reading ID or Message throws, the catch below falls back to the generic
                // message.
                if ((jsonArray.length() > 0) && (Common.getString(jsonArray.getJSONObject(0), "ID").equalsIgnoreCase("0")) || Common.getString(jsonArray.getJSONObject(0), "ID").equalsIgnoreCase("0.0"))
                {
                  String message = Common.getString(jsonArray.getJSONObject(0), "Message");

                  if (!message.isEmpty())
                  {
                    DownloadCases.this.abortDownloadingTask(message, dataList);
                  }
                  else
                  {
                    DownloadCases.this.abortDownloadingTask(DownloadCases.this.mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(t), ExceptionHandler.getExceptionString(t));
                  }
                }
                else
                {
                  DownloadCases.this.abortDownloadingTask(DownloadCases.this.mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(t), ExceptionHandler.getExceptionString(t));
                }
              }
              catch (Throwable exception)
              {
                SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadCases:122 : " + ExceptionHandler.getExceptionString(exception));

                DownloadCases.this.abortDownloadingTask(DownloadCases.this.mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(t), ExceptionHandler.getExceptionString(t));
              }
            }
          }
        },
        new Response.ErrorListener()
        {
          // Picks user-facing text for each Volley error type and uses the same string for both
          // the dialog and the log. NoConnectionError, a subclass of NetworkError in Volley, is
          // tested first, though both get the same text. Errors of any other type use their
          // exception string.
          public void onErrorResponse(VolleyError error)
          {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadCases:142 : " + ExceptionHandler.getExceptionString(error));

            Log.e("error", error.toString());

            String message = null;

            if ((error instanceof NoConnectionError)) {
              message = DownloadCases.this.mContext.getString(R.string.network_connection_failed);
            } else if ((error instanceof ServerError)) {
              message = DownloadCases.this.mContext.getString(R.string.network_connection_failed);
            } else if ((error instanceof NetworkError)) {
              message = DownloadCases.this.mContext.getString(R.string.network_connection_failed);
            } else if ((error instanceof TimeoutError)) {
              message = DownloadCases.this.mContext.getString(R.string.timeout_exception_message);
            }
            else {
              message = ExceptionHandler.getExceptionString(error);
            }
            DownloadCases.this.abortDownloadingTask(message, message);
          }
        });
    }
    catch (Throwable e)
    {
      // Catches failures while building or sending the request, as opposed to failures reported
      // later through the listeners.
      SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadCases:163 : " + ExceptionHandler.getExceptionString(e));

      e.printStackTrace();

      Log.d("Download_Cases", "Exception occuured :" + ExceptionHandler.getExceptionString(e));

      abortDownloadingTask(this.mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(e), ExceptionHandler.getExceptionString(e));
    }
  }

  /**
   * An empty message skips the dialog. A null message makes equalsIgnoreCase throw, which the
   * catch logs, so the dialog is skipped. logMessage is broadcast in finally, so it goes out even
   * if an earlier step throws.
   */
  private void abortDownloadingTask(String message, String logMessage)
  {
    try
    {
      Common.BackButtonAllow = true;
      BroadcastUtils.sendReloadDashboardWebViewBroadcast(this.mContext);

      Log.d("Download_Cases", "abortDownloadingTask: logMessage: " + logMessage);

      // Clearing pref_is_syncing ends the sync state even though the download did not finish.
      PreferenceUtils.getDefaultInstance(this.mContext).putBoolean("pref_is_syncing", false);

      isErrorOccureInDownloading = true;

      if (!message.equalsIgnoreCase(""))
      {
        BroadcastUtils.sendShowCustomDialogBroadcast(this.mContext, this.mContext.getString(R.string.error), message);
      }
    }
    catch (Throwable t)
    {
      SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadCases:186 : " + ExceptionHandler.getExceptionString(t));
      t.printStackTrace();
    }
    finally
    {
      BroadcastUtils.sendLogErrorBroadcast(this.mContext, logMessage);
    }
  }

  /**
   * Has to be called before downloadCases, because the success path calls this listener without a
   * null check.
   */
  public void setEndDownloadJobs(DownloadCases.EndDownloadJobs endDownloadJobs)
  {
    this.endDownloadJobs = endDownloadJobs;
  }

  public static abstract interface EndDownloadJobs
  {
    public abstract void endDownloadJobs();
  }
}
