package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.interfaces.ErrorListener;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.StorageUtil;
import com.lanmedex.sdp.util.SyncLogsHandler;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadJobsAsyncTask {

    /**
     * This flag is static, so a cancel applies to every instance of this class until the flag is
     * cleared.
     */
    public static boolean isDownloadingCanceled;

    Context mContext;

    private DownloadWarrantyTSI mDownloadWarrantyTSI;
    private DownloadTSI mDownloadTSI;
    private DownloadTSR mDownloadTSR;
    private DownloadMiningAutomation mDownloadMiningAutomation;
    private DownloadPMClinic mDownloadPMClinic;
    private DownloadStockMachine mDownloadStockMachine;
    private DownloadRemanReturn mDownloadRemanReturn;
    private DownloadRemanInstallation mDownloadRemanInstallation;
    private DownloadRentalAttachment mDownloadRentalAttachment;
    private DownloadDCStartSafe mDownloadDCStartSafe;
    private DownloadInspectionForm mDownloadInspectionForm;

    /**
     * Index into mServerJobsArray of the next job to process. It only ever increases within this
     * class.
     */
    private int currentIndexMyJobs;

    public boolean isUpdated = false;
    private boolean isErrorOccureInDownloading;

    private JSONArray mServerJobsArray;

    /**
     * Walks through the jobs received from the server, fills a MyJobs model for each one
     * and hands it to the downloader that matches its form.
     */
    private void downloadJobsRecursive() {
        // Storage and server reachability are checked on every call, before any job is touched.
        // Either failure aborts the whole download with a user-facing message.
        if (StorageUtil.isSpaceLessThan50MB()) {
            abortDownloadingTask(mContext.getString(R.string.low_storage), "low storage");
            return;
        }

        if (!Common.isServerAccessible(mContext)) {
            abortDownloadingTask(mContext.getString(R.string.network_connection_failed), "");
            return;
        }
        try {
            // With an empty job array, completion is reported immediately and no progress
            // broadcast is sent.
            if (mServerJobsArray.length() <= 0) {
                // no jobs to download
                onRecursiveDownloadComplete();
                return;
            }
            // currentIndexMyJobs is a field that is not reset here. The loop continues from
            // wherever the previous pass stopped, so progress carries over between calls.
            while (currentIndexMyJobs < mServerJobsArray.length()) {
                // Both flags are checked before every job so a cancel or an error stops the walk
                // between jobs. Only a cancel triggers an abort here. When only the error flag is
                // set, this just logs and returns.
                if (isErrorOccureInDownloading || isDownloadingCanceled) {
                    if (isDownloadingCanceled) {
                        abortDownloadingTask("", "user canceled downloading");
                    }
                    Log.d("TAG_DOWNLOAD_MY_JOB", "downloadJobsRecursive 1: Error Occoured in Downloading ");
                    return;
                }

                Log.d("TAG_DOWNLOAD_MY_JOB", "downloadJobsRecursive: current index: " + currentIndexMyJobs);
                // A job is skipped without a download when its index is listed in indexNotDownload
                // or its FormId starts with "RM-". The else branch still advances the index for
                // skipped jobs.
                if (!indexNotDownload.contains(currentIndexMyJobs) && !getString(mServerJobsArray.getJSONObject(currentIndexMyJobs), "FormId").startsWith("RM-")) {
                    // isUpdated becomes true only once at least one job passes the skip test.
                    isUpdated = true;
                    JSONObject jsonJobObject = mServerJobsArray.getJSONObject(currentIndexMyJobs);
                    String message = mContext.getString(R.string.downloading_job);
                    String jobNo = getString(jsonJobObject, "JobNo");
                    message += "<br><b>" + jobNo + "</b>";

                    // The total job count and the zero-based current index are passed together, so
                    // for 4 jobs the progress goes 0, 1, 2, 3 of 4. Skipped jobs send no
                    // broadcast.
                    BroadcastUtils.sendProgressUpdateBroadcast(mContext, jobNo, message, mServerJobsArray.length(), currentIndexMyJobs, true, "downloading_job", "11/15");

                    final MyJobs myJob = new MyJobs();
                    // errorJobID is captured before any field is parsed, so the failure messages
                    // in the catch blocks name the job being processed.
                    errorJobID = getString(jsonJobObject, "JobID");

                    myJob.JobID = getString(jsonJobObject, "JobID");
                    myJob.JobNo = getString(jsonJobObject, "JobNo").trim();
                    myJob.PINChassis = getString(jsonJobObject, "PINChassis").trim();
                    myJob.Equipment = getString(getJsonObject(jsonJobObject, "Equipment"), "Name");
                    myJob.EquipmentID = getString(jsonJobObject, "EquipmentID");
                    myJob.Model = getString(getJsonObject(jsonJobObject, "Model"), "Name");
                    myJob.ModelOther = getString(jsonJobObject, "ModelOther");
                    myJob.ModelID = getString(jsonJobObject, "ModelID");
                    myJob.CreatedDate = getString(jsonJobObject, "CreatedDate");
                    myJob.ModifiedDate = getString(jsonJobObject, "ModifiedDate");
                    // ModifiedDate from the server fills ModifiedDate, Online_ModifiedDate and
                    // InspectionDate alike.
                    myJob.Online_ModifiedDate = getString(jsonJobObject, "ModifiedDate");
                    myJob.InspectionDate = getString(jsonJobObject, "ModifiedDate");
                    myJob.ServiceTechnicianID = getString(jsonJobObject, "ServiceTechnicianID");
                    myJob.ServiceSupervisorID = getString(jsonJobObject, "ServiceSupervisorID");
                    // First and last names are joined with one space, so "First" and "Last" become
                    // "First Last". The same pattern is used for every User* person field below.
                    myJob.Technician = getString(getJsonObject(jsonJobObject, "User1"), "FirstName") + " " + getString(getJsonObject(jsonJobObject, "User1"), "LastName");
                    myJob.Supervisor = getString(getJsonObject(jsonJobObject, "User"), "FirstName") + " " + getString(getJsonObject(jsonJobObject, "User"), "LastName");
                    myJob.RentalAdministrator = getString(getJsonObject(jsonJobObject, "User11"), "FirstName") + " " + getString(getJsonObject(jsonJobObject, "User11"), "LastName");
                    myJob.RentalAdministratorID = getString(jsonJobObject, "RentalAdministratorID");

                    // ServiceType is tested as a plain string first. The nested "Name" is read
                    // only when that value is non-empty, and otherwise ServiceType is stored as an
                    // empty string.
                    if (!getString(jsonJobObject, "ServiceType").equalsIgnoreCase("")) {
                        myJob.ServiceType = getString(getJsonObject(jsonJobObject, "ServiceType"), "Name");
                    } else {
                        myJob.ServiceType = "";
                    }
                    myJob.ServiceTypeID = getString(jsonJobObject, "ServiceTypeID");
                    myJob.Branch = getString(getJsonObject(jsonJobObject, "Branch"), "Name");
                    myJob.BranchID = getString(jsonJobObject, "BranchID");
                    myJob.StatusName = getString(getJsonObject(jsonJobObject, "Status"), "StatusName");
                    myJob.StatusID = getString(getJsonObject(jsonJobObject, "Status"), "StatusID");
                    myJob.Form_Id = getString(jsonJobObject, "FormId").trim();
                    myJob.JobListID = getString(jsonJobObject, "JobListID");
                    myJob.IsWarrantyRequired = getString(jsonJobObject, "IsWarrantyRequired");
                    myJob.IsConditionReportRequired = getString(jsonJobObject, "IsConditionReportRequired");
                    myJob.IsFinalInspectionRequired = getString(jsonJobObject, "IsFinalInspectionRequired");
                    myJob.IsRentalRequired = getString(jsonJobObject, "IsRentalRequired");
                    myJob.AdHocJobNo = getString(jsonJobObject, "AdHocJobNo");
                    myJob.Updated = "no";
                    myJob.EstimatorName = getString(getJsonObject(jsonJobObject, "User3"), "FirstName") + " " + getString(getJsonObject(jsonJobObject, "User3"), "LastName");
                    myJob.EstimatorID = getString(jsonJobObject, "EstimatorID");
                    myJob.CSSRName = getString(getJsonObject(jsonJobObject, "User4"), "FirstName") + " " + getString(getJsonObject(jsonJobObject, "User4"), "LastName");
                    myJob.CSSRID = getString(jsonJobObject, "CSSRID");
                    myJob.ShortName = getString(jsonJobObject, "ShortName");
                    myJob.Subject = getString(jsonJobObject, "Subject");
                    myJob.SerialNumber = getString(jsonJobObject, "SerialNumber");
                    myJob.SMR = getString(jsonJobObject, "SMR");
                    myJob.EngineSerialNo = getString(jsonJobObject, "EngineSerialNo");
                    myJob.CustomerAccount = getString(jsonJobObject, "CustomerAccount");
                    myJob.Customer = getString(jsonJobObject, "Customer");
                    myJob.ContactName = getString(jsonJobObject, "ContactName");
                    myJob.ContactNumber = getString(jsonJobObject, "ContactNumber");
                    myJob.ContactEmail = getString(jsonJobObject, "ContactEmail");
                    myJob.CustomerLocation = getString(jsonJobObject, "CustomerLocation");
                    myJob.BranchTechnicians = getString(jsonJobObject, "ReportCompletedBy");
                    myJob.isSentToSup_OneTwoThree = getString(jsonJobObject, "isSentToSup_OneTwoThree");
                    myJob.isSentToRental_OneTwo = getString(jsonJobObject, "isSentToRental_OneTwo");
                    myJob.isSentToRental_FromSup_OneTwoThree = getString(jsonJobObject, "isSentToRental_FromSup_OneTwoThree");
                    myJob.isEstimatorSubmission = getString(jsonJobObject, "isEstimatorSubmission");
                    myJob.UnitNumber = getString(jsonJobObject, "UnitNumber");
                    myJob.SalesAdminID = getString(jsonJobObject, "SalesAdminID");
                    myJob.SalesAdminName = getString(getJsonObject(jsonJobObject, "User21"), "FirstName") + " " + getString(getJsonObject(jsonJobObject, "User21"), "LastName");
                    myJob.IsReceivingInspection = getString(jsonJobObject, "IsReceivingInspection");
                    myJob.IsPDIFinalInspection = getString(jsonJobObject, "IsPDIFinalInspection");
                    myJob.IsTransportBooking = getString(jsonJobObject, "IsTransportBooking");

                    myJob.UnloadingPointBranchID = getString(jsonJobObject, "UnloadingPointBranchID");
                    myJob.ExternalJobID = getString(jsonJobObject, "ExternalJobID");
                    myJob.IsTSIRequired = getString(jsonJobObject, "IsTSIRequired");
                    myJob.IsMiningAutomationRequired = getString(jsonJobObject, "IsMiningAutomationRequired");

                    myJob.BusinessManagerID = getString(jsonJobObject, "BusinessManagerID");
                    myJob.BusinessManagerName = getString(getJsonObject(jsonJobObject, "User5"), "FirstName") + " " + getString(getJsonObject(jsonJobObject, "User5"), "LastName");

                    myJob.ExternalFormId = getString(jsonJobObject, "ExternalFormId");
                    myJob.FormType = getString(jsonJobObject, "FormType");

                    // A job with an ExternalFormId has its JobID and Form_Id blanked here. The
                    // blank Form_Id cannot match any of the WT/TI/TR/MR/PC prefix checks below, so
                    // such jobs always fall through to the ExternalFormId branches. Only the first
                    // entry of AssignmentsUsers and AssignmentsRoles is read, and any further
                    // assignees or roles are ignored.
                    if (!getString(jsonJobObject, "ExternalFormId").trim().isEmpty()) {
                        myJob.JobID = "";
                        myJob.Form_Id = "";

                        JSONArray arrayUsers = getJsonArray(jsonJobObject, "AssignmentsUsers");
                        if (arrayUsers.length() > 0) {
                            JSONObject userObject = getJsonObjectFromJsonArray(arrayUsers, 0);
                            JSONObject userData = getJsonObject(userObject, "User");
                            myJob.Assignee = getString(userData, "FirstName") + " " + getString(userData, "LastName");
                            myJob.AssigneeId = getString(userObject, "UserId");
                        }

                        JSONArray arrayRoles = getJsonArray(jsonJobObject, "AssignmentsRoles");
                        if (arrayRoles.length() > 0) {
                            JSONObject userObject = getJsonObjectFromJsonArray(arrayRoles, 0);
                            myJob.AssignedRoleId = getString(userObject, "RoleId");
                        }
                    }

                    myJob.ExternalCaseId = getString(jsonJobObject, "ExternalCaseId");
                    // ExternalCaseId jobs are blanked the same way, so they reach the "kmc-insp"
                    // branch or the final generic download. No role is read for them, so
                    // AssignedRoleId keeps whatever value the ExternalFormId block set, if any.
                    if (!myJob.ExternalCaseId.trim().isEmpty()) {
                        myJob.JobID = "";
                        myJob.Form_Id = "";
                        JSONArray userArray = getJsonArray(jsonJobObject, "AssignmentsUsers");
                        if (userArray.length() > 0) {
                            JSONObject usersObject = getJsonObjectFromJsonArray(userArray, 0);
                            JSONObject userData = getJsonObject(usersObject, "User");
                            myJob.Assignee = getString(userData, "FirstName") + " " + getString(userData, "LastName");
                            myJob.AssigneeId = getString(usersObject, "UserId");
                        }
                    }
                    try {
                        // The order of these branches matters. The prefix tests come first and
                        // only see jobs without an external id. A job with an external id whose
                        // ShortName or FormType matches no branch ends up in the generic
                        // downloadJobs call with an empty JobID.
                        if (myJob.Form_Id.startsWith("WT")) {
                            // Each downloader is created once per task and reused for later jobs
                            // of the same kind. The error listener and completion callback are set
                            // again before every download.
                            if (mDownloadWarrantyTSI == null) {
                                mDownloadWarrantyTSI = new DownloadWarrantyTSI(mContext, syncUserId);
                            }
                            mDownloadWarrantyTSI.setErrorListener(mErrorListener);
                            mDownloadWarrantyTSI.setWarrantyTSIDownloadComplete(mWarrantyTSIDownloadComplete);
                            mDownloadWarrantyTSI.downloadJobs(myJob.JobID, myJob);

                        } else if (myJob.Form_Id.startsWith("TI")) {
                            if (mDownloadTSI == null) {
                                mDownloadTSI = new DownloadTSI(mContext, syncUserId);
                            }
                            mDownloadTSI.setErrorListener(mErrorListener);
                            mDownloadTSI.setTSIDownloadComplete(mTsiDownloadComplete);
                            mDownloadTSI.downloadJobs(myJob.JobID, myJob);

                        } else if (myJob.Form_Id.startsWith("TR")) {
                            if (mDownloadTSR == null) {
                                mDownloadTSR = new DownloadTSR(mContext, syncUserId);
                            }
                            mDownloadTSR.setErrorListener(mErrorListener);
                            mDownloadTSR.setTSRDownloadComplete(mTsrDownloadComplete);
                            mDownloadTSR.downloadJobs(myJob.JobID, myJob);

                        } else if (myJob.Form_Id.startsWith("MR")) {
                            if (mDownloadMiningAutomation == null) {
                                mDownloadMiningAutomation = new DownloadMiningAutomation(mContext, syncUserId);
                            }
                            mDownloadMiningAutomation.setErrorListener(mErrorListener);
                            mDownloadMiningAutomation.setMiningAutomationDownloadComplete(mMiningAutomationDownloadComplete);
                            mDownloadMiningAutomation.downloadJobs(myJob.JobID, myJob);

                        } else if (myJob.Form_Id.startsWith("PC")) {
                            if (mDownloadPMClinic == null) {
                                mDownloadPMClinic = new DownloadPMClinic(mContext, syncUserId);
                            }
                            mDownloadPMClinic.setErrorListener(mErrorListener);
                            mDownloadPMClinic.setPMCDownloadComplete(onPMCDownloadComplete);
                            mDownloadPMClinic.downloadJobs(myJob.JobID, myJob);

                        } else if (!myJob.ExternalFormId.isEmpty() && myJob.ShortName.equalsIgnoreCase("KS")) {
                            //Customer Start Safe.
                            myJob.Updated = "no";
                            // Customer Start Safe jobs need no further download. The parsed model
                            // is queued directly with Updated set to "no".
                            myJobTempArray.add(myJob);

                        } else if (!myJob.ExternalFormId.isEmpty() && myJob.ShortName.equalsIgnoreCase("ST")) {
                            //Stock Machine.
                            if (mDownloadStockMachine == null) {
                                mDownloadStockMachine = new DownloadStockMachine(mContext, syncUserId);
                            }
                            mDownloadStockMachine.setErrorListener(mErrorListener);
                            mDownloadStockMachine.setStockMachineDownloadComplete(onStockMachineDownloadComplete);
                            mDownloadStockMachine.downloadJobs(myJob.JobID, myJob);

                        } else if (!myJob.ExternalFormId.isEmpty() && myJob.FormType.equalsIgnoreCase("reman-ret")) {
                            //Reman Return.
                            if (mDownloadRemanReturn == null) {
                                mDownloadRemanReturn = new DownloadRemanReturn(mContext, syncUserId);
                            }
                            mDownloadRemanReturn.setErrorListener(mErrorListener);
                            mDownloadRemanReturn.setRemanReturnDownloadComplete(onRemanReturnDownloadComplete);
                            mDownloadRemanReturn.downloadJobs(myJob.JobID, myJob);

                        } else if (!myJob.ExternalFormId.isEmpty() && myJob.FormType.equalsIgnoreCase("reman-inst")) {
                            //Reman Installation.
                            if (mDownloadRemanInstallation == null) {
                                mDownloadRemanInstallation = new DownloadRemanInstallation(mContext, syncUserId);
                            }
                            mDownloadRemanInstallation.setErrorListener(mErrorListener);
                            mDownloadRemanInstallation.setOnRemanInstallationDownloadComplete(onRemanInstallationDownloadComplete);
                            mDownloadRemanInstallation.downloadJobs(myJob.JobID, myJob);

                        } else if (!myJob.ExternalFormId.isEmpty() && (myJob.FormType.equalsIgnoreCase("attachment-receiving") || myJob.FormType.equalsIgnoreCase("attachment-delivery"))) {
                            //Rental Attachment.
                            if (mDownloadRentalAttachment == null) {
                                mDownloadRentalAttachment = new DownloadRentalAttachment(mContext, syncUserId);
                            }
                            mDownloadRentalAttachment.setErrorListener(mErrorListener);
                            mDownloadRentalAttachment.setAttachmentDeliveryDownloadComplete(onRentalAttachmentDownloadComplete);
                            mDownloadRentalAttachment.downloadJobs(myJob.JobID, myJob);

                        } else if (!myJob.ExternalCaseId.isEmpty() && myJob.FormType.equalsIgnoreCase("kmc-insp")) {
                            //Unit Inspection Form.
                            if (mDownloadInspectionForm == null) {
                                mDownloadInspectionForm = new DownloadInspectionForm(mContext, syncUserId);
                            }
                            mDownloadInspectionForm.setErrorListener(mErrorListener);
                            mDownloadInspectionForm.setInspectionFormDownloadComplete(onInspectionFormDownloadComplete);
                            mDownloadInspectionForm.downloadJobs(myJob);

                        } else if (!myJob.ExternalFormId.isEmpty() && myJob.FormType.equalsIgnoreCase("DC-SS")) {
                            //Start Safe Form.
                            if (mDownloadDCStartSafe == null) {
                                mDownloadDCStartSafe = new DownloadDCStartSafe(mContext, syncUserId);
                            }
                            mDownloadDCStartSafe.setErrorListener(mErrorListener);
                            mDownloadDCStartSafe.setDCStartSafeDownloadComplete(onDCStartSafeDownloadComplete);
                            mDownloadDCStartSafe.downloadJobs(myJob);

                        } else {
                            downloadJobs(myJob.JobID, myJob);
                        }
                    } catch (SocketTimeoutException e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:728 : " + ExceptionHandler.getExceptionString(e));
                        abortDownloadingTask(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(e));
                        return;
                    } catch (UnknownHostException e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:733 : " + ExceptionHandler.getExceptionString(e));
                        abortDownloadingTask(mContext.getString(R.string.network_connection_failed), ExceptionHandler.getExceptionString(e));
                        return;
                    } catch (ConnectException e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:738 : " + ExceptionHandler.getExceptionString(e));
                        abortDownloadingTask(mContext.getString(R.string.network_connection_failed), ExceptionHandler.getExceptionString(e));
                        return;
                    } catch (Throwable e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:743 : " + ExceptionHandler.getExceptionString(e));
                        abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(e)
                                , "Error in : " + errorJobID + ExceptionHandler.getExceptionString(e));
                        return;
                    } finally {
                        // This finally block also runs when a catch block returns, so the index
                        // always moves past the job that threw. A later call to
                        // downloadJobsRecursive resumes with the next job and does not retry the
                        // failed one.
                        currentIndexMyJobs++;
                    }
                } else {
                    ++currentIndexMyJobs;
                }
            }
            // The flags are checked again after the loop because the last job's downloader may
            // have reported an error or the user may have canceled. Completion is signaled only
            // when neither is set.
            if (isErrorOccureInDownloading || isDownloadingCanceled) {
                if (isDownloadingCanceled)
                    abortDownloadingTask("", "user canceled downloading");
                Log.d("TAG_DOWNLOAD_MY_JOB", "downloadJobsRecursive 2: Error Occoured in Downloading");
            } else
                onRecursiveDownloadComplete();
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:776 : " + ExceptionHandler.getExceptionString(e));
            abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(e)
                    , "Error in : " + errorJobID + ExceptionHandler.getExceptionString(e));
        }
    }


    /**
     * Every completion callback appends the finished job to myJobTempArray, so that list collects
     * the results from all form downloaders.
     */
    private DownloadWarrantyTSI.OnWarrantyTSIDownloadComplete mWarrantyTSIDownloadComplete = new DownloadWarrantyTSI.OnWarrantyTSIDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs myJob) {
            myJobTempArray.add(myJob);
        }
    };

    private DownloadTSI.OnTSIDownloadComplete mTsiDownloadComplete = new DownloadTSI.OnTSIDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs myJob) {
            myJobTempArray.add(myJob);
        }
    };

    private DownloadTSR.OnTSRDownloadComplete mTsrDownloadComplete = new DownloadTSR.OnTSRDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs myJob) {
            myJobTempArray.add(myJob);
        }
    };

    private DownloadMiningAutomation.OnMiningAutomationDownloadComplete mMiningAutomationDownloadComplete = new DownloadMiningAutomation.OnMiningAutomationDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs myJob) {
            myJobTempArray.add(myJob);
        }
    };

    private DownloadPMClinic.OnPMCDownloadComplete onPMCDownloadComplete = new DownloadPMClinic.OnPMCDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs myJob) {
            myJobTempArray.add(myJob);
        }
    };

    private DownloadRemanReturn.OnRemanReturnDownloadComplete onRemanReturnDownloadComplete = new DownloadRemanReturn.OnRemanReturnDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs myJob) {
            myJobTempArray.add(myJob);
        }
    };

    private DownloadStockMachine.OnStockMachineDownloadComplete onStockMachineDownloadComplete = new DownloadStockMachine.OnStockMachineDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs myJob) {
            myJobTempArray.add(myJob);
        }
    };

    private DownloadRemanInstallation.OnRemanInstallationDownloadComplete onRemanInstallationDownloadComplete = new DownloadRemanInstallation.OnRemanInstallationDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs myJob) {
            myJobTempArray.add(myJob);
        }
    };

    private DownloadRentalAttachment.OnRentalAttachmentDownloadComplete onRentalAttachmentDownloadComplete = new DownloadRentalAttachment.OnRentalAttachmentDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs myJob) {
            myJobTempArray.add(myJob);
        }
    };

    private DownloadDCStartSafe.OnDCStartSafeDownloadComplete onDCStartSafeDownloadComplete = new DownloadDCStartSafe.OnDCStartSafeDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs myJob) {
            myJobTempArray.add(myJob);
        }
    };

    private DownloadInspectionForm.OnInspectionFormDownloadComplete onInspectionFormDownloadComplete = new DownloadInspectionForm.OnInspectionFormDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs myJob) {
            myJobTempArray.add(myJob);
        }
    };

    /**
     * One shared listener is handed to every downloader. An error from any single form aborts the
     * entire download task.
     */
    private ErrorListener mErrorListener = new ErrorListener() {
        @Override
        public void onErrorOccurred(String message, String error) {
            abortDownloadingTask(message, error);
        }
    };
    /**
     * Holds the JobID of the job most recently started, for use in error messages.
     */
    String errorJobID = "";
    private String syncUserId;
}
