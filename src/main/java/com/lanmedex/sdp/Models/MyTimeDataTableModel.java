/*
 * Turns the locally stored timesheet file into a flat list of time-log rows for the logged-in
 * employee. getMyTimeDataTable reads the user's employee number, parses myTime.txt from the named
 * output folder, and keeps only sheets with a matching employee number. For each kept sheet it
 * builds one TimeSheet summary, then walks the sheet's sorted logs twice. The first pass fills the
 * summary's log list and its HTML note, internal-note and consumables text; the second pass
 * creates the returned TimeLogs rows, each pointing back to that shared summary.
 */
package com.lanmedex.sdp.Models;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.CommonSort;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TimeSheet and TimeLogs are inner (non-static) classes, so creating them needs an enclosing
 * MyTimeDataTableModel instance, which this instance method supplies implicitly.
 */
public class MyTimeDataTableModel {

    /**
     * Returns an empty list when the logged-in user has no employee number or no sheet matches.
     * Errors from reading the user record or the file, or from building the JSON array, propagate
     * through throws Throwable; only the re-parse of the sorted logs is caught.
     */
    public ArrayList<MyTimeDataTableModel.TimeLogs> getMyTimeDataTable(Context currentContext, String FolderName) throws Throwable {

        MyTimeDataTableModel.TimeLogs objTimeLog;

        Gson gson = new Gson();
        JSONArray jArray = new JSONArray();
        JSONObject jObject = Common.getUserJsonObject(currentContext);
        String EmployeeNumberLogin = Common.getString(jObject, "EmployeeNo");
        ArrayList<MyTimeSheet.TimesheetModel> listOfTimesheets = new ArrayList<>();

        String folderPath = SdCardFilePaths.getFolderPathOutput(FolderName);
        listOfTimesheets = (ArrayList<MyTimeSheet.TimesheetModel>) gson.fromJson(FileUtil.readJsonFile(folderPath, "myTime.txt").toString(), new TypeToken<ArrayList<MyTimeSheet.TimesheetModel>>() {
        }.getType());


        ArrayList<MyTimeDataTableModel.TimeLogs> TimeLogsArrayList = new ArrayList<>();

        for (int i = 0; i < listOfTimesheets.size(); i++) {

            MyTimeSheet.TimesheetModel m = listOfTimesheets.get(i);

            TimeSheet As = new TimeSheet();
            String EmpolyeeNumber = m.EmployeeNumber;

            // With an empty login number no sheet passes, because the match check is nested inside
            // this test.
            if (!EmployeeNumberLogin.isEmpty()) {
                if (EmployeeNumberLogin.equalsIgnoreCase(EmpolyeeNumber))
                    { //here we store only that data which belongs to user who is logged in.

                    // setting timesheet status for timesheet as whole
                    As.Status = m.TimeSheetStatusName;
                    As.StatusID = m.TimeSheetStatus;

                    As.CaseNumber = m.CaseNo;
                    As.CaseDescription = m.CaseDesc;
                    As.Customer = m.Customer;
                    // TechName, and EmployeeName below, come from the logged-in user's names, not
                    // from the sheet; since only that user's sheets are kept, both describe the
                    // same person.
                    As.TechName = Common.getString(jObject, "FirstName") + " " + Common.getString(jObject, "LastName");
                    As.Date = m.Date;
                    As.Equipment = m.Equipment;
                    As.Model = m.Model;
                    As.Serial = m.Serial;
                    As.Location = m.Location;
                    As.EngineSerial = m.EngineSerial;
                    As.PlantNum = m.PlantNum;
                    As.SMR = m.SMR;
                    As.PartsRequireCrediting = m.PartsReqCrediting;

                    ArrayList<MyTimeDataTableModel.TimeLogs> timeLogsOfSheet = new ArrayList<>();
                    // falls back to the unsorted logs if the sorted json cannot be parsed
                    ArrayList<MyTimeSheet.TimeLogs> TimeLogs_Filtered = m.TimeLogs;
                    // The logs are round-tripped through JSON so CommonSort can order them by Date
                    // (dd/MM/yyyy) and then StartTime (HH:mm), both ascending, before they are
                    // read back as models.
                    String s = gson.toJson(TimeLogs_Filtered);  // convert it back into json-array format
                    jArray = new JSONArray(s);

                    String tbl_TimeLogsDataTable_json = CommonSort.applyMutipleFieldsSorting(jArray, "Date", "StartTime", "dd/MM/yyyy", "HH:mm", CommonSort.SORTING.ASCENDING, CommonSort.SORTING.ASCENDING);


                    try {
                        TimeLogs_Filtered = (ArrayList<MyTimeSheet.TimeLogs>) gson.fromJson(tbl_TimeLogsDataTable_json.toString(), new TypeToken<ArrayList<MyTimeSheet.TimeLogs>>() {
                        }.getType());
                    } catch (Throwable e) {
                        Log.d("MyTimeDataTable", "MyTimeDataTableJson: " + ExceptionHandler.getExceptionString(e));
                        e.printStackTrace();
                    }
                    String strNotes = "";
                    String strInternalNotes = "";
                    String strconsumbles = "";
                    // First pass: builds light entries holding only date, times, distance and
                    // travel, and appends to the three text blocks, so each block covers every
                    // kept log of the sheet.
                    for (int q = 0; q < TimeLogs_Filtered.size(); q++) {

                        MyTimeSheet.TimeLogs tmpTimeLog = TimeLogs_Filtered.get(q);

                        objTimeLog = new MyTimeDataTableModel.TimeLogs();


                        String dateNote = tmpTimeLog.Date;
                        String startTime = tmpTimeLog.StartTime ;
                        String endTime = tmpTimeLog.EndTime;
                        String timeLogStatus = tmpTimeLog.TimeLogStatus;
                        String fromSupLH = tmpTimeLog.FromSupLH;


                        // Logs with TimeLogStatus "5" or FromSupLH "true" (any case) are dropped.
                        // The second pass applies the same test, so the summary and the returned
                        // rows leave out the same logs.
                        if (timeLogStatus.equalsIgnoreCase("5") || fromSupLH.equalsIgnoreCase("true")) {
                            Log.d("MyTimeDataTable", "move to next");
                            continue;
                        }


                        objTimeLog.Date = dateNote;
                        objTimeLog.StartTime = startTime;
                        objTimeLog.EndTime = endTime;
                        objTimeLog.Kilometers = tmpTimeLog.TravellingDistance;
                        objTimeLog.Travel = tmpTimeLog.Travelling.isEmpty() ? "false" : tmpTimeLog.Travelling ;

                        // A heading is added for every kept log even when it has no notes. For a
                        // log from 09:00 to 10:00 on date D with an ordinary note "Checked", this
                        // appends the localized notes label with "(D  09:00 - 10:00)" in an h4
                        // heading, then " Checked".
                        strNotes += "<h4><b>" + currentContext.getString(R.string.notes) +": (" + dateNote + "  " + startTime +" - " + endTime + ")</b></h4>";

                        ArrayList<MyTimeSheet.TimeLogNotes> tmpTimeLogNotes = tmpTimeLog.TimeLogNotes;
                        String strInternalNotesTmp = "";
                        boolean anyInternalNotesFound = false;

                        if (tmpTimeLogNotes.size() > 0) {
                            for (int y = 0; y < tmpTimeLogNotes.size(); y++) {
                                String note = tmpTimeLogNotes.get(y).Notes;
                                String internalNote = tmpTimeLogNotes.get(y).IsAdditional;

                                // A note counts as ordinary when IsAdditional is empty or "false",
                                // and as internal when it is "true". Notes with any other
                                // IsAdditional text, or with empty note text, go into neither
                                // block.
                                if (!note.isEmpty() && (internalNote.equalsIgnoreCase("") || internalNote.equalsIgnoreCase("false"))) {
                                    // strNotes already holds at least this log's heading here, so
                                    // the separator space is always added before an ordinary note.
                                    if (!strNotes.isEmpty())
                                        strNotes += " ";
                                    strNotes += note;
                                }
                                if (!note.isEmpty() && (internalNote.equalsIgnoreCase("true"))) {
                                    if (!strInternalNotesTmp.isEmpty())
                                        strInternalNotesTmp += " ";
                                    strInternalNotesTmp += note;

                                    anyInternalNotesFound = true;
                                }
                            }
                        }

                        // Unlike Notes, the internal-notes heading is written only when the log
                        // has at least one internal note, so logs without one leave nothing in
                        // this block.
                        if (anyInternalNotesFound) {
                            strInternalNotes += "<h4><b>" + currentContext.getString(R.string.internal_notes) +": (" + dateNote + "  " + startTime +" - " + endTime + ")</b></h4>";
                            strInternalNotes += strInternalNotesTmp;
                        }

                        String strconsumblestmp = tmpTimeLog.Consumables;
                        if (!strconsumblestmp.isEmpty()) {

                            // The consumables heading is likewise written only for logs with
                            // non-empty Consumables text. Right after it the string is non-empty,
                            // so a space always separates the heading from the text.
                            strconsumbles += "<h4><b>"+ currentContext.getString(R.string.consumables) +": (" + dateNote + "  " + startTime +" - " + endTime + ")</b></h4>";
                            if (!strconsumbles.isEmpty())
                                strconsumbles += " ";
                            strconsumbles += strconsumblestmp;
                        }

                        timeLogsOfSheet.add(objTimeLog);
                    }
                    // The summary's list holds the first-pass entries, which still include logs
                    // that the age filter below leaves out of the returned rows.
                    As.TimeLogs = timeLogsOfSheet;
                    As.Allowances = m.Allowance;
                    As.Notes = strNotes;
                    As.Consumables = strconsumbles;
                    As.InternalNotes = strInternalNotes;
                    As.Id = m.ID;
                    As.Take5 = m.T5;
                    As.JF = m.JobFinished.isEmpty() ? "false" : m.JobFinished;
                    As.IsPartsRequiredCrediting = m.PartsReqCrediting.isEmpty() ? "false" : m.PartsReqCrediting;
                    As.branch = m.Branch;
                    As.EmployeeName = Common.getString(jObject, "FirstName") + " " + Common.getString(jObject, "LastName");
                    As.EmployeeNumber = m.EmployeeNumber ;
                    String updatedTime = m.Updated;
                    // Updated is the only sheet value checked for null. A missing, empty or "yes"
                    // (any case) value sets Update_Locally to "1"; any other value leaves it
                    // empty. The other strings read from the sheet and its logs are dereferenced
                    // directly, so a null in them throws.
                    if(  updatedTime == null ||  updatedTime.equalsIgnoreCase( ""  ) ||   updatedTime.equalsIgnoreCase(  "yes" ) ){
                        As.Update_Locally = "1"; // need to update locally
                    }
                    else {
                        As.Update_Locally = ""; // no need to update locally
                    }


                    // Second pass over the same sorted logs: produces the returned rows and
                    // carries sheet-level values such as case number, customer and T5 onto each
                    // row.
                    for (int q = 0; q < TimeLogs_Filtered.size(); q++) {
                        MyTimeSheet.TimeLogs tmpTimeLog = TimeLogs_Filtered.get(q);
                        String endTimeEntry = tmpTimeLog.EndTime;
                        String startTimeEntry = tmpTimeLog.StartTime;
                        String strDateQ = tmpTimeLog.Date;
                        String timeLogStatus = tmpTimeLog.TimeLogStatus;
                        String fromSupLH = tmpTimeLog.FromSupLH;
                        String endDateTimeOfLog = MyTimeSheet.getEndDateTimeForComparison(strDateQ,startTimeEntry,endTimeEntry);

                        if (timeLogStatus.equalsIgnoreCase("5") || fromSupLH.equalsIgnoreCase("true")) {
                            Log.d("MyTimeDataTable", "MyTimeDataTableJson: delete status job so move to next");
                            continue;
                        }

                        // complete timelogs older than 18 days are skipped
                        if (!startTimeEntry.isEmpty() && !endTimeEntry.isEmpty() && !strDateQ.isEmpty() && MyTimeSheet.isTimeSheetOldEnough(endDateTimeOfLog, 1555200000L)) {
                            Log.d("MyTimeDataTable", "MyTimeDataTableJson: 18 days older job so move to next");
                            continue;
                        }


                        objTimeLog = new MyTimeDataTableModel.TimeLogs();
                        objTimeLog.ModifiedDate = tmpTimeLog.ModifiedDate;
                        objTimeLog.Date = tmpTimeLog.Date;
                        objTimeLog.StartTime = tmpTimeLog.StartTime;
                        objTimeLog.EndTime = tmpTimeLog.EndTime;
                        objTimeLog.OriginalStart = tmpTimeLog.OriginalStartTime;
                        objTimeLog.OriginalEnd = tmpTimeLog.OriginalEndTime;
                        objTimeLog.JobNumber = m.CaseNo;
                        objTimeLog.JobDescription = m.CaseDesc;
                        objTimeLog.Customer = m.Customer;
                        objTimeLog.Travel = tmpTimeLog.Travelling.isEmpty() ? "false" : tmpTimeLog.Travelling ;
                        objTimeLog.Kilometers = tmpTimeLog.TravellingDistance;
                        // ManHours is filled from the sheet's SMR value, not from the log's own
                        // times.
                        objTimeLog.ManHours = m.SMR;
                        objTimeLog.T5 = m.T5;
                        objTimeLog.JF = m.JobFinished.isEmpty() ? "false" : m.JobFinished; ;
                        objTimeLog.Approved = tmpTimeLog.Approved.isEmpty() ? "false" : tmpTimeLog.Approved; ;
                        objTimeLog.PartsRequireCrediting = m.PartsReqCrediting;
                        objTimeLog.isFieldUser = m.IsFieldUser;

                        ArrayList<MyTimeSheet.TimeLogNotes> tmpTimeLogNotes = tmpTimeLog.TimeLogNotes;

                        String Note = "";
                        String NoteID = "0";
                        // Only the first note whose IsAdditional is "false" (any case) is used. A
                        // note with empty IsAdditional appears in the summary's Notes text but is
                        // not picked here; with no match, Note stays empty and NoteId becomes "0".
                        for (int f = 0; f < tmpTimeLogNotes.size(); f++) {
                            if (tmpTimeLogNotes.get(f).IsAdditional.equalsIgnoreCase("false")) {
                                Note = tmpTimeLogNotes.get(f).Notes;
                                NoteID = tmpTimeLogNotes.get(f).ID;
                                break;
                            }
                        }
                        objTimeLog.Note = Note;
                        // A matched note with an empty ID also reports "0", so NoteId is never
                        // empty.
                        objTimeLog.NoteId = NoteID.isEmpty() ? "0" : NoteID;
                        String AdditionalNote = "";
                        String AdditionalNoteID = "0";
                        // The same first-match rule is applied to "true" notes for AdditionalNote
                        // and its ID.
                        for (int f = 0; f < tmpTimeLogNotes.size(); f++) {
                            if (tmpTimeLogNotes.get(f).IsAdditional.equalsIgnoreCase("true")) {
                                AdditionalNote = tmpTimeLogNotes.get(f).Notes;
                                AdditionalNoteID = tmpTimeLogNotes.get(f).ID;
                                break;
                            }
                        }
                        objTimeLog.AdditionalNote = AdditionalNote;
                        objTimeLog.AdditionalNoteId = AdditionalNoteID.isEmpty() ? "0" : AdditionalNoteID;

                        objTimeLog.TimeLogId = tmpTimeLog.ID;
                        objTimeLog.TimeSheetId = tmpTimeLog.TimesheetID;
                        objTimeLog.Consumables = tmpTimeLog.Consumables;
                        objTimeLog.HasConsumables = tmpTimeLog.HasConsumables;
                        objTimeLog.HasException = tmpTimeLog.HasException;
                        objTimeLog.Status = tmpTimeLog.TimeLogStatusName;
                        objTimeLog.StatusID = tmpTimeLog.TimeLogStatus;
                        // Every row of this sheet shares the same TimeSheet object, so a change
                        // made through one row is visible through all of them.
                        objTimeLog.TimeSheet = As;

                        // Rows from all matching sheets go into one list. They are grouped by
                        // sheet in file order and, within a sheet, follow the sorted log order.
                        TimeLogsArrayList.add(objTimeLog);
                    }
                } else {
                    continue; // Skip the rest of the loop, continue to next item
                }
            }


        }


        return TimeLogsArrayList;
    }




    /**
     * Summary of one timesheet built by getMyTimeDataTable. Notes, InternalNotes and Consumables
     * hold HTML fragments with h4 headings, not plain text.
     */
    public class TimeSheet {
        public String Status = "";
        public String StatusID = "";
        public String CaseNumber = "";
        public String CaseDescription = "";
        public String Customer = "";
        public String TechName = "";
        public String Date = "";
        public String Equipment = "";
        public String Model = "";
        public String Serial = "";
        public String Location = "";
        public String EngineSerial = "";
        public String PlantNum = "";
        public String SMR = "";
        public String PartsRequireCrediting = "";
        /**
         * Filled with the first-pass entries, whose fields other than date, times, distance and
         * travel stay at their defaults.
         */
        public ArrayList<TimeLogs> TimeLogs = new ArrayList<TimeLogs>();
        public String Allowances = "";
        public String Notes = "";
        public String Consumables = "";
        public String InternalNotes = "";
        public String Id = "";
        public String Take5 = "";
        public String JF = "";
        public String IsPartsRequiredCrediting = "";
        public String branch = "";
        public String EmployeeName = "";
        public String EmployeeNumber = "";
        public String Update_Locally = "";  // 1= update locally i-e modified , ""  =  don't  update locally i-e not modified


        public TimeSheet() {}
    }


    /**
     * One time-log row. A returned row combines values from its log with values copied from its
     * sheet.
     */
    public class TimeLogs {
        public String ModifiedDate = "";
        public String Date = "";
        public String StartTime = "";
        public String EndTime = "";
        public String OriginalStart = "";
        public String OriginalEnd = "";
        public String JobNumber = "";
        public String JobDescription = "";
        public String Customer = "";
        public String Travel = "";
        public String Kilometers = "";
        public String ManHours = "";
        public String T5 = "";
        public String JF = "";
        public String Approved = "";
        public String PartsRequireCrediting = "";
        public String isFieldUser = "";
        public String Note = "";
        public String NoteId = "";
        public String AdditionalNote = "";
        public String AdditionalNoteId = "";
        public String TimeLogId = "";
        public String TimeSheetId = "";
        public String Consumables = "";
        public String HasConsumables = "";
        public String HasException = "";
        public String Status = "";
        public String StatusID = "";

        /**
         * Each row starts with its own empty TimeSheet. Returned rows replace it with their
         * sheet's summary, while entries in TimeSheet.TimeLogs keep the empty one.
         */
        public TimeSheet TimeSheet = new TimeSheet();

        public TimeLogs() { }
    }
}
