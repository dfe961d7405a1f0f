/*
 * Pushes edited equipment, model, serial, customer and contact values from a JSON request into a
 * user's stored job list (myjobs.txt) and into the saved form files of the affected jobs.
 * updateEquipmentModelSerialNo copies the request into the public fields and checks the list entry
 * with the request's JobID for differences. If it finds any, it rebuilds the list, picking a form
 * type for each matching entry, reading that form's file and passing it to a private per-form
 * updater that writes the fields back to disk; the list itself is written last.
 * updateCuspJoblistItems separately copies branch, chassis and SAP values into the list and into
 * the PF, PR, PT and SS form files of one job number. Each public method prints and swallows every
 * failure, so callers get no result or error signal.
 */
package com.lanmedex.sdp.JavaScript;

import com.google.gson.Gson;
import com.lanmedex.sdp.Models.inspectionform.InspectionFormResponse;
import com.lanmedex.sdp.Models.remanReturn.RemanReturn;
import com.lanmedex.sdp.Models.rentalAttachment.RentalAttachment;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one request's values as mutable instance state. The private updaters read these fields
 * rather than taking parameters, so they only see what the most recent
 * updateEquipmentModelSerialNo call on the same instance stored here.
 */
public class CommonEquipmentModelUtil {
    //Start: Variable initialization//
    public String jobID = "";
    public String externalFormId = "";
    /**
     * Read again only when an entry's form type is kmc-insp: it names the case folder under the
     * inspection-form output root that job.txt is loaded from.
     */
    public String externalCaseId = "";

    /**
     * Gates the whole equipment update (empty means nothing is done) and is the job-number folder
     * in every form file path the updaters write, so all written files land under this request's
     * job number.
     */
    public String jobNo = "";
    public String equipmentID = "";
    public String equipment = "";
    public String modelID = "";
    public String model = "";
    public String modelOther = "";
    public String serialNo = "";
    public String smr = "";
    public String engineSerialNo = "";
    public String customerNo = "";
    public String customerName = "";
    public String contactName = "";
    public String contactNo = "";
    public String email = "";
    public String location = "";
    public String branchTechnician = "";

    /**
     * Copied from the userId argument at the start of updateEquipmentModelSerialNo; the updaters
     * build their output paths from it, so both the reads and the writes of one run target the
     * same user's folders.
     */
    public String loggedInUserId = "";
    //End: Variable initialization//


    //Start: updateEquipmentModelSerialNo//
    public void updateEquipmentModelSerialNo(String userId, String data) {

        // Throwable is caught, so any parse error, missing key, out-of-range index or runtime
        // exception ends the whole pass silently. Form files already rewritten by that point stay
        // rewritten, while myjobs.txt is only saved at the very end and so keeps its old content.
        try {
            // data must be the text of one JSON object; anything else throws JSONException here,
            // before any field is changed.
            JSONObject jParms = new JSONObject(data);
            // Set before anything else so the updaters called later build their write paths for
            // the same user as the read paths built from userId below.
            loggedInUserId = userId;
            jobID = Common.getString(jParms, "JobID");
            externalFormId = Common.getString(jParms, "ExternalFormId");
            externalCaseId = Common.getString(jParms, "ExternalCaseId");

            // The request uses its own key names (jobNum, equipID, equipName, modelName and so
            // on), which are translated here to the fields the updaters write under the stored key
            // names, such as JobNo, Equipment and Model.
            jobNo = Common.getString(jParms, "jobNum");
            equipmentID = Common.getString(jParms, "equipID");
            equipment = Common.getString(jParms, "equipName");
            modelID = Common.getString(jParms, "modelID");
            model = Common.getString(jParms, "modelName");
            modelOther = Common.getString(jParms, "modelOther");
            serialNo = Common.getString(jParms, "serialNo");
            smr = Common.getString(jParms, "smr");
            engineSerialNo = Common.getString(jParms, "engineSerialNo");
            customerNo = Common.getString(jParms, "customerNo");
            customerName = Common.getString(jParms, "customerName");
            contactName = Common.getString(jParms, "contactName");
            contactNo = Common.getString(jParms, "contactNo");
            email = Common.getString(jParms, "email");
            location = Common.getString(jParms, "location");
            branchTechnician = Common.getString(jParms, "branchTechnician");

            // An empty job number leaves everything untouched; no file is read or written.
            if (!jobNo.equalsIgnoreCase("")) {


                JSONArray jobDetails = new JSONArray();

                // The list is read from the user's output root; the form files read later sit
                // below the same root in jobNo/FormType/JobID/ folders, except for the types with
                // their own roots.
                jobDetails = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(userId), "myjobs.txt");
                // After trimming, a JobID that is blank or the text undefined (in any letter case)
                // is treated as missing; the empty statement makes that case do nothing at all.
                if (jobID.trim().equalsIgnoreCase("") || jobID.trim().equalsIgnoreCase("undefined"))
                    ;
                else {

                    // Ends true when the entry with this JobID differs from the request, and also
                    // when no entry has this JobID, because every non-matching entry sets it to
                    // true. Trace: entries A and B, request JobID is B; A sets it true, B matches
                    // with all values equal and sets it false, then the loop stops, so nothing is
                    // written. An empty list leaves it false.
                    boolean foundChanges = false;
                    for (int i = 0; i < jobDetails.length(); i++) {
                        // Matching is by JobID, trimmed on both sides and case-insensitive. The
                        // org.json getString used in this loop throws JSONException when a key is
                        // absent, so one entry lacking any of these keys aborts the whole call.
                        if (jobDetails.getJSONObject(i).getString("JobID").trim().equalsIgnoreCase(jobID.trim())) {

                            // Stored values are trimmed before comparing, while the request values
                            // are compared exactly as received, case-insensitively.
                            String eq = jobDetails.getJSONObject(i).getString("Equipment").trim();
                            String mod = jobDetails.getJSONObject(i).getString("Model").trim();
                            String modo = jobDetails.getJSONObject(i).getString("ModelOther").trim();
                            String sno = jobDetails.getJSONObject(i).getString("SerialNumber").trim();
                            String smrm = jobDetails.getJSONObject(i).getString("SMR").trim();
                            String engineSno = jobDetails.getJSONObject(i).getString("EngineSerialNo").trim();
                            String cusno = jobDetails.getJSONObject(i).getString("CustomerAccount").trim();
                            String cusname = jobDetails.getJSONObject(i).getString("Customer").trim();
                            String name = jobDetails.getJSONObject(i).getString("ContactName").trim();
                            String cno = jobDetails.getJSONObject(i).getString("ContactNumber").trim();
                            String em = jobDetails.getJSONObject(i).getString("ContactEmail").trim();
                            String mLoc = jobDetails.getJSONObject(i).getString("CustomerLocation").trim();
                            String bt = jobDetails.getJSONObject(i).getString("BranchTechnicians").trim();

                            // the other-model value only counts when the model is "Others"
                            if (((eq.equalsIgnoreCase(equipment) && mod.equalsIgnoreCase(model) && sno.equalsIgnoreCase(serialNo) && smrm.equalsIgnoreCase(smr)
                                    && engineSno.equalsIgnoreCase(engineSerialNo) && cusno.equalsIgnoreCase(customerNo) && cusname.equalsIgnoreCase(customerName) && name.equalsIgnoreCase(contactName)
                                    && cno.equalsIgnoreCase(contactNo) && em.equalsIgnoreCase(email) && mLoc.equalsIgnoreCase(location) && bt.equalsIgnoreCase(branchTechnician)))
                                    &&
                                    (mod.equalsIgnoreCase("Others") ? (modo.equalsIgnoreCase(modelOther)) : true)
                            )
                                foundChanges = false;
                            else
                                foundChanges = true;
                            // Only the first entry with the request's JobID is examined;
                            // foundChanges then reflects that entry alone, and entries after it
                            // are not visited in this pass.
                            break;
                        } else
                            foundChanges = true;
                    }


                    // The second pass copies every entry, changed or not, into jobDetails2 in the
                    // original order, so the file written afterwards holds the whole list and not
                    // just the updated entries.
                    if (foundChanges) {
                        // Gets every entry of jobDetails, in the same order, through one of the
                        // three put calls below.
                        JSONArray jobDetails2 = new JSONArray();

                        for (int i = 0; i < jobDetails.length(); i++) {
                            JSONObject jobs = new JSONObject();
                            // jobs is the same object held in jobDetails, so the puts below change
                            // the entry in both arrays.
                            jobs = jobDetails.getJSONObject(i);

                            // Common.getString is used from here on instead of getString, so
                            // entries missing a key are still handled by the comparisons below
                            // rather than aborting the pass.
                            String jobno = Common.getString(jobs, "JobNo").trim();
                            String equip = Common.getString(jobs, "Equipment").trim();
                            String mode = Common.getString(jobs, "Model").trim();
                            String modeo = Common.getString(jobs, "ModelOther").trim();
                            String srno = Common.getString(jobs, "SerialNumber").trim();
                            String smrno = Common.getString(jobs, "SMR").trim();
                            String eno = Common.getString(jobs, "EngineSerialNo").trim();
                            String cusots = Common.getString(jobs, "CustomerAccount").trim();
                            String cus = Common.getString(jobs, "Customer").trim();
                            String cn = Common.getString(jobs, "ContactName").trim();
                            String contact = Common.getString(jobs, "ContactNumber").trim();
                            String econ = Common.getString(jobs, "ContactEmail").trim();
                            String cloc = Common.getString(jobs, "CustomerLocation").trim();
                            String btes = Common.getString(jobs, "BranchTechnicians").trim();
                            // Despite its name, this holds the entry's FormType key; only entries
                            // where it is empty are eligible for either update branch below.
                            String formId = Common.getString(jobs, "FormType").trim();
                            String FormType = "";

                            // update all fields when any of them changed
                            if (jobno.equalsIgnoreCase(jobNo.trim()) && formId.isEmpty()
                                    && !(equip.equalsIgnoreCase(equipment) && mode.equalsIgnoreCase(model)
                                    && srno.equalsIgnoreCase(serialNo) && smrno.equalsIgnoreCase(smr)
                                    && eno.equalsIgnoreCase(engineSerialNo) && cusots.equalsIgnoreCase(customerNo)
                                    && cus.equalsIgnoreCase(customerName) && cn.equalsIgnoreCase(contactName)
                                    && contact.equalsIgnoreCase(contactNo) && econ.equalsIgnoreCase(email)
                                    && cloc.equalsIgnoreCase(location) && btes.equalsIgnoreCase(branchTechnician))) {

                                // This branch selects by JobNo, not JobID, so one request can
                                // rewrite every eligible entry and form that shares the job
                                // number, each in its own JobID folder. The change test here
                                // leaves ModelOther out; that case is handled by the next branch.
                                jobs.put("Equipment", equipment);
                                // The ID keys are written even though the comparison above never
                                // looks at them.
                                jobs.put("EquipmentID", equipmentID);
                                jobs.put("Model", model);
                                jobs.put("ModelID", modelID);
                                jobs.put("ModelOther", modelOther);
                                jobs.put("SerialNumber", serialNo);
                                jobs.put("SMR", smr);
                                jobs.put("EngineSerialNo", engineSerialNo);
                                jobs.put("CustomerAccount", customerNo);
                                jobs.put("Customer", customerName);
                                jobs.put("ContactName", contactName);
                                jobs.put("ContactNumber", contactNo);
                                jobs.put("ContactEmail", email);
                                jobs.put("CustomerLocation", location);
                                jobs.put("BranchTechnicians", branchTechnician);

                                // The form type is the text before the first hyphen of Form_Id;
                                // for example, a Form_Id of PF-12 gives PF. An empty prefix falls
                                // back to the entry's FormType key.
                                FormType = Common.getString(jobs, "Form_Id").split("-")[0];
                                if (FormType.isEmpty())
                                    FormType = Common.getString(jobs, "FormType");

                                // Each entry uses its own JobID for its file folder and name,
                                // while the job-number folder comes from the request's jobNo
                                // field, which the condition above already matched ignoring case.
                                String jobId = Common.getString(jobs, "JobID");
                                JSONObject info = new JSONObject();

                                // WT, TI, MR and PC files live under their own output roots. The
                                // reman, kmc-insp and attachment types load nothing here, so info
                                // stays an empty object. Every other type is read from the general
                                // output root.
                                if (FormType.equalsIgnoreCase("WT")) {
                                    // readJsonFile returns an array and the form is its first
                                    // object; if that array is empty, getJSONObject(0) throws and
                                    // the outer catch ends the pass with myjobs.txt unchanged.
                                    info = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputWarrantyTSI(userId) + jobNo + "/" + FormType + "/" + jobId + "/", jobId + ".txt").getJSONObject(0);
                                } else if (FormType.equalsIgnoreCase("TI")) {
                                    info = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTSI(userId) + jobNo + "/" + FormType + "/" + jobId + "/", jobId + ".txt").getJSONObject(0);
                                } else if (FormType.equalsIgnoreCase("MR")) {
                                    info = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputMiningAutomation(userId) + jobNo + "/" + FormType + "/" + jobId + "/", jobId + ".txt").getJSONObject(0);
                                } else if (FormType.equalsIgnoreCase("PC")) {
                                    info = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputPMClinic(userId) + jobNo + "/" + FormType + "/" + jobId + "/", jobId + ".txt").getJSONObject(0);
                                } else if (!FormType.equalsIgnoreCase("reman-ret") && !FormType.equalsIgnoreCase("reman-inst") && !FormType.equalsIgnoreCase("kmc-insp")
                                        && !FormType.equalsIgnoreCase("attachment-receiving") && !FormType.equalsIgnoreCase("attachment-delivery")) {
                                    info = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(userId) + jobNo + "/" + FormType + "/" + jobId + "/", jobId + ".txt").getJSONObject(0);
                                }

                                // CR, PM, NM, FI, RD and RR share one updater with flat keys.
                                // kmc-insp and the reman types have no branch in this chain, so
                                // only their list entry changes. An unrecognised type has its file
                                // read but never rewritten.
                                if (FormType.equalsIgnoreCase("CR")  || FormType.equalsIgnoreCase("PM") || FormType.equalsIgnoreCase("NM") || FormType.equalsIgnoreCase("FI") || FormType.equalsIgnoreCase("RD") || FormType.equalsIgnoreCase("RR"))
                                    updateConditionAndServiceReports(info, FormType, jobId);
                                else if (FormType.equalsIgnoreCase("SS"))
                                    updateTakeFive(info, FormType, jobId);
                                else if (FormType.equalsIgnoreCase("JS"))
                                    updateJsea(info, FormType, jobId);
                                else if (FormType.equalsIgnoreCase("WT"))
                                    updateWarrantyTSI(info, FormType, jobId);
                                else if (FormType.equalsIgnoreCase("TI"))
                                    updateTSI(info, FormType, jobId);
                                else if (FormType.equalsIgnoreCase("MR"))
                                    updateMiningAutomation(info, FormType, jobId);
                                else if (FormType.equalsIgnoreCase("PC"))
                                    updatePMClinic(info, FormType, jobId);
                                else if (FormType.equalsIgnoreCase("attachment-receiving") ||
                                        FormType.equalsIgnoreCase("attachment-delivery"))
                                    ;
                                else if (FormType.equalsIgnoreCase("DC"))
                                    updateDozerChecks(info, FormType, jobId);
                                else if (FormType.equalsIgnoreCase("PF"))
                                    updatePDIFinalInspection(info, FormType, jobId);
                                else if (FormType.equalsIgnoreCase("PR"))
                                    updateReceivingInspection(info, FormType, jobId);
                                else if (FormType.equalsIgnoreCase("PT"))
                                    updateTransportBooking(info, FormType, jobId);
                                // The updated entry is appended only after its form file has been
                                // rewritten, so the list order and content match the original
                                // apart from the changed keys.
                                jobDetails2.put(jobs);
                            }

                            // otherwise update the model fields when only the other-model value changed
                            else if (jobno.equalsIgnoreCase(jobNo.trim()) && formId.isEmpty() && mode.trim().equalsIgnoreCase("Others") && !modeo.trim().equalsIgnoreCase(modelOther)) {


                                // Only the five equipment and model keys of the list entry change
                                // here, although the updater called below writes every field,
                                // including customer and contact, into the form file.
                                jobs.put("Equipment", equipment);
                                jobs.put("EquipmentID", equipmentID);
                                jobs.put("Model", model);
                                jobs.put("ModelID", modelID);
                                jobs.put("ModelOther", modelOther);

                                // Same derivation as in the first branch: the prefix of Form_Id,
                                // or the FormType key when that prefix is empty.
                                FormType = Common.getString(jobs, "Form_Id").split("-")[0];
                                if (FormType.isEmpty())
                                    FormType = Common.getString(jobs, "FormType");

                                String jobId = Common.getString(jobs, "JobID");
                                // Read from the list entry and passed to updateInspectionForms as
                                // its folder name when the form type is kmc-insp.
                                String caseId = Common.getString(jobs, "ExternalCaseId");
                                JSONObject info = new JSONObject();

                                if (FormType.equalsIgnoreCase("WT")) {
                                    info = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputWarrantyTSI(userId) + jobNo + "/" + FormType + "/" + jobId + "/", jobId + ".txt").getJSONObject(0);
                                } else if (FormType.equalsIgnoreCase("TI")) {
                                    info = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTSI(userId) + jobNo + "/" + FormType + "/" + jobId + "/", jobId + ".txt").getJSONObject(0);
                                } else if (FormType.equalsIgnoreCase("MR")) {
                                    info = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputMiningAutomation(userId) + jobNo + "/" + FormType + "/" + jobId + "/", jobId + ".txt").getJSONObject(0);
                                } else if (FormType.equalsIgnoreCase("PC")) {
                                    info = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputPMClinic(userId) + jobNo + "/" + FormType + "/" + jobId + "/", jobId + ".txt").getJSONObject(0);
                                } else if (!FormType.equalsIgnoreCase("reman-ret") && !FormType.equalsIgnoreCase("reman-inst")) {
                                    // Unlike the first branch, kmc-insp is loaded here, from
                                    // job.txt in the externalCaseId folder under the
                                    // inspection-form root, using the request's case id rather
                                    // than the entry's.
                                    if (FormType.equalsIgnoreCase("kmc-insp"))
                                        info = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputInspectionForm(userId) + externalCaseId + "/", "job.txt").getJSONObject(0);
                                    else {
                                        // Default location for every remaining type: root, job
                                        // number, form type, JobID folder, then JobID.txt.
                                        info = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(userId) + jobNo + "/" + FormType + "/" + jobId + "/", jobId + ".txt").getJSONObject(0);
                                    }
                                }

                                // Same dispatch as the first branch, plus kmc-insp, which passes
                                // caseId in the form-type slot and an empty job id; that updater
                                // uses the second argument as its folder under the inspection-form
                                // root.
                                if (FormType.equalsIgnoreCase("CR")  || FormType.equalsIgnoreCase("PM") || FormType.equalsIgnoreCase("NM") || FormType.equalsIgnoreCase("FI") || FormType.equalsIgnoreCase("RD") || FormType.equalsIgnoreCase("RR"))
                                    updateConditionAndServiceReports(info, FormType, jobId);
                                else if (FormType.equalsIgnoreCase("SS"))
                                    updateTakeFive(info, FormType, jobId);
                                else if (FormType.equalsIgnoreCase("JS"))
                                    updateJsea(info, FormType, jobId);
                                else if (FormType.equalsIgnoreCase("WT"))
                                    updateWarrantyTSI(info, FormType, jobId);
                                else if (FormType.equalsIgnoreCase("TI"))
                                    updateTSI(info, FormType, jobId);
                                else if (FormType.equalsIgnoreCase("MR"))
                                    updateMiningAutomation(info, FormType, jobId);
                                else if (FormType.equalsIgnoreCase("PC"))
                                    updatePMClinic(info, FormType, jobId);
                                else if (FormType.equalsIgnoreCase("reman-ret") || FormType.equalsIgnoreCase("reman-inst")) ;
                                else if (FormType.equalsIgnoreCase("kmc-insp"))
                                    updateInspectionForms(info, caseId, "");
                                else if (FormType.equalsIgnoreCase("DC"))
                                    updateDozerChecks(info, FormType, jobId);
                                else if (FormType.equalsIgnoreCase("PF"))
                                    updatePDIFinalInspection(info, FormType, jobId);
                                else if (FormType.equalsIgnoreCase("PR"))
                                    updateReceivingInspection(info, FormType, jobId);
                                else if (FormType.equalsIgnoreCase("PT"))
                                    updateTransportBooking(info, FormType, jobId);
                                // Changed entries are appended after their form file is written,
                                // the same as in the first branch.
                                jobDetails2.put(jobs);
                            } else
                                jobDetails2.put(jobs);
                        }


                        // Replaces myjobs.txt with the rebuilt list; this runs only when the first
                        // pass reported a change.
                        FileUtil.writeJsonFile(jobDetails2.toString(), SdCardFilePaths.getFolderPathOutput(userId) + "myjobs.txt");
                    }
                }
            }
        } catch (Throwable ex) {
            // Errors are only printed; the method returns normally whether or not anything was
            // written.
            ex.printStackTrace();
        }
    }
    //End: updateEquipmentModelSerialNo//


    //Start: updateCuspJoblistItems//
    public void updateCuspJoblistItems(String userId, String data) {

        // Any failure, including a missing form file or an empty array from readJsonFile, is
        // printed and ends the run; form files written before the failure stay written.
        try {
            // The request keys here match the stored key names directly, unlike
            // updateEquipmentModelSerialNo.
            JSONObject jParms = new JSONObject(data);

            // Identifies the kind of form the values came from (PR, PF or PT) and, together with
            // each list entry's own form type, decides which keys are copied into that entry's
            // form file.
            String shortName = Common.getString(jParms, "ShortName");
            String cuspjobNo = Common.getString(jParms, "JobNo");
            String branch = Common.getString(jParms, "Branch");
            String branchId = Common.getString(jParms, "BranchID");
            String sapPo = Common.getString(jParms, "SAPPO");
            String sapIvn = Common.getString(jParms, "SAPIVN");
            String sapQuotation = Common.getString(jParms, "SAPQuotation");
            String sapMmd = Common.getString(jParms, "SAPMMD");
            String sapOrderNumber = Common.getString(jParms, "SAPOrderNumber");
            String receivingLocation = Common.getString(jParms, "ReceivingLocation");
            String storageLocation = Common.getString(jParms, "StorageLocation");
            String pinChassis = Common.getString(jParms, "PINChassis");
            // The three existence flags are stored as the strings received, not as booleans.
            String lastPrPfPtExists = Common.getString(jParms, "LastPRPFPTExists");
            String cuspJobListEntryExists = Common.getString(jParms, "CuspJobListEntryExists");
            String lastReceivingInspectionExists = Common.getString(jParms, "LastReceivingInspectionExists");


            JSONArray jobDetails = new JSONArray();

            jobDetails = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(userId), "myjobs.txt");
            // Tracks only changes to list entries (branch and chassis); form files are rewritten
            // regardless of this flag.
            boolean foundChanges = false;

            // Every entry is examined, so all PF, PR, PT and SS forms under the job number are
            // updated in one call.
            for (int i = 0; i < jobDetails.length(); i++) {
                // An entry qualifies when its JobNo matches after trimming, ignoring case, and its
                // Form_Id prefix is PF, PR or PT; for example, JobNo J1 with Form_Id PR-3
                // qualifies for a request with JobNo j1.
                if (Common.getString(jobDetails.getJSONObject(i), "JobNo").trim().equalsIgnoreCase(cuspjobNo.trim())
                        && (Common.getString(jobDetails.getJSONObject(i), "Form_Id").split("-")[0].equalsIgnoreCase("PF")
                        || Common.getString(jobDetails.getJSONObject(i), "Form_Id").split("-")[0].equalsIgnoreCase("PR")
                        || Common.getString(jobDetails.getJSONObject(i), "Form_Id").split("-")[0].equalsIgnoreCase("PT"))) {

                    String jobId = Common.getString(jobDetails.getJSONObject(i), "JobID");

                    // The branch is copied only when both the name and the ID are supplied, and
                    // the list is marked changed only when the ID differs from the stored one, so
                    // a renamed branch with the same ID is not copied into the list entry.
                    if (!branchId.isEmpty() && !branch.isEmpty())
                        if (!branchId.equalsIgnoreCase(Common.getString(jobDetails.getJSONObject(i), "BranchID"))) {
                            jobDetails.getJSONObject(i).put("Branch", branch);
                            jobDetails.getJSONObject(i).put("BranchID", branchId);
                            foundChanges = true;
                        }

                    // An empty chassis value never clears the stored one, and an equal value,
                    // ignoring case, does not count as a change.
                    if (!pinChassis.isEmpty()) {
                        if (!pinChassis.equalsIgnoreCase(Common.getString(jobDetails.getJSONObject(i), "PINChassis"))) {
                            jobDetails.getJSONObject(i).put("PINChassis", pinChassis);
                            foundChanges = true;
                        }
                    }

                    JSONObject jobInfo = new JSONObject();

                    // The entry's own form type; its JobID folder and file are read from the
                    // general output root and are written back to the same path below.
                    String formid = Common.getString(jobDetails.getJSONObject(i), "Form_Id").split("-")[0];

                    jobInfo = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(userId) + cuspjobNo + "/" + formid + "/" + jobId + "/", jobId + ".txt").getJSONObject(0);

                    // Branch is copied into every matched form file when both branch values are
                    // present. The other keys depend on ShortName: an unrecognised ShortName
                    // copies nothing else, while a recognised one writes its keys even when their
                    // values are empty.
                    if (formid.equalsIgnoreCase("PT")) {
                        if (!branchId.isEmpty() && !branch.isEmpty()) {
                            jobInfo.put("Branch", branch);
                            jobInfo.put("BranchID", branchId);
                        }

                        // On a PT form, a PR or a PF request copies the same three keys.
                        if (shortName.equalsIgnoreCase("PR")) {
                            jobInfo.put("SAPIVN", sapIvn);
                            jobInfo.put("PINChassis", pinChassis);
                            jobInfo.put("CuspJobListEntryExists", cuspJobListEntryExists);
                        } else if (shortName.equalsIgnoreCase("PF")) {
                            jobInfo.put("SAPIVN", sapIvn);
                            jobInfo.put("PINChassis", pinChassis);
                            jobInfo.put("CuspJobListEntryExists", cuspJobListEntryExists);
                        } else if (shortName.equalsIgnoreCase("PT")) {
                            // A PT request into a PT form copies the most keys, and stores
                            // SAPOrderNumber under the different key SalesOrder.
                            jobInfo.put("SAPPO", sapPo);
                            jobInfo.put("SAPIVN", sapIvn);
                            jobInfo.put("SAPQuotation", sapQuotation);
                            jobInfo.put("SAPMMD", sapMmd);
                            jobInfo.put("SalesOrder", sapOrderNumber);
                            jobInfo.put("PINChassis", pinChassis);
                            jobInfo.put("CuspJobListEntryExists", cuspJobListEntryExists);
                            jobInfo.put("LastReceivingInspectionExists", lastReceivingInspectionExists);
                        }
                    } else if (formid.equalsIgnoreCase("PR")) {
                        if (!branchId.isEmpty() && !branch.isEmpty()) {
                            jobInfo.put("Branch", branch);
                            jobInfo.put("BranchID", branchId);
                        }
                        // This is the only combination that writes ReceivingLocation.
                        if (shortName.equalsIgnoreCase("PR")) {
                            jobInfo.put("SAPIVN", sapIvn);
                            jobInfo.put("StorageLocation", storageLocation);
                            jobInfo.put("ReceivingLocation", receivingLocation);
                            jobInfo.put("PINChassis", pinChassis);
                            jobInfo.put("LastPRPFPTExists", lastPrPfPtExists);
                            jobInfo.put("CuspJobListEntryExists", cuspJobListEntryExists);
                        } else if (shortName.equalsIgnoreCase("PF")) {
                            jobInfo.put("SAPIVN", sapIvn);
                            jobInfo.put("StorageLocation", storageLocation);
                            jobInfo.put("PINChassis", pinChassis);
                            jobInfo.put("LastPRPFPTExists", lastPrPfPtExists);
                            jobInfo.put("CuspJobListEntryExists", cuspJobListEntryExists);
                        } else if (shortName.equalsIgnoreCase("PT")) {
                            jobInfo.put("SAPIVN", sapIvn);
                            jobInfo.put("PINChassis", pinChassis);
                            jobInfo.put("CuspJobListEntryExists", cuspJobListEntryExists);
                        }
                    } else if (formid.equalsIgnoreCase("PF")) {
                        if (!branchId.isEmpty() && !branch.isEmpty()) {
                            jobInfo.put("Branch", branch);
                            jobInfo.put("BranchID", branchId);
                        }

                        if (shortName.equalsIgnoreCase("PR")) {
                            jobInfo.put("SAPIVN", sapIvn);
                            jobInfo.put("StorageLocation", storageLocation);
                            jobInfo.put("PINChassis", pinChassis);
                            jobInfo.put("LastPRPFPTExists", lastPrPfPtExists);
                            jobInfo.put("CuspJobListEntryExists", cuspJobListEntryExists);
                        } else if (shortName.equalsIgnoreCase("PF")) {
                            jobInfo.put("SAPIVN", sapIvn);
                            jobInfo.put("StorageLocation", storageLocation);
                            jobInfo.put("PINChassis", pinChassis);
                            jobInfo.put("LastPRPFPTExists", lastPrPfPtExists);
                            jobInfo.put("CuspJobListEntryExists", cuspJobListEntryExists);
                        } else if (shortName.equalsIgnoreCase("PT")) {
                            jobInfo.put("SAPIVN", sapIvn);
                            jobInfo.put("PINChassis", pinChassis);
                            jobInfo.put("CuspJobListEntryExists", cuspJobListEntryExists);
                        }
                    }

                    // The form file is rewritten for every qualifying entry, even when nothing in
                    // it changed, such as with an unrecognised ShortName and no branch values.
                    FileUtil.writeJsonFile(jobInfo.toString(), SdCardFilePaths.getFolderPathOutput(userId) + cuspjobNo + "/" + formid + "/" + jobId + "/" + jobId + ".txt");
                } else if (Common.getString(jobDetails.getJSONObject(i), "JobNo").trim().equalsIgnoreCase(cuspjobNo.trim())
                        && (Common.getString(jobDetails.getJSONObject(i), "Form_Id").split("-")[0].equalsIgnoreCase("SS"))) {
                    // SS entries of the same job number take only the chassis value, in both the
                    // list entry and the form file.
                    String jobId = Common.getString(jobDetails.getJSONObject(i), "JobID");

                    if (!pinChassis.isEmpty()) {
                        if (!pinChassis.equalsIgnoreCase(Common.getString(jobDetails.getJSONObject(i), "PINChassis"))) {
                            jobDetails.getJSONObject(i).put("PINChassis", pinChassis);
                            foundChanges = true;
                        }
                    }

                    JSONObject jobInfo = new JSONObject();

                    String formid = Common.getString(jobDetails.getJSONObject(i), "Form_Id").split("-")[0];

                    jobInfo = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(userId) + cuspjobNo + "/" + formid + "/" + jobId + "/", jobId + ".txt").getJSONObject(0);

                    // Always true in this branch; the form file receives the chassis value even
                    // when it is empty, unlike the list entry above, which keeps its old value in
                    // that case.
                    if (formid.equalsIgnoreCase("SS")) {
                        jobInfo.put("PINChassis", pinChassis);
                    }

                    FileUtil.writeJsonFile(jobInfo.toString(), SdCardFilePaths.getFolderPathOutput(userId) + cuspjobNo + "/" + formid + "/" + jobId + "/" + jobId + ".txt");
                }
            }
            // myjobs.txt is rewritten only when a list entry gained a new branch or chassis value;
            // form-file writes above do not trigger it.
            if (foundChanges) {
                FileUtil.writeJsonFile(jobDetails.toString(), SdCardFilePaths.getFolderPathOutput(userId) + "myjobs.txt");
            }
        } catch (Throwable ex) {
            // Nothing is returned or rethrown; callers cannot tell whether any file was written.
            ex.printStackTrace();
        }
    }
    //End: updateCuspJoblistItems//


    //Start: updateTakeFive//
    private void updateTakeFive(JSONObject info, String FormType, String jobId) {
        // SS forms use TF_-prefixed keys for equipment, model, serial and customer, but plain keys
        // for SMR, engine serial and contact; the branch technician value is stored as
        // ReportCompletedBy. This updater catches Throwable, so its own failures do not stop the
        // caller's loop.
        try {
            info.put("TF_Equipment", equipment);
            info.put("TF_EquipmentID", equipmentID);
            info.put("TF_Model", model);
            info.put("TF_ModelID", modelID);
            info.put("TF_ModelOther", modelOther);
            info.put("TF_SerialNo", serialNo);
            info.put("TF_Customer_No", customerNo);
            info.put("TF_Customer", customerName);
            info.put("SMR", smr);
            info.put("EngineSerialNo", engineSerialNo);
            info.put("ContactName", contactName);
            info.put("ContactNumber", contactNo);
            info.put("ContactEmail", email);
            info.put("ReportCompletedBy", branchTechnician);
            info.put("CustomerLocation", location);

            // The file is written at once, before the caller saves the job list, under the general
            // output root in jobNo/FormType/jobId/jobId.txt.
            FileUtil.writeJsonFile(info.toString(), SdCardFilePaths.getFolderPathOutput(loggedInUserId) + jobNo + "/" + FormType + "/" + jobId + "/" + jobId + ".txt");
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
    //End: updateTakeFive//


    //Start: updateJsea//
    private void updateJsea(JSONObject info, String FormType, String jobId) {
        try {
            // Keys are prefixed with the form type passed in, so for JS the equipment lands in
            // JS_Equipment and the customer number in JS_Customer_No; contact keys stay
            // unprefixed.
            info.put(FormType + "_Equipment", equipment);
            info.put(FormType + "_EquipmentID", equipmentID);
            info.put(FormType + "_Model", model);
            info.put(FormType + "_ModelID", modelID);
            info.put(FormType + "_ModelOther", modelOther);
            info.put(FormType + "_SerialNo", serialNo);
            info.put(FormType + "_Customer_No", customerNo);
            info.put(FormType + "_Customer", customerName);
            info.put("SMR", smr);
            info.put("EngineSerialNo", engineSerialNo);
            info.put("ContactName", contactName);
            info.put("ContactNumber", contactNo);
            info.put("ContactEmail", email);
            info.put("ReportCompletedBy", branchTechnician);
            info.put(FormType + "_Location", location);

            FileUtil.writeJsonFile(info.toString(), SdCardFilePaths.getFolderPathOutput(loggedInUserId) + jobNo + "/" + FormType + "/" + jobId + "/" + jobId + ".txt");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    //End: updateJsea//


    //Start: updateWarranty//
    private void updateWarranty(JSONObject info, String FormType, String jobId) {
        try {
            // Every key here carries the form type prefix, including the contact and technician
            // keys, which use the spellings _Contact_Name, _Contact_No, _Contact_Email and
            // _BranchTechnicians.
            info.put(FormType + "_Equipment", equipment);
            info.put(FormType + "_EquipmentID", equipmentID);
            info.put(FormType + "_Model", model);
            info.put(FormType + "_ModelID", modelID);
            info.put(FormType + "_ModelOther", modelOther);
            info.put(FormType + "_SerialNo", serialNo);
            info.put(FormType + "_Customer_No", customerNo);
            info.put(FormType + "_Customer", customerName);
            info.put(FormType + "_SMR", smr);
            info.put(FormType + "_EngineSerialNo", engineSerialNo);
            info.put(FormType + "_BranchTechnicians", branchTechnician);
            info.put(FormType + "_Contact_Name", contactName);
            info.put(FormType + "_Contact_No", contactNo);
            info.put(FormType + "_Contact_Email", email);
            info.put(FormType + "_MachineLocation", location);

            FileUtil.writeJsonFile(info.toString(), SdCardFilePaths.getFolderPathOutput(loggedInUserId) + jobNo + "/" + FormType + "/" + jobId + "/" + jobId + ".txt");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    //End: updateWarranty//


    //Start: updateWarrantyTSI//
    private void updateWarrantyTSI(JSONObject info, String FormType, String jobId) {
        try {
            // The form keeps its values as a list of rows identified by SecondryID; each
            // recognised row's CheckResult is replaced. If the form has no lstWarrantyDetail
            // array, getJSONArray throws, nothing is written, and the exception is printed here.
            JSONArray lstWarrantyDetail = info.getJSONArray("lstWarrantyDetail");

            for (int x = 0; x < lstWarrantyDetail.length(); x++) {
                // Rows without a SecondryID are skipped because the test below requires a
                // non-empty id.
                String fieldId = Common.getString(lstWarrantyDetail.getJSONObject(x), "SecondryID");

                if (!fieldId.isEmpty()) {
                    if (fieldId.equalsIgnoreCase("gen_inf_equipment")) {
                        // Equipment and model rows receive the IDs, not the display names, so
                        // CheckResult stores the selected ID.
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", equipmentID);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_model")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", modelID);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_other_model")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", modelOther);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_machine_serial_no")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", serialNo);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_smr")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", smr);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_engine_serial_no")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", engineSerialNo);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_report_assigned_to")) ;
                    else if (fieldId.equalsIgnoreCase("gen_inf_customer_name")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", customerName);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_customer_no")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", customerNo);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_branch")) ;
                    else if (fieldId.equalsIgnoreCase("gen_inf_report_completed_by")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", branchTechnician);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_contact_name")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", contactName);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_contact_number")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", contactNo);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_contact_email")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", email);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_supervisor")) ;
                    else if (fieldId.equalsIgnoreCase("gen_inf_machine_location")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", location);
                    }
                }
            }

            // Written under the warranty TSI root, the same root the caller read this form from.
            FileUtil.writeJsonFile(info.toString(), SdCardFilePaths.getFolderPathOutputWarrantyTSI(loggedInUserId) + jobNo + "/" + FormType + "/" + jobId + "/" + jobId + ".txt");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    //End: updateWarrantyTSI//


    //Start: updateTSI//
    private void updateTSI(JSONObject info, String FormType, String jobId) {
        try {
            // Applies the same SecondryID-to-field mapping as updateWarrantyTSI, but the rows come
            // from lstTSIDetail and the file goes to the TSI root.
            JSONArray lstWarrantyDetail = info.getJSONArray("lstTSIDetail");

            for (int x = 0; x < lstWarrantyDetail.length(); x++) {
                String fieldId = Common.getString(lstWarrantyDetail.getJSONObject(x), "SecondryID");

                if (!fieldId.isEmpty()) {
                    if (fieldId.equalsIgnoreCase("gen_inf_equipment")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", equipmentID);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_model")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", modelID);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_other_model")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", modelOther);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_machine_serial_no")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", serialNo);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_smr")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", smr);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_engine_serial_no")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", engineSerialNo);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_report_assigned_to")) ;
                    else if (fieldId.equalsIgnoreCase("gen_inf_customer_name")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", customerName);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_customer_no")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", customerNo);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_branch")) ;
                    else if (fieldId.equalsIgnoreCase("gen_inf_report_completed_by")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", branchTechnician);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_contact_name")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", contactName);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_contact_number")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", contactNo);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_contact_email")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", email);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_supervisor")) ;
                    else if (fieldId.equalsIgnoreCase("gen_inf_machine_location")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", location);
                    }
                }
            }

            FileUtil.writeJsonFile(info.toString(), SdCardFilePaths.getFolderPathOutputTSI(loggedInUserId) + jobNo + "/" + FormType + "/" + jobId + "/" + jobId + ".txt");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    //End: updateTSI//


    //Start: updateMiningAutomation//
    private void updateMiningAutomation(JSONObject info, String FormType, String jobId) {
        try {
            // Mining automation forms also keep their rows in lstTSIDetail, with the same row ids
            // as TSI forms; only the output root differs.
            JSONArray lstWarrantyDetail = info.getJSONArray("lstTSIDetail");

            for (int x = 0; x < lstWarrantyDetail.length(); x++) {
                String fieldId = Common.getString(lstWarrantyDetail.getJSONObject(x), "SecondryID");

                if (!fieldId.isEmpty()) {
                    if (fieldId.equalsIgnoreCase("gen_inf_equipment")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", equipmentID);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_model")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", modelID);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_other_model")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", modelOther);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_machine_serial_no")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", serialNo);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_smr")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", smr);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_engine_serial_no")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", engineSerialNo);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_report_assigned_to")) ;
                    else if (fieldId.equalsIgnoreCase("gen_inf_customer_name")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", customerName);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_customer_no")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", customerNo);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_branch")) ;
                    else if (fieldId.equalsIgnoreCase("gen_inf_report_completed_by")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", branchTechnician);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_contact_name")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", contactName);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_contact_number")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", contactNo);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_contact_email")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", email);
                    } else if (fieldId.equalsIgnoreCase("gen_inf_supervisor")) ;
                    else if (fieldId.equalsIgnoreCase("gen_inf_machine_location")) {
                        lstWarrantyDetail.getJSONObject(x).put("CheckResult", location);
                    }
                }
            }
            // Written under the mining automation root, matching where the caller read this form.
            FileUtil.writeJsonFile(info.toString(), SdCardFilePaths.getFolderPathOutputMiningAutomation(loggedInUserId) + jobNo + "/" + FormType + "/" + jobId + "/" + jobId + ".txt");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    //End: updateMiningAutomation//


    //Start: updateConditionAndServiceReports//
    private void updateConditionAndServiceReports(JSONObject info, String FormType, String jobId) {
        try {
            // The six condition and service report codes share these flat keys: CustomerNo and
            // CustomerName for the customer, ContactNo for the phone number, MachineLocation for
            // the location and Report_Completed_By for the technician. This updater catches
            // Throwable.
            info.put("Equipment", equipment);
            info.put("EquipmentID", equipmentID);
            info.put("Model", model);
            info.put("ModelID", modelID);
            info.put("ModelOther", modelOther);
            info.put("SerialNo", serialNo);
            info.put("SMR", smr);
            info.put("EngineSerialNo", engineSerialNo);
            info.put("CustomerNo", customerNo);
            info.put("CustomerName", customerName);
            info.put("ContactName", contactName);
            info.put("ContactNo", contactNo);
            info.put("ContactEmail", email);
            info.put("MachineLocation", location);
            info.put("Report_Completed_By", branchTechnician);

            FileUtil.writeJsonFile(info.toString(), SdCardFilePaths.getFolderPathOutput(loggedInUserId) + jobNo + "/" + FormType + "/" + jobId + "/" + jobId + ".txt");
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
    //End: updateConditionAndServiceReports//


    //Start: updateDozerChecks//
    private void updateDozerChecks(JSONObject info, String FormType, String jobId) {
        try {
            // DC forms use the same keys as the condition reports except Customer, ContactNumber
            // and Location.
            info.put("Equipment", equipment);
            info.put("EquipmentID", equipmentID);
            info.put("Model", model);
            info.put("ModelID", modelID);
            info.put("ModelOther", modelOther);
            info.put("SerialNo", serialNo);
            info.put("SMR", smr);
            info.put("EngineSerialNo", engineSerialNo);
            info.put("CustomerNo", customerNo);
            info.put("Customer", customerName);
            info.put("ContactName", contactName);
            info.put("ContactNumber", contactNo);
            info.put("ContactEmail", email);
            info.put("Location", location);
            info.put("Report_Completed_By", branchTechnician);

            FileUtil.writeJsonFile(info.toString(), SdCardFilePaths.getFolderPathOutput(loggedInUserId) + jobNo + "/" + FormType + "/" + jobId + "/" + jobId + ".txt");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    //End: updateDozerChecks//


    //Start: updatePDIFinalInspection//
    private void updatePDIFinalInspection(JSONObject info, String FormType, String jobId) {
        try {
            // PF forms name the serial SerialNumber and the customer number CustomerAccount, the
            // same key names the job list uses.
            info.put("Equipment", equipment);
            info.put("EquipmentID", equipmentID);
            info.put("Model", model);
            info.put("ModelID", modelID);
            info.put("ModelOther", modelOther);
            info.put("SerialNumber", serialNo);
            info.put("SMR", smr);
            info.put("EngineSerialNo", engineSerialNo);
            info.put("CustomerAccount", customerNo);
            info.put("Customer", customerName);
            info.put("ContactName", contactName);
            info.put("ContactNumber", contactNo);
            info.put("ContactEmail", email);
            info.put("Location", location);
            info.put("ReportCompletedBy", branchTechnician);

            FileUtil.writeJsonFile(info.toString(), SdCardFilePaths.getFolderPathOutput(loggedInUserId) + jobNo + "/" + FormType + "/" + jobId + "/" + jobId + ".txt");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    //End: updatePDIFinalInspection//


    //Start: updateHseForm//
    private void updateHseForm(JSONObject info, String FormType, String jobId) {
        try {
            // Writes the same key set as the PDI, receiving and transport updaters.
            info.put("Equipment", equipment);
            info.put("EquipmentID", equipmentID);
            info.put("Model", model);
            info.put("ModelID", modelID);
            info.put("ModelOther", modelOther);
            info.put("SerialNumber", serialNo);
            info.put("SMR", smr);
            info.put("EngineSerialNo", engineSerialNo);
            info.put("CustomerAccount", customerNo);
            info.put("Customer", customerName);
            info.put("ContactName", contactName);
            info.put("ContactNumber", contactNo);
            info.put("ContactEmail", email);
            info.put("Location", location);
            info.put("ReportCompletedBy", branchTechnician);

            FileUtil.writeJsonFile(info.toString(), SdCardFilePaths.getFolderPathOutput(loggedInUserId) + jobNo + "/" + FormType + "/" + jobId + "/" + jobId + ".txt");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    //End: updateHseForm//


    //Start: updateReceivingInspection//
    private void updateReceivingInspection(JSONObject info, String FormType, String jobId) {
        try {
            // PR forms share the PDI key layout, so a change to one key set usually has to be
            // repeated in the other updaters.
            info.put("Equipment", equipment);
            info.put("EquipmentID", equipmentID);
            info.put("Model", model);
            info.put("ModelID", modelID);
            info.put("ModelOther", modelOther);
            info.put("SerialNumber", serialNo);
            info.put("SMR", smr);
            info.put("EngineSerialNo", engineSerialNo);
            info.put("CustomerAccount", customerNo);
            info.put("Customer", customerName);
            info.put("ContactName", contactName);
            info.put("ContactNumber", contactNo);
            info.put("ContactEmail", email);
            info.put("Location", location);
            info.put("ReportCompletedBy", branchTechnician);

            FileUtil.writeJsonFile(info.toString(), SdCardFilePaths.getFolderPathOutput(loggedInUserId) + jobNo + "/" + FormType + "/" + jobId + "/" + jobId + ".txt");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    //End: updateReceivingInspection//


    //Start: updateTransportBooking//
    private void updateTransportBooking(JSONObject info, String FormType, String jobId) {
        try {
            // PT forms use the same keys as PF and PR; the file is written under the general
            // output root.
            info.put("Equipment", equipment);
            info.put("EquipmentID", equipmentID);
            info.put("Model", model);
            info.put("ModelID", modelID);
            info.put("ModelOther", modelOther);
            info.put("SerialNumber", serialNo);
            info.put("SMR", smr);
            info.put("EngineSerialNo", engineSerialNo);
            info.put("CustomerAccount", customerNo);
            info.put("Customer", customerName);
            info.put("ContactName", contactName);
            info.put("ContactNumber", contactNo);
            info.put("ContactEmail", email);
            info.put("Location", location);
            info.put("ReportCompletedBy", branchTechnician);

            FileUtil.writeJsonFile(info.toString(), SdCardFilePaths.getFolderPathOutput(loggedInUserId) + jobNo + "/" + FormType + "/" + jobId + "/" + jobId + ".txt");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    //End: updateTransportBooking//


    //Start: updateRentalAttachmentReceiving//
    private void updateRentalAttachmentReceiving(JSONObject info, String FormType, String jobId) {
        try {
            // Gson fills the RentalAttachment model from the form JSON, matching keys to the
            // model's field names; keys with no matching field are ignored.
            RentalAttachment atachment = new Gson().fromJson(info.toString(), RentalAttachment.class);
            atachment.JobSummary.EquipmentName = equipment;
            atachment.JobSummary.EquipmentId = equipmentID;
            atachment.JobSummary.ModelName = model;
            atachment.JobSummary.ModelId = modelID;
            atachment.JobSummary.ModelOther = modelOther;
            atachment.JobSummary.SerialNumber = serialNo;
            atachment.JobSummary.Customer = customerName;
            atachment.JobSummary.CustomerAccountNumber = customerNo;
            atachment.JobSummary.ContactEmail = email;
            atachment.JobSummary.Location = location;

            // Detail rows are matched by FieldId, ignoring case; a row whose FieldId is null
            // throws, which the Throwable catch prints.
            for (RentalAttachment.Detail detail : atachment.Details) {
                if (detail.FieldId.equalsIgnoreCase("customer"))
                    detail.Value = customerName;
                if (detail.FieldId.equalsIgnoreCase("eqp"))
                    detail.Value = equipmentID;
                if (detail.FieldId.equalsIgnoreCase("model"))
                    detail.Value = modelID;
                if (detail.FieldId.equalsIgnoreCase("mach-serial"))
                    detail.Value = serialNo;
                if (detail.FieldId.equalsIgnoreCase("customer"))
                    detail.Value = customerName;
            }
            FileUtil.writeJsonFile(info.toString(), SdCardFilePaths.getFolderPathOutputRemanReturn(loggedInUserId) + jobNo + "/" + FormType + "/" + jobId + "/" + jobId + ".txt");

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
    //End: updateRentalAttachmentReceiving//


    //Start: updateRemanReturn//
    private void updateRemanReturn(JSONObject info, String FormType, String jobId) {
        try {
            // The form JSON is parsed into the RemanReturn model so its Job summary and Details
            // rows can be set as typed fields.
            RemanReturn atachment = new Gson().fromJson(info.toString(), RemanReturn.class);
            atachment.Job.Equipment = equipment;
            atachment.Job.EquipmentID = equipmentID;
            atachment.Job.Model = model;
            atachment.Job.ModelID = modelID;
            atachment.Job.ModelOther = modelOther;
            atachment.Job.SerialNumber = serialNo;
            atachment.Job.SMR = smr;
            atachment.Job.Customer = customerName;

            atachment.Job.EngineSerialNumber = engineSerialNo;
            atachment.Job.CustomerNumber = customerNo;
            atachment.Job.ContactName = contactName;
            atachment.Job.ContactNumber = contactNo;
            atachment.Job.Email = email;
            atachment.Job.CustomerLocation = location;
            atachment.Job.BranchTechnicians = branchTechnician;


            // Equipment and model rows get the ID as Value and the display name as ValueLable;
            // other rows get only a Value.
            for (RemanReturn.Detail detail : atachment.Details) {
                if (detail.FieldId.equalsIgnoreCase("customer")) {
                    detail.Value = customerName;
                }
                if (detail.FieldId.equalsIgnoreCase("eqp")) {
                    detail.Value = equipmentID;
                    detail.ValueLable = equipment;
                }
                if (detail.FieldId.equalsIgnoreCase("model")) {
                    detail.Value = modelID;
                    detail.ValueLable = model;
                }

                // On return forms the machine serial row has the id mach-serial.
                if (detail.FieldId.equalsIgnoreCase("mach-serial")) {
                    detail.Value = serialNo;
                }
                if (detail.FieldId.equalsIgnoreCase("customer")) {
                    detail.Value = customerName;
                }
            }

            FileUtil.writeJsonFile(info.toString(), SdCardFilePaths.getFolderPathOutputRemanReturn(loggedInUserId) + jobNo + "/" + FormType + "/" + jobId + "/" + jobId + ".txt");

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
    //End: updateRemanReturn//


    //Start: updateRemanInst//
    private void updateRemanInst(JSONObject info, String FormType, String jobId) {
        try {
            // Installation forms reuse the RemanReturn model for parsing.
            RemanReturn attachment = new Gson().fromJson(info.toString(), RemanReturn.class);
            attachment.Job.Equipment = equipment;
            attachment.Job.EquipmentID = equipmentID;
            attachment.Job.Model = model;
            attachment.Job.ModelID = modelID;
            attachment.Job.ModelOther = modelOther;
            attachment.Job.SerialNumber = serialNo;
            attachment.Job.SMR = smr;
            attachment.Job.Customer = customerName;

            attachment.Job.EngineSerialNumber = engineSerialNo;
            attachment.Job.CustomerNumber = customerNo;
            attachment.Job.ContactName = contactName;
            attachment.Job.ContactNumber = contactNo;
            attachment.Job.Email = email;
            attachment.Job.CustomerLocation = location;
            attachment.Job.BranchTechnicians = branchTechnician;

            for (RemanReturn.Detail detail : attachment.Details) {
                if (detail.FieldId.equalsIgnoreCase("customer")) {
                    detail.Value = customerName;
                }
                if (detail.FieldId.equalsIgnoreCase("eqp")) {
                    detail.Value = equipmentID;
                    detail.ValueLable = equipment;
                }
                if (detail.FieldId.equalsIgnoreCase("model")) {
                    detail.Value = modelID;
                    detail.ValueLable = model;
                }

                // On installation forms the serial number goes into the row with id sir, not
                // mach-serial.
                if (detail.FieldId.equalsIgnoreCase("sir")) {
                    detail.Value = serialNo;
                }

                if (detail.FieldId.equalsIgnoreCase("customer")) {
                    detail.Value = customerName;
                }
            }
            FileUtil.writeJsonFile(info.toString(), SdCardFilePaths.getFolderPathOutputRemanInstallation(loggedInUserId) + jobNo + "/" + FormType + "/" + jobId + "/" + jobId + ".txt");

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
    //End: updateRemanInst//


    //Start: updateInspectionForms//
    private void updateInspectionForms(JSONObject info, String FormType, String jobId) {
        try {
            // Gson maps the job.txt JSON onto InspectionFormResponse.Job; since the object is
            // serialised again below, the saved file contains only the values held in that class's
            // fields.
            InspectionFormResponse.Job attachment = new Gson().fromJson(info.toString(), InspectionFormResponse.Job.class);
            attachment.EquipmentName = equipment;
            attachment.EquipmentId = equipmentID;
            attachment.ModelName = model;
            attachment.ModelId = modelID;
            attachment.ModelOther = modelOther;
            attachment.SerialNumber = serialNo;
            attachment.Smr = smr;
            attachment.Customer = customerName;


            attachment.EngineSerialNumber = engineSerialNo;
            attachment.CustomerNumber = customerNo;
            attachment.ContactName = contactName;
            attachment.ContactNumber = contactNo;
            attachment.ContactEmail = email;
            // No technician value is set for this form type.
            attachment.CustomerLocation = location;
            // The second parameter is used as the case folder under the inspection-form root, so
            // this call writes job.txt for whatever case id the caller passed, and the jobId
            // argument is not used.
            FileUtil.writeJsonFile(new Gson().toJson(attachment), SdCardFilePaths.getFolderPathOutputInspectionForm(loggedInUserId) + FormType + "/" + "job.txt");

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
    //End: updateInspectionForms//


    //Start: updatePMClinic//
    private void updatePMClinic(JSONObject jobInfo, String FormType, String jobId) {
    }
    //End: updatePMClinic//

}
