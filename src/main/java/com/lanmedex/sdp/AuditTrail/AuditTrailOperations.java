/*
 * Stores and reads per-record audit trails as JSON arrays in "audittrail.txt" files under a user's
 * output folders, and also keeps per-month time-sheet audit trails. Writers choose one target
 * folder from fields of the new entry, then read the whole existing array, append to it and write
 * the whole array back. The reader merges the general record folder with every specialised output
 * folder for the same record id, plus an inspection-form folder found through the job summary. It
 * then converts and sorts the dates, drops repeated entries and returns JSON text. Every public
 * method first checks, through the shared canonical-path helper, that the caller's ids cannot
 * resolve outside the expected base folder, and swallows any failure.
 */
package com.lanmedex.sdp.AuditTrail;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.JavaScript.JobsUtil;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.CommonSort;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditTrailOperations {

    /**
     * Returns true when path resolves to folder itself or to something beneath it. Both sides are
     * made canonical first, so ".." segments and symbolic links are resolved before comparing.
     * Canonicalising can throw IOException, which each caller's catch-all handles.
     */
    private static boolean isWithinFolder(String folder, String path) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The trailing separator stops a sibling with a longer name from matching: with base
        // "/out/ab", the target "/out/abc" fails the prefix "/out/ab/", while "/out/ab/c" passes.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // Equality also accepts a path that resolves to the base folder itself, such as an empty
        // record id.
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Appends one audit entry, given as JSON object text, to the record's trail. Nothing is
     * returned, and every failure, including a rejected record id or bad JSON, is only printed as
     * a stack trace.
     */
    public void saveAuditTrail(String recordId, String jsonString, String userId) {
        JSONArray auditTrailArray = new JSONArray();

        try {
            String outputBase = SdCardFilePaths.getFolderPathOutput(userId);
            // The record id is checked against the general output folder only. The branches below
            // join the same id onto other base folders without a further check.
            if (!isWithinFolder(outputBase, outputBase + recordId)) {
                throw new IllegalArgumentException("Invalid record id");
            }
            JSONObject jNewItem = new JSONObject(jsonString);
            // Branch order decides the folder when several rules could match. A FormType starting
            // with "Kowa" wins even if FormId starts with "WT", and the FormId prefixes are tested
            // before any later FormType rule.
            if (Common.getString(jNewItem,"FormType").startsWith("Kowa")) {
                // Each branch does the same read-append-write cycle on its own folder: it reads
                // the current array, adds the entry at the end and rewrites the whole file. Two
                // calls that overlap on one record can therefore lose an entry.
                auditTrailArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputKowaRegistration(userId) + recordId + "/", "audittrail.txt");
                auditTrailArray.put(jNewItem);
                FileUtil.writeJsonFile(auditTrailArray.toString(), SdCardFilePaths.getFolderPathOutputKowaRegistration(userId) + recordId + "/audittrail.txt");
            } else if (Common.getString(jNewItem,"FormId").startsWith("WT")) {
                auditTrailArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputWarrantyTSI(userId) + recordId + "/", "audittrail.txt");
                auditTrailArray.put(jNewItem);
                FileUtil.writeJsonFile(auditTrailArray.toString(), SdCardFilePaths.getFolderPathOutputWarrantyTSI(userId) + recordId + "/audittrail.txt");
            } else if (Common.getString(jNewItem,"FormId").startsWith("TI")) {
                auditTrailArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTSI(userId) + recordId + "/", "audittrail.txt");
                auditTrailArray.put(jNewItem);
                FileUtil.writeJsonFile(auditTrailArray.toString(), SdCardFilePaths.getFolderPathOutputTSI(userId) + recordId + "/audittrail.txt");
            }
            else if (Common.getString(jNewItem,"FormId").startsWith("TR")) {
                auditTrailArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTSR(userId) + recordId + "/", "audittrail.txt");
                auditTrailArray.put(jNewItem);
                FileUtil.writeJsonFile(auditTrailArray.toString(), SdCardFilePaths.getFolderPathOutputTSR(userId) + recordId + "/audittrail.txt");
            } else if (Common.getString(jNewItem,"FormId").startsWith("MR")) {
                auditTrailArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputMiningAutomation(userId) + recordId + "/", "audittrail.txt");
                auditTrailArray.put(jNewItem);
                FileUtil.writeJsonFile(auditTrailArray.toString(), SdCardFilePaths.getFolderPathOutputMiningAutomation(userId) + recordId + "/audittrail.txt");
            } else if (Common.getString(jNewItem,"FormId").startsWith("PC")) {
                auditTrailArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputPMClinic(userId) + recordId + "/", "audittrail.txt");
                auditTrailArray.put(jNewItem);
                FileUtil.writeJsonFile(auditTrailArray.toString(), SdCardFilePaths.getFolderPathOutputPMClinic(userId) + recordId + "/audittrail.txt");
            } else if(Common.getString(jNewItem,"FormType").equalsIgnoreCase("reman-ret")) {
                auditTrailArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputRemanReturn(userId) + recordId + "/", "audittrail.txt");
                auditTrailArray.put(jNewItem);
                FileUtil.writeJsonFile(auditTrailArray.toString(), SdCardFilePaths.getFolderPathOutputRemanReturn(userId) + recordId + "/audittrail.txt");
            } else if(Common.getString(jNewItem,"FormType").startsWith("reman-inst")) {
                auditTrailArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputRemanInstallation(userId) + recordId + "/", "audittrail.txt");
                auditTrailArray.put(jNewItem);
                FileUtil.writeJsonFile(auditTrailArray.toString(), SdCardFilePaths.getFolderPathOutputRemanInstallation(userId) + recordId + "/audittrail.txt");
            }else if(Common.getString(jNewItem,"FormType").startsWith("kmc-insp")) {
                auditTrailArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputInspectionForm(userId) + recordId + "/", "audittrail.txt");
                auditTrailArray.put(jNewItem);
                FileUtil.writeJsonFile(auditTrailArray.toString(), SdCardFilePaths.getFolderPathOutputInspectionForm(userId) + recordId + "/audittrail.txt");
            }else if(Common.getString(jNewItem,"FormType").startsWith("attachment-receiving")) {
                auditTrailArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputRentalAttachmentReceiving(userId) + recordId + "/", "audittrail.txt");
                auditTrailArray.put(jNewItem);
                FileUtil.writeJsonFile(auditTrailArray.toString(), SdCardFilePaths.getFolderPathOutputRentalAttachmentReceiving(userId) + recordId + "/audittrail.txt");
            }
            else if(Common.getString(jNewItem,"FormType").startsWith("attachment-delivery")) {
                auditTrailArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputRentalAttachmentDelivery(userId) + recordId + "/", "audittrail.txt");
                auditTrailArray.put(jNewItem);
                FileUtil.writeJsonFile(auditTrailArray.toString(), SdCardFilePaths.getFolderPathOutputRentalAttachmentDelivery(userId) + recordId + "/audittrail.txt");
            }else if(Common.getString(jNewItem,"FormType").startsWith("DC-SS")) {
                auditTrailArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputDCStartSafe(userId) + recordId + "/", "audittrail.txt");
                auditTrailArray.put(jNewItem);
                FileUtil.writeJsonFile(auditTrailArray.toString(), SdCardFilePaths.getFolderPathOutputDCStartSafe(userId) + recordId + "/audittrail.txt");
            } else if(Common.getString(jNewItem,"FormType").startsWith("StockMachine")) {
                auditTrailArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputStockMachine(userId) + recordId + "/", "audittrail.txt");
                auditTrailArray.put(jNewItem);
                FileUtil.writeJsonFile(auditTrailArray.toString(), SdCardFilePaths.getFolderPathOutputStockMachine(userId) + recordId + "/audittrail.txt");
            }
            else {
                // An entry that matches no rule goes to the general output folder, the only folder
                // getAuditTrail reads without converting dates.
                auditTrailArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(userId) + recordId + "/", "audittrail.txt");
                auditTrailArray.put(jNewItem);
                FileUtil.writeJsonFile(auditTrailArray.toString(), SdCardFilePaths.getFolderPathOutput(userId) + recordId + "/audittrail.txt");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Builds one combined, sorted, de-duplicated audit trail for a record from all the folders
     * that saveAuditTrail can write to, and returns it as JSON array text. Any failure along the
     * way gives "[]".
     */
    public String getAuditTrail(String recordId, String userId, String zoneId){
        // This array stays empty when the general folder has no trail file, so the merge goes on
        // with the other folders only.
        JSONArray auditTrailArray = new JSONArray();
        try {
            // A record id that resolves outside the general output folder throws here, and the
            // catch at the end turns that into "[]".
            String outputBase = SdCardFilePaths.getFolderPathOutput(userId);
            if (!isWithinFolder(outputBase, outputBase + recordId)) {
                throw new IllegalArgumentException("Invalid record id");
            }
            File file = new File(SdCardFilePaths.getFolderPathOutput(userId) + recordId + "/" + "audittrail.txt");
            if (file.exists()) {
                auditTrailArray = FileUtil.readJsonFile( SdCardFilePaths.getFolderPathOutput(userId) + recordId + "/", "audittrail.txt");
            }

            JSONArray arrayAuditTrail = new JSONArray();
            // The entries are gathered into a plain list because JSONArray cannot be sorted in
            // place. Entries keep the order they are added in until the sort runs.
            List<JSONObject> jsonValues = new ArrayList<>();
            for (int i = 0; i < auditTrailArray.length(); i++) {
                jsonValues.add(auditTrailArray.getJSONObject(i));
            }

            // Each specialised folder below is read only if its file exists, so a record usually
            // adds entries from just the one folder it was saved to.
            String warantyAuditTrailPath = SdCardFilePaths.getFolderPathOutputWarrantyTSI(userId) + recordId + "/";
            if(FileUtil.isFileExist(warantyAuditTrailPath + "audittrail.txt")) {
                JSONArray auditTrailJObs = FileUtil.readJsonFile(warantyAuditTrailPath, "audittrail.txt");
                for (int i = 0; i < auditTrailJObs.length(); i++) {
                    // Entries from the specialised folders have CreatedDate turned from UTC into
                    // server time for zoneId using the given pattern. Entries from the general
                    // folder above keep the date as stored.
                    String jobDateUtcString = Common.getString(auditTrailJObs.getJSONObject(i), "CreatedDate");
                    String jobDate = Common.getServerTimeFromUtc(jobDateUtcString, "yyyy-MM-dd'T'HH:mm:ss", zoneId);
                    // The converted date replaces the value only in the object held in memory. The
                    // file on disk keeps the UTC value.
                    auditTrailJObs.getJSONObject(i).put("CreatedDate", jobDate);
                    jsonValues.add(auditTrailJObs.getJSONObject(i));

                }
            }

            // The same read-convert-append block repeats for each remaining folder. Their order
            // sets the order of entries before the sort, and that order still shows among entries
            // the comparator treats as equal.
            String tsiPath = SdCardFilePaths.getFolderPathOutputTSI(userId) + recordId + "/";
            if(FileUtil.isFileExist(tsiPath + "audittrail.txt")) {
                JSONArray auditTrailJObs = FileUtil.readJsonFile(tsiPath, "audittrail.txt");
                for (int i = 0; i < auditTrailJObs.length(); i++) {
                    String jobDateUtcString = Common.getString(auditTrailJObs.getJSONObject(i), "CreatedDate");
                    String jobDate = Common.getServerTimeFromUtc(jobDateUtcString, "yyyy-MM-dd'T'HH:mm:ss", zoneId);
                    auditTrailJObs.getJSONObject(i).put("CreatedDate", jobDate);
                    jsonValues.add(auditTrailJObs.getJSONObject(i));

                }
            }

            String miningAuditTrailPath = SdCardFilePaths.getFolderPathOutputMiningAutomation(userId) + recordId + "/";
            if(FileUtil.isFileExist(miningAuditTrailPath + "audittrail.txt")) {
                JSONArray auditTrailJObs = FileUtil.readJsonFile(miningAuditTrailPath, "audittrail.txt");
                for (int i = 0; i < auditTrailJObs.length(); i++) {
                    String jobDateUtcString = Common.getString(auditTrailJObs.getJSONObject(i), "CreatedDate");
                    String jobDate = Common.getServerTimeFromUtc(jobDateUtcString, "yyyy-MM-dd'T'HH:mm:ss", zoneId);
                    auditTrailJObs.getJSONObject(i).put("CreatedDate", jobDate);
                    jsonValues.add(auditTrailJObs.getJSONObject(i));

                }
            }

            String pmClinicAuditTrailPath = SdCardFilePaths.getFolderPathOutputPMClinic(userId) + recordId + "/";
            if(FileUtil.isFileExist(pmClinicAuditTrailPath + "audittrail.txt")) {
                JSONArray auditTrailJObs = FileUtil.readJsonFile(pmClinicAuditTrailPath, "audittrail.txt");
                for (int i = 0; i < auditTrailJObs.length(); i++) {
                    String jobDateUtcString = Common.getString(auditTrailJObs.getJSONObject(i), "CreatedDate");
                    String jobDate = Common.getServerTimeFromUtc(jobDateUtcString, "yyyy-MM-dd'T'HH:mm:ss", zoneId);
                    auditTrailJObs.getJSONObject(i).put("CreatedDate", jobDate);
                    jsonValues.add(auditTrailJObs.getJSONObject(i));

                }
            }

            String remanReturnAuditTrailPath = SdCardFilePaths.getFolderPathOutputRemanReturn(userId) + recordId + "/";
            if(FileUtil.isFileExist(remanReturnAuditTrailPath + "audittrail.txt")) {
                JSONArray auditTrailJObs = FileUtil.readJsonFile(remanReturnAuditTrailPath, "audittrail.txt");
                for (int i = 0; i < auditTrailJObs.length(); i++) {
                    String jobDateUtcString = Common.getString(auditTrailJObs.getJSONObject(i), "CreatedDate");
                    String jobDate = Common.getServerTimeFromUtc(jobDateUtcString, "yyyy-MM-dd'T'HH:mm:ss", zoneId);
                    auditTrailJObs.getJSONObject(i).put("CreatedDate", jobDate);
                    jsonValues.add(auditTrailJObs.getJSONObject(i));

                }
            }

            String remanInstallationAuditTrailPath = SdCardFilePaths.getFolderPathOutputRemanInstallation(userId) + recordId + "/";
            if(FileUtil.isFileExist(remanInstallationAuditTrailPath + "audittrail.txt")) {
                JSONArray auditTrailJObs = FileUtil.readJsonFile(remanInstallationAuditTrailPath, "audittrail.txt");
                for (int i = 0; i < auditTrailJObs.length(); i++) {
                    String jobDateUtcString = Common.getString(auditTrailJObs.getJSONObject(i), "CreatedDate");
                    String jobDate = Common.getServerTimeFromUtc(jobDateUtcString, "yyyy-MM-dd'T'HH:mm:ss", zoneId);
                    auditTrailJObs.getJSONObject(i).put("CreatedDate", jobDate);
                    jsonValues.add(auditTrailJObs.getJSONObject(i));

                }
            }
            String rentalAttachmentReceivingAuditTrailPath = SdCardFilePaths.getFolderPathOutputRentalAttachmentReceiving(userId) + recordId + "/";
            if(FileUtil.isFileExist(rentalAttachmentReceivingAuditTrailPath + "audittrail.txt")) {
                JSONArray auditTrailJObs = FileUtil.readJsonFile(rentalAttachmentReceivingAuditTrailPath, "audittrail.txt");
                for (int i = 0; i < auditTrailJObs.length(); i++) {
                    String jobDateUtcString = Common.getString(auditTrailJObs.getJSONObject(i), "CreatedDate");
                    String jobDate = Common.getServerTimeFromUtc(jobDateUtcString, "yyyy-MM-dd'T'HH:mm:ss", zoneId);
                    auditTrailJObs.getJSONObject(i).put("CreatedDate", jobDate);
                    jsonValues.add(auditTrailJObs.getJSONObject(i));

                }
            }
            String rentalAttachmentDeliveryAuditTrailPath = SdCardFilePaths.getFolderPathOutputRentalAttachmentDelivery(userId) + recordId + "/";
            if(FileUtil.isFileExist(rentalAttachmentDeliveryAuditTrailPath + "audittrail.txt")) {
                JSONArray auditTrailJObs = FileUtil.readJsonFile(rentalAttachmentDeliveryAuditTrailPath, "audittrail.txt");
                for (int i = 0; i < auditTrailJObs.length(); i++) {
                    String jobDateUtcString = Common.getString(auditTrailJObs.getJSONObject(i), "CreatedDate");
                    String jobDate = Common.getServerTimeFromUtc(jobDateUtcString, "yyyy-MM-dd'T'HH:mm:ss", zoneId);
                    auditTrailJObs.getJSONObject(i).put("CreatedDate", jobDate);
                    jsonValues.add(auditTrailJObs.getJSONObject(i));

                }
            }
            String DCStartSafePath = SdCardFilePaths.getFolderPathOutputDCStartSafe(userId) + recordId + "/";
            if(FileUtil.isFileExist(DCStartSafePath + "audittrail.txt")) {
                JSONArray auditTrailJObs = FileUtil.readJsonFile(DCStartSafePath, "audittrail.txt");
                for (int i = 0; i < auditTrailJObs.length(); i++) {
                    String jobDateUtcString = Common.getString(auditTrailJObs.getJSONObject(i), "CreatedDate");
                    String jobDate = Common.getServerTimeFromUtc(jobDateUtcString, "yyyy-MM-dd'T'HH:mm:ss", zoneId);
                    auditTrailJObs.getJSONObject(i).put("CreatedDate", jobDate);
                    jsonValues.add(auditTrailJObs.getJSONObject(i));

                }
            }

            String tsrPath = SdCardFilePaths.getFolderPathOutputTSR(userId) + recordId + "/";
            if(FileUtil.isFileExist(tsrPath + "audittrail.txt")) {
                JSONArray auditTrailJObs = FileUtil.readJsonFile(tsrPath, "audittrail.txt");
                for (int i = 0; i < auditTrailJObs.length(); i++) {
                    String jobDateUtcString = Common.getString(auditTrailJObs.getJSONObject(i), "CreatedDate");
                    String jobDate = Common.getServerTimeFromUtc(jobDateUtcString, "yyyy-MM-dd'T'HH:mm:ss", zoneId);
                    auditTrailJObs.getJSONObject(i).put("CreatedDate", jobDate);
                    jsonValues.add(auditTrailJObs.getJSONObject(i));

                }
            }

            // The Kowa and StockMachine folders are read late in the sequence, although
            // saveAuditTrail tests the Kowa rule first.
            String KowaPath = SdCardFilePaths.getFolderPathOutputKowaRegistration(userId) + recordId + "/";
            if(FileUtil.isFileExist(KowaPath + "audittrail.txt")) {
                JSONArray auditTrailJObs = FileUtil.readJsonFile(KowaPath, "audittrail.txt");
                for (int i = 0; i < auditTrailJObs.length(); i++) {
                    String jobDateUtcString = Common.getString(auditTrailJObs.getJSONObject(i), "CreatedDate");
                    String jobDate = Common.getServerTimeFromUtc(jobDateUtcString, "yyyy-MM-dd'T'HH:mm:ss", zoneId);
                    auditTrailJObs.getJSONObject(i).put("CreatedDate", jobDate);
                    jsonValues.add(auditTrailJObs.getJSONObject(i));

                }
            }

            String SmPath = SdCardFilePaths.getFolderPathOutputStockMachine(userId) + recordId + "/";
            if(FileUtil.isFileExist(SmPath + "audittrail.txt")) {
                JSONArray auditTrailJObs = FileUtil.readJsonFile(SmPath, "audittrail.txt");
                for (int i = 0; i < auditTrailJObs.length(); i++) {
                    String jobDateUtcString = Common.getString(auditTrailJObs.getJSONObject(i), "CreatedDate");
                    String jobDate = Common.getServerTimeFromUtc(jobDateUtcString, "yyyy-MM-dd'T'HH:mm:ss", zoneId);
                    auditTrailJObs.getJSONObject(i).put("CreatedDate", jobDate);
                    jsonValues.add(auditTrailJObs.getJSONObject(i));

                }
            }

            // Inspection-form trails are stored under an external case id, not under the record
            // id. An empty value here means no case was found, and the inspection step is skipped.
            String InspectionPath = "";
            // The job summary is JSON text that Gson turns into a list of MyJobs. The first job
            // with a non-empty ExternalCaseId names the inspection folder, and later jobs are
            // ignored.
            String result = JobsUtil.getMyJobsSummery(recordId, userId, zoneId);
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<MyJobs>>() { }.getType();
            ArrayList<MyJobs> myJobsArrayList = gson.fromJson(result, listType);
            for (int i = 0; i < myJobsArrayList.size(); i++) {
                MyJobs jobs = myJobsArrayList.get(i);
                if(!jobs.ExternalCaseId.isEmpty()){
                    InspectionPath = jobs.ExternalCaseId;
                    break;
                }
            }

            String inspectionBase = SdCardFilePaths.getFolderPathOutputInspectionForm(userId);
            // Unlike the record id check, an external case id that resolves outside the inspection
            // base is skipped quietly. The rest of the trail is still returned.
            if(!InspectionPath.isEmpty() && isWithinFolder(inspectionBase, inspectionBase + InspectionPath)) {
                String inspectionPath = SdCardFilePaths.getFolderPathOutputInspectionForm(userId) + InspectionPath + "/";
                if (FileUtil.isFileExist(inspectionPath + "audittrail.txt")) {
                    JSONArray auditTrailJObs = FileUtil.readJsonFile(inspectionPath, "audittrail.txt");
                    for (int i = 0; i < auditTrailJObs.length(); i++) {
                        String jobDateUtcString = Common.getString(auditTrailJObs.getJSONObject(i), "CreatedDate");
                        String jobDate = Common.getServerTimeFromUtc(jobDateUtcString, "yyyy-MM-dd'T'HH:mm:ss", zoneId);
                        auditTrailJObs.getJSONObject(i).put("CreatedDate", jobDate);
                        jsonValues.add(auditTrailJObs.getJSONObject(i));

                    }
                }
            }

            // Ordering is by CreatedDate, as worked out by CommonSort.CompareDates with the same
            // pattern used for conversion. Collections.sort is stable, so entries that compare
            // equal keep their merge order.
            if (jsonValues.size() > 0) {
                Collections.sort(jsonValues, new Comparator<JSONObject>() {
                    private final String sorting_key = "CreatedDate";

                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        String valA;
                        String valB = "2";
                        try {
                            // org.json's get throws JSONException when the key is absent, which is
                            // how an entry without a date is detected here and in the block below.
                            valA = a.get(sorting_key).toString();
                        } catch (JSONException e) {
                            // first item has no date: it sorts before any dated item
                            return b.has(sorting_key) ? -1 : 0;
                        }
                        try {
                            String dateB = b.get(sorting_key).toString();
                            // Worked through the branches: if CompareDates returns "1", valA
                            // becomes "2" and valB "1", so a sorts after b. If it returns "2", a
                            // sorts before b. Any other result counts as equal.
                            String compare = CommonSort.CompareDates(valA, dateB, "yyyy-MM-dd'T'HH:mm:ss");
                            if (compare.equalsIgnoreCase("1")) {
                                valB = "1";
                                valA = "2";
                            } else if (compare.equalsIgnoreCase("2")) {
                                valB = "2";
                                valA = "1";
                            } else {
                                valB = "0";
                                valA = "0";
                            }
                        } catch (JSONException e) {
                            // second item has no date: the dated first item sorts after it
                            return 1;
                        }
                        // Only the three rank strings reach this line, so the result is always
                        // negative, zero or positive as set above.
                        return valA.compareTo(valB);
                    }
                });
            }
            // Holds the de-duplication keys already seen. Each candidate is checked with a linear
            // scan, so the work grows with the square of the entry count.
            List<String> list = new ArrayList<String>();
            for (int j = 0; j < jsonValues.size(); j++) {
                JSONObject jsonObject = jsonValues.get(j);
                String Activity = Common.getString(jsonObject, "Activity");
                String FormRef = Common.getString(jsonObject, "PrimaryName");
                String FormId = Common.getString(jsonObject, "FormId");
                String ShortName = Common.getString(jsonObject, "ShortName");
                String JobNo = Common.getString(jsonObject, "JobNo");
                // An entry with no FormId is keyed by ShortName and JobNo joined with a hyphen
                // instead. If both are empty the key part is just "-".
                if (FormId.isEmpty()){
                    FormId = ShortName +"-"+JobNo;
                }
                String CreatedDate = Common.getString(jsonObject, "CreatedDate");
                // The key joins Activity, PrimaryName, form id and CreatedDate cut at its first
                // '.', so fractional seconds are dropped. A value ending in ":30.250" and one
                // ending in ":30" give the same key, even where one entry's date was converted and
                // the other's was not.
                String v = Activity + FormRef+ FormId+ CreatedDate.split("\\.")[0];
                // Every key, kept or dropped, is written to the debug log.
                Log.d("TAG", "getAuditTrail: "+ v);
                // Only the first entry with a given key is kept. After the sort that is the
                // earliest-ordered one, and later repeats are dropped.
                if(!list.contains(v)) {
                    list.add(v);
                    arrayAuditTrail.put(jsonValues.get(j));
                }
            }
            // The result keeps the sorted order, with the general-folder entries' dates as stored
            // and all other dates converted to zoneId.
            return arrayAuditTrail.toString();
        } catch (Throwable t) {
            // Any Throwable, including a rejected record id, a failed file read or a bad job
            // summary, is turned into an empty JSON array with nothing logged.
            return "[]";
        }
    }

    /**
     * Appends one JSON object to the time-sheet trail for a year and month under the user's
     * IndividualTimeSheets folder. Failures are only printed.
     */
    public void saveTimeSheetAuditTrail(String year, String month, String jsonString, String userId) {
        JSONArray auditTrailArray = new JSONArray();

        try {
            JSONObject jNewItem = new JSONObject(jsonString);

            // Year and month go straight into the path, so their text decides the folder depth. A
            // year of "2" and month of "3" give "IndividualTimeSheets/2/3/".
            String status_path = SdCardFilePaths.getFolderPathOutput(userId) + "IndividualTimeSheets/"+year+"/"+month+"/";
            // The period must resolve inside the IndividualTimeSheets folder. Empty year and month
            // resolve to that folder itself and still pass.
            if (!isWithinFolder(SdCardFilePaths.getFolderPathOutput(userId) + "IndividualTimeSheets/", status_path)) {
                throw new IllegalArgumentException("Invalid time sheet period");
            }
            // Like saveAuditTrail, this reads the whole array, appends and rewrites it, so
            // overlapping calls for one month can lose entries.
            auditTrailArray = FileUtil.readJsonFile(status_path, "audittrail.txt");
            auditTrailArray.put(jNewItem);
            FileUtil.writeJsonFile(auditTrailArray.toString(), status_path + "audittrail.txt");


        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    /**
     * Batch version of saveTimeSheetAuditTrail. The input must be JSON array text, and all its
     * elements are appended with a single file write.
     */
    public void saveTimeSheetAuditTrailArray(String year, String month, String jsonString, String userId) {
        JSONArray auditTrailArray = new JSONArray();

        try {
            // Parsing happens before the path check, so bad JSON and a bad period both end in the
            // same printed stack trace with nothing written.
            JSONArray jNewItem = new JSONArray(jsonString);

            String status_path = SdCardFilePaths.getFolderPathOutput(userId) + "IndividualTimeSheets/"+year+"/"+month+"/";
            if (!isWithinFolder(SdCardFilePaths.getFolderPathOutput(userId) + "IndividualTimeSheets/", status_path)) {
                throw new IllegalArgumentException("Invalid time sheet period");
            }
            auditTrailArray = FileUtil.readJsonFile(status_path, "audittrail.txt");

            // Elements are appended in input order and as whatever type get returns, so non-object
            // elements are stored unchanged. An empty input array rewrites the file with its
            // current contents.
            for(int i=0; i < jNewItem.length(); i++){
                auditTrailArray.put(jNewItem.get(i));
            }

            FileUtil.writeJsonFile(auditTrailArray.toString(), status_path + "audittrail.txt");


        } catch (Throwable t) {
            // An exception here leaves the file as it was before the call, since the single write
            // happens only after all elements are appended.
            t.printStackTrace();
        }
    }
}
