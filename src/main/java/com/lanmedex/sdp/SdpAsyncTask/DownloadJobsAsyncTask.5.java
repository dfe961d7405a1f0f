package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;
import com.google.gson.Gson;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.DozerTrackCheck;
import com.lanmedex.sdp.Models.MUIViewModel;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.cusp.PDIFinalInspection;
import com.lanmedex.sdp.Models.cusp.ReceivingInspectionVM;
import com.lanmedex.sdp.Models.cusp.TransportBookingVM;
import com.lanmedex.sdp.Models.hse.RJPViewModel;
import com.lanmedex.sdp.Models.hse.VPSViewModel;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server data for one job into a per-form JSON file under the sync user's temp output
 * folder, and merges that job's audit trail beside it.
 */
public class DownloadJobsAsyncTask
{
    Context mContext;
    Gson gson = new Gson();
    private JSONObject mServerJobObject;
    /**
     * These hold the server data for the job being saved. saveJobsToDevice and addAuditTrail read
     * them and never set them.
     */
    private JSONArray mServerJobImagesObject, mServerJobDocumentsObject, mServerJobSignOffObject, mServerAuditTrailObject;
    ArrayList<MyJobs> myJobTempArray;
    /**
     * When true, saveJobsToDevice returns without doing anything.
     */
    private boolean isErrorOccureInDownloading;
    private EndDownloadJobs endDownloadJobs;
    private String syncUserId;
    /**
     * Callback for the end of job downloading. It is set through setEndDownloadJobs.
     */
    public interface EndDownloadJobs
    {
        void endDownloadJobs();
    }

    private void saveJobsToDevice(MyJobs myJobs)
    {
        try
        {
            // Once any job has failed, later jobs are skipped completely, so they are not added to
            // myJobTempArray either.
            if (isErrorOccureInDownloading)
                return;
            JSONObject requiredJsonTakeFiveObject;
            // FormId is split on "-": the first part is the form type and the second is the job
            // number, both trimmed. For example, "CR - 1234" gives "CR" and "1234". If there is no
            // "-", index 1 throws, and the outer catch aborts the download.
            String SerFormId = (mServerJobObject.getString("FormId")).split("-")[0].trim();
            String SerJobNo = (mServerJobObject.getString("FormId")).split("-")[1].trim();
            String SerJobId = getString(mServerJobObject, "JobID").trim();
            // Each value is checked before any path is built, because each becomes one folder or
            // file name. JobID is checked untrimmed because the paths below use the untrimmed
            // value. A rejected value reaches the outer catch and aborts the download.
            checkPathSegment(SerFormId);
            checkPathSegment(SerJobNo);
            checkPathSegment(mServerJobObject.getString("JobID"));
            // Form types are matched ignoring case. An unknown type writes no file but is still
            // recorded below.
            if (SerFormId.equalsIgnoreCase("JS"))
            {
                JSONObject requiredJsonJSEAObject = getRequiredJsonJSEAObject(mServerJobObject, mServerJobImagesObject, mServerJobDocumentsObject, myJobs);
                // An empty object means nothing is written for this job and no audit trail is
                // added. The job is still recorded in myJobTempArray.
                if (requiredJsonJSEAObject.length() > 0)
                {
                    try
                    {
                        // The layout is <temp output>/<job no>/<form type>/<JobID>/<JobID>.txt.
                        // For example, job 1234, form CR and JobID 77 give
                        // ".../1234/CR/77/77.txt".
                        FileUtil.writeJsonFile(requiredJsonJSEAObject.toString(), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" + SerFormId + "/" + mServerJobObject.getString("JobID") + "/" + mServerJobObject.getString("JobID") + ".txt");
                        // The audit trail is written only after the form file is written. A
                        // failure inside addAuditTrail is logged there and does not undo the form
                        // file.
                        addAuditTrail(SerJobNo, SerJobId);
                    }
                    catch (JSONException e)
                    {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1143 : "+ ExceptionHandler.getExceptionString(e));
                        e.printStackTrace();
                    }
                }
            }
            else if (SerFormId.equalsIgnoreCase("SS"))
            {
                // This branch has no local catch. A JSONException while building the path goes to
                // the outer catch and aborts the download.
                requiredJsonTakeFiveObject = getRequiredJsonTakeFiveObject(mServerJobObject, mServerJobImagesObject, mServerJobSignOffObject, myJobs);
                if (requiredJsonTakeFiveObject.length() > 0)
                {
                    FileUtil.writeJsonFile(requiredJsonTakeFiveObject.toString(), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" + SerFormId + "/" + mServerJobObject.getString("JobID") + "/" + mServerJobObject.getString("JobID") + ".txt");
                    addAuditTrail(SerJobNo, SerJobId);
                }
            }
            else if (SerFormId.equalsIgnoreCase("CR") || SerFormId.equalsIgnoreCase("PM") || SerFormId.equalsIgnoreCase("NM"))
            {
                JSONObject requiredJsonConditionReport = getRequiredJsonConditionReport(mServerJobObject, mServerJobImagesObject, mServerJobDocumentsObject, mServerJobSignOffObject, myJobs);
                if (requiredJsonConditionReport.length() > 0)
                {
                    try
                    {
                        FileUtil.writeJsonFile(requiredJsonConditionReport.toString(), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" + SerFormId + "/" + mServerJobObject.getString("JobID") + "/" + mServerJobObject.getString("JobID") + ".txt");
                        addAuditTrail(SerJobNo, SerJobId);
                    }
                    catch (JSONException e)
                    {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1176 : "+ ExceptionHandler.getExceptionString(e));
                        e.printStackTrace();
                    }
                }
            }
            else if (SerFormId.equalsIgnoreCase("FI") || SerFormId.equalsIgnoreCase("RD") || SerFormId.equalsIgnoreCase("RR"))
            {
                JSONObject requiredJsonFinalInspection = getRequiredJsonFinalInspection(mServerJobObject, mServerJobImagesObject, mServerJobDocumentsObject, mServerJobSignOffObject, myJobs);
                if (requiredJsonFinalInspection.length() > 0)
                {
                    try
                    {
                        FileUtil.writeJsonFile(requiredJsonFinalInspection.toString(), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" + SerFormId + "/" + mServerJobObject.getString("JobID") + "/" + mServerJobObject.getString("JobID") + ".txt");
                        addAuditTrail(SerJobNo, SerJobId);
                    }
                    catch (JSONException e)
                    {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1189 : "+ ExceptionHandler.getExceptionString(e));
                        e.printStackTrace();
                    }
                }
            }
            else if (SerFormId.equalsIgnoreCase("DC"))
            {
                DozerTrackCheck dozerTrackCheck = getRequiredJsonDozerObject(mServerJobObject, mServerJobImagesObject, myJobs);
                if (dozerTrackCheck != null)
                {
                    try
                    {
                        FileUtil.writeJsonFile(gson.toJson(dozerTrackCheck, DozerTrackCheck.class), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" + SerFormId + "/" + mServerJobObject.getString("JobID") + "/" + mServerJobObject.getString("JobID") + ".txt");
                        addAuditTrail(SerJobNo, SerJobId);
                    }
                    catch (Throwable e)
                    {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1204 : "+ ExceptionHandler.getExceptionString(e));
                        e.printStackTrace();
                    }
                }
            }
            else if (SerFormId.equalsIgnoreCase("PF"))
            {
                PDIFinalInspection pdiFinalInspection = getRequiredPdiFinalInspectionObject(mServerJobObject, mServerJobImagesObject, mServerJobSignOffObject, myJobs);
                if (pdiFinalInspection != null)
                {
                    try
                    {
                        FileUtil.writeJsonFile(gson.toJson(pdiFinalInspection, PDIFinalInspection.class), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" + SerFormId + "/" + mServerJobObject.getString("JobID") + "/" + mServerJobObject.getString("JobID") + ".txt");
                        addAuditTrail(SerJobNo, SerJobId);
                    }
                    catch (Throwable e)
                    {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1222 : "+ ExceptionHandler.getExceptionString(e));
                        Log.d("TAG_DOWNLOAD_MY_JOB", "saveJobsToDevice: Exception: " + ExceptionHandler.getExceptionString(e));
                    }
                }
            }
            else if (SerFormId.equalsIgnoreCase("PR"))
            {
                ReceivingInspectionVM rivm = getRequiredReceivingInspectionObject(mServerJobObject, mServerJobImagesObject, mServerJobSignOffObject, myJobs);
                if (rivm != null)
                {
                    try
                    {
                        FileUtil.writeJsonFile(gson.toJson(rivm, ReceivingInspectionVM.class),
                                SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" +
                                        SerFormId + "/" + mServerJobObject.getString("JobID") + "/" +
                                        mServerJobObject.getString("JobID") + ".txt");
                        addAuditTrail(SerJobNo, SerJobId);
                    }
                    catch (Throwable e)
                    {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1240 : "+ ExceptionHandler.getExceptionString(e));
                        Log.d("TAG_DOWNLOAD_MY_JOB", "saveJobsToDevice: Exception: " + ExceptionHandler.getExceptionString(e));
                    }
                }
            }
            else if (SerFormId.equalsIgnoreCase("PT")) {
                TransportBookingVM tbvm = getRequiredTransportBookingVMObject(mServerJobObject, mServerJobImagesObject, mServerJobSignOffObject, myJobs);
                if (tbvm != null) {
                    try {
                        FileUtil.writeJsonFile(gson.toJson(tbvm, TransportBookingVM.class),
                                SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" +
                                        SerFormId + "/" + mServerJobObject.getString("JobID") + "/" +
                                        mServerJobObject.getString("JobID") + ".txt");
                        addAuditTrail(SerJobNo, SerJobId);
                    } catch (Throwable e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1258 : "+ ExceptionHandler.getExceptionString(e));
                        Log.d("TAG_DOWNLOAD_MY_JOB", "saveJobsToDevice: Exception: " + ExceptionHandler.getExceptionString(e));
                    }
                }

            }
            else if (SerFormId.equalsIgnoreCase("MA")) {
                VPSViewModel vpsViewModel = getRequiredVPSVMObject(mServerJobObject, mServerJobImagesObject, mServerJobSignOffObject, myJobs);
                if (vpsViewModel != null) {
                    try {
                        FileUtil.writeJsonFile(gson.toJson(vpsViewModel, VPSViewModel.class),
                                SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" +
                                        SerFormId + "/" + mServerJobObject.getString("JobID") + "/" +
                                        mServerJobObject.getString("JobID") + ".txt");
                        addAuditTrail(SerJobNo, SerJobId);
                    } catch (Throwable e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1277 : "+ ExceptionHandler.getExceptionString(e));
                        Log.d("TAG_DOWNLOAD_MY_JOB", "saveJobsToDevice: Exception: " + ExceptionHandler.getExceptionString(e));
                    }
                }

            } else if (SerFormId.equalsIgnoreCase("JP")) {
                RJPViewModel rjpViewModel = getRequiredRJPVMObject(mServerJobObject, mServerJobImagesObject, mServerJobSignOffObject, myJobs);
                if (rjpViewModel != null) {
                    try {
                        FileUtil.writeJsonFile(gson.toJson(rjpViewModel, RJPViewModel.class),
                                SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" +
                                        SerFormId + "/" + mServerJobObject.getString("JobID") + "/" +
                                        mServerJobObject.getString("JobID") + ".txt");
                        addAuditTrail(SerJobNo, SerJobId);
                    } catch (Throwable e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1296 : "+ ExceptionHandler.getExceptionString(e));
                        Log.d("TAG_DOWNLOAD_MY_JOB", "saveJobsToDevice: Exception: " + ExceptionHandler.getExceptionString(e));
                    }
                }
            } else if (SerFormId.equalsIgnoreCase("MU")) {
                MUIViewModel muiViewModel = getRequiredMiningUndercarriageObject(mServerJobObject, mServerJobImagesObject, mServerJobSignOffObject, myJobs);
                if (muiViewModel != null) {
                    try {
                        FileUtil.writeJsonFile(gson.toJson(muiViewModel, MUIViewModel.class),
                                SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" +
                                        SerFormId + "/" + mServerJobObject.getString("JobID") + "/" +
                                        mServerJobObject.getString("JobID") + ".txt");
                        addAuditTrail(SerJobNo, SerJobId);
                    } catch (Throwable e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1315 : "+ ExceptionHandler.getExceptionString(e));
                        Log.d("TAG_DOWNLOAD_MY_JOB", "saveJobsToDevice: Exception: " + ExceptionHandler.getExceptionString(e));
                    }
                }
            }
            // Reached for every job that did not throw out to the outer catch, whether or not a
            // file was written.
            myJobTempArray.add(myJobs);
        }
        catch (Throwable e)
        {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1325 : "+ ExceptionHandler.getExceptionString(e));
            // Any uncaught failure for this job aborts the whole download. The message includes
            // the job number.
            abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(e), "Error in job no: " + myJobs.JobNo + ". \n" + ExceptionHandler.getExceptionString(e));
        }
    }

    /**
     * Throws for any value containing "/", "\" or NUL, or that trims to "." or "..", so the value
     * cannot leave its parent folder. An empty value passes this check.
     */
    private static void checkPathSegment(String segment)
    {
        if (segment.indexOf('/') >= 0 || segment.indexOf('\\') >= 0 || segment.indexOf('\0') >= 0
                || segment.trim().equals(".") || segment.trim().equals(".."))
        {
            throw new IllegalArgumentException("Invalid path segment: " + segment);
        }
    }

    /**
     * Rebuilds the audit trail file for one job number. All forms of that job share this file
     * under the temp output folder.
     */
    private void addAuditTrail(String SerJobNo, String SerJobId)
    {
        JSONArray auditTrail = new JSONArray();
        JSONArray auditTrailPrev = new JSONArray();


        try {
            // A trail already in the temp folder takes precedence. Otherwise the trail from the
            // output folder is used, and with neither the trail starts empty.
            if (new File(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" + "audittrail.txt").exists()) {
                auditTrailPrev = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/", "audittrail.txt");
            } else if (new File(SdCardFilePaths.getFolderPathOutput(syncUserId) + SerJobNo + "/", "audittrail.txt").exists()) {
                auditTrailPrev = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(syncUserId) + SerJobNo + "/", "audittrail.txt");
            }

            // Only entries marked New_Offline "true" are kept, and entries for the current JobID
            // are dropped. Entries marked "false" are always discarded, so the server list
            // appended below replaces them each time and repeated calls do not pile up duplicates.
            // For example, if the previous trail holds offline entries for JobID 77 and 78 plus
            // one server entry, a call for 77 keeps only the 78 entry.
            for (int i = 0; i < auditTrailPrev.length(); i++) {
                JSONObject auditTrailObj = auditTrailPrev.getJSONObject(i);


                if (getString(auditTrailObj, "New_Offline").equalsIgnoreCase("true")) {
                    if (!getString(auditTrailObj, "JobID").equalsIgnoreCase(SerJobId)) {
                        auditTrail.put(auditTrailObj);
                    }
                }
            }


            for (int i = 0; i < mServerAuditTrailObject.length(); i++) {
                JSONObject audTrailObjNew = new JSONObject();
                audTrailObjNew = mServerAuditTrailObject.getJSONObject(i);


                // Server entries whose FormId starts with WT, TI or MR are left out.
                if (!( getString(audTrailObjNew, "FormId").trim().startsWith("WT")
                        ||  getString(audTrailObjNew, "FormId").trim().startsWith("TI")
                        ||  getString(audTrailObjNew, "FormId").trim().startsWith("MR")))
                {  JSONObject jsonObjectAudit = new JSONObject();
                    jsonObjectAudit.put("FormId", getString(audTrailObjNew, "FormId").trim());
                    jsonObjectAudit.put("JobID", getString(audTrailObjNew, "JobID"));
                    jsonObjectAudit.put("Activity", getString(audTrailObjNew, "Activity"));
                    jsonObjectAudit.put("PrimaryName", getString(audTrailObjNew, "PrimaryName"));
                    jsonObjectAudit.put("CreatedDate", getString(audTrailObjNew, "CreatedDate"));
                    jsonObjectAudit.put("Comment", getString(audTrailObjNew, "Comment"));
                    jsonObjectAudit.put("SecondaryName", getString(audTrailObjNew, "SecondaryName"));
                    jsonObjectAudit.put("PrimaryUserID", getString(audTrailObjNew, "PrimaryUserID"));
                    jsonObjectAudit.put("SecondaryUserID", getString(audTrailObjNew, "SecondaryUserID"));
                    jsonObjectAudit.put("PrimaryUserMobileNo", getString(audTrailObjNew, "PrimaryUserMobileNo"));
                    jsonObjectAudit.put("SecondaryUserMobileNo", getString(audTrailObjNew, "SecondaryUserMobileNo"));
                    // Stored as the string "false" so the string comparison on New_Offline above
                    // can match it on the next call.
                    jsonObjectAudit.put("New_Offline", "false");
                    auditTrail.put(jsonObjectAudit);

                }

            }
            // The result always goes to the temp folder, even when the previous trail was read
            // from the output folder.
            FileUtil.writeJsonFile(auditTrail.toString(), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" + "audittrail.txt");
        }
        catch (Throwable throwable)
        {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1376 : "+ ExceptionHandler.getExceptionString(throwable));
            throwable.printStackTrace();
        }
    }

    public void setEndDownloadJobs(EndDownloadJobs endDownloadJobs)
    {
        this.endDownloadJobs = endDownloadJobs;
    }
}
