/*
 * Holds the app's shared configuration as static members: endpoint base URLs, web-service URLs,
 * date and time patterns, network limits and request codes, plus two helpers. Most web-service
 * URLs are built by joining a base such as SERVER_FOLDER, WEB_SERVICE_PATH or one of the API base
 * constants with a path suffix. The final constants are fixed. The non-final String fields are
 * shared mutable state that any caller can read or reassign. setAllSettings rebuilds the
 * SERVER_FOLDER-based subset after SERVER_FOLDER changes. getSettingsFromFile reads the first
 * entry of a JSON settings file, and printHashKey logs a digest of each signing certificate.
 */
package com.lanmedex.sdp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.security.MessageDigest;

import org.json.JSONArray;

/**
 * All members are static, so every caller sees one copy of each field. A reassignment of a
 * non-final URL field is seen by every later read, app-wide.
 */
@SuppressWarnings("FieldCanBeLocal")
public class DefaultValues {
    // ### Read before production deployment
    public static final boolean COPY_ASSETS = false;
    /**
     * Each base URL ends without a slash, so the derived URLs below add their own leading
     * separator or slash. The two reman constants hold the same value but are separate fields, so
     * one can be moved without changing the other.
     */
    public static final String AZURE_API_URL_DC_START_SAFE = "https://startsafe-api.example/api";
    public static final String AZURE_API_URL_INSPECTION_FORMS = "https://inspection-api.example/api";
    public static final String AZURE_API_URL_KOWA = "https://registration-api.example/api";
    public static final String AZURE_API_URL_LOCATION = "https://location-api.example/api";
    public static final String AZURE_API_URL_WT = "https://warranty-api.example/api";
    public static final String AZURE_API_URL_TSI = "https://techsupport-api.example/api";
    public static final String AZURE_API_URL_MINING_AUTOMATION =
            "https://automation-api.example/api";
    public static final String AZURE_API_URL_REMAN_RT = "https://reman-api.example/api";
    public static final String AZURE_API_URL_REMAN_INST = "https://reman-api.example/api";
    public static final String AZURE_API_URL_PMC = "https://clinic-api.example/api";
    public static final String AZURE_API_URL_STOCK_MACHINE = "https://stock-api.example/api";
    public static final String AZURE_API_URL_RENTAL_ATTACHMENT = "https://rental-api.example/api";
    /**
     * Connection string of the notification hub
     */
    public static final String HUB_CONNECTION_STRING = "Endpoint=sb://notifications.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY";
    /**
     * The notification hub to be used
     */
    public static final String HUB_NAME = "YOUR_HUB_NAME";

    /**
     * These blob base URLs differ in whether they end with a slash. The inspection template URL
     * and the CMS URL end with one, so a caller can append a file name directly; the others do
     * not.
     */
    public static final String BLOB_URL_TECH_CALENDAR_ATTACHMENT = "https://storage.example";
    public static final String BLOB_URL_REMAN_RETURN_INST = "https://storage.example";
    public static final String BLOB_URL_PMC = "https://storage.example";
    public static final String BLOB_URL_INSPECTION_FORM_TEMPLATES = "https://storage.example/inspection-templates/";
    public static final String BLOB_URL_INSPECTION_FORM = "https://storage.example";
    public static final String BLOB_URL_WTSI = "https://techsupport-storage.example";
    /**
     * This field is not final, unlike its neighbours, so it can be reassigned at run time like the
     * server paths below.
     */
    public static String CMS_CUSTOMERS_ZIP_URL = "https://storage.example/kowa-master-data/CMSOfflineData/";

    // ### Region ends

    // ### Region starts - Individual apps (set to true/false as per app)
    public static boolean isFromLogin = false;
    // ### Region ends

    // ## App package names
    public static final String UMS_PACKAGE_NAME = "jp.co.komatsu.undercarriage.kal.prd";
    /**
     * The package names identify other installed apps. The scope and config file name are the
     * identifiers passed to the sign-in setup.
     */
    public static final String KOM_MANUAL_PACKAGE_NAME = "lanmedex.komanual";
    public static final String AUTH_CONFIG_SCOPE = "api://YOUR_APP_ID/access";
    public static final String AUTH_CONFIG_FILE_NAME = "auth_config_single_account_prod";
    // Region ends

    // ### XML save and file name patterns ###
    public static final String FILES_NODE_NAME = "Files";
    public static final String PATH_NODE_NAME = "path";
    /**
     * Patterns are day-first with a two-digit month and a four-digit year. HH gives a 24-hour
     * clock, so no AM/PM marker is needed.
     */
    public static final String DATE_TIME_PATTERN = "dd/MM/yyyy HH:mm:ss";
    public static final String TIME_PATTERN = "HH:mm";
    public static final String DATE_TIME_PATTERN_WITHOUT_SECOND = "dd/MM/yyyy HH:mm";

    /**
     * There are no separators, so the formatted stamp is always 14 digits (2+2+4+2+2+2). That
     * makes it usable inside a file name, where '/' and ':' would not be allowed.
     */
    public static final String LOGGING_FILE_NAME_PATTERN = "ddMMyyyyHHmmss";

    /**
     * Total number of progress steps used while syncing data
     **/
    public final static int TOTAL_STEPS_IN_SYNC = 15;

    // ## SDK paths - START ###
    public static String SERVER_FOLDER = "https://service.example/portal";
    /**
     * Java static initializers run from top to bottom, so these values use SERVER_FOLDER as it
     * stands at class load. Changing SERVER_FOLDER later has no effect on them until
     * setAllSettings runs. SERVER_PATH is SERVER_PATH_FOLDER plus a trailing slash, so file names
     * can be appended directly.
     */
    public static String SERVER_PATH_FOLDER = SERVER_FOLDER + "/sdp-offline-android";
    public static String SERVER_PATH = SERVER_PATH_FOLDER + "/";
    public static String WEB_SERVER_PATH_FOLDER = SERVER_FOLDER;
    // ## SDK paths - END ###
    //
    // ## Web Service paths - START ###
    public static String URL_GET_SAFETY_NOTES = SERVER_FOLDER + "/api/SafetyNotes/GetSafetyNotes?";
    public static String INDUCTION_SERVICE_PATH = SERVER_FOLDER + "/api/InductionAPI/";
    public static String ACKNOWLEDGE_TASK_URL = SERVER_FOLDER + "/api/sdpapi/UpdateNotificationAck";
    /**
     * This one is built on the location API base, not SERVER_FOLDER, so setAllSettings leaves it
     * as is.
     */
    public static String LOCATION_SERVICE_PATH = AZURE_API_URL_LOCATION + "/Location/AddLocation/";
    public static String WEB_SERVICE_PATH = SERVER_FOLDER + "/api/SDPAPI/";
    /**
     * WEB_SERVICE_PATH ends with a slash, so each operation name is appended without one. The
     * result is SERVER_FOLDER + "/api/SDPAPI/TestInternet_Offline?".
     */
    public static String URL_TEST = WEB_SERVICE_PATH + "TestInternet_Offline?";
    public static String URL_LOGIN = WEB_SERVICE_PATH + "Login?";
    public static String URL_MYJOBS = WEB_SERVICE_PATH + "UserJobs?";
    public static String URL_JOBS = WEB_SERVICE_PATH + "UserIndividualJobs?";
    public static String URL_DeleteDownloadedFiles = WEB_SERVICE_PATH + "DeleteDownloadedFiles";
    public static String URL_GET_DATA_SERVICE = WEB_SERVICE_PATH + "GetJobData?";
    public static String URL_GET_JOBLISTDATA_SERVICE = WEB_SERVICE_PATH + "GetJobListData?";
    public static String URL_MESSAGE_TIMELINE = SERVER_FOLDER + "/Messages/MyMessagesTimeline";
    public static String TAKE_FIVE_WEB_SERVICE_PATH = SERVER_FOLDER + "/TakeFive/";
    public static String URL_GET_EXISTING_CASE_NUMBER = TAKE_FIVE_WEB_SERVICE_PATH + "getExistingCaseNumber?";
    public static String CONDITION_REPORT_WEB_SERVICE_PATH = SERVER_FOLDER + "/ConditionReport/";
    public static String URL_GET_LATEST_SERVICE_REPORT = CONDITION_REPORT_WEB_SERVICE_PATH
            + "GetLatestServiceReportByEquipmentModelSerialNo?";
    /**
     * This uses WEB_SERVICE_PATH, unlike the service-report URL above, which uses
     * CONDITION_REPORT_WEB_SERVICE_PATH.
     */
    public static String URL_GET_LATEST_RENTAL_REPORT = WEB_SERVICE_PATH
            + "GetLatestRentalReportByEquipmentModelSerialNo?";
    public static String URL_GET_PREVIOUS_INSPECTION_MACHINE_DEFECTS = CONDITION_REPORT_WEB_SERVICE_PATH
            + "GetPreviousInspectionMachineDefects?";
    public static String URL_GET_PREVIOUS_RENTAL_DELIVERY_MACHINE_DEFECTS = SERVER_FOLDER
            + "/RentalDelivery/GetPreviousRentalMachineDefects?";
    public static String URL_GET_PREVIOUS_RENTAL_RECEIVING_MACHINE_DEFECTS = SERVER_FOLDER
            + "/RentalReceiving/GetPreviousRentalMachineDefects?";
    public static String CUSP_WEB_SERVICE_PATH = SERVER_FOLDER + "/api/CUSPAPI/";
    public static String URL_GET_CUSP_PIN_CHASSIS = CUSP_WEB_SERVICE_PATH + "GetDataByPINChassis?";
    public static String URL_GET_CUSP_PIN_CHASSIS_PT = CUSP_WEB_SERVICE_PATH + "GetDataByPINChassisForPT?";
    public static String URL_GET_PACKING_LIST_BY_PIN_CHASSISS_OR_SAPMMD = CUSP_WEB_SERVICE_PATH
            + "GetPackingListByPINChassisorSAPMMD?";
    public static String URL_GET_PACKING_LIST_DETAILS_BY_PIN_CHASSISS_OR_SAPMMD_OR_RI = CUSP_WEB_SERVICE_PATH
            + "GetPackingListDetailsByPINChassisorSAPMMDorRI?";
    public static String URL_GET_TASK_LIST_BY_PIN_CHASSISS = CUSP_WEB_SERVICE_PATH + "GetTaskListByPINChassis?";
    public static String HSE_WEB_SERVICE_PATH = SERVER_FOLDER + "/api/HSE/";
    public static String URL_GET_HSE_GET_JOB_NO_DATA = HSE_WEB_SERVICE_PATH + "GetJobNoData?";
    public static String MUI_WEB_SERVICE_PATH = SERVER_FOLDER + "/api/MUIAPI/";
    public static String URL_GET_MUI_GET_JOB_NO_DATA = MUI_WEB_SERVICE_PATH + "GetJobNoData?";
    public static String URL_MYTIME = WEB_SERVICE_PATH + "UserTimesheets?";
    public static String URL_GET_TIMESHEET_IMAGES = WEB_SERVICE_PATH + "getTimeSheetImages?";
    public static String URL_SUBMIT_UPLOADZIP = WEB_SERVICE_PATH + "SubmitForms";
    public static String URL_SUBMIT_EXCEPTION_TO_SERVER = WEB_SERVICE_PATH + "logExceptionOfflineApps";//Submit Exception to server
    public static String URL_CHECK_EMPLOYEE_NO = WEB_SERVICE_PATH + "checkEmployeeNumber?";//Check Employee Number
    public static String URL_DOWNLOAD_CASES = WEB_SERVICE_PATH + "AddTimeSheetJobs";
    public static String TEC_CALENDAR_API_PATH = SERVER_FOLDER + "/api/TecCalendarAPI/";
    public static String URL_UPLOAD_TEC_JOBS = TEC_CALENDAR_API_PATH + "UploadTecTasks";
    public static String URL_GET_ROASTER_PATTERNS = TEC_CALENDAR_API_PATH + "GetRoasterPatterns?";
    public static String URL_GET_COVID_DECLARED_FOR_A_DAY = WEB_SERVICE_PATH + "GetCovidDeclaredForADay?";
    public static String URL_ADD_COVID_DECLARATION = WEB_SERVICE_PATH + "AddCovidDeclaration";
    public static String URL_GET_ALL_JOB_ROUTES = WEB_SERVICE_PATH + "GetAllJobRoutes";
    public static String URL_GET_WARRANTY_TSI_DATA = SERVER_FOLDER + "/WarrantyTSI/getExistingCaseNumber?";
    public static String URL_GET_TSI_DATA = SERVER_FOLDER + "/TSI/getExistingCaseNumber?";
    public static String URL_GET_MINING_AUTOMATION_DATA = SERVER_FOLDER + "/MiningAutomation/getExistingCaseNumber?";
    public static String URL_GET_PM_CLINIC_DATA = SERVER_FOLDER + "/ConditionReport/getExistingCaseNumber?";
    /**
     * The return and installation lookups hold the same path as separate fields.
     */
    public static String URL_GET_REMAN_RETURN_DATA = SERVER_FOLDER + "/form/GetCaseNumberData?";
    public static String URL_GET_REMAN_INST_DATA = SERVER_FOLDER + "/form/GetCaseNumberData?";
    public static String URL_GET_KMC_INSP_DATA = SERVER_FOLDER + "/Inspection/GetCaseNumberData?";
    public static String URL_GET_KOWA_CASE_DATA = SERVER_FOLDER + "/KowaRegistration/GetCaseNumberData?";
    public static String URL_GET_KOWA_DATE_FOR_MODEL_SERIAL = SERVER_FOLDER
            + "/KowaRegistration/GetKowaDataForModelSerial?";
    public static String URL_GET_STOCK_MACHINE_DATA = SERVER_FOLDER + "/StockMachine/GetCaseNumberData?";
    public static String URL_GET_DELIVERY_DATE = AZURE_API_URL_TSI + "/tsi/get-delivery-date";
    public static String URL_GET_INSP_FORM_BY_CASE_ID = AZURE_API_URL_INSPECTION_FORMS + "/forms/by-case-id?";
    public static String URL_GET_INSP_FORM_DEFECTS = AZURE_API_URL_INSPECTION_FORMS + "/defects/prev-defects?";
    /**
     * File.separator is "/" on Android, so this joins to the stock-machine base plus "/Sync". The
     * other upload URLs built this way follow the same pattern.
     */
    public static String UPLOAD_STOCK_MACHINE = AZURE_API_URL_STOCK_MACHINE + File.separator + "Sync";
    /**
     * The value ends with "ft=", so the caller must append the form-type value. Without it, the
     * query parameter is sent empty.
     */
    public static String UPLOAD_RENTAL_ATTACHMENT = AZURE_API_URL_RENTAL_ATTACHMENT + File.separator + "sync?ft=";
    /**
     * Here the form type is already fixed in the query string, unlike the rental attachment URL
     * above.
     */
    public static String UPLOAD_REMAN_INSTALLATION = AZURE_API_URL_REMAN_INST + File.separator + "sync?ft=reman-inst";
    public static String UPLOAD_REMAN_RETURN = AZURE_API_URL_REMAN_RT + File.separator + "sync?ft=reman-ret";
    public static String UPLOAD_PM_CLINIC = AZURE_API_URL_PMC + File.separator + "sync/UploadForms";
    public static String UPLOAD_MINING_AUTOMATION = AZURE_API_URL_MINING_AUTOMATION + File.separator
            + "Upload/OfflineZip";
    public static String URL_DOWNLOAD_CMS_CUSTOMERS = WEB_SERVICE_PATH + "GetCMSCustomers";
    public static String UPLOAD_WARRANTY_TSI = AZURE_API_URL_WT + File.separator + "Upload/OfflineZip";
    public static String UPLOAD_TSI = AZURE_API_URL_TSI + File.separator + "Upload/OfflineZip";
    public static String UPLOAD_TSR = AZURE_API_URL_TSI + File.separator + "tsr/upload";
    public static String UPLOAD_DC_START_SAFE = AZURE_API_URL_DC_START_SAFE + File.separator + "sync?ft=DC-SS";
    public static String URL_TEC_JOBS = TEC_CALENDAR_API_PATH + "TecTasks?";
    public static String UPLOAD_DOCUMENT = INDUCTION_SERVICE_PATH + "SyncTeamDocs";
    public static String UPLOAD_KOWA_FORM = AZURE_API_URL_KOWA + File.separator + "Sync/forms";
    public static String URL_PM_CLINIC_SYNC_TEMPLATES = AZURE_API_URL_PMC + "/sync/templates";
    public static String URL_PM_CLINIC_GET_PMC_MEASUREMENTS = AZURE_API_URL_PMC + "/Form/GetPmcMeasurements?";
    public static String URL_INSPECTION_FORM_SYNC_TEMPLATES = AZURE_API_URL_INSPECTION_FORMS + "/sync/templates";
    public static String URL_INSPECTION_FORM_SYNC_FORMS = AZURE_API_URL_INSPECTION_FORMS + "/sync/forms";
    public static String URL_GET_START_SAFE_STATS = SERVER_FOLDER + "/api/StatsApi/GetStartSafeStats";
    public static String URL_GET_SERVICE_REPORTS_STATS = SERVER_FOLDER + "/api/StatsApi/GetServiceReportsStats";
    /**
     * These end with a parameter name and '=', so the caller appends the raw id. A value with
     * reserved URL characters would need encoding by the caller.
     */
    public static String URL_GET_ASSET_DATA = SERVER_FOLDER + "/api/AssetsAPI/GetAssetDataByAssetnumber?AssetNumber=";
    public static String URL_GET_ASSET_HISTORY = SERVER_FOLDER + "/api/AssetsApi/GetAssetForCheckInOutById?assetId=";
    public static String URL_DELETE_ASSET_ACTIVITY = SERVER_FOLDER
            + "/AssetManagement/DeleteOfflineAssetActivity?ActivityId=";
    public static String URL_GET_INDUCTION_DATA = INDUCTION_SERVICE_PATH + "GetInductions";
    public static String URL_GET_USER_KOWA_FORMS = AZURE_API_URL_KOWA + "/Sync/downloadForms?UserId=";
    public static String URL_GET_LATEST_JOB_IDS = WEB_SERVICE_PATH + "getlatestjobids?";
    public static String URL_UPLOAD_LATEST_JOB = WEB_SERVICE_PATH + "UploadLatestJob?";
    public static String URL_GET_IS_USER_ACTIVE = WEB_SERVICE_PATH + "CheckUserIsActive?";
    public static String URL_GET_BANNERS = SERVER_FOLDER + "/Home/GetBannerData";
    public static String URL_GET_SHOW_LOGIN = SERVER_FOLDER + "/api/Banners/GetOldLoginData";
    /**
     * These sizes are strings, not ints, so they can be concatenated into request text without
     * conversion.
     */
    public static final String MAX_WIDTH = "600";
    public static final String MAX_HEIGHT = "600";
    /**
     * Two limits are kept separate so a slow download can run past the first. Read as
     * milliseconds, they are 30 seconds and 180 seconds.
     */
    public static final int TIME_OUT = 30000;
    public static final int READ_TIME_OUT = 180000;
    /**
     * This is the number of retries for a request that a caller repeats, not the total attempt
     * count.
     */
    public static final int MAX_RETRIES = 2;
    /**
     * Activity request codes need to differ from one another so a result handler can tell which
     * request returned. A new code must not reuse any value here.
     */
    public static final int GALLERY_REQUEST = 1786;
    public static final int GALLERY_REQUEST_MULTIPLE = 1788;
    public static final int CAMERA_REQUEST = 1122;
    public static final int NFC_REQUEST = 9999;
    public static final int REQUEST_CHOOSER = 1234;
    public static final int REQUEST_CHOOSER_MULTIPLE = 1235;
    public static final String RENTAL_CUSTOMER_ID = "XKPSAU100031";
    // ## Web Service paths - END ###

    // ## Web Service Tags
    public static final String DATE_NODE_NAME = "date";
    /**
     * This pattern is the date part of DATE_TIME_PATTERN and shares its day-first order.
     */
    public static final String DATE_PATTERN = "dd/MM/yyyy";
    /**
     * The quoted 'T' is a literal separator between date and time, matching the ISO-style text of
     * the server.
     */
    public static final String DATE_TIME_PATTERN_T_SEPARATED = "yyyy-MM-dd'T'HH:mm:ss";

    public static final String DATE_TIME_PATTERN_DASHED_SEPARATED = "yyyy-MM-dd HH:mm:ss";
    /**
     * Here the order is month-first, hh is a 12-hour clock and aa adds the AM/PM marker. It
     * differs from the other patterns, so it must not be swapped for them.
     */
    public static final String DATE_TIME_PATTERN_DOZER_JOB_DOWNLOAD = "MM/dd/yyyy hh:mm:ss aa";
    /**
     * A single H accepts and formats hours without a leading zero, unlike the HH in TIME_PATTERN.
     */
    public static final String TIME_PATTERN_SINGLE_HOUR = "H:mm";
    // ## Web Service Tags

    // ## The core server - START
    /**
     * Set all the details of server to application
     * NOTE: Don't edit this
     */
    public static void setAllSettings() {
        // SERVER_FOLDER must be set before this call. Each assignment reads only fields already
        // updated above it, so the order matters: SERVER_PATH_FOLDER comes before SERVER_PATH, and
        // WEB_SERVICE_PATH comes before the URLs that extend it.
        DefaultValues.SERVER_PATH_FOLDER = DefaultValues.SERVER_FOLDER + "/sdp-offline-android";
        DefaultValues.SERVER_PATH = DefaultValues.SERVER_PATH_FOLDER + "/";
        DefaultValues.WEB_SERVER_PATH_FOLDER = DefaultValues.SERVER_FOLDER;//New
        // This must run before the URL_* lines that follow, or they would be rebuilt from the old
        // WEB_SERVICE_PATH.
        DefaultValues.WEB_SERVICE_PATH = DefaultValues.SERVER_FOLDER + "/api/SDPAPI/";//WS
        DefaultValues.URL_TEST = DefaultValues.WEB_SERVICE_PATH + "TestInternet_Offline?";//normal
        DefaultValues.URL_LOGIN = DefaultValues.WEB_SERVICE_PATH + "Login?";//normal
        DefaultValues.URL_MYJOBS = DefaultValues.WEB_SERVICE_PATH + "UserJobs?";//normal
        DefaultValues.URL_JOBS = DefaultValues.WEB_SERVICE_PATH + "UserIndividualJobs?";//normal
        DefaultValues.URL_DeleteDownloadedFiles = DefaultValues.WEB_SERVICE_PATH + "DeleteDownloadedFiles";
        DefaultValues.URL_GET_DATA_SERVICE = DefaultValues.WEB_SERVICE_PATH + "GetJobData?";//normal
        DefaultValues.URL_GET_JOBLISTDATA_SERVICE = DefaultValues.WEB_SERVICE_PATH + "GetJobListData?";//normal
        // The base path is updated on the line before the URL built from it. The same holds for
        // each base-then-URL pair below.
        DefaultValues.TAKE_FIVE_WEB_SERVICE_PATH = DefaultValues.SERVER_FOLDER + "/TakeFive/";//normal
        DefaultValues.URL_GET_EXISTING_CASE_NUMBER = DefaultValues.TAKE_FIVE_WEB_SERVICE_PATH + "getExistingCaseNumber?";//normal
        DefaultValues.CONDITION_REPORT_WEB_SERVICE_PATH = DefaultValues.SERVER_FOLDER + "/ConditionReport/";//normal
        DefaultValues.URL_GET_LATEST_SERVICE_REPORT = DefaultValues.CONDITION_REPORT_WEB_SERVICE_PATH + "GetLatestServiceReportByEquipmentModelSerialNo?";
        DefaultValues.URL_GET_PREVIOUS_INSPECTION_MACHINE_DEFECTS = DefaultValues.CONDITION_REPORT_WEB_SERVICE_PATH + "GetPreviousInspectionMachineDefects?";//normal
        // Only the fields assigned in this method follow a changed SERVER_FOLDER. Others, such as
        // URL_MESSAGE_TIMELINE, URL_GET_BANNERS and the induction and asset URLs, keep the value
        // built at class load.
        DefaultValues.CUSP_WEB_SERVICE_PATH = DefaultValues.SERVER_FOLDER + "/api/CUSPAPI/";
        DefaultValues.URL_GET_CUSP_PIN_CHASSIS = DefaultValues.CUSP_WEB_SERVICE_PATH + "GetDataByPINChassis?";
        DefaultValues.URL_GET_CUSP_PIN_CHASSIS_PT = DefaultValues.CUSP_WEB_SERVICE_PATH + "GetDataByPINChassisForPT?";
        DefaultValues.URL_GET_PACKING_LIST_BY_PIN_CHASSISS_OR_SAPMMD = DefaultValues.CUSP_WEB_SERVICE_PATH + "GetPackingListByPINChassisorSAPMMD?";
        DefaultValues.URL_GET_PACKING_LIST_DETAILS_BY_PIN_CHASSISS_OR_SAPMMD_OR_RI = DefaultValues.CUSP_WEB_SERVICE_PATH + "GetPackingListDetailsByPINChassisorSAPMMDorRI?";
        DefaultValues.URL_GET_TASK_LIST_BY_PIN_CHASSISS = DefaultValues.CUSP_WEB_SERVICE_PATH + "GetTaskListByPINChassis?";
        DefaultValues.HSE_WEB_SERVICE_PATH = DefaultValues.SERVER_FOLDER + "/api/HSE/";//normal
        DefaultValues.URL_GET_HSE_GET_JOB_NO_DATA = DefaultValues.HSE_WEB_SERVICE_PATH + "GetJobNoData?";//normal
        DefaultValues.MUI_WEB_SERVICE_PATH = DefaultValues.SERVER_FOLDER + "/api/MUIAPI/";//normal
        DefaultValues.URL_GET_MUI_GET_JOB_NO_DATA = DefaultValues.MUI_WEB_SERVICE_PATH + "GetJobNoData?";//normal
        DefaultValues.URL_MYTIME = DefaultValues.WEB_SERVICE_PATH + "UserTimesheets?";//normal
        DefaultValues.URL_GET_TIMESHEET_IMAGES = DefaultValues.WEB_SERVICE_PATH + "getTimeSheetImages?";//normal
        DefaultValues.URL_SUBMIT_UPLOADZIP = DefaultValues.WEB_SERVICE_PATH + "SubmitForms";
        DefaultValues.URL_SUBMIT_EXCEPTION_TO_SERVER = DefaultValues.WEB_SERVICE_PATH + "logExceptionOfflineApps";//normal
        DefaultValues.URL_CHECK_EMPLOYEE_NO = DefaultValues.WEB_SERVICE_PATH + "checkEmployeeNumber?";//normal
        DefaultValues.URL_DOWNLOAD_CASES = DefaultValues.WEB_SERVICE_PATH + "AddTimeSheetJobs";//normal
        DefaultValues.URL_GET_COVID_DECLARED_FOR_A_DAY = DefaultValues.WEB_SERVICE_PATH + "GetCovidDeclaredForADay?";//normal
        DefaultValues.URL_ADD_COVID_DECLARATION = DefaultValues.WEB_SERVICE_PATH + "AddCovidDeclaration";//normal
        DefaultValues.URL_GET_ALL_JOB_ROUTES = DefaultValues.WEB_SERVICE_PATH + "GetAllJobRoutes";//normal
        // These lookups are rebuilt from SERVER_FOLDER directly, with no intermediate base field.
        DefaultValues.URL_GET_WARRANTY_TSI_DATA = DefaultValues.SERVER_FOLDER + "/WarrantyTSI/getExistingCaseNumber?";//normal
        DefaultValues.URL_GET_TSI_DATA = DefaultValues.SERVER_FOLDER + "/TSI/getExistingCaseNumber?";//normal
        DefaultValues.URL_GET_MINING_AUTOMATION_DATA = DefaultValues.SERVER_FOLDER + "/MiningAutomation/getExistingCaseNumber?";//normal
        DefaultValues.URL_GET_PM_CLINIC_DATA = DefaultValues.SERVER_FOLDER + "/ConditionReport/getExistingCaseNumber?";//normal
        //New URLs
        DefaultValues.UPLOAD_WARRANTY_TSI = AZURE_API_URL_WT + File.separator + "Upload/OfflineZip";//Azure
        // The API base constants are final, so these lines give the same value as the field
        // initializers. They do not depend on SERVER_FOLDER.
        DefaultValues.UPLOAD_TSI = AZURE_API_URL_TSI + File.separator + "Upload/OfflineZip";//Azure
        DefaultValues.UPLOAD_MINING_AUTOMATION = AZURE_API_URL_MINING_AUTOMATION + File.separator + "Upload/OfflineZip";//Azure
        // The calendar base comes first, because the three calendar URLs after it are built from
        // it.
        DefaultValues.TEC_CALENDAR_API_PATH = DefaultValues.SERVER_FOLDER + "/api/TecCalendarAPI/";
        DefaultValues.URL_TEC_JOBS = DefaultValues.TEC_CALENDAR_API_PATH + "TecTasks?";//normal
        DefaultValues.URL_UPLOAD_TEC_JOBS = DefaultValues.TEC_CALENDAR_API_PATH + "UploadTecTasks";//normal
        DefaultValues.URL_GET_ROASTER_PATTERNS = DefaultValues.TEC_CALENDAR_API_PATH + "GetRoasterPatterns?";//normal
        // This is built from WEB_SERVICE_PATH, which was already rebuilt near the top of the
        // method.
        DefaultValues.URL_GET_LATEST_JOB_IDS = DefaultValues.WEB_SERVICE_PATH + "getlatestjobids?";
        DefaultValues.URL_UPLOAD_LATEST_JOB = DefaultValues.WEB_SERVICE_PATH + "UploadLatestJob?";//normal
        // Like the upload lines above, these join final base constants and do not change with the
        // server.
        DefaultValues.URL_PM_CLINIC_SYNC_TEMPLATES = AZURE_API_URL_PMC + "/sync/templates";
        DefaultValues.URL_PM_CLINIC_GET_PMC_MEASUREMENTS = AZURE_API_URL_PMC + "/Form/GetPmcMeasurements?";
    }
    // ## End Web Service paths

    /**
     * Get all the settings saved in Settings.txt, which is a JSON Array
     *
     * @return - first entry of the settings array, or an empty string
     */
    public static String getSettingsFromFile() {
        // Any Throwable from the read or the JSON access is caught. A missing file, a parse error
        // or a failing element conversion all end in the empty-string return.
        try {
            JSONArray jsonArray = FileUtil.readJsonFile(SdCardFilePaths.SD_CARD_PATH, "Settings.txt");
            // An empty array skips the read and falls through to "". Only index 0 is returned; any
            // later entries are ignored.
            if (jsonArray.length() > 0) {
                return jsonArray.getString(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The empty string stands for both "no settings" and "read failed", so callers cannot tell
        // the two apart.
        return "";
    }

    /**
     * Computes one hash per signing certificate of the app's own package and writes it to the info
     * log under the tag "hash".
     */
    public static void printHashKey(Context pContext) {
        try {
            // The GET_SIGNATURES flag fills info.signatures. Without it, that array would not be
            // populated for the loop below.
            PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new digest is made per signature, so each hash covers exactly one
                // certificate's bytes. Reusing one instance across the loop would carry bytes from
                // one certificate into the next hash. "SHA" resolves to SHA-1 in the standard
                // providers.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT, which adds a trailing line break to the encoded text.
                // A caller comparing this string must trim it.
                String hashKey = new String(Base64.encode(md.digest(), 0));
                Log.i("hash", "printHashKey() Hash Key: " + pContext.getPackageName() + " " + hashKey);
            }
        } catch (Exception e) {
            // Failures are only logged, not rethrown, so the caller carries on with no hash
            // printed.
            Log.e("hash", "printHashKey()", e);
        }
    }
}
