/*
 * Turns server timesheet JSON into nested TimesheetModel, TimeLogs and TimeLogNotes objects, moves
 * sign-off signature images into a timesheet's folder, and filters the JSON text files myTime.txt,
 * AddTimeSheet.txt and jobsRoute.txt from the output folder by case or job number. The three file
 * readers are static, catch every Throwable and fall back to the string "[]". The model classes
 * are inner, non-static classes, so creating them needs a MyTimeSheet instance; getMyTimeSheetJson
 * is an instance method and uses its own. getEndDateTimeForComparison produces a "dd/MM/yyyy
 * HH:mm" string, the same layout isTimeSheetOldEnough parses.
 */
package com.lanmedex.sdp.Models;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.CommonSort;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTimeSheet {

    /**
     * Maps timesheet status codes to display names; the same table names both a timesheet's status
     * and each time log's status, e.g. "4" gives "Approved".
     */
    private static final String TIMESHEET_STATUS = "{\"1\":\"In Progress\",\"2\":\"Submitted\",\"3\":\"Reviewed\",\"4\":\"Approved\"}";
    private static final String TAG = "INSIDE_MY_TIME";

    /**
     * Returns the text "true" when any branch in the user's BranchID array equals, ignoring case,
     * any entry of TimesheetEnabledBranches, and "false" otherwise. Example: BranchID ["12","7"]
     * and enabled ["7"] match at m=1, n=0, giving "true". An empty array on either side skips the
     * loops and leaves "false". Any failure while reading the user JSON or its arrays is logged
     * and also yields "false", so callers compare the string rather than expect an exception.
     */
    public static String getTimesheetItemsCheck(Context context) {

        String isTimeSheetItemsOnline = "false";

        try {


            JSONArray userBranchIDs = Common.getJsonArray(Common.getUserJsonObject(context), "BranchID");

            JSONArray userTimesheetBranchIDs = Common.getJsonArray(Common.getUserJsonObject(context), "TimesheetEnabledBranches");

            // The labelled block lets a single break leave both nested loops on the first match,
            // since nothing further can change the result.
            main:
            {

                for (int m = 0; m < userBranchIDs.length(); m++) {

                    for (int n = 0; n < userTimesheetBranchIDs.length(); n++) {


                        if (userBranchIDs.getString(m).equalsIgnoreCase(userTimesheetBranchIDs.getString(n))) {

                            isTimeSheetItemsOnline = "true";


                            break main;

                        }


                    }


                }


            }


        } catch (Throwable e) {

            // The result starts as "false" and only changes on a match, so an error before any
            // match reports timesheets as not enabled.
            Log.d(TAG, "getTimesheetItemsCheck: " + ExceptionHandler.getExceptionString(e));

        }


        return isTimeSheetItemsOnline;


    }

    /**
     * Builds a TimesheetModel from one server timesheet object. Scalar fields are copied as
     * strings through Common.getString, the nested Equipment, Model and Branch objects are reduced
     * to their Name, signatures become fixed file names, and each entry of the TimeLogs array
     * becomes a TimeLogs object carrying its TimeLogNotes. A non-object element in TimeLogs or
     * TimeLogNotes makes getJSONObject throw, and the exception reaches the caller.
     */
    public TimesheetModel getMyTimeSheetJson(JSONObject childJsonObj) throws Throwable {

        String timesheetName = "";

        JSONObject timesheetJsnObjTemp = new JSONObject();

        // Parsed once per call and reused for the timesheet and every time log status lookup.
        JSONObject timesheetStatusJsnObj = new JSONObject(TIMESHEET_STATUS);

        TimesheetModel timesheetModel = new TimesheetModel();
        timesheetModel.ID = Common.getString(childJsonObj, "ID");
        timesheetModel.EmployeeNumber = Common.getString(childJsonObj, "EmployeeNumber");
        timesheetModel.EmployeeName = Common.getString(childJsonObj, "EmployeeName");
        timesheetModel.Date = Common.convertDateToStandardFormat(Common.getString(childJsonObj, "Date"));
        timesheetModel.CaseNo = Common.getString(childJsonObj, "CaseNo");
        timesheetModel.CaseDesc = Common.getString(childJsonObj, "CaseDesc");
        timesheetModel.Customer = Common.getString(childJsonObj, "Customer");
        timesheetModel.Location = Common.getString(childJsonObj, "Location");
        timesheetModel.Serial = Common.getString(childJsonObj, "Serial");
        timesheetModel.EngineSerial = Common.getString(childJsonObj, "EngineSerial");
        timesheetModel.PlantNum = Common.getString(childJsonObj, "PlantNum");
        timesheetModel.SMR = Common.getString(childJsonObj, "SMR");
        timesheetModel.PartsReqCrediting = Common.getString(childJsonObj, "PartsReqCrediting");
        timesheetModel.PartsCreditComments = Common.getString(childJsonObj, "PartsCreditComments");
        timesheetModel.JobFinished = Common.getString(childJsonObj, "JobFinished");
        timesheetModel.TimeSheetStatus = Common.getString(childJsonObj, "TimeSheetStatus");
        // The raw status code is used as the key into the status table, so "2" yields "Submitted".
        timesheetModel.TimeSheetStatusName = Common.getString(timesheetStatusJsnObj, Common.getString(childJsonObj, "TimeSheetStatus"));
        timesheetModel.JobID = Common.getString(childJsonObj, "JobID");


        timesheetModel.EquipmentID = Common.getString(childJsonObj, "EquipmentID");

        // The temporary object and name variables are reused for Equipment, Model and Branch; each
        // model field receives only the nested object's Name.
        timesheetJsnObjTemp = Common.getJsonObject(childJsonObj, "Equipment");
        timesheetName = Common.getString(timesheetJsnObjTemp, "Name");
        timesheetModel.Equipment = timesheetName;


        timesheetModel.ModelID = Common.getString(childJsonObj, "ModelID");

        timesheetJsnObjTemp = Common.getJsonObject(childJsonObj, "Model");
        timesheetName = Common.getString(timesheetJsnObjTemp, "Name");
        timesheetModel.Model = timesheetName;


        timesheetModel.JobListID = Common.getString(childJsonObj, "JobListID");
        timesheetModel.Clockin = Common.getString(childJsonObj, "Clockin");
        timesheetModel.Clockout = Common.getString(childJsonObj, "Clockout");


        timesheetModel.IsFieldUser = Common.getString(childJsonObj, "IsFieldUser");
        timesheetModel.ModifiedDate = Common.getString(childJsonObj, "ModifiedDate");

        // ModifiedDate and Online_ModifiedDate both start from the same server ModifiedDate value.
        timesheetModel.Online_ModifiedDate = Common.getString(childJsonObj, "ModifiedDate");

        timesheetModel.CreatedDate = Common.getString(childJsonObj, "CreatedDate");
        timesheetModel.T5 = Common.getString(childJsonObj, "T5");
        timesheetModel.SignDate = Common.getString(childJsonObj, "SignDate");
        timesheetModel.IsForcedClockOut = Common.getString(childJsonObj, "IsForcedClockOut");
        timesheetModel.BranchID = Common.getString(childJsonObj, "BranchID");


        timesheetJsnObjTemp = Common.getJsonObject(childJsonObj, "Branch");
        timesheetName = Common.getString(timesheetJsnObjTemp, "Name");
        timesheetModel.Branch = timesheetName;


        timesheetModel.TimeZoneOffset = Common.getString(childJsonObj, "TimeZoneOffset");
        timesheetModel.ModelOther = Common.getString(childJsonObj, "ModelOther");
        timesheetModel.Allowance = Common.getString(childJsonObj, "Allowance");
        timesheetModel.SignOff_CustomerName = Common.getString(childJsonObj, "SignOff_CustomerName");


        String jsonSignatureName = "";


        // The signature data itself is not kept: any non-empty CustomerSign becomes the file name
        // "TS_CustomerSign.png", and an empty one stays empty. getRequiredJsonTimeSheetObject
        // later branches on this empty or non-empty value.
        if (!Common.getString(childJsonObj, "CustomerSign").isEmpty()) {

            jsonSignatureName = "TS_CustomerSign.png";

            timesheetModel.CustomerSign = jsonSignatureName;


        } else {

            jsonSignatureName = "";

            timesheetModel.CustomerSign = jsonSignatureName;

        }


        // Same rule for the technician: a non-empty value becomes "TS_TechnicianSign.png", an
        // empty one stays empty.
        if (!Common.getString(childJsonObj, "TechnicianSign").isEmpty()) {

            jsonSignatureName = "TS_TechnicianSign.png";

            timesheetModel.TechnicianSign = jsonSignatureName;

        } else {

            jsonSignatureName = "";

            timesheetModel.TechnicianSign = jsonSignatureName;


        }


        JSONArray timeLogsJsonArr = Common.getJsonArrayFromJsonObect(childJsonObj, "TimeLogs");

        ArrayList<TimeLogs> timeLogsArrList = new ArrayList<>();


        // Time logs keep the server array order; each is fully built, notes included, before it is
        // added to the list.
        for (int j = 0; j < timeLogsJsonArr.length(); j++) {

            TimeLogs timeLogsModel = new TimeLogs();

            JSONObject timeLogsJsonObj = timeLogsJsonArr.getJSONObject(j);
            timeLogsModel.ID = Common.getString(timeLogsJsonObj, "ID");
            timeLogsModel.TimesheetID = Common.getString(timeLogsJsonObj, "TimesheetID");
            timeLogsModel.Date = Common.convertDateToStandardFormat(Common.getString(timeLogsJsonObj, "Date"));
            // Start and end times, and the two original times below, are reformatted to "HH:mm" by
            // Common.getTimeInProvidedFormat.
            timeLogsModel.StartTime = Common.getTimeInProvidedFormat(Common.getString(timeLogsJsonObj, "StartTime"), "HH:mm");
            timeLogsModel.EndTime = Common.getTimeInProvidedFormat(Common.getString(timeLogsJsonObj, "EndTime"), "HH:mm");
            timeLogsModel.Travelling = Common.getString(timeLogsJsonObj, "Travelling");

            timeLogsModel.TravellingDistance = Common.getString(timeLogsJsonObj, "TravellingDistance");
            timeLogsModel.Consumables = Common.getString(timeLogsJsonObj, "Consumables");


            timeLogsModel.Approved = Common.getString(timeLogsJsonObj, "Approved");
            timeLogsModel.OriginalStartTime = Common.getTimeInProvidedFormat(Common.getString(timeLogsJsonObj, "OriginalStartTime"), "HH:mm");
            timeLogsModel.OriginalEndTime = Common.getTimeInProvidedFormat(Common.getString(timeLogsJsonObj, "OriginalEndTime"), "HH:mm");
            timeLogsModel.ExceptionMessage = Common.getString(timeLogsJsonObj, "ExceptionMessage");
            timeLogsModel.TimeLogStatus = Common.getString(timeLogsJsonObj, "TimeLogStatus");


            // Time logs share the timesheet status table, so a TimeLogStatus of "1" is named "In
            // Progress".
            timeLogsModel.TimeLogStatusName = Common.getString(timesheetStatusJsnObj, Common.getString(timeLogsJsonObj, "TimeLogStatus"));
            timeLogsModel.CreatedDate = Common.getString(timeLogsJsonObj, "CreatedDate");
            timeLogsModel.CreatedBy = Common.getString(timeLogsJsonObj, "CreatedBy");
            timeLogsModel.ModifiedBy = Common.getString(timeLogsJsonObj, "ModifiedBy");
            timeLogsModel.ModifiedDate = Common.getString(timeLogsJsonObj, "ModifiedDate");
            timeLogsModel.FromSupLH = Common.getString(timeLogsJsonObj, "FromSupLH");
            timeLogsModel.SupLHNumber = Common.getString(timeLogsJsonObj, "SupLHNumber");
            timeLogsModel.IsForcedClockOut = Common.getString(timeLogsJsonObj, "IsForcedClockOut");
            timeLogsModel.HasConsumables = Common.getString(timeLogsJsonObj, "HasConsumables");



            /*
              WWWWW : List containing of timelogNotes

             */

            JSONArray timelogNotesJsonArr = new JSONArray();
            timelogNotesJsonArr = Common.getJsonArray(timeLogsJsonObj, "TimeLogNotes");


            ArrayList<TimeLogNotes> timelogNotesModelARR = new ArrayList<>();


            for (int y = 0; y < timelogNotesJsonArr.length(); y++) {

                JSONObject timelogjsonObj = timelogNotesJsonArr.getJSONObject(y);
                TimeLogNotes timelogNotesModel = new TimeLogNotes();
                timelogNotesModel.ID = Common.getString(timelogjsonObj, "ID");
                timelogNotesModel.TimeLogID = Common.getString(timelogjsonObj, "TimeLogID");
                timelogNotesModel.Notes = Common.getString(timelogjsonObj, "Notes");
                timelogNotesModel.Approved = Common.getString(timelogjsonObj, "Approved");
                // An empty IsAdditional defaults to "true"; any other value, such as "false", is
                // kept as sent.
                timelogNotesModel.IsAdditional = Common.getString(timelogjsonObj, "IsAdditional").isEmpty() ? "true" : Common.getString(timelogjsonObj, "IsAdditional");
                timelogNotesModelARR.add(timelogNotesModel);

            }


            //  WWWWW : It is complete List containing of timelogNotes we set inside timeLog

            timeLogsModel.TimeLogNotes = timelogNotesModelARR;
            /// WWWWW : Add the time log to the list of time logs

            timeLogsArrList.add(timeLogsModel);


        }

        //WWWWW :Add Complete array List of Timelog to timeSheet


        timesheetModel.TimeLogs = timeLogsArrList;
        // A freshly parsed server timesheet is marked "No" in Updated.
        timesheetModel.Updated = "No";

        return timesheetModel;

    }


    /**
     * Resolves the two sign-off signatures for a timesheet, mutating and returning the same
     * object. For each signature whose field is non-empty, a fixed JPEG in
     * SD_CARD_TEMP_PATH/tempSignoff/ is looked up; if present it is copied to the timesheet's
     * Signature folder under the .png name and the field is set to that name, otherwise the field
     * is cleared. An empty field stays empty and no file is touched.
     */
    public TimesheetModel getRequiredJsonTimeSheetObject(String path, TimesheetModel timeSheetitemObj) throws Throwable {
        /*************** Signoff signatures **********************/
        String localSDPpath = path;
        String CaseNo = timeSheetitemObj.CaseNo;
        String TimesheetID = timeSheetitemObj.ID;
        // The timesheet folder is the temp timesheet output folder plus
        // IndividualTimeSheets/<CaseNo>/<ID>; with CaseNo "C1" and ID "42" the customer signature
        // target ends in IndividualTimeSheets/C1/42/Signature/TS_CustomerSign.png.
        String tsFolderPath = SdCardFilePaths.getFolderPathOutputTimeSheetTemp(localSDPpath) + "IndividualTimeSheets/" + CaseNo + "/" + TimesheetID;
        String customerSignPath = timeSheetitemObj.CustomerSign;
        String technicianSignPath = timeSheetitemObj.TechnicianSign;
        String customerSignNee = tsFolderPath + "/Signature/TS_CustomerSign.png";
        String technicianSignNee = tsFolderPath + "/Signature/TS_TechnicianSign.png";
        String tempSignFile = "";
        if (customerSignPath.isEmpty()) {
            timeSheetitemObj.CustomerSign = "";
        } else {
            // The temp file name contains neither case nor timesheet, so whichever customer
            // signature sits in tempSignoff when this runs is the one used.
            tempSignFile = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempSignoff/" + "TS_CustomerSign.jpeg";
            // check if the files are exist in new temp folder or not.
            // If not, upload blank.
            if (FileUtil.isFileExist(tempSignFile)) {
                timeSheetitemObj.CustomerSign = "TS_CustomerSign.png";
                // A copy failure propagates to the caller, since the method declares throws
                // Throwable.
                FileUtil.copyFile(tempSignFile, customerSignNee);
            } else {
                timeSheetitemObj.CustomerSign = "";
            }
        }

        if (technicianSignPath.isEmpty()) {
            timeSheetitemObj.TechnicianSign = "";
        } else {
            // The technician signature follows the same fixed-name lookup in tempSignoff.
            tempSignFile = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempSignoff/" + "TS_TechnicianSign.jpeg";
            // check if the files are exist in new temp folder or not.
            // If not, upload blank.
            if (FileUtil.isFileExist(tempSignFile)) {
                timeSheetitemObj.TechnicianSign = "TS_TechnicianSign.png";
                FileUtil.copyFile(tempSignFile, technicianSignNee);
            } else {
                timeSheetitemObj.TechnicianSign = "";
            }
        }
        /***************End code work on signoff signatures**********************/
        return timeSheetitemObj;
    }


    /**
     * Converts the table built by MyTimeDataTableModel.getMyTimeDataTable into an org.json
     * JSONArray by serialising it with Gson and parsing the text back. The JSONArray constructor
     * throws if the Gson output is not JSON array text, and that exception reaches the caller.
     */
    public static JSONArray MyTimeDataTableJson(Context context, String offsetTime) throws Throwable {

        String MyTimeDataTableJSON = "";

        MyTimeDataTableModel myTimeDataTableModel = new MyTimeDataTableModel();

        MyTimeDataTableJSON = new Gson().toJson(myTimeDataTableModel.getMyTimeDataTable(context, offsetTime));

        JSONArray MyTimeDataTableJsonArr = new JSONArray(MyTimeDataTableJSON);

        return MyTimeDataTableJsonArr;
    }


    /**
     * @param previousTimeSheetEndTime Original End time of timeSheet entry, in "dd/MM/yyyy HH:mm"
     * @param dateGMTMinusToLocalMilli Milliseconds subtracted from the current time before comparing
     * @return true when the end time lies before the current time minus the given milliseconds
     */
    public static boolean isTimeSheetOldEnough(String previousTimeSheetEndTime, long dateGMTMinusToLocalMilli) {

        boolean isNeededToBackUp = false;

        try {

            Calendar calendar = Calendar.getInstance();

            final String dateFormat = "dd/MM/yyyy HH:mm"; // WWWW : For Comparing Time Format Must be same

            SimpleDateFormat sdf = Common.getSimpleDateFormatInstance(dateFormat);

            // This branch only writes a log line and has no effect on the result.
            if (previousTimeSheetEndTime.contains("19") && dateGMTMinusToLocalMilli == 1555200000L) {

                Log.d(TAG, "isTimeSheetOldEnough: ");

            }


            // Moves the reference moment back by the given offset; with 0 the comparison is
            // against the current time.
            calendar.setTimeInMillis(calendar.getTimeInMillis() - dateGMTMinusToLocalMilli);

            // 1555200000 ms (18 days) means the comparison ignores the time of day
            if (dateGMTMinusToLocalMilli == 1555200000L) {

                // WWWW : For Comparing date  without time we need to set time to zero

                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

            }


            // The reference moment is formatted and parsed with the same pattern, so both dates
            // are cut to whole minutes. Example: a reference of 10:30:45 becomes 10:30, and an end
            // time of 10:30 on the same day is not before it, so the result is false.
            String current_date = sdf.format(calendar.getTime());


            // A string that does not match "dd/MM/yyyy HH:mm", such as a date without a time,
            // makes parse throw, and the catch returns false.
            Date nDate = sdf.parse(previousTimeSheetEndTime);
            Date cDate = sdf.parse(current_date);

            Log.d(TAG, "isTimeSheetOldEnough: Now: " + cDate.toString());
            Log.d(TAG, "isTimeSheetOldEnough: End Time  " + nDate.toString());


            // Strictly before: an end time in the same minute as the reference gives false.
            isNeededToBackUp = nDate.before(cDate);

        } catch (Throwable throwable) {

            throwable.printStackTrace();
            Log.d(TAG, "isNeedToMoveBackUp: " + ExceptionHandler.getExceptionString(throwable));

            isNeededToBackUp = false;
        }

        return isNeededToBackUp;

    }

    /**
     * @param previousTimeSheetEndDate End Date of TimeSheet in Yesterdays date format
     * @param previousTimeSheetStartTime Start Time of TimeSheet
     * @param previousTimeSheetEndTime End Time of TimeSheet
     * @return End Date so that compare the Date Only for those dates whose start and end dates are miss matching
     * <p>
     * Example:
     * Start Time = 06/06/2017 14:00
     * End Time = 07/06/2017 02:00
     * Then:
     * Return: 07/06/2017 Only
     * <p>
     * If start and end time is matching then it will return the default end date time.
     */
    public static String getEndDateTimeForComparison(String previousTimeSheetEndDate, String previousTimeSheetStartTime, String previousTimeSheetEndTime) {

        // Returned unchanged when any of the three strings fails to parse: the end date and end
        // time joined by a space.
        String endDateTime = previousTimeSheetEndDate + " " + previousTimeSheetEndTime;

        try {

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateSDF = Common.getSimpleDateFormatInstance("dd/MM/yyyy");
            SimpleDateFormat timeSDF = Common.getSimpleDateFormatInstance("HH:mm");


            // startDate holds the parsed end date argument, the base the result is built from.
            Date startDate = dateSDF.parse(previousTimeSheetEndDate);
            Date startTime = timeSDF.parse(previousTimeSheetStartTime);
            Date endTime = timeSDF.parse(previousTimeSheetEndTime);

            calendar.setTime(startDate);

            // An end time earlier than the start time is treated as crossing midnight, so one day
            // is added. Example: end date D, start 22:00 and end 01:00 give D plus one day and "
            // 01:00"; start 08:00 and end 17:00 keep D. Equal times add nothing. Calendar.add
            // carries the day across month and year ends.
            if (endTime.before(startTime)) {

                calendar.add(Calendar.DATE, 1);

                Log.d(TAG, "getEndDateTimeForComparison: End Time: " + previousTimeSheetEndTime + " is Before then Start Time: " + previousTimeSheetStartTime);
                Log.d(TAG, "getEndDateTimeForComparison: Previous Date End Time: " + previousTimeSheetEndDate + " " + previousTimeSheetEndTime);

            }

            String requiredEndDate = dateSDF.format(calendar.getTime());

            Log.d(TAG, "getEndDateTimeForComparison: Required Date End Time: " + requiredEndDate + " " + previousTimeSheetEndTime);

            endDateTime = requiredEndDate + " " + previousTimeSheetEndTime;


        } catch (Throwable throwable) {

            throwable.printStackTrace();
            Log.d(TAG, "getEndDateTimeForComparison: " + ExceptionHandler.getExceptionString(throwable));

        }

        return endDateTime;

    }


    /**
     *  1. Method used for JobsCases to Get End Time of Last TimeSheet CaseNo Base between startBTN and endBTN
     * @param localSDPPath
     * @param CaseNo
     * @return Get all timeSheets from the file myTime.txt for JobsCases
     */
    public static String getMyTimeSheets(String localSDPPath, String CaseNo) {

        // Reads myTime.txt from the output folder and returns, as JSON text, the entries whose
        // CaseNo, trimmed, equals the given CaseNo ignoring case. Only the stored value is
        // trimmed, so a CaseNo argument with surrounding spaces matches nothing. Two or more
        // matches go through CommonSort in descending ModifiedDate order; zero or one are returned
        // as they are. Any failure yields "[]".
        String resultMyTime ="[]";

        try {

            String filePath = SdCardFilePaths.getFolderPathOutput(localSDPPath);

            JSONArray myTimeChildJsonArr = FileUtil.readJsonFile(filePath, "myTime.txt");
            JSONArray temparray = new JSONArray();
            String CaseNoTemp = null;
            for (int i = 0; i < myTimeChildJsonArr.length(); i++) {


                // JSON null entries are skipped rather than read as objects.
                if (!myTimeChildJsonArr.isNull(i)) {

                    JSONObject jsonElement = myTimeChildJsonArr.getJSONObject(i);

                    // getString throws when an entry lacks CaseNo, which ends the whole scan and
                    // returns "[]" instead of the matches found so far.
                    CaseNoTemp = jsonElement.getString("CaseNo").trim();

                    if (CaseNoTemp.equalsIgnoreCase(CaseNo)) {

                        temparray.put(jsonElement);

                    }

                }
            }

            // Sorting is only applied when there is more than one match.
            if (temparray.length()>1)
                resultMyTime = CommonSort.applySorting(temparray, "ModifiedDate", "yyyy-MM-dd'T'HH:mm:ss", CommonSort.SORTING.DESCENDING);
            else
                resultMyTime = temparray.toString();

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return resultMyTime;
    }


    /**
     *  2.Method used for JobsCases to Get Date default & END TIME-END DATE TIME of Last TimeSheet from the file AddTimeSheet.txt for JobsCases
     * @param localSDPPath
     * @param CaseNo
     * @return  getAddTimeSheets from the TimeSheetById  Corresponding to JobsCases
     */
    public static String getDataFromJobListCases(String localSDPPath, String CaseNo) {

        // Same filter as getMyTimeSheets but over AddTimeSheet.txt and the CaseNumber key, with no
        // sorting, so matches stay in file order. A missing CaseNumber in any entry, or any read
        // failure, makes the result "[]".
        String resultMyTime = "[]";

        try {

            String filePath = SdCardFilePaths.getFolderPathOutput(localSDPPath);

            JSONArray myTimeChildJsonArr = FileUtil.readJsonFile(filePath, "AddTimeSheet.txt");
            JSONArray temparray = new JSONArray();
            String tSIDTemp = null;
            for (int i = 0; i < myTimeChildJsonArr.length(); i++) {


                if (!myTimeChildJsonArr.isNull(i)) {

                    JSONObject jsonElement = myTimeChildJsonArr.getJSONObject(i);
                    tSIDTemp = jsonElement.getString("CaseNumber").trim();

                    if (tSIDTemp.equalsIgnoreCase(CaseNo)) {

                        temparray.put(jsonElement);


                    }

                }
            }

            resultMyTime = temparray.toString() ;


        } catch (Throwable e) {
            e.printStackTrace();
        }

        return resultMyTime;
    }

    /**
     3. Method used for add new TimeSheet to Get the Routes for particular JobNum from
    jobsRoute.txt
     @param localSDPPath
    @param JobNum
       @return JSON array of the matching routes
     */
    public static String getDataFromJobsRouteTextFile(String localSDPPath, String JobNum) {

        // Reads jobsRoute.txt through Gson into JobRoute objects and returns, re-serialised with
        // Gson, those whose JobNo equals JobNum ignoring case; no match serialises the empty list
        // as "[]". Null array elements are skipped, and any failure during reading, parsing or
        // matching also returns "[]".
        ArrayList<JobRoute> jsonJobsRouteList = new ArrayList<>();

        try {
            String jsonJobsRoutesString = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(localSDPPath), "jobsRoute.txt").toString();


            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // JobRoute objects instead of generic maps.
            Type jobsRouterListType = new TypeToken<ArrayList<JobRoute>>() {
            }.getType();
            ArrayList<JobRoute> allJobsRouteList = gson.fromJson(jsonJobsRoutesString, jobsRouterListType);
            for (JobRoute jsonJobsRouteObject2 : allJobsRouteList) {
                if (jsonJobsRouteObject2 != null) {

                    // equalsIgnoreCase is called on the stored JobNo, so a route with a null JobNo
                    // throws here and the method returns "[]" from the catch.
                    if (jsonJobsRouteObject2.JobNo.equalsIgnoreCase(JobNum)) {
                        jsonJobsRouteList.add(jsonJobsRouteObject2);

                    }
                }

            }


            String result = gson.toJson(jsonJobsRouteList);


            return result;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "[]";
    }


    /**
     * Route of a job, as read from jobsRoute.txt
     */
    public class JobRoute {

        public String ID = "";

        /**
         * The key getDataFromJobsRouteTextFile matches, case-insensitively, against the requested
         * job number.
         */
        public String JobNo = "";
        public String RouteHours = "";

        public String Route = "";
        public String DescriptionEN = "";
    }


    /**
     * One time log of a timesheet; getMyTimeSheetJson stores StartTime, EndTime and the two
     * original times as "HH:mm" strings and fills TimeLogStatusName from the status table.
     */
    public class TimeLogs {

        public String ID = "";
        public String TimesheetID = "";
        public String Date = "";
        public String StartTime = "";
        public String EndTime = "";
        public String Travelling = "";
        public String TravellingDistance = "";
        public String Consumables = "";
        public String Approved = "";
        public String OriginalStartTime = "";
        public String OriginalEndTime = "";
        public String ExceptionMessage = "";
        public String TimeLogStatus = "";
        public String TimeLogStatusName = "";
        public String CreatedDate = "";
        public String CreatedBy = "";
        public String ModifiedBy = "";
        public String ModifiedDate = "";
        public String FromSupLH = "";
        public String SupLHNumber = "";
        public String IsForcedClockOut = "";
        public String HasConsumables = "";
        public String HasException = "";
        /**
         * Starts empty; getMyTimeSheetJson replaces it with the parsed notes list.
         */
        public ArrayList<TimeLogNotes> TimeLogNotes = new ArrayList<>();

    }

    /**
     * Note attached to a time log, built in getMyTimeSheetJson from one TimeLogNotes element.
     */
    public class TimeLogNotes {

        public String ID = "";
        public String TimeLogID = "";
        public String Notes = "";
        public String Approved = "";
        public String IsAdditional = "";

    }

    /**
     * Every field defaults to "", so unset fields read as empty strings rather than null.
     * getMyTimeSheetJson sets the fields up to and including Updated; isCaseNoChanged and the ones
     * after it keep their defaults there.
     */
    public class TimesheetModel {

        public String ID = "";
        public String EmployeeNumber = "";
        public String EmployeeName = "";
        public String Date = "";

        public String CaseNo = "";
        public String CaseDesc = "";
        public String Customer = "";

        public String Location = "";
        public String Serial = "";
        public String EngineSerial = "";
        public String PlantNum = "";
        public String SMR = "";
        public String PartsReqCrediting = "";
        public String PartsCreditComments = "";
        public String JobFinished = "";
        public String TimeSheetStatus = "";
        public String TimeSheetStatusName = "";

        public String JobID = "";
        public String EquipmentID = "";
        public String Equipment = "";
        public String ModelID = "";
        public String Model = "";
        public String JobListID = "";
        public String Clockin = "";
        public String Clockout = "";
        public String IsFieldUser = "";
        public String ModifiedDate = "";

        public String Online_ModifiedDate = "";


        public String CreatedDate = "";
        public String T5 = "";
        public String SignDate = "";
        public String IsForcedClockOut = "";
        public String BranchID = "";
        public String Branch = "";
        public String TimeZoneOffset = "";
        public String ModelOther = "";

        public String Allowance = "";
        public String SignOff_CustomerName = "";

        /**
         * Holds a signature file name such as "TS_CustomerSign.png", or "" when there is no
         * signature, rather than the image data.
         */
        public String CustomerSign = "";
        public String TechnicianSign = "";
        public ArrayList<TimeLogs> TimeLogs = new ArrayList<>();
        public String Updated = "";
        public String isCaseNoChanged = "";

        public String TimeSheet_CaseNo_AD = "";


        public String SignOff_Customer = "";


        public String username = "";

        public String password = "";

        public String ConnectionStatuswhenCreated = "";

        public String Platform = "";

        public String JobRouteId = "";

        public String Route = "";
        public String RouteHours = "";
        public String RouteDescription = "";
    }
}
