/*
 * Bridges a WebView page to native storage, networking and screens: each @JavascriptInterface
 * method takes strings from page script and returns strings, usually JSON text, or forwards the
 * call to a listener. File methods read and write JSON under output folders built from the
 * logged-in user's id. That id and the stored user object are captured once in the constructor and
 * shared by every method. Network methods show the progress bar, block for a response and hide it
 * again. Listener-backed methods need the matching setter to run first. Role-based job filtering
 * and time-sheet graph building hold most of the logic.
 */
package com.lanmedex.sdp.JavaScript;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.Activities.LoginActivity;
import com.lanmedex.sdp.AuditTrail.AuditTrailOperations;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.DateTimeInterval;
import com.lanmedex.sdp.Models.GraphData;
import com.lanmedex.sdp.Models.GraphDataResponse;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.MyTimeDataTableModel;
import com.lanmedex.sdp.Models.MyTimeSheet;
import com.lanmedex.sdp.Models.induction.MyDoc;
import com.lanmedex.sdp.Models.inspectionform.InspectionFormResponse;
import com.lanmedex.sdp.Models.kowa.KowaRegistration;
import com.lanmedex.sdp.Models.kowa.KowaSummary;
import com.lanmedex.sdp.MultipartService.NetworkRequest;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.SdpAsyncTask.DownloadMachineHealthReport;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.LocaleHandler;
import com.lanmedex.sdp.Singlton.SharedPreferenceHandler;
import com.lanmedex.sdp.covid_declaration.CovidDeclaration;
import com.lanmedex.sdp.interfaces.DashboardInterface;
import com.lanmedex.sdp.interfaces.LoadingProgressBar;
import com.lanmedex.sdp.interfaces.MessageDialog;
import com.lanmedex.sdp.interfaces.OnBarcodeScannerInterface;
import com.lanmedex.sdp.interfaces.OnCallApiInterface;
import com.lanmedex.sdp.interfaces.OnFileChooser;
import com.lanmedex.sdp.interfaces.OnLoginService;
import com.lanmedex.sdp.interfaces.OnTakeImage;
import com.lanmedex.sdp.interfaces.OnlineUrlInterface;
import com.lanmedex.sdp.interfaces.PmClinicStartListener;
import com.lanmedex.sdp.interfaces.ReportInterface;
import com.lanmedex.sdp.interfaces.StockMachineCreateListener;
import com.lanmedex.sdp.interfaces.Sync;
import com.lanmedex.sdp.interfaces.SyncConfirmationDialogListener;
import com.lanmedex.sdp.interfaces.UtilInterfaces;
import com.lanmedex.sdp.kom_assist.SupervisorVerificationModel;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.CommonSort;
import com.lanmedex.sdp.util.DataOperations;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileEncryption;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.PreferenceUtils;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SnowflakeIdGenerator.SnowflakeIdGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterface {
    private static final String TAG = "JAVA_SCRIPT_INTERFACE";
    /**
     * Host activity: supplies string resources, preferences, the Volley request queue, dialogs and
     * snackbars, and is the activity that logout finishes.
     */
    private final AppCompatActivity mContext;
    /**
     * Receives every audit-trail save and read; each call passes loggedInUserId so entries are
     * kept per user.
     */
    private final AuditTrailOperations auditTrailOperations;
    private final CommonEquipmentModelUtil commonEquipmentModelUtil;
    private final TechnicianTaskHandler mTechnicianTaskHandler;
    /**
     * Read from the UserID key of preferenceUserObject in the constructor and never refreshed;
     * every per-user output path is built from it, so a different login needs a new instance to
     * point at the right folders.
     */
    private final String loggedInUserId;
    private final SharedPreferenceHandler mSharedPreferenceHandler;
    /**
     * Snapshot of the stored user JSON taken at construction; role flags, branch lists,
     * timeDifference and names are read from it. The MFA methods reread the stored object with
     * Common.getUserJsonObject instead, so their changes do not reach this snapshot.
     */
    private final JSONObject preferenceUserObject;
    /**
     * Listener fields below stay null until their setter runs; bridge methods call them without a
     * null check, so a page calling one before the host has set it gets a NullPointerException on
     * the bridge thread.
     */
    private OnTakeImage mOnTakeImage;
    private OnFileChooser mOnFileChooser;
    private Sync sync;
    private OnLoginService onLoginService;
    private MessageDialog messageDialog;
    private SyncConfirmationDialogListener syncConfirmationDialogListener;
    private LoadingProgressBar loadingProgressBar;
    private ReportInterface reportInterface;
    /**
     * Only used by loadSupervisorDasboard to decide whether a URL's offlineJSON part must be
     * re-encoded.
     */
    private final OnlineUrl onlineUrl;
    private OnlineUrlInterface onlineUrlInterface;
    private PmClinicStartListener pmClinicStartListener;
    private StockMachineCreateListener stockMachineCreateListener;
    private DashboardInterface dashboardInterface;
    private OnCallApiInterface onCallApiInterface;
    private OnBarcodeScannerInterface onBarcodeScannerInterface;
    private UtilInterfaces utilInterfaces;

    /**
     * The user object must be read before loggedInUserId, which is taken from it; the remaining
     * helper constructions do not depend on each other's order.
     */
    public JavaScriptInterface(AppCompatActivity mContext) {
        this.mContext = mContext;
        auditTrailOperations = new AuditTrailOperations();
        this.preferenceUserObject = Common.getUserJsonObject(mContext);
        loggedInUserId = Common.getString(preferenceUserObject, "UserID");
        this.onlineUrl = new OnlineUrl();
        this.commonEquipmentModelUtil = new CommonEquipmentModelUtil();
        this.mTechnicianTaskHandler = new TechnicianTaskHandler();
        this.mSharedPreferenceHandler = new SharedPreferenceHandler(mContext);
    }


    // **** SETTERS ***
    public void setOnTakeCameraCallback(OnTakeImage mOnTakeImage) {
        // Each setter only stores its listener; nothing is called until the page invokes a bridge
        // method that uses it, e.g. takeImage and the gallery methods for this one.
        this.mOnTakeImage = mOnTakeImage;
    }

    public void setSync(Sync sync) {
        this.sync = sync;
    }

    public void setOnFileChooser(OnFileChooser mOnFileChooser) {
        this.mOnFileChooser = mOnFileChooser;
    }

    public void onVerifyLogin(OnLoginService onLoginService) {
        // Stores the login listener only; onLoginVerify and VerifyEmployeeNumber forward to it.
        this.onLoginService = onLoginService;
    }

    public void showMessage(MessageDialog messageDialog) {
        // Stores the dialog listener; showAlert, showDialog, the confirmation methods and the
        // machine-health download use it.
        this.messageDialog = messageDialog;
    }

    public void setSyncConfirmationDialogListener(SyncConfirmationDialogListener syncConfirmationDialogListener) {
        // Used only by showSyncConfirmationMessage.
        this.syncConfirmationDialogListener = syncConfirmationDialogListener;
    }

    public void onProgressBar(LoadingProgressBar loadingProgressBar) {
        // Stores the progress listener used by every showProgressBar/hideProgressBar pair around
        // network calls and passed to DownloadMachineHealthReport.
        this.loadingProgressBar = loadingProgressBar;
    }

    public void onReportIntertface(ReportInterface reportInterface) {
        // Backs getReportJson, showReport, closeReport and exportReport.
        this.reportInterface = reportInterface;
    }

    public void setOnlineUrlInterface(OnlineUrlInterface onlineUrlInterface) {
        // Used by loadSupervisorDasboard, loadOnlineReports, loadUrlInBrowser, backButtonNative
        // and exitOnlineUrl.
        this.onlineUrlInterface = onlineUrlInterface;
    }

    public void setPmClinicStartListener(PmClinicStartListener pmClinicStartListener) {
        this.pmClinicStartListener = pmClinicStartListener;
    }

    public void setStockMachineCreateListener(StockMachineCreateListener stockMachineCreateListener) {
        this.stockMachineCreateListener = stockMachineCreateListener;
    }

    public void setDashboardInterface(DashboardInterface dashboardInterface) {
        // Backs the login-navigation flag, the web back button, the screenshot toggles and the
        // customer call and SMS actions.
        this.dashboardInterface = dashboardInterface;
    }

    public void setOnCallApiInterface(OnCallApiInterface onCallApiInterface) {
        // Backs the server check, the service lookups and several callApi* methods;
        // getInspectionFormExistingCategories also returns its result directly.
        this.onCallApiInterface = onCallApiInterface;
    }

    public void setOnBarcodeScannerInterface(OnBarcodeScannerInterface onBarcodeScannerInterface) {
        this.onBarcodeScannerInterface = onBarcodeScannerInterface;
    }
    public void setUtilInterfaces(UtilInterfaces utilInterfaces) {
        // Used by copyFileToDownloadsDir, which openDocFileInAndroid also calls on newer Android
        // versions.
        this.utilInterfaces = utilInterfaces;
    }


    // *** FUNCTIONS *** //
    @JavascriptInterface
    public String getInspectionFormString(String jobId, String jobNo) {
        // Reads <inspection output folder>/<jobId>/<jobNo>/<jobNo>.txt and returns its first array
        // element as JSON text. Any exception, such as the one getJSONObject(0) throws on an empty
        // array, yields an empty string, which callers such as isInspectionFormSynced treat as no
        // form saved.
        try {
            String inspFormFolderPath = SdCardFilePaths.getFolderPathOutputInspectionForm(loggedInUserId) + jobId + "/" + jobNo + "/";
            JSONArray inspFormJson = FileUtil.readJsonFile(inspFormFolderPath, jobNo + ".txt");

            return inspFormJson.getJSONObject(0).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Same lookup one level up: the job-level record lives in job.txt directly inside the jobId
     * folder, next to the per-form subfolders.
     */
    @JavascriptInterface
    public String getInspectionJobString(String jobId) {
        try {
            String inspFormFolderPath = SdCardFilePaths.getFolderPathOutputInspectionForm(loggedInUserId) + jobId + "/";
            JSONArray inspFormJson = FileUtil.readJsonFile(inspFormFolderPath, "job.txt");

            return inspFormJson.getJSONObject(0).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Passes formId as the jobNo argument, so the file read is <jobId>/<formId>/<formId>.txt, the
     * same layout isInspectionJobSynced scans. A form counts as synced once its Updated field is
     * non-empty; no file gives false, and a null Updated throws inside the try and also gives
     * false.
     */
    @JavascriptInterface
    public boolean isInspectionFormSynced(String jobId, String formId) {
        try {
            String formContent = getInspectionFormString(jobId, formId);

            if (formContent.isEmpty()) {
                return false;
            }

            InspectionFormResponse.Form existingForm = new Gson().fromJson(formContent, InspectionFormResponse.Form.class);
            return !existingForm.Updated.isEmpty();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Walks every subfolder of the job's inspection folder and returns false at the first form
     * file whose Updated is empty; subfolders without their <name>.txt are ignored, and a job
     * folder with no subfolders reports true.
     */
    @JavascriptInterface
    public boolean isInspectionJobSynced(String jobId) {
        try {
            String inspFormFolderPath = SdCardFilePaths.getFolderPathOutputInspectionForm(loggedInUserId) + jobId;

            File directory = new File(inspFormFolderPath);

            // listFiles returns null when the folder does not exist; the length access then throws
            // inside the try, so a missing job folder reports false rather than true.
            File[] files = directory.listFiles();
            if (files.length > 0) {
                for (File file : files) {
                    if (!file.getName().isEmpty() && file.isDirectory()) {
                        String inspFormId = file.getName();
                        String formFolderPath = inspFormFolderPath + "/" + inspFormId;
                        String formFilePath = formFolderPath + "/" + inspFormId + ".txt";

                        File formFilePathToCheck = new File(formFilePath);

                        if (formFilePathToCheck.exists()) {
                            // Reads the same file formFilePath just checked, with the path built
                            // again from the folder name.
                            JSONArray responseJson = FileUtil.readJsonFile(inspFormFolderPath + "/" + file.getName() + "/", file.getName() + ".txt");
                            JSONObject json = responseJson.getJSONObject(0);

                            InspectionFormResponse.Form existingForm = new Gson().fromJson(json.toString(), InspectionFormResponse.Form.class);
                            boolean isSynced = !existingForm.Updated.equals("");

                            if (!isSynced) {
                                return false;
                            }
                        }
                    }
                }
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Finds the job in myjobs.txt whose JobID, or failing that ExternalFormId, matches id, then
     * reads <type folder>/<JobNo>/<type>/<id>/<id>.txt and returns its first element. For example
     * id "123", type "TI" and JobNo "J9" read the TSI folder's J9/TI/123/123.txt. The result is ""
     * when myjobs cannot be parsed or nothing matches.
     */
    @JavascriptInterface
    public String getJsonString1(String id, String type) {
        String json = "";
        JSONObject obj;
        JSONArray jobsArray = new JSONArray();
        try {
            // getMyJobsString returns "[]" on its own failures, so this catch only fires on text
            // that is not a JSON array.
            jobsArray = new JSONArray(getMyJobsString("myjobs.txt"));
        } catch (JSONException e1) {
            e1.printStackTrace();
            return json;
        }

        // The first entry matching by either key ends the loop; a JSONException inside an entry,
        // such as a missing key or an empty form file, is caught below and the loop moves on, so a
        // later entry may still match.
        for (int i = 0; i < jobsArray.length(); i++) {
            if (jobsArray.isNull(i))
                continue;

            try {
                obj = jobsArray.getJSONObject(i);

                // JobID is trimmed on both sides, while the ExternalFormId test below trims only
                // the argument. JobID matches pick a folder by type: WT, TI, TR, MR and PC have
                // their own, anything else falls back to the general output folder.
                if (obj.getString("JobID").trim().equalsIgnoreCase(id.trim())) {
                    if (type.equalsIgnoreCase("WT"))
                        json = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputWarrantyTSI(loggedInUserId) + obj.getString("JobNo") + "/" + type + "/" + id + "/", id + ".txt").getJSONObject(0).toString();
                    else if (type.equalsIgnoreCase("TI"))
                        json = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTSI(loggedInUserId) + obj.getString("JobNo") + "/" + type + "/" + id + "/", id + ".txt").getJSONObject(0).toString();
                    else if (type.equalsIgnoreCase("TR"))
                        json = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTSR(loggedInUserId) + obj.getString("JobNo") + "/" + type + "/" + id + "/", id + ".txt").getJSONObject(0).toString();
                    else if (type.equalsIgnoreCase("MR"))
                        json = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputMiningAutomation(loggedInUserId) + obj.getString("JobNo") + "/" + type + "/" + id + "/", id + ".txt").getJSONObject(0).toString();
                    else if (type.equalsIgnoreCase("PC"))
                        json = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputPMClinic(loggedInUserId) + obj.getString("JobNo") + "/" + type + "/" + id + "/", id + ".txt").getJSONObject(0).toString();
                    else
                        json = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(loggedInUserId) + obj.getString("JobNo") + "/" + type + "/" + id + "/", id + ".txt").getJSONObject(0).toString();
                    break;
                } else if (obj.getString("ExternalFormId").equalsIgnoreCase(id.trim())) {
                    // External-form types have their own folders; an unlisted type returns the
                    // text {} rather than "".
                    if (type.equalsIgnoreCase("reman-ret"))
                        json = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputRemanReturn(loggedInUserId) + obj.getString("JobNo") + "/" + type + "/" + id + "/", id + ".txt").getJSONObject(0).toString();
                    else if (type.equalsIgnoreCase("reman-inst"))
                        json = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputRemanInstallation(loggedInUserId) + obj.getString("JobNo") + "/" + type + "/" + id + "/", id + ".txt").getJSONObject(0).toString();
                    else if (type.equalsIgnoreCase("RA"))
                        json = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputRentalAttachmentReceiving(loggedInUserId) + obj.getString("JobNo") + "/" + type + "/" + id + "/", id + ".txt").getJSONObject(0).toString();
                    else if (type.equalsIgnoreCase("DA"))
                        json = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputRentalAttachmentDelivery(loggedInUserId) + obj.getString("JobNo") + "/" + type + "/" + id + "/", id + ".txt").getJSONObject(0).toString();
                    else if (type.equalsIgnoreCase("DC-SS"))
                        json = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputDCStartSafe(loggedInUserId) + obj.getString("JobNo") + "/" + type + "/" + id + "/", id + ".txt").getJSONObject(0).toString();
                    else if (type.equalsIgnoreCase("ST"))
                        json = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputStockMachine(loggedInUserId) + obj.getString("JobNo") + "/" + type + "/" + id + "/", id + ".txt").getJSONObject(0).toString();
                    else
                        json = new JSONObject().toString();

                    break;
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }


        }

        return json;
    }

    /**
     * Unlike the other form readers there is no type segment: the path is <Kowa registration
     * folder>/<jobNo>/<jobId>.txt, with jobNo naming the folder and jobId the file. A
     * JSONException leaves the empty-string result.
     */
    @JavascriptInterface
    public String getKowaFormString(String jobId, String jobNo) {
        String json = "";

        try {
            json = FileUtil.readJsonFile(
                    SdCardFilePaths.getFolderPathOutputKowaRegistration(
                            loggedInUserId
                    ) + jobNo + "/",
                    jobId + ".txt"
            ).getJSONObject(0).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Resolves the case number for a time sheet from myTime.txt by its ID, then reads
     * IndividualTimeSheets/<CaseNo>/<id>/<id>.txt under the user's output folder; "" when
     * myTime.txt does not parse or no ID matches.
     */
    @JavascriptInterface
    public String getTimeSheetJsonString1(String id) {

        String json = "";

        JSONObject obj;
        JSONArray jobsArray = new JSONArray();
        try {
            jobsArray = new JSONArray(getMyJobsString("myTime.txt"));
        } catch (JSONException e1) {
            e1.printStackTrace();
            return json;
        }

        for (int i = 0; i < jobsArray.length(); i++) {
            if (jobsArray.isNull(i))
                continue;

            try {
                obj = jobsArray.getJSONObject(i);

                if (obj.getString("ID").trim().equalsIgnoreCase(id.trim())) {
                    json = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(loggedInUserId) + "IndividualTimeSheets/" + obj.getString("CaseNo") + "/" + id + "/", id + ".txt").getJSONObject(0).toString();
                    break;
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

        return json;
    }

    /**
     * Both delegates below add the logged-in user id so MyTimeSheet reads this user's files.
     */
    @JavascriptInterface
    public String getMyTimeSheets(String isAll) {
        return MyTimeSheet.getMyTimeSheets(loggedInUserId, isAll);
    }

    @JavascriptInterface
    public String getDataFromJobListCases(String jobListid) {
        return MyTimeSheet.getDataFromJobListCases(loggedInUserId, jobListid);
    }

    /**
     * Reads the same file as getTimeSheetJsonString1 but takes the case number from the caller
     * instead of looking it up. The result starts as an empty object, so any failure, caught here
     * as Throwable, returns {}.
     */
    @JavascriptInterface
    public String getTimeSheetJson(String id, String caseNo) {
        JSONArray jsonArray;
        JSONObject json;
        json = new JSONObject();

        try {
            jsonArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(loggedInUserId) + "IndividualTimeSheets/" + caseNo + "/" + id + "/", id + ".txt");
            json = jsonArray.getJSONObject(0);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Reads from the shared data folder, which is not per user, and returns the whole array as
     * text.
     */
    @JavascriptInterface
    public String getJsonString(String file) {
        JSONArray jsonMainArr;
        jsonMainArr = FileUtil.readJsonFile(SdCardFilePaths.FOLDER_PATH_DATA, file);

        return jsonMainArr.toString();
    }

    /**
     * Same as getJsonString but from the customer data folder.
     */
    @JavascriptInterface
    public String getCustomerJsonString(String fileName) {
        JSONArray jsonMainArr;
        jsonMainArr = FileUtil.readJsonFile(SdCardFilePaths.FOLDER_PATH_CMS_DATA, fileName);

        return jsonMainArr.toString();
    }

    /**
     * The caller supplies the full folder path; unlike most readers here nothing is prefixed with
     * the user's output folder.
     */
    @JavascriptInterface
    public String getStringFromFile(String path, String file) {
        JSONArray jsonMainArr;
        jsonMainArr = FileUtil.readJsonFile(path, file);

        return jsonMainArr.toString();
    }

    /**
     * Reads a file from the root of the user's output folder. Any Throwable from serialising keeps
     * the "[]" default, and the callers that wrap the result in new JSONArray rely on getting
     * array text.
     */
    @JavascriptInterface
    public String getMyJobsString(String file) {

        JSONArray jsonMainArr;
        jsonMainArr = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(loggedInUserId), file);

        String json = "[]";
        try {
            json = jsonMainArr.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * These three pass the model code and the user id to IFTemplateUtil and return its text
     * unchanged.
     */
    @JavascriptInterface
    public String getInspectionFormTemplatesEquipmentModels() {
        return IFTemplateUtil.getEquipmentModelsFromTemplates(loggedInUserId);
    }

    @JavascriptInterface
    public String getTemplateFromModel(String modelNumber) {
        return IFTemplateUtil.getTemplateFromModel(modelNumber, loggedInUserId);
    }

    @JavascriptInterface
    public String getInspectionFormTemplateSummary(String modelNumber) {
        return IFTemplateUtil.getTemplateSummary(modelNumber, loggedInUserId);
    }

    /**
     * Blocking GET built by string concatenation on SERVER_FOLDER; the progress bar is hidden on
     * both the success and the exception path. A null response or any exception returns "".
     */
    @JavascriptInterface
    public String getSopSwpTemplate(String equipmentModel, String model, String description) {
        try {
            showProgressBar();
            String URLs = DefaultValues.SERVER_FOLDER + "/api/SopSwp/GetTemplateByEqpModel?equipmentId=" + equipmentModel + "&&modelId=" + model + "&&Description=" + description;

            NetworkRequest call = new NetworkRequest(URLs);
            String response = call.execute();
            hideProgressBar();
            if (response != null) {
                return response;
            }
        } catch (Exception ex) {
            hideProgressBar();
        }
        return "";
    }

    /**
     * Converts every summary's ModifiedDate from UTC to server time using the user's
     * timeDifference, then sorts newest first with CommonSort. Unlike getMyDocsString no entry is
     * filtered out, and any failure while converting, for example on a null entry, discards the
     * whole list and returns "[]".
     */
    @JavascriptInterface
    public String getMyKowaSummaryString() {
        JSONArray jsonArray = new JSONArray();

        String timeDifference = Common.getString(preferenceUserObject, "timeDifference");

        JSONArray jsonMainArr;
        try {
            jsonMainArr = new JSONArray(getMyJobsString("kowaSummaries.txt"));
        } catch (JSONException e) {
            e.printStackTrace();
            return "[]";
        }

        try {
            for (int i = 0; i < jsonMainArr.length(); i++) {
                JSONObject jsonObject = Common.getJsonObjectFromArray(jsonMainArr, i);
                // The conversion replaces the value on the parsed object, so the sort below
                // compares server-time strings in the same yyyy-MM-dd'T'HH:mm:ss pattern it is
                // given.
                jsonObject.put("ModifiedDate", Common.getServerTimeFromUtc(Common.getString(jsonObject, "ModifiedDate"), "yyyy-MM-dd'T'HH:mm:ss", timeDifference));
                jsonArray.put(jsonObject);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            return "[]";
        }

        return CommonSort.applySorting(jsonArray, "ModifiedDate", "yyyy-MM-dd'T'HH:mm:ss", CommonSort.SORTING.DESCENDING);
    }

    /**
     * Lists the user's documents newest first, skipping null entries and those flagged IsDeleted;
     * deleteDocument sets that flag, so a deleted document disappears here while its file stays on
     * disk.
     */
    @JavascriptInterface
    public String getMyDocsString() {
        JSONArray jsonArray = new JSONArray();

        String timeDifference = Common.getString(preferenceUserObject, "timeDifference");

        JSONArray jsonMainArr;
        try {
            jsonMainArr = new JSONArray(getMyJobsString("mydocs.txt"));
        } catch (JSONException e) {
            e.printStackTrace();
            return "[]";
        }

        try {
            for (int i = 0; i < jsonMainArr.length(); i++) {
                JSONObject jsonObject = Common.getJsonObjectFromArray(jsonMainArr, i);

                if (jsonObject != null && !Common.getBoolean(jsonObject, "IsDeleted")) {
                    jsonObject.put("ModifiedDate", Common.getServerTimeFromUtc(Common.getString(jsonObject, "ModifiedDate"), "yyyy-MM-dd'T'HH:mm:ss", timeDifference));
                    jsonArray.put(jsonObject);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
            return "[]";
        }

        return CommonSort.applySorting(jsonArray, "ModifiedDate", "yyyy-MM-dd'T'HH:mm:ss", CommonSort.SORTING.DESCENDING);
    }

    private boolean isAllInspectionFormsFinalized(String jobID) {
        // returns true if the job has inspection form folders and none of the saved forms is unfinalized
        try {
            // Only JSONException is caught here; other exceptions, such as one from a null
            // StatusId, propagate to the caller, where getMyJobsString1 turns them into "[]".
            String inspFormFolderPath = SdCardFilePaths.getFolderPathOutputInspectionForm(loggedInUserId) + jobID;
            File directory = new File(inspFormFolderPath);

            File[] files = directory.listFiles();
            boolean areAllFinalized = true, hasInspectionFormFiles = false;
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (!file.getName().isEmpty() && file.isDirectory()) {
                        String folderInspFormId = file.getName();
                        String formFolderPath = inspFormFolderPath + "/" + folderInspFormId;
                        String formFilePath = formFolderPath + "/" + folderInspFormId + ".txt";

                        File formFilePathToCheck = new File(formFilePath);

                        // Set for every subfolder even when its form file is missing, and such
                        // subfolders never mark the job unfinalized, so a job whose folders hold
                        // no form files counts as all finalized.
                        hasInspectionFormFiles = true;

                        if (formFilePathToCheck.exists()) {
                            JSONArray responseJson = FileUtil.readJsonFile(inspFormFolderPath + "/" + file.getName() + "/", file.getName() + ".txt");
                            JSONObject json = responseJson.getJSONObject(0);
                            InspectionFormResponse.Form existingForm = new Gson().fromJson(json.toString(), InspectionFormResponse.Form.class);
                            // Status "7" is the only value treated as finalized; the first other
                            // status stops the scan.
                            boolean isFinalized = existingForm.StatusId.equals("7");

                            if (!isFinalized) {
                                areAllFinalized = false;
                                break;
                            }
                        }
                    }
                }
            }

            if (hasInspectionFormFiles) {
                return areAllFinalized;
            } else {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Builds the job list the page shows: reads the given file from the user's output folder,
     * keeps the entries this user may see by role, assignment, status and branch, and returns them
     * sorted by ModifiedDate newest first. Kept entries are the same JSONObject instances, so the
     * date conversion and StatusName change below appear in the output but are not written back to
     * the file.
     */
    @JavascriptInterface
    public String getMyJobsString1(String file) {
        JSONArray jobsArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(loggedInUserId), file);

        JSONArray jsonMainArr = new JSONArray();
        // Collects the JobID of each entry the first pass keeps, so the second pass does not add
        // that job again; entries kept through the ExternalCaseId branch are not recorded.
        ArrayList<String> jobIdRemovedList = new ArrayList<>();
        JSONObject json;

        // Get user's branches list
        ArrayList<String> branchIdList = Common.getArrayListFromJsonObect(preferenceUserObject, "BranchID");
        // Role IDs, branch IDs and the Is* flags are compared as strings; a flag counts only when
        // its text equals "true" ignoring case.
        ArrayList<String> roleIdList = Common.getArrayListFromJsonObect(preferenceUserObject, "RoleIds");
        // Shadows the field but reads the same UserID key of the same object, so both hold the
        // same value.
        String loggedInUserId = Common.getString(preferenceUserObject, "UserID");
        String loggedInUserRole = Common.getString(preferenceUserObject, "UserRole");
        String isWtRegionalAdmin = Common.getString(preferenceUserObject, "IsWTRegionalAdmin");
        String isWtMiningAutomationAdmin = Common.getString(preferenceUserObject, "IsWTMiningAutomationAdmin");
        String isRentalAdmin = Common.getString(preferenceUserObject, "IsRentalAdmin");
        String isFleetManager = Common.getString(preferenceUserObject, "IsFleetManager");
        String isNationalEstimator = Common.getString(preferenceUserObject, "IsNationalEstimator");
        String isNationalContracts = Common.getString(preferenceUserObject, "IsNationalContracts");


        String timeDifference = Common.getString(preferenceUserObject, "timeDifference");

        Log.d(TAG, "getMyJobsString1: Branch ID List: " + branchIdList);
        try {
            // filtering the jobs visible to the logged in user
            for (int i = jobsArray.length() - 1; i >= 0; i--) {
                // Entries are never removed from jobsArray and the result is sorted at the end, so
                // walking backwards only changes the order before sorting. Each later
                // getJSONObject(i) returns the same object as json.
                json = jobsArray.getJSONObject(i);
                String jobServiceSupervisorId = Common.getString(jobsArray.getJSONObject(i), "ServiceSupervisorID");
                String jobServiceTechnicianId = Common.getString(jobsArray.getJSONObject(i), "ServiceTechnicianID");
                String jobStatusId = Common.getString(jobsArray.getJSONObject(i), "StatusID");
                String jobEstimatorId = Common.getString(jobsArray.getJSONObject(i), "EstimatorID");
                String jobCssrId = Common.getString(jobsArray.getJSONObject(i), "CSSRID");
                String rentalAdministratorId = Common.getString(jobsArray.getJSONObject(i), "RentalAdministratorID");
                // The short name is the part of Form_Id before the first "-", e.g. "TI-1045" gives
                // "TI"; a Form_Id without a dash is used whole.
                String jobShortName = Common.getString(jobsArray.getJSONObject(i), "Form_Id").split("-")[0];
                String jobFormType = Common.getString(jobsArray.getJSONObject(i), "FormType");
                String jobBranchId = Common.getString(jobsArray.getJSONObject(i), "BranchID");
                String isSentToSupOneTwoThree = Common.getString(jobsArray.getJSONObject(i), "isSentToSup_OneTwoThree");
                String unloadingBranchId = Common.getString(jobsArray.getJSONObject(i), "UnloadingPointBranchID");
                String mainJobId = Common.getString(jobsArray.getJSONObject(i), "JobID");
                Common.getString(jobsArray.getJSONObject(i), "ExternalFormId");

                Log.d(TAG, "getMyJobsString1: Job Branch ID : " + jobBranchId);
                // Only these kinds get ModifiedDate converted from UTC to server time before the
                // final sort; the rest are sorted on the value stored in the file.
                if (
                        jobShortName.equalsIgnoreCase("TI") ||
                                jobShortName.equalsIgnoreCase("MR") ||
                                jobShortName.equalsIgnoreCase("PC") ||
                                jobFormType.equalsIgnoreCase("reman-ret") ||
                                jobFormType.equalsIgnoreCase("reman-inst") ||
                                jobShortName.equalsIgnoreCase("TR") ||
                                jobFormType.equalsIgnoreCase("kmc-insp")
                ) {
                    String serverModifiedDate = Common.getServerTimeFromUtc(Common.getString(jobsArray.getJSONObject(i), "ModifiedDate"), "yyyy-MM-dd'T'HH:mm:ss", timeDifference);
                    jobsArray.getJSONObject(i).put("ModifiedDate", serverModifiedDate);
                }

                // RR jobs with status 4, 5 or 8 and isSentToSup_OneTwoThree equal to "2" are
                // relabelled in memory only; this changes the displayed StatusName, not StatusID,
                // so the role checks below still see the original status.
                if (
                        jobShortName.equalsIgnoreCase(
                                "RR"
                        )
                                && (
                                jobStatusId.equalsIgnoreCase("4") ||
                                        jobStatusId.equalsIgnoreCase("5") ||
                                        jobStatusId.equalsIgnoreCase("8")
                        )
                                && isSentToSupOneTwoThree.equalsIgnoreCase("2")
                ) {
                    Log.d(TAG, "getMyJobsString1: before update:  " + Common.getString(jobsArray.getJSONObject(i), "StatusName"));
                    jobsArray.getJSONObject(i).put("StatusName", "Approved for repairs");
                    Log.d(TAG, "getMyJobsString1: after approvel:  " + Common.getString(jobsArray.getJSONObject(i), "StatusName"));
                }

                // The chain below is an else-if ladder: the first branch whose test passes decides
                // the entry, and an entry no branch accepts is left out. getString throws on an
                // absent key, so an entry lacking ExternalCaseId, ExternalFormId, AssigneeId,
                // FormType, ShortName or JobID on the path it takes aborts the whole method with
                // "[]".
                if (!json.getString("ExternalCaseId").isEmpty()) {
                    String externalCaseId = "";
                    externalCaseId = json.getString("ExternalCaseId");
                    // Entries carrying an ExternalCaseId skip every role test: they are kept while
                    // isAllInspectionFormsFinalized reports false for that case, which includes a
                    // case with no form folders at all.
                    if (!isAllInspectionFormsFinalized(externalCaseId))
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                } else if (!json.getString("ExternalFormId").isEmpty() && !json.getString("AssigneeId").isEmpty() && (json.getString("AssigneeId").equalsIgnoreCase(loggedInUserId)) && !json.getString("FormType").equalsIgnoreCase("DC-SS")) {
                    // externalform id is not empty and assignee id is not empty and assignee id is current login user id and form type is not DC-SS (for stock machines case)
                    jobIdRemovedList.add(mainJobId);
                    jsonMainArr.put(jobsArray.getJSONObject(i));
                } else if (!json.getString("ExternalFormId").isEmpty() && (json.getString("FormType").equalsIgnoreCase("DC-SS") || json.getString("ShortName").equalsIgnoreCase("ST")) && !json.getString("StatusID").equalsIgnoreCase("7")) {
                    // external form id is not empty and (form type is DC - SS or shortName is ST) and status id is not finalized
                    jobIdRemovedList.add(mainJobId);
                    jsonMainArr.put(jobsArray.getJSONObject(i));
                } else if (
                        !json.getString("ExternalFormId").isEmpty() &&
                                json.getString("ShortName").equalsIgnoreCase("ST")
                ) {
                    // external form id is not empty and short name is ST (Stock machines form shortname is ST
                    if (!json.getString("StatusID").equalsIgnoreCase("7")) {
                        // status id is not finalized (7)
                        String serviceTechnicianId = json.getString("ServiceTechnicianID");
                        if (serviceTechnicianId.equalsIgnoreCase(loggedInUserId)) {
                            // serviceTechnicianId in json equals to loggedinuserid add to final list
                            jobIdRemovedList.add(mainJobId);
                            jsonMainArr.put(jobsArray.getJSONObject(i));
                        }
                    }
                } else if (!json.getString("JobID").isEmpty() && jobShortName.equalsIgnoreCase("TR") && !jobStatusId.equalsIgnoreCase("7")) {
                    // job id is not empty and shortname is TR and status id is not finalized
                    String serviceTechnicianId = json.getString("StatusID");

                    // The value compared here is the job's StatusID. Status 9 or 10 keeps TR jobs
                    // where this user is technician, status 8 keeps those where the user is
                    // supervisor, and statuses 22 and 34 are kept for holders of role IDs 17 and
                    // 27 respectively, whatever the assignment.
                    if (
                            (serviceTechnicianId.equalsIgnoreCase("9") || serviceTechnicianId.equalsIgnoreCase("10"))
                                    && (jobServiceSupervisorId.equalsIgnoreCase(loggedInUserId)
                                    && jobServiceTechnicianId.equalsIgnoreCase(loggedInUserId))
                    ) {
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    } else if (
                            (serviceTechnicianId.equalsIgnoreCase("9") || serviceTechnicianId.equalsIgnoreCase("10"))
                                    && jobServiceTechnicianId.equalsIgnoreCase(loggedInUserId)
                    ) {
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    } else if (
                            serviceTechnicianId.equalsIgnoreCase("8")
                                    && jobServiceSupervisorId.equalsIgnoreCase(loggedInUserId)
                    ) {
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    } else if (
                            serviceTechnicianId.equalsIgnoreCase("22")
                                    && roleIdList.contains("17")
                    ) {
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    } else if (
                            serviceTechnicianId.equalsIgnoreCase("34")
                                    && roleIdList.contains("27")

                    ) {
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    }
                } else if (
                        isWtRegionalAdmin.equalsIgnoreCase("true")
                                && (jobShortName.equalsIgnoreCase("TI") && jobStatusId.equalsIgnoreCase("22"))

                ) {
                    // regional admin sees TI jobs with status 22
                    jobIdRemovedList.add(mainJobId);
                    jsonMainArr.put(jobsArray.getJSONObject(i));
                } else if (
                        isWtMiningAutomationAdmin.equalsIgnoreCase("true")
                                && (
                                jobShortName.equalsIgnoreCase("MR")
                                        && jobStatusId.equalsIgnoreCase("33")
                        )

                ) {
                    // Mining-automation admins see MR jobs only at status 33, in the same way as
                    // the regional-admin rule for TI at 22 just above.
                    jobIdRemovedList.add(mainJobId);
                    jsonMainArr.put(jobsArray.getJSONObject(i));
                } else if (
                        roleIdList.contains("1")
                                && (jobShortName.equalsIgnoreCase("PT")
                                && jobStatusId.equalsIgnoreCase("21")
                                && branchIdList.contains(unloadingBranchId)
                        )
                ) {
                    // Holders of role ID 1 see PT jobs at status 21 when the job's unloading-point
                    // branch, not its own BranchID, is one of the user's branches.
                    jobIdRemovedList.add(mainJobId);
                    jsonMainArr.put(jobsArray.getJSONObject(i));
                } else if (isRentalAdmin.equalsIgnoreCase("true") && jobShortName.equalsIgnoreCase("PM") && jobStatusId.equalsIgnoreCase("13")) {
                    // Rental admins see PM jobs at status 13 and, in the next branch, fleet
                    // managers see RR jobs at status 15, whatever the assignment.
                    jobIdRemovedList.add(mainJobId);
                    jsonMainArr.put(jobsArray.getJSONObject(i));
                } else if (isFleetManager.equalsIgnoreCase("true") && jobShortName.equalsIgnoreCase("RR") && jobStatusId.equalsIgnoreCase("15")) {
                    jobIdRemovedList.add(mainJobId);
                    jsonMainArr.put(jobsArray.getJSONObject(i));
                } else if (loggedInUserRole.equalsIgnoreCase("Supervisor")) {
                    // Supervisor role: the branches below are tried in order. The first keeps the
                    // listed form kinds at statuses 2, 4, 5, 6, 8, 9 or 10 when the user is both
                    // supervisor and technician on the job.
                    if (
                            jobServiceSupervisorId.equalsIgnoreCase(loggedInUserId) &&
                                    jobServiceTechnicianId.equalsIgnoreCase(loggedInUserId) &&
                                    (
                                            jobStatusId.equalsIgnoreCase("2")
                                                    || jobStatusId.equalsIgnoreCase("4")
                                                    || jobStatusId.equalsIgnoreCase("5")
                                                    || jobStatusId.equalsIgnoreCase("6")
                                                    || jobStatusId.equalsIgnoreCase("8")
                                                    || jobStatusId.equalsIgnoreCase("9")
                                                    || jobStatusId.equalsIgnoreCase("10")
                                    ) &&
                                    (
                                            jobShortName.equalsIgnoreCase("CR")
                                                    || jobShortName.equalsIgnoreCase("PM")
                                                    || jobShortName.equalsIgnoreCase("NM")
                                                    || jobShortName.equalsIgnoreCase("FI")
                                                    || jobShortName.equalsIgnoreCase("RD")
                                                    || jobShortName.equalsIgnoreCase("RR")
                                                    || jobShortName.equalsIgnoreCase("SS")
                                                    || jobShortName.equalsIgnoreCase("JS")
                                                    || jobShortName.equalsIgnoreCase("DC")
                                                    || jobShortName.equalsIgnoreCase("PF")
                                                    || jobShortName.equalsIgnoreCase("PR")
                                                    || jobShortName.equalsIgnoreCase("TI")
                                                    || jobShortName.equalsIgnoreCase("MR")
                                    )
                    ) {
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    } else if (
                            (
                                    jobShortName.equalsIgnoreCase("MA")
                                            || jobShortName.equalsIgnoreCase("JP")
                                            || jobShortName.equalsIgnoreCase("MU")
                            ) && (
                                    jobServiceTechnicianId.equalsIgnoreCase(loggedInUserId)
                            ) && (
                                    jobStatusId.equalsIgnoreCase("6") || jobStatusId.equalsIgnoreCase("9")
                            )
                    ) {
                        // MA, JP and MU jobs need only the technician match, at status 6 or 9.
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    } else if (
                            jobServiceTechnicianId.equalsIgnoreCase(loggedInUserId) &&
                                    (
                                            jobShortName.equalsIgnoreCase("PC") &&
                                                    (
                                                            jobStatusId.equalsIgnoreCase("2")
                                                                    || jobStatusId.equalsIgnoreCase("6")
                                                                    || jobStatusId.equalsIgnoreCase("9")
                                                    )
                                    )
                    ) {
                        // PC jobs assigned to this user as technician, at status 2, 6 or 9.
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    } else if (
                            jobServiceSupervisorId.equalsIgnoreCase(loggedInUserId) &&
                                    jobServiceTechnicianId.equalsIgnoreCase(loggedInUserId) &&
                                    (
                                            jobStatusId.equalsIgnoreCase("2")
                                                    || jobStatusId.equalsIgnoreCase("6")
                                                    || jobStatusId.equalsIgnoreCase("9")
                                                    || jobStatusId.equalsIgnoreCase("10")
                                    ) && (
                                    jobShortName.equalsIgnoreCase("TI")
                                            || jobShortName.equalsIgnoreCase("MR")
                            )
                    ) {
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    } else if (
                            jobShortName.equalsIgnoreCase("PT") &&
                                    branchIdList.contains(jobBranchId) &&
                                    (
                                            jobStatusId.equalsIgnoreCase("4")
                                                    || jobStatusId.equalsIgnoreCase("8")
                                    )
                    ) {
                        // PT jobs at status 4 or 8 in any of the user's branches, with no
                        // assignment check.
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    } else if (
                            jobServiceSupervisorId.equalsIgnoreCase(loggedInUserId) &&
                                    (
                                            jobStatusId.equalsIgnoreCase("4")
                                                    || jobStatusId.equalsIgnoreCase("5")
                                                    || jobStatusId.equalsIgnoreCase("8")
                                    ) &&
                                    (
                                            jobShortName.equalsIgnoreCase("CR")
                                                    || jobShortName.equalsIgnoreCase("PM")
                                                    || jobShortName.equalsIgnoreCase("NM")
                                                    || jobShortName.equalsIgnoreCase("FI")
                                                    || jobShortName.equalsIgnoreCase("RD")
                                                    || jobShortName.equalsIgnoreCase("RR")
                                                    || jobShortName.equalsIgnoreCase("SS")
                                                    || jobShortName.equalsIgnoreCase("JS")
                                                    || jobShortName.equalsIgnoreCase("DC")
                                                    || jobShortName.equalsIgnoreCase("PF")
                                                    || jobShortName.equalsIgnoreCase("PR")
                                                    || jobShortName.equalsIgnoreCase("PT")
                                                    || jobShortName.equalsIgnoreCase("TI")
                                                    || jobShortName.equalsIgnoreCase("MR")
                                    )
                    ) {
                        // Supervisor-only assignment: listed kinds at status 4, 5 or 8; this list
                        // adds PT to the kinds of the first Supervisor branch.
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    } else if (
                            !jobServiceSupervisorId.equalsIgnoreCase(jobServiceTechnicianId) &&
                                    jobServiceTechnicianId.equalsIgnoreCase(loggedInUserId) &&
                                    (
                                            jobStatusId.equalsIgnoreCase("2")
                                                    || jobStatusId.equalsIgnoreCase("6")
                                                    || jobStatusId.equalsIgnoreCase("9")
                                                    || jobStatusId.equalsIgnoreCase("10")
                                    )
                    ) {
                        // Jobs where someone else supervises and this user is the technician, at
                        // status 2, 6, 9 or 10, for any form kind.
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    } else if (
                            (
                                    jobEstimatorId.equalsIgnoreCase(loggedInUserId)
                                            && jobStatusId.equalsIgnoreCase("11")
                            ) ||
                                    (
                                            !jobShortName.equalsIgnoreCase("CR")
                                                    && !jobShortName.equalsIgnoreCase("PM")
                                                    && jobCssrId.equalsIgnoreCase(loggedInUserId)
                                                    && jobStatusId.equalsIgnoreCase("12")
                                    ) ||
                                    (
                                            rentalAdministratorId.equalsIgnoreCase(loggedInUserId)
                                                    && jobStatusId.equalsIgnoreCase("13")
                                    )
                    ) {
                        // Estimator at status 11, CSSR at status 12 for kinds other than CR and
                        // PM, or rental administrator at status 13; the same three-way test recurs
                        // for the CSSR and Technician roles.
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    } else if (
                            isNationalEstimator.equalsIgnoreCase("true")
                                    && (
                                    jobShortName.equalsIgnoreCase("CR")
                                            || jobShortName.equalsIgnoreCase("PM")
                            )
                                    && (
                                    jobStatusId.equalsIgnoreCase("23")
                            )
                                    && getIsNationalEstimatorBranch(jobBranchId).equalsIgnoreCase("true")

                    ) {
                        // National estimators see CR and PM jobs at status 23 only for branches
                        // marked NationalEstimator in Branches.txt; because && short-circuits, the
                        // file is read only for jobs that passed the earlier tests, once per such
                        // job.
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    } else if (
                            isNationalContracts.equalsIgnoreCase("true")
                                    && (
                                    jobShortName.equalsIgnoreCase("CR")
                                            || jobShortName.equalsIgnoreCase("PM")
                            )
                                    && (
                                    jobStatusId.equalsIgnoreCase("30")
                            )
                                    && getIsRoleBranch(jobBranchId , "National Contracts").equalsIgnoreCase("true")

                    ) {
                        // Same pattern for national contracts at status 30, checked against a
                        // "National Contracts" option in BranchOptions.txt.
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    }
                } else if (loggedInUserRole.equalsIgnoreCase("CSSR")) {
                    // CSSR role: the same structure as the Supervisor list without the MA/JP/MU,
                    // PC, PT and national branches, with TI and MR handled only by the second
                    // branch.
                    if (
                            jobServiceSupervisorId.equalsIgnoreCase(loggedInUserId) &&
                                    jobServiceTechnicianId.equalsIgnoreCase(loggedInUserId) &&
                                    (
                                            jobStatusId.equalsIgnoreCase("2")
                                                    || jobStatusId.equalsIgnoreCase("4")
                                                    || jobStatusId.equalsIgnoreCase("5")
                                                    || jobStatusId.equalsIgnoreCase("6")
                                                    || jobStatusId.equalsIgnoreCase("8")
                                                    || jobStatusId.equalsIgnoreCase("9")
                                                    || jobStatusId.equalsIgnoreCase("10")
                                    ) &&
                                    (
                                            jobShortName.equalsIgnoreCase("CR")
                                                    || jobShortName.equalsIgnoreCase("PM")
                                                    || (
                                                            jobShortName.equalsIgnoreCase("NM")
                                                                    || jobShortName.equalsIgnoreCase("FI")
                                                                    || jobShortName.equalsIgnoreCase("RD")
                                                                    || jobShortName.equalsIgnoreCase("RR")
                                                                    || jobShortName.equalsIgnoreCase("SS")
                                                                    || jobShortName.equalsIgnoreCase("JS")
                                                                    || jobShortName.equalsIgnoreCase("DC")
                                                                    || jobShortName.equalsIgnoreCase("PF")
                                                                    || jobShortName.equalsIgnoreCase("PR")
                                                    )
                                    )
                    ) {
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    } else if (
                            jobServiceSupervisorId.equalsIgnoreCase(loggedInUserId) &&
                                    jobServiceTechnicianId.equalsIgnoreCase(loggedInUserId) &&
                                    (
                                            jobStatusId.equalsIgnoreCase("2")
                                                    || jobStatusId.equalsIgnoreCase("6")
                                                    || jobStatusId.equalsIgnoreCase("9")
                                                    || jobStatusId.equalsIgnoreCase("10")
                                    ) && (
                                    jobShortName.equalsIgnoreCase("TI")
                                            || jobShortName.equalsIgnoreCase("MR")
                            )
                    ) {
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    } else if (
                            jobServiceSupervisorId.equalsIgnoreCase(loggedInUserId) &&
                                    (
                                            jobStatusId.equalsIgnoreCase("4")
                                                    || jobStatusId.equalsIgnoreCase("5")
                                                    || jobStatusId.equalsIgnoreCase("8")
                                    ) &&
                                    (
                                            jobShortName.equalsIgnoreCase("CR")
                                                    || jobShortName.equalsIgnoreCase("PM")
                                                    || jobShortName.equalsIgnoreCase("NM")
                                                    || jobShortName.equalsIgnoreCase("FI")
                                                    || jobShortName.equalsIgnoreCase("RD")
                                                    || jobShortName.equalsIgnoreCase("RR")
                                                    || jobShortName.equalsIgnoreCase("SS")
                                                    || jobShortName.equalsIgnoreCase("JS")
                                                    || jobShortName.equalsIgnoreCase("DC")
                                                    || jobShortName.equalsIgnoreCase("PF")
                                                    || jobShortName.equalsIgnoreCase("PR")
                                    )
                    ) {
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    } else if (
                            !jobServiceSupervisorId.equalsIgnoreCase(jobServiceTechnicianId) &&
                                    jobServiceTechnicianId.equalsIgnoreCase(loggedInUserId) &&
                                    (
                                            jobStatusId.equalsIgnoreCase("2")
                                                    || jobStatusId.equalsIgnoreCase("6")
                                                    || jobStatusId.equalsIgnoreCase("9")
                                                    || jobStatusId.equalsIgnoreCase("10")
                                    )
                    ) {
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    } else if (
                            (jobEstimatorId.equalsIgnoreCase(loggedInUserId) && jobStatusId.equalsIgnoreCase("11")) ||
                                    (!jobShortName.equalsIgnoreCase("CR") && !jobShortName.equalsIgnoreCase("PM") && jobCssrId.equalsIgnoreCase(loggedInUserId) && jobStatusId.equalsIgnoreCase("12")) ||
                                    (rentalAdministratorId.equalsIgnoreCase(loggedInUserId) && jobStatusId.equalsIgnoreCase("13"))
                    ) {
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    }
                } else if (loggedInUserRole.equalsIgnoreCase("Technician")) {
                    // Technician role: status 2, 6, 9 or 10 on jobs where the user is technician,
                    // or the estimator, CSSR and rental-administrator test.
                    if (
                            (jobStatusId.equalsIgnoreCase("2")
                                    || jobStatusId.equalsIgnoreCase("6")
                                    || jobStatusId.equalsIgnoreCase("9")
                                    || jobStatusId.equalsIgnoreCase("10")
                            ) &&
                                    jobServiceTechnicianId.equalsIgnoreCase(loggedInUserId)
                    ) {
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    } else if (
                            (
                                    jobEstimatorId.equalsIgnoreCase(loggedInUserId)
                                            && jobStatusId.equalsIgnoreCase("11")
                            ) ||
                                    (!jobShortName.equalsIgnoreCase("CR")
                                            && !jobShortName.equalsIgnoreCase("PM")
                                            && jobCssrId.equalsIgnoreCase(loggedInUserId)
                                            && jobStatusId.equalsIgnoreCase("12")
                                    ) ||
                                    (
                                            rentalAdministratorId.equalsIgnoreCase(loggedInUserId)
                                                    && jobStatusId.equalsIgnoreCase("13")
                                    )
                    ) {
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    }
                } else if (loggedInUserRole.equalsIgnoreCase("Estimator")) {
                    // Estimator and Rental Administrator roles see only jobs at their own status
                    // where they are named on the job; any other role value reaches no branch in
                    // this block.
                    if (
                            jobStatusId.equalsIgnoreCase("11") && jobEstimatorId.equalsIgnoreCase(loggedInUserId)
                    ) {
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    }
                } else if (loggedInUserRole.equalsIgnoreCase("Rental Administrator")) {
                    if (
                            jobStatusId.equalsIgnoreCase("13") && rentalAdministratorId.equalsIgnoreCase(loggedInUserId)
                    ) {
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    } else if (
                            jobStatusId.equalsIgnoreCase("11") && jobEstimatorId.equalsIgnoreCase(loggedInUserId)
                    ) {
                        jobIdRemovedList.add(mainJobId);
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    }
                }
            }

            // Check Business Manager, Planner, Logistics Admin
            boolean isBusinessManager = roleIdList.contains("14");
            boolean isPlanner = roleIdList.contains("15");
            boolean isLogisticsAdmin = roleIdList.contains("16");

            // Show jobs for sales admin, business manager
            for (int i = jobsArray.length() - 1; i >= 0; i--) {
                String salesAdminId = Common.getString(jobsArray.getJSONObject(i), "SalesAdminID");
                String businessManagerId = Common.getString(jobsArray.getJSONObject(i), "BusinessManagerID");
                String techId = Common.getString(jobsArray.getJSONObject(i), "ServiceTechnicianID");
                String jobStatusId = Common.getString(jobsArray.getJSONObject(i), "StatusID");
                String mainJobId = Common.getString(jobsArray.getJSONObject(i), "JobID");
                // statuses1 admits sales-admin PT jobs at 6, 9 or 20; statuses2 admits SS and JS
                // jobs at 6 or 9.
                ArrayList<String> statuses1 = new ArrayList<>(Arrays.asList("6", "9", "20"));
                ArrayList<String> statuses2 = new ArrayList<>(Arrays.asList("6", "9"));
                String shortName = Common.getString(jobsArray.getJSONObject(i), "Form_Id").split("-")[0];

                // Holders of role ID 13 get SS and JS jobs where they are technician, and PT jobs
                // where they are the sales admin or where a business-manager, planner or
                // logistics-admin role matches status 16, 17 or 18.
                if (roleIdList.contains("13")) {
                    if ((
                            shortName.equalsIgnoreCase("SS") || shortName.equalsIgnoreCase("JS")
                    ) && (
                            techId.equalsIgnoreCase(loggedInUserId)
                    ) && (
                            statuses2.contains(jobStatusId)
                    ) && !jobIdRemovedList.contains(mainJobId)) {
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    } else if (
                            (
                                    shortName.equalsIgnoreCase("PT")

                            ) &&
                                    (
                                            (
                                                    salesAdminId.equalsIgnoreCase(loggedInUserId) && statuses1.contains(jobStatusId)
                                            )
                                                    || (
                                                    isBusinessManager && jobStatusId.equalsIgnoreCase("16")
                                            )
                                                    || (
                                                    isPlanner && jobStatusId.equalsIgnoreCase("17")
                                            )
                                                    || (
                                                    isLogisticsAdmin && jobStatusId.equalsIgnoreCase("18")
                                            )
                                    ) && !jobIdRemovedList.contains(mainJobId)
                    ) {
                        jsonMainArr.put(jobsArray.getJSONObject(i));
                    }
                } else if (
                        (
                                roleIdList.contains("14")
                                        || roleIdList.contains("15")
                                        || roleIdList.contains("16")
                        ) &&
                                (
                                        shortName.equalsIgnoreCase("PT")
                                ) &&
                                (
                                        (
                                                isBusinessManager && jobStatusId.equalsIgnoreCase("16")
                                        )
                                                || (
                                                isPlanner && jobStatusId.equalsIgnoreCase("17")
                                        )
                                                || (
                                                isLogisticsAdmin && jobStatusId.equalsIgnoreCase("18")
                                        )
                                                || (
                                                businessManagerId.equalsIgnoreCase(loggedInUserId)
                                        )
                                ) && !jobIdRemovedList.contains(mainJobId)
                ) {
                    // Without role 13, any of roles 14 to 16 shows PT jobs at that role's status,
                    // or any PT job naming this user as BusinessManagerID.
                    jsonMainArr.put(jobsArray.getJSONObject(i));
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
            return "[]";
        }

        return CommonSort.applySorting(jsonMainArr, "ModifiedDate", "yyyy-MM-dd'T'HH:mm:ss", CommonSort.SORTING.DESCENDING);
    }

    /**
     * Summary methods pass the user id and the timeDifference string to JobsUtil, which does the
     * formatting.
     */
    @JavascriptInterface
    public String getMyJobsSummery(String isAll) {
        String timeDifference = Common.getString(preferenceUserObject, "timeDifference");
        return JobsUtil.getMyJobsSummery(isAll, loggedInUserId, timeDifference);
    }

    @JavascriptInterface
    public String getMyInspectionFormsSummery(String isAll) {
        String timeDifference = Common.getString(preferenceUserObject, "timeDifference");
        return JobsUtil.getMyInspectionFormsSummary(isAll, loggedInUserId, timeDifference);
    }

    /**
     * Returns the listener's result synchronously, so setOnCallApiInterface must have run before
     * the page calls this.
     */
    @JavascriptInterface
    public String getInspectionFormExistingCategories(String equipmentCode, String modelCode) {
        return onCallApiInterface.callApiToGetExistingCategoriesForInspectionForm(
                equipmentCode,
                modelCode,
                loggedInUserId
        );
    }

    /**
     * Fetches the model's template JSON from a fixed remote address; a null response or any
     * exception falls back to input/Forms/IFTemplates/<modelCode>.json, and that to {} when the
     * file is missing or unreadable.
     */
    @JavascriptInterface
    public String getInspectionFormTemplateJson(String modelCode) {
        try {
            showProgressBar();

            String URLs = "https://blobstore.example/inspection-templates/" + modelCode + "/report.json";

            NetworkRequest call = new NetworkRequest(URLs);
            String response = call.execute();
            hideProgressBar();
            if (response != null) {
                return response;
            } else {
                return readInspctionFormLocalJson(modelCode);
            }
        } catch (Exception ex) {
            hideProgressBar();
            return readInspctionFormLocalJson(modelCode);
        }
    }

    /**
     * The second parameter is sent as the startDate query value. A null response or an exception
     * returns "[]", so the caller always gets array text.
     */
    @JavascriptInterface
    public String getTechnicianLocations(String equipmentCode, String modelCode) {
        try {
            String URLs = "https://tracking.example/api/location/get-all/" + equipmentCode + "?startDate=" + modelCode;

            NetworkRequest call = new NetworkRequest(URLs);
            String response = call.execute();
            hideProgressBar();
            if (response != null) {
                return response;
            }
        } catch (Exception ex) {
        }

        return "[]";
    }

    /**
     * Concatenates five query values onto URL_GET_INSP_FORM_DEFECTS; a null response or an
     * exception returns "".
     */
    @JavascriptInterface
    public String getInspectionFormPreviousDefects(String equipmentCode, String serialNo, String flowId, String flowTaskId, String formId) {
        try {
            showProgressBar();

            String URLs = DefaultValues.URL_GET_INSP_FORM_DEFECTS + "mId=" + equipmentCode + "&srNo=" + serialNo + "&rptType=" + flowId + "&cat=" + flowTaskId + "&fId=" + formId;

            NetworkRequest call = new NetworkRequest(URLs);
            String response = call.execute();
            hideProgressBar();
            if (response != null) {
                return response;
            }
        } catch (Exception ex) {
            hideProgressBar();
        }
        return "";
    }

    /**
     * A response of the literal text null, in any case, is turned into "", so the page never
     * receives the word null as notes.
     */
    @JavascriptInterface
    public String getSafetyNotesFromModelSerial(String equipmentCode, String serialNo) {
        try {
            showProgressBar();

            String URLs = DefaultValues.URL_GET_SAFETY_NOTES + "model=" + equipmentCode + "&serial=" + serialNo;

            NetworkRequest call = new NetworkRequest(URLs);
            String response = call.execute();
            hideProgressBar();
            if (response != null) {
                if (!response.equalsIgnoreCase("null")) {
                    return response;
                }
                return "";
            }
        } catch (Exception ex) {
            hideProgressBar();
        }
        return "";
    }

    /**
     * Posts equipment, model and serial as a JSON body through Volley and waits on a RequestFuture
     * for up to five seconds; the wait blocks the calling bridge thread, not the UI thread. A
     * timeout, an error response or a failure building the body all end in "".
     */
    @JavascriptInterface
    public String getDeliveryDateData(String equipmentCode, String modelCode, String serialNo) {
        try {
            showProgressBar();

            String URLs = DefaultValues.URL_GET_DELIVERY_DATE;

            RequestFuture<JSONObject> future = RequestFuture.newFuture();

            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("equipmentId", equipmentCode);
            jsonRequest.put("modelId", modelCode);
            jsonRequest.put("serialNumber", serialNo);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URLs, jsonRequest, future, future);
            RequestQueue queue = Common.getRequestQueue(mContext);
            queue.add(request);

            String response = future.get(5, TimeUnit.SECONDS).toString();

            hideProgressBar();

            return response;
        } catch (Exception ex) {
            hideProgressBar();
        }

        return "";
    }

    /**
     * Local fallback for getInspectionFormTemplateJson; returns {} when the file is missing or
     * cannot be read.
     */
    private String readInspctionFormLocalJson(String modelCode) {
        String filePath = SdCardFilePaths.SD_CARD_PATH + "input/Forms/IFTemplates/";
        if (FileUtil.isFileExist(filePath + modelCode + ".json")) {
            try {
                return FileUtil.readDataFromFile(filePath, modelCode + ".json");
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }

        return "{}";
    }

    @JavascriptInterface
    public boolean getIsNavigatedFromLogin() {
        return dashboardInterface.getIsNavigatedFromLogin();
    }

    /**
     * type "ss" or "sr", in any case, picks the statistics endpoint and jsonStr is posted as the
     * body; an unknown type returns "" before any request is made, and invalid jsonStr, an error
     * response or the five-second timeout also return "".
     */
    @JavascriptInterface
    public String getUsersStats(String type, String jsonStr) {
        try {
            showProgressBar();

            String URL = "";

            if (type.equalsIgnoreCase("ss")) {
                URL = DefaultValues.URL_GET_START_SAFE_STATS;
            } else if (type.equalsIgnoreCase("sr")) {
                URL = DefaultValues.URL_GET_SERVICE_REPORTS_STATS;
            }

            if (URL.isEmpty()) {
                return "";
            }

            RequestFuture<JSONObject> future = RequestFuture.newFuture();

            JSONObject jsonRequest = new JSONObject(jsonStr);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL, jsonRequest, future, future);
            RequestQueue queue = Common.getRequestQueue(mContext);
            queue.add(request);

            String response = future.get(5, TimeUnit.SECONDS).toString();

            hideProgressBar();

            return response;
        } catch (Exception ex) {
            hideProgressBar();
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Sets the dashboard flag that getIsNavigatedFromLogin reads to false.
     */
    @JavascriptInterface
    public void setDoNotShowStatsPopupAgainWithoutLogin() {
        dashboardInterface.setIsNavigatedFromLogin(false);
    }

    @JavascriptInterface
    public String getInternalNotes(String ID) {
        String timeDifference = Common.getString(preferenceUserObject, "timeDifference");
        return JobsUtil.getInternalNotesForTimeSheetLogs(ID, loggedInUserId, timeDifference);
    }

    @JavascriptInterface
    public String getCuspJobs(String cuspComponents) {
        return JobsUtil.getCuspJobs(cuspComponents, loggedInUserId);
    }

    @JavascriptInterface
    public String getRefrenceDocuments(String formId) {
        return JobsUtil.getRefrenceDocuments(formId, loggedInUserId);
    }

    /**
     * Forwards to utilInterfaces; openDocFileInAndroid also routes here on Android N and later.
     */
    @JavascriptInterface
    public void copyFileToDownloadsDir(String filePath) {
        utilInterfaces.copyFileToDownloadsDir(filePath);
    }

    /**
     * Returns the first myjobs entry whose JobID, ExternalFormId or ExternalCaseId equals the
     * trimmed id, tried in that order per entry. An entry missing one of these keys throws, and
     * the catch then returns "" since no match was stored yet.
     */
    @JavascriptInterface
    public String getJobSummery(String id) {

        String json = "";

        JSONArray jobsArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(loggedInUserId), "myjobs.txt");

        try {
            for (int i = 0; i < jobsArray.length(); i++) {
                if (jobsArray.getJSONObject(i).getString("JobID").equalsIgnoreCase(id.trim())) {
                    json = jobsArray.getJSONObject(i).toString();
                    break;
                } else if (jobsArray.getJSONObject(i).getString("ExternalFormId").equalsIgnoreCase(id.trim())) {
                    json = jobsArray.getJSONObject(i).toString();
                    break;
                } else if (jobsArray.getJSONObject(i).getString("ExternalCaseId").equalsIgnoreCase(id.trim())) {
                    json = jobsArray.getJSONObject(i).toString();
                    break;
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * A jobListId of "", "undefined", "0" or "null" is treated as absent, so only JobID and JobNo
     * must match; otherwise JobListID must match too. All comparisons ignore case and trim the
     * arguments, not the stored values.
     */
    @JavascriptInterface
    public String getJobSummery(String id, String jobListId, String jobNo) {

        String json = "";

        JSONArray jobsArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(loggedInUserId), "myjobs.txt");

        try {
            if (jobListId.equalsIgnoreCase("") || jobListId.equalsIgnoreCase("undefined") ||
                    jobListId.equalsIgnoreCase("0") || jobListId.equalsIgnoreCase("null")) {
                for (int i = 0; i < jobsArray.length(); i++) {

                    if (jobsArray.getJSONObject(i).getString("JobID").equalsIgnoreCase(id.trim())
                            && jobsArray.getJSONObject(i).getString("JobNo").equalsIgnoreCase(jobNo.trim())) {
                        json = jobsArray.getJSONObject(i).toString();
                        break;
                    }
                }
            } else {
                for (int i = 0; i < jobsArray.length(); i++) {

                    if (jobsArray.getJSONObject(i).getString("JobID").equalsIgnoreCase(id.trim())
                            && jobsArray.getJSONObject(i).getString("JobListID").equalsIgnoreCase(jobListId.trim())
                            && jobsArray.getJSONObject(i).getString("JobNo").equalsIgnoreCase(jobNo.trim())) {
                        json = jobsArray.getJSONObject(i).toString();
                        break;
                    }
                }
            }


        } catch (Throwable e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Returns the .jpg file names in the folder as one string with a trailing comma, e.g.
     * "a.jpg,b.jpg,", or "" when there are none. The folder is created first if missing, so the
     * listing below normally has a directory to read.
     */
    @JavascriptInterface
    public String getListFiles(String path) {

        String filesList = "";

        File dir = new File(SdCardFilePaths.getFolderPathOutput(loggedInUserId) + path);

        if (!dir.exists()) {
            try {
                FileUtil.createDirectoriesInSDCard(dir.getPath());
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }

        File[] files = dir.listFiles();

        for (File file : files) {
            if (file.getName().endsWith(".jpg"))
                filesList += file.getName() + ",";
        }

        return filesList;
    }

    @JavascriptInterface
    public String getOutputDirectory() {
        return SdCardFilePaths.getFolderPathOutput(loggedInUserId);
    }


    /**
     * Shared input folder, not per user.
     */
    @JavascriptInterface
    public String getInputDirectory() {
        return SdCardFilePaths.FOLDER_PATH_INPUT;
    }


    /**
     * "date" returns device time shifted by the user's timeDifference in milliseconds, formatted
     * without a zone: a difference of 3600000 turns a device time of 10:00:00 into 11:00:00. Any
     * other format returns epoch milliseconds as text with no shift. An unparseable difference
     * counts as zero.
     */
    @JavascriptInterface
    public String getCurrentDate(String format) {
        String dateTime;
        SimpleDateFormat dateFormat;

        if (format.equalsIgnoreCase("date")) {
            Calendar cal = Calendar.getInstance();
            dateFormat = Common.getSimpleDateFormatInstance("yyyy-MM-dd'T'HH:mm:ss");

            long timeDifference = 0;
            try {
                timeDifference = Long.parseLong(Common.getString(preferenceUserObject, "timeDifference"));
            } catch (Throwable ignored) {

            }

            Log.d(TAG, "getCurrentDate: timeDifference: " + timeDifference);
            // setting server time
            cal.setTimeInMillis(cal.getTimeInMillis() + timeDifference);

            dateTime = dateFormat.format(cal.getTime());
            Log.d(TAG, "getCurrentDate: current server time: " + dateTime);

        } else {
            dateTime = System.currentTimeMillis() + "";
        }

        return dateTime;
    }

    /**
     * Inverse of the shift in getCurrentDate: parses the text, subtracts timeDifference and
     * formats it again, so 11:00:00 with 3600000 becomes 10:00:00. Text that does not parse comes
     * back unchanged.
     */
    @JavascriptInterface
    public String removeServerTimeDifference(String date) {

        try {
            Calendar cal = Calendar.getInstance();

            SimpleDateFormat dateFormat = Common.getSimpleDateFormatInstance("yyyy-MM-dd'T'HH:mm:ss");
            Date formattedDate = dateFormat.parse(date);

            long timeDifference = 0;
            try {
                timeDifference = Long.parseLong(Common.getString(preferenceUserObject, "timeDifference"));
            } catch (Throwable ignored) {

            }

            cal.setTimeInMillis(formattedDate.getTime() - timeDifference);
            date = dateFormat.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }


    /**
     * First and last name joined by one space.
     */
    @JavascriptInterface
    public String getCurrentLoginUser() {
        return Common.getString(preferenceUserObject, "FirstName") + " " + Common.getString(preferenceUserObject, "LastName");
    }

    /**
     * Exposes any key of the stored user object by name.
     */
    @JavascriptInterface
    public String getCurrentUserVarValue(String key) {

        return Common.getString(preferenceUserObject, key);
    }

    /**
     * Returns the JobID of the first myjobs entry whose Form_Id equals formId ignoring case,
     * without trimming; "" when none matches or an entry lacks a key.
     */
    @JavascriptInterface
    public String getJobIDFromMyJob(String formId) {
        JSONArray jsonMainArr = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(loggedInUserId), "myjobs.txt");

        try {
            for (int i = 0; i < jsonMainArr.length(); i++) {
                if (jsonMainArr.getJSONObject(i).getString("Form_Id").equalsIgnoreCase(formId)) {

                    return jsonMainArr.getJSONObject(i).getString("JobID");

                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
        return "";
    }

    /**
     * Matches on ShortName and JobNo joined by a dash, e.g. ShortName "KS" and JobNo "77" match
     * formId "KS-77"; a match with an empty ExternalFormId is skipped and the scan continues.
     * Returns "" when nothing usable is found.
     */
    @JavascriptInterface
    public String getExternalFormIdFromMyJob(String formId) {
        JSONArray jsonArray = new JSONArray();

        JSONArray jsonMainArr = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(loggedInUserId), "myjobs.txt");

        try {
            for (int i = 0; i < jsonMainArr.length(); i++) {
                JSONObject jsonObject = jsonMainArr.getJSONObject(i);

                if ((jsonObject.getString("ShortName") + "-" + jsonObject.getString("JobNo")).equalsIgnoreCase(formId)) {
                    if (!jsonObject.getString("ExternalFormId").isEmpty()) {
                        return jsonObject.getString("ExternalFormId");
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
        return "";
    }

    /**
     * Same matching as getExternalFormIdFromMyJob, returning ExternalCaseId.
     */
    @JavascriptInterface
    public String getExternalCaseIdFromMyJob(String formId) {
        JSONArray jsonMainArr = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(loggedInUserId), "myjobs.txt");

        try {
            for (int i = 0; i < jsonMainArr.length(); i++) {
                JSONObject jsonObject = jsonMainArr.getJSONObject(i);

                if ((jsonObject.getString("ShortName") + "-" + jsonObject.getString("JobNo")).equalsIgnoreCase(formId)) {
                    if (!jsonObject.getString("ExternalCaseId").isEmpty()) {
                        return jsonObject.getString("ExternalCaseId");
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
        return "";
    }

    @JavascriptInterface
    public String getResourceInputUrl() {
        return SdCardFilePaths.URL_PATH_INPUTS;
    }


    /**
     * Returns every file in the equipment image folder whose name up to the first underscore
     * equals modelCode, e.g. "ABC_front.jpg" for "ABC". Each image is decoded and re-encoded as
     * PNG base64 with line breaks removed, whatever its original format; any failure drops the
     * images already encoded and returns "[]".
     */
    @JavascriptInterface
    public String getLibraryImages(String modelCode) {
        String keyFolderPath = SdCardFilePaths.EQUIPMENT_IMAGES_PATH;

        JSONArray images = new JSONArray();

        File libraryFolder = new File(keyFolderPath);

        try {
            for (File file : libraryFolder.listFiles()) {
                String fileNamePrefix = file.getName().split("_")[0].trim();
                if (fileNamePrefix.equalsIgnoreCase(modelCode)) {
                    String imageFilePath = keyFolderPath + file.getName();

                    // isFile excludes subfolders that share the prefix; the exists check repeats
                    // the same path.
                    if (file.isFile() && new File(imageFilePath).exists()) {

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap myImage = BitmapFactory.decodeFile(imageFilePath, options);

                        String encodedImage = FileUtil.encodeToBase64(myImage, Bitmap.CompressFormat.PNG, 100).replace("\n", "").replace("\r", "").trim();

                        images.put(encodedImage);
                    }

                }
            }
        } catch (Throwable error) {
            return "[]";

        }

        if (images.length() > 0) {
            return images.toString();
        } else {
            return "[]";
        }
    }

    @JavascriptInterface
    public String getServerPath() {
        return DefaultValues.SERVER_FOLDER;
    }

    /**
     * Updates the static server folder first, persists it under the "settings" preference key,
     * then calls DefaultValues.setAllSettings once the new folder is in place; getWebUrl and
     * getServerPath reflect the change at once.
     */
    @JavascriptInterface
    public void setServerPath(String path) {
        DefaultValues.SERVER_FOLDER = path;

        PreferenceUtils.getDefaultInstance(mContext).putString("settings", path);

        DefaultValues.setAllSettings();
    }

    @JavascriptInterface
    public String getReportJson() {
        return reportInterface.getReportJson();
    }

    @JavascriptInterface
    public String getDownloadDate() {
        return mSharedPreferenceHandler.getDownloadDate(loggedInUserId);
    }

    @JavascriptInterface
    public String getApplicationVersion() {
        return mSharedPreferenceHandler.getApplicationVersion();
    }

    @JavascriptInterface
    public String getSyncDate() {
        return mSharedPreferenceHandler.getSyncDate(loggedInUserId);
    }

    @JavascriptInterface
    public String getUploadDate() {
        return mSharedPreferenceHandler.getUploadDate(loggedInUserId);
    }

    /**
     * Server folder with a trailing slash added.
     */
    @JavascriptInterface
    public String getWebUrl() {
        return DefaultValues.SERVER_FOLDER + "/";
    }

    /**
     * String.replace removes every "/api" occurrence from the fixed address, not just a trailing
     * one.
     */
    @JavascriptInterface
    public String getDataUrl() {
        return "https://data.example/api".replace("/api", "");
    }

    /**
     * Collects identity, role flags, locale and display options from the stored user object into
     * one JSON object for online pages. Any Throwable replaces the partly built object with an
     * empty one.
     */
    @JavascriptInterface
    public String getParameterOnlinePages() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();

            jsonObject.put("username", Common.getString(preferenceUserObject, "ADLogin"));
            jsonObject.put("password", Common.getString(preferenceUserObject, "password"));
            jsonObject.put("fullname", Common.getString(preferenceUserObject, "FirstName") + " " + Common.getString(preferenceUserObject, "LastName"));
            jsonObject.put("email", Common.getString(preferenceUserObject, "Email"));
            jsonObject.put("role", Common.getString(preferenceUserObject, "UserRole"));
            jsonObject.put("userID", Common.getString(preferenceUserObject, "UserID"));
            jsonObject.put("isAdmin", Common.getString(preferenceUserObject, "Admin"));
            jsonObject.put("isWTAdmin", Common.getString(preferenceUserObject, "IsWTAdmin"));
            jsonObject.put("isWTRegionalAdmin", Common.getString(preferenceUserObject, "IsWTRegionalAdmin"));
            jsonObject.put("TimeZoneOffset", Common.getTimeZoneOffset());
            jsonObject.put("IsLeadingHand", Common.getString(preferenceUserObject, "IsLeadingHand"));
            jsonObject.put("ShowMyTime", Common.getString(preferenceUserObject, "ShowMyTime"));
            jsonObject.put("isListTSBranchIDsPresent", MyTimeSheet.getTimesheetItemsCheck(mContext));
            jsonObject.put("Auth_Mechanism", Common.getString(preferenceUserObject, "Auth_Mechanism"));
            jsonObject.put("KOMSERV_Language", LocaleHandler.getInstance(mContext).getCurrentLocale());

            String showStartSafe = Common.getString(preferenceUserObject, "ShowStartSafe");
            // An empty ShowStartSafe is sent as the boolean false; any other value goes through as
            // the stored string, so page code sees either false or text such as "true".
            jsonObject.put("ShowStartSafe", showStartSafe.isEmpty() ? false : showStartSafe);
            jsonObject.put("IsSalesAdmin", Common.getString(preferenceUserObject, "IsSalesAdmin"));
            jsonObject.put("IsBusinessManager", Common.getString(preferenceUserObject, "IsBusinessManager"));
            jsonObject.put("IsPlanner", Common.getString(preferenceUserObject, "IsPlanner"));
            jsonObject.put("IsLogisticsAdmin", Common.getString(preferenceUserObject, "IsLogisticsAdmin"));
            jsonObject.put("showTechCalendar", Common.getString(preferenceUserObject, "showTechCalendar"));
        } catch (Throwable e) {
            jsonObject = new JSONObject();
            Log.i("", e.getMessage());
        }
        return jsonObject.toString();
    }

    // Function to generate a GUID
    @JavascriptInterface
    public String generateGUID() {
        return UUID.randomUUID().toString();
    }

    // Function to generate a Snowflake ID
    @JavascriptInterface
    public String generateSnowflakeID() {
        // nextInt(506) yields 0 to 505, so machineId lies between 5 and 510. The loop repeats
        // until a generator for that id returns a non-zero value, counting exceptions as zero; the
        // returned text comes from one further next() call on a freshly created generator, encoded
        // by toBase36.
        int machineId = new Random().nextInt(506) + 5;
        long snowflakeId;
        do {
            try {
                snowflakeId = SnowflakeIdGenerator.createDefault(machineId).next();
            } catch (Exception e) {
                e.printStackTrace();
                snowflakeId = 0;
            }
        } while (snowflakeId == 0);
        return toBase36(SnowflakeIdGenerator.createDefault(machineId).next());
    }

    /**
     * Builds base-36 text by repeated division, prepending each remainder's digit: 100 gives
     * remainder 28 ('s') then 2, so "2s". The do-while makes zero give "0", and thirteen
     * characters hold any positive long. The input must not be negative, since a negative
     * remainder would index the digit array out of bounds.
     */
    private static String toBase36(long i) {
        final char[] digits = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();
        StringBuilder sb = new StringBuilder(13);
        do {
            final byte digit = (byte) (i % 36);
            sb.insert(0, digits[digit]);
            i /= 36;
        } while (i != 0);
        return sb.toString();
    }

    /**
     * Same JSON as getParameterOnlinePages.
     */
    @JavascriptInterface
    public String getParameterOnlinePagesForTech() {
        return getParameterOnlinePages();
    }

    /**
     * The service-check methods down to getDefaultCategories pass their arguments straight to
     * static ServiceChecks helpers and return their text; the ForBoral variants call separate
     * helpers with the same arguments.
     */
    @JavascriptInterface
    public String getServiceChecksJsonString(String equipmentCode, String modelCode, String serialNo, String selectedCategory) {
        return ServiceChecks.getServiceChecksJson(equipmentCode, modelCode, serialNo, selectedCategory);
    }

    @JavascriptInterface
    public String getServiceChecksForBoralJsonString(String equipmentCode, String modelCode, String serialNo, String selectedCategory) {

        return ServiceChecks.getServiceChecksJsonBoral(equipmentCode, modelCode, serialNo, selectedCategory);
    }

    @JavascriptInterface
    public String loadCategories(String equipmentCode, String modelCode, String serialNo, String selectedCategory, String jobStatus) {
        return ServiceChecks.getServiceChecksCategories(equipmentCode, modelCode, serialNo, selectedCategory, jobStatus);
    }

    @JavascriptInterface
    public String loadCategoriesForBoral(String equipmentCode, String modelCode, String serialNo, String selectedCategory, String jobStatus) {

        return ServiceChecks.getServiceChecksCategoriesForBoral(equipmentCode, modelCode, serialNo, selectedCategory, jobStatus);
    }

    @JavascriptInterface
    public String loadQuestions(String equipmentCode, String modelCode, String serialNo, String selectedCategory, String jobStatus, String categoryId, boolean all) {
        return ServiceChecks.getQuestions(equipmentCode, modelCode, serialNo, selectedCategory, jobStatus, categoryId, all);
    }

    @JavascriptInterface
    public String loadDefaultServiceChecks(String equipmentCode) {
        return ServiceChecks.getDefaultServiceChecks(equipmentCode);
    }

    @JavascriptInterface
    public String getDefaultCategories(String equipmentCode) {
        return ServiceChecks.getDefaultCategories(equipmentCode);
    }

    /**
     * Pricing data comes from StandardTaskPricingChecks with the same five selection values.
     */
    @JavascriptInterface
    public String getStandardTaskPricingJson(String equipmentCode, String modelCode, String serialNo, String selectedCategory, String jobStatus) {
        return StandardTaskPricingChecks.getStandardTaskPricingJson(equipmentCode, modelCode, serialNo, selectedCategory, jobStatus);
    }

    /**
     * ArrayList.toString format, not JSON: IDs A and B come back as "[A, B]" without quotes.
     */
    @JavascriptInterface
    public String getLoggedInUserBranchID() {
        ArrayList<String> branchIDs = Common.getArrayListFromJsonObect(preferenceUserObject, "BranchID");
        return branchIDs.toString();
    }

    /**
     * Returns only the part before the first space of the computed end date-time; on any error the
     * input date is returned unchanged.
     */
    @JavascriptInterface
    public String getEndDateTimeForComparison(String date, String time, String isEnd) {
        try {
            String endDateTime = MyTimeSheet.getEndDateTimeForComparison(date, time, isEnd);
            date = endDateTime.split(" ")[0];
        } catch (Throwable ignored) {

        }

        return date;
    }

    @JavascriptInterface
    public String getTimesheetItemsCheck() {
        return MyTimeSheet.getTimesheetItemsCheck(mContext);
    }

    @JavascriptInterface
    public void showLogcat(String value) {
        try {
            Log.d("HTML_JAVASCRIPT", "showLogcat: " + value);
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * Writes go through DataOperations, which receives the user id to pick the target folder.
     */
    @JavascriptInterface
    public void saveJsonString(String json, String folderName, String jobId) {
        DataOperations.saveJsonString(json, folderName, jobId, loggedInUserId);
    }

    /**
     * Writes to <TSR folder>/Test/<jobId>/<FolderName>/<FolderName>.txt. getTSRData reads
     * Test/TR/<jobID>/<jobID>.txt, so a saved record is read back only when jobId is "TR" and
     * FolderName is the job id.
     */
    @JavascriptInterface
    public void saveTSR(String json, String jobId, String FolderName) {
        String folderPath = SdCardFilePaths.getFolderPathOutputTSR(loggedInUserId) + "Test/" + jobId + "/" + FolderName + "/";
        FileUtil.writeJsonFile(json, folderPath + FolderName + ".txt");
    }

    /**
     * Returns "" when the read or the first element fails with a JSONException.
     */
    @JavascriptInterface
    public String getTSRData(String jobID) {
        JSONArray jsonArray;
        JSONObject json;

        String folderPath = SdCardFilePaths.getFolderPathOutputTSR(loggedInUserId) + "Test/" + "TR/" + jobID + "/";

        try {
            jsonArray = FileUtil.readJsonFile(folderPath, jobID + ".txt");
            json = jsonArray.getJSONObject(0);
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    @JavascriptInterface
    public void saveTimeSheetJson(String json, String caseNo, String timeSheetId) {
        DataOperations.saveTimeSheetJson(json, caseNo, timeSheetId, loggedInUserId);
    }

    @JavascriptInterface
    public void saveKowaString(String json, String jobId) {
        DataOperations.saveKowaString(json, jobId, loggedInUserId);
    }

    /**
     * Returns "4" when any summary already uses jobNO as its job number; otherwise the first
     * summary whose oldJobNumber equals regNo gives "3" if linked or "1" if not; no match leaves
     * "2". Duplicates are checked in a separate first loop so they win over updates. Any exception
     * returns the status reached so far.
     */
    @JavascriptInterface
    public String checkKowaReportExists(String regNo, String jobNO) {
        String kowaStatus = "2"; // Add new
        try {
            String json = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(loggedInUserId), "kowaSummaries.txt").toString();
            ArrayList<KowaSummary> kowaCaseSummaries = new Gson().fromJson(json, new TypeToken<ArrayList<KowaSummary>>() {
            }.getType());

            for (KowaSummary summary : kowaCaseSummaries) {
                if (summary.jobNumber.equalsIgnoreCase(jobNO)) {
                    kowaStatus = "4"; // Duplicate
                    return kowaStatus;
                }
            }

            for (KowaSummary summary : kowaCaseSummaries) {
                if (summary.oldJobNumber.equalsIgnoreCase(regNo)) {
                    // Update
                    kowaStatus = summary.isLinked ? "3" : "1";
                    break;
                }
            }
        } catch (Exception ignored) {

        }

        return kowaStatus;
    }

    /**
     * Moves every Kowa summary registered under regNo to pmServiceJobNo: its registration file, if
     * present, is rewritten with the new job number and linked flag inside the renamed folder, and
     * the summary is flagged linked and not uploaded. The summaries file is always rewritten,
     * myjobs.txt only when a summary changed. Returns "true", or "false" on any Throwable,
     * possibly after some files were already written.
     */
    @JavascriptInterface
    public String linkKowaToPMService(String regNo, String pmServiceJobNo) {
        try {
            Gson gson = new Gson();
            ArrayList<KowaSummary> summaries = new ArrayList<>();
            ArrayList<MyJobs> myjobs = new ArrayList<>();

            String kowaSummaries = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(loggedInUserId), "kowaSummaries.txt").toString();
            String jobSummaries = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(loggedInUserId), "myjobs.txt").toString();

            ArrayList<KowaSummary> kowaCaseSummaries = new Gson().fromJson(kowaSummaries, new TypeToken<ArrayList<KowaSummary>>() {
            }.getType());
            ArrayList<MyJobs> jobs = new Gson().fromJson(jobSummaries, new TypeToken<ArrayList<MyJobs>>() {
            }.getType());

            boolean isUpdated = false;
            for (KowaSummary summary : kowaCaseSummaries) {

                if (summary.oldJobNumber.equalsIgnoreCase(regNo)) {

                    String kowaFolderPath = SdCardFilePaths.getFolderPathOutputKowaRegistration(loggedInUserId);

                    String oldKowaRegistrationFolder = kowaFolderPath + summary.oldJobNumber + "/";
                    String oldKowaRegistrationTXTname = summary.externalId + ".txt";
                    File kowaRegistrationSummary = new File(oldKowaRegistrationFolder + oldKowaRegistrationTXTname);

                    if (kowaRegistrationSummary.exists()) {
                        String newKowaRegistrationFolder = kowaFolderPath + pmServiceJobNo + "/";
                        String readJsonFile = FileUtil.readDataFromFile(oldKowaRegistrationFolder, oldKowaRegistrationTXTname);
                        KowaRegistration kowaRegistration = new Gson().fromJson(readJsonFile, KowaRegistration.class);
                        kowaRegistration.jobNumber = pmServiceJobNo;
                        kowaRegistration.isLinked = true;

                        // Rename old folder
                        new File(kowaFolderPath + summary.oldJobNumber).renameTo(new File(kowaFolderPath + pmServiceJobNo));
                        // The folder is renamed before the updated file is written, so the write
                        // at the new path lands in the renamed folder alongside the other moved
                        // files.
                        Thread.sleep(10);

                        String kowaRegistrationString = new Gson().toJson(kowaRegistration);
                        FileUtil.writeJsonFile(kowaRegistrationString, newKowaRegistrationFolder + oldKowaRegistrationTXTname);
                    }

                    // Runs for a matching summary even when its registration file was absent.
                    summary.jobNumber = pmServiceJobNo;
                    summary.isLinked = true;
                    summary.isUploaded = false;
                    isUpdated = true;
                }

                summaries.add(summary);
            }

            FileUtil.writeJsonFile(gson.toJson(summaries), SdCardFilePaths.getFolderPathOutput(loggedInUserId) + "kowaSummaries.txt");

            if (isUpdated) {
                for (MyJobs job : jobs) {
                    // Only KS entries whose JobNo equals regNo move to the new number; their
                    // Updated is cleared and ModifiedDate set to the current UTC time.
                    if (job.JobNo.equalsIgnoreCase(regNo) && job.ShortName.equalsIgnoreCase("KS")) {
                        job.JobNo = pmServiceJobNo;
                        job.Updated = "";
                        job.ModifiedDate = getCurrentUTCDateTimeInTSeparated();
                    }

                    myjobs.add(job);
                }

                FileUtil.writeJsonFile(gson.toJson(myjobs), SdCardFilePaths.getFolderPathOutput(loggedInUserId) + "myjobs.txt");
            }
        } catch (Throwable error) {
            error.printStackTrace();
            return "false";
        }

        return "true";
    }

    /**
     * Arguments reach DataOperations in the opposite order, json first.
     */
    @JavascriptInterface
    public void saveStringToFile(String path, String json) {
        DataOperations.saveStringToFile(json, path);
    }

    @JavascriptInterface
    public void saveDocumentsString(String json, String documentId) {
        DataOperations.saveDocumentString(json, documentId, loggedInUserId);
    }

    /**
     * Reads Documents/<documentId>/<documentId>.txt under the user's output folder; "" on any
     * failure.
     */
    @JavascriptInterface
    public String getDocumentsString(String documentId) {
        String json = "";

        String folderPath = SdCardFilePaths.getFolderPathOutput(loggedInUserId) + "Documents/" + documentId + "/";
        try {
            json = FileUtil.readDataFromFile(folderPath, documentId + ".txt");
        } catch (Throwable error) {
            error.printStackTrace();
            return "";
        }

        return json;
    }

    /**
     * Soft delete: the record is kept with IsDeleted set and a fresh UTC ModifiedDate, and
     * getMyDocsString hides it afterwards. Returns false when the file is missing or empty or
     * parses to null.
     */
    @JavascriptInterface
    public boolean deleteDocument(String documentId) {
        String jsonString = getDocumentsString(documentId);

        if (!jsonString.isEmpty()) {
            MyDoc document = new Gson().fromJson(jsonString, MyDoc.class);

            if (document != null) {
                document.IsDeleted = true;
                document.ModifiedDate = getCurrentUTCDateTimeInTSeparated();

                // Update file
                saveDocumentsString(new Gson().toJson(document), documentId);

                return true;
            }
        }

        return false;
    }

    /**
     * Static, so one value is shared by every instance and survives new instances; this class only
     * reads it.
     */
    public static String imageBase64Value = "";

    @JavascriptInterface
    public String getImageBase64Value() {

        try {
            return imageBase64Value;
        } catch (Throwable ignored) {

        }

        return "";
    }

    /**
     * Decodes a base64 image, re-encodes it as full-quality PNG into a new temp file in the app's
     * external pictures folder and returns that path; "" on any failure. Text up to the first
     * comma is dropped, so "data:image/png;base64,AAAA" yields "AAAA"; without a comma indexOf is
     * -1 and the whole string is decoded.
     */
    @JavascriptInterface
    public String createTempImageFile(String base64Image) {
        FileOutputStream fos = null;

        try {
            File storageDirectory = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File tempImageFile = File.createTempFile("img_", ".png", storageDirectory);

            String extension = base64Image.substring(base64Image.indexOf(",") + 1);

            byte[] bytes = Base64.decode(extension, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            // imageFile names the same file createTempFile just made, so the PNG overwrites that
            // empty temp file.
            File imageFile = new File(storageDirectory.getPath(), tempImageFile.getName());
            fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            return tempImageFile.getAbsolutePath();
        } catch (Exception ex) {
        } finally {
            // The stream is closed whether compress succeeded or threw.
            try {
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Both takeImage overloads ask the camera listener; the no-argument form passes an empty image
     * name.
     */
    @JavascriptInterface
    public void takeImage() {
        mOnTakeImage.onTakeCamera("");
    }

    @JavascriptInterface
    public void takeImage(String imageName) {
        mOnTakeImage.onTakeCamera(imageName);
    }

    /**
     * Passes true; uploadSingleImageFromGallery passes false.
     */
    @JavascriptInterface
    public void uploadImageFromGallery() {
        mOnTakeImage.onTakeGallery(true);
    }

    @JavascriptInterface
    public void uploadSingleImageFromGallery() {
        mOnTakeImage.onTakeGallery(false);
    }

    /**
     * The folder is relative to the user's output folder and is resolved by FileUtil with the user
     * id.
     */
    @JavascriptInterface
    public void saveImageToDevise(String imgBase64, String folderPath, String imageName) {
        FileUtil.saveImageToDevice(imgBase64, folderPath, imageName, loggedInUserId);
    }

    /**
     * Prefixes IndividualTimeSheets/<caseNo> to the folder.
     */
    @JavascriptInterface
    public void saveTimeSheetImageToDevice(String imgBase64, String caseNo, String imageName) {
        FileUtil.saveImageToDevice(imgBase64, "IndividualTimeSheets/" + caseNo, imageName, loggedInUserId);
    }

    /**
     * Tries the path relative to the user's output folder first, then as given; the first existing
     * file is decoded and returned as PNG base64 without line breaks. Neither existing, or any
     * failure, returns "".
     */
    @JavascriptInterface
    public String readImageFromDevice(String imagePath) {
        String base64Image = "";
        try {
            String fullPath = SdCardFilePaths.getFolderPathOutput(loggedInUserId) + imagePath;
            File f = new File(fullPath);
            if (f.exists()) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap myImage = BitmapFactory.decodeFile(fullPath, options);
                return FileUtil.encodeToBase64(myImage, Bitmap.CompressFormat.PNG, 100).replace("\n", "").replace("\r", "").trim();
            }
            f = new File(imagePath);
            if (f.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap myImage = BitmapFactory.decodeFile(imagePath, options);
                return FileUtil.encodeToBase64(myImage, Bitmap.CompressFormat.PNG, 100).replace("\n", "").replace("\r", "").trim();
            }
            return base64Image;
        } catch (Throwable ignored) {

        }

        return base64Image;
    }

    /**
     * "1" when the path relative to the user's output folder exists, otherwise "0".
     */
    @JavascriptInterface
    public String isFileExist(String filePath) {
        try {
            String fullPath = SdCardFilePaths.getFolderPathOutput(loggedInUserId) + filePath;
            File existingFile = new File(fullPath);

            if (existingFile.exists()) {
                return "1";
            }
        } catch (Exception ex) {
            return "0";
        }
        return "0";
    }

    /**
     * Parsing and re-serialising the constant returns compact array text; if it is not valid JSON
     * the page gets "[]".
     */
    @JavascriptInterface
    public String getCheckQuestionsFinalise() {
        try {
            return new JSONArray(JSValues.CHECK_QUESTIONS_FINALISE).toString();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return "[]";
    }

    /**
     * Sorts by Date newest first, then StartTime earliest first within a day; an empty list or any
     * failure returns "[]".
     */
    @JavascriptInterface
    public String getMyTimeDataTableJson() {
        String json = "[]";
        JSONArray jsonArray = new JSONArray();

        try {
            jsonArray = MyTimeSheet.MyTimeDataTableJson(mContext, loggedInUserId);

            if (jsonArray.length() > 0) {
                // first sort by date then start time
                json = CommonSort.applyMutipleFieldsSorting(jsonArray, "Date", "StartTime", "dd/MM/yyyy", "HH:mm", CommonSort.SORTING.DESCENDING, CommonSort.SORTING.ASCENDING);
            }

        } catch (Throwable error) {
            Log.d(TAG, "getMyTimeDataTableJson: " + ExceptionHandler.getExceptionString(error));
            return "[]";
        }

        return json;
    }

    /**
     * Turns time logs into timeline data: each log is drawn on today's date so all days share one
     * time axis, overnight logs are split at midnight, and overlaps with other logs are counted.
     * Groups total each day's minutes in hours. Dates parse as dd/MM/yyyy, times as HH:mm, and
     * TimeLogId must parse as a long; any failure returns {}.
     */
    @JavascriptInterface
    public String getMyTimeSheetGraphData(String jsonArrayString) {
        try {
            ArrayList<GraphData> graphData = new ArrayList<>();

            TypeToken type = new TypeToken<ArrayList<MyTimeDataTableModel.TimeLogs>>() {
            };

            ArrayList<MyTimeDataTableModel.TimeLogs> myTimeDataTableResponse2 = new Gson().fromJson(jsonArrayString, type.getType());

            for (MyTimeDataTableModel.TimeLogs timeLogs2 : myTimeDataTableResponse2) {
                MyTimeDataTableModel.TimeLogs timeLogsObj = timeLogs2;

                SimpleDateFormat inputDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                Date entryDate = inputDate.parse(timeLogsObj.Date);
                SimpleDateFormat inputTime = new SimpleDateFormat("HH:mm", Locale.US);
                Date startTime = inputTime.parse(timeLogsObj.StartTime);
                Date endTime = inputTime.parse(timeLogsObj.EndTime);

                // Combines the log's date with its start and end times in the device time zone; an
                // end earlier than the start is moved to the next day below.
                Date fromStartDate = new Date(entryDate.getYear(), entryDate.getMonth(), entryDate.getDate(), startTime.getHours(), startTime.getMinutes(), 0);
                Date toEndDate = new Date(entryDate.getYear(), entryDate.getMonth(), entryDate.getDate(), endTime.getHours(), endTime.getMinutes(), 0);

                Log.d(TAG, "getMyTimeSheetGraphData: " + fromStartDate.getHours());
                Log.d(TAG, "getMyTimeSheetGraphData: " + fromStartDate.getMinutes());

                Date todayDate = Common.getTodayDateWithoutTime("dd/MM/yyyy");
                // The same start time on today's date; startDate and nextDayEndDate are the values
                // drawn on the shared axis, while fromStartDate and toEndDate keep the real dates
                // for grouping and overlaps.
                Date startDate = new Date(todayDate.getYear(), todayDate.getMonth(), todayDate.getDate(), fromStartDate.getHours(), fromStartDate.getMinutes(), 0);

                Date nextDayEndDate = Common.getTodayDateWithoutTime("dd/MM/yyyy");

                if (toEndDate.before(fromStartDate)) {
                    toEndDate = Common.addOneDayToDate(toEndDate);
                }

                GraphData graphData2 = null;
                // Worked case, with addOneDayToDate returning the date one day later: 22:00 to
                // 02:00 moves the end to the next day, so this branch runs. endDifference is 4 h
                // and startDifference 2 h from 22:00 to midnight, so graphData2 covers 00:00 to
                // 02:00 under the end date's group with 120 minutes, and graphData5 below covers
                // 22:00 to midnight with 120 minutes.
                if (Common.datesNotEqual(toEndDate, fromStartDate)) {
                    // If start date end time equals to end date start time
                    // it means it is overnight case
                    graphData2 = new GraphData();
                    Common.addOneDayToDate(nextDayEndDate);

                    // the first day of an overnight entry ends at the next midnight
                    long next = Common.addOneDayToDate(nextDayEndDate).getTime() - startDate.getTime();

                    nextDayEndDate = new Date(startDate.getTime() + next);

                    graphData2.title = timeLogsObj.StartTime + " to " + timeLogsObj.EndTime;
                    graphData2.content = timeLogsObj.JobNumber;

                    Date startTime2 = Common.getTodayDateWithoutTime("dd/MM/yyyy");
                    graphData2.start = Common.getDateWithTimeOnly(startTime2);

                    long endDifference = Common.getMillisBetweenDates(toEndDate, fromStartDate);
                    long startDifference = Common.getMillisBetweenDates(nextDayEndDate, startDate);

                    // Time past midnight: the total length minus the part before midnight.
                    long finalDifference = endDifference - startDifference;

                    Date date = Common.getTodayDateWithoutTime("dd/MM/yyyy");
                    date = new Date(date.getTime() + finalDifference);

                    graphData2.end = Common.getDateWithTimeOnly(date);

                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    String monthDateYearStr2 = dateFormat2.format(toEndDate);
                    graphData2.GDGroup = monthDateYearStr2;

                    long minutes2 = Common.getMinutesBetweenDates(date, startTime2);
                    graphData2.d_TotalHoursPerDay = minutes2;
                } else
                    nextDayEndDate = new Date(todayDate.getYear(), todayDate.getMonth(), todayDate.getDate(), toEndDate.getHours(), toEndDate.getMinutes(), 0);


                // For a same-day log nextDayEndDate is today at the real end time, so graphData5
                // spans the whole log.
                String titleStartEndDate = Common.getDateWithTimeOnly(startDate) + " to " + Common.getDateWithTimeOnly(nextDayEndDate);

                // Step 1 : Find overlaps with current entry
                List<MyTimeDataTableModel.TimeLogs> restEntries = new ArrayList<>();
                // Every other log, told apart by TimeLogId, is compared with this one; entries
                // sharing this TimeLogId are left out.
                for (MyTimeDataTableModel.TimeLogs timeLogs : myTimeDataTableResponse2) {
                    if (!timeLogs.TimeLogId.equals(timeLogsObj.TimeLogId))
                        restEntries.add(timeLogs);
                }

                List<DateTimeInterval> dtIntervalOverlaps = new ArrayList<>();
                for (MyTimeDataTableModel.TimeLogs _timeLog : restEntries) {
                    DateTimeInterval dateTimeInterval1 = new DateTimeInterval();
                    dateTimeInterval1.From = fromStartDate;
                    dateTimeInterval1.To = toEndDate;

                    DateTimeInterval dateTimeInterval2 = new DateTimeInterval();
                    java.util.Date _entryDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(_timeLog.Date);
                    java.util.Date _startTime = new SimpleDateFormat("HH:mm", Locale.US).parse(_timeLog.StartTime);
                    java.util.Date _endTime = new SimpleDateFormat("HH:mm", Locale.US).parse(_timeLog.EndTime);

                    Date _fromStartDate = new Date(_entryDate.getYear(), _entryDate.getMonth(), _entryDate.getDate(), _startTime.getHours(), _startTime.getMinutes(), 0);
                    Date _toEndDate = new Date(_entryDate.getYear(), _entryDate.getMonth(), _entryDate.getDate(), _endTime.getHours(), _endTime.getMinutes(), 0);

                    dateTimeInterval2.From = _fromStartDate;
                    dateTimeInterval2.To = _toEndDate;

                    // Intersection with each other log's interval on its own date; only results
                    // with both ends set count as overlaps.
                    dateTimeInterval1 = Common.GetIntervalIntersection(dateTimeInterval1, dateTimeInterval2);
                    if (dateTimeInterval1 != null && dateTimeInterval1.From != null && dateTimeInterval1.To != null) {
                        dtIntervalOverlaps.add(dateTimeInterval1);
                    }
                }

                // The count is stored on both the overnight piece and the main entry.
                int overlapCount = dtIntervalOverlaps.size();

                // overlap entries are built only to count them, they are not added to the graph data
                List<GraphData> overlapGraphData = new ArrayList<>();
                String overlapText = "Overlap";
                for (DateTimeInterval dateTimeInterval : dtIntervalOverlaps) {
                    GraphData graphData4 = new GraphData();
                    graphData4.type = "background";
                    graphData4.RowID = Long.parseLong(timeLogsObj.TimeLogId);
                    graphData4.title = overlapText;

                    graphData4.start = Common.getDateWithTimeOnly(new Date(todayDate.getYear(), todayDate.getMonth(), todayDate.getDate(), dateTimeInterval.From.getHours(), dateTimeInterval.From.getMinutes(), 0));

                    graphData4.end = Common.getDateWithTimeOnly(new Date(todayDate.getYear(), todayDate.getMonth(), todayDate.getDate(), dateTimeInterval.To.getHours(), dateTimeInterval.To.getMinutes(), 0));
                    graphData4.content = overlapText;

                    graphData4.GDGroup = Common.getDateWithDateOnly(dateTimeInterval.From);

                    graphData4.className = "overlap";

                    overlapGraphData.add(graphData4);
                }

                // The overnight piece goes into the list before the main entry and gives the main
                // entry its title, so both show the real start-to-end times.
                boolean overnight = false;
                if (graphData2 != null) {
                    titleStartEndDate = graphData2.title;
                    graphData2.IsOverNight = true;
                    graphData2.InvalidCase = false;
                    graphData2.OverlapCount = overlapCount;
                    graphData.add(graphData2);
                    overnight = true;
                }

                // Minutes from the drawn start to the drawn end; for an overnight log only the
                // part before midnight.
                long minutes3 = Common.getMinutesBetweenDates(nextDayEndDate, startDate);
                String strTotalTime2 = String.valueOf(minutes3);

                GraphData graphData5 = new GraphData();

                graphData5.OverlapCount = overlapCount;
                graphData5.IsOverNight = overnight;
                // InvalidCase is true on every main entry and false on every overnight piece.
                graphData5.InvalidCase = true;
                graphData5.RowID = Long.parseLong(timeLogsObj.TimeLogId);
                graphData5.title = titleStartEndDate;
                graphData5.start = Common.getDateWithTimeOnly(startDate);
                graphData5.end = Common.getDateWithTimeOnly(nextDayEndDate);

                graphData5.content = timeLogsObj.JobNumber;
                graphData5.GDGroup = Common.getDateWithDateOnly(fromStartDate);
                graphData5.d_TotalHoursPerDay = minutes3;
                graphData5.s_TotalHoursPerDay = strTotalTime2;

                graphData.add(graphData5);
            }


            GraphDataResponse graphDataResponse = new GraphDataResponse();

            // createGroup sums minutes per day and getData returns the entries; both read the same
            // list.
            graphDataResponse.groups = createGroup(graphData);
            graphDataResponse.data = getData(graphData);

            Gson gson = new Gson();
            return gson.toJson(graphDataResponse);

        } catch (Throwable e) {
            Log.d(TAG, "getMyTimeSheetGraphData: " + ExceptionHandler.getExceptionString(e));
        }

        return "{}";
    }

    /**
     * Groups entries by GDGroup, skipping any titled "Overlap", and sums d_TotalHoursPerDay per
     * group before dividing by 60: two 120-minute entries on one day give 4. HashMap iteration
     * decides the group order, so it is not by date.
     */
    private List<GraphDataResponse.Group> createGroup(ArrayList<GraphData> arrayData) {
        // avoid taking overlap into consideration.

        List<GraphDataResponse.Group> groups = new ArrayList<>();
        List<GraphData> rosterData = new ArrayList<>();

        for (GraphData graphData : arrayData) {
            if (!graphData.title.equals("Overlap"))
                rosterData.add(graphData);
        }

        Map<String, List<GraphData>> map = new HashMap<>();
        for (GraphData graphData : rosterData) {
            List<GraphData> temp;
            if (map.containsKey(graphData.GDGroup))
                temp = map.get(graphData.GDGroup);
            else
                temp = new ArrayList<>();

            temp.add(graphData);
            map.put(graphData.GDGroup, temp);
        }

        rosterData.clear();
        groups.clear();

        for (List<GraphData> s : map.values()) {
            GraphDataResponse.Group g = new GraphDataResponse.Group();
            g.name = s.get(0).GDGroup;
            g.TotalHours = 0;
            for (GraphData x : s) {
                g.TotalHours += x.d_TotalHoursPerDay;
            }
            // Calculate the total hours per day
            g.TotalHours = g.TotalHours / 60;
            groups.add(g);
        }
        Log.d(TAG, "createGroup: " + groups.size());
        GraphDataResponse.Group g = new GraphDataResponse.Group();
        g.TotalHours = 2;
        g.name = "21/06/2022";
        return groups;
    }

    /**
     * Returns a new list with every input entry in input order; the map keeps the first entry per
     * start, end, RowID, type and title and is only logged.
     */
    private List<GraphData> getData(ArrayList<GraphData> arrayData) {
        Map<String, GraphData> datas = new HashMap<>();
        List<GraphData> result = new ArrayList<>();

        for (GraphData graphData : arrayData) {
            String key = graphData.start + " " + graphData.end + " " + graphData.RowID + " " + graphData.type + " " + graphData.title;
            if (!datas.containsKey(key))
                datas.put(key, graphData);
        }

        result.clear();
        result.addAll(arrayData);
        Log.d(TAG, "getData: " + datas.values());
        return result;
    }

    /**
     * Sorts the logs by Date and OriginalEnd, both newest first, and returns the OriginalEnd of
     * the first log dated today, which is today's latest end; "" when there is none or on failure.
     */
    @JavascriptInterface
    public String getEndTimeOfLastTimeLog() {

        String jsonStr = "";
        try {
            String json = "[]";
            JSONArray jsonArray = new JSONArray();

            jsonArray = MyTimeSheet.MyTimeDataTableJson(mContext, loggedInUserId);

            if (jsonArray.length() > 0) {
                // first sort by date then End time
                json = CommonSort.applyMutipleFieldsSorting(jsonArray, "Date", "OriginalEnd", "dd/MM/yyyy", "HH:mm", CommonSort.SORTING.DESCENDING, CommonSort.SORTING.DESCENDING);
            }

            JSONArray sortedJsonArray = new JSONArray(json);
            Log.d(TAG, "getEndTimeOfLastTimeLog: sorted time logs for last today latest time log: " + json);

            if (sortedJsonArray.length() > 0) {
                // only today's time logs are checked
                Calendar cal = Calendar.getInstance();
                // Today comes from the device clock, without the timeDifference shift used by
                // getCurrentDate.
                SimpleDateFormat dateFormat = Common.getSimpleDateFormatInstance("dd/MM/yyyy");
                String currentDate = dateFormat.format(cal.getTime());

                for (int i = 0; i < sortedJsonArray.length(); i++) {

                    Log.d(TAG, "getEndTimeOfLastTimeLog: Date : " + Common.getString(sortedJsonArray.getJSONObject(i), "Date"));
                    if (Common.getString(sortedJsonArray.getJSONObject(i), "Date").equalsIgnoreCase(currentDate)) {
                        jsonStr = Common.getString(sortedJsonArray.getJSONObject(i), "OriginalEnd");
                        break;
                    }
                }
            }
        } catch (Throwable ex) {
            Log.d(TAG, "getEndTimeOfLastTimeLog: " + ExceptionHandler.getExceptionString(ex));
        }

        return jsonStr;
    }

    @JavascriptInterface
    public String getStandardPattern(String type) {
        //Date,DateTimeSpaceSperated, Time
        if(type.equalsIgnoreCase("DateTimeSpaceSperated"))
            return "dd/MM/yyyy HH:mm:ss";
        else if(type.equalsIgnoreCase("Date"))
            return "dd/MM/yyyy";
        else if(type.equalsIgnoreCase("Time"))
            return "HH:mm";

        // Unrecognised types, compared ignoring case, get the T-separated pattern used by the date
        // conversions in this class.
        return "yyyy-MM-dd'T'HH:mm:ss";
    }

    /**
     * Counts the time logs of every myTime entry with this case number and the user's EmployeeNo,
     * skipping logs with TimeLogStatus "5" or FromSupLH "true"; logs with statuses 1, 5 and 2
     * count as 2. An error keeps the count reached so far.
     */
    @JavascriptInterface
    public String getTimeLogCount(String caseId) {
        int count = 0;

        try {
            JSONObject mainObject = new JSONObject();
            JSONObject obj = new JSONObject();
            JSONArray jsonMainArr = new JSONArray();
            jsonMainArr = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(loggedInUserId), "myTime.txt");
            JSONArray timeLogsArray = new JSONArray();

            String employeeNumber = Common.getString(preferenceUserObject, "EmployeeNo");

            for (int i = 0; i < jsonMainArr.length(); i++) {
                obj = jsonMainArr.getJSONObject(i);

                String objCaseID = Common.getString(obj, "CaseNo");
                String emplNoTmSh = Common.getString(obj, "EmployeeNumber");

                // Check if the case id is same and employee number is same
                if (!objCaseID.isEmpty() && objCaseID.equalsIgnoreCase(caseId) && employeeNumber.equalsIgnoreCase(emplNoTmSh)) {
                    timeLogsArray = Common.getJsonArrayFromJsonObect(obj, "TimeLogs");
                    // check if time logs array is not empty
                    if (timeLogsArray.length() > 0) {

                        for (int x = 0; x < timeLogsArray.length(); x++) {
                            JSONObject timeLog = timeLogsArray.getJSONObject(x);

                            String objTimeLogType = Common.getString(timeLog, "TimeLogStatus");
                            String objFromSupLh = Common.getString(timeLog, "FromSupLH");

                            if (objTimeLogType.equalsIgnoreCase("5") || objFromSupLh.equalsIgnoreCase("true")) {
                                Log.d(TAG, "move to next");
                            } else {
                                count += 1;
                            }

                        }
                    }
                }
            }
        } catch (Throwable error) {
            Log.d(TAG, "getTimeLogCount: " + ExceptionHandler.getExceptionString(error));
        }

        return String.valueOf(count);
    }
    @JavascriptInterface
    public String getLastLoginUserNamePassword() {
        return mSharedPreferenceHandler.getUserNamePassword();
    }

    /**
     * The path is relative to the user's output folder; errors are only printed.
     */
    @JavascriptInterface
    public void createDirectories(String path) {
        try {
            FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutput(loggedInUserId) + path);
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * Same, inside IndividualTimeSheets.
     */
    @JavascriptInterface
    public void createDirectoriesInIndividualTimeSheet(String path) {
        try {
            FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutput(loggedInUserId) + "IndividualTimeSheets/" + path);
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * Removes the folder and its contents under the user's output folder; a missing folder is a
     * no-op.
     */
    @JavascriptInterface
    public void deleteDirectory(String path) {
        File dir = new File(SdCardFilePaths.getFolderPathOutput(loggedInUserId) + path);

        if (dir.exists()) {
            FileUtil.deleteRecursive(dir);
        }
    }

    @JavascriptInterface
    public void deleteDirectoryFromIndividualTimeSheet(String path) {
        File dir = new File(SdCardFilePaths.getFolderPathOutput(loggedInUserId) + "IndividualTimeSheets/" + path);

        if (dir.exists()) {
            FileUtil.deleteRecursive(dir);
        }
    }

    @JavascriptInterface
    public void openFileManager() {
        mOnFileChooser.onOpenFileManager();
    }

    @JavascriptInterface
    public void openFileManagerForMultipleFiles() {
        mOnFileChooser.onOpenFileManagerWithSelectMultiple();
    }

    /**
     * The source path is used as given; the destination is relative to the user's output folder.
     */
    @JavascriptInterface
    public void copyFile(String sourceFilePath, String dirPath) {
        FileUtil.copyFile(sourceFilePath, SdCardFilePaths.getFolderPathOutput(loggedInUserId) + dirPath);
    }

    /**
     * destPath is used as given, not rooted in the user folder; the rename result is only logged,
     * so the page gets no result.
     */
    @JavascriptInterface
    public void renameDirectory(String destPath, String oldFolderName, String newFolderName) {
        try {
            File from = new File(destPath, oldFolderName);
            File to = new File(destPath, newFolderName);

            boolean rename = from.renameTo(to);
            Log.d(TAG, "renameDirectory: " + rename);
        } catch (Exception e) {
            Log.e("Exception :", e.getMessage());
        }
    }

    /**
     * Dialog methods forward to messageDialog, with titles and fixed messages taken from string
     * resources.
     */
    @JavascriptInterface
    public void showAlert(String message) {
        messageDialog.showMessageDialog(message);
    }

    @JavascriptInterface
    public void showChangesSaveDialog(String nextPage) {
        messageDialog.showMessageDialog(mContext.getString(R.string.Unsaved_Changes), mContext.getString(R.string.Unsaved_Changes_Message), nextPage);
    }

    @JavascriptInterface
    public void showConfirmationMessage(String yesText, String noText) {
        messageDialog.showConfirmationMessage(mContext.getString(R.string.Information_Title), mContext.getString(R.string.confirmation_message_for_service_checks), yesText, noText);
    }

    @JavascriptInterface
    public void showConfirmationMessage(String message, String yesText, String noText) {
        messageDialog.showConfirmationMessage(mContext.getString(R.string.Information_Title), message, yesText, noText);
    }

    /**
     * Uses syncConfirmationDialogListener rather than messageDialog.
     */
    @JavascriptInterface
    public void showSyncConfirmationMessage(String message, String yesText, String noText) {
        syncConfirmationDialogListener.showSyncConfirmationMessage(mContext.getString(R.string.Information_Title), message, yesText, noText);
    }

    @JavascriptInterface
    public void showDialog(String title, String message) {
        messageDialog.showMessageDialog(title, message);
    }

    /**
     * The network methods in this class show the bar before a request and hide it afterwards; the
     * page can also call both directly.
     */
    @JavascriptInterface
    public void showProgressBar() {
        loadingProgressBar.showLoadingProgressBar();
    }

    @JavascriptInterface
    public void hideProgressBar() {
        loadingProgressBar.hideLoadingProgressBar();
    }

    /**
     * Reformats yyyy-MM-dd'T'HH:mm:ss text as dd/MM/yyyy; text that does not parse is returned
     * unchanged.
     */
    @JavascriptInterface
    public String convertDateToStandardFormat(String date) {
        SimpleDateFormat inputDate = Common.getSimpleDateFormatInstance("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat outputDate = Common.getSimpleDateFormatInstance("dd/MM/yyyy");

        Date finalDate;
        try {
            finalDate = inputDate.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }

        date = outputDate.format(finalDate);

        return date;
    }

    @JavascriptInterface
    public String convertDateToProvidedFormat(String dateTime, String fromFormat, String toFormat) {
        return Common.convertDateToProvidedFormat(dateTime, fromFormat, toFormat);
    }

    @JavascriptInterface
    public String getTimeZoneOffset() {
        return Common.getTimeZoneOffset();
    }

    /**
     * Keeps only HH:mm, so "...T14:05:30" gives "14:05"; text that does not parse comes back
     * unchanged.
     */
    @JavascriptInterface
    public String getTimeInStandardFormat(String date) {
        SimpleDateFormat inputDate = Common.getSimpleDateFormatInstance("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat outputDate = Common.getSimpleDateFormatInstance("HH:mm");

        Date finalDate;
        try {
            finalDate = inputDate.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }

        date = outputDate.format(finalDate);

        return date;
    }

    /**
     * "true" when an entry with this Form_Id has StatusID 6 or 9; "false" otherwise or when an
     * entry lacks a key.
     */
    @JavascriptInterface
    public String isJobNoExist(String formId) {
        JSONArray jsonMainArr = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(loggedInUserId), "myjobs.txt");

        try {
            for (int i = 0; i < jsonMainArr.length(); i++) {
                // Job No is ready and confirmed
                if (jsonMainArr.getJSONObject(i).getString("Form_Id").equalsIgnoreCase(formId)
                        && (jsonMainArr.getJSONObject(i).getString("StatusID").equalsIgnoreCase("6")
                        || jsonMainArr.getJSONObject(i).getString("StatusID").equalsIgnoreCase("9")
                )

                ) {
                    return "true";
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
            return "false";
        }
        return "false";
    }

    @JavascriptInterface
    public String isFormIdExist(String formId) {
        return AdhocCase.isFormIdExist(formId, loggedInUserId);
    }

    /**
     * Audit methods pass the user id; the read also passes timeDifference.
     */
    @JavascriptInterface
    public void saveAuditTrail(String action, String data) {
        auditTrailOperations.saveAuditTrail(action, data, loggedInUserId);
    }

    @JavascriptInterface
    public String getAuditTrail(String ID) {
        String timeDifference = Common.getString(preferenceUserObject, "timeDifference");
        return auditTrailOperations.getAuditTrail(ID, loggedInUserId, timeDifference);
    }

    @JavascriptInterface
    public void saveTimeSheetAuditTrail(String timeSheetId, String newStartTime, String newEndTime) {
        auditTrailOperations.saveTimeSheetAuditTrail(timeSheetId, newStartTime, newEndTime, loggedInUserId);
    }

    @JavascriptInterface
    public void saveTimeSheetAuditTrailArray(String timeSheetId, String startTimeJsonArray, String endTimeJsonArray) {
        auditTrailOperations.saveTimeSheetAuditTrailArray(timeSheetId, startTimeJsonArray, endTimeJsonArray, loggedInUserId);
    }

    /**
     * For every myjobs entry whose Form_Id matches, loads <JobNo>/<short
     * name>/<JobID>/<JobID>.txt, sets TF_ASKYOURSELF_c2_yes_Val to "1" and writes it back. The
     * loop does not stop at the first match, and "true" means at least one file was written, even
     * if a later one failed.
     */
    @JavascriptInterface
    public String updateJobJseaRequired(String formId) {
        JSONArray jsonMainArr = new JSONArray();
        JSONObject obj;

        jsonMainArr = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(loggedInUserId), "myjobs.txt");

        String response = "false";

        try {
            for (int i = 0; i < jsonMainArr.length(); i++) {

                if (jsonMainArr.getJSONObject(i).getString("Form_Id").equalsIgnoreCase(formId.trim())) {

                    obj = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(loggedInUserId) + jsonMainArr.getJSONObject(i).getString("JobNo") + "/" + jsonMainArr.getJSONObject(i).getString("Form_Id").split("-")[0] + "/" + jsonMainArr.getJSONObject(i).getString("JobID") + "/", jsonMainArr.getJSONObject(i).getString("JobID") + ".txt").getJSONObject(0);

                    obj.put("TF_ASKYOURSELF_c2_yes_Val", "1");

                    FileUtil.writeJsonFile(obj.toString(), SdCardFilePaths.getFolderPathOutput(loggedInUserId) + jsonMainArr.getJSONObject(i).getString("JobNo") + "/" + jsonMainArr.getJSONObject(i).getString("Form_Id").split("-")[0] + "/" + jsonMainArr.getJSONObject(i).getString("JobID") + "/" + jsonMainArr.getJSONObject(i).getString("JobID") + ".txt");

                    response = "true";
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return response;
    }

    @JavascriptInterface
    public void showReport(String reportType) {
        reportInterface.showReport(reportType);
    }

    @JavascriptInterface
    public void closeReport() {
        reportInterface.closeReport();
    }

    @JavascriptInterface
    public void exportReport(String reportType, String viewName) {
        reportInterface.exportReport(reportType, viewName);
    }

    /**
     * Sync actions forward to the Sync listener; only syncDataButton catches exceptions.
     */
    @JavascriptInterface
    public void syncUploadedData() {
        sync.uploadData();
    }

    @JavascriptInterface
    public void syncDownloadData() {
        sync.downloadData();
    }

    @JavascriptInterface
    public void syncDataButton() {
        try {
            sync.syncData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void syncDownloadCase(String caseId) {
        sync.downloadCases(caseId);
    }

    @JavascriptInterface
    public void onLoginVerify(String loginUrl, String loginBody) {
        onLoginService.verifylogin(loginUrl, loginBody);
    }

    @JavascriptInterface
    public String getCurrentLocale() {
        return LocaleHandler.getInstance(mContext).getCurrentLocale();
    }

    @JavascriptInterface
    public void setCurrentLocale(String locale) {
        LocaleHandler.getInstance(mContext).setCurrentLocale(locale);
    }

    @JavascriptInterface
    public void VerifyEmployeeNumber(String url) {
        onLoginService.verifyEmployeeNumber(url);
    }

    /**
     * Clears the logged-in flag before opening the login screen and finishing the host activity.
     */
    @JavascriptInterface
    public void logout() {
        mSharedPreferenceHandler.setUserLoggedIn(false);
        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
        mContext.finish();
    }

    @JavascriptInterface
    public void updateEquipmentModelSerialNo(String model) {
        commonEquipmentModelUtil.updateEquipmentModelSerialNo(loggedInUserId, model);
    }


    @JavascriptInterface
    public void updateCuspJoblistItems(String jsonStringJoblistItems) {
        commonEquipmentModelUtil.updateCuspJoblistItems(loggedInUserId, jsonStringJoblistItems);
    }


    /**
     * Online dashboard URLs and the time-sheet and condition report URLs have the text after the
     * first "offlineJSON=" re-encoded with Common.getEncodedUrlParameter before loading. Without
     * that marker split gives one element, the index throws, and the raw URL is loaded instead.
     */
    @JavascriptInterface
    public void loadSupervisorDasboard(String url) {
        try {
            if (onlineUrl.isOnlineUrl(url) || url.contains("Reports/TimeSheet") || url.contains("Reports/ConditionReport")) {
                // split()[1] holds only the text between the first marker and any second one;
                // anything after a second marker is dropped.
                String encodedValue = url.split("offlineJSON=")[1];
                onlineUrlInterface.loadOnlineUrl(url.split("offlineJSON=")[0] + "offlineJSON=" + Common.getEncodedUrlParameter(encodedValue));
            } else {
                onlineUrlInterface.loadOnlineUrl(url);
            }
        } catch (Throwable error) {
            onlineUrlInterface.loadOnlineUrl(url);
        }
    }

    /**
     * Same re-encoding without the URL check, loaded through loadOnlineReports.
     */
    @JavascriptInterface
    public void loadOnlineReports(String url) {
        try {
            String encodedValue = url.split("offlineJSON=")[1];
            onlineUrlInterface.loadOnlineReports(url.split("offlineJSON=")[0] + "offlineJSON=" + Common.getEncodedUrlParameter(encodedValue));
        } catch (Throwable error) {
            onlineUrlInterface.loadOnlineReports(url);
        }
    }

    @JavascriptInterface
    public void loadUrlInBrowser(String url) {
        onlineUrlInterface.loadUrlInBrowser(url);
    }

    @JavascriptInterface
    public void webBackButton() {
        dashboardInterface.backButton();
    }

    @JavascriptInterface
    public void backButtonNative() {
        onlineUrlInterface.backButton();
    }

    @JavascriptInterface
    public void exitOnlineUrl() {
        onlineUrlInterface.loadOnlineUrl("");
    }

    @JavascriptInterface
    public void openDocFileInAndroid(String path) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                copyFileToDownloadsDir(path);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(path)), JobsUtil.getMimeType(path));

                mContext.startActivity(intent);
            }
        } catch (Throwable error) {
            Log.i("", error.getMessage());
            error.printStackTrace();
            Common.showCustomDialog(mContext, mContext.getString(R.string.Information_Title), mContext.getString(R.string.file_not_support));
        }
    }

    /**
     * Both overloads delegate to AdhocCase; this one passes an empty PIN/chassis value.
     */
    @JavascriptInterface
    public void updateCaseNoAllForms(String existingCaseNo, String newCaseNo) {
        AdhocCase.updateCaseNoAllForms(existingCaseNo, newCaseNo, loggedInUserId, "");
    }

    @JavascriptInterface
    public void updateCaseNoWithPINChassisAllForms(String existingCaseNo, String newCaseNo, String pinChassisNo) {
        AdhocCase.updateCaseNoAllForms(existingCaseNo, newCaseNo, loggedInUserId, pinChassisNo);
    }

    @JavascriptInterface
    public String isAllJobsFinalised(String caseNo) {
        return AdhocCase.isAllJobsFinalised(caseNo, loggedInUserId);
    }

    @JavascriptInterface
    public String isAllJobsFinalisedExceptInspectionForm(String caseNo) {
        return AdhocCase.isAllJobsFinalisedExceptInspectionForm(caseNo, loggedInUserId);
    }

    @JavascriptInterface
    public String isAllJobsFinalisedOnFormId(String caseNo) {
        return AdhocCase.isAllJobsFinalisedOnFormId(caseNo, loggedInUserId);
    }

    /**
     * Writes static flags on Common; any text other than "true", ignoring case, sets false.
     */
    @JavascriptInterface
    public void setAutoSync(String needBackgroundSyncing) {
        Common.needBackgroundSyncing = needBackgroundSyncing.equalsIgnoreCase("true");
    }

    @JavascriptInterface
    public void setBackButtonAllow(String BackButtonAllow) {
        Common.BackButtonAllow = BackButtonAllow.equalsIgnoreCase("true");
    }

    /**
     * "2" when firstDate is earlier, "1" when later, "0" when equal, "" when either fails to parse
     * with dateTimeFormat; e.g. 09:00 against 10:00 with HH:mm gives "2".
     */
    @JavascriptInterface
    public String compareDate(String firstDate, String secondDate, String dateTimeFormat) {
        try {
            SimpleDateFormat sdformat = Common.getSimpleDateFormatInstance(dateTimeFormat);
            Date d1 = sdformat.parse(firstDate);
            Date d2 = sdformat.parse(secondDate);

            if (d1 != null && d2 != null) {
                if (d1.before(d2)) {
                    return "2";
                } else if (d1.after(d2)) {
                    return "1";
                } else if (d1.equals(d2)) {
                    return "0";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public void checkNetwork() {
        onCallApiInterface.checkServerAvailable();
    }

    /**
     * The three-argument form sends empty type and formType.
     */
    @JavascriptInterface
    public void getDataFromService(String equipmentCode, String equipmentModel, String customerCode) {
        Log.d(TAG, "getDataFromService: without formtype");
        onCallApiInterface.getDataFromService(equipmentCode, equipmentModel, "", "", customerCode);
    }


    @JavascriptInterface
    public void callApiToGetPINChassis(String chassis_SerialNo, String formType) {
        Log.d(TAG, "callApiToGetPINChassis: PINChassis_SerialNo: " + chassis_SerialNo + "formType: " + formType);
        onCallApiInterface.callApiToGetPINChassis(chassis_SerialNo, formType);
    }


    @JavascriptInterface
    public void getDataFromService(String equipmentCode, String equipmentModel, String type, String formType, String customerCode) {
        // type is Serial No/ PIN chassis
        Log.d(TAG, "getDataFromService: without formtype");
        onCallApiInterface.getDataFromService(equipmentCode, equipmentModel, type, formType, customerCode);
    }

    @JavascriptInterface
    public void callApiToGetLatestInspectionReport(String equipmentCode, String equipmentModel, String type, String formType, String customerCode) {
        // type is Serial No/ PIN chassis
        onCallApiInterface.callApiToGetLatestInspectionReport(equipmentCode, equipmentModel, type, formType, customerCode);
    }

    /**
     * Blocking GET: type is sent as SerialNo, formType as FormID and customerCode as ModelOther.
     * Results are the body with newlines removed; "error:" plus a message for an empty body;
     * "error: " plus the exception message on failure or the five-second timeout; the literal
     * "null" with a dialog broadcast when offline. Page code has to tell these apart by prefix.
     */
    @JavascriptInterface
    public String callApiToGetLatestRentalReport(String equipmentCode, String equipmentModel, String type, String formType, String customerCode) {
        // type is Serial No/ PIN chassis
        String url = DefaultValues.URL_GET_LATEST_RENTAL_REPORT + "Equipment=" + equipmentCode + "&&Model=" + equipmentModel + "&&SerialNo=" + type + "&&FormID=" + formType + "&&ModelOther=" + customerCode;
        try {
            if (isInternetAvailable()) {
                showProgressBar();
                String result;
                RequestFuture<String> future = RequestFuture.newFuture();
                StringRequest request = new StringRequest(Request.Method.GET, url, future, future);
                Common.getRequestQueue(this.mContext).add(request);
                result = future.get(5, TimeUnit.SECONDS);
                hideProgressBar();
                String json = result.replaceAll("\n", "");
                if (!json.isEmpty())
                    return json;
                else {
                    return "error:" + mContext.getString(R.string.no_data_returned_from_server);
                }
            } else {
                BroadcastUtils.sendShowCustomDialogBroadcast(mContext,mContext.getString(R.string.Alert),
                        mContext.getString(R.string.unable_to_conect_server));
                return "null";
            }
        } catch (Exception e) {
            hideProgressBar();
            e.printStackTrace();
            return "error: " + e.getLocalizedMessage();
        }
    }

    @JavascriptInterface
    public void callApiToGetLLastInspectionMachineDefects(String equipmentCode, String equipmentModel, String type, String formType, String customerCode) {
        // type is Serial No/ PIN chassis
        onCallApiInterface.callApiToGetLLastInspectionMachineDefects(equipmentCode, equipmentModel, type, formType, customerCode);
    }

    /**
     * isDelivery picks the delivery endpoint instead of the receiving one. The four-argument
     * JsonObjectRequest sends POST because the body is not null; results follow the same strings
     * as callApiToGetLatestRentalReport.
     */
    @JavascriptInterface
    public String callApiToGetLLastRentalMachineDefects(String equipmentCode, String equipmentModel, String type, String formType, String customerCode, boolean isDelivery) {
        // type is Serial No/ PIN chassis
        String url = DefaultValues.URL_GET_PREVIOUS_RENTAL_RECEIVING_MACHINE_DEFECTS;
        if (isDelivery) {
            url = DefaultValues.URL_GET_PREVIOUS_RENTAL_DELIVERY_MACHINE_DEFECTS;
        }

        try {
            if (isInternetAvailable()) {
                showProgressBar();
                String result;

                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("EquipmentID", equipmentCode);
                jsonRequest.put("ModelID", equipmentModel);
                jsonRequest.put("SerialNo", type);
                jsonRequest.put("FormID", formType);
                jsonRequest.put("ModelOther", customerCode);

                RequestFuture<JSONObject> future = RequestFuture.newFuture();
                JsonObjectRequest request = new JsonObjectRequest(
                        url,
                        jsonRequest,
                        future,
                        future
                );

                Common.getRequestQueue(this.mContext).add(request);
                result = future.get(5, TimeUnit.SECONDS).toString();
                hideProgressBar();
                String json = result.replaceAll("\n", "");
                if (!json.isEmpty())
                    return json;
                else {
                    return "error:" + mContext.getString(R.string.no_data_returned_from_server);
                }
            } else {
                BroadcastUtils.sendShowCustomDialogBroadcast(mContext,mContext.getString(R.string.Alert),
                        mContext.getString(R.string.unable_to_conect_server));
                return "null";
            }
        } catch (Exception e) {
            hideProgressBar();
            e.printStackTrace();
            return "error: " + e.getLocalizedMessage();
        }
    }

    @JavascriptInterface
    public void callApiToGetPackingListByPINChassisorSAPMMD(String pinChassisNo, String sapMMD, String serialNo, String branchId) {
        onCallApiInterface.callApiToGetPackingListByPINChassisorSAPMMD(pinChassisNo, sapMMD, serialNo, branchId);
    }

    @JavascriptInterface
    public void callApiToGetPackingListDetailsByPINChassisorSAPMMDorRI(String pinChassisNo, String sapMMD, String serialNo, String packingId) {
        onCallApiInterface.callApiToGetPackingListDetailsByPINChassisorSAPMMDorRI(pinChassisNo, sapMMD, serialNo, packingId);
    }

    @JavascriptInterface
    public void callApiFetchTaskList(String formId) {
        onCallApiInterface.callApiFetchTaskList(formId);
    }

    /**
     * Same result strings as callApiToGetLatestRentalReport, except that offline returns "null"
     * without a dialog.
     */
    @JavascriptInterface
    public String getKowaDataForModelSerial(String model, String serialNo) {
        String url = DefaultValues.URL_GET_KOWA_DATE_FOR_MODEL_SERIAL + "Model=" + model + "&&Serial=" + serialNo + "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale();
        try {
            if (isInternetAvailable()) {
                showProgressBar();
                String result;
                RequestFuture<String> future = RequestFuture.newFuture();
                StringRequest request = new StringRequest(Request.Method.GET, url, future, future);
                Common.getRequestQueue(mContext).add(request);
                result = future.get(5, TimeUnit.SECONDS);
                hideProgressBar();
                String json = result.replaceAll("\n", "");
                if (!json.isEmpty())
                    return json;
                else {
                    return "error:" + mContext.getString(R.string.no_data_returned_from_server);
                }
            } else {
                return "null";
            }
        } catch (Exception e) {
            hideProgressBar();
            e.printStackTrace();
            return "error: " + e.getLocalizedMessage();
        }
    }

    /**
     * RA, DA and TR share one endpoint, KS and ST have their own; any other formType leaves the
     * base empty so only the query remains. Result strings match callApiToGetLatestRentalReport.
     */
    @JavascriptInterface
    public String getCaseNoData(String jobNumber, String caseNumber, String formType) {
        String url = "";

        if (formType.equalsIgnoreCase("RA") || formType.equalsIgnoreCase("DA") || formType.equalsIgnoreCase("TR")) {
            url = DefaultValues.URL_GET_REMAN_RETURN_DATA;
        } else if (formType.equalsIgnoreCase("KS"))
            url = DefaultValues.URL_GET_KOWA_CASE_DATA;
        else if (formType.equalsIgnoreCase("ST"))
            url = DefaultValues.URL_GET_STOCK_MACHINE_DATA;

        url += "jobNo=" + jobNumber + "&&existingJobNo=" + caseNumber + "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale();
        try {
            if (isInternetAvailable()) {
                showProgressBar();
                String result;
                RequestFuture<String> future = RequestFuture.newFuture();
                StringRequest request = new StringRequest(Request.Method.GET, url, future, future);
                Common.getRequestQueue(this.mContext).add(request);
                result = future.get(5, TimeUnit.SECONDS);
                hideProgressBar();
                String json = result.replaceAll("\n", "");
                if (!json.isEmpty())
                    return json;
                else {
                    return "error:" + mContext.getString(R.string.no_data_returned_from_server);
                }
            } else {
                BroadcastUtils.sendShowCustomDialogBroadcast(mContext,mContext.getString(R.string.Alert),
                        mContext.getString(R.string.unable_to_conect_server));
                return "null";
            }
        } catch (Exception e) {
            hideProgressBar();
            e.printStackTrace();
            return "error: " + e.getLocalizedMessage();
        }
    }

    @JavascriptInterface
    public void callApiGetJobNoData(String jobNumber, String caseNumber, String formType) {
        onCallApiInterface.callApiGetJobNoData(jobNumber, caseNumber, formType);
    }


    @JavascriptInterface
    public void callApiToGetExistingCaseNumber(String customerName, String equipmentCode, String pinSerial) {
        onCallApiInterface.callApiToGetExistingCaseNumber(customerName, equipmentCode, pinSerial, loggedInUserId);
    }

    @JavascriptInterface
    public void startCameraBarcodeScanner() {
        onBarcodeScannerInterface.startCameraBarcodeScanner();
    }

    /**
     * getAssetData and getAssetHistory return the response, or "" for a null response, for offline
     * after a dialog broadcast, and for any exception.
     */
    @JavascriptInterface
    public String getAssetData(String assetID) {
        try {
            if (isInternetAvailable()) {
                showProgressBar();
                String URLs = DefaultValues.URL_GET_ASSET_DATA + assetID;
                NetworkRequest call = new NetworkRequest(URLs);
                String response = call.execute();
                hideProgressBar();
                if (response != null) {
                    return response;
                }
                return "";
            } else {
                BroadcastUtils.sendShowCustomDialogBroadcast(mContext,mContext.getString(R.string.Alert),
                        mContext.getString(R.string.unable_to_conect_server));
                return "";
            }
        } catch (Exception ignored) {
            hideProgressBar();
            return "";
        }
    }

    @JavascriptInterface
    public String getAssetHistory(String assetID) {
        try {
            if (isInternetAvailable()) {
                showProgressBar();
                String URLs = DefaultValues.URL_GET_ASSET_HISTORY + assetID + "&loggedInUserId=" + loggedInUserId;
                NetworkRequest call = new NetworkRequest(URLs);
                String response = call.execute();
                hideProgressBar();
                if (response != null) {
                    return response;
                }
                return "";
            } else {
                BroadcastUtils.sendShowCustomDialogBroadcast(mContext,mContext.getString(R.string.Alert),
                        mContext.getString(R.string.unable_to_conect_server));
                return "";
            }
        } catch (Exception ignored) {
            hideProgressBar();
            return "";
        }
    }

    /**
     * POSTs to the delete URL with the id appended and returns the raw body; offline and failures,
     * including the five-second timeout, return "null".
     */
    @JavascriptInterface
    public String deleteAssetActivity(String activityId) {
        try {
            if (isInternetAvailable()) {
                showProgressBar();
                String strResult;

                String url = DefaultValues.URL_DELETE_ASSET_ACTIVITY + activityId;
                RequestFuture<String> future = RequestFuture.newFuture();
                StringRequest request = new StringRequest(Request.Method.POST, url, future, future);
                Common.getRequestQueue(this.mContext).add(request);
                strResult = future.get(5, TimeUnit.SECONDS);
                hideProgressBar();

                return strResult;
            } else {
                BroadcastUtils.sendShowCustomDialogBroadcast(mContext,mContext.getString(R.string.Alert),
                        mContext.getString(R.string.unable_to_conect_server));
                return "null";
            }
        } catch (Exception e) {
            hideProgressBar();
            e.printStackTrace();
            return "null";
        }
    }
    /**
     * Launches the AR app by package when it is installed, otherwise shows a non-cancelable dialog
     * saying it is missing.
     */
    private void openApp() {
        if (isAppInstalled(mContext, "ardemo.kps.kom")) {
            // The package name matches the package name of the app you intend to open
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("ardemo.kps.kom");
            mContext.startActivity(intent);
        } else {
            new AlertDialog.Builder(mContext)
                    .setMessage("AR Assist application is not installed on your device.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false) // Set the dialog to not be cancelable by the back button
                    .show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot find, which becomes
     * false.
     */
    public static boolean isAppInstalled(Activity activity, String packageName) {
        PackageManager packageManager = activity.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Any Throwable from openApp shows the same not-installed dialog.
     */
    @JavascriptInterface
    public void invokeARAssist() {
        try {
            openApp();
        } catch (Throwable error)
        {
            error.printStackTrace();
            new AlertDialog.Builder(mContext)
                    .setMessage("AR Assist application is not installed on your device.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false) // Set the dialog to not be cancelable by the back button
                    .show();
        }
    }

    /**
     * Needs a network connection. The call details go into a SupervisorVerificationModel,
     * serialised with Gson as a string extra under supervisor_verification_request_model, and are
     * sent by explicit component to the other app's login activity with NEW_TASK and CLEAR_TOP. A
     * failed start shows the not-installed snackbar; offline shows the connection snackbar.
     */
    @JavascriptInterface
    public void invokeARAssist(String callerId, String callerName, String caseId, String equipment, String model, String serialNo, String customer, String branch, String formType) {
        try {
            if (Common.isNetworkConnected(mContext)) {
                SupervisorVerificationModel model1 = new SupervisorVerificationModel();
                model1.setCallerId(callerId);
                model1.setCallerName(callerName);
                model1.setResponseRequired(true);
                model1.setCaseId(caseId);
                model1.setModel(model);
                model1.setEquipment(equipment);
                model1.setSerialNo(serialNo);
                model1.setBranch(branch);
                model1.setCustomer(customer);
                model1.setComment("");
                model1.setSignOff("");
                model1.setFormType(formType);

                // Specify your package name and activity class name
                String packageName = "ardemo.kps.kom";
                String activityClassName = "ardemo.kps.kom.activities.LoginActivity";

                // Create an intent to open the specified activity
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.setComponent(new ComponentName(packageName, activityClassName));

                // Convert the model to JSON
                Gson gson = new Gson();
                String json = gson.toJson(model1);
                intent.putExtra("supervisor_verification_request_model", json);

                // Start the intent
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    Snackbar.make(mContext.findViewById(android.R.id.content), mContext.getString(R.string.komassist_application_is_not_installed_on_your_device), Snackbar.LENGTH_LONG).show();
                }
            } else
                Snackbar.make(mContext.findViewById(android.R.id.content), mContext.getString(R.string.unable_to_conect_server), Snackbar.LENGTH_LONG).show();
        } catch (Throwable error) {
            Snackbar.make(mContext.findViewById(android.R.id.content), mContext.getString(R.string.komassist_application_is_not_installed_on_your_device), Snackbar.LENGTH_LONG).show();
        }
    }



    @JavascriptInterface
    public boolean isInternetAvailable() {
        return Common.isNetworkConnected(mContext);
    }

    @JavascriptInterface
    public void showNoInternetDialog() {
        Common.showCustomDialog(mContext,mContext.getString(R.string.error),mContext.getString(R.string.failed_to_connect));
    }

    /**
     * Same target activity without the request extra or CLEAR_TOP.
     */
    @JavascriptInterface
    public void openKomAssistApp() {
        try {
            if (Common.isNetworkConnected(mContext)) {

                // Specify your package name and activity class name
                String packageName = "ardemo.kps.kom";
                String activityClassName = "ardemo.kps.kom.activities.LoginActivity";

                // Create an intent to open the specified activity
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.setComponent(new ComponentName(packageName, activityClassName));

                // Start the intent
                mContext.startActivity(intent);

            } else
                Snackbar.make(mContext.findViewById(android.R.id.content), mContext.getString(R.string.unable_to_conect_server), Snackbar.LENGTH_LONG).show();

        } catch (Exception e) {
            Snackbar.make(mContext.findViewById(android.R.id.content), mContext.getString(R.string.komassist_application_is_not_installed_on_your_device), Snackbar.LENGTH_LONG).show();
        }
    }



    /**
     * getLaunchIntentForPackage returns null when the package is absent, which leads to the
     * not-installed snackbar; invokeUMS follows the same steps.
     */
    @JavascriptInterface
    public void invokeKOMManual() {
        try {
            Intent getLaunchIntent = mContext.getPackageManager().getLaunchIntentForPackage("lanmedex.komanual");
            if (getLaunchIntent != null) {
                getLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(getLaunchIntent);
            } else
                Snackbar.make(mContext.findViewById(android.R.id.content), mContext.getString(R.string.kommanual_application_is_not_installed_on_your_device), Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            Snackbar.make(mContext.findViewById(android.R.id.content), mContext.getString(R.string.kommanual_application_is_not_installed_on_your_device), Snackbar.LENGTH_LONG).show();
        }
    }

    @JavascriptInterface
    public void invokeUMS() {
        try {
            Intent getLaunchIntent = mContext.getPackageManager().getLaunchIntentForPackage("jp.co.komatsu.undercarriage.kal.prd");

            if (getLaunchIntent != null) {
                getLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(getLaunchIntent);
            } else
                Snackbar.make(mContext.findViewById(android.R.id.content), mContext.getString(R.string.ums_application_is_not_installed_on_your_device), Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            Snackbar.make(mContext.findViewById(android.R.id.content), mContext.getString(R.string.ums_application_is_not_installed_on_your_device), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Created on first use and reused for later dialogs.
     */
    private CovidDeclaration covidDeclaration;

    @JavascriptInterface
    public void showCovid19Dialog() {
        if (covidDeclaration == null) {
            covidDeclaration = new CovidDeclaration();
        }

        if (covidDeclaration != null) {
            covidDeclaration.showCovidDeclarationDialog(mContext, loggedInUserId, Common.getString(preferenceUserObject, "EmployeeNo"));
        }
    }

    /**
     * Timestamps in UTC, server time and device local time, all in the T-separated pattern; server
     * time applies the user's timeDifference.
     */
    @JavascriptInterface
    public String getCurrentUTCDateTimeInTSeparated() {
        return Common.getUTCDateTimeAsString("yyyy-MM-dd'T'HH:mm:ss");
    }

    @JavascriptInterface
    public String getServerTimeFromUtcInTSeparated(String utcDateTime) {
        return Common.getServerTimeFromUtc(utcDateTime, "yyyy-MM-dd'T'HH:mm:ss", Common.getString(preferenceUserObject, "timeDifference"));
    }

    @JavascriptInterface
    public String getLocalTimeFromUtcInTSeparated(String utcDateTime) {
        return Common.getLocalTimeFromUtc(utcDateTime, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss");
    }

    @JavascriptInterface
    public String getTechnicianTaskList() {
        return mTechnicianTaskHandler.getTechnicianTaskList(loggedInUserId);
    }

    @JavascriptInterface
    public String AddWeekendAvailability(String strData) {
        return mTechnicianTaskHandler.addWeekendAvailability(loggedInUserId, strData);
    }

    @JavascriptInterface
    public String UpdateTechnicianTask(String strData) {
         return mTechnicianTaskHandler.updateTechnicianTask(loggedInUserId, strData);
    }

    /**
     * getCookie/setCookie and getStringPreference/setStringPreference use the same default
     * preferences store, so a key written by one pair is read by the other.
     */
    @JavascriptInterface
    public String getCookie(String key) {
        return PreferenceUtils.getDefaultInstance(mContext).getString(key, "");
    }

    @JavascriptInterface
    public void setCookie(String key, String value) {
        PreferenceUtils.getDefaultInstance(mContext).putString(key, value);
    }

    @JavascriptInterface
    public String getShowTechCalendar() {
        return String.valueOf(TechnicianTaskHandler.getShowTechCalendar(preferenceUserObject));
    }

    /**
     * Broadcasts a javascript: URL for the dashboard WebView, so the page's own myScheduleRedirect
     * function runs there.
     */
    @JavascriptInterface
    public void myScheduleRedirect() {
        BroadcastUtils.sendDashboardLoadUrlBroadcast(mContext, "javascript: myScheduleRedirect();");
    }

    @JavascriptInterface
    public void downloadTechnicianTask() {
        sync.downloadTechnicianTask();
    }

    /**
     * Builds a DownloadMachineHealthReport with the shared progress and message listeners, sets
     * its URL and starts the download for the customer and serial.
     */
    @JavascriptInterface
    public void downloadMachineHeathReport(String url, String customerName, String serialNo) {
        DownloadMachineHealthReport machineHealthReport = new DownloadMachineHealthReport(mContext, loadingProgressBar,messageDialog);
        machineHealthReport.setUrlDownloadMachineHealthReport(url);
        machineHealthReport.downloadMachineHealthReportFromServer(customerName,serialNo);
    }

    @JavascriptInterface
    public void callApiToGetMachineGpsCoordinates(String equipmentCode, String equipmentModel, String serialNo) {
        onCallApiInterface.callApiToGetMachineGpsCoordinates(equipmentCode,equipmentModel,serialNo);
    }

    /**
     * Branches.txt holds an array whose first element is itself the branch array. Returns "true"
     * only for a branch with this BranchID whose NationalEstimator is "true"; a null or empty id,
     * no match and any error, including a failed cast, give "false".
     */
    @JavascriptInterface
    public String getIsNationalEstimatorBranch(String jobBranchId) {
        try {
            if (jobBranchId != null && !jobBranchId.isEmpty()){
                JSONArray jsonArray;

                JSONArray jsonObjMain = FileUtil.readJsonFile(SdCardFilePaths.FOLDER_PATH_DATA, "Branches.txt");
                jsonArray = (JSONArray) jsonObjMain.get(0);

                for (int i = 0; i < jsonArray.length(); i++) {
                    if (Common.getString(jsonArray.getJSONObject(i), "BranchID").equalsIgnoreCase(jobBranchId)) {
                        return Common.getString(jsonArray.getJSONObject(i), "NationalEstimator").equalsIgnoreCase("true") ? "true" : "false";
                    }
                }
            }

        } catch (Throwable error) {
            error.printStackTrace();
            return "false";
        }
        return "false";
    }

    /**
     * "true" when BranchOptions.txt has a row with this BranchId and an OptionName equal to role,
     * ignoring case; the key here is BranchId, while Branches.txt uses BranchID.
     */
    @JavascriptInterface
    public String getIsRoleBranch(String jobBranchId , String role) {
        try {
            if (jobBranchId != null && !jobBranchId.isEmpty()){
                JSONArray jsonArray;

                JSONArray jsonObjMain = FileUtil.readJsonFile(SdCardFilePaths.FOLDER_PATH_DATA, "BranchOptions.txt");
                jsonArray = (JSONArray) jsonObjMain.get(0);

                for (int i = 0; i < jsonArray.length(); i++) {
                    if (Common.getString(jsonArray.getJSONObject(i), "BranchId").equalsIgnoreCase(jobBranchId)
                    && Common.getString(jsonArray.getJSONObject(i), "OptionName").equalsIgnoreCase(role)
                    ) {
                        return "true";
                    }
                }
            }

        } catch (Throwable error) {
            error.printStackTrace();
            return "false";
        }
        return "false";
    }

    @JavascriptInterface
    public String getDataFromJobsRouteTextFile(String key) {
        return MyTimeSheet.getDataFromJobsRouteTextFile(loggedInUserId,key);
    }

    /**
     * Reads the file with one read call into a buffer 100 bytes larger than its length and encodes
     * only the number of bytes read; any failure returns "".
     */
    @JavascriptInterface
    public String getBase64FromPath(String path) {
        String base64 = "";
        try {
            File f = new File(path);
            byte[] byteArray = new byte[(int) f.length() + 100];
            int bytes = new FileInputStream(f).read(byteArray);
            base64 =Base64.encodeToString(byteArray, 0, bytes, Base64.DEFAULT);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return base64;
    }

    @JavascriptInterface
    public String getTechnicianRosterPatternList() {
        return mTechnicianTaskHandler.getTechnicianRosterPatternList(loggedInUserId);
    }

    @JavascriptInterface
    public String getLastModifiedJobFromJobNo(String jobNo) {
        return JobsUtil.getLastModifiedJobFromJobNo(jobNo, loggedInUserId);
    }
    @JavascriptInterface
    public void setStringPreference(String key, String value) {
        PreferenceUtils.getDefaultInstance(mContext).putString(key, value);
    }

    @JavascriptInterface
    public String getStringPreference(String key) {
        return PreferenceUtils.getDefaultInstance(mContext).getString(key, "");
    }

    /**
     * Opens a file from the shared data folder. On Android N and later it goes through the app's
     * FileProvider as a content URI with read permission granted; older versions use a file URI. A
     * particular notes app is targeted directly when installed, otherwise a chooser is shown;
     * failures show a file-not-supported dialog.
     */
    @JavascriptInterface
    public void openApprenticeReport(String key) {
        String filePath = SdCardFilePaths.FOLDER_PATH_DATA + key;

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                File file = new File(filePath);
                Uri uri = FileProvider.getUriForFile(mContext, "com.lanmedex.komserv.fileprovider", file);
                intent.setDataAndType(uri, JobsUtil.getMimeType(filePath));

                if (isAppInstalled(mContext, "com.samsung.android.app.notes")) {
                    // App is installed
                    // The package name matches the package name of the app you intend to open
                    intent.setPackage("com.samsung.android.app.notes");
                    mContext.startActivity(intent);
                } else {
                    // Create a chooser dialog with only applicable apps
                    Intent chooserIntent = Intent.createChooser(intent, "Open");
                    mContext.startActivity(chooserIntent);
                }

            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(filePath)), JobsUtil.getMimeType(filePath));
                if (isAppInstalled(mContext, "com.samsung.android.app.notes")) {
                    // App is installed
                    // The package name matches the package name of the app you intend to open
                    intent.setPackage("com.samsung.android.app.notes");
                    mContext.startActivity(intent);
                } else {
                    Intent chooserIntent = Intent.createChooser(intent, "Open");
                    mContext.startActivity(chooserIntent);
                }
            }
        } catch (Throwable error) {
            Log.i("", error.getMessage());
            error.printStackTrace();
            Common.showCustomDialog(mContext, mContext.getString(R.string.Information_Title), mContext.getString(R.string.file_not_support));
        }
    }

    /**
     * Forwards the page's stock-machine JSON to the stock-machine listener.
     */
    @JavascriptInterface
    public void GetStockMachineInformation(String stockMachineInformation) {
        stockMachineCreateListener.createNewStockMachine(stockMachineInformation);
    }

    /**
     * Starts an ad hoc PM clinic for the serial through the registered listener.
     */
    @JavascriptInterface
    public void GetSerialEquipmentModel(String serial) {
        pmClinicStartListener.startPmClinicAdhoc(serial);
    }
    /**
     * Each call creates a new PmcTemplateUtil and reads from the user's files.
     */
    @JavascriptInterface
    public String getPmcTemplatesListFromFile() {
        return new PmcTemplateUtil().getPmcTemplatesListFromFile(loggedInUserId);
    }
    @JavascriptInterface
    public String getPmcTemplateFromFile(String formId) {
        return new PmcTemplateUtil().getPmcTemplateFromFile(loggedInUserId,formId);
    }

    @JavascriptInterface
    public String getShowPMClinic() {
        return String.valueOf(PmcTemplateUtil.getShowPMClinic(preferenceUserObject));
    }

    @JavascriptInterface
    public String getShowReman() {
        return String.valueOf(PmcTemplateUtil.getShowReman(preferenceUserObject));
    }

    @JavascriptInterface
    public void callApiToGetPmcMeasurements(String equipmentCode, String quantity, String serialNo) {
        onCallApiInterface.callApiToGetPmcMeasurements(equipmentCode,quantity,serialNo);
    }

    /**
     * Reads the stored user object afresh, finds the UserMetaData entry with MetaKey
     * mfa_secret_key and returns its Value wrapped as an object under "secret"; "" when there is
     * no such entry or on failure.
     */
    @JavascriptInterface
    public String getSecretAndQrCode() {
        try {
            JSONArray jsonArrayMetaData = Common.getJsonArray(Common.getUserJsonObject(mContext), "UserMetaData");

            JSONObject userMetaData = Common.getJsonObjectFromArrayWithSpecificKey(jsonArrayMetaData, "MetaKey", "mfa_secret_key");

            if (Common.getString(userMetaData, "MetaKey").equalsIgnoreCase("mfa_secret_key")) {
                String secretKey = Common.getString(userMetaData, "Value");

                JSONObject obj = new JSONObject();
                obj.put("secret", secretKey);
                return obj.toString();
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the Value of the mfa_popup_displayed entry, "false" when the entry is missing, and
     * "true" on an exception.
     */
    @JavascriptInterface
    public String MFAAlreadyDisplayed() {
        try {
            JSONArray jsonArrayMetaData = Common.getJsonArray(Common.getUserJsonObject(mContext), "UserMetaData");

            JSONObject userMetaData = Common.getJsonObjectFromArrayWithSpecificKey(jsonArrayMetaData, "MetaKey", "mfa_popup_displayed");

            if( userMetaData != null)
                return Common.getString(userMetaData, "Value");
            return "false";
        } catch (Exception e) {
            e.printStackTrace();
            return "true";
        }
    }

    /**
     * Acts only when the mfa_popup_displayed entry exists: it sets its Value to "true", moves it
     * to the end of UserMetaData, saves the user object under pref_user_object, then rewrites the
     * stored login list with this user replacing any entry with the same UserID.
     */
    @JavascriptInterface
    public void setMFAAlreadyDisplayed() {
        try {
            JSONArray arrayFileUsers;
            JSONArray arrayUsersLogin = new JSONArray();
            JSONObject loggedinUser = Common.getUserJsonObject(mContext);
            JSONArray jsonArrayMetaData = Common.getJsonArray(loggedinUser, "UserMetaData");
            JSONArray jsonArrayMetaDataUpdated = new JSONArray();

            JSONObject userMetaData = Common.getJsonObjectFromArrayWithSpecificKey(jsonArrayMetaData, "MetaKey", "mfa_popup_displayed");

            if (loggedinUser != null && userMetaData != null) {
                int updateIndex = Common.getJsonObjectIndexFromArrayWithSpecificKey(jsonArrayMetaData, "MetaKey", "mfa_popup_displayed");
                userMetaData.put("Value", "true");

                if (updateIndex != -1) {

                    for(int i =0; i<jsonArrayMetaData.length(); i++) {
                        if (i != updateIndex) {
                            jsonArrayMetaDataUpdated.put(jsonArrayMetaData.getJSONObject(i));
                        }
                    }

                    jsonArrayMetaDataUpdated.put(userMetaData);
                    loggedinUser.remove("UserMetaData");
                    loggedinUser.put("UserMetaData", jsonArrayMetaDataUpdated);

                    //Save user params to shared preferences
                    PreferenceUtils.getDefaultInstance(mContext).putString("pref_user_object", "" + loggedinUser);

                    // The encrypted list is decrypted to login.txt and the encrypted copy deleted,
                    // so the read below works on plain text.
                    if (new File(SdCardFilePaths.SD_CARD_PATH + "logine.txt").exists()) {
                        FileEncryption.decrypt(new FileInputStream(SdCardFilePaths.SD_CARD_PATH + "logine.txt"), new FileOutputStream(SdCardFilePaths.SD_CARD_PATH + "login.txt"));
                        boolean deleted = new File(SdCardFilePaths.SD_CARD_PATH + "logine.txt").delete();
                        Log.d(TAG, "setMFAAlreadyDisplayed: " + deleted);
                    }

                    if (new File(SdCardFilePaths.SD_CARD_PATH + "login.txt").exists()) {

                        arrayFileUsers = FileUtil.readJsonFile(SdCardFilePaths.SD_CARD_PATH, "login.txt");
                        for (int i = 0; i < arrayFileUsers.length(); i++) {
                            String UserId = (arrayFileUsers.getJSONObject(i)).getString("UserID").trim();
                            String loggedInUserId = loggedinUser.getString("UserID").trim();
                            if (!UserId.equalsIgnoreCase(loggedInUserId)) {
                                arrayUsersLogin.put(arrayFileUsers.getJSONObject(i));
                            }
                        }
                    }

                    // This user is appended last; the list is written, encrypted to logine.txt,
                    // and the plain file deleted, so only the encrypted copy remains when every
                    // step succeeds.
                    arrayUsersLogin.put(loggedinUser);
                    FileUtil.writeJsonFile(arrayUsersLogin.toString(), SdCardFilePaths.SD_CARD_PATH + "login.txt");
                    FileEncryption.encrypt(new FileInputStream(SdCardFilePaths.SD_CARD_PATH + "login.txt"), new FileOutputStream(SdCardFilePaths.SD_CARD_PATH + "logine.txt"));
                    boolean isDeleted = new File(SdCardFilePaths.SD_CARD_PATH + "login.txt").delete();
                    Log.d(TAG, "setMFAAlreadyDisplayed: " + isDeleted);

                }

            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * The dashboard actions below catch and print exceptions, so the page gets no error when the
     * listener is missing or fails.
     */
    @JavascriptInterface
    public void disableTakingScreenshot() {
        try{
            dashboardInterface.disableTakingScreenshot();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void enableTakingScreenshot() {
        try{
            dashboardInterface.enableTakingScreenshot();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void callCustomer(String customerNo) {
        try {
            dashboardInterface.callCustomer(customerNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void smsCustomer(String customerNo) {
        try {
            dashboardInterface.smsCustomer(customerNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void ScanNfc() {
        try {}
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String DisplayDate(String dateTime) {
        try {
            return dateTime;
        }
        catch (Exception e) {
            e.printStackTrace();
            return dateTime;
        }
    }

    @JavascriptInterface
    public String getBlobUrl() {
        return "https://blobstore.example";
    }

    /**
     * Both size limits are returned as the text "600".
     */
    @JavascriptInterface
    public String getMaxWidth() {
        return "600";
    }

    @JavascriptInterface
    public String getMaxHeight() {
        return "600";
    }

    /**
     * Fixed folder names matching segments hard-coded on the Java side, e.g. IndividualTimeSheets
     * in getTimeSheetJson and saveTimeSheetImageToDevice, so page code builds the same paths.
     */
    @JavascriptInterface
    public String getTSIOutputDirectoryName() {
        return "IndividualTSI";
    }

    @JavascriptInterface
    public String getWarrantyTSIOutputDirectoryName() {
        return "IndividualWarranty";
    }

    @JavascriptInterface
    public String getDashboardLink() {
        return "Dashboard_Sup.html";
    }

    @JavascriptInterface
    public String getMiningAutomationOutputDirectoryName() {
        return "IndividualMiningAutomation";
    }

    @JavascriptInterface
    public String getTimeSheetOutputDirectoryName() {
        return "IndividualTimeSheets";
    }
    @JavascriptInterface
    public String getPmcOutputDirectoryName() {
        return "IndividualPmClinic";
    }
    @JavascriptInterface
    public String getPmcTemplateDataOutputDirectoryName() {
        return "PmcTemplatesData";
    }
    @JavascriptInterface
    public String getRemanReturnOutputDirectoryName() {
        return "IndividualRemanReturn";
    }
    @JavascriptInterface
    public String getRemanInstOutputDirectoryName() {
        return "IndividualRemanInstallation";
    }
    @JavascriptInterface
    public String getRentalAttachmentReceivingOutputDirectoryName() {
        return "IndividualRentalAttachmentReceiving";
    }
    @JavascriptInterface
    public String getRentalAttachmentDeliveryOutputDirectoryName() {
        return "IndividualRentalAttachmentDelivery";
    }
    @JavascriptInterface
    public String getDCStartSafeOutputDirectoryName() {
        return "IndividualDCStartSafe";
    }
    @JavascriptInterface
    public String getDocumentsOutputDirectoryName() {
        return "Documents";
    }
    @JavascriptInterface
    public String getTechnicalSupportRequestOutputDirectoryName() {
        return "IndividualTechnicalSupportRequest";
    }
    @JavascriptInterface
    public String getRentalCustomerID() {
        return "XKPSAU100031";
    }
    @JavascriptInterface
    public String getTechCalendarAttachmentBasePath() {
        return "https://blobstore.example";
    }
    @JavascriptInterface
    public String getInspectionFormsOutputDirectoryName() {
        return "IndividualInspectionReport";
    }
}
