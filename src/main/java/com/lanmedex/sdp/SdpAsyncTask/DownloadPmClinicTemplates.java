/*
 * Syncs PM clinic inspection templates for one user. It reads the stored summary list from
 * PmcTemplates.txt, posts each template's Id and TimeStamp with the user id, and parses the
 * returned template list. Each returned template is rebuilt under a temp folder as its own JSON
 * file plus downloaded images, while templates with Status "3" are collected for deletion. Only if
 * the static cancel flag on DownloadJobsAsyncTask stays unset are the deleted folders removed, the
 * temp data copied into the user's output folder and the merged summary list rewritten. No failure
 * escapes callApiSyncTemplates; the text is stored for getErrorMessage and getErrorLogMessage.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import static com.lanmedex.sdp.util.FileUtil.copyFileOrDirectory;
import static com.lanmedex.sdp.util.FileUtil.createDirectoriesInSDCard;
import static com.lanmedex.sdp.util.FileUtil.deleteRecursive;
import static com.lanmedex.sdp.util.FileUtil.isFileExist;
import static com.lanmedex.sdp.util.SdCardFilePaths.SD_CARD_PATH;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.pmclinic.PmClinicTemplateRequest;
import com.lanmedex.sdp.Models.pmclinic.PmClinicTemplateResponse;
import com.lanmedex.sdp.Models.pmclinic.PmClinicTemplateSummary;
import com.lanmedex.sdp.Models.techcalendar.UploadTecTasksResponseModel;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.StorageUtil;
import com.lanmedex.sdp.util.SyncLogsHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class DownloadPmClinicTemplates {

    private static final String TAG = DownloadPmClinicTemplates.class.getSimpleName();

    private final Gson mGson;
    private final Context mContext;
    /**
     * Raw sync-user JSON; only its "UserID" value is read, in the constructor.
     */
    private final JSONObject syncUserObject;
    private final String syncUserId;
    /**
     * Both error fields start empty and change only through onErrorOccurred, so an empty
     * errorMessage after callApiSyncTemplates means no failure was recorded on this instance.
     */
    private String errorMessage = "";
    private String errorLogMessage = "";
    /**
     * Built from the same expression as outputUserIdFolder, so the summary file and the
     * PmcTemplatesData folders sit under one per-user output folder.
     */
    private final String outputFolderPmClinicSummary;
    private final String pmcTemplateTxtPath;
    private final String outputUserIdFolder;
    private final String tempOutputPmcTemplateDataFolder;
    private final DownloadFileOrImage mDownloadFileOrImage;

    public DownloadPmClinicTemplates(Context context, JSONObject jsonObject) {
        this.mContext = context;
        this.mGson = new Gson();
        this.syncUserObject = jsonObject;
        this.syncUserId = Common.getString(syncUserObject, "UserID");
        this.outputFolderPmClinicSummary = SD_CARD_PATH + SdCardFilePaths.getFolderNameOutput(syncUserId);
        this.pmcTemplateTxtPath = outputFolderPmClinicSummary + "/PmcTemplates.txt";
        this.outputUserIdFolder = SD_CARD_PATH + SdCardFilePaths.getFolderNameOutput(syncUserId);
        // Contains no user id, so each saveTemplatesData run wipes and refills this folder before
        // copying it to the current user's folder.
        this.tempOutputPmcTemplateDataFolder = SD_CARD_PATH + "temp/PmcTemplatesData";
        this.mDownloadFileOrImage = new DownloadFileOrImage(context);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorLogMessage() {
        return errorLogMessage;
    }

    /**
     * Runs the whole sync synchronously on the calling thread: storage check, info dialog,
     * reachability check, POST, then saveTemplatesData on HTTP 200.
     */
    public void callApiSyncTemplates() {

        // Checked before any broadcast or network use, so on low storage only the error fields
        // change.
        if (StorageUtil.isSpaceLessThan50MB()) {
            onErrorOccurred(mContext.getString(R.string.low_storage), "low storage");
            return;
        }

        HttpURLConnection conn = null;
        try {

            String downloading_templates = mContext.getString(R.string.downloading_templates);
            downloading_templates += "<br/>";
            downloading_templates += mContext.getString(R.string.please_wait_for_sync_process);

            BroadcastUtils.sendShowInfoDialogBroadcast(mContext, downloading_templates,
                    "", "downloading_job", "06/15");

            // Runs after the info dialog broadcast, so the dialog is already shown when a network
            // failure is recorded.
            if (!Common.isServerAccessible(mContext)) {
                onErrorOccurred(mContext.getString(R.string.network_connection_failed), "");
                return;
            }

            PmClinicTemplateRequest pmClinicTemplateRequest = new PmClinicTemplateRequest();

            // Null when PmcTemplates.txt is missing or empty; templateDates is then never
            // assigned. With two stored summaries, the request carries two TemplateDates entries,
            // each holding syncUserId.
            ArrayList<PmClinicTemplateSummary> pmClinicTemplateSummaryList = getPmClinicTemplateSummaryList();

            if (pmClinicTemplateSummaryList != null) {
                pmClinicTemplateRequest.templateDates = new ArrayList<>();
                for (PmClinicTemplateSummary model : pmClinicTemplateSummaryList) {
                    pmClinicTemplateRequest.templateDates.add
                            (new PmClinicTemplateRequest.TemplateDates(model.Id, model.TimeStamp, syncUserId));
                }
            }

            pmClinicTemplateRequest.userId = syncUserId;

            Log.d(TAG, "callApiSyncTemplates: " + new Gson().toJson(pmClinicTemplateRequest));

            String serverBaseUrl = DefaultValues.URL_PM_CLINIC_SYNC_TEMPLATES;
            URL jobUrl = new URL(serverBaseUrl);
            conn = (HttpURLConnection) jobUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(30000); // connect timeout 30 seconds
            conn.setReadTimeout(180000); // read timeout 3 minutes
            conn.setRequestProperty("User-Agent", "Android");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setDoOutput(true);

            // The body must be written before getResponseCode, which sends the request and waits
            // for the status line.
            OutputStream outputStream = conn.getOutputStream();
            String jsonString = mGson.toJson(pmClinicTemplateRequest);
            byte[] input = jsonString.getBytes("UTF-8");
            outputStream.write(input, 0, input.length);
            outputStream.close();

            int responseCode = conn.getResponseCode();


            // Stays null for every non-200 status, so saveTemplatesData runs only after a 200
            // response.
            StringBuffer response = null;
            if (responseCode == HttpURLConnection.HTTP_OK) { //success
                System.out.println("\nSending 'GET' request to URL : " + serverBaseUrl);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                response = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
            } else if (responseCode == 404) {
                onErrorOccurred(mContext.getString(R.string.timeout_exception_message),
                        mContext.getString(R.string.timeout_exception_message));
            } else if (conn.getErrorStream() == null) {
                onErrorOccurred("HTTP error " + responseCode, "HTTP error " + responseCode);
            } else {
                BufferedReader in;
                in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                StringBuffer errorResponse = new StringBuffer();
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    errorResponse.append(inputLine);
                }
                in.close();
                onErrorOccurred(errorResponse.toString(), errorResponse.toString());
            }

            conn.disconnect();

            if (response != null) {
                String uploadResponse = response.toString();

                Log.d(TAG, "callApiSyncTemplates: uploadResponse: " + uploadResponse);

                // Any exception from saving, including the IOException from checkInsideFolder,
                // reaches the Throwable catch below and becomes the stored error.
                saveTemplatesData(uploadResponse);

            }

        } catch (SocketTimeoutException e) {
            // The user sees the localized timeout text; the stack string goes to the log message.
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadPmClinicTemplates:181 : " + ExceptionHandler.getExceptionString(e));
            onErrorOccurred(mContext.getString(R.string.timeout_exception_message),
                    ExceptionHandler.getExceptionString(e));
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadPmClinicTemplates:184 : " + ExceptionHandler.getExceptionString(e));
            // Here the user-facing message is the full exception string, and the log message is
            // the shorter toString form.
            onErrorOccurred(ExceptionHandler.getExceptionString(e), e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Overwrites both fields, so when several failures occur the last one wins.
     */
    private void onErrorOccurred(String errorMessage, String errorLogMessage) {
        this.errorMessage = errorMessage;
        this.errorLogMessage = errorLogMessage;
    }

    private String getErrorMessageIfAny(String responseJson) {
        try {
            Type type = new TypeToken<ArrayList<UploadTecTasksResponseModel.ResponseViewModel>>() {
            }.getType();
            ArrayList<UploadTecTasksResponseModel.ResponseViewModel> jobResponseList = mGson.fromJson(responseJson, type);
            if (jobResponseList.get(0).Message != null) {
                return jobResponseList.get(0).Message;
            }
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadPmClinicTemplates:217 : " + ExceptionHandler.getExceptionString(e));
        }
        return "";
    }

    /**
     * Merges the server response into the stored summary list and rebuilds per-template data in
     * the temp folder before copying it to the user's folder.
     */
    private void saveTemplatesData(String responseJson) throws Throwable {
        // Reloaded so templates not in this response keep their existing summary entries.
        ArrayList<PmClinicTemplateSummary> pmClinicTemplateSummaryList = getPmClinicTemplateSummaryList();
        if (pmClinicTemplateSummaryList == null) {
            pmClinicTemplateSummaryList = new ArrayList<>();
        }

        Type type = new TypeToken<ArrayList<PmClinicTemplateResponse>>() {
        }.getType();
        ArrayList<PmClinicTemplateResponse> pmClinicTemplateResponseList = mGson.fromJson(responseJson, type);
        // Clears leftovers from an earlier run, such as a canceled one, so they are never copied
        // below.
        if (isFileExist(tempOutputPmcTemplateDataFolder)) {
            deleteRecursive(new File(tempOutputPmcTemplateDataFolder));
        }

        createDirectoriesInSDCard(tempOutputPmcTemplateDataFolder);

        ArrayList<String> deleteTemplateIdList = new ArrayList<>();

        // Counts only templates that are kept, so Status "3" entries do not advance the progress
        // value.
        int index = 0;
        // Gson gives null for an empty body, in which case nothing is downloaded but the copy and
        // summary rewrite below still run.
        if (pmClinicTemplateResponseList != null) {

            BroadcastUtils.sendShowProgressDialogBroadcast(mContext,
                    mContext.getString(R.string.downloading_templates),
                    pmClinicTemplateResponseList.size(), 0, true, "downloading_job", "06/15");

            for (PmClinicTemplateResponse model : pmClinicTemplateResponseList) {

                // Static flag shared with DownloadJobsAsyncTask; breaking here also skips the copy
                // and summary step after the loop.
                if (DownloadJobsAsyncTask.isDownloadingCanceled) {
                    break;
                }

                // Case-insensitive match; these templates get no temp folder and are removed from
                // storage after the loop.
                if (model.Status != null && model.Status.equalsIgnoreCase("3")) {
                    deleteTemplateIdList.add(model.Id);
                } else {

                    String templateFolderPath = tempOutputPmcTemplateDataFolder + "/" + model.Id;
                    // Model.Id comes from the server; any Id whose canonical path leaves the temp
                    // folder throws IOException and aborts the whole save.
                    checkInsideFolder(tempOutputPmcTemplateDataFolder, templateFolderPath);
                    checkInsideFolder(tempOutputPmcTemplateDataFolder, templateFolderPath + "/" + model.Id + ".txt");
                    if (!isFileExist(templateFolderPath)) {
                        createDirectoriesInSDCard(templateFolderPath);
                    }

                    String downloading_template = mContext.getString(R.string.downloading_template);
                    // For ModelName "X200", SerialStart "100" and SerialEnd "199" this appends
                    // "<br><b>X200 100 - 199</b>"; each null part is dropped.
                    downloading_template += "<br><b>" + (model.ModelName != null ? model.ModelName : "")
                            + (model.SerialStart != null ? " " + model.SerialStart : "")
                            + (model.SerialEnd != null ? " - " + model.SerialEnd : "")
                            + "</b>";


                    // Post-increment, so the first kept template reports progress 0 out of the
                    // list size.
                    BroadcastUtils.sendProgressUpdateBroadcast(mContext, null,
                            downloading_template, pmClinicTemplateResponseList.size(), index++, true,
                            "downloading_job", "06/15");

                    if (model.Components != null) {
                        for (PmClinicTemplateResponse.Components component : model.Components) {
                            if (component != null && component.Questions != null) {
                                for (PmClinicTemplateResponse.Questions question : component.Questions) {

                                    // Leaves only this question loop; the component loop goes on,
                                    // but each later question loop breaks at once.
                                    if (DownloadJobsAsyncTask.isDownloadingCanceled) {
                                        break;
                                    }

                                    if (question != null && question.QuestionPhoto != null) {
                                        Log.d(TAG, "saveTemplatesData: question.QuestionPhoto : " + question.QuestionPhoto);
                                    }

                                    // Empty paths and placeholder paths containing
                                    // "Images/no-image" are left as they are; other photos are
                                    // fetched from the fixed host prefix into images and
                                    // QuestionPhoto becomes "<question.Id>.png" for offline use.
                                    if (question != null && question.QuestionPhoto != null
                                            && !question.QuestionPhoto.isEmpty() && !question.QuestionPhoto.contains("Images/no-image")) {
                                        String imgUrl = "https://blob-storage.example" + question.QuestionPhoto;
                                        // Question.Id becomes a file name, so it is checked to
                                        // stay inside the template's images folder.
                                        checkInsideFolder(templateFolderPath + "/" + "images",
                                                templateFolderPath + "/" + "images" + "/" + question.Id);
                                        mDownloadFileOrImage.downloadFile(imgUrl, templateFolderPath + "/" + "images", question.Id);
                                        question.QuestionPhoto = question.Id + ".png";
                                    }
                                }
                            }
                        }
                    }

                    if (model.Comments != null) {

                        int photoIndex = 0;
                        for (PmClinicTemplateResponse.Comments comment : model.Comments) {
                            if (comment != null && comment.Photos != null) {
                                for (PmClinicTemplateResponse.Photo photo : comment.Photos) {

                                    // Incremented before the cancel and null checks, so skipped
                                    // entries still use a number. Numbering runs across all comments
                                    // of the template, so the third photo entry becomes "1_3.png".
                                    photoIndex++;
                                    if (DownloadJobsAsyncTask.isDownloadingCanceled) {
                                        break;
                                    }

                                    if (photo != null && photo.Url != null) {
                                        if (!photo.Url.isEmpty() && !photo.Url.contains("Images/no-image")) {
                                            String imgUrl = photo.Url;


                                            // Logs the comment photo URL under the question-photo
                                            // label.
                                            Log.d(TAG, "saveTemplatesData: question.QuestionPhoto : " + photo.Url);

                                            // relative paths point to the blob storage
                                            if (!photo.Url.startsWith("https://")) {
                                                imgUrl = "https://blob-storage.example" + photo.Url;
                                            }
                                            String id = "1" + "_" + photoIndex;
                                            mDownloadFileOrImage.downloadFile(imgUrl, templateFolderPath + "/" + "images", id);
                                            photo.Url = id + ".png";
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Written before Components and Compartments are cleared below, so the
                    // per-template file keeps the full model with rewritten local image names.
                    FileUtil.writeTextFile(mGson.toJson(model), templateFolderPath + "/" + model.Id + ".txt", false);

                    // Replaces any stored summary with the same Id; the break right after remove
                    // keeps the for-each from continuing over the modified list.
                    for (PmClinicTemplateSummary summary : pmClinicTemplateSummaryList) {
                        if (summary != null && summary.Id != null) {
                            if (summary.Id.equals(model.Id)) {
                                pmClinicTemplateSummaryList.remove(summary);
                                break;
                            }
                        }
                    }

                    // The model is stored as a summary, so PmClinicTemplateResponse is a
                    // PmClinicTemplateSummary subtype; clearing the heavy lists keeps
                    // PmcTemplates.txt small.
                    model.Compartments = null;
                    model.Components = null;
                    pmClinicTemplateSummaryList.add(model);
                }

            }
        }

        // When canceled, the user's folder and summary file stay as they were and the partial temp
        // data is not copied.
        if (!DownloadJobsAsyncTask.isDownloadingCanceled) {

            ArrayList<PmClinicTemplateSummary> deletedSummaryList = new ArrayList<>();
            // Matches are collected first and removed in a second loop, so the list is not changed
            // while it is iterated.
            if (deleteTemplateIdList.size() > 0) {
                for (PmClinicTemplateSummary summary : pmClinicTemplateSummaryList) {
                    if (deleteTemplateIdList.contains(summary.Id)) {
                        deletedSummaryList.add(summary);
                    }
                }
                for (PmClinicTemplateSummary summary : deletedSummaryList) {
                    pmClinicTemplateSummaryList.remove(summary);

                    // Deleted template data lives in the user's PmcTemplatesData folder, named by
                    // the template Id.
                    String dataPath = outputUserIdFolder + "/PmcTemplatesData/" + summary.Id;
                    checkInsideFolder(outputUserIdFolder + "/PmcTemplatesData", dataPath);
                    if (isFileExist(dataPath)) {
                        deleteRecursive(new File(dataPath));
                    }
                }
            }

            // Runs after the deletions, so freshly downloaded folders reach the user's folder only
            // when the sync was not canceled.
            copyFileOrDirectory(tempOutputPmcTemplateDataFolder, outputUserIdFolder);

            if (!isFileExist(outputFolderPmClinicSummary)) {
                createDirectoriesInSDCard(outputFolderPmClinicSummary);
            }
            // Written last, after the data folders are in place, as the merged list of kept and
            // new summaries.
            FileUtil.writeTextFile(mGson.toJson(pmClinicTemplateSummaryList), pmcTemplateTxtPath, false);
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The appended separator
     * stops "/sd/temp2/x" from matching folder "/sd/temp", and a path equal to the folder itself
     * also fails the check.
     */
    private static void checkInsideFolder(String folder, String path) throws IOException {
        String base = new File(folder).getCanonicalPath() + File.separator;
        if (!new File(path).getCanonicalPath().startsWith(base)) {
            throw new IOException("Path outside of " + folder + ": " + path);
        }
    }

    /**
     * Returns null when the file is missing or empty, and the Gson result otherwise; read errors
     * propagate to the caller.
     */
    private ArrayList<PmClinicTemplateSummary> getPmClinicTemplateSummaryList() throws Throwable {

        if (isFileExist(pmcTemplateTxtPath)) {
            String jobData = FileUtil.readDataFromFile(outputFolderPmClinicSummary + "/",
                    "PmcTemplates.txt");
            if (!jobData.isEmpty()) {
                Type type = new TypeToken<ArrayList<PmClinicTemplateSummary>>() {
                }.getType();
                return mGson.fromJson(jobData, type);
            }
        }
        return null;
    }

}
