/*
 * Renames a case number across every locally stored form of a user, and answers whether a case's
 * or a form's jobs are finalised, using the per-user "myjobs.txt" index as the hub.
 * updateCaseNoAllForms walks that index and, for each job under the old case, picks a form folder
 * by form type, rewrites the form file's case fields, and moves the folder under the new case. It
 * then merges each affected form family's audit trail into the new case's folder and recycles the
 * old case folders. The index is rewritten last, so its entries are only changed on disk once
 * every form and audit step before it has run without throwing. The isAllJobsFinalised* and
 * isFormIdExist queries only read the index (and inspection form files) and answer with the
 * strings "true"/"false" or a JSON entry.
 */
package com.lanmedex.sdp.JavaScript;

import android.util.Log;

import com.google.gson.Gson;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.inspectionform.InspectionFormResponse;
import com.lanmedex.sdp.Models.pmclinic.PMClinicFormVM;
import com.lanmedex.sdp.Models.remanReturn.RemanReturn;
import com.lanmedex.sdp.Models.rentalAttachment.RentalAttachment;
import com.lanmedex.sdp.Models.stockMachine.StockMachine;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder of static helpers; every method re-reads its files from the user's output
 * folders on each call, so nothing is cached between calls.
 */
public class AdhocCase {


    private static final String TAG = "ADHOC_CASE_NO_EDITABLE";

    /**
     * Moves every myjobs entry whose JobNo equals oldCaseNo (ignoring case) to newCaseNo,
     * rewriting form files, folders, audit trails and the index; all failures are logged and
     * swallowed, so callers get no result either way.
     */
    public static void updateCaseNoAllForms(String oldCaseNo, String newCaseNo,
                                            String username, String PINChassis) {

        // One flag per form family with its own audit-trail location; each is set while matching
        // entries are processed and, after the loop, decides which audit-trail merge runs.
        // isUpdated gates all post-loop work.
        boolean isUpdated = false , isStockUpdated=false , isWarrantyUpdated=false,isTSIUpdated=false, isMiningAutomationUpdated=false,isPMClinicUpdated = false,
                isRemanReturnUpdated = false, isRemanInstUpdated=false, isRentalReceivingUpdated=false, isRentalDeliveryUpdated = false,isInspectionFormUpdated=false;

        // ExternalCaseId values of matched "kmc-insp" entries; duplicates are kept, and since the
        // inspection merge only overwrites JobNo, processing the same id twice gives the same
        // file.
        List<String> inspectionFormIds = new ArrayList<>();

        try {
            JSONArray myJobs = new JSONArray();
            JSONArray updatedMyJobsArray = new JSONArray();

            // Base output folder used for the generic form types in the final else branches and
            // for the default audit trail and recycle step.
            String folderPath = SdCardFilePaths.getFolderPathOutput(username);
            myJobs = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(username), "myjobs.txt");
            Log.d(TAG, "updateCaseNoAllForms: myJobs: "+myJobs.toString());

            for (int i = 0; i < myJobs.length(); i++) {
                JSONObject jAdhocDataObj = myJobs.getJSONObject(i);

                // The form type is the text before the first hyphen of Form_Id, e.g. "SS-C100"
                // gives "SS"; an empty Form_Id splits to a single empty string, which triggers the
                // FormType fallback below.
                String formType = Common.getString(jAdhocDataObj, "Form_Id").split("-")[0];
                if (formType.trim().isEmpty())
                    formType = Common.getString(jAdhocDataObj, "FormType");

                // For these three FormType values the routing below uses ShortName instead, so
                // those entries are only matched by the type branches if ShortName holds one of
                // the codes they test.
                if(formType.equalsIgnoreCase("StockMachine") || formType.equalsIgnoreCase("attachment-receiving") || formType.equalsIgnoreCase("attachment-delivery")){
                    formType = Common.getString(jAdhocDataObj, "ShortName");
                }
                String jCaseNo = Common.getString(jAdhocDataObj, "JobNo");
                String jobID = Common.getString(jAdhocDataObj, "JobID");
                String externalFormId = Common.getString(jAdhocDataObj, "ExternalFormId");
                String externalCaseId = Common.getString(jAdhocDataObj,"ExternalCaseId");

                // Entries for other cases fall through untouched but are still appended to the
                // rewritten index at the end of the loop.
                if (oldCaseNo.equalsIgnoreCase(jCaseNo)) {
                    JSONObject formResponse = new JSONObject();
                    String folderPath1 = "";

                    // Inspection forms live in a folder keyed by ExternalCaseId rather than by
                    // case number, so their folder is neither renamed nor moved later; only the
                    // JobNumber inside changes.
                    if (formType.equalsIgnoreCase("kmc-insp")) {

                        folderPath1 = SdCardFilePaths.getFolderPathOutputInspectionForm(username) + externalCaseId + "/";
                        inspectionFormIds.add(externalCaseId);
                        isInspectionFormUpdated = true;

                    } else if (formType.equalsIgnoreCase("reman-ret")) {
                        // Folder layout for these families is <family
                        // root>/<caseNo>/<formType>/<ExternalFormId>/; the WT, TI, MR and PC
                        // branches use JobID as the last segment instead.
                        folderPath1 = SdCardFilePaths.getFolderPathOutputRemanReturn(username) + oldCaseNo + "/" + formType+"/"+externalFormId+"/";
                        isRemanReturnUpdated = true;

                    } else if (formType.equalsIgnoreCase("reman-inst")) {
                        folderPath1 = SdCardFilePaths.getFolderPathOutputRemanInstallation(username) + oldCaseNo + "/" + formType+"/"+externalFormId+"/";
                        isRemanInstUpdated = true;

                    }else if (formType.equalsIgnoreCase("RA")) {
                        folderPath1 = SdCardFilePaths.getFolderPathOutputRentalAttachmentReceiving(username) + oldCaseNo + "/" + formType+"/"+externalFormId+"/";
                        isRentalReceivingUpdated = true;

                    }else if (formType.equalsIgnoreCase("DA")) {
                        folderPath1 = SdCardFilePaths.getFolderPathOutputRentalAttachmentDelivery(username) + oldCaseNo + "/" + formType+"/"+externalFormId+"/";
                        isRentalDeliveryUpdated = true;

                    } else if (formType.equalsIgnoreCase("WT")) {
                        folderPath1 = SdCardFilePaths.getFolderPathOutputWarrantyTSI(username) + oldCaseNo + "/" + formType + "/" + jobID + "/";
                        isWarrantyUpdated = true;
                    } else if (formType.equalsIgnoreCase("TI")) {
                        folderPath1 = SdCardFilePaths.getFolderPathOutputTSI(username) + oldCaseNo + "/" + formType + "/" + jobID + "/";
                        isTSIUpdated = true;
                    } else if (formType.equalsIgnoreCase("MR")) {
                        folderPath1 = SdCardFilePaths.getFolderPathOutputMiningAutomation(username) + oldCaseNo + "/" + formType + "/" + jobID + "/";
                        isMiningAutomationUpdated = true;
                    } else if (formType.equalsIgnoreCase("PC")) {
                        folderPath1 = SdCardFilePaths.getFolderPathOutputPMClinic(username) + oldCaseNo + "/" + formType + "/" + jobID + "/";
                        isPMClinicUpdated = true;
                    } else if (formType.equalsIgnoreCase("ST")) {
                        folderPath1 = SdCardFilePaths.getFolderPathOutputStockMachine(username) + oldCaseNo + "/" + formType+"/"+externalFormId+"/";
                        isStockUpdated=true;
                    }else if(formType.equalsIgnoreCase("Kowa")||formType.equalsIgnoreCase("TR")){
                        //no form folder to update for these form types
                    } else {
                        // Any other type uses the generic tree, e.g. old case "C100", type "SS",
                        // JobID "J7" gives <output>/C100/SS/J7/.
                        folderPath1 = folderPath + oldCaseNo + "/" + formType + "/" + jobID + "/";
                    }


                    // File name choice is ExternalCaseId first ("job.txt"), then ExternalFormId
                    // ("<id>.txt"), then JobID ("<JobID>.txt"); the write step further down uses
                    // the same order and must stay in step with it. getJSONObject(0) throws on an
                    // empty array, which aborts the whole rename through the outer catch.
                    if(!folderPath1.isEmpty()){
                        if(!externalCaseId.trim().isEmpty())
                            formResponse = FileUtil.readJsonFile(folderPath1,"job.txt").getJSONObject(0);
                        else if(!externalFormId.trim().isEmpty()){
                            formResponse = FileUtil.readJsonFile(folderPath1,externalFormId + ".txt").getJSONObject(0);
                        } else {
                            formResponse = FileUtil.readJsonFile(folderPath1,jobID + ".txt").getJSONObject(0);
                        }
                    }

                    // RA and DA share one rewrite path and one move path; getFolderPath picks
                    // their root per type.
                    boolean isRental = false;

                    if(formType.equalsIgnoreCase("RA") || formType.equalsIgnoreCase("DA"))
                        isRental = true;

                    Log.d(TAG, "updateCaseNoAllForms: Updated Form "+formType);
                    // Built from the routed form type, e.g. "SS" and "C200" give "SS-C200".
                    String newFormId = formType+"-"+newCaseNo;
                    if(!folderPath1.isEmpty()) {
                        // Each family stores the case number under its own key: SS uses
                        // TF_JobNumber, JS uses JS_JobNumber, WT/TI/MR use JobNumber with FormID,
                        // and the generic branch uses JobNo with FormId.
                        if (formType.equalsIgnoreCase("SS")) {

                            formResponse.put("TF_JobNumber", newCaseNo);
                            formResponse.put("Form_Id", newFormId);
                            formResponse.put("PINChassis", PINChassis);

                        } else if (formType.equalsIgnoreCase("JS")) {
                            formResponse.put(formType + "_JobNumber", newCaseNo);
                            formResponse.put("Form_Id", newFormId);
                        } else if (formType.equalsIgnoreCase("WT")) {
                            formResponse.put("JobNumber", newCaseNo);
                            formResponse.put("FormID", newFormId);
                        } else if (formType.equalsIgnoreCase("TI")) {
                            formResponse.put("JobNumber", newCaseNo);
                            formResponse.put("FormID", newFormId);
                        } else if (formType.equalsIgnoreCase("MR")) {
                            formResponse.put("JobNumber", newCaseNo);
                            formResponse.put("FormID", newFormId);
                        } else if (formType.equalsIgnoreCase("PC")) {
                            // Round-tripping through Gson keeps only the fields the model class
                            // declares and, with a default Gson, drops null-valued fields, so the
                            // file written back can differ from the one read beyond the changed
                            // values. The same applies to every Gson branch below.
                            Gson gson = new Gson();
                            PMClinicFormVM pmClinicResponse = gson.fromJson(formResponse.toString(),PMClinicFormVM.class);

                            // PM clinic forms carry the case number in GeneralInfo.CustomerNumber
                            // and the form id in GeneralInfo.FormID.
                            pmClinicResponse.GeneralInfo.CustomerNumber = newCaseNo;
                            pmClinicResponse.GeneralInfo.FormID = newFormId;
                            String jsonResponseString = gson.toJson(pmClinicResponse);
                            formResponse = new JSONObject(jsonResponseString);
                        }else if (formType.equalsIgnoreCase("reman-ret")) {

                            Gson gson = new Gson();
                            RemanReturn remanReturn = gson.fromJson(formResponse.toString(),RemanReturn.class);

                            // Reman forms hold the case number twice: in Job.JobNo and as the
                            // value of any detail whose FieldId is "case-number"; both are updated
                            // so they stay equal.
                            remanReturn.Job.JobNo = newCaseNo;

                            if(remanReturn.Details!=null) {
                                for (RemanReturn.Detail d : remanReturn.Details) {
                                    if (d != null && d.FieldId.equalsIgnoreCase("case-number"))
                                        d.Value = newCaseNo;
                                }
                            }

                            String jsonResponseString = gson.toJson(remanReturn);
                            formResponse = new JSONObject(jsonResponseString);

                        } else if (formType.equalsIgnoreCase("reman-inst")) {

                            Gson gson = new Gson();
                            RemanReturn remanReturn = gson.fromJson(formResponse.toString(),RemanReturn.class);

                            remanReturn.Job.JobNo = newCaseNo;

                            if(remanReturn.Details!=null) {
                                for (RemanReturn.Detail d : remanReturn.Details) {
                                    if(d!=null && d.FieldId.equalsIgnoreCase("case-number"))
                                        d.Value = newCaseNo;
                                }
                            }

                            String jsonResponseString = gson.toJson(remanReturn);
                            formResponse = new JSONObject(jsonResponseString);

                        }else if (isRental) {

                            Gson gson = new Gson();
                            RentalAttachment rentalAttachment = gson.fromJson(formResponse.toString(),RentalAttachment.class);
                            // Rental forms mirror the case number in JobSummary.JobNumber and in
                            // any detail whose FieldId is "job-number".
                            rentalAttachment.JobSummary.JobNumber = newCaseNo;

                            if(rentalAttachment.Details!=null) {
                                for (RentalAttachment.Detail d : rentalAttachment.Details) {
                                    if(d!=null && d.FieldId.equalsIgnoreCase("job-number"))
                                        d.Value = newCaseNo;
                                }
                            }

                            String jsonResponseString = gson.toJson(rentalAttachment);
                            formResponse = new JSONObject(jsonResponseString);

                        } else if (formType.equalsIgnoreCase("kmc-insp")) {

                                Gson gson = new Gson();
                                // The inspection job file is parsed as InspectionFormResponse.Job
                                // and only JobNumber is replaced; no form id is set for this type.
                                InspectionFormResponse.Job inspectionJob = gson.fromJson(formResponse.toString(),InspectionFormResponse.Job.class);
                                inspectionJob.JobNumber = newCaseNo;
                                String jsonResponseString = gson.toJson(inspectionJob);
                                formResponse = new JSONObject(jsonResponseString);

                        }else if (formType.equalsIgnoreCase("ST")) {

                            Gson gson = new Gson();
                            StockMachine stockMachine = gson.fromJson(formResponse.toString(),StockMachine.class);
                            stockMachine.jobNumber = newCaseNo;
                            String jsonResponseString = gson.toJson(stockMachine);
                            formResponse = new JSONObject(jsonResponseString);

                        }else if(formType.equalsIgnoreCase("PR") || formType.equalsIgnoreCase("PF") || formType.equalsIgnoreCase("PT")) {

                            formResponse.put("JobNo", newCaseNo);
                            formResponse.put("FormId", newFormId);
                            formResponse.put("PINChassis", PINChassis);

                        }else {
                            formResponse.put("JobNo", newCaseNo);
                            formResponse.put("FormId", newFormId);
                        }
                    }


                    // Writes back to the same file that was read, so the file keeps its name
                    // inside the old folder until the move step below relocates the folder.
                    if(folderPath1.isEmpty()) {
                        //no form file to write for these form types
                    } else if(!externalCaseId.trim().isEmpty())
                        FileUtil.writeJsonFile(formResponse.toString(),folderPath1+"job.txt");
                    else if(!externalFormId.trim().isEmpty()) {
                        FileUtil.writeJsonFile(formResponse.toString(),folderPath1+externalFormId+".txt");
                    } else {
                        FileUtil.writeJsonFile(formResponse.toString(), folderPath1 + jobID + ".txt");
                    }

                    // Moves the form folder from <root>/<old>/<type>/<id> to <root>/<new>/<type>;
                    // inspection folders stay where they are because their path does not contain
                    // the case number.
                    if(!folderPath1.isEmpty() && !formType.equalsIgnoreCase("kmc-insp")) {
                        if (formType.equalsIgnoreCase("reman-ret")) {
                            FileUtil.moveToPath(SdCardFilePaths.getFolderPathOutputRemanReturn(username) + oldCaseNo + "/" + formType+"/"+externalFormId,SdCardFilePaths.getFolderPathOutputRemanReturn(username) + newCaseNo +"/"+ formType);
                        }else if (formType.equalsIgnoreCase("reman-inst")) {
                            FileUtil.moveToPath(SdCardFilePaths.getFolderPathOutputRemanInstallation(username) + oldCaseNo + "/" + formType+"/"+externalFormId,SdCardFilePaths.getFolderPathOutputRemanInstallation(username) + newCaseNo +"/"+ formType);
                        } else if (isRental) {
                            FileUtil.moveToPath(getFolderPath(formType,username) + oldCaseNo + "/" + formType+"/"+externalFormId,getFolderPath(formType,username) + newCaseNo +"/"+ formType);
                        } else if (formType.equalsIgnoreCase("WT")) {
                            FileUtil.moveToPath(SdCardFilePaths.getFolderPathOutputWarrantyTSI(username) + oldCaseNo + "/" + formType + "/" + jobID, SdCardFilePaths.getFolderPathOutputWarrantyTSI(username) + newCaseNo +"/"+ formType);
                        } else if (formType.equalsIgnoreCase("TI")) {
                            FileUtil.moveToPath(SdCardFilePaths.getFolderPathOutputTSI(username) + oldCaseNo + "/" + formType + "/" + jobID, SdCardFilePaths.getFolderPathOutputTSI(username) + newCaseNo +"/"+ formType);
                        } else if (formType.equalsIgnoreCase("MR")) {
                            FileUtil.moveToPath(SdCardFilePaths.getFolderPathOutputMiningAutomation(username) + oldCaseNo + "/" + formType + "/" + jobID, SdCardFilePaths.getFolderPathOutputMiningAutomation(username) + newCaseNo +"/"+ formType);
                        } else if (formType.equalsIgnoreCase("PC")) {
                            FileUtil.moveToPath(SdCardFilePaths.getFolderPathOutputPMClinic(username) + oldCaseNo + "/" + formType + "/" + jobID, SdCardFilePaths.getFolderPathOutputPMClinic(username) + newCaseNo +"/"+ formType);
                        } else if (formType.equalsIgnoreCase("ST")) {
                            FileUtil.moveToPath(SdCardFilePaths.getFolderPathOutputStockMachine(username) + oldCaseNo + "/" + formType + "/" + externalFormId, SdCardFilePaths.getFolderPathOutputStockMachine(username) + newCaseNo +"/"+ formType);
                        } else {
                            FileUtil.moveToPath(folderPath + oldCaseNo + "/" + formType + "/" + jobID, folderPath + newCaseNo +"/"+ formType);
                        }
                    }

                    // The index entry is updated for every matched type, including Kowa and TR
                    // which had no file work.
                    jAdhocDataObj.put("JobNo", newCaseNo);
                    jAdhocDataObj.put("PINChassis", PINChassis);

                    // Entries tied to an external id get an empty Form_Id; only plain forms get
                    // "<type>-<newCaseNo>", matching the id written into the form file.
                    if(!folderPath1.isEmpty()){
                        if (externalCaseId.trim().isEmpty() && externalFormId.trim().isEmpty())
                            jAdhocDataObj.put("Form_Id", formType + "-" + newCaseNo);
                        else
                            jAdhocDataObj.put("Form_Id", "");
                    }


                    isUpdated = true;

                }
                // Every entry, changed or not, is appended in its original order, so the rewritten
                // index holds all jobs.
                updatedMyJobsArray.put(jAdhocDataObj);
            }

            // Audit merges run after all form files have moved but before the old case folders are
            // recycled, since each merge reads audittrail.txt from the old case folder.
            if (isUpdated) {
                // The generic audit trail is merged whenever any entry matched, even if all
                // matches were of a specialised family.
                updateAuditTrail(oldCaseNo, newCaseNo, username);

                if(isStockUpdated)
                    updateStockAuditTrail(oldCaseNo,newCaseNo,username);

                if(isWarrantyUpdated)
                    updateWarrantyAuditTrail(oldCaseNo, newCaseNo, username);

                if(isTSIUpdated)
                    updateTSIAuditTrail(oldCaseNo,newCaseNo,username);

                if(isMiningAutomationUpdated)
                    updateMiningAutomationAuditTrail(oldCaseNo,newCaseNo,username);

                if(isPMClinicUpdated)
                    updatePMClinicAuditTrail(oldCaseNo,newCaseNo,username);

                if(isRemanReturnUpdated)
                    updateRemanReturnAuditTrail(oldCaseNo,newCaseNo,username);

                if(isRemanInstUpdated)
                    updateRemanInstAuditTrail(oldCaseNo,newCaseNo,username);

                if(isRentalReceivingUpdated)
                    updateRentalAttachmentAuditTrail(oldCaseNo,newCaseNo,username,"RA");

                if(isRentalDeliveryUpdated)
                    updateRentalAttachmentAuditTrail(oldCaseNo,newCaseNo,username,"DA");

                if(isInspectionFormUpdated)
                    updateInspectionFormAuditTrail(inspectionFormIds,newCaseNo,username);


                // Pauses the thread for 10 ms between the audit-trail writes and the recycle
                // moves.
                Thread.sleep(10);

                // Every family's old case folder is sent to the recycle step, whether or not that
                // family had a matching form.
                FileUtil.moveToRecycle(folderPath + oldCaseNo, oldCaseNo);
                FileUtil.moveToRecycle(SdCardFilePaths.getFolderPathOutputWarrantyTSI(username) + oldCaseNo, oldCaseNo);
                FileUtil.moveToRecycle(SdCardFilePaths.getFolderPathOutputTSI(username) + oldCaseNo, oldCaseNo);
                FileUtil.moveToRecycle(SdCardFilePaths.getFolderPathOutputMiningAutomation(username) + oldCaseNo, oldCaseNo);
                FileUtil.moveToRecycle(SdCardFilePaths.getFolderPathOutputPMClinic(username) + oldCaseNo, oldCaseNo);
                FileUtil.moveToRecycle(SdCardFilePaths.getFolderPathOutputStockMachine(username) + oldCaseNo, oldCaseNo);
                FileUtil.moveToRecycle(SdCardFilePaths.getFolderPathOutputRentalAttachmentDelivery(username) + oldCaseNo, oldCaseNo);
                FileUtil.moveToRecycle(SdCardFilePaths.getFolderPathOutputRentalAttachmentReceiving(username) + oldCaseNo, oldCaseNo);
                FileUtil.moveToRecycle(SdCardFilePaths.getFolderPathOutputRemanReturn(username) + oldCaseNo, oldCaseNo);
                FileUtil.moveToRecycle(SdCardFilePaths.getFolderPathOutputRemanInstallation(username) + oldCaseNo, oldCaseNo);

                // The index is written only here; if anything above throws, myjobs.txt keeps the
                // old case number even though earlier form files and folders may already have been
                // changed or moved.
                FileUtil.writeJsonFile(updatedMyJobsArray.toString(), SdCardFilePaths.getFolderPathOutput(username) + "myjobs.txt");
            }
        }catch (Throwable e){
            // Any Throwable, including errors from the JSON and Gson calls, is logged and
            // swallowed.
            Log.d(TAG, "updateCaseNoAllForms: "+ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
    }


    /**
     * Returns "true" only when every index entry for JobNo (exact, case-sensitive match) is
     * finalised, meaning a StatusID of "7"; an empty index gives "true", and any exception gives
     * "false".
     */
    public static String isAllJobsFinalised(String JobNo, String username){
        Log.d(TAG, "isAllJobsFinalised: START");
        JSONArray myJobs = new JSONArray();
        try {

            myJobs = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(username), "myjobs.txt");

            for (int i = 0; i < myJobs.length(); i++) {
                JSONObject jAdhocDataObj = myJobs.getJSONObject(i);

                String jCaseNo = Common.getString(jAdhocDataObj, "JobNo");
                String StatusID = Common.getString(jAdhocDataObj, "StatusID");
                String externalCaseId = Common.getString(jAdhocDataObj,"ExternalCaseId");
                // Unlike the rename, the type is not replaced by ShortName here; only the Form_Id
                // prefix or the FormType field is used.
                String formTypefromFormId = Common.getString(jAdhocDataObj, "Form_Id");
                String formType = "";
                if(formTypefromFormId.isEmpty()){
                    formType = Common.getString(jAdhocDataObj, "FormType");
                }else{
                    // Form_Id is "<formType>-<caseNo>"
                    formType = formTypefromFormId.split("-")[0];
                }

                // TR and Kowa entries are skipped before the case match, so they never make a case
                // count as unfinalised.
                if (formType.equalsIgnoreCase("TR") || formType.equalsIgnoreCase("Kowa")) {
                    //skip kowa and tsr
                    Log.d(TAG, "isAllJobsFinalised: skip kowa and tsr");

                } else if (JobNo.equals(jCaseNo)) {

                    // Plain entries are judged by their own StatusID; entries with an
                    // ExternalCaseId are judged by the inspection form files instead, ignoring the
                    // entry's StatusID.
                    if(externalCaseId.isEmpty()){

                        if (!StatusID.equalsIgnoreCase("7")) {
                            Log.d(TAG, "isAllJobsFinalised: FormID"+Common.getString(jAdhocDataObj, "FormID"));
                            return "false";
                        }

                    } else {

                        // Each subfolder <name> of the inspection folder is expected to hold
                        // <name>.txt; subfolders without that file are skipped, so a missing
                        // folder or empty folder counts as finalised.
                        String inspectionFormFolderPath = SdCardFilePaths.getFolderPathOutputInspectionForm(username) + externalCaseId;

                        File inspectionDirectory = new File(inspectionFormFolderPath);

                        if(inspectionDirectory.exists()){
                            File[] inspectionFormFiles = inspectionDirectory.listFiles();
                            if(inspectionFormFiles.length > 0){
                                for(File file : inspectionFormFiles){
                                    if(!file.getName().isEmpty() && file.isDirectory()){
                                      File  inspFormPath = new File(inspectionFormFolderPath+"/"+file.getName()+"/"+file.getName()+".txt");
                                      if(inspFormPath.exists()) {
                                          JSONObject inspForm = FileUtil.readJsonFile(inspectionFormFolderPath + "/" + file.getName() + "/", file.getName() + ".txt").getJSONObject(0);
                                          Gson gson = new Gson();
                                          InspectionFormResponse.Form inspFormModel = gson.fromJson(inspForm.toString(), InspectionFormResponse.Form.class);
                                          // The first inspection form whose StatusId is not "7"
                                          // makes the whole case unfinalised.
                                          if (!inspFormModel.StatusId.equalsIgnoreCase("7")) {
                                              return "false";
                                          }
                                      }
                                    }


                                }
                            }
                        }
                    }

                }
            }
            Log.d(TAG, "isAllJobsFinalised: All forms are Finalised of Case No"+JobNo);
            return "true";
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(TAG, "isAllJobsFinalised: Exception occured"+e);
        }
        return "false";
    }

    /**
     * Same check as isAllJobsFinalised but entries with an ExternalCaseId are ignored entirely,
     * and TR and Kowa entries are not skipped, so their StatusID also counts.
     */
    public static String isAllJobsFinalisedExceptInspectionForm(String JobNo, String username){
        Log.d(TAG, "isAllJobsFinalised: START");
        JSONArray myJobs = new JSONArray();
        try {

            myJobs = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(username), "myjobs.txt");

            for (int i = 0; i < myJobs.length(); i++) {
                JSONObject jAdhocDataObj = myJobs.getJSONObject(i);

                String jCaseNo = Common.getString(jAdhocDataObj, "JobNo");
                String StatusID = Common.getString(jAdhocDataObj, "StatusID");
                String externalCaseId = Common.getString(jAdhocDataObj,"ExternalCaseId");

                if (JobNo.equals(jCaseNo)) {

                    if(externalCaseId.isEmpty()){

                        if (!StatusID.equalsIgnoreCase("7")) {
                            Log.d(TAG, "isAllJobsFinalised: FormID"+Common.getString(jAdhocDataObj, "FormID"));
                            return "false";
                        }

                    }
                }
            }

            Log.d(TAG, "isAllJobsFinalised: All forms are Finalised of Case No"+JobNo);
            return "true";
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(TAG, "isAllJobsFinalised: Exception occured"+e);
        }
        return "false";
    }

    /**
     * Returns "false" if any index entry whose Form_Id equals formId exactly has a StatusID other
     * than "7"; with no matching entry the answer is "true".
     */
    public static String isAllJobsFinalisedOnFormId(String formId, String username){
        Log.d(TAG, "isAllJobsFinalised: START");
        JSONArray myJobs = new JSONArray();
        try {

            myJobs = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(username), "myjobs.txt");

            for (int i = 0; i < myJobs.length(); i++) {
                JSONObject jAdhocDataObj = myJobs.getJSONObject(i);

                String jFormID = Common.getString(jAdhocDataObj, "Form_Id");
                String StatusID = Common.getString(jAdhocDataObj, "StatusID");

                if (formId.equals(jFormID)) {

                    if (!StatusID.equalsIgnoreCase("7")) {
                            Log.d(TAG, "isAllJobsFinalised: FormID" + Common.getString(jAdhocDataObj, "FormID"));
                            return "false";
                        }
                    }
                }

                Log.d(TAG, "isAllJobsFinalised: All forms are Finalised of Form Id: "+ formId);
                return "true";
            } catch (Throwable e) {
                e.printStackTrace();
                Log.d(TAG, "isAllJobsFinalised: Exception occured" + e);
            }
            return "false";
        }

    /**
     * Builds the new case's generic audit trail as its existing entries followed by the old case's
     * entries with FormId renamed; the new file is written whole, the old one is left in place for
     * recycling.
     */
    private static void updateAuditTrail(String oldCaseNo, String newCaseNo, String username) {

        JSONArray AuditTrailJsonArr = new JSONArray();
        JSONArray ATArrayForImage = new JSONArray();
        try {
            // The new case's trail is read first so entries already there keep their place at the
            // front.
            AuditTrailJsonArr = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(username) + newCaseNo + "/", "audittrail.txt");
            Log.d(TAG, "updateAuditTrail: Existing New Case No AuditTrailArray: "+AuditTrailJsonArr.toString());
            JSONArray updatedATJsonArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(username) + oldCaseNo + "/", "audittrail.txt");

            for (int j = 0; j < updatedATJsonArray.length(); j++) {
                JSONObject jObj = updatedATJsonArray.getJSONObject(j);

                String FormId = Common.getString(jObj, "FormId");
                // Keeps the text before the first hyphen and appends the new case, e.g. "SS-C100"
                // with newCaseNo "C200" becomes "SS-C200"; entries with an empty FormId are copied
                // unchanged.
                if (!FormId.isEmpty() && FormId.split("-")[0] != null)
                    jObj.put("FormId", FormId.split("-")[0] + "-" + newCaseNo);

                Log.d(TAG, "updateAuditTrail: " + j + jObj);
                AuditTrailJsonArr.put(jObj);
            }
            Log.d(TAG, "updateAuditTrail: New Updated AuditTrail"+AuditTrailJsonArr.toString());
            FileUtil.writeJsonFile(AuditTrailJsonArr.toString(), SdCardFilePaths.getFolderPathOutput(username) + newCaseNo + "/" + "audittrail.txt");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same merge as updateAuditTrail, applied to the warranty root folder and rewriting FormId
     * with the same prefix rule.
     */
    private static void updateWarrantyAuditTrail(String oldCaseNo, String newCaseNo, String username) {

        JSONArray AuditTrailJsonArr = new JSONArray();
        JSONArray ATArrayForImage = new JSONArray();
        try {
            AuditTrailJsonArr = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputWarrantyTSI(username) + newCaseNo + "/", "audittrail.txt");
            Log.d(TAG, "updateWarrantyAuditTrail: Existing New Case No AuditTrailArray: "+AuditTrailJsonArr.toString());
            JSONArray updatedATJsonArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputWarrantyTSI(username) + oldCaseNo + "/", "audittrail.txt");

            for (int j = 0; j < updatedATJsonArray.length(); j++) {
                JSONObject jObj = updatedATJsonArray.getJSONObject(j);

                String FormId = Common.getString(jObj, "FormId");

                if (!FormId.isEmpty() && FormId.split("-")[0] != null) {
                    jObj.put("FormId", FormId.split("-")[0] + "-" + newCaseNo);
                }

                Log.d(TAG, "updateWarrantyAuditTrail: " + j + jObj);
                AuditTrailJsonArr.put(jObj);
            }
            Log.d(TAG, "updateWarrantyAuditTrail: New Updated AuditTrail"+AuditTrailJsonArr.toString());
            FileUtil.writeJsonFile(AuditTrailJsonArr.toString(), SdCardFilePaths.getFolderPathOutputWarrantyTSI(username) + newCaseNo + "/" + "audittrail.txt");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same FormId-renaming merge as updateAuditTrail, on the TSI root folder.
     */
    private static void updateTSIAuditTrail(String oldCaseNo, String newCaseNo, String username) {

        JSONArray AuditTrailJsonArr = new JSONArray();
        JSONArray ATArrayForImage = new JSONArray();
        try {
            AuditTrailJsonArr = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTSI(username) + newCaseNo + "/", "audittrail.txt");
            Log.d(TAG, "updateTSIAuditTrail: Existing New Case No AuditTrailArray: "+AuditTrailJsonArr.toString());
            JSONArray updatedATJsonArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTSI(username) + oldCaseNo + "/", "audittrail.txt");

            for (int j = 0; j < updatedATJsonArray.length(); j++) {
                JSONObject jObj = updatedATJsonArray.getJSONObject(j);

                String FormId = Common.getString(jObj, "FormId");

                if (!FormId.isEmpty() && FormId.split("-")[0] != null) {
                    jObj.put("FormId", FormId.split("-")[0] + "-" + newCaseNo);
                }

                Log.d(TAG, "updateTSIAuditTrail: " + j + jObj);
                AuditTrailJsonArr.put(jObj);
            }
            Log.d(TAG, "updateTSIAuditTrail: New Updated AuditTrail"+AuditTrailJsonArr.toString());
            FileUtil.writeJsonFile(AuditTrailJsonArr.toString(), SdCardFilePaths.getFolderPathOutputTSI(username) + newCaseNo + "/" + "audittrail.txt");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same FormId-renaming merge as updateAuditTrail, on the mining automation root folder.
     */
    private static void updateMiningAutomationAuditTrail(String oldCaseNo, String newCaseNo, String username) {

        JSONArray AuditTrailJsonArr = new JSONArray();
        JSONArray ATArrayForImage = new JSONArray();
        try {
            AuditTrailJsonArr = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputMiningAutomation(username) + newCaseNo + "/", "audittrail.txt");
            Log.d(TAG, "updateTSIAuditTrail: Existing New Case No AuditTrailArray: "+AuditTrailJsonArr.toString());
            JSONArray updatedATJsonArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputMiningAutomation(username) + oldCaseNo + "/", "audittrail.txt");

            for (int j = 0; j < updatedATJsonArray.length(); j++) {
                JSONObject jObj = updatedATJsonArray.getJSONObject(j);

                String FormId = Common.getString(jObj, "FormId");

                if (!FormId.isEmpty() && FormId.split("-")[0] != null) {
                    jObj.put("FormId", FormId.split("-")[0] + "-" + newCaseNo);
                }

                Log.d(TAG, "updateTSIAuditTrail: " + j + jObj);
                AuditTrailJsonArr.put(jObj);
            }
            Log.d(TAG, "updateTSIAuditTrail: New Updated AuditTrail"+AuditTrailJsonArr.toString());
            FileUtil.writeJsonFile(AuditTrailJsonArr.toString(), SdCardFilePaths.getFolderPathOutputMiningAutomation(username) + newCaseNo + "/" + "audittrail.txt");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same FormId-renaming merge as updateAuditTrail, on the PM clinic root folder.
     */
    private static void updatePMClinicAuditTrail(String oldCaseNo, String newCaseNo, String username) {

        JSONArray AuditTrailJsonArr = new JSONArray();
        JSONArray ATArrayForImage = new JSONArray();
        try {
            AuditTrailJsonArr = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputPMClinic(username) + newCaseNo + "/", "audittrail.txt");
            Log.d(TAG, "updatePMClinicAuditTrail: Existing New Case No AuditTrailArray: "+AuditTrailJsonArr.toString());
            JSONArray updatedATJsonArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputPMClinic(username) + oldCaseNo + "/", "audittrail.txt");

            for (int j = 0; j < updatedATJsonArray.length(); j++) {
                JSONObject jObj = updatedATJsonArray.getJSONObject(j);

                String FormId = Common.getString(jObj, "FormId");

                if (!FormId.isEmpty() && FormId.split("-")[0] != null) {
                    jObj.put("FormId", FormId.split("-")[0] + "-" + newCaseNo);
                }

                Log.d(TAG, "updatePMClinicAuditTrail: " + j + jObj);
                AuditTrailJsonArr.put(jObj);
            }

            Log.d(TAG, "updateTSIAuditTrail: New Updated AuditTrail"+AuditTrailJsonArr.toString());
            FileUtil.writeJsonFile(AuditTrailJsonArr.toString(), SdCardFilePaths.getFolderPathOutputPMClinic(username) + newCaseNo + "/" + "audittrail.txt");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the reman return trail like updateAuditTrail but rewrites each old entry's JobNo to
     * newCaseNo instead of touching FormId.
     */
    private static void updateRemanReturnAuditTrail(String oldCaseNo, String newCaseNo, String username) {

        JSONArray AuditTrailJsonArr = new JSONArray();
        JSONArray ATArrayForImage = new JSONArray();
        try {
            AuditTrailJsonArr = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputRemanReturn(username) + newCaseNo + "/", "audittrail.txt");
            Log.d(TAG, "updatePMClinicAuditTrail: Existing New Case No AuditTrailArray: "+AuditTrailJsonArr.toString());
            JSONArray updatedATJsonArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputRemanReturn(username) + oldCaseNo + "/", "audittrail.txt");

            for (int j = 0; j < updatedATJsonArray.length(); j++) {
                JSONObject jObj = updatedATJsonArray.getJSONObject(j);

                String JobNo = Common.getString(jObj, "JobNo");

                    // Set on every old entry unconditionally, including entries whose JobNo was
                    // empty.
                    jObj.put("JobNo", newCaseNo);


                Log.d(TAG, "updatePMClinicAuditTrail: " + j + jObj);
                AuditTrailJsonArr.put(jObj);
            }

            Log.d(TAG, "updateTSIAuditTrail: New Updated AuditTrail"+AuditTrailJsonArr.toString());
            FileUtil.writeJsonFile(AuditTrailJsonArr.toString(), SdCardFilePaths.getFolderPathOutputRemanReturn(username) + newCaseNo + "/" + "audittrail.txt");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same JobNo-rewriting merge as updateRemanReturnAuditTrail, on the reman installation root
     * folder.
     */
    private static void updateRemanInstAuditTrail(String oldCaseNo, String newCaseNo, String username) {

        JSONArray AuditTrailJsonArr = new JSONArray();
        JSONArray ATArrayForImage = new JSONArray();
        try {
            AuditTrailJsonArr = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputRemanInstallation(username) + newCaseNo + "/", "audittrail.txt");
            Log.d(TAG, "updatePMClinicAuditTrail: Existing New Case No AuditTrailArray: "+AuditTrailJsonArr.toString());
            JSONArray updatedATJsonArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputRemanInstallation(username) + oldCaseNo + "/", "audittrail.txt");

            for (int j = 0; j < updatedATJsonArray.length(); j++) {
                JSONObject jObj = updatedATJsonArray.getJSONObject(j);

                String JobNo = Common.getString(jObj, "JobNo");

                jObj.put("JobNo", newCaseNo);


                Log.d(TAG, "updatePMClinicAuditTrail: " + j + jObj);
                AuditTrailJsonArr.put(jObj);
            }

            Log.d(TAG, "updateTSIAuditTrail: New Updated AuditTrail"+AuditTrailJsonArr.toString());
            FileUtil.writeJsonFile(AuditTrailJsonArr.toString(), SdCardFilePaths.getFolderPathOutputRemanInstallation(username) + newCaseNo + "/" + "audittrail.txt");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same JobNo-rewriting merge, on the stock machine root folder.
     */
    private static void updateStockAuditTrail(String oldCaseNo, String newCaseNo, String username) {

        JSONArray AuditTrailJsonArr = new JSONArray();
        JSONArray ATArrayForImage = new JSONArray();
        try {
            AuditTrailJsonArr = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputStockMachine(username) + newCaseNo + "/", "audittrail.txt");
            Log.d(TAG, "updateStockMachineAuditTrail: Existing New Case No AuditTrailArray: "+AuditTrailJsonArr.toString());
            JSONArray updatedATJsonArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputStockMachine(username) + oldCaseNo + "/", "audittrail.txt");

            for (int j = 0; j < updatedATJsonArray.length(); j++) {
                JSONObject jObj = updatedATJsonArray.getJSONObject(j);

                jObj.put("JobNo", newCaseNo);

                Log.d(TAG, "updateStockMachineAuditTrail: " + j + jObj);
                AuditTrailJsonArr.put(jObj);
            }
            Log.d(TAG, "updateStockMachineAuditTrail: New Updated AuditTrail"+AuditTrailJsonArr.toString());
            FileUtil.writeJsonFile(AuditTrailJsonArr.toString(), SdCardFilePaths.getFolderPathOutputStockMachine(username) + newCaseNo + "/" + "audittrail.txt");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * JobNo-rewriting merge for rental attachments; formType picks the delivery or receiving root
     * through getFolderPath, so one call covers one of the two families.
     */
    private static void updateRentalAttachmentAuditTrail(String oldCaseNo, String newCaseNo, String username, String formType) {

        JSONArray AuditTrailJsonArr = new JSONArray();
        JSONArray ATArrayForImage = new JSONArray();
        try {
            AuditTrailJsonArr = FileUtil.readJsonFile(getFolderPath(formType,username) + newCaseNo + "/", "audittrail.txt");
            Log.d(TAG, "updatePMClinicAuditTrail: Existing New Case No AuditTrailArray: "+AuditTrailJsonArr.toString());
            JSONArray updatedATJsonArray = FileUtil.readJsonFile(getFolderPath(formType,username) + oldCaseNo + "/", "audittrail.txt");

            for (int j = 0; j < updatedATJsonArray.length(); j++) {
                JSONObject jObj = updatedATJsonArray.getJSONObject(j);

                String JobNo = Common.getString(jObj, "JobNo");

                jObj.put("JobNo", newCaseNo);


                Log.d(TAG, "updateRentalAttachmentAuditTrail: " + j + jObj);
                AuditTrailJsonArr.put(jObj);
            }

            Log.d(TAG, "updateRentalAttachmentAuditTrail: New Updated AuditTrail"+AuditTrailJsonArr.toString());
            FileUtil.writeJsonFile(AuditTrailJsonArr.toString(), getFolderPath(formType,username) + newCaseNo + "/" + "audittrail.txt");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * "DA" maps to the delivery root; "RA" and any other value map to the receiving root.
     */
    private static String getFolderPath(String formType, String username){
        if(formType.equalsIgnoreCase("DA"))
            return SdCardFilePaths.getFolderPathOutputRentalAttachmentDelivery(username);
        else if(formType.equalsIgnoreCase("RA"))
            return SdCardFilePaths.getFolderPathOutputRentalAttachmentReceiving(username);
        else
            return SdCardFilePaths.getFolderPathOutputRentalAttachmentReceiving(username);
    }


    /**
     * Rewrites JobNo in each listed inspection folder's audit trail in place; because these
     * folders are keyed by ExternalCaseId, the file is read and written at the same path with no
     * merge.
     */
    private static void updateInspectionFormAuditTrail(List<String> inspectionFormIds, String newCaseNo, String username) {

            for (String externalCaseId : inspectionFormIds){
                JSONArray AuditTrailJsonArr = new JSONArray();
                JSONArray updatedATJsonArray = new JSONArray();
                // Each id has its own try, so a failure on one folder does not stop the others.
                try {
                     updatedATJsonArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputInspectionForm(username) + externalCaseId + "/", "audittrail.txt");


                    for (int j = 0; j < updatedATJsonArray.length(); j++) {
                        JSONObject jObj = updatedATJsonArray.getJSONObject(j);
                        jObj.put("JobNo", newCaseNo);
                        Log.d(TAG, "updatePMClinicAuditTrail: " + j + jObj);
                        AuditTrailJsonArr.put(jObj);
                    }

                    Log.d(TAG, "updateTSIAuditTrail: New Updated AuditTrail"+AuditTrailJsonArr.toString());
                    FileUtil.writeJsonFile(AuditTrailJsonArr.toString(), SdCardFilePaths.getFolderPathOutputInspectionForm(username) + externalCaseId + "/" + "audittrail.txt");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }


    }

    /**
     * Takes a JSON array of form ids and returns, as JSON text, the first index entry (in file
     * order) whose Form_Id matches any of them ignoring case; otherwise "false".
     */
    public static String isFormIdExist(String formId_json, String username) {
        JSONArray formIds = new JSONArray();

        try {
            // An unparsable argument leaves formIds empty, so the search finds nothing and the
            // method returns "false".
            formIds = new JSONArray(formId_json);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        JSONArray myJobs = new JSONArray();

        myJobs = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(username), "myjobs.txt");
        try {
            for (int i = 0; i < myJobs.length(); i++) {

                for (int j = 0; j < formIds.length(); j++) {
                    // getString throws when an entry has no Form_Id key, which ends the whole
                    // search with "false" even if a later entry would have matched.
                    if (myJobs.getJSONObject(i).getString("Form_Id").equalsIgnoreCase(formIds.getString(j))) {
                        return myJobs.getJSONObject(i).toString();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return "false";
        }

        return "false";

    }

}
