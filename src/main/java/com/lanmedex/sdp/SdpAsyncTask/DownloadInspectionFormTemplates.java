/*
 * Synchronises inspection-form templates with the server for one sync user. callApiSyncTemplates
 * reads the local template summary file, sends the newest stored timestamp in a JSON POST, and on
 * HTTP 200 passes the body to saveTemplatesData. That method builds each non-deleted template's
 * HTML by placing the downloaded HTML between local top and bottom fragments, saves its JSON
 * report beside it in a temp folder, and then, unless the shared cancel flag is set, prunes
 * deleted templates, copies the temp folder into the forms folder and rewrites the summary file.
 * Failures inside the sync are caught and stored in errorMessage and errorLogMessage, which the
 * caller reads through the getters after the call.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.inspectionform.InspectionFormResponse;
import com.lanmedex.sdp.Models.inspectionform.InspectionFormTemplateRequest;
import com.lanmedex.sdp.Models.inspectionform.InspectionFormTemplateResponse;
import com.lanmedex.sdp.Models.inspectionform.InspectionFormTemplateSummary;
import com.lanmedex.sdp.Models.techcalendar.UploadTecTasksResponseModel;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.StorageUtil;
import com.lanmedex.sdp.util.SyncLogsHandler;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class DownloadInspectionFormTemplates {
    private static final String TAG = DownloadInspectionFormTemplates.class.getSimpleName();
    private final Context mContext;
    private final Gson mGson;
    private final JSONObject syncUserObject;
    private final String syncUserId;
    /**
     * Folder that holds the template summary file; the same input folder is also the parent of
     * inspectionFormOutputFolder, where the finished templates end up.
     */
    private final String outputFolderInspectionFormSummary;
    /**
     * JSON array of InspectionFormTemplateSummary; saveTemplatesData writes it and each sync reads
     * it back to find the newest timestamp to send.
     */
    private final String inspFormTemplateTxtPath;
    /**
     * outputUserIdFolder is the per-user output folder whose IFTemplates subfolder is pruned of
     * deleted templates; tempOutputIFTemplateDataFolder is a staging folder that is wiped and
     * refilled on every sync before its content is copied out.
     */
    private final String outputUserIdFolder, tempOutputIFTemplateDataFolder;
    /**
     * Must already contain InspectionFormTop.html and InspectionFormBottom.html before any
     * download, and receives the staged .html/.json pairs.
     */
    private final String inspectionFormOutputFolder;
    private final DownloadFileOrImage mDownloadFileOrImage;
    /**
     * Empty strings mean no error was recorded; onErrorOccurred overwrites both together, and
     * nothing in this class clears them again.
     */
    private String errorMessage = "", errorLogMessage = "";

    /**
     * Derives every path once from SdCardFilePaths.SD_CARD_PATH and the sync user's UserID, so an
     * instance is bound to that user.
     */
    public DownloadInspectionFormTemplates(Context mContext, JSONObject syncUserObject) {
        this.mContext = mContext;
        mGson = new Gson();
        this.syncUserObject = syncUserObject;
        syncUserId = Common.getString(syncUserObject, "UserID");
        outputFolderInspectionFormSummary = SdCardFilePaths.SD_CARD_PATH + "input";
        inspFormTemplateTxtPath = outputFolderInspectionFormSummary + "/" + "IFTemplates.txt";
        outputUserIdFolder = SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.getFolderNameOutput(syncUserId);
        tempOutputIFTemplateDataFolder = SdCardFilePaths.SD_CARD_PATH + "temp/IFTemplates";
        inspectionFormOutputFolder = SdCardFilePaths.SD_CARD_PATH + "input" +
                "/" + "Forms";
        mDownloadFileOrImage = new DownloadFileOrImage(mContext);
    }


    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorLogMessage() {
        return errorLogMessage;
    }

    /**
     * Runs the whole template sync; its results are files on storage, and the only signal of
     * failure is the error fields, which a successful run leaves untouched.
     */
    public void callApiSyncTemplates() {

        // Checked before any dialog or network call, so a full device stops the sync with a
        // localized message and a fixed log text.
        if (StorageUtil.isSpaceLessThan50MB()) {
            onErrorOccurred(mContext.getString(R.string.low_storage), "low storage");
            return;
        }

        try {
            BroadcastUtils.sendShowInfoDialogBroadcast(mContext, mContext.getString(R.string.downloading_insp_templates) + "<br/>" +
                    mContext.getString(R.string.please_wait_for_sync_process), "", "downloading_job", "06/15");

            // Runs after the info dialog is shown, so the dialog appears even when the server
            // cannot be reached.
            if (!Common.isServerAccessible(mContext)) {
                onErrorOccurred(mContext.getString(R.string.network_connection_failed), "");
                return;
            }
            InspectionFormTemplateRequest request = new InspectionFormTemplateRequest();

            // A missing or empty summary file yields null, which takes the else branch and sends
            // the timestamp "0" as the baseline.
            ArrayList<InspectionFormTemplateSummary> templateSummaryList = getInspectionFormTemplateSummaryList();
            if (templateSummaryList != null && templateSummaryList.size() > 0) {
                request.templateDates = new ArrayList<>();
                // Only the template with the highest timestamp is kept,
                // so the array holds a single entry when it is not empty
                for (InspectionFormTemplateSummary singleSummary :
                        templateSummaryList) {
                    if (request.templateDates.isEmpty()) {
                        request.templateDates.add(new InspectionFormTemplateRequest.TemplateDates(singleSummary.Timestamp));
                    } else {
                        // Timestamps are compared as longs, so a non-numeric value throws
                        // NumberFormatException into the outer Throwable catch. Example: summaries
                        // with 1700, 1900 and 1800 leave only 1900 in the request.
                        long dateInRequestList = Long.parseLong(request.templateDates.get(0).TimeStamp);
                        long dateInSummaryList = Long.parseLong(singleSummary.Timestamp);
                        if (dateInSummaryList > dateInRequestList) {
                            request.templateDates.clear();
                            request.templateDates.add(new InspectionFormTemplateRequest.TemplateDates(singleSummary.Timestamp));
                        }
                    }
                }
            } else {
                request.templateDates = new ArrayList<>();
                request.templateDates.add(new InspectionFormTemplateRequest.TemplateDates("0"));
            }


            StringBuffer responseStringBuffer = null;
            String targetURL = DefaultValues.URL_INSPECTION_FORM_SYNC_TEMPLATES;
            URL url = new URL(targetURL);
            // The finally block disconnects even when writing the body or reading the reply
            // throws.
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            try {
            con.setRequestMethod("POST");
            // Allows 30 s to connect and 180 s to read the reply.
            con.setConnectTimeout(30000);
            con.setReadTimeout(180000);
            con.setRequestProperty("User-Agent", "Android");
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            con.setDoOutput(true);
            OutputStream os = con.getOutputStream();
            // The body is Gson's serialisation of the request, encoded as UTF-8 to match the
            // Content-Type header.
            byte[] input = mGson.toJson(request).getBytes("UTF-8");
            os.write(input, 0, input.length);
            os.close();

            // Only a 200 fills responseStringBuffer; every other code records an error and leaves
            // it null, so saveTemplatesData is skipped.
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) { // success
                System.out.println("\nSending 'GET' request to URL : " + targetURL);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(
                        con.getInputStream()));
                String inputLine;
                responseStringBuffer = new StringBuffer();

                // readLine drops line breaks, so the body is joined into one line; JSON parsing is
                // not affected.
                while ((inputLine = in.readLine()) != null) {
                    responseStringBuffer.append(inputLine);
                }
                in.close();
            } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                onErrorOccurred(mContext.getString(R.string.timeout_exception_message), mContext.getString(R.string.timeout_exception_message));
            } else if (con.getErrorStream() == null) {
                onErrorOccurred("HTTP error " + responseCode, "HTTP error " + responseCode);
            } else { // fail

                BufferedReader in = new BufferedReader(new InputStreamReader(
                        con.getErrorStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                // The raw error body is stored unparsed as both messages.
                onErrorOccurred(response.toString(), response.toString());
            }
            } finally {
                con.disconnect();
            }
            // Safe to use after disconnect because the whole body is already buffered in memory.
            if (responseStringBuffer != null) {
                String uploadResponse = responseStringBuffer.toString();
                Log.d(TAG, "callApiSyncTemplates: uploadResponse: " + uploadResponse);
                saveTemplatesData(uploadResponse);
            }
        } catch (SocketTimeoutException tex) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadInspectionFormTemplates:199 : " + ExceptionHandler.getExceptionString(tex));
            onErrorOccurred(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(tex));
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadInspectionFormTemplates:202 : " + ExceptionHandler.getExceptionString(e));
            onErrorOccurred(ExceptionHandler.getExceptionString(e), e.toString());
        }
    }

    private void onErrorOccurred(String errorMessage, String errorLogMessage) {
        this.errorMessage = errorMessage;
        this.errorLogMessage = errorLogMessage;
    }

    /**
     * Parses the response as a JSON array of ResponseViewModel and returns the first element's
     * Message; a null Message gives "", and an empty array or unparsable text throws into the
     * catch, which also returns "".
     */
    private String getErrorMessageIfAny(String response) {
        try {
            ArrayList<UploadTecTasksResponseModel.ResponseViewModel> responseViewModels =
                    (ArrayList<UploadTecTasksResponseModel.ResponseViewModel>) mGson.fromJson(response,
                            new TypeToken<ArrayList<UploadTecTasksResponseModel.ResponseViewModel>>() {
                            }.getType());
            if (responseViewModels.get(0).Message != null)
                return responseViewModels.get(0).Message;
            else return "";
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadInspectionFormTemplates:234 : " + ExceptionHandler.getExceptionString(e));
            return "";
        }
    }

    /**
     * Merges the server's template summaries into the local list: each changed template is
     * downloaded to the temp folder and replaces any old entry with the same Id, and only when not
     * cancelled are files committed and the summary rewritten. A cancel partway through leaves the
     * temp folder partly filled and the summary file unchanged.
     */
    private void saveTemplatesData(String uploadResponse) throws Throwable {

        // Read again here; null becomes an empty list so that new templates can be appended to it.
        ArrayList<InspectionFormTemplateSummary> templateSummaryList = getInspectionFormTemplateSummaryList();
        if (templateSummaryList == null) {
            templateSummaryList = new ArrayList<>();
        }

        // If Gson yields null or the summaries are empty, no downloads happen, but the commit step
        // still runs and rewrites the summary file with the old list.
        InspectionFormTemplateResponse inspectionTemplateResponse = mGson.fromJson(uploadResponse,
                InspectionFormTemplateResponse.class);

        // Recreate the temp folder, removing any old content
        if (FileUtil.isFileExist(tempOutputIFTemplateDataFolder)) {
            File tempFolderOutputIFTemplateData = new File(tempOutputIFTemplateDataFolder);
            FileUtil.deleteRecursive(tempFolderOutputIFTemplateData);
        }
        FileUtil.createDirectoriesInSDCard(tempOutputIFTemplateDataFolder);

        // Ids the server flags as Deleted; collected during the loop and removed from the summary
        // after it.
        ArrayList<String> templateIdsToDelete = new ArrayList<>();

        if (inspectionTemplateResponse != null &&
                inspectionTemplateResponse.templateSummaries != null &&
                inspectionTemplateResponse.templateSummaries.size() > 0) {

            // Showing progress bar
            BroadcastUtils.sendShowProgressDialogBroadcast(mContext,
                    mContext.getString(R.string.downloading_templates),
                    inspectionTemplateResponse.templateSummaries.size(), 0, true, "downloading_job",
                    "06/15");

            // Counts only templates that reach the download, because deleted ones and rejected
            // paths continue before it is incremented.
            int loopIndex = 0;
            // Download html and json files separately
            for (InspectionFormTemplateSummary singleTemplateSummary :
                    inspectionTemplateResponse.templateSummaries) {

                // Static flag shared with DownloadJobsAsyncTask and checked once per template, so
                // a template already being downloaded still finishes.
                if (DownloadJobsAsyncTask.isDownloadingCanceled) break;
                // Add to delete if template is deleted
                if (singleTemplateSummary.Deleted) {
                    templateIdsToDelete.add(singleTemplateSummary.Id);
                    continue;
                }
                String fileToPath = tempOutputIFTemplateDataFolder + "/"
                        + singleTemplateSummary.Id;
                // Skips an Id whose canonical path would leave the temp folder, for example one
                // containing "../"; such a template is neither downloaded nor added to the
                // summary.
                if (!isInsideFolder(tempOutputIFTemplateDataFolder, fileToPath)) {
                    continue;
                }

                // HTML status text with each part left out when null. Example: ModelName "A1",
                // SerialStart "100", SerialEnd null gives "<b>A1 100</b>" after the heading.
                String msg = mContext.getString(R.string.downloading_insp_templates)
                        + "<br><b>"
                        + (singleTemplateSummary.ModelName != null ? singleTemplateSummary.ModelName : "")
                        + (singleTemplateSummary.SerialStart != null ? (" " + singleTemplateSummary.SerialStart) : "")
                        + (singleTemplateSummary.SerialEnd != null ? (" - " + singleTemplateSummary.SerialEnd) : "") +
                        "</b>";

                // Updateing progress bar
                BroadcastUtils.sendProgressUpdateBroadcast(mContext, null, msg,
                        inspectionTemplateResponse.templateSummaries.size(), loopIndex++,
                        true, "downloading_job", "06/15");


                // Each template's HTML and JSON report are fetched from paths built from its Id.
                String urlHtml = "https://templates-storage.example/inspection-templates/"
                        + singleTemplateSummary.Id + "/form.html";

                URL urlHTML = new URL(urlHtml);

                BufferedReader inTop = null;
                FileInputStream fisTop = null, fisBot = null;
                BufferedInputStream in = null, inJ = null;
                FileOutputStream fout = null, foutJ = null;
                // There is no catch here, so any failure while opening or copying the remote or
                // local files leaves saveTemplatesData once the finally has closed the streams,
                // which ends the whole sync rather than just this template.
                try {
                // Read data and combine it from top and bottom template
                inTop = new BufferedReader(new InputStreamReader(urlHTML.openStream()));

                // Every template is wrapped in these fragments; if either file is missing,
                // FileInputStream throws FileNotFoundException and the sync stops.
                File fileTop = new File(inspectionFormOutputFolder + "/" + "InspectionFormTop.html");
                File fileBottom = new File(inspectionFormOutputFolder + "/" + "InspectionFormBottom.html");

                fisTop = new FileInputStream(fileTop);
                fisBot = new FileInputStream(fileBottom);
                in = new BufferedInputStream(urlHTML.openStream());

                // Written in the order top fragment, remote HTML, bottom fragment;
                // FileOutputStream truncates an existing file, so the file is replaced rather than
                // appended to.
                File htmlFile = new File(fileToPath + ".html"); // the File to save to
                if (!htmlFile.exists())
                    htmlFile.createNewFile();
                fout = new FileOutputStream(htmlFile);

                // One 1 KB buffer is reused by all four copy loops, including the JSON one.
                final byte data[] = new byte[1024];
                int count;
                //write the top html file
                while ((count = fisTop.read(data)) != -1) {
                    fout.write(data, 0, count);
                }
                //write the html
                while ((count = in.read(data)) != -1) {
                    fout.write(data, 0, count);
                }
                //write the bottom html
                while ((count = fisBot.read(data)) != -1) {
                    fout.write(data, 0, count);
                }

                // Closing here flushes the HTML file before the JSON download starts; the later
                // closeQuietly calls then have no effect, per the Closeable contract for already
                // closed streams.
                fisTop.close();
                inTop.close();
                in.close();
                fisBot.close();
                fout.close();

                String urlJson = "https://templates-storage.example/inspection-templates/"
                        + singleTemplateSummary.Id + "/report.json";

                URL urlJ = new URL(urlJson);
                inJ = new BufferedInputStream(urlJ.openStream());

                // The report is saved as <Id>.json next to <Id>.html in the temp folder.
                File jsonFile = new File(fileToPath + ".json"); // the File to save to
                if (!jsonFile.exists())
                    jsonFile.createNewFile();
                foutJ = new FileOutputStream(jsonFile);

                int countJ;
                //write the json
                while ((countJ = inJ.read(data)) != -1) {
                    foutJ.write(data, 0, countJ);
                }

                inJ.close();
                foutJ.close();
                } finally {
                    closeQuietly(fisTop);
                    closeQuietly(inTop);
                    closeQuietly(in);
                    closeQuietly(fisBot);
                    closeQuietly(fout);
                    closeQuietly(inJ);
                    closeQuietly(foutJ);
                }

                // Remove template with the same Id
                for (InspectionFormTemplateSummary singleOldTemplateJobSummary : templateSummaryList) {
                    if (singleOldTemplateJobSummary != null && singleOldTemplateJobSummary.Id != null) {
                        if (singleOldTemplateJobSummary.Id.equals(singleTemplateSummary.Id)) {
                            templateSummaryList.remove(singleOldTemplateJobSummary);
                            break;
                        }
                    }
                }
                // Add the downloaded template to Summary
                templateSummaryList.add(singleTemplateSummary);
            }
        }

        // The commit phase runs only when the cancel flag is clear, so a cancelled sync leaves the
        // forms folder and the summary file as they were.
        if (!DownloadJobsAsyncTask.isDownloadingCanceled) {

            //region Removing the templates marked as deleted from the local summary

            ArrayList<InspectionFormTemplateSummary> deletedTemplates = new ArrayList<>();
            // Matching entries are gathered first and removed in a second loop, so the summary
            // list is not changed while it is being iterated.
            if (templateIdsToDelete.size() > 0) {
                for (InspectionFormTemplateSummary singleTemplate :
                        templateSummaryList) {
                    if (templateIdsToDelete.contains(singleTemplate.Id))
                        deletedTemplates.add(singleTemplate);
                }
                for (InspectionFormTemplateSummary singleTemplateToDelete :
                        deletedTemplates) {
                    templateSummaryList.remove(singleTemplateToDelete);
                    //region Deleteing files

                    String templatesFolder = outputUserIdFolder + "/" + "IFTemplates";
                    // Deletes the template's folder under the user's output IFTemplates folder,
                    // but only when the Id resolves inside that folder and the path exists.
                    String currentTemplatePath = templatesFolder + "/" + singleTemplateToDelete.Id;
                    if (isInsideFolder(templatesFolder, currentTemplatePath)
                            && FileUtil.isFileExist(currentTemplatePath)) {
                        File selectedCurrentJobFolder = new File(currentTemplatePath);
                        FileUtil.deleteRecursive(selectedCurrentJobFolder);
                    }
                    //endregion
                }
            }
            //endregion

            // Copy files from temp to desired folder
            FileUtil.copyFileOrDirectory(tempOutputIFTemplateDataFolder,
                    inspectionFormOutputFolder);

            // Creating input folder from SD card for storing InspectionForm template summary
            // if folder not Exist
            if (!FileUtil.isFileExist(outputFolderInspectionFormSummary)) {
                FileUtil.createDirectoriesInSDCard(outputFolderInspectionFormSummary);
            }

            // Write Json data to Text file for template Summary
            FileUtil.writeTextFile(mGson.toJson(templateSummaryList),
                    inspFormTemplateTxtPath, false);
        }


    }

    /**
     * Null-tolerant close for finally blocks; the IOException is swallowed so that one failed
     * close neither skips the remaining closes nor hides an earlier exception.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Resolves both paths canonically and requires the target to start with the base plus a
     * separator, so the base itself and siblings such as "IFTemplates2" are rejected. Example:
     * "temp/IFTemplates/../x" resolves to "temp/x" and returns false. getCanonicalPath can throw
     * IOException, which the caller sees.
     */
    private static boolean isInsideFolder(String baseFolder, String path) throws IOException {
        String base = new File(baseFolder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * Returns true when any saved inspection form of the user refers to templateId. It walks
     * root/installFolder/serialFolder/serialFolder.txt, parses that file's JSON as a Form and
     * compares TemplateId ignoring case. Any exception, such as a null listFiles result or a null
     * TemplateId, is logged and gives false.
     */
    private boolean jobExists(String templateId) {

        try {
            String localSavedInspectionForms = SdCardFilePaths.getFolderPathOutputInspectionForm(syncUserId);
            File folder = new File(localSavedInspectionForms);
            if (!folder.exists()) {
                return false;
            } else {
                File[] files = folder.listFiles(); // taking all the first layer folders.
                if (files.length < 1) return false;

                for (File installFolder : files) {
                    if (installFolder.isDirectory()) {
                        String serialNoFolderPath = localSavedInspectionForms + "/" + installFolder.getName();
                        File folderSerialCodes = new File(serialNoFolderPath);
                        File[] individualSerialNoFolders = folderSerialCodes.listFiles();
                        if (individualSerialNoFolders.length > 0) {
                            for (File singleSerialNoOrFolderName : individualSerialNoFolders) {
                                if (!singleSerialNoOrFolderName.getName().isEmpty() && singleSerialNoOrFolderName.isDirectory()) {
                                    String currentDir = serialNoFolderPath + "/" + singleSerialNoOrFolderName.getName();
                                    String txtFileName = currentDir + "/" + singleSerialNoOrFolderName.getName() + ".txt";
                                    File txtFile = new File(txtFileName);
                                    if (txtFile.exists()) {
                                        // Only the first element of the file's JSON array is
                                        // checked.
                                        JSONObject singleForm = FileUtil.readJsonFile(serialNoFolderPath + "/" + singleSerialNoOrFolderName.getName() + "/",
                                                singleSerialNoOrFolderName.getName() + ".txt").getJSONObject(0);
                                        InspectionFormResponse.Form form = new Gson().fromJson(
                                                singleForm.toString(), InspectionFormResponse.Form.class);

                                        if (form.TemplateId.equalsIgnoreCase(templateId)) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        } catch (Exception ex) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadInspectionFormTemplates:472 : " + ExceptionHandler.getExceptionString(ex));
            return false;
        }
        return false;
    }

    /**
     * Returns null when the file is missing or empty; callers treat null as having no stored
     * templates.
     */
    private ArrayList<InspectionFormTemplateSummary> getInspectionFormTemplateSummaryList() throws Throwable {
        if (FileUtil.isFileExist(inspFormTemplateTxtPath)) {
            String oldTemplateSummaryJson = FileUtil.readDataFromFile(outputFolderInspectionFormSummary + "/", "IFTemplates.txt");
            if (!oldTemplateSummaryJson.isEmpty()) {
                return mGson.fromJson(oldTemplateSummaryJson,
                        new TypeToken<ArrayList<InspectionFormTemplateSummary>>() {
                        }.getType());
            }
        }
        return null;
    }
}
