/*
 * Holds the string keys, codes, file paths and time spans that the app's components share. They
 * are grouped into nested holder classes, so callers write Constants.Group.NAME. Nothing here
 * keeps state. The only code is in the three Storage methods, which join a storage prefix with
 * fixed folder and file names. The values are contracts between the code that writes them and the
 * code that reads them: intent extras, broadcast actions, status codes and form codes. A value
 * changed here must still match whatever reads it.
 */
package com.lanmedex.sdp.util;

import java.io.File;

/**
 * Serves only as a namespace: it has no fields or methods of its own, only nested classes and one
 * enum.
 */
public class Constants {

    /**
     * Keys for values put on intents; the sender and the receiving screen must use the same key
     * for the get call to find the value.
     */
    public static final class IntentExtras {
        public static final String EXTRA_STOCK_MACHINE_PARAMS_JSON =  "stock_machine_params_json";
        public static final String EXTRA_CREATE_NEW_STOCK_MACHINE =  "create_new_stock_machine";
    }
    /**
     * Action names and extra keys for broadcasts between app components. The strings are bare, not
     * package-qualified, and a receiver matches on the exact text. Renaming a constant does no
     * harm, but changing its value breaks every sender or receiver still using the old text.
     */
    public static final class BroadCasts {
        /*
            BROADCAST FOR NATIVE ACTIVITIES
         */
        public static final String ACTION_TASK_TO_START = "action_task_to_start";

        /*
            BROADCAST FOR WEB VIEW ACTIVITIES
         */
        public static final String ACTION_ASSETS_ZIP_EXTRACTED = "action_assets_zip_extracted";
        public static final String ACTION_DASHBOARD_WEB_VIEW_LOAD_URL = "action_dashboard_web_view_load_url";
        public static final String ACTION_DASHBOARD_LOAD_URL = "action_dashboard_load_url";
        public static final String ACTION_DASHBOARD_LOAD_NFC = "action_dashboard_load_nfc";
        final public static String ACTION_DASHBOARD_WEB_VIEW_CALL_JS_FUNCTION = "action_dashboard_web_view_call_js_function";
        public static final String ACTION_RELOAD_DASHBOARD_WEB_VIEW = "action_reload_dashboard_web_view";

        /*
            SYNC BROADCAST
         */
        public static final String ACTION_SYNC_SHOW_PROGRESS_DIALOG = "action_sync_show_progress_dialog";
        public static final String ACTION_SYNC_SHOW_CUSTOM_DIALOG = "action_sync_show_error_dialog";
        public static final String ACTION_SYNC_SHOW_INFO_DIALOG = "action_sync_show_info_dialog";
        public static final String ACTION_SYNC_SHOW_CANCELABLE_PROGRESS_DIALOG = "action_sync_show_cancelable_progress_dialog";
        public static final String ACTION_SYNC_UPDATE_PROGRESS_DIALOG = "action_sync_update_progress_dialog";
        public static final String ACTION_SYNC_DISMISS_PROGRESS_DIALOG = "action_sync_dismiss_progress_dialog";
        public static final String ACTION_SYNC_UPDATE_DIALOG_MESSAGE = "action_sync_update_dialog_message";
        public static final String ACTION_SYNC_UPDATE_SECONDARY_PROGRESS = "action_sync_update_secondary_progress";
        public static final String ACTION_SYNC_TIME_OCCURRED = "action_sync_time_occurred";
        public static final String ACTION_SYNC_COMPLETED = "action_sync_completed";
        public static final String ACTION_SYNC_ERROR_OCCURRED = "action_sync_error_occurred";
        public static final String ACTION_LOCATION_TIME_OCCURRED = "action_location_time_occurred";
        public static final String ACTION_LOCATION_COMPLETED = "action_location_completed";

        /*
            Extra for sync broadcast
         */
        public static final String EXTRA_PROCESS_COUNT_STRING = "extra_process_count_string";
        /**
         * These keys are read alongside the sync actions above. Each progress value has its own
         * key, so a receiver reads each one separately and gets its own default when the sender
         * left it out.
         */
        public static final String EXTRA_MESSAGE = "extra_message";
        public static final String EXTRA_MAX_PROGRESS = "extra_max_progress";
        public static final String EXTRA_PROGRESS = "extra_progress";
        public static final String EXTRA_SECONDARY_PROGRESS = "extra_secondary_progress";
        public static final String EXTRA_LOG_MESSAGE = "extra_log_message";
        public static final String EXTRA_IS_CANCELABLE = "extra_is_cancelable";

        //URL TO LOAD
        public static final String EXTRA_URL = "extra_url";
        public static final String EXTRA_NFC = "extra_nfc";

        //SERVICE ACTION
        public static final String ACTION_DOWNLOAD_APK_COMPLETE = "download_apk_complete";
        public static final String ACTION_DOWNLOAD_APK = "download_apk";
        public static final String EXTRA_STRING_APK_DESTINATION = "apk_destination";


        //NOTIFICATION ACTION
        public static final String ACTION_NOTIFICATION_SERVICE_COMPLETED = "action_notification_service_completed";
        public static final String ACTION_NOTIFICATION_SERVICE_TIME_OCCURRED = "action_notification_service_time_occurred";
        public static final String ACTION_NOTIFICATION_ACKNOWLEDGE = "action_notification_acknowledge";
        public static final String ACTION_NOTIFICATION_DISMISS = "action_notification_dismiss";
        public static final String ACTION_NOTIFICATION_SNOOZE = "action_notification_snooze";

        //Extra for notification
        public static final String EXTRA_STRING_NOTIFICATION_ID = "notification_id";
        public static final String EXTRA_STRING_NOTIFICATION_TYPE = "notification_type";
        /**
         * EXTRA_STRING_TASK_ID and EXTRA_TASK_ID are different keys, so a task id put under one is
         * not found by a lookup with the other.
         */
        public static final String EXTRA_STRING_TASK_ID = "notification_task_id";
        public static final String EXTRA_TASK_ID = "extra_task_id";
        public static final String EXTRA_CUSTOMER_NO = "extra_customer_no";
        public static final String EXTRA_SYNC_TYPE = "extra_sync_resources";

        public static final String EXTRA_JOB_ID = "extra_job_id";

        //RESPONSE
        public static final String ACTION_SUPERVISOR_VERIFICATION_RESPONSE = "supervisor_verification_response_local";

        //EXTRA
        public static final String EXTRA_DRAWABLE_TYPE = "extra_drawable_type";
        public static final String EXTRA_SYNC_USER_INFO = "extra_sync_user_info";
        public static final String EXTRA_TITLE = "extra_title";
        public static final String EXTRA_IS_USER_INITIATED_SYNC = "extra_is_user_initiated_sync";
        public static final String EXTRA_SYNC_SELECTED_BRANCHELIST = "extra_sync_user_info";

    }


    /**
     * Base names that Storage reuses to build log folder and file names; changing one moves where
     * logs are written and read.
     */
    public static final class Core {
        public static final String SYNC_LOG = "SyncLog";
        public static final String DETAILED_SYNC_LOG = "DetailedSyncLog";
        public static final String LOGS = "Logs";
    }

    /**
     * Builds log locations by plain concatenation onto SdCardFilePaths.SD_CARD_PATH. No separator
     * is added after that prefix, so it must already end with one. With "/" as the separator, the
     * sync log becomes SD_CARD_PATH + "Logs/SyncLog.txt".
     */
    public static final class Storage {
        /**
         * File.separator is appended, so each folder name ends in the platform separator ("/" on
         * Android) and a file name can follow directly.
         */
        public static final String DIRECTORY_LOGS = Core.LOGS + File.separator;
        /**
         * A bare file name with no separator, meant to follow a folder that already ends in one.
         */
        public static final String FILE_SYNC_LOG = Core.SYNC_LOG + ".txt";
        public static final String DIRECTORY_DETAILED_SYNC_LOGS = Core.DETAILED_SYNC_LOG + File.separator;
        /**
         * Computed once when Storage is initialised, whereas the methods below concatenate again
         * on every call.
         */
        public static final String LOCATION_FILE_SYNC_LOG = SdCardFilePaths.SD_CARD_PATH + DIRECTORY_LOGS + FILE_SYNC_LOG;

        /**
         * Returns SD_CARD_PATH + "Logs/"; the trailing separator lets callers append a file name
         * directly.
         */
        public static String getFolderPathLogs() {
            String folderPath = SdCardFilePaths.SD_CARD_PATH + DIRECTORY_LOGS;
            return folderPath;
        }

        /**
         * Nests the detailed sync folder inside the logs folder, giving SD_CARD_PATH +
         * "Logs/DetailedSyncLog/".
         */
        public static String getFolderPathDetailedSyncLogs() {
            String folderPath = SdCardFilePaths.SD_CARD_PATH + DIRECTORY_LOGS + DIRECTORY_DETAILED_SYNC_LOGS;
            return folderPath;
        }

        /**
         * Appends ".txt", so callers pass the name without an extension: "abc" gives SD_CARD_PATH
         * + "Logs/DetailedSyncLog/abc.txt", while "abc.txt" would give "abc.txt.txt". A null name
         * becomes "null.txt" through string concatenation.
         */
        public static String getFilePathDetailedLogs(String fileName) {
            String filePath = SdCardFilePaths.SD_CARD_PATH + DIRECTORY_LOGS  + DIRECTORY_DETAILED_SYNC_LOGS + fileName +".txt";
            return filePath;
        }

    }


    /**
     * Fixed texts for sync log entries; anything searching logs for them must match the exact
     * wording, including case and spaces.
     */
    public static final class Sync {
        public static final String LOG_LOW_STORAGE_TAG = "low storage";
        public static final String LOG_DOWNLOADING_CANCELED_TAG = "user canceled downloading";
    }

    public static final class QueryString {
        public static final String lANGUAGE_PARAMETER = "language";
    }
    /**
     * Status codes held as the numeric strings "1" to "23", one per constant, all distinct.
     * Compare them with equals, not ==. Don't sort them as text, because "10" sorts before "2";
     * Integer.parseInt gives the numeric order.
     */
    public static final class StatusID {
        public static final String UNASSIGNED = "1";
        public static final String ASSIGNED = "2";
        public static final String DELETED = "3";
        public static final String FOR_REVIEW = "4";
        public static final String NO_REPORT_REQUIRED = "5";
        public static final String DRAFT = "6";
        public static final String FINALISED = "7";
        public static final String ADHOC_FOR_REVIEW = "8";
        public static final String ADHOC_DRAFT = "9";
        public static final String RETURNED = "10";
        public static final String FOR_ESTIMATION = "11";
        public static final String FOR_CSSR_FOLLOW_UP = "12";
        public static final String FOR_RENTAL_REVIEW = "13";
        public static final String CLOSED = "14";
        public static final String TO_FLEET_MANAGER = "15";
        public static final String TO_BUSINESS_MANAGER = "16";
        public static final String TO_PLANNER = "17";
        public static final String TO_LOGISTICS_ADMIN = "18";
        public static final String TO_TRANSPORT_SUPPLIER = "19";
        public static final String TO_SALES_ADMIN = "20";
        public static final String TO_TECHNICIAN = "21";
        public static final String TO_REGIONAL_TECH = "22";
        public static final String TO_NATIONAL_ESTIMATOR = "23";
    }

    /**
     * Capitalised labels; equals is case-sensitive, so "online" does not match ONLINE.
     */
    public static final class ConnectionStatus {
        public static final String ONLINE = "Online";
        public static final String OFFLINE = "Offline";
    }

    /**
     * valueOf accepts only the exact upper-case names KMC and KAL and throws
     * IllegalArgumentException for anything else, including lower case.
     */
    public enum UserDomain {
        KMC, KAL
    }

    public static final class Configurations {
        /**
         * DEFAULT_LOCALE holds the same code as ENGLISH_LOCALE, so the default resolves to
         * English.
         */
        public static final String DEFAULT_LOCALE = "en";
        public static final String ENGLISH_LOCALE = "en";
        public static final String FRENCH_LOCALE = "fr";
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms.
         */
        public static final long LAST_TWENTYFOUR_HOURS_MILISECONDS = 86400000;
        /**
         * 14 × 3,600,000 = 50,400,000 ms.
         */
        public static final long LAST_FOURTEEN_HOURS_MILISECONDS = 50400000;
        /**
         * 18 × 86,400,000 = 1,555,200,000 ms. It would fit in an int, but being long it keeps sums
         * with millisecond timestamps in long arithmetic.
         */
        public static final long LAST_EIGHTEEN_DAYS_MILISECONDS = 1555200000;
        /**
         * 1 × 60 × 1000 × 15 = 900,000 ms, or fifteen minutes. The product is computed in int,
         * which holds it, and is then widened to long.
         */
        public static final long NOTIFICATION_INTERVAL = 1 * 60 * 1000 * 15;
        /**
         * 1 × 60 × 1000 × 30 = 1,800,000 ms, or thirty minutes.
         */
        public static final long SYNC_INTERVAL = 1 * 60 * 1000 * 30;
        /**
         * The same fifteen minutes as NOTIFICATION_INTERVAL, but a separate constant, so changing
         * one leaves the other unchanged.
         */
        public static final long LOCATION_SYNC_INTERVAL = 1 * 60 * 1000 * 15;
        /**
         * The start (16:00) is later than the end (8:00), so the span runs past midnight: from
         * 16:00 to 8:00 the next day, sixteen hours. A plain start ≤ t ≤ end test is never true
         * for these two values.
         */
        public static final String SYNC_INTERVAL_START = "16:00:00";
        public static final String SYNC_INTERVAL_END = "8:00:00";
        /**
         * HH is the 24-hour field (0–23), which is what lets "16:00:00" be read as an afternoon
         * time.
         */
        public static final String SYNC_INTERVAL_START_END_FORMAT = "HH:mm:ss";
        /**
         * FileEncryption passes this to DESKeySpec as the pass phrase for both encrypting and
         * decrypting. Changing it leaves files encrypted under the old value unreadable.
         * DESKeySpec takes the key from the first 8 bytes, so the value must be at least 8 bytes
         * long.
         */
        public static final String ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
    }

    /**
     * Form codes, one per form kind. Each is two upper-case letters and no two are equal, so a
     * code points to one kind only. A new form needs a code not already listed here.
     */
    public static final class FormsPrefix {
        public static final String JSEA = "JS";
        public static final String FINAL_INSPECTION = "FI";
        public static final String RECEIVING_INSPECTION = "PR";
        public static final String KOWA_REGISTRATION = "KS";
        public static final String PM_CHECKS = "PM";
        public static final String CONDITION_REPORT = "CR";
        public static final String MINING_AUTOMATION = "MR";
        public static final String DOZER_TRACK_CHECKS = "DC";
        public static final String TECHNICAL_SUPPORT_REQUEST = "TR";
        public static final String PDI_FINAL_INSPECTION = "PF";
        public static final String TIME_SHEET = "TS";
        public static final String RENTAL_ATTACHMENT_DELIVERY = "DA";
        public static final String RENTAL_ATTACHMENT_RECEIVING = "RA";
        public static final String RENTAL_DELIVERY = "RD";
        public static final String RENTAL_RECEIVING = "RR";
        public static final String TRANSPORT_BOOKING = "PT";
        public static final String PM_CLINIC = "PC";
        public static final String TAKE_FIVE = "SS";
        public static final String INSPECTION_FORM = "IF";
        public static final String REMAN_INSTALLATION = "RN";
        public static final String REMAN_RETURN = "RT";
        public static final String MINING_UNDERCARRIAGE_INSPECTION = "MU";
        public static final String STOCK_MACHINE = "ST";
        public static final String VEHICLE_PRE_START = "MA";
        public static final String TSI = "TI";
        public static final String WARRANTY_TSI = "WT";
        public static final String DC_START_SAFE = "DS";

        public static final String NEW_MACHINE = "NM";
        public static final String JOURNEY_PLAN_MANAGEMENT = "JP";
    }
    /**
     * Form type identifiers in a different style from FormsPrefix (mixed case, hyphens), so the
     * two sets are not interchangeable. For DC_START_SAFE, the prefix is "DS" but the type is
     * "DC-SS". Matching is case-sensitive, as with "Kowa" and "StockMachine".
     */
    public static final class FormType {
        public static final String KMC_INSPECTION = "kmc-insp";
        public static final String REMAN_INST = "reman-inst";
        public static final String DC_START_SAFE = "DC-SS";
        public static final String KOWA_REGISTRATION = "Kowa";
        public static final String RENTAL_ATTACHMENT_DELIVERY = "attachment-delivery";
        public static final String RENTAL_ATTACHMENT_RECEIVING = "attachment-receiving";
        public static final String REMAN_RETURN = "reman-ret";
        public static final String STOCK_MACHINE = "StockMachine";

    }
    /**
     * A separate status scale from StatusID. Its "1" to "3" are the same strings as
     * StatusID.UNASSIGNED to DELETED, so a value only has meaning together with the set it came
     * from.
     */
    public static final class TechCalendarStatusID {
        public static final String NEW = "1";
        public static final String IN_PROGRESS = "2";
        public static final String COMPLETED = "3";
    }

    /**
     * Lower-case action words; comparisons must use the exact text.
     */
    public static final class NotificationAction {
        public static final String SNOOZE = "snooze";
        public static final String DISMISS = "dismiss";
    }

}
