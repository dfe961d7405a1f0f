package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import com.google.gson.Gson;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.UploadModels;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.interfaces.ErrorListener;
import com.lanmedex.sdp.util.SyncLogsHandler;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadJobsAsyncTask {
    Context mContext;
     public boolean isUpdated = false;

    String errorJobID = "";
    private JSONArray mServerJobsArray,mServerJobDocumentsObject,mServerJobImagesObject,downloadedJobsZipList;
   private JSONArray mServerAuditTrailObject,mServerJobSignOffObject;
    private JSONObject mServerJobObject,syncUserObject;

    private int indexAssignJobs = 1;
    private EndDownloadJobs endDownloadJobs;
    private ArrayList<MyJobs> mExtraLocalJobsList = new ArrayList<>();
    	/**
    	 * Filled by the form callbacks below in the order downloads finish, which need not match
    	 * the server's job order.
    	 */
    	ArrayList<MyJobs> myJobTempArray;
    private static final String TAG = "TAG_DOWNLOAD_MY_JOB";
    private String syncUserId;
	ArrayList<Integer> indexNotDownload;
    Gson gson = new Gson();
    private int currentIndexMyJobs;

    private DownloadWarrantyTSI mDownloadWarrantyTSI;
    private DownloadMiningAutomation mDownloadMiningAutomation;
    private DownloadPMClinic mDownloadPMClinic;
    private DownloadRemanReturn mDownloadRemanReturn;
    private DownloadTSI mDownloadTSI;
    private DownloadTSR mDownloadTSR;
    private DownloadInspectionForm mDownloadInspectionForm;
    private DownloadStockMachine mDownloadStockMachine;
    private DownloadRemanInstallation mDownloadRemanInstallation;
    private DownloadRentalAttachment mDownloadRentalAttachment;
    private DownloadDCStartSafe mDownloadDCStartSafe;

    private Type type;
    private boolean isErrorOccureInDownloading, isCompleted;
    private enum Type {
        IMAGES, DOC, SIGNOFF
    }

    /**
     * Shared by all instances. It is not set in this class's constructor, so it may be null until
     * assigned.
     */
    public static ArrayList<UploadModels> MODIFIED_JOBS_LIST;
    /**
     * Because this flag is static, setting it reaches every instance. It stays set for later
     * downloads until something resets it.
     */
    public static boolean isDownloadingCanceled = false;

    public interface EndDownloadJobs{
        void endDownloadJobs();
    }

    public DownloadJobsAsyncTask(Context mContext,  JSONObject syncUserObject) {
        this.mContext = mContext;
        this.syncUserObject = syncUserObject;

        // Becomes "" when the sync user has no "UserID" or it holds "null".
        syncUserId = getString(syncUserObject, "UserID");

        indexNotDownload = new ArrayList<>();
        myJobTempArray = new ArrayList<>();

        isErrorOccureInDownloading = false;
        isCompleted = false;
    }

    /**
     * Any downloader that reports an error stops the whole download, not just the job it was
     * working on.
     */
    private ErrorListener mErrorListener = new ErrorListener() {
        @Override
        public void onErrorOccurred(String errorHeader, String errorBody) {
            abortDownloadingTask(errorHeader, errorBody);
        }
    };

    // Each form downloader hands its finished job back to be collected here
    private DownloadWarrantyTSI.OnWarrantyTSIDownloadComplete mWarrantyTSIDownloadComplete = new DownloadWarrantyTSI.OnWarrantyTSIDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    private DownloadTSI.OnTSIDownloadComplete mTsiDownloadComplete = new DownloadTSI.OnTSIDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    private DownloadTSR.OnTSRDownloadComplete mTsrDownloadComplete = new DownloadTSR.OnTSRDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    private DownloadMiningAutomation.OnMiningAutomationDownloadComplete mMiningAutomationDownloadComplete = new DownloadMiningAutomation.OnMiningAutomationDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    private DownloadPMClinic.OnPMCDownloadComplete onPMCDownloadComplete = new DownloadPMClinic.OnPMCDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    private DownloadRemanReturn.OnRemanReturnDownloadComplete onRemanReturnDownloadComplete = new DownloadRemanReturn.OnRemanReturnDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    private DownloadStockMachine.OnStockMachineDownloadComplete onStockMachineDownloadComplete = new DownloadStockMachine.OnStockMachineDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    private DownloadRemanInstallation.OnRemanInstallationDownloadComplete onRemanInstallationDownloadComplete = new DownloadRemanInstallation.OnRemanInstallationDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    private DownloadRentalAttachment.OnRentalAttachmentDownloadComplete onRentalAttachmentDownloadComplete = new DownloadRentalAttachment.OnRentalAttachmentDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    private DownloadDCStartSafe.OnDCStartSafeDownloadComplete onDCStartSafeDownloadComplete = new DownloadDCStartSafe.OnDCStartSafeDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    private DownloadInspectionForm.OnInspectionFormDownloadComplete onInspectionFormDownloadComplete = new DownloadInspectionForm.OnInspectionFormDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    /**
     * Never returns null. A missing key, a literal "null" or "undefined" in any case, or any
     * failure (even a null object) all give "". Other values come back trimmed, so a value of only
     * spaces also becomes "".
     */
    public static String getString(JSONObject object, String key) {
        String value = "";
        try {
            if (object.has(key)) {
                value = object.getString(key);
                if (value.equalsIgnoreCase("null") || value.equalsIgnoreCase("undefined")) {
                    value = "";
                }
            }
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:191 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
            value = "";
        }
        return value.trim();
    }



    /**
     * Returns "2" when date1 is earlier than date2, "1" when it is later, and "" when they are
     * equal. It also returns "" when either string is null or can't be parsed, so "" can't tell
     * equal dates apart from bad input. Neither date may carry a zone offset. For example, a date1
     * one second before date2 gives "2".
     */
    public static String CompareDates(String date1, String date2) {
        try {
            // The pattern has no milliseconds or zone. DateFormat.parse(String) stops once the
            // pattern is matched, so trailing fractional seconds or a zone suffix are dropped
            // rather than rejected.
            SimpleDateFormat simpleDateFormat = Common.getSimpleDateFormatInstance("yyyy-MM-dd'T'HH:mm:ss");
            Date firstDate = simpleDateFormat.parse(date1);
            Date secondDate = simpleDateFormat.parse(date2);

            if (firstDate != null && secondDate != null) {
                if (firstDate.before(secondDate)) {
                    return "2";
                } else if (firstDate.after(secondDate)) {
                    return "1";
                }
            }
        } catch (Exception e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:220 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Never returns null. A missing key, a value that isn't an array, or a null object all give a
     * new empty JSONArray, so callers can loop over the result without a check.
     */
    public static JSONArray getJsonArray(JSONObject object, String key) {
        JSONArray obj = new JSONArray();
        try {
            obj = object.getJSONArray(key);
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:239 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
            return obj;
        }
        return obj;
    }


}
