/*
 * Picks the standard task pricing rows that apply to one machine's serial number.
 * getStandardTaskPricingJson first calls getSerialRange, which reads the job's pricing file and
 * keeps rows whose EquipmentID and ModelID match, ignoring case. It stores those rows and their
 * distinct "start-end" ranges in the two static fields, and SerialRangeChecker reports which range
 * holds the serial. The caller then rescans the kept rows and returns, as JSON array text, those
 * whose range equals the chosen one. Both statics are rewritten on every call, so they are only
 * meaningful right after getSerialRange in the same call.
 */
package com.lanmedex.sdp.JavaScript;

import android.util.Log;

import com.lanmedex.sdp.SerialRangeListener.SerialRangeChecker;
import com.lanmedex.sdp.SerialRangeListener.SerialRangeDetails;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class StandardTaskPricingChecks {


    private static JSONArray filteredStandardTaskPricingList;
    private static List<String> uniqueRangeList;
    private static final String TAG = "INSIDE_StandardTaskPricingChecks";

    public static String getStandardTaskPricingJson(String EquipmentId, String ModelId, String SerialNumber,String QuestionId,String BFR_Job_ID) {

        SerialRangeDetails sdRangeDetails = getSerialRange(EquipmentId, ModelId, SerialNumber, QuestionId, BFR_Job_ID);
        JSONArray filteredStandardTaskPricingListDummy = new JSONArray();

        try {
            // Without both a serial start and an end, no row is kept and the result is "[]".
            if (sdRangeDetails.getStr_SerialStart() != null && sdRangeDetails.getStr_SerialEnd() != null) {
                int serialRangeIndex = sdRangeDetails.getInt_OldArrayIndex();
                Log.d(TAG, "getStandardTaskPricingJson: serialRangeIndex: " + serialRangeIndex + " : " + sdRangeDetails.getStr_SerialStart() + "-" + sdRangeDetails.getStr_SerialEnd());
                Log.d(TAG, "getStandardTaskPricingJson: filteredStandardTaskPricingList: " + filteredStandardTaskPricingList.toString());

                if (filteredStandardTaskPricingList.length() > 0) {
                    for (int i = 0; i < filteredStandardTaskPricingList.length(); i++) {

                        String b_SerialNoStart = Common.getString(filteredStandardTaskPricingList.getJSONObject(i),"SerialNoStart");
                        String b_SerialNoEnd = Common.getString(filteredStandardTaskPricingList.getJSONObject(i),"SerialNoEnd");
                        String b_EquipmentID = Common.getString(filteredStandardTaskPricingList.getJSONObject(i),"EquipmentID");
                        String b_ModelID = Common.getString(filteredStandardTaskPricingList.getJSONObject(i) , "ModelID");
                        Common.getString(filteredStandardTaskPricingList.getJSONObject(i),"QuestionID");

                        if (b_EquipmentID.equalsIgnoreCase(EquipmentId) && b_ModelID.equalsIgnoreCase(ModelId)){
                            // Built the same way as in getSerialRange, from trimmed ends joined by
                            // a hyphen, so " 100 " and "199" give "100-199" on both sides of the
                            // comparison.
                            String combinedRangeElement = b_SerialNoStart.trim()+"-"+b_SerialNoEnd.trim();

                            // The index points into uniqueRangeList, the same list
                            // SerialRangeChecker was given. Matching by range text keeps every row
                            // that shares the chosen range, so two rows both with 100-199 are both
                            // returned. The size test skips rows when the index is past the list's
                            // end.
                            if(uniqueRangeList.size() > serialRangeIndex && uniqueRangeList.get(serialRangeIndex).equalsIgnoreCase(combinedRangeElement)) {
                                filteredStandardTaskPricingListDummy.put(filteredStandardTaskPricingList.getJSONObject(i));
                            }
                        }

                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure gives the empty array rather than a partial list.
            return "[]";
        }

        Log.d(TAG, "getStandardTaskPricingJson: "+filteredStandardTaskPricingListDummy.toString());

        return filteredStandardTaskPricingListDummy.toString();
    }

    private static SerialRangeDetails getSerialRange(String EquipmentId, String ModelId, String serialNo,String QuestionId,String BFR_Job_ID) {
        SerialRangeDetails sdRangeDetails = new SerialRangeDetails();
        List<String> combinedRangeList = new ArrayList<>();
        ArrayList<SerialRangeDetails> sdRangeDetailsList;
        try {

            // Cleared before reading, so rows from an earlier call are never returned by this one.
            filteredStandardTaskPricingList = new JSONArray();

            JSONArray comboDropchecks = FileUtil.readJsonFile(SdCardFilePaths.FOLDER_PATH_STANDARD_TASK_PRICING, BFR_Job_ID + ".txt");

            uniqueRangeList = new ArrayList<>();

            if (comboDropchecks.length() > 0) {

                for (int i = 0; i < comboDropchecks.length(); i++) {

                    String b_SerialNoStart = Common.getString(comboDropchecks.getJSONObject(i),"SerialNoStart");
                    String b_SerialNoEnd = Common.getString(comboDropchecks.getJSONObject(i) , "SerialNoEnd");
                    String b_EquipmentID = Common.getString(comboDropchecks.getJSONObject(i) , "EquipmentID");
                    String b_ModelID = Common.getString(comboDropchecks.getJSONObject(i) , "ModelID");
                    Common.getString(comboDropchecks.getJSONObject(i),"QuestionID");

                    if (b_EquipmentID.equalsIgnoreCase(EquipmentId) && b_ModelID.equalsIgnoreCase(ModelId)){
                        combinedRangeList.add(b_SerialNoStart.trim()+"-"+b_SerialNoEnd.trim());
                        filteredStandardTaskPricingList.put(comboDropchecks.getJSONObject(i));
                    }
                }


                if(combinedRangeList.size() > 0){
                    // The HashSet drops duplicates but does not keep their order, so range indexes
                    // only hold for this particular uniqueRangeList.
                    uniqueRangeList = removeDuplicateValues(combinedRangeList);
                    sdRangeDetailsList = SerialRangeChecker.GetRangeDetails(uniqueRangeList);

                    // The serial is trimmed before the lookup, like the range ends it is compared
                    // with.
                    sdRangeDetails = SerialRangeChecker.getRangeIndexNew(serialNo.trim() , sdRangeDetailsList);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return sdRangeDetails;
    }

    private static List<String> removeDuplicateValues(List<String> list) {
        try {
            List<String> newList = new ArrayList<>();
            Set<String> set = new HashSet<>();
            set.addAll(list);
            newList.addAll(set);
            return newList;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Only reached if copying throws; the original list is then returned with its duplicates.
        return list;
    }


}
