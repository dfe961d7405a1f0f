package com.lanmedex.sdp.SdpAsyncTask;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class DownloadJobsAsyncTask {
    private String syncUserId;

    /**
     * Both paths are made canonical first, so ".." segments are resolved before the prefix test.
     * Appending the separator stops a sibling folder that shares a prefix from passing: with base
     * "/x/doc", "/x/doc2/a" fails. A target equal to the folder itself also returns false.
     */
    private static boolean isInsideFolder(String folder, String filePath) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * Builds the final-inspection payload from the saved form and the job. As a side effect it
     * copies comment images, the custom cover, documents and signatures from the temp folders into
     * the job's output folder.
     */
    private JSONObject getRequiredJsonFinalInspection(JSONObject formJson, JSONArray commentsArray,
                                                      JSONArray documentsArray, JSONArray signOffsArray, MyJobs jobs) {

        JSONObject json = new JSONObject();
        JSONArray docsReferences = new JSONArray();

        try {
            json.put("JobID", getString(formJson, "JobID"));
            json.put("JobListID", jobs.JobListID);
            json.put("StatusID", jobs.StatusID);
            json.put("StatusName", jobs.StatusName);

            json.put("FIR_ID", getString(formJson, "Id"));
            json.put("ModifiedDate", getString(formJson, "ModifiedDate"));
            json.put("ModifiedBy", getString(formJson, "ModifiedBy"));
            json.put("Online_ModifiedDate", jobs.ModifiedDate);
            json.put("CreatedDate", getString(formJson, "CreatedDate"));
            json.put("CreatedBy", getString(formJson, "CreatedBy"));
            json.put("EngineSerialNo", getString(formJson, "EngineSerialNo"));
            json.put("ServiceSupervisorID",jobs.ServiceSupervisorID );
            json.put("ServiceSupervisor", jobs.Supervisor);
            json.put("ContactName", getString(formJson, "ContactName"));
            json.put("ContactNo", getString(formJson, "ContactNo"));
            json.put("AdHocJobNo", getString(formJson, "AdHocJobNo"));
            json.put("FIR_check_jobIsResubmit", getString(formJson, "FIR_check_jobIsResubmit"));
            json.put("SelectedServiceCheck", getString(formJson, "SelectedServiceCheck"));
            json.put("Subject", getString(formJson, "Subject"));
            json.put("isSentToSup_OneTwoThree", jobs.isSentToSup_OneTwoThree);
            json.put("isSentToRental_OneTwo", jobs.isSentToRental_OneTwo);
            json.put("isSentToRental_FromSup_OneTwoThree", jobs.isSentToRental_FromSup_OneTwoThree);
            json.put("isEstimatorSubmission", jobs.isEstimatorSubmission);

            // JobNo is the text after the first "-" in FormId, so "ABC-1024-7" gives "1024". A
            // FormId with no "-" throws here, and the outer catch then returns the object built so
            // far.
            json.put("JobNo", getString(formJson, "FormId").split("-")[1].trim());
            json.put("FormId", getString(formJson, "FormId").trim());

            json.put("CustomerName", getString(formJson, "CustomerName"));
            json.put("MachineLocation", getString(formJson, "MachineLocation"));
            json.put("Baseplan_Agreement_No", getString(formJson, "Baseplan_Agreement_No"));

            json.put("Report_Completed_By", getString(formJson, "Report_Completed_By"));
            json.put("ContactEmail", getString(formJson, "ContactEmail"));
            json.put("EquipmentID", jobs.EquipmentID);
            json.put("Equipment", getString(formJson, "Equipment"));
            json.put("ModelID", jobs.ModelID);
            json.put("Model", getString(formJson, "Model"));
            json.put("ModelOther", jobs.ModelOther);
            json.put("SerialNo", getString(formJson, "SerialNo"));
            json.put("SMR", getString(formJson, "SMR"));
            json.put("ServiceType", jobs.ServiceType);
            json.put("ServiceTypeID", jobs.ServiceTypeID);
            json.put("ServiceTechnicianID", jobs.ServiceTechnicianID);
            json.put("ServiceTechnician", jobs.Technician);
            json.put("Branch", jobs.Branch);
            json.put("BranchID", jobs.BranchID);

            json.put("Date", Common.convertDateToStandardFormat(getString(formJson, "Date")));
            json.put("CustomerNo", getString(formJson, "CustomerNo"));
            json.put("MachineReturnDate", Common.convertDateToStandardFormat(
                    getString(formJson, "MachineReturnDate")));
            json.put("DispatchDate", Common.convertDateToStandardFormat(
                    getString(formJson, "DispatchDate")));

            // Boolean flags are sent as "1" / "0", anything else as an empty string
            String IsDamageExcessiveWearEvident = getString(formJson, "IsDamageExcessiveWearEvident");
            if (IsDamageExcessiveWearEvident.equalsIgnoreCase("true")) {
                json.put("IsDamageExcessiveWearEvident", "1");
            } else if (IsDamageExcessiveWearEvident.equalsIgnoreCase("false")) {
                json.put("IsDamageExcessiveWearEvident", "0");
            } else {
                json.put("IsDamageExcessiveWearEvident", "");
            }

            String MinorDefectsStillPresent = getString(formJson, "MinorDefectsStillPresent");
            if (MinorDefectsStillPresent.equalsIgnoreCase("true")) {
                json.put("MinorDefectsStillPresent", "1");
            } else if (MinorDefectsStillPresent.equalsIgnoreCase("false")) {
                json.put("MinorDefectsStillPresent", "0");
            } else {
                json.put("MinorDefectsStillPresent", "");
            }

            json.put("TyrePreasureLhsFront", getString(formJson, "TyrePreasureLhsFront"));
            json.put("TyrePreasureLhsMid", getString(formJson, "TyrePreasureLhsMid"));
            json.put("TyrePreasureLhsRear", getString(formJson, "TyrePreasureLhsRear"));
            json.put("TyrePreasureRhsFront", getString(formJson, "TyrePreasureRhsFront"));
            json.put("TyrePreasureRhsMid", getString(formJson, "TyrePreasureRhsMid"));
            json.put("TyrePreasureRhsRear", getString(formJson, "TyrePreasureRhsRear"));
            json.put("MachineKeyCheck", getString(formJson, "MachineKeyCheck"));

            json.put("Questions",
                    getJsonObject(formJson, "Questions"));

            JSONArray firComments_original = new JSONArray();
            firComments_original = getJsonArray(formJson, "FIR_Comments");
            JSONArray firComments = new JSONArray();

            for (int i = 0; i < firComments_original.length(); i++) {
                try {
                    JSONObject comment_org = firComments_original.getJSONObject(i);
                    JSONObject comment0 = new JSONObject();
                    comment0.put("Decision" , getString(comment_org, "Category"));
                    comment0.put("Component" , getString(comment_org, "Component"));
                    comment0.put("Damage" , getString(comment_org, "Comment"));
                    JSONArray images = new JSONArray();

                    // Every comment scans the whole commentsArray. The image index j is the
                    // position in that array, not within the comment, so one comment's images can
                    // be numbered _Image_2 and _Image_5.
                    for (int j = 0; j < commentsArray.length(); j++) {
                        JSONObject imgOrg = commentsArray.getJSONObject(j);

                        String CommentsID = getString(imgOrg, "CommentsID");
                        String otherCommentsID = getString(comment_org, "CommentsID");

                        // Images with an empty CommentsID are never attached to any comment. The
                        // match ignores case.
                        if (!CommentsID.equalsIgnoreCase("") && CommentsID.equalsIgnoreCase(otherCommentsID)) {
                            JSONObject image = new JSONObject();
                            // Only the file name after the last "/" of Path is kept. When Path has
                            // no "/", lastIndexOf gives -1 and the whole string is used.
                            String imagePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages" + "/" +
                                    getString(imgOrg, "Path").substring(getString(imgOrg, "Path").lastIndexOf("/") + 1);

                            // The output layout is <user temp folder>/<FormId after "-">/<FormId
                            // before "-">/<JobID>. For FormId "ABC-1024" and JobID 7, image j=2 of
                            // comment 0 goes to
                            // .../1024/ABC/7/images/comments/FIR_CommentsSection_0_Image_2.
                            // formJson.getString throws on a missing key, which drops only this
                            // comment.
                            String imageNewPath = (SdCardFilePaths.getFolderPathOutputTemp(syncUserId))
                                    + formJson.getString("FormId").split("-")[1].trim() + "/" + formJson.getString("FormId").split("-")[0].trim()
                                    + "/" + formJson.getString("JobID") + "/images"
                                    + "/comments/FIR_CommentsSection_" + i + "_Image_" + j;

                            // If the temp file is missing, the image entry is still added, but
                            // with an empty ImageName and nothing copied.
                            if (FileUtil.isFileExist(imagePath)) {
                                image.put("ImageName", "FIR_CommentsSection_" + i + "_Image_" + j + ".png");
                                FileUtil.copyFile(imagePath, imageNewPath);
                            } else {
                                image.put("ImageName", "");
                            }
                            image.put("Image", "");
                            image.put("CommentsID",
                                    getString(imgOrg, "CommentsID"));
                            images.put(image);
                        }
                    }
                    comment0.put("Images", images);
                    firComments.put(comment0);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile( "Exception at line DownloadJobAsyncTask:2781 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }
            json.put("FIR_Comments", firComments);

            String CustomCoverImage = "";

            // Only an entry with CommentsID "-1" and ImageName "CustomCoverPhoto" counts as the
            // cover. The first such entry whose temp file exists is copied and ends the loop. If
            // none exists, CustomCoverImage stays empty.
            for (int i = 0; i < commentsArray.length(); i++) {
                JSONObject imgOrg = new JSONObject();
                imgOrg = commentsArray.getJSONObject(i);
                String CommentsID = getString(imgOrg, "CommentsID");
                String ImageName = getString(imgOrg, "ImageName");
                if (CommentsID.equalsIgnoreCase("-1") && ImageName.equalsIgnoreCase("CustomCoverPhoto")) {
                    String imagePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages" + "/" +
                            getString(imgOrg, "Path").substring(getString(imgOrg, "Path").lastIndexOf("/") + 1);
                    String imageNewPath = (SdCardFilePaths.getFolderPathOutputTemp(syncUserId))
                            + formJson.getString("FormId").split("-")[1].trim() + "/" +formJson.getString("FormId").split("-")[0].trim()  + "/"
                            + formJson.getString("JobID") + "/images/CustomCover/CustomCoverImage";

                    if (FileUtil.isFileExist(imagePath)) {
                        CustomCoverImage = "CustomCoverImage.png";
                        FileUtil.copyFile(imagePath, imageNewPath);
                        break;
                    }
                }
            }
            json.put("CustomCoverImage", CustomCoverImage);

            String DefectsFound = getString(formJson, "DefectsFound");
            if (DefectsFound.equalsIgnoreCase("true")) {
                json.put("DefectsFound", "1");
            } else  if (DefectsFound.equalsIgnoreCase("false")) {
                json.put("DefectsFound", "0");
            } else {
                json.put("DefectsFound", "");
            }
            String SendtoBDM = getString(formJson, "SendtoBDM");
            if (SendtoBDM.equalsIgnoreCase("true")) {
                json.put("SendtoBDM", "1");
            } else if (SendtoBDM.equalsIgnoreCase("false")) {
                json.put("SendtoBDM", "0");
            } else {
                json.put("SendtoBDM", "");
            }

            json.put("RentalAdministrator", jobs.RentalAdministrator);
            json.put("RentalAdministratorID", jobs.RentalAdministratorID);

            String EstimationReportExplained = getString(formJson, "EstimationReportExplained");
            if  (EstimationReportExplained.equalsIgnoreCase("true")) {
                json.put("EstimationReportExplained", "1");
            } else if (EstimationReportExplained.equalsIgnoreCase("false")) {
                json.put("EstimationReportExplained", "0");
            } else {
                json.put("EstimationReportExplained", "");
            }

            json.put("DeliveryDocketCompleted", getString(formJson, "DeliveryDocketCompleted"));

            json.put("EstimateCompletedBy", getString(formJson, "EstimateCompletedBy"));
            json.put("EstimateCompletedByID", getString(formJson, "EstimateCompletedByID"));
            json.put("Decision", getString(formJson, "Decision"));
            json.put("DecisionID", getString(formJson, "DecisionID"));

            String Over5K = getString(formJson, "Over5K");
            if  (Over5K.equalsIgnoreCase("true")) {
                json.put("Over5K", "1");
            } else if (Over5K.equalsIgnoreCase("false")) {
                json.put("Over5K", "0");
            } else {
                json.put("Over5K", "");
            }
            json.put("TargetEstimationDate", Common.convertDateToStandardFormat(
                    getString(formJson, "TargetEstimationDate")));
            json.put("QuoteNumber", getString(formJson, "QuoteNumber"));
            json.put("QuoteValue", getString(formJson, "QuoteValue"));

            String QuoteConverted = getString(formJson, "QuoteConverted");
            if  (QuoteConverted.equalsIgnoreCase("true")) {
                json.put("QuoteConverted", "1");
            } else if (QuoteConverted.equalsIgnoreCase("false")) {
                json.put("QuoteConverted", "0");
            } else {
                json.put("QuoteConverted", "");
            }
            json.put("NewCaseNo", getString(formJson, "NewCaseNo"));
            json.put("PO_Number", getString(formJson, "PO_Number"));
            json.put("Case_Invoiced", getString(formJson, "Case_Invoiced"));
            json.put("MachineReadyRentalDate", Common.convertDateToStandardFormat(
                    getString(formJson, "MachineReadyRentalDate")));
            json.put("DatePromised", Common.convertDateToStandardFormat(
                    getString(formJson, "DatePromised")));
            json.put("DatePlanned", Common.convertDateToStandardFormat(
                    getString(formJson, "DatePlanned")));
            json.put("CompletionDate", Common.convertDateToStandardFormat(
                    getString(formJson, "CompletionDate")));
            json.put("PickUpDate", Common.convertDateToStandardFormat(
                    getString(formJson, "PickUpDate")));

            String docsZipFilePath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + formJson.getString("FormId").split("-")[1].trim() + "/"
                    + formJson.getString("FormId").split("-")[0].trim()  + "/" + formJson.getString("JobID") + "/doc/";

            // The doc folder must exist before the copies below write into it.
            FileUtil.createDirectoriesInSDCard(docsZipFilePath);
            // Documents are stored under their own Name, not the Path file name. Each one is
            // referenced only after its copy succeeds, so a failed copy leaves it out of
            // ED_Referenced_Docs.
            for (int j = 0; j < documentsArray.length(); j++) {
                try {
                    JSONObject objComImg = documentsArray.getJSONObject(j);
                    JSONObject docReferenceOldItem = new JSONObject();

                    String docsNames = getString(objComImg, "Name");

                    String imagePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempDocs" + "/" +
                            getString(objComImg, "Path").substring(getString(objComImg, "Path").lastIndexOf("/") + 1);
                    String docsFilePath = docsZipFilePath + docsNames;
                    // A document name that resolves outside the doc folder, such as "../a.pdf",
                    // throws here. The catch below logs it and skips only that document.
                    if (!isInsideFolder(docsZipFilePath, docsFilePath)) {
                        throw new IOException("Invalid document name: " + docsNames);
                    }

                    docReferenceOldItem.put("fileName", docsNames);
                    try {
                        // This takes the text after the first dot, not the last. "report.v2.pdf"
                        // gives "v2", and a name with no dot throws, which leaves fileType empty.
                        docReferenceOldItem.put("fileType", docsNames.split("\\.")[1]);
                    } catch (Throwable e){
                        SyncLogsHandler.writeSyncLogsToFile( "Exception at line DownloadJobAsyncTask:2903 : " + ExceptionHandler.getExceptionString(e));
                        docReferenceOldItem.put("fileType", "");
                    }
                    FileUtil.copyFile(imagePath, docsFilePath);
                    docsReferences.put(docReferenceOldItem);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile( "Exception at line DownloadJobAsyncTask:2909 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }
            json.put("ED_Referenced_Docs", docsReferences);

            JSONArray fir_Sign_Offs = new JSONArray();

            // Each sign-off fails on its own. An entry that throws is logged and omitted, while
            // the rest are kept.
            for (int n = 0; n < signOffsArray.length(); n++) {
                try {
                    JSONObject objComImg = signOffsArray.getJSONObject(n);
                    JSONObject fir_Sign_Off0 = new JSONObject();
                    fir_Sign_Off0.put("Name",
                            getString(objComImg, "Name"));

                    fir_Sign_Off0.put("Position",
                            getString(objComImg, "Position"));

                    fir_Sign_Off0.put("Employer",
                            getString(objComImg, "Employer"));

                    fir_Sign_Off0.put("Date", Common.convertDateToStandardFormat(
                            getString(objComImg, "Date")));

                    String detailImage = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempSignoff" + "/" +
                            getString(objComImg, "Path").substring(getString(objComImg, "Path").lastIndexOf("/") + 1);
                    String imageNewPath = (SdCardFilePaths.getFolderPathOutputTemp(syncUserId))
                            + formJson.getString("FormId").split("-")[1].trim() + "/" +formJson.getString("FormId").split("-")[0].trim()
                            + "/" + formJson.getString("JobID") + "/images"
                            + "/signatures/SignatureThumbnail_" + n;

                    // The Signature name uses the sign-off index n, matching the
                    // SignatureThumbnail_n copy target. A missing temp file gives an empty
                    // Signature.
                    if (FileUtil.isFileExist(detailImage)) {
                        fir_Sign_Off0.put("Signature",
                                "SignatureThumbnail_" + n + ".png");
                        FileUtil.copyFile(detailImage, imageNewPath);
                    }  else {
                        fir_Sign_Off0.put("Signature", "");
                    }

                    fir_Sign_Offs.put(fir_Sign_Off0);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile( "Exception at line DownloadJobAsyncTask:2942 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }
            json.put("FIR_Sign_Off", fir_Sign_Offs);

            JSONArray serviceChecks = getJsonArray(formJson, "ServiceChecks");
            JSONArray ssserviceChecks = new JSONArray();

            // This loop has no per-item catch, so one bad service check jumps to the outer catch.
            // Everything after ServiceChecks is then missing from the result.
            for (int i = 0; i < serviceChecks.length(); i++) {
                JSONObject serviceCheckJsonObject = new JSONObject();

                serviceCheckJsonObject.put("ServiceCheckID",
                        getString(serviceChecks.getJSONObject(i), "ServiceCheckID"));
                serviceCheckJsonObject.put("ServiceCheckComment",
                        getString(serviceChecks.getJSONObject(i), "ServiceCheckComment"));
                // Every service check that is sent is marked as checked, whatever the form holds.
                serviceCheckJsonObject.put("ServiceCheckCheckbox", "true");
                serviceCheckJsonObject.put("TaskCategory",
                        getString(serviceChecks.getJSONObject(i), "TaskCategory"));
                serviceCheckJsonObject.put("TaskDescription",
                        getString(serviceChecks.getJSONObject(i), "TaskDescription"));
                serviceCheckJsonObject.put("ServiceCheckType",
                        getString(serviceChecks.getJSONObject(i), "ServiceCheckType"));
                ssserviceChecks.put(serviceCheckJsonObject);
            }
            json.put("ServiceChecks", ssserviceChecks);

            json.put("CSSR", getString(formJson, "CSSR"));
            json.put("CSSRID", getString(formJson, "CSSRID"));
            json.put("EstimateValue", getString(formJson, "EstimateValue"));
            json.put("FinalEstimate", getString(formJson, "FinalEstimate"));
            json.put("IsResubmit", getString(formJson, "IsResubmit"));
            json.put("DocketNumber", getString(formJson, "DocketNumber"));
            json.put("ShortName", jobs.ShortName);
            json.put("RentalReturn", getString(formJson, "RentalReturn"));
            json.put("OVReportRequired", getString(formJson, "OVReportRequired"));
            json.put("ComponentReportComment",
                    getString(formJson, "ComponentReportComment"));
            json.put("CustomerDecision", getString(formJson, "CustomerDecision"));
            json.put("CustomerDecisionID", getString(formJson, "CustomerDecisionID"));
            json.put("CustomerSignature", getString(formJson, "CustomerSignature"));
            // These two values are lower-cased, so "True" is sent as "true". They are not turned
            // into "1"/"0" like the flags above.
            json.put("IsFinalInspectionRequired", getString(formJson, "IsFinalInspectionRequired").toLowerCase());
            json.put("IsRentalRequired", getString(formJson, "IsRentalRequired").toLowerCase());
            json.put("DamageExcessiveWearEvidentComment",
                    getString(formJson, "DamageExcessiveWearEvidentComment"));
            json.put("Comments", getString(formJson, "Comments"));
            json.put("UnitNumber", jobs.UnitNumber);
            return json;
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile( "Exception at line DownloadJobAsyncTask:2991 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
        return json;
    }
}
