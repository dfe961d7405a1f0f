/*
 * Central table of file names, folder names and absolute paths under the app's external files
 * directory, plus helpers that build per-output folder paths from a folder name the caller
 * supplies. Constants made only of literals are compile-time constants, but the path fields are
 * computed once when the class initialises, each one built from earlier fields in declaration
 * order, starting at SD_CARD_PATH. Every getFolderPathOutput variant starts from
 * getFolderPathOutput, which places the given name directly under SD_CARD_PATH, and then appends
 * one fixed subfolder. The temp variants instead nest the name inside a sibling folder whose name
 * carries a suffix.
 */
package com.lanmedex.sdp.util;

import android.os.Environment;

import com.lanmedex.sdp.GlobalClass;

/**
 * Holds only static members, so nothing here needs an instance, and the path fields are shared by
 * every caller for the life of the process.
 */
public class SdCardFilePaths {

    //File names
    public static final String AUDIT_TRAIL = "audittrail.txt";
    public static final String FILE_NAME_MYTIME = "myTime.txt";
    public static final String FILE_NAME_MYJOBS = "myjobs.txt";
    public static final String FILE_NAME_MYDOCS = "mydocs.txt";
    public static final String FILE_NAME_KOWA_SYNC_CONFIGS = "CMSDataSyncConfig.json";
    public static final String FILE_NAME_HEADER_HTML = "Header.html";
    public static final String FILE_NAME_DASHBOARD_SUPERVISOR_HTML = "Dashboard_Supervisor.html";
    /**
     * Same value as FILE_NAME_MY_SCHEDULE further down, but the two are independent constants, so
     * editing one does not change the other.
     */
    public static final String FILE_NAME_MY_SCHEDULE_HTML = "MySchedule.html";
    public static final String FILE_NAME_MYTIME_HTML = "MyTimeSheet.html";
    public static final String FILE_NAME_MY_JOB_HTML = "MyJobs.html";
    public static final String FILE_NAME_MY_DOCS_HTML = "MyDocs.html";
    public static final String FILE_NAME_JobSUMMARY_HTML = "JobSummary.html";
    public static final String FILE_NAME_SETTINGS = "Settings.txt";
    public static final String FILE_NAME_VERSIONUPDATE = "versionupdate.txt";
    public static final String FILE_NAME_LOGIN_ENCRYPTED = "logine.txt";
    public static final String FILE_NAME_LOGIN_DECRYPTED = "login.txt";
    public static final String FILE_NAME_SYSTEM_INFO = "DeviceInfo.txt";
    public static final String FILE_NAME_SYNC_LOG = "SyncLog.txt";
    public static final String FILE_NAME_LOCATION_HISTORY = "locationHistory.txt";
    public static final String FILE_NAME_JOURNEY_PLAN_MANAGEMENT = "RJP.html";

    public static final String FILE_NAME_DOZER_TRACK_CHECKS = "DozerTrackChecks.html";
    public static final String FILE_NAME_DATE = "date.txt";
    public static final String SERVICE_CHECKS_FILE_NAME = "ServiceChecks.txt";
    public static final String FILE_NAME_TAKEFIVEPAGE_1 = "TakeFive_Page1.html";
    public static final String FILE_NAME_TAKEFIVEPAGE_1_OLD = "TakeFive_Page1_Old.html";
    public static final String FILE_NAME_JSEAPAGE_1 = "Jsea_Page1.html";
    public static final String FILE_NAME_JSEAPAGE_2 = "Jsea_Page2.html";
    public static final String FILE_NAME_WARRANTY = "Warranty.html";
    public static final String FILE_NAME_RECEIVING_INSPECTION = "ReceivingInspection.html";
    public static final String FILE_NAME_FINAL_INSPECTION = "FinalInspection.html";
    public static final String FILE_NAME_PDI_FINAL_INSPECTION = "PDIFinalInspection.html";
    public static final String FILE_NAME_PM_CHECKS = "PMChecks.html";
    public static final String FILE_NAME_MY_KOWA_SUMMARIES = "kowaSummaries.txt";
    public static final String FILE_NAME_KOWA_REPORT = "KowaRegistration.html";
    public static final String FILE_NAME_QUERY_KOWA_REPORT = "QueryKowaReports.html";
    public static final String FILE_NAME_CONDITION_REPORT = "ConditionReport.html";
    public static final String FILE_NAME_TSI = "TSI.html";
    public static final String FILE_NAME_VEHICLE_PRE_START = "VehiclePreStart.html";
    public static final String FILE_NAME_TIMESHEET_FORM = "TimeSheetForm.html";
    public static final String FILE_NAME_RENTAL_RECEIVING = "RentalReceiving.html";
    public static final String FILE_NAME_RENTAL_DELIVERY = "RentalDelivery.html";
    public static final String FILE_NAME_NEW_MACHINE = "NewMachine.html";
    public static final String FILE_NAME_TRANSPORT_BOOKING = "TransportBooking.html";
    public static final String FILE_NAME_LOGIN = "Login.html";
    /**
     * Shares its base name with FILE_NAME_ADD_TIMESHEET but ends in .txt rather than .html, so the
     * two constants name different files.
     */
    public static final String FILE_NAME_MYTIMESHEET_CASE = "AddTimeSheet.txt";
    public static final String FILE_NAME_DASHBOARD = "Dashboard_Sup.html";
    public static final String FILE_NAME_ADD_TIMESHEET = "AddTimeSheet.html";
    public static final String FILE_NAME_DC_STARTSAFE = "DCStartSafe.html";
    public static final String FILE_NAME_MINING_AUTOMATION = "MiningAutomation.html";
    public static final String COMMON_JOB_FIELDS = "job.txt";
    public static final String FILE_NAME_MINING_UNDERCARRIAGE_INSPECTION = "MiningUndercarriageInspection.html";
    public static final String FILE_NAME_INSPECTION_FORMS_TEMPLATE = "IFTemplates.txt";
    public static final String FILE_NAME_PM_CLINIC = "PMClinic.html";
    public static final String FILE_NAME_STOCK_MACHINE = "StockMachine.html";
    public static final String FILE_NAME_RENTAL_ATTACHMENT_RECEIVING = "attachment-receiving.html";
    public static final String FILE_NAME_RENTAL_ATTACHMENT_DELIVERY = "attachment-delivery.html";
    public static final String FILE_NAME_PMC_TEMPLATE = "PmcTemplates.txt";
    public static final String FILE_NAME_TSR = "technical-support-request.html";
    public static final String FILE_NAME_MY_SCHEDULE = "MySchedule.html";
    public static final String FILE_NAME_REMAN_INSTALLATION = "reman-inst.html";
    public static final String FILE_NAME_REMAN_RETURN = "reman-ret.html";
    public static final String FILE_NAME_TECHNICIAN_TASK_LIST = "technicianTaskList.txt";
    public static final String FILE_NAME_JOBS_ROUTE = "jobsRoute.txt";
    public static final String FILE_NAME_TECHNICIAN_ROSTER_PATTERN = "technicianRosterPattern.txt";


    //Output Folders
    public static final String FOLDER_INDIVIDUAL_WARRANTY_TSI = "IndividualWarranty";
    /**
     * Subfolder names for individual outputs; each one is appended under a per-output folder by
     * the matching getFolderPathOutput helper below, followed by a slash.
     */
    public static final String FOLDER_INDIVIDUAL_TSI = "IndividualTSI";
    public static final String FOLDER_INDIVIDUAL_TIMESHEETS = "IndividualTimeSheets";
    public static final String FOLDER_INDIVIDUAL_MINING_AUTOMATION = "IndividualMiningAutomation";
    public static final String FOLDER_INDIVIDUAL_DC_START_SAFE = "IndividualDCStartSafe";
    public static final String FOLDER_INDIVIDUAL_TECHNICIAN_TASK_LIST = "IndividualTechnicianTaskList";
    public static final String FOLDER_INDIVIDUAL_PM_CLINIC = "IndividualPmClinic";
    public static final String FOLDER_INDIVIDUAL_REMAN_RETURN = "IndividualRemanReturn";
    public static final String FOLDER_INDIVIDUAL_INSPECTION_FORM = "IndividualInspectionReport";
    public static final String FOLDER_INDIVIDUAL_REMAN_INSTALLATION = "IndividualRemanInstallation";
    public static final String FOLDER_INDIVIDUAL_KOWA = "IndividualKowa";
    public static final String FOLDER_INDIVIDUAL_STOCK_MACHINE = "IndividualStockMachine";
    public static final String FOLDER_INDIVIDUAL_TECHNICAL_SUPPORT_REQUEST = "IndividualTechnicalSupportRequest";
    public static final String FOLDER_INDIVIDUAL_RENTAL_ATTACHMENT_RECEIVING = "IndividualRentalAttachmentReceiving";
    public static final String FOLDER_INDIVIDUAL_RENTAL_ATTACHMENT_DELIVERY = "IndividualRentalAttachmentDelivery";
    public static final String FOLDER_INDIVIDUAL_DOCUMENTS = "Documents";
    /**
     * Used by getFolderPathOutputPmcTemplateData, which appends it without a trailing slash.
     */
    public static final String FOLDER_PMC_TEMPLATE_DATA = "PmcTemplatesData";

    /**
     * Relative, with no leading or trailing slash, and nothing in this class joins it to a root,
     * so whoever uses it must supply both.
     */
    public static final String REPORT_PATH = "Android/data/com.lanmedex.komserv";

    /**
     * Prefix that turns the filesystem paths below into file URL strings, as in
     * FOLDER_PATH_ANDROIDFORMS and URL_PATH_INPUTS; those results are URLs, not plain paths to
     * pass to File.
     */
    public static final String URL_PATH_ANDROIDFORMS = "file:///";

    //Folder Names
    public static final String FOLDER_NAME_STANDARD_TASK_PRICING = "STP";
    public static final String FOLDER_NAME_SCRIPTS = "Scripts";
    public static final String FOLDER_NAME_ANDROIDFORMS = "Forms";
    public static final String FOLDER_NAME_WARRANTYIMAGES = "warrantyimages";
    public static final String FOLDER_NAME_DATA = "Data";
    public static final String FOLDER_NAME_INPUT = "input";
    public static final String FOLDER_NAME_RECYCLE = "Recycle_Bin";
    public static final String FOLDER_NAME_EXPORTS = "Downloads_Exports";
    public static final String FOLDER_NAME_SERVICECHECKS = "ServiceChecks";
    public static final String FOLDER_NAME_BORAL_SERVICECHECKS = "BoralServiceChecks";
    public static final String FOLDER_NAME_TEMP = "temp";
    public static final String FOLDER_NAME_REPORT = "Report";
    public static final String FOLDER_NAME_TEMP_DOCS = "tempDocs";
    public static final String FOLDER_NAME_TEMP_SIGNOFF = "tempSignoff";
    public static final String FOLDER_NAME_TEMP_IMAGES = "tempImages";


    /**
     * These three sit under the shared external storage root, not under the app-specific directory
     * that SD_CARD_PATH uses. They are evaluated once at class initialisation and carry no
     * trailing slash, unlike SD_CARD_PATH.
     */
    public static final String DEFAULT_ANDROID_DOWNLOADS_DIRECTORY = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS;

    public static final String KOMSERV_EXTERNAL_DIRECTORY = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/" + "KOMSERV";

    public static final String DEFAULT_ANDROID_PICTURES_DIRECTORY = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES;


    //Sd Card Paths
    public static final String SD_CARD_PATH = GlobalClass.getInstance().getExternalFilesDir(null).getAbsolutePath() + "/";
    /**
     * SD_CARD_PATH above is read from the application object's external files directory when this
     * class first initialises, and it ends in a slash. Every path below is concatenated from it,
     * so these fields must stay declared after it, or they would see null. getExternalFilesDir can
     * return null when shared storage is unavailable, and initialisation then throws.
     */
    public static final String SD_CARD_TEMP_PATH = SD_CARD_PATH + FOLDER_NAME_TEMP + "/";
    public static final String SD_CARD_RECYCLE_PATH = SD_CARD_PATH + FOLDER_NAME_RECYCLE + "/";

    //Folder Paths
    //for Upload
    public static String FOLDER_NAME_UPLOAD = "uploadzip";
    /**
     * FOLDER_NAME_UPLOAD is not final, but this path is concatenated only once at initialisation,
     * so assigning a new folder name later leaves FOLDER_PATH_UPLOAD pointing at the old folder.
     */
    public static String FOLDER_PATH_UPLOAD = SD_CARD_PATH + FOLDER_NAME_UPLOAD + "/";

    /**
     * Bare folder names with no path and no slash; the caller supplies the parent directory.
     */
    public static final String SD_CARD_IMAGES_TEMP_ZIP = "imagesZip";
    public static final String SD_CARD_DOCS_TEMP_ZIP = "docsZip";
    public static final String SD_CARD_SIGNOFF_TEMP_ZIP = "signoffZip";


    public static final String SD_CARD_EXPORTS_PATH = SD_CARD_PATH + FOLDER_NAME_EXPORTS + "/";
    /**
     * No trailing slash, unlike the neighbouring paths, so a separator must be added before
     * appending a file name.
     */
    public static final String FOLDER_PATH_WARRANTYIMAGES = SD_CARD_PATH + FOLDER_NAME_WARRANTYIMAGES;
    public static final String FOLDER_PATH_INPUT = SD_CARD_PATH + FOLDER_NAME_INPUT + "/";
    /**
     * Example: with SD_CARD_PATH ending in "files/", this becomes "files/input/Data/". The service
     * check, Boral service check and STP folders below nest one level deeper inside it.
     */
    public static final String FOLDER_PATH_DATA = FOLDER_PATH_INPUT + FOLDER_NAME_DATA + "/";
    public static final String FOLDER_CMS_DATA = "cms_data";
    /**
     * cms_data sits directly under input, beside Data rather than inside it.
     */
    public static final String FOLDER_PATH_CMS_DATA = FOLDER_PATH_INPUT + FOLDER_CMS_DATA + "/";
    public static final String FOLDER_PATH_SCRIPTS = FOLDER_PATH_INPUT + FOLDER_NAME_SCRIPTS + "/";
    public static final String FOLDER_PATH_ANDROIDFORMS = URL_PATH_ANDROIDFORMS + FOLDER_PATH_INPUT + FOLDER_NAME_ANDROIDFORMS + "/";
    public static final String URL_PATH_INPUTS = URL_PATH_ANDROIDFORMS + FOLDER_PATH_INPUT + "/";
    public static final String EQUIPMENT_IMAGES_FOLDER = "EquipmentImages";
    /**
     * Equipment images live under input, beside Data and Forms.
     */
    public static final String EQUIPMENT_IMAGES_PATH = FOLDER_PATH_INPUT + EQUIPMENT_IMAGES_FOLDER + "/";
    /**
     * These literals repeat the values of FOLDER_NAME_TEMP_DOCS, FOLDER_NAME_TEMP_SIGNOFF and
     * FOLDER_NAME_TEMP_IMAGES rather than referencing them, so renaming those constants does not
     * move these folders.
     */
    public static final String FOLDER_PATH_TEMP_DOCS = SD_CARD_TEMP_PATH + "tempDocs/";
    public static final String FOLDER_PATH_TEMP_SIGNOFF = SD_CARD_TEMP_PATH + "tempSignoff/";
    public static final String FOLDER_PATH_TEMP_IMAGES = SD_CARD_TEMP_PATH + "tempImages/";
    public static final String FOLDER_PATH_SERVICECHECKS = FOLDER_PATH_DATA + FOLDER_NAME_SERVICECHECKS + "/";
    public static final String FOLDER_PATH_BORAL_SERVICECHECKS = FOLDER_PATH_DATA + FOLDER_NAME_BORAL_SERVICECHECKS + "/";
    public static final String FOLDER_INSPECTION_FORM_TEMPLATES = "IFTemplates";

    /**
     * Resolves to SD_CARD_PATH followed by "input/Data/STP/".
     */
    public static final String FOLDER_PATH_STANDARD_TASK_PRICING = FOLDER_PATH_DATA + FOLDER_NAME_STANDARD_TASK_PRICING + "/";


    /**
     * Places the caller's name straight under SD_CARD_PATH and adds a trailing slash, so "Job1"
     * gives SD_CARD_PATH + "Job1/". The name is not checked: a null becomes the text "null"
     * through string concatenation, and a name that contains slashes produces nested folders in
     * the path.
     */
    public static String getFolderPathOutput(String folderNameOutput) {
        return SD_CARD_PATH + getFolderNameOutput(folderNameOutput) + "/";
    }


    /**
     * Each helper from here on appends one fixed subfolder and a slash to getFolderPathOutput. For
     * example, "Job1" gives SD_CARD_PATH + "Job1/IndividualWarranty/".
     */
    public static String getFolderPathOutputWarrantyTSI(String folderNameOutput) {
        return getFolderPathOutput(folderNameOutput) + FOLDER_INDIVIDUAL_WARRANTY_TSI + "/";
    }

    /**
     * "Job1" gives SD_CARD_PATH + "Job1/IndividualTSI/"; the warranty helper above uses a
     * different subfolder inside the same output folder.
     */
    public static String getFolderPathOutputTSI(String folderNameOutput) {
        return getFolderPathOutput(folderNameOutput) + FOLDER_INDIVIDUAL_TSI + "/";
    }

    public static String getFolderPathOutputMiningAutomation(String folderNameOutput) {
        return getFolderPathOutput(folderNameOutput) + FOLDER_INDIVIDUAL_MINING_AUTOMATION + "/";
    }

    public static String getFolderPathOutputTechnicianTaskList(String folderNameOutput) {
        return getFolderPathOutput(folderNameOutput) + FOLDER_INDIVIDUAL_TECHNICIAN_TASK_LIST + "/";
    }

    public static String getFolderPathOutputPMClinic(String folderNameOutput) {
        return getFolderPathOutput(folderNameOutput) + FOLDER_INDIVIDUAL_PM_CLINIC + "/";
    }

    public static String getFolderPathOutputRemanReturn(String folderNameOutput) {
        return getFolderPathOutput(folderNameOutput) + FOLDER_INDIVIDUAL_REMAN_RETURN + "/";
    }

    public static String getFolderPathOutputRemanInstallation(String folderNameOutput) {
        return getFolderPathOutput(folderNameOutput) + FOLDER_INDIVIDUAL_REMAN_INSTALLATION + "/";
    }

    public static String getFolderPathOutputInspectionForm(String folderNameOutput) {
        return getFolderPathOutput(folderNameOutput) + FOLDER_INDIVIDUAL_INSPECTION_FORM + "/";
    }

    public static String getFolderPathOutputRentalAttachmentReceiving(String folderNameOutput) {
        return getFolderPathOutput(folderNameOutput) + FOLDER_INDIVIDUAL_RENTAL_ATTACHMENT_RECEIVING + "/";
    }

    public static String getFolderPathOutputRentalAttachmentDelivery(String folderNameOutput) {
        return getFolderPathOutput(folderNameOutput) + FOLDER_INDIVIDUAL_RENTAL_ATTACHMENT_DELIVERY + "/";
    }

    public static String getFolderPathOutputKowaRegistration(String folderNameOutput) {
        return getFolderPathOutput(folderNameOutput) + FOLDER_INDIVIDUAL_KOWA + "/";
    }

    public static String getFolderPathOutputDCStartSafe(String folderNameOutput) {
        return getFolderPathOutput(folderNameOutput) + FOLDER_INDIVIDUAL_DC_START_SAFE + "/";
    }

    public static String getFolderPathOutputStockMachine(String folderNameOutput) {
        return getFolderPathOutput(folderNameOutput) + FOLDER_INDIVIDUAL_STOCK_MACHINE + "/";
    }

    public static String getFolderPathOutputTSR(String folderNameOutput) {
        return getFolderPathOutput(folderNameOutput) + FOLDER_INDIVIDUAL_TECHNICAL_SUPPORT_REQUEST + "/";
    }

    /**
     * The subfolder is plain "Documents", so "Job1" gives SD_CARD_PATH + "Job1/Documents/".
     */
    public static String getFolderPathOutputDocument(String folderNameOutput) {
        return getFolderPathOutput(folderNameOutput) + FOLDER_INDIVIDUAL_DOCUMENTS + "/";
    }

    /**
     * Unlike the sibling helpers, the result has no trailing slash: "Job1" gives SD_CARD_PATH +
     * "Job1/PmcTemplatesData". A separator must be added before appending a file name.
     */
    public static String getFolderPathOutputPmcTemplateData(String folderNameOutput) {
        return getFolderPathOutput(folderNameOutput) + FOLDER_PMC_TEMPLATE_DATA;
    }

    public static String getFolderPathOutputTimeSheet(String folderNameOutput) {
        return getFolderPathOutput(folderNameOutput) + FOLDER_INDIVIDUAL_TIMESHEETS + "/";
    }

    /**
     * Returns the name unchanged. Every getFolderPath method in this class reaches the caller's
     * name through here, directly or through getFolderPathOutput.
     */
    public static String getFolderNameOutput(String folderNameOutput) {
        return folderNameOutput;
    }

    public static String getFolderNameTimeSheetOutput(String folderNameOutput) {
        return FOLDER_INDIVIDUAL_TIMESHEETS;
    }

    /**
     * Example: "Job1" gives "Job1_temp".
     */
    public static String getFolderNameOutputTemp(String folderNameOutput) {
        return getFolderNameOutput(folderNameOutput) + "_temp";
    }

    /**
     * Nests the output name inside its _temp sibling, so "Job1" gives SD_CARD_PATH +
     * "Job1_temp/Job1/". The inner folder repeats the name, and unlike getFolderPathOutput the
     * outer folder is not the output folder itself.
     */
    public static String getFolderPathOutputTemp(String folderNameOutput) {
        return SD_CARD_PATH + getFolderNameOutputTemp(folderNameOutput) + "/" + getFolderNameOutput(folderNameOutput) + "/";
    }

    /**
     * Example: "Job1" gives "Job1_temp_timesheet".
     */
    public static String getFolderNameOutputTimeSheetTemp(String folderNameOutput) {
        return getFolderNameOutput(folderNameOutput) + "_temp_timesheet";
    }

    /**
     * Same nesting as getFolderPathOutputTemp, but under the timesheet suffix, so "Job1" gives
     * SD_CARD_PATH + "Job1_temp_timesheet/Job1/". The temp folders for general output and for
     * timesheets therefore never share a directory.
     */
    public static String getFolderPathOutputTimeSheetTemp(String folderNameOutput) {
        return SD_CARD_PATH + getFolderNameOutputTimeSheetTemp(folderNameOutput) + "/" + getFolderNameOutput(folderNameOutput) + "/";
    }


}
