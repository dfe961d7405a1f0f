/*
 * Downloads one job's inspection form data from the sync server and stores it as JSON files in a
 * per-user temp folder on external storage. downloadJobs builds the request URL from the selected
 * job, parses the reply with Gson and passes it to saveJobsToDevice. That method writes the job,
 * each form that is new or whose date comparison returns "2", and a merged audit trail, then fires
 * the completion callback. getRequiredJsonObject downloads each form's attached files, sign-offs
 * and defect photos before the form is serialized. Both listeners must be set before downloadJobs
 * runs, because errors and completion are reported only through them.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.Token;
import com.lanmedex.sdp.Models.inspectionform.InspectionFormResponse;
import com.lanmedex.sdp.MultipartService.NetworkRequest;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.LocaleHandler;
import com.lanmedex.sdp.interfaces.ErrorListener;
import com.lanmedex.sdp.util.CommonSort;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadInspectionForm {
    private final String TAG = DownloadInspectionForm.class.getSimpleName();
    private ErrorListener mErrorListener;
    /**
     * Selects the per-user folders that every read and write path in this class is built from.
     */
    private String syncUserId;
    private final Gson mGson;
    private Context mContext;
    /**
     * Performs the blocking file downloads for form attachments; its boolean result decides
     * whether a URL is replaced by a local reference.
     */
    private DownloadFileOrImage mDownloadFileOrImage;

    private OnInspectionFormDownloadComplete onInspectionFormDownloadComplete;

    public void setErrorListener(ErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    public void setInspectionFormDownloadComplete(OnInspectionFormDownloadComplete onInspectionFormDownloadComplete) {
        this.onInspectionFormDownloadComplete = onInspectionFormDownloadComplete;
    }

    public DownloadInspectionForm(Context context, String syncUserId) {
        this.syncUserId = syncUserId;
        mGson = new Gson();
        mContext = context;
        mDownloadFileOrImage = new DownloadFileOrImage(context);
    }

    /**
     * Fetches and saves a single job. Every Throwable, including one raised while saving, is
     * caught here and reported through mErrorListener, so a null error listener turns a reported
     * failure into an uncaught exception.
     */
    public void downloadJobs(MyJobs selectedJob) {
        try {
            String userId = syncUserId;
            // The server identifies the job by model, serial and case id, e.g. ModelID "M1",
            // SerialNumber "S2", ExternalCaseId "C3" gives "M1_S2:C3".
            String id = selectedJob.ModelID + "_" + selectedJob.SerialNumber + ":" + selectedJob.ExternalCaseId;
            String url = DefaultValues.URL_INSPECTION_FORM_SYNC_FORMS + "?id=" + id + "&&UserID=" + userId
                    + "&&TimeZoneOffset=" + Common.getTimeZoneOffset() + "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale();
            Log.d(TAG, "RemanReturn downloadJobs: " + url);

            SyncLogsHandler.writeSyncLogsToFile("Action: Downloading job\n");
            SyncLogsHandler.writeSyncLogsToFile("Action: Downloading job from: " + url + "\n\n");

            NetworkRequest request = new NetworkRequest(url);
            // The response string is returned directly and used straight away, so this method does
            // not return until the request has finished.
            final String serverResponse = request.execute();
            if (serverResponse != null) {
                InspectionFormResponse response = mGson.fromJson(serverResponse, InspectionFormResponse.class);
                saveJobsToDevice(response, selectedJob);
            } else {
                mErrorListener.onErrorOccurred(mContext.getString(R.string.network_connection_failed), "Server response is null");
            }
        } catch (SocketTimeoutException ste) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadInspectionForm:80 : " + ExceptionHandler.getExceptionString(ste));
            mErrorListener.onErrorOccurred(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(ste));
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadInspectionForm:83 : " + ExceptionHandler.getExceptionString(e));
            mErrorListener.onErrorOccurred(ExceptionHandler.getExceptionString(e), e.toString());
        }
    }

    /**
     * Previously synced copies are read from the inspection form output folder, but all new output
     * goes to the IndividualInspectionReport tree in the temp folder, keyed by external case id.
     */
    private void saveJobsToDevice(InspectionFormResponse response, MyJobs selectedJob) throws Throwable {
        InspectionFormResponse.Job job = response.Job;
        String externalCaseId = selectedJob.ExternalCaseId;
        String jobJsonFileStoragePath = SdCardFilePaths.getFolderPathOutputInspectionForm(syncUserId) + externalCaseId + "/job.txt";
        // Keeps the server's timestamp in Online_ModifiedDate before ModifiedDate may be replaced
        // by the local value below, so later form comparisons still see the server date.
        job.Online_ModifiedDate = job.ModifiedDate;
        if (FileUtil.isFileExist(jobJsonFileStoragePath)) {
            String jobFileContent = FileUtil.readDataFromFile(jobJsonFileStoragePath, "");
            InspectionFormResponse.Job savedJob = mGson.fromJson(jobFileContent, InspectionFormResponse.Job.class);
            // Only a result of "1" keeps the locally saved ModifiedDate; any other result leaves
            // the server value in the job that is written.
            String dateDifference = CommonSort.CompareDates(savedJob.ModifiedDate, job.ModifiedDate, "yyyy-MM-dd'T'HH:mm:ss");
            if (dateDifference.equalsIgnoreCase("1")) {
                job.ModifiedDate = savedJob.ModifiedDate;
            }
        }

        // The job file is written on every download, whether or not a saved copy existed.
        FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualInspectionReport/" + externalCaseId);
        FileUtil.writeJsonFile(mGson.toJson(job), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualInspectionReport/" + externalCaseId + "/job.txt");

        for (int i = 0; i < response.Forms.size(); i++) {
            InspectionFormResponse.Form form = response.Forms.get(i);
            String formId = form.Id;
            // Form ids with path parts are skipped so a form cannot be written outside its case
            // folder; a null id passes this check.
            if (!isPlainFileName(formId)) {
                continue;
            }

            File formFile = new File(SdCardFilePaths.getFolderPathOutputInspectionForm(syncUserId) + externalCaseId + "/" + formId + "/" + formId + ".txt");
            if (formFile.exists()) {
                String fileContent = FileUtil.readDataFromFile(formFile.getPath(), "");
                InspectionFormResponse.Form savedForm = mGson.fromJson(fileContent, InspectionFormResponse.Form.class);
                // The saved form's Online_ModifiedDate, the server date it was last synced with,
                // is compared against the server's current ModifiedDate. Only a result of "2"
                // rewrites the form; otherwise nothing is written to the temp folder for it.
                String dateCompareResponse = CommonSort.CompareDates(savedForm.Online_ModifiedDate, form.ModifiedDate, "yyyy-MM-dd'T'HH:mm:ss");

                if (dateCompareResponse.equalsIgnoreCase("2")) {
                    FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualInspectionReport/" + externalCaseId + "/" + formId);
                    // Stamps the job's technician, records the server date and marks the form as
                    // having no local edits before its attachments are fetched and it is
                    // serialized.
                    form.ServiceTechnician = selectedJob.Technician;
                    form.Online_ModifiedDate = form.ModifiedDate;
                    form.Updated = "no";

                    String jsonResponse = getRequiredJsonObject(form, externalCaseId);
                    FileUtil.writeJsonFile(jsonResponse, SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualInspectionReport/" + externalCaseId + "/" + formId + "/" + formId + ".txt");
                }
            } else {
                // A form with no saved copy is always written, using the same steps as an updated
                // one.
                FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualInspectionReport/" + externalCaseId + "/" + formId);
                form.ServiceTechnician = selectedJob.Technician;
                form.Online_ModifiedDate = form.ModifiedDate;
                form.Updated = "no";

                String jsonResponse = getRequiredJsonObject(form, externalCaseId);
                FileUtil.writeJsonFile(jsonResponse, SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualInspectionReport/" + externalCaseId + "/" + formId + "/" + formId + ".txt");
            }
        }

        // A null or empty audit trail leaves any existing audittrail.txt untouched.
        if (response.AuditTrail != null && response.AuditTrail.size() > 0) {
            addAuditTrail(externalCaseId, job.JobNumber, response.AuditTrail);
        }

        // Runs even when addAuditTrail failed, because that method handles its own errors. A null
        // callback throws here, and that exception reaches the error listener in downloadJobs.
        onInspectionFormDownloadComplete.onDownloadComplete(selectedJob);
    }

    /**
     * Downloads each attachment into the form's photos folder and rewrites the form's references
     * to point at the local copies, then returns the form as JSON. An attachment whose download
     * fails keeps its remote Url, so that Url still appears in the returned JSON.
     */
    private String getRequiredJsonObject(InspectionFormResponse.Form form, String extCaseID) throws Throwable {
        if (form != null) {
            String id = form.Id;

            if (form.Files != null) {
                for (InspectionFormResponse.File file : form.Files) {
                    // File names with path parts are rejected, so downloads stay inside the photos
                    // folder.
                    if (file != null && file.Url != null && !file.Url.isEmpty() && isPlainFileName(file.FileName)) {
                        String url = "https://storage.example" + file.Url;
                        Log.d(TAG, "getRequiredJsonObject: url: " + url);
                        String fileStoragePathFile = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualInspectionReport/" + extCaseID + "/" + id + "/photos";

                        if (mDownloadFileOrImage.downloadFile(url, fileStoragePathFile, file.FileName)) {
                            // Clearing Url and storing a Token built from the file name marks the
                            // file as already local.
                            file.Url = "";
                            Token fileToken = new Token(file.FileName, file.FileName, "");
                            file.Token = new Gson().toJson(fileToken);
                        }
                    }
                }
            }
            if (form.SignOffs != null) {
                for (InspectionFormResponse.SignOff signOff : form.SignOffs) {
                    if (signOff != null && signOff.Url != null && !signOff.Url.isEmpty() && isPlainFileName(signOff.FileName)) {
                        String url = "https://storage.example" + signOff.Url;
                        Log.d(TAG, "getRequiredJsonObject: url: " + url);
                        String fileStoragePathFile = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualInspectionReport/" + extCaseID + "/" + id + "/photos";

                        if (mDownloadFileOrImage.downloadFile(url, fileStoragePathFile, signOff.FileName)) {
                            signOff.Url = "";
                            Token signOffToken = new Token(signOff.FileName, signOff.FileName, "");
                            signOff.Token = new Gson().toJson(signOffToken);
                        }
                    }
                }
            }
            // Defect photos are renamed rather than keeping their server names. i counts only
            // defects that have photos, starting at 1, and j restarts at 0 for each such defect.
            // For example, if the first defect has two photos and the second has none, the files
            // are ad_defect_1_0 and ad_defect_1_1, and the next defect with photos uses 2.
            if (form.AdditionalDefects != null) {
                int i = 0;
                for (InspectionFormResponse.AdditionalDefect additionalDefect : form.AdditionalDefects) {
                    if (additionalDefect != null && additionalDefect.Photos != null && !additionalDefect.Photos.isEmpty()) {
                        i++;
                        int j = 0;
                        for (InspectionFormResponse.AdditionalDefectPhoto photo : additionalDefect.Photos) {
                            if (photo != null && photo.Url != null && !photo.Url.isEmpty()) {
                                String url;
                                // Some photo URLs already carry the storage prefix, so it is added
                                // only when missing, to avoid doubling it.
                                if (photo.Url.startsWith("https://storage.example")) {
                                    url = photo.Url;
                                } else {
                                    url = "https://storage.example" + photo.Url;
                                }

                                Log.d(TAG, "getRequiredJsonObject: url: " + url);
                                String fileStoragePathFile = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualInspectionReport/" + extCaseID + "/" + id + "/photos";
                                // j advances only for photos that have a URL, so photos without
                                // one do not leave gaps in the numbering.
                                String fileName = "ad_defect_" + i + "_" + j++;
                                if (mDownloadFileOrImage.downloadFile(url, fileStoragePathFile, fileName)) {
                                    // The stored Url becomes the local name plus ".png" only when
                                    // the download succeeded.
                                    photo.Url = fileName + ".png";
                                }
                            }
                        }
                    }
                }
            }
        }
        return mGson.toJson(form);
    }

    public interface OnInspectionFormDownloadComplete {
        void onDownloadComplete(MyJobs job);
    }

    /**
     * Accepts null. It rejects "." and "..", and rejects any name containing a directory part,
     * because File.getName strips it: "a/b.png" yields "b.png", which differs from the input.
     */
    private static boolean isPlainFileName(String name) {
        return name == null || (!name.equals(".") && !name.equals("..") && new File(name).getName().equals(name));
    }

    /**
     * Rebuilds audittrail.txt in the temp folder from two sources: locally created entries that
     * are still unsynced, followed by every entry the server sent. Entries previously saved from
     * the server are dropped and replaced by the new list, so they are not duplicated.
     */
    private void addAuditTrail(String ExternalCaseId, String JobNumber, List<InspectionFormResponse.AuditTrail> auditTrails) {

        JSONArray nJsonArraySave = new JSONArray();
        JSONArray nJsonarray = new JSONArray();
        JSONObject nJsonObject;

        try {
            // The temp copy takes precedence over the synced copy. If neither exists, the loop
            // below has nothing to keep.
            if (new File(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualInspectionReport/" + ExternalCaseId + "/audittrail.txt").exists()) {
                nJsonarray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualInspectionReport/" + ExternalCaseId + "/", "audittrail.txt");
            } else if (new File(SdCardFilePaths.getFolderPathOutputInspectionForm(syncUserId) + ExternalCaseId + "/", "audittrail.txt").exists()) {
                nJsonarray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputInspectionForm(syncUserId) + ExternalCaseId + "/", "audittrail.txt");
            }

            // Keep entries that were created offline and not yet synced
            for (int i = 0; i < nJsonarray.length(); i++) {
                JSONObject nTempJObj = nJsonarray.getJSONObject(i);
                // Only entries flagged "true" survive, so offline actions that have not been
                // uploaded are not lost when the server list replaces the rest.
                if (Common.getString(nTempJObj, "New_Offline").equalsIgnoreCase("true")) {
                    nJsonArraySave.put(nTempJObj);
                }
            }

            for (int i = 0; i < auditTrails.size(); i++) {
                InspectionFormResponse.AuditTrail Audittrail = new InspectionFormResponse.AuditTrail();
                Audittrail = auditTrails.get(i);

                nJsonObject = new JSONObject();
                nJsonObject.put("FormId", "");
                nJsonObject.put("JobID", "");
                nJsonObject.put("ExternalFormId", "");
                // Fields the server does not send are filled with fixed values or empty strings,
                // so every entry has the same keys as offline-created ones.
                nJsonObject.put("FormType", "kmc-insp");
                nJsonObject.put("ShortName", "IF");
                nJsonObject.put("JobNo", JobNumber);
                nJsonObject.put("Activity", Audittrail.Activity);
                nJsonObject.put("PrimaryName", Audittrail.PrimaryName);
                nJsonObject.put("CreatedDate", Audittrail.CreatedDate);
                nJsonObject.put("Comment", Audittrail.Comment);
                nJsonObject.put("SecondaryName", Audittrail.SecondaryName);
                nJsonObject.put("PrimaryUserID", Audittrail.PrimaryUserID);
                nJsonObject.put("SecondaryUserID", Audittrail.SecondaryUserID);
                nJsonObject.put("PrimaryUserMobileNo", "");
                nJsonObject.put("SecondaryUserMobileNo", "");
                // Server entries are flagged "false", so the next merge drops them and does not
                // keep them as offline entries.
                nJsonObject.put("New_Offline", "false");
                nJsonArraySave.put(nJsonObject);
            }
            FileUtil.writeJsonFile(nJsonArraySave.toString(), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualInspectionReport/" + ExternalCaseId + "/audittrail.txt");
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadInspectionForm:237 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
    }
}
