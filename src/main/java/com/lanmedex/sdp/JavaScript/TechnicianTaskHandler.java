/*
 * Reads, changes and scans a per-tenant technician task list kept as a JSON array in
 * technicianTaskList.txt, and returns its results as strings or by filling lists the caller
 * supplies. The methods that change data (weekend availability merge, status update, notification
 * action) each load the whole file into TechnicianTask objects with Gson, edit matching entries in
 * memory, then save the whole list again through writeTechnicianTaskList. The notification scans
 * load the same list, keep only tasks of category "1", and compare StartDate or EndDate with the
 * current time through getTimeDifferenceFrom, adding tasks that fall inside fixed millisecond
 * windows. Instance methods share one Gson field, while the static methods build their own.
 */
package com.lanmedex.sdp.JavaScript;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.Models.techcalendar.TechnicianTask;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.CommonSort;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TechnicianTaskHandler {
    private static final String TAG = TechnicianTaskHandler.class.getSimpleName();
    // Gson instance for parsing JSON
    private Gson gson = new Gson();

    /**
     * Returns true only when the "showTechCalendar" setting reads "true", ignoring case. Any other
     * text gives false. So does any failure while reading it: a null value makes equalsIgnoreCase
     * throw, and the Throwable catch turns that into false.
     */
    public static boolean getShowTechCalendar(JSONObject settings) {
        boolean showTechCalendar = false;
        try {
            String showTechCalendarSetting = Common.getString(settings, "showTechCalendar");
            if (showTechCalendarSetting.equalsIgnoreCase("true")) {
                showTechCalendar = true;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return showTechCalendar;
    }

    /**
     * Returns the stored task list sorted by StartDate from earliest to latest, with dates read in
     * the same pattern the file uses. Any error during sorting gives the text "[]", so the caller
     * always gets a JSON array string.
     */
    public String getTechnicianTaskList(String tenantId) {
        JSONArray taskListArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTechnicianTaskList(tenantId), "technicianTaskList.txt");

        try {
            return CommonSort.applySorting(taskListArray, "StartDate", "yyyy-MM-dd'T'HH:mm:ss", CommonSort.SORTING.ASCENDING);
        } catch (Throwable ex) {
            ex.printStackTrace();
            return "[]";
        }
    }

    /**
     * Merges an incoming JSON array of weekend availability tasks into the stored list. A stored
     * category "3" task whose StartDate and EndDate match an incoming task is kept, and that
     * incoming task is dropped. A stored category "3" task with no match is marked as category
     * "-3". Incoming tasks left unmatched are appended. For example, with stored A and B, and
     * incoming A and C: A stays, B becomes "-3", and C is added. Tasks of other categories pass
     * through unchanged.
     */
    public String addWeekendAvailability(String tenantId, String weekEndTask) {
        try {

            // load the stored technician task list first
            ArrayList<TechnicianTask> technicianTaskList = new ArrayList<>();

            // Check if the technicianTaskList file exists
            if (FileUtil.isFileExist(
                    SdCardFilePaths.getFolderPathOutputTechnicianTaskList(tenantId) + "technicianTaskList.txt"
            )) {
                // Read JSON data from the file
                String technicianTaskListJson = FileUtil.readDataFromFile(
                        SdCardFilePaths.getFolderPathOutputTechnicianTaskList(tenantId),
                        "technicianTaskList.txt"
                );
                // An empty file leaves the list empty, so every incoming weekend task is treated
                // as new and appended.
                if (!technicianTaskListJson.isEmpty()) {
                    // Parse JSON to List<TechnicianTask>
                    technicianTaskList = gson.fromJson(
                            technicianTaskListJson,
                            new TypeToken<ArrayList<TechnicianTask>>() {
                            }.getType()
                    );
                }
            }

            Log.d(TAG, "addWeekendAvailability: weekendTaskList: " + weekEndTask);
            // New list (e.g., weekEndList)
            ArrayList<TechnicianTask> weekEndList = gson.fromJson(weekEndTask,
                    new TypeToken<ArrayList<TechnicianTask>>() {
                    }.getType());

            // Check for existing elements in weekEndList based on StartDate and EndDate
            ArrayList<TechnicianTask> taskToRemoveFromWeekendList = new ArrayList<TechnicianTask>();
            // Iterate over the existing technicianTaskList
            for (TechnicianTask existingTask : technicianTaskList) {
                // Cleared for each stored task, so the list only ever holds the single match found
                // for the current stored task.
                taskToRemoveFromWeekendList.clear();
                if (existingTask.TaskCategory != null && existingTask.TaskCategory.equalsIgnoreCase("3")) {// if existing task is WeekEnd Availability
                    // for each existingTask, look for a corresponding task in the weekendList
                    for (TechnicianTask techWeekendTask : weekEndList) {
                        // Both stored dates must be non-null. The dates are compared as text,
                        // ignoring case, so only identically written dates match.
                        if (existingTask.StartDate != null && existingTask.EndDate != null && existingTask.StartDate.equalsIgnoreCase(techWeekendTask.StartDate) && existingTask.EndDate.equalsIgnoreCase(techWeekendTask.EndDate)) {
                            taskToRemoveFromWeekendList.add(techWeekendTask);
                            // Only the first matching incoming task is taken for each stored task.
                            break;
                        }
                    }
                    // A matched incoming task is removed so it is not appended again. The stored
                    // copy stays as it is.
                    if (!taskToRemoveFromWeekendList.isEmpty()) {
                        //remove the task from the weekendList
                        weekEndList.removeAll(taskToRemoveFromWeekendList);

                    } else {
                        // if weekend task not found in new task list, it is to be removed - so change the TaskCategory from 3 to -3
                        existingTask.TaskCategory = "-3";
                        // The unmatched availability stays in the file, carrying category "-3" and
                        // IsUpdated set, instead of being deleted.
                        existingTask.IsUpdated = true;
                    }
                }
            }

            // Merge the lists
            // Add the weekendList tasks (these are the new tasks not in the technicianTaskList)
            if (!weekEndList.isEmpty()) technicianTaskList.addAll(weekEndList);

            // Output the merged list
            writeTechnicianTaskList(tenantId, technicianTaskList);// Save the updated array list to file

            // The result is the text "true" or "false". Any failure before or during the write
            // gives "false", and the file may then be left unchanged.
            return String.valueOf(true);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return String.valueOf(false);
    }

    /**
     * Applies one task, given as a JSON object, to the stored list. StatusName, TaskStatusID and
     * TaskEndDate are copied onto every stored task whose ID matches, ignoring case, and then the
     * whole list is saved.
     */
    public String updateTechnicianTask(String tenantId, String updatedTask) {
        try {

            // load the stored technician task list first
            ArrayList<TechnicianTask> technicianTaskList = new ArrayList<>();

            // Check if the technicianTaskList file exists
            if (FileUtil.isFileExist(
                    SdCardFilePaths.getFolderPathOutputTechnicianTaskList(tenantId) + "technicianTaskList.txt"
            )) {
                // Read JSON data from the file
                String technicianTaskListJson = FileUtil.readDataFromFile(
                        SdCardFilePaths.getFolderPathOutputTechnicianTaskList(tenantId),
                        "technicianTaskList.txt"
                );
                if (!technicianTaskListJson.isEmpty()) {
                    // Parse JSON to List<TechnicianTask>
                    technicianTaskList = gson.fromJson(
                            technicianTaskListJson,
                            new TypeToken<ArrayList<TechnicianTask>>() {
                            }.getType()
                    );
                }
            }

            // If updatedTask is malformed JSON, Gson throws here. The catch then returns "false"
            // and nothing is written.
            TechnicianTask updatedTechnicianTask = gson.fromJson(updatedTask, TechnicianTask.class);

            // Copy the status fields onto every stored task with the same ID
            for (TechnicianTask technicianTask : technicianTaskList) {

                // Every stored task's ID is used without a null check. A stored task without an ID
                // throws here, which ends in "false" with no write.
                if (technicianTask.ID.equalsIgnoreCase(updatedTechnicianTask.ID)) {
                    technicianTask.StatusName = updatedTechnicianTask.StatusName;
                    technicianTask.TaskStatusID = updatedTechnicianTask.TaskStatusID;
                    technicianTask.TaskEndDate = updatedTechnicianTask.TaskEndDate;
                    // For any status other than "3", the start date also takes the incoming
                    // TaskEndDate. For example, an update with status "2" and TaskEndDate T sets
                    // both TaskStartDate and TaskEndDate to T. With status "3", only TaskEndDate
                    // becomes T and TaskStartDate is kept.
                    if (!technicianTask.TaskStatusID.equalsIgnoreCase("3")) {
                        technicianTask.TaskStartDate = updatedTechnicianTask.TaskEndDate;
                    }
                    // Marks the entry as changed locally, alongside the new status values.
                    technicianTask.IsUpdated = true;
                }
            }

            // Output the updated list
            writeTechnicianTaskList(tenantId, technicianTaskList);// Save the updated array list to file

            return String.valueOf(true);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return String.valueOf(false);
    }

    /**
     * Appends to the two caller-owned lists and never clears them. Category "1" tasks with status
     * "1" are added to notifyTaskList one hour or one day before StartDate. Tasks with status "2"
     * are added to endTaskList within the last hour before EndDate. The file is read directly, so
     * empty content adds nothing.
     */
    public void getRequiredToNotifyTask(String tenantId, ArrayList<TechnicianTask> notifyTaskList, ArrayList<TechnicianTask> endTaskList) {
        try {
            String technicianTaskListJson = FileUtil.readDataFromFile(SdCardFilePaths.getFolderPathOutputTechnicianTaskList(tenantId), "technicianTaskList.txt");

            if (!technicianTaskListJson.isEmpty()) {

                // The current time is produced as text in the same pattern as the stored dates, so
                // both sides are parsed by the same formatter.
                String currentUtcTime = Common.getUTCDateTimeAsString("yyyy-MM-dd'T'HH:mm:ss");

                ArrayList<TechnicianTask> technicianTaskList = gson.fromJson(technicianTaskListJson, new TypeToken<ArrayList<TechnicianTask>>() {
                }.getType());
                for (TechnicianTask technicianTask : technicianTaskList) {

                    if (technicianTask.TaskCategory != null && technicianTask.TaskCategory.equalsIgnoreCase("1")) {// only for ProjectTask visible
                        // TaskStatusID is used without a null check. A task without one throws,
                        // and the catch ends the scan for all remaining tasks.
                        if (technicianTask.TaskStatusID.equalsIgnoreCase("1")) {
                            long timeDifference = getTimeDifferenceFrom(currentUtcTime, technicianTask.StartDate);
                            Log.d(TAG, "getRequiredToNotifyTask: currentUtcTime: " + currentUtcTime);
                            Log.d(TAG, "getRequiredToNotifyTask: technicianTask.StartTime: " + technicianTask.StartDate);
                            Log.d(TAG, "getRequiredToNotifyTask: timeDifference: " + timeDifference);
                            Log.d(TAG, "getRequiredToNotifyTask: **************************");
                            // The difference is start minus now, in milliseconds. A start 50
                            // minutes away gives 3000000, which lies in 2700000–3600000 and is
                            // added. A start 70 minutes away gives 4200000 and is skipped.
                            if ((timeDifference >= 2700000) && (timeDifference <= 3600000)) {// 45 Min to 60 Min before the start time
                                Log.d(TAG, "getRequiredToNotifyTask: 1 hour: ");
                                notifyTaskList.add(technicianTask);
                            } else if ((timeDifference >= 82800000) && (timeDifference <= 86400000)) {// 23 Hours to 24 Hours before the start time
                                Log.d(TAG, "getRequiredToNotifyTask: 24 hour: ");
                                notifyTaskList.add(technicianTask);

                            }
                        }
                        // This is a separate if rather than else-if, but a task has only one
                        // status, so at most one of the two checks applies.
                        if (technicianTask.TaskStatusID.equalsIgnoreCase("2")) {
                            long timeDifference = getTimeDifferenceFrom(currentUtcTime, technicianTask.EndDate);
                            Log.d(TAG, "getRequiredToNotifyTask: technicianTask.EndDate: " + technicianTask.EndDate);
                            Log.d(TAG, "getRequiredToNotifyTask: timeDifference: " + timeDifference);
                            Log.d(TAG, "getRequiredToNotifyTask: **************************");
                            // EndDate minus now must lie between 0 and 3600000 ms. A task whose
                            // end time has already passed gives a negative value and is skipped.
                            if ((timeDifference >= 0) && (timeDifference <= 3600000)) {// Within 1 hour before the end time
                                Log.d(TAG, "getRequiredToNotifyTask: EndTask: 1 hour: ");
                                endTaskList.add(technicianTask);
                            }
                        }

                    }
                }
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the second time minus the first, in milliseconds, so the result is positive while
     * the task time is still ahead. A ParseException leaves -1, which is below the lower bound of
     * every window the callers use, so such a task is never added. A null date makes parse throw
     * NullPointerException instead, and that exception reaches the caller's catch.
     */
    private long getTimeDifferenceFrom(String currentUtcTime, String technicianTaskStartTimeInUtc) {
        long timeDifference = -1;
        Date dateStartUtc;
        Date dateEndUtc;
        try {
            // Locale.US keeps digit parsing the same whatever the device language. Both strings
            // are parsed by this one formatter, so the difference only makes sense when both are
            // in the same time base. Callers pass either two UTC strings or two converted strings.
            SimpleDateFormat simpleDateFormat = Common.getSimpleDateFormatInstance("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            // Parse each string into Date objects
            dateStartUtc = simpleDateFormat.parse(technicianTaskStartTimeInUtc);
            dateEndUtc = simpleDateFormat.parse(currentUtcTime);

            // Compare the Date objects
            timeDifference = dateStartUtc.getTime() - dateEndUtc.getTime();
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return timeDifference;
    }

    /**
     * Makes sure the IndividualTechnicianTaskList folder exists under the tenant output folder,
     * then writes the whole list as one JSON array to technicianTaskList.txt. Errors are thrown on
     * to the caller, whose catch decides the result.
     */
    private static void writeTechnicianTaskList(String tenantId, ArrayList<TechnicianTask> technicianTaskList) throws Throwable {
        String folderPathIndividualTechnicianTask = SdCardFilePaths.getFolderPathOutput(tenantId) + "IndividualTechnicianTaskList";
        if (!FileUtil.isFileExist(folderPathIndividualTechnicianTask))
            FileUtil.createDirectoriesInSDCard(folderPathIndividualTechnicianTask);

        Gson gson = new Gson();
        String technicianTaskListJson = gson.toJson(technicianTaskList);
        FileUtil.writeTextFile(technicianTaskListJson, SdCardFilePaths.getFolderPathOutputTechnicianTaskList(tenantId) + "technicianTaskList.txt", false);
    }

    /*Save the notification action of a tech task*/
    public static void addNotificationActionTask(String tenantId, String taskId, String action) {
        // Stores a notification action such as "snooze" or "dismiss" on the first task whose ID
        // matches taskId, ignoring case. The file is rewritten only when a match was found. Empty
        // file content leaves everything as it was.
        try {
            String technicianTaskListJson = FileUtil.readDataFromFile(SdCardFilePaths.getFolderPathOutputTechnicianTaskList(tenantId), "technicianTaskList.txt");
            if (!technicianTaskListJson.isEmpty()) {

                boolean isUpdated = false;
                ArrayList<TechnicianTask> technicianTaskList = new Gson().fromJson(technicianTaskListJson, new TypeToken<ArrayList<TechnicianTask>>() {
                }.getType());

                for (TechnicianTask technicianTask : technicianTaskList) {
                    if (technicianTask.ID != null && technicianTask.ID.equalsIgnoreCase(taskId)) {
                        isUpdated = true;
                        technicianTask.NotificationAction = action;
                        // Stops at the first match, so a duplicate ID further down keeps its
                        // earlier action.
                        break;
                    }
                }

                if (isUpdated) writeTechnicianTaskList(tenantId, technicianTaskList);

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the parsed list, or an empty list when the file is missing, is empty, or fails to
     * read or parse. Callers can loop over the result directly.
     */
    private ArrayList<TechnicianTask> getTechnicianTaskListFromFile(String tenantId) {
        ArrayList<TechnicianTask> technicianTaskList = new ArrayList<>();
        try {

            // Check if the technicianTaskList file exists
            if (FileUtil.isFileExist(
                    SdCardFilePaths.getFolderPathOutputTechnicianTaskList(tenantId) + "technicianTaskList.txt"
            )) {
                // Read JSON data from the file
                String technicianTaskListJson = FileUtil.readDataFromFile(
                        SdCardFilePaths.getFolderPathOutputTechnicianTaskList(tenantId),
                        "technicianTaskList.txt"
                );
                if (!technicianTaskListJson.isEmpty()) {
                    // Parse JSON to List<TechnicianTask>
                    technicianTaskList = gson.fromJson(
                            technicianTaskListJson,
                            new TypeToken<ArrayList<TechnicianTask>>() {
                            }.getType()
                    );
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return technicianTaskList;
    }

    /**
     * Adds category "1" tasks with status "1" whose start lies between 0 and 1800000 ms (30
     * minutes) ahead. Both the current time and each StartDate are first converted with the
     * "timeDifference" setting, so the comparison is made in that shifted time base.
     */
    public void getTasksToStartWithin30Minutes(JSONObject settings, String tenantId, ArrayList<TechnicianTask> notifyTaskList) {
        try {
            ArrayList<TechnicianTask> technicianTaskList = getTechnicianTaskListFromFile(tenantId);

            String currentUtcTime = Common.getUTCDateTimeAsString("yyyy-MM-dd'T'HH:mm:ss");
            // Converted once before the loop, so every task in one call is measured against the
            // same moment.
            String currentLocalTime = Common.getServerTimeFromUtc(currentUtcTime, "yyyy-MM-dd'T'HH:mm:ss", Common.getString(settings, "timeDifference"));

            for (TechnicianTask technicianTask : technicianTaskList) {

                if (technicianTask.TaskCategory != null && technicianTask.TaskCategory.equalsIgnoreCase("1")) {// only for ProjectTask visible
                    if (technicianTask.TaskStatusID.equalsIgnoreCase("1")) {
                        String serverTimeDifference = Common.getString(settings, "timeDifference");

                        String technicianTaskStartTimeUtcToLocal = Common.getServerTimeFromUtc(technicianTask.StartDate, "yyyy-MM-dd'T'HH:mm:ss", serverTimeDifference);
                        // For example, a converted start 10 minutes after the converted current
                        // time gives 600000, which is inside the window and is added.
                        long timeDifference = getTimeDifferenceFrom(currentLocalTime, technicianTaskStartTimeUtcToLocal);

                        Log.d(TAG, "getRequiredToNotifyTask: currentUtcTime: " + currentUtcTime);
                        Log.d(TAG, "getRequiredToNotifyTask: technicianTask.StartTime: " + technicianTask.StartDate);
                        Log.d(TAG, "getRequiredToNotifyTask: timeDifference: " + timeDifference);
                        Log.d(TAG, "getRequiredToNotifyTask: **************************");
                        if ((timeDifference >= 0) && (timeDifference <= 1800000)) {// Within 30 Min before the start time
                            Log.d(TAG, "getTasksToStartWithin30Minutes: 30 minutes: ");
                            notifyTaskList.add(technicianTask);
                        }
                    }

                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Scans for reminder follow-ups and appends to the caller's lists. A task whose action is
     * "dismiss" is skipped entirely. A task marked "snooze" is added within the last 15 minutes
     * before its start or end. Any other task is added 20–30 minutes before its start or 25–30
     * minutes before its end.
     */
    public void getSnoozeTaskForNotification(String tenantId, ArrayList<TechnicianTask> notifyTaskList, ArrayList<TechnicianTask> endTaskList) {
        try {
            ArrayList<TechnicianTask> technicianTaskList = getTechnicianTaskListFromFile(tenantId);

            String currentUtcTime = Common.getUTCDateTimeAsString("yyyy-MM-dd'T'HH:mm:ss");

            for (TechnicianTask technicianTask : technicianTaskList) {
                //Dismiss check
                if (technicianTask.NotificationAction != null && technicianTask.NotificationAction.equalsIgnoreCase("dismiss")) {
                    Log.d(TAG, "getSnoozeTaskForNotification: technicianTask.ID: " + technicianTask.ID);
                    // The dismiss check comes before the category and status checks, so a
                    // dismissed task never produces either a start or an end reminder.
                    continue;
                }
                if (technicianTask.TaskCategory != null && technicianTask.TaskCategory.equalsIgnoreCase("1")) {// only for ProjectTask visible
                    /*Start task check*/
                    if (technicianTask.TaskStatusID.equalsIgnoreCase("1")) {
                        long timeDifference = getTimeDifferenceFrom(currentUtcTime, technicianTask.StartDate);
                        Log.d(TAG, "getSnoozeTask: currentUtcTime: " + currentUtcTime);
                        Log.d(TAG, "getSnoozeTask: technicianTask.StartTime: " + technicianTask.StartDate);
                        Log.d(TAG, "getSnoozeTask: timeDifference: " + timeDifference);
                        Log.d(TAG, "getSnoozeTask: **************************");

                        /*15 min goes 1st*/
                        if (technicianTask.NotificationAction != null
                                && technicianTask.NotificationAction.equalsIgnoreCase("snooze")
                                && (timeDifference >= 0) && (timeDifference <= 900000)) {// Within 15 Min before the start time
                            Log.d(TAG, "getSnoozeTask: 15 minutes: ");
                            notifyTaskList.add(technicianTask);
                        } else if ((technicianTask.NotificationAction == null || !technicianTask.NotificationAction.equalsIgnoreCase("snooze")) && (timeDifference >= 1200000) && (timeDifference <= 1800000)) {// 20 Min to 30 Min before the start time
                            Log.d(TAG, "getSnoozeTask: 30 minutes: ");
                            notifyTaskList.add(technicianTask);
                        }
                    }
                    /*End task check*/
                    if (technicianTask.TaskStatusID.equalsIgnoreCase("2")) {
                        // EndDate minus now in milliseconds. A failed parse gives -1, so the task
                        // is left out.
                        long timeDifference = getTimeDifferenceFrom(currentUtcTime, technicianTask.EndDate);
                        Log.d(TAG, "getSnoozeTask: technicianTask.EndDate: " + technicianTask.EndDate);
                        Log.d(TAG, "getSnoozeTask: timeDifference: " + timeDifference);
                        Log.d(TAG, "getSnoozeTask: **************************");
                        /*15 min goes 1st*/
                        if (technicianTask.NotificationAction != null
                                && technicianTask.NotificationAction.equalsIgnoreCase("snooze")
                                && (timeDifference >= 0) && (timeDifference <= 900000)) {// Within 15 Min before the end time
                            Log.d(TAG, "getSnoozeTask: EndTask: 15 minutes: ");
                            endTaskList.add(technicianTask);
                        } else if ((technicianTask.NotificationAction == null || !technicianTask.NotificationAction.equalsIgnoreCase("snooze")) && (timeDifference >= 1500000) && (timeDifference <= 1800000)) {// 25 Min to 30 Min before the end time
                            Log.d(TAG, "getSnoozeTask: EndTask: 15 minutes: ");
                            endTaskList.add(technicianTask);
                        }
                    }

                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the roster pattern array from technicianRosterPattern.txt in the same tenant folder,
     * as JSON text.
     */
    public String getTechnicianRosterPatternList(String tenantId) {
        JSONArray technicianRosterPatternList = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTechnicianTaskList(tenantId), "technicianRosterPattern.txt");
        try {
            // If the read gives null, calling toString throws NullPointerException. The catch then
            // falls through to return "[]".
            return technicianRosterPatternList.toString();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return "[]";
    }

}
