/*
 * Collects a technician's job data from per-user JSON files on local storage and returns it to
 * callers as JSON strings. Several methods start from the same "myjobs.txt" index under the user's
 * output folder and filter its entries by job number or form id. The reference-document lookup
 * then opens each matching form's own file to list attachment names and paths. The summary methods
 * group, order or sort the entries, and the copy methods place a file in a shared folder under a
 * name that does not clash. The string-returning readers catch their own failures and hand back
 * "[]", "" or an empty array string instead of throwing.
 */
package com.lanmedex.sdp.JavaScript;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.inspectionform.InspectionFormResponse;
import com.lanmedex.sdp.Models.inspectionform.InspectionFormSummary;
import com.lanmedex.sdp.Models.pmclinic.PMClinicFormVM;
import com.lanmedex.sdp.Models.remanReturn.RemanReturn;
import com.lanmedex.sdp.Models.rentalAttachment.RentalAttachment;
import com.lanmedex.sdp.Models.techcalendar.TechnicianTask;
import com.lanmedex.sdp.Models.technicalSupportRequest.TechnicalSupportRequest;
import com.lanmedex.sdp.Models.warrantytsi.MiningAutomationSummary;
import com.lanmedex.sdp.Models.warrantytsi.TSISummary;
import com.lanmedex.sdp.Models.warrantytsi.WarrantyTSIDetail;
import com.lanmedex.sdp.Models.warrantytsi.WarrantyTSISummary;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.CommonSort;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder of static helpers; every method takes the user code and derives its folders
 * from SdCardFilePaths, so calls need no set-up order.
 */
public class JobsUtil {
    /**
     * Returns a JSON array string of {fileName, filePath,...} objects for every attachment of the
     * forms filed under JobNo, followed by the attachments of the matching technician task; any
     * failure yields "[]".
     */
    public static String getRefrenceDocuments(String JobNo, String userCode) {
        JSONArray attachmentsArr = new JSONArray();
        JSONObject attachmentObj = new JSONObject();
        JSONArray referred_docsArray = new JSONArray();
        JSONObject tskObj = null;
        JSONArray dataArray = null;
        try {
            String key = "myjobs.txt";
            // Root of the user's output tree; most form folders below are
            // "<root><JobNo>/<prefix>/<JobId>/", though several form kinds use their own roots.
            String KEY_FILE_OUTPUT_MYJOBS = SdCardFilePaths.getFolderPathOutput(userCode);
            ArrayList<MyJobs> myJobsArrayList = new ArrayList<>();
            dataArray = FileUtil.readJsonFile(KEY_FILE_OUTPUT_MYJOBS, key);
            // Parsed into typed MyJobs objects so each branch can read Form_Id, JobID, FormType,
            // ShortName and the external ids by field.
            myJobsArrayList = new Gson().fromJson(dataArray.toString(), new TypeToken<ArrayList<MyJobs>>() {
            }.getType());
            for (int i = 0; i < myJobsArrayList.size(); i++) {
                // The form kind is the Form_Id text before the first dash, e.g. "CR-1042" gives
                // "CR"; an empty Form_Id gives "", which skips the prefix branches and falls to
                // the ShortName or FormType tests.
                String shortName = myJobsArrayList.get(i).Form_Id.split("-")[0];
                String JobNo1 = myJobsArrayList.get(i).JobNo;
                String JobId = myJobsArrayList.get(i).JobID;
                String formType = myJobsArrayList.get(i).FormType;
                String externalFormId = myJobsArrayList.get(i).ExternalFormId;
                String externalCaseId = myJobsArrayList.get(i).ExternalCaseId;
                String shortFormType = myJobsArrayList.get(i).ShortName;
                // The input job number is trimmed and compared ignoring case; "SS" forms are
                // excluded here, so they never contribute attachments.
                if (JobNo1.equalsIgnoreCase(JobNo.trim()) && !shortName.equalsIgnoreCase("SS")) {
                    if (shortName.equalsIgnoreCase("JS")) {
                        // Example: root "R/", JobNo "J100", prefix "JS", JobId "55" reads
                        // "R/J100/JS/55/55.txt", and its documents live in "R/J100/JS/55/doc/".
                        String jobSafetyFilePath = KEY_FILE_OUTPUT_MYJOBS + JobNo1 + "/" + shortName + "/" + JobId + "/";
                        String jobSafetyFileName = JobId + ".txt";
                        JSONArray jobDataArray = FileUtil.readJsonFile(jobSafetyFilePath, jobSafetyFileName);
                        // Only the first element of the stored array is read as the form; an empty
                        // array makes getJSONObject throw, which the outer catch turns into "[]".
                        tskObj = jobDataArray.getJSONObject(0);
                        String docPath = KEY_FILE_OUTPUT_MYJOBS + JobNo1 + "/" + shortName + "/" + JobId + "/doc/";
                        // The referenced-document objects are reused as they are: each keeps its
                        // own keys and gains a filePath, so callers may see more fields than
                        // fileName and filePath.
                        referred_docsArray = Common.getJsonArray(tskObj, "JS_Referenced_Docs");
                        for (int k = 0; k < referred_docsArray.length(); k++) {
                            attachmentObj = new JSONObject();
                            attachmentObj = referred_docsArray.getJSONObject(k);
                            // filePath is the doc folder plus the entry's fileName, e.g. "a.pdf"
                            // becomes "R/J100/JS/55/doc/a.pdf".
                            attachmentObj.put("filePath", docPath + Common.getString(attachmentObj, "fileName"));
                            attachmentsArr.put(attachmentObj);
                        }
                    } else if (shortName.equalsIgnoreCase("WT")) {
                        // Warranty forms keep the same folder shape but under the warranty root
                        // instead of the myjobs root.
                        String warrantyTSIFormFilePath = SdCardFilePaths.getFolderPathOutputWarrantyTSI(userCode) + JobNo1 + "/" + shortName + "/" + JobId + "/";
                        String warrantyTSIFormFileName = JobId + ".txt";
                        JSONArray warrantyTSIFormObj = FileUtil.readJsonFile(warrantyTSIFormFilePath, warrantyTSIFormFileName);
                        tskObj = warrantyTSIFormObj.getJSONObject(0);
                        String docPath = SdCardFilePaths.getFolderPathOutputWarrantyTSI(userCode) + JobNo1 + "/" + shortName + "/" + JobId + "/doc/";
                        Gson gson = new Gson();
                        WarrantyTSISummary warrantyTSISummary = gson.fromJson(tskObj.toString(), WarrantyTSISummary.class);
                        // Only detail rows flagged IsAttachment are listed, and for those rows
                        // CheckResultDetails holds the file name used for both fields.
                        for (WarrantyTSIDetail mdl : warrantyTSISummary.lstWarrantyDetail) {
                            if (mdl.IsAttachment) {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("fileName", mdl.CheckResultDetails);
                                jsonObj.put("filePath", docPath + mdl.CheckResultDetails);
                                attachmentsArr.put(jsonObj);
                            }
                        }
                    } else if (shortName.equalsIgnoreCase("TI")) {
                        String TSIFormFilePath = SdCardFilePaths.getFolderPathOutputTSI(userCode) + JobNo1 + "/" + shortName + "/" + JobId + "/";
                        String TSIFormFileName = JobId + ".txt";
                        JSONArray TSIFormObject = FileUtil.readJsonFile(TSIFormFilePath, TSIFormFileName);
                        tskObj = TSIFormObject.getJSONObject(0);
                        String docPath = SdCardFilePaths.getFolderPathOutputTSI(userCode) + JobNo1 + "/" + shortName + "/" + JobId + "/doc/";
                        Gson gson = new Gson();
                        TSISummary tsiSummary = gson.fromJson(tskObj.toString(), TSISummary.class);
                        // Same handling as the warranty branch, but the rows come from
                        // lstTSIDetail and the folders from the TSI root.
                        for (WarrantyTSIDetail mdl : tsiSummary.lstTSIDetail) {
                            if (mdl.IsAttachment) {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("fileName", mdl.CheckResultDetails);
                                jsonObj.put("filePath", docPath + mdl.CheckResultDetails);
                                attachmentsArr.put(jsonObj);
                            }
                        }
                    } else if (shortName.equalsIgnoreCase("MR")) {
                        String MiningAutomationFormFilePath = SdCardFilePaths.getFolderPathOutputMiningAutomation(userCode) + JobNo1 + "/" + shortName + "/" + JobId + "/";
                        String MiningAutomationFormFileName = JobId + ".txt";
                        JSONArray MiningAutomationFormObject = FileUtil.readJsonFile(MiningAutomationFormFilePath, MiningAutomationFormFileName);
                        tskObj = MiningAutomationFormObject.getJSONObject(0);
                        String docPath = SdCardFilePaths.getFolderPathOutputMiningAutomation(userCode) + JobNo1 + "/" + shortName + "/" + JobId + "/doc/";
                        Gson gson = new Gson();
                        MiningAutomationSummary miningAutomationSummary = gson.fromJson(tskObj.toString(), MiningAutomationSummary.class);
                        // Mining forms reuse the WarrantyTSIDetail row type from
                        // lstMiningAutomationDetail, again keeping only rows flagged as
                        // attachments.
                        for (WarrantyTSIDetail mdl : miningAutomationSummary.lstMiningAutomationDetail) {
                            if (mdl.IsAttachment) {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("fileName", mdl.CheckResultDetails);
                                jsonObj.put("filePath", docPath + mdl.CheckResultDetails);
                                attachmentsArr.put(jsonObj);
                            }
                        }
                    } else if (shortFormType.equalsIgnoreCase("TR")) {
                        String TSRFormFilePath = SdCardFilePaths.getFolderPathOutputTSR(userCode) + JobNo1 + "/" + shortName + "/" + JobId + "/";
                        String TSRFormFileName = JobId + ".txt";
                        JSONArray TSRFormObject = FileUtil.readJsonFile(TSRFormFilePath, TSRFormFileName);
                        tskObj = TSRFormObject.getJSONObject(0);
                        String docPath = SdCardFilePaths.getFolderPathOutputTSR(userCode) + JobNo1 + "/" + shortName + "/" + JobId + "/docs/";
                        Gson gson = new Gson();
                        TechnicalSupportRequest TSRSummary = gson.fromJson(tskObj.toString(), TechnicalSupportRequest.class);
                        for (TechnicalSupportRequest.TsrDocument mdl : TSRSummary.documents) {
                            if (mdl.url != null && !mdl.url.trim().isEmpty()) {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("fileName", mdl.fileName);
                                // The stored path uses the document's url, while the display name
                                // comes from fileName, so the two can differ.
                                jsonObj.put("filePath", docPath + mdl.url);
                                attachmentsArr.put(jsonObj);
                            }
                        }
                    } else if (shortName.equalsIgnoreCase("CR") || shortName.equalsIgnoreCase("PM") || shortName.equalsIgnoreCase("NM") || shortName.equalsIgnoreCase("FI") || shortName.equalsIgnoreCase("RD") || shortName.equalsIgnoreCase("RR")) {
                        String jobReportFilePath = KEY_FILE_OUTPUT_MYJOBS + JobNo1 + "/" + shortName + "/" + JobId + "/";
                        String jobReportFileName = JobId + ".txt";
                        JSONArray jobReportDataArray = FileUtil.readJsonFile(jobReportFilePath, jobReportFileName);
                        tskObj = jobReportDataArray.getJSONObject(0);
                        String docPath = KEY_FILE_OUTPUT_MYJOBS + JobNo1 + "/" + shortName + "/" + JobId + "/doc/";
                        referred_docsArray = Common.getJsonArray(tskObj, "ED_Referenced_Docs");
                        for (int k = 0; k < referred_docsArray.length(); k++) {
                            attachmentObj = new JSONObject();
                            attachmentObj = referred_docsArray.getJSONObject(k);
                            attachmentObj.put("filePath", docPath + Common.getString(attachmentObj, "fileName"));
                            attachmentsArr.put(attachmentObj);
                        }
                    }
                    else if (shortName.equalsIgnoreCase("PC")){
                        // PM clinic forms list every entry in Documents with no attachment flag,
                        // and the same Name serves as display name and file name in "docs/".
                        String pmClinicFormFilePath = SdCardFilePaths.getFolderPathOutputPMClinic(userCode) + JobNo1 + "/" + shortName + "/" + JobId + "/";
                        String pmClinicFormFileName = JobId + ".txt";
                        JSONArray pmClinicFormDataArray=FileUtil.readJsonFile(pmClinicFormFilePath,pmClinicFormFileName);
                        tskObj = pmClinicFormDataArray.getJSONObject(0);
                        String docPath = SdCardFilePaths.getFolderPathOutputPMClinic(userCode) + JobNo1 + "/" + shortName + "/" + JobId + "/docs/";
                        Gson gson = new Gson();
                        PMClinicFormVM formViewModel = gson.fromJson(tskObj.toString(), PMClinicFormVM.class);
                        // Gson can leave Documents null when the key is absent, so the loop runs
                        // only when both the model and its list exist.
                        if (formViewModel != null && formViewModel.Documents != null) {
                            for (int i1 = 0; i1 < formViewModel.Documents.size(); i1++) {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("fileName", formViewModel.Documents.get(i1).Name);
                                jsonObj.put("filePath", docPath + formViewModel.Documents.get(i1).Name);
                                attachmentsArr.put(jsonObj);
                            }
                        }
                    }
                   else if (formType.equalsIgnoreCase("reman-ret")) {
                        String remanFormPath = SdCardFilePaths.getFolderPathOutputRemanReturn(userCode) + JobNo1 + "/" + formType + "/" + externalFormId + "/";
                        String formFileName = externalFormId + ".txt";
                        JSONArray remanFormDataArray = FileUtil.readJsonFile(remanFormPath, formFileName);
                        tskObj = remanFormDataArray.getJSONObject(0);
                        String docPath = SdCardFilePaths.getFolderPathOutputRemanReturn(userCode) + JobNo1 + "/" + formType + "/" + externalFormId + "/docs/";
                        Gson gson = new Gson();
                        RemanReturn formVM = gson.fromJson(tskObj.toString(), RemanReturn.class);
                        if (formVM != null && formVM.Attachments != null) {
                            for (int i1 = 0; i1 < formVM.Attachments.size(); i1++) {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("fileName", formVM.Attachments.get(i1).FileName);
                                jsonObj.put("filePath", docPath + formVM.Attachments.get(i1).FileName);
                                attachmentsArr.put(jsonObj);
                            }
                        }
                    }
                   else if (formType.equalsIgnoreCase("reman-inst")) {
                        String remanInstFormPath = SdCardFilePaths.getFolderPathOutputRemanInstallation(userCode) + JobNo1 + "/" + formType + "/" + externalFormId + "/";
                        String formFileName = externalFormId + ".txt";
                        JSONArray remanInstFormDataArray = FileUtil.readJsonFile(remanInstFormPath, formFileName);
                        tskObj = remanInstFormDataArray.getJSONObject(0);
                        String docPath = SdCardFilePaths.getFolderPathOutputRemanInstallation(userCode) + JobNo1 + "/" + formType + "/" + externalFormId + "/docs/";
                        Gson gson = new Gson();
                        RemanReturn formVM = gson.fromJson(tskObj.toString(), RemanReturn.class);
                        if (formVM != null && formVM.Attachments != null) {
                            for (int i1 = 0; i1 < formVM.Attachments.size(); i1++) {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("fileName", formVM.Attachments.get(i1).FileName);
                                jsonObj.put("filePath", docPath + formVM.Attachments.get(i1).FileName);
                                attachmentsArr.put(jsonObj);
                            }
                        }
                    }
                   else if (shortFormType.equalsIgnoreCase("RA") || shortFormType.equalsIgnoreCase("DA")) {
                        String rentalAttachmentFormPath = getRentalAttachmentFormPath(shortFormType, userCode) + JobNo1 + "/" + shortFormType + "/" + externalFormId + "/";
                        String formFileName = externalFormId + ".txt";
                        JSONArray rentalAttachmentFormDataArray = FileUtil.readJsonFile(rentalAttachmentFormPath, formFileName);
                        tskObj = rentalAttachmentFormDataArray.getJSONObject(0);
                        String docPath = getRentalAttachmentFormPath(shortFormType, userCode) + JobNo1 + "/" + shortFormType + "/" + externalFormId + "/docs/";
                        Gson gson = new Gson();
                        RentalAttachment formVM = gson.fromJson(tskObj.toString(), RentalAttachment.class);
                        if (formVM != null && formVM.FormDocuments != null) {
                            for (int i1 = 0; i1 < formVM.FormDocuments.size(); i1++) {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("fileName", formVM.FormDocuments.get(i1).FileName);
                                jsonObj.put("filePath", docPath + formVM.FormDocuments.get(i1).FileName);
                                attachmentsArr.put(jsonObj);
                            }
                        }
                    }
                }
            }
            //region Technician Task docs
            ArrayList<TechnicianTask> technicianTaskArrayList = new ArrayList<>();
            // The technician task list is optional: with no file, or an empty one, only the form
            // attachments are returned.
            if (FileUtil.isFileExist(SdCardFilePaths.getFolderPathOutputTechnicianTaskList(userCode) + "technicianTaskList.txt")) {
                String technicianTaskData = FileUtil.readDataFromFile(SdCardFilePaths.getFolderPathOutputTechnicianTaskList(userCode), "technicianTaskList.txt");
                if (!technicianTaskData.isEmpty()) {
                    technicianTaskArrayList = new Gson().fromJson(technicianTaskData, new TypeToken<ArrayList<TechnicianTask>>(){}.getType());
                    TechnicianTask technicianTask = null;
                    for (TechnicianTask task : technicianTaskArrayList) {
                        // The first task whose JobNo equals the argument, ignoring case, is used;
                        // later tasks with the same number are not consulted.
                        if (task.JobNo.equalsIgnoreCase(JobNo)) {
                            technicianTask = task;
                            break;
                        }
                    }
                    if (technicianTask != null && technicianTask.Attachments != null) {
                        for (int i = 0; i < technicianTask.Attachments.size(); i++) {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("fileName", technicianTask.Attachments.get(i).FileName);
                            // Task attachments are remote: filePath is a fixed base URL joined to
                            // the attachment's Url, not a local path.
                            jsonObj.put("filePath", "https://blobstore.example" + technicianTask.Attachments.get(i).Url);
                            attachmentsArr.put(jsonObj);
                        }
                    }
                }
            }
            //endregion
        }
        catch (Throwable ex) {
            Log.d("EXCEPTION", "getRefrenceDocuments: " + ExceptionHandler.getExceptionString(ex));
            attachmentsArr = new JSONArray();
        }
        return attachmentsArr.toString();
    }

    /**
     * "RA" selects the receiving root; any other value, which here is only "DA", selects the
     * delivery root.
     */
    private static String getRentalAttachmentFormPath(String formType, String userCode) {
        if (formType.equalsIgnoreCase("RA"))
            return SdCardFilePaths.getFolderPathOutputRentalAttachmentReceiving(userCode);
        else
            return SdCardFilePaths.getFolderPathOutputRentalAttachmentDelivery(userCode);
    }

    /**
     * Builds a sentence naming each report group that has at least one form under the job, e.g.
     * "Service Reports, Safety Reports and Rental Reports completed", or "" when none match.
     */
    public static String getInternalNotesForTimeSheetLogs(String JobNo, String userCode, String TimeZoneName) {
        ArrayList<MyJobs> myJobsArrayList = new ArrayList<>();
        // Reuses getMyJobsSummery, so only entries for this job are seen; that method returns "[]"
        // on failure, which leaves the list empty and the result "".
        String jobsResponse = getMyJobsSummery(JobNo, userCode, TimeZoneName);
        myJobsArrayList = new Gson().fromJson(jobsResponse, new TypeToken<ArrayList<MyJobs>>() {
        }.getType());
        ArrayList<String> completedReportsList = new ArrayList<>();
        for (int i = 0; i < myJobsArrayList.size(); i++) {
            MyJobs myJobsModel = myJobsArrayList.get(i);
            String reportType;
            // Forms without a Form_Id are classed by their whole FormType, which is how the
            // "attachment-*" and "reman-*" cases below can match.
            if (myJobsModel.Form_Id.isEmpty())
                reportType = myJobsModel.FormType;
            else
                reportType = myJobsModel.Form_Id.split("-")[0];
            // The switch compares case-sensitively, unlisted kinds add nothing, and the contains
            // checks keep each heading once however many forms share it.
            switch (reportType) {
                case "CR":
                case "PM":
                case "NM":
                case "FI":
                    if (!completedReportsList.contains("Service Reports"))
                        completedReportsList.add("Service Reports");
                    break;
                case "MU":
                    if (!completedReportsList.contains("Mining Reports"))
                        completedReportsList.add("Mining Reports");
                    break;
                case "MA":
                case "JP":
                    if (!completedReportsList.contains("HSE Reports"))
                        completedReportsList.add("HSE Reports");
                    break;
                case "PT":
                case "PR":
                case "PF":
                    if (!completedReportsList.contains("Operation Reports"))
                        completedReportsList.add("Operation Reports");
                    break;
                case "JS":
                case "SS":
                    if (!completedReportsList.contains("Safety Reports"))
                        completedReportsList.add("Safety Reports");
                    break;
                case "WT":
                case "TI":
                    if (!completedReportsList.contains("Warranty & TSI Reports"))
                        completedReportsList.add("Warranty & TSI Reports");
                    break;
                case "RD":
                case "RR":
                    if (!completedReportsList.contains("Rental Reports"))
                        completedReportsList.add("Rental Reports");
                    break;
                case "RM":
                    if (!completedReportsList.contains("Reman Reports"))
                        completedReportsList.add("Reman Reports");
                    break;
                case "PC":
                    if (!completedReportsList.contains("PMClinic Reports"))
                        completedReportsList.add("PMClinic Reports");
                    break;
                case "attachment-delivery":
                case "attachment-receiving":
                    if (!completedReportsList.contains("Rental Attachment Reports"))
                        completedReportsList.add("Rental Attachment Reports");
                    break;
                case "reman-ret":
                case "reman-inst":
                    if (!completedReportsList.contains("Core Return & Installation Reports"))
                        completedReportsList.add("Core Return & Installation Reports");
                    break;
            }
        }
        StringBuilder reportsListBuilder = new StringBuilder();
        // Items are joined in first-seen order: the first is bare, the last gets " and ", the rest
        // ", "; two groups give "A and B", one gives just "A".
        for (int i = 0; i < completedReportsList.size(); i++) {
            if (i == 0)
                reportsListBuilder.append(completedReportsList.get(i));
            else {
                if (i == completedReportsList.size() - 1) {
                    reportsListBuilder.append(" and ");
                    reportsListBuilder.append(completedReportsList.get(i));
                } else {
                    reportsListBuilder.append(", ");
                    reportsListBuilder.append(completedReportsList.get(i));
                }
            }
        }
        // The suffix is added only when at least one group was found, so an empty list stays "".
        if (!reportsListBuilder.toString().equals("")) {
            reportsListBuilder.append(" completed");
        }

        return reportsListBuilder.toString();
    }

    /**
     * Returns a JSON array of inspection summaries for one case, newest ModifiedDate first, read
     * from "<root>IndividualInspectionReport/<externalCaseId>/"; any problem yields "[]".
     */
    public static String getMyInspectionFormsSummary(String externalCaseId, String userCode, String timezoneName) {
        ArrayList<InspectionFormSummary> inspectionFormSummaryList = new ArrayList<>();
        try {
            String basePath = SdCardFilePaths.getFolderPathOutput(userCode) + "IndividualInspectionReport/" + externalCaseId;
            File f = new File(basePath);
            // A missing case folder is signalled by throwing, so the catch below turns it into
            // "[]".
            if (!f.exists())
                throw new Exception("externalCaseId folder does not exist");
            File file[] = f.listFiles();
            ArrayList<String> dirNameList = new ArrayList<>();
            // Only subfolders count; each one is treated as a single form whose name is also its
            // file name.
            for (File file1 : file) {
                if (file1.isDirectory()) {
                    dirNameList.add(file1.getName());
                }
            }
            if (dirNameList.size() > 0) {
                for (String dirName : dirNameList) {
                    // Example: subfolder "77" must hold "77/77.txt"; subfolders without that file
                    // are skipped.
                    File inspectionFormFileObj = new File(basePath + "/" + dirName + "/" + dirName + ".txt");
                    // The job details come from one "job.txt" beside the form folders and are
                    // shared by every form; without it no form is included.
                    File inspectionFormJobFileObj = new File(basePath + "/job.txt");
                    if (inspectionFormFileObj.exists() && inspectionFormJobFileObj.exists()) {
                        String jobFileData = FileUtil.readDataFromFile(basePath + "/", "job.txt");
                        InspectionFormResponse.Job job = new Gson().fromJson(jobFileData, InspectionFormResponse.Job.class);
                        JSONArray jsonArray = FileUtil.readJsonFile(basePath + "/" + dirName + "/", dirName + ".txt");
                        // As elsewhere, only the first element of the form file is used.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        InspectionFormResponse.Form form = new Gson().fromJson(jsonObject.toString(), InspectionFormResponse.Form.class);
                        // Each summary merges job-level fields such as branch, equipment, model
                        // and serial number with form-level fields such as status, assignee and
                        // dates.
                        InspectionFormSummary inspectionFormSummary = createInspectionSummary(form, job);
                        inspectionFormSummaryList.add(inspectionFormSummary);
                    }
                }

                // The typed list is turned back into a JSONArray because CommonSort works on JSON
                // arrays and returns a string.
                JSONArray inspectionFormsSummaryArray = new JSONArray(new Gson().toJson(inspectionFormSummaryList));
                if (inspectionFormsSummaryArray.length() > 0) {
                    // ModifiedDate is read with the "yyyy-MM-dd'T'HH:mm:ss" pattern and ordered
                    // newest first; an empty list is returned unsorted as "[]".
                    String sortedJsonArrayResponse = CommonSort.applySorting(inspectionFormsSummaryArray, "ModifiedDate",
                            "yyyy-MM-dd'T'HH:mm:ss", CommonSort.SORTING.DESCENDING);
                    return sortedJsonArrayResponse;
                } else return inspectionFormsSummaryArray.toString();
            } else throw new Exception("no jobs in folder");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "[]";
        } catch (Throwable e) {
            e.printStackTrace();
            return "[]";
        }
    }

    /**
     * Copies fields one by one from the form and the job into a new summary; nothing is computed
     * or converted.
     */
    private static InspectionFormSummary createInspectionSummary(InspectionFormResponse.Form form, InspectionFormResponse.Job job) {
        InspectionFormSummary mdl = new InspectionFormSummary();
        mdl.Id = form.Id;
        mdl.BranchId = job.BranchId;
        mdl.BranchName = job.BranchName;
        mdl.Category = form.Category;
        mdl.EquipmentId = job.EquipmentId;
        mdl.EquipmentName = job.EquipmentName;
        mdl.JobNumber = job.JobNumber;
        mdl.ModelId = job.ModelId;
        mdl.ModelName = job.ModelName;
        mdl.ReportTypeName = form.ReportTypeName;
        mdl.SerialNumber = job.SerialNumber;
        mdl.TemplateId = form.TemplateId;
        mdl.StatusName = form.StatusName;
        mdl.AssignedTo = form.AssignedTo;
        mdl.AssignedToName = form.AssignedToName;
        mdl.ModifiedDate = form.ModifiedDate;
        mdl.ServiceTechnician = form.ServiceTechnician;
        mdl.ModifiedBy = form.ModifiedBy;
        mdl.Updated = form.Updated;
        mdl.StatusId = form.StatusId;
        mdl.AssignedToBranchRoles = form.AssignedToBranchRoles;
        return mdl;
    }

    /**
     * Returns the job's forms as a JSON array, grouped by kind in a fixed display order with file
     * order kept inside each group; any failure yields "[]".
     */
    public static String getMyJobsSummery(String JobNo, String userCode, String TimeZoneName) {
        String KEY_FILE_OUTPUT_MYJOBS = "";
        ArrayList<MyJobs> myJobsArray = new ArrayList<>();
        // One bucket per kind; they exist only to fix the order in which groups are joined at the
        // end.
        ArrayList<MyJobs> ssArray = new ArrayList<>();
        ArrayList<MyJobs> jsArray = new ArrayList<>();
        ArrayList<MyJobs> wtArray = new ArrayList<>();
        ArrayList<MyJobs> tiArray = new ArrayList<>();
        ArrayList<MyJobs> trArray = new ArrayList<>();
        ArrayList<MyJobs> mrArray = new ArrayList<>();
        ArrayList<MyJobs> serviceReports = new ArrayList<>();
        ArrayList<MyJobs> otherReports = new ArrayList<>();
        ArrayList<MyJobs> dcArray = new ArrayList<>();
        ArrayList<MyJobs> pfArray = new ArrayList<>();
        ArrayList<MyJobs> prArray = new ArrayList<>();
        ArrayList<MyJobs> ptArray = new ArrayList<>();
        ArrayList<MyJobs> maArray = new ArrayList<>();
        ArrayList<MyJobs> jpArray = new ArrayList<>();
        ArrayList<MyJobs> muArray = new ArrayList<>();
        ArrayList<MyJobs> pcArray = new ArrayList<>();
        ArrayList<MyJobs> externalFormsJobsArray = new ArrayList<>();
        ArrayList<MyJobs> externalCaseJobArray = new ArrayList<>();
        try {
            String jobsKey = "myjobs.txt";
            KEY_FILE_OUTPUT_MYJOBS = SdCardFilePaths.getFolderPathOutput(userCode);
            ArrayList<MyJobs> myJobsArrayList = new ArrayList<>();
            JSONArray dataArray = FileUtil.readJsonFile(KEY_FILE_OUTPUT_MYJOBS, jobsKey);
            myJobsArrayList = new Gson().fromJson(dataArray.toString(), new TypeToken<ArrayList<MyJobs>>() {
            }.getType());
            for (int i = 0; i < myJobsArrayList.size(); i++) {
                // Same prefix rule as in getRefrenceDocuments: the text before the first dash of
                // Form_Id.
                String shortName = myJobsArrayList.get(i).Form_Id.split("-")[0];
                String JobNo1 = myJobsArrayList.get(i).JobNo;
                MyJobs myJob = myJobsArrayList.get(i);
                // The input is trimmed and compared ignoring case, and unlike the attachment
                // lookup "SS" entries are kept here.
                if (JobNo1.equalsIgnoreCase(JobNo.trim())) {
                    if (shortName.equalsIgnoreCase("SS")) {
                        ssArray.add(myJobsArrayList.get(i));
                    } else if (shortName.equalsIgnoreCase("JS")) {
                        jsArray.add(myJobsArrayList.get(i));
                    } else if (shortName.equalsIgnoreCase("WT")) {
                        wtArray.add(myJobsArrayList.get(i));
                    } else if (shortName.equalsIgnoreCase("TI")) {
                        // For TI, TR and MR entries only, both dates are rewritten through
                        // Common.getServerTimeFromUtc with TimeZoneName; only the in-memory
                        // objects change, the file is not rewritten.
                        myJobsArrayList.get(i).ModifiedDate = Common.getServerTimeFromUtc(myJobsArrayList.get(i).ModifiedDate, "yyyy-MM-dd'T'HH:mm:ss", TimeZoneName);
                        myJobsArrayList.get(i).CreatedDate = Common.getServerTimeFromUtc(myJobsArrayList.get(i).CreatedDate, "yyyy-MM-dd'T'HH:mm:ss", TimeZoneName);
                        tiArray.add(myJobsArrayList.get(i));
                    }
                    else if (shortName.equalsIgnoreCase("TR")) {
                        myJobsArrayList.get(i).ModifiedDate = Common.getServerTimeFromUtc(myJobsArrayList.get(i).ModifiedDate, "yyyy-MM-dd'T'HH:mm:ss", TimeZoneName);
                        myJobsArrayList.get(i).CreatedDate = Common.getServerTimeFromUtc(myJobsArrayList.get(i).CreatedDate, "yyyy-MM-dd'T'HH:mm:ss", TimeZoneName);
                        trArray.add(myJobsArrayList.get(i));
                    } else if (shortName.equalsIgnoreCase("MR")) {
                        myJobsArrayList.get(i).ModifiedDate = Common.getServerTimeFromUtc(myJobsArrayList.get(i).ModifiedDate, "yyyy-MM-dd'T'HH:mm:ss", TimeZoneName);
                        myJobsArrayList.get(i).CreatedDate = Common.getServerTimeFromUtc(myJobsArrayList.get(i).CreatedDate, "yyyy-MM-dd'T'HH:mm:ss", TimeZoneName);
                        mrArray.add(myJobsArrayList.get(i));
                    } else if (shortName.equalsIgnoreCase("CR") || shortName.equalsIgnoreCase("PM") || shortName.equalsIgnoreCase("NM")) {
                        serviceReports.add(myJobsArrayList.get(i));
                    }
                    else if (shortName.equalsIgnoreCase("FI") || shortName.equalsIgnoreCase("RD") || shortName.equalsIgnoreCase("RR")) {
                        otherReports.add(myJobsArrayList.get(i));
                    } else if (shortName.equalsIgnoreCase("DC")) {
                        dcArray.add(myJobsArrayList.get(i));
                    } else if (shortName.equalsIgnoreCase("PF")) {
                        pfArray.add(myJobsArrayList.get(i));
                    } else if (shortName.equalsIgnoreCase("PR")) {
                        prArray.add(myJobsArrayList.get(i));
                    } else if (shortName.equalsIgnoreCase("PT")) {
                        ptArray.add(myJobsArrayList.get(i));
                    } else if (shortName.equalsIgnoreCase("MA")) {
                        maArray.add(myJobsArrayList.get(i));
                    } else if (shortName.equalsIgnoreCase("JP")) {
                        jpArray.add(myJobsArrayList.get(i));
                    } else if (shortName.equalsIgnoreCase("MU")) {
                        muArray.add(myJobsArrayList.get(i));
                    }
                    else if (shortName.equalsIgnoreCase("PC")){
                        pcArray.add(myJobsArrayList.get(i));
                    }
                    else if (!myJob.ExternalFormId.isEmpty()) {
                        externalFormsJobsArray.add(myJobsArrayList.get(i));
                    } else if (!myJob.ExternalCaseId.isEmpty()) {
                        externalCaseJobArray.add(myJobsArrayList.get(i));
                    }
                }
            }

            // Final order: SS, JS, MU, JP, MA, WT, TI, TR, MR, service, other, DC, PT, PF, PR, PC,
            // external-form, external-case; the isEmpty checks only skip adding empty lists.
            if (!ssArray.isEmpty())
                myJobsArray.addAll(ssArray);
            if (!jsArray.isEmpty())
                myJobsArray.addAll(jsArray);
            if (!muArray.isEmpty())
                myJobsArray.addAll(muArray);
            if (!jpArray.isEmpty())
                myJobsArray.addAll(jpArray);
            if (!maArray.isEmpty())
                myJobsArray.addAll(maArray);
            if (!wtArray.isEmpty())
                myJobsArray.addAll(wtArray);
            if (!tiArray.isEmpty())
                myJobsArray.addAll(tiArray);
            if (!trArray.isEmpty())
                myJobsArray.addAll(trArray);
            if (!mrArray.isEmpty())
                myJobsArray.addAll(mrArray);
            if (!serviceReports.isEmpty())
                myJobsArray.addAll(serviceReports);
            if (!otherReports.isEmpty())
                myJobsArray.addAll(otherReports);
            if (!dcArray.isEmpty())
                myJobsArray.addAll(dcArray);
            if (!ptArray.isEmpty())
                myJobsArray.addAll(ptArray);
            if (!pfArray.isEmpty())
                myJobsArray.addAll(pfArray);
            if (!prArray.isEmpty())
                myJobsArray.addAll(prArray);
            if (!pcArray.isEmpty())
                myJobsArray.addAll(pcArray);
            if (!externalFormsJobsArray.isEmpty())
                myJobsArray.addAll(externalFormsJobsArray);
            if (!externalCaseJobArray.isEmpty())
                myJobsArray.addAll(externalCaseJobArray);
            return new Gson().toJson(myJobsArray);
        } catch (Throwable ex) {
            ex.printStackTrace();
            return "[]";
        }
    }

    /**
     * Copies a file into a subfolder named kowaFileName under the external directory, choosing a
     * name not already taken; errors are printed and swallowed.
     */
    public static void copyKowaZipFileToExternalDirectory(String kowaFilePath, String kowaFileName, Context mContext) {
        try {
            // mkdirs creates the folder and any missing parents, so the copy has a target even on
            // first use.
            File folderPath = new File(SdCardFilePaths.KOMSERV_EXTERNAL_DIRECTORY);
            if (!folderPath.exists())
                folderPath.mkdirs();
            folderPath = new File(SdCardFilePaths.KOMSERV_EXTERNAL_DIRECTORY + "/" + kowaFileName);
            if (!folderPath.exists())
                folderPath.mkdirs();
            int i = 0;
            // The base name is everything after the last "/" of the source path, or the whole path
            // if it has none.
            String destName = kowaFilePath.substring(kowaFilePath.lastIndexOf("/") + 1);
            // Clashes are resolved by prefixing a counter: if "report.zip" exists it tries
            // "(1)_report.zip", then "(2)_report.zip", and so on until one is free.
            if (new File(SdCardFilePaths.KOMSERV_EXTERNAL_DIRECTORY + "/" + kowaFileName + "/" + destName).exists())
                while (new File(SdCardFilePaths.KOMSERV_EXTERNAL_DIRECTORY + "/" + kowaFileName + "/" + destName).exists()) {
                    i++;
                    String str = "(" + i + ")_";
                    destName = str + kowaFilePath.substring(kowaFilePath.lastIndexOf("/") + 1);
                }
            String kowaFilePathOrg = kowaFilePath;
            if (new File(kowaFilePathOrg).exists()) {
                // The copy is written under the lowercased form of the chosen name; a missing
                // source file is only logged.
                FileUtil.copyFile(kowaFilePathOrg, SdCardFilePaths.KOMSERV_EXTERNAL_DIRECTORY + "/" + kowaFileName + "/" + destName.toLowerCase());
            } else
                Log.d("EXCEPTION", "doInBackground: File Not Found at: " + kowaFilePath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies a file to the downloads folder on a background task and, on success, shows a Snackbar
     * whose "View" action opens the copy; it returns at once, before the copy finishes.
     */
    public static void copyFileToDownloadsDir(String sourceFilePath, final Context mContext, final RelativeLayout relativeLayout) throws Throwable {
        new AsyncTask<String, Void, String>() {
            boolean isError = false;
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    if (mContext != null) {
                        mProgressDialog = new ProgressDialog(mContext);
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        mProgressDialog.setMessage(mContext.getString(R.string.please_wait));
                        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                            mProgressDialog.show();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                File folderPath = new File(SdCardFilePaths.DEFAULT_ANDROID_DOWNLOADS_DIRECTORY);
                if (!folderPath.exists())
                    folderPath.mkdirs();
            }

            @Override
            protected String doInBackground(String... args) {
                try {
                    String filePath = args[0];
                    int i = 0;
                    String destName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    String fileNameWithExt = destName;
                    // Uses the same counter-prefix rule as the zip copy, e.g. "a.pdf", then
                    // "(1)_a.pdf", "(2)_a.pdf".
                    if (new File(SdCardFilePaths.DEFAULT_ANDROID_DOWNLOADS_DIRECTORY + "/" + fileNameWithExt).exists()) {
                        while (new File(SdCardFilePaths.DEFAULT_ANDROID_DOWNLOADS_DIRECTORY + "/" + fileNameWithExt).exists()) {
                            i++;
                            String str = "(" + i + ")_";
                            fileNameWithExt = str + filePath.substring(filePath.lastIndexOf("/") + 1);
                        }
                    }
                    String kowaFilePathOrg = filePath;

                    if (new File(kowaFilePathOrg).exists()) {
                        FileUtil.copyFile(kowaFilePathOrg, SdCardFilePaths.DEFAULT_ANDROID_DOWNLOADS_DIRECTORY + "/" + fileNameWithExt.toLowerCase());
                        // The lowercased name is returned because that is the name the file was
                        // written under, and onPostExecute rebuilds the path from it.
                        return fileNameWithExt.toLowerCase();
                    } else {
                        Log.d("EXCEPTION", "doInBackground: File Not Found at: " + filePath);
                    }
                } catch (Throwable ex) {
                    Log.d("EXCEPTION", "moveRefrenceAttachmentToDownloadsDir: " + ExceptionHandler.getExceptionString(ex));
                }
                return null;
            }

            @Override
            protected void onPostExecute(final String fileName) {
                super.onPostExecute(fileName);
                if (fileName != null) {
                    if (mContext != null) {
                        Snackbar snackbar = Snackbar.make(relativeLayout, "Downloaded Successfully.", Snackbar.LENGTH_LONG);
                        snackbar.setAction("View", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent();
                                    String downloadedFilePath = SdCardFilePaths.DEFAULT_ANDROID_DOWNLOADS_DIRECTORY + "/" + fileName;
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        Uri photoURI = FileProvider.getUriForFile(mContext,
                                                "com.lanmedex.komserv.fileprovider",
                                                new File(downloadedFilePath));
                                        // getMimeType can return null for an unknown extension,
                                        // leaving the intent without a type.
                                        intent.setDataAndType(photoURI, getMimeType(downloadedFilePath));
                                    } else {
                                        intent.setAction(Intent.ACTION_VIEW);
                                        Uri photoURI = Uri.fromFile(new File(downloadedFilePath));
                                        intent.setDataAndType(photoURI, getMimeType(downloadedFilePath));

                                    }
                                    mContext.startActivity(intent);

                                } catch (ActivityNotFoundException e) {
                                    Log.i("", e.getMessage());
                                    Common.showCustomDialog(mContext, mContext.getString(R.string.error), mContext.getString(R.string.you_do_not_have_any_app));

                                } catch (Throwable e) {
                                    Log.i("", e.getMessage());
                                    Common.showCustomDialog(mContext, mContext.getString(R.string.Information_Title), ExceptionHandler.getExceptionString(e));
                                }
                            }
                        });
                        snackbar.setActionTextColor(mContext.getResources().getColor(R.color.light_blue));
                        View sbView = snackbar.getView();
                        // The Snackbar's message view is looked up by its material id so its text
                        // can be made white.
                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    }
                }
                // The dialog is dismissed and cleared so it is not dismissed twice.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        }.execute(sourceFilePath);
    }

    /**
     * Maps the extension of a path or URL to a MIME type through Android's MimeTypeMap; returns
     * null when there is no extension match.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Returns the myjobs entries whose Form_Id is in the given list, as a JSON array sorted by
     * ModifiedDate newest first, or "[]" when none match or reading fails.
     */
    public static String getCuspJobs(String strFormIds, String userCode) {
        String returnValue = "[]";
        try {
            // With an empty id list the file is never read and "[]" is returned.
            ArrayList<String> arrayList = Common.getArrayListFromStringArray(strFormIds);
            JSONArray myJobsData = new JSONArray();
            if (arrayList.size() > 0) {
                String key = "myjobs.txt";
                String KEY_FILE_OUTPUT_MYJOBS = SdCardFilePaths.getFolderPathOutput(userCode);
                JSONArray jsonArray = FileUtil.readJsonFile(KEY_FILE_OUTPUT_MYJOBS, key);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Form_Id must match exactly, case included; an entry without Form_Id makes
                    // getString throw, which leaves the result "[]".
                    if (arrayList.contains(jsonArray.getJSONObject(i).getString("Form_Id"))) {
                        myJobsData.put(jsonArray.getJSONObject(i));
                    }
                }
                Log.d("JobsUtil", "getCuspJobs: myJobsArray count : " + myJobsData.length());
                if (myJobsData.length() > 0) {
                    String sortedJsonArrayResponse = CommonSort.applySorting(myJobsData, "ModifiedDate",
                            "yyyy-MM-dd'T'HH:mm:ss", CommonSort.SORTING.DESCENDING);
                    returnValue = sortedJsonArrayResponse;
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }


        return returnValue;
    }

    /**
     * Returns the most recently modified myjobs entry for jobNo as a JSON object string, or ""
     * when there is none or reading fails.
     */
    public static String getLastModifiedJobFromJobNo(String jobNo, String userCode) {
        ArrayList<MyJobs> myJobsArray = new ArrayList<>();
        try {
            //region Read local MyJobs file and return job based on jobNo
            ArrayList<MyJobs> myJobsArrayList = new ArrayList<>();
            JSONArray fileDataArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(userCode), "myjobs.txt");
            // Sorting newest first before the search means the first match found is the latest
            // one; an empty file skips sorting and parses as an empty list.
            String sortedMyJobsSummary = fileDataArray.length() > 0 ? CommonSort.applySorting(fileDataArray,
                    "ModifiedDate",
                    "yyyy-MM-dd'T'HH:mm:ss",
                    CommonSort.SORTING.DESCENDING) : "[]";
            myJobsArrayList = new Gson().fromJson(sortedMyJobsSummary,
                    new TypeToken<ArrayList<MyJobs>>() {
                    }.getType());
            MyJobs mdl = null;
            for (int i = 0; i < myJobsArrayList.size(); i++) {
                // The trimmed job number is compared ignoring case, and the loop stops at the
                // first hit.
                if (myJobsArrayList.get(i).JobNo.equalsIgnoreCase(jobNo.trim())) {
                    mdl = myJobsArrayList.get(i);
                    break;
                }
            }
            if (mdl != null)
                return new Gson().toJson(mdl);
            //endregion
        } catch (Throwable ex) {
            ex.printStackTrace();
            // Errors give the same "" as "not found", so callers cannot tell the two apart.
            return "";
        }
        return "";
    }
}
