/*
 * Checks the server for a newer app version and asks the user to update. An AsyncTask shows a
 * non-cancelable spinner, then downloads a JSON file from the given URL into the temp folder as
 * versionupdate.txt. On the UI thread, onPostExecute reads "version" and "updatetype" from the
 * file's first object and compares the version with the installed versionName. For update type 1
 * or 2 it shows a dialog whose OK button sends an APK-install broadcast. The isError flag carries
 * the background outcome to onPostExecute, and the spinner is dismissed whatever the result.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerUpdateAvailable extends AsyncTask<String, String, String> {

    private ProgressDialog progressDialog;
    private AppCompatActivity  mContext;
    /**
     * Set only in doInBackground's catch; when true, onPostExecute skips parsing and only
     * dismisses the spinner.
     */
    private boolean isError=false;
    private String message="";
    private static final String TAG = "SERVER_UPDATE_AVAILABLE";

    public ServerUpdateAvailable(AppCompatActivity context) {
        this.mContext=context;
        progressDialog=new ProgressDialog(mContext);
        progressDialog.setMessage(mContext.getString(R.string.please_wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Show Progress Dialog
        if (progressDialog != null)
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
    }

    /**
     * Only urls[0] is used; calling execute with no arguments throws inside the try, which sets
     * isError.
     */
    protected String doInBackground(String... urls) {
        InputStream input = null;
        OutputStream output = null;
        try {

            URL url_ = new URL(urls[0]);
            // create the new connection
            URLConnection urlConnection = url_.openConnection();
            // 30000 ms, a 30-second limit on establishing the connection.
            urlConnection.setConnectTimeout(30000);
            // connect
            urlConnection.connect();
            urlConnection.getContentLength();
            // download the file
            input = new BufferedInputStream(url_.openStream(), 8192);
            File tempFolder = new File(SdCardFilePaths.SD_CARD_PATH + "temp");
            if (!tempFolder.exists()) {
                tempFolder.mkdirs();
            }
            Thread.sleep(10);
            // output file
            output = new FileOutputStream(SdCardFilePaths.SD_CARD_TEMP_PATH + "versionupdate.txt");
            byte data[] = new byte[1024];
            int count;
            // Copies the data in 1024-byte chunks. If the task is cancelled, the loop stops with a
            // partial file, and AsyncTask then calls onCancelled instead of onPostExecute, so that
            // file is not parsed here.
            while ((count = input.read(data)) != -1) {
                if (isCancelled()) {
                    break;
                }
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line ServerUpdateAvailable:101 : " + ExceptionHandler.getExceptionString(e));
            isError=true;
            message=e.getMessage();
            Log.d(TAG, "doInBackground: Exception: " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        } finally {
            // Both streams are closed again here so they are released even after an exception;
            // errors from closing are ignored.
            try { if (output != null) output.close(); } catch (Exception ignored) { }
            try { if (input != null) input.close(); } catch (Exception ignored) { }
        }
        // The result is always null; the outcome is carried by isError.
        return null;
    }

    protected void onPostExecute(String result) {
        try {
            if (!isError) {
            // The file must hold a JSON array whose first element is an object with "version" and
            // "updatetype". A missing key or an empty array throws and is caught below, so no
            // dialog appears.
            JSONArray jsonArray = FileUtil.readJsonFile(SdCardFilePaths.SD_CARD_TEMP_PATH, "versionupdate.txt");
            JSONObject jsonObject = null;
            jsonObject = jsonArray.getJSONObject(0);
            String versionUpdate = jsonObject.getString("version");
            final String updateType = jsonObject.getString("updatetype");
            String versionNumber = getApplicationVersion();
            // Any case-insensitive difference triggers the dialog, not only a higher version:
            // installed "1.2" against server "1.1" still prompts. An empty installed version,
            // which getApplicationVersion returns on failure, suppresses the prompt.
            if (!versionNumber.equalsIgnoreCase("") && !versionNumber.equalsIgnoreCase(versionUpdate)) {
                // Update types other than "1" or "2" show nothing.
                if(updateType.equalsIgnoreCase("1")||updateType.equalsIgnoreCase("2")) {
                    final Dialog dialog = new Dialog(mContext);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.messagedialog);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    TextView titleTxt = (TextView) dialog.findViewById(R.id.dialog_title);
                    titleTxt.setText(mContext.getResources().getString(R.string.Information_Title));
                    TextView messageTxt = (TextView) dialog.findViewById(R.id.dialog_info);
                    if (updateType.equalsIgnoreCase("1")) {
                        messageTxt.setText(mContext.getResources().getString(R.string.message3));
                    } else {
                        messageTxt.setText(mContext.getResources().getString(R.string.message3));
                    }
                    Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
                    // With the cancel button hidden, OK is the only visible way to close this
                    // dialog, because it cannot be cancelled or closed by touching outside.
                    cancel.setVisibility(View.GONE);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                dialog.dismiss();
                                // Update type "2" finishes the activity and ends the process.
                                if (updateType.equalsIgnoreCase("2"/*force update*/)) {
                                   mContext.finish();
                                    System.exit(0);
                                }
                            } catch (Throwable e) {
                                SyncLogsHandler.writeSyncLogsToFile("Exception at line ServerUpdateAvailable:149 : " + ExceptionHandler.getExceptionString(e));
                                e.printStackTrace();
                            }
                        }
                    });
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                             try {
                                dialog.dismiss();
                                // Passes the temp-folder APK path to the broadcast helper.
                                BroadcastUtils.sendDownloadApkBroadcast(mContext, SdCardFilePaths.SD_CARD_TEMP_PATH + "komserv.apk");

                            } catch (Throwable e) {
                                SyncLogsHandler.writeSyncLogsToFile("Exception at line ServerUpdateAvailable:170 : " + ExceptionHandler.getExceptionString(e));
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.show();
                }
            }
        }
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line ServerUpdateAvailable:212 : " + ExceptionHandler.getExceptionString(e));
            Log.d(TAG, "doInBackground: Exception: " + ExceptionHandler.getExceptionString(e));
        }finally {
            Log.d(TAG, "onPostExecute: dismiss dialog");
            // Runs whether parsing succeeded or failed. The field is set to null so a later call
            // does not try to dismiss the spinner again.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        super.onPostExecute(result);

    }

    /**
     * Returns the installed versionName, or an empty string when the package lookup fails; that
     * empty value keeps onPostExecute from prompting.
     */
    private String getApplicationVersion() {
        String versionName="";
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line ServerUpdateAvailable:232 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
        return versionName;
    }
}
