package com.lanmedex.sdp.SdpAsyncTask;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.JavaScript.JSValues;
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

    private static boolean isInsideFolder(String folder, String path) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    private JSONObject getRequiredJsonConditionReport(JSONObject conditionReport, JSONArray allCommentImages, JSONArray allReferencedDocuments, JSONArray allSignOffs, MyJobs job) {
        String commentsId;
        JSONObject resultFinalJson = new JSONObject();

        try {
            resultFinalJson.put("Online_ModifiedDate", job.ModifiedDate);
            resultFinalJson.put("ModifiedDate", getString(conditionReport, "ModifiedDate"));
            resultFinalJson.put("ModifiedBy", getString(conditionReport, "ModifiedBy"));

            resultFinalJson.put("EquipmentID", job.EquipmentID);
            resultFinalJson.put("Equipment", getString(conditionReport, "Equipment"));
            resultFinalJson.put("ModelID", job.ModelID);
            resultFinalJson.put("Model", getString(conditionReport, "Model"));
            resultFinalJson.put("ModelOther", job.ModelOther);
            resultFinalJson.put("Subject", getString(conditionReport, "Subject"));
            resultFinalJson.put("SerialNo", getString(conditionReport, "SerialNo"));

            resultFinalJson.put("SMR", getString(conditionReport, "SMR"));
            resultFinalJson.put("EngineSerialNo", getString(conditionReport, "EngineSerialNo"));
            resultFinalJson.put("CustomerNo", getString(conditionReport, "CustomerNo"));
            resultFinalJson.put("CustomerName", getString(conditionReport, "CustomerName"));
            resultFinalJson.put("ContactName", getString(conditionReport, "ContactName"));

            resultFinalJson.put("ContactNo", getString(conditionReport, "ContactNo"));
            resultFinalJson.put("ContactEmail", getString(conditionReport, "ContactEmail"));
            resultFinalJson.put("MachineLocation", getString(conditionReport, "MachineLocation"));
            resultFinalJson.put("Report_Completed_By", getString(conditionReport, "Report_Completed_By"));
            resultFinalJson.put("JobID", getString(conditionReport, "JobID"));

            resultFinalJson.put("JobListID", job.JobListID);
            resultFinalJson.put("JobNo", getString(conditionReport, "FormId").split("-")[1].trim());
            resultFinalJson.put("FormId", getString(conditionReport, "FormId").trim());

            resultFinalJson.put("CR_ID", getString(conditionReport, "Id"));
            resultFinalJson.put("ShortName", job.ShortName);
            resultFinalJson.put("StatusID", job.StatusID);
            resultFinalJson.put("StatusName", job.StatusName);
            resultFinalJson.put("ServiceSupervisorID", job.ServiceSupervisorID);
            resultFinalJson.put("ServiceTechnicianID", job.ServiceTechnicianID);
            resultFinalJson.put("ServiceTechnician", job.Technician);
            resultFinalJson.put("ServiceSupervisor", job.Supervisor);
            resultFinalJson.put("Branch", job.Branch);
            resultFinalJson.put("BranchID", job.BranchID);
            resultFinalJson.put("ServiceType", job.ServiceType);
            resultFinalJson.put("ServiceTypeID", job.ServiceTypeID);
            resultFinalJson.put("IsConditionReportRequired", job.IsConditionReportRequired);
            resultFinalJson.put("Date", Common.convertDateToStandardFormat(getString(conditionReport, "Date")));
            resultFinalJson.put("CSSR", getString(conditionReport, "CSSR"));
            resultFinalJson.put("CSSRID", getString(conditionReport, "CSSRID"));
            resultFinalJson.put("CR_SecondarySupervisor", getString(conditionReport, "CR_SecondarySupervisor"));
            resultFinalJson.put("CR_SecondarySupervisorID", getString(conditionReport, "CR_SecondarySupervisorID"));
            resultFinalJson.put("CreatedDate", getString(conditionReport, "CreatedDate"));
            resultFinalJson.put("CreatedBy", getString(conditionReport, "CreatedBy"));

            resultFinalJson.put("RentalReturn", getString(conditionReport, "RentalReturn"));
            resultFinalJson.put("OVReportRequired", getString(conditionReport, "OVReportRequired"));
            resultFinalJson.put("ComponentReportComment", getString(conditionReport, "ComponentReportComment"));
            resultFinalJson.put("EstimateValue", getString(conditionReport, "EstimateValue"));
            resultFinalJson.put("FinalEstimate", getString(conditionReport, "FinalEstimate"));
            resultFinalJson.put("EstimateCompletedBy", getString(conditionReport, "EstimateCompletedBy"));
            resultFinalJson.put("EstimateCompletedByID", getString(conditionReport, "EstimateCompletedByID"));
            resultFinalJson.put("Decision", getString(conditionReport, "Decision"));
            resultFinalJson.put("DecisionID", getString(conditionReport, "DecisionID"));
            resultFinalJson.put("DatePromised", Common.convertDateToStandardFormat(getString(conditionReport, "DatePromised")));
            resultFinalJson.put("DatePlanned", Common.convertDateToStandardFormat(getString(conditionReport, "DatePlanned")));
            resultFinalJson.put("QuoteValue", getString(conditionReport, "QuoteValue"));
            resultFinalJson.put("QuoteNumber", getString(conditionReport, "QuoteNumber"));
            resultFinalJson.put("isKMCUser", getString(conditionReport, "isKMCUser"));
            resultFinalJson.put("IsDefectReport", getString(conditionReport, "IsDefectReport"));
            resultFinalJson.put("isSentToRental_FromSup", getString(conditionReport, "isSentToRental_FromSup"));

            //for implementing true to 1 and false to 0
            String estimateCompeted = getString(conditionReport, "EstimateCompleted");
            if (estimateCompeted.equalsIgnoreCase("true")) {
                resultFinalJson.put("EstimateCompleted", "1");
            } else if (estimateCompeted.equalsIgnoreCase("false")) {
                resultFinalJson.put("EstimateCompleted", "0");
            } else {
                resultFinalJson.put("EstimateCompleted", "");
            }


            //for implementing true to 1 and false to 0
            String estimationReportExplained = getString(conditionReport, "EstimationReportExplained");

            if (estimationReportExplained.equalsIgnoreCase("true")) {
                resultFinalJson.put("EstimationReportExplained", "1");
            } else if (estimationReportExplained.equalsIgnoreCase("false")) {
                resultFinalJson.put("EstimationReportExplained", "0");
            } else {
                resultFinalJson.put("EstimationReportExplained", "");
            }

            //for implementing true to 1 and false to 0
            String handRailsFitted = getString(conditionReport, "HandRailsFitted");

            if (handRailsFitted.equalsIgnoreCase("true")) {
                resultFinalJson.put("HandRailsFitted", "1");
            } else if (handRailsFitted.equalsIgnoreCase("false")) {
                resultFinalJson.put("HandRailsFitted", "0");
            } else {
                resultFinalJson.put("HandRailsFitted", "");
            }


            JSONObject jsonFixOptions = new JSONObject(JSValues.MACHINE_FIXED_ON_FIRST_VISIT_OPTIONS);
            resultFinalJson.put("Is_Machine_Fixed_On_First_Visit", getString(conditionReport, "Is_Machine_Fixed_On_First_Visit"));
            String option = getString(conditionReport, "Machine_Fixed_On_First_Visit_Option");
            resultFinalJson.put("Machine_Fixed_On_First_Visit_Option", option);
            resultFinalJson.put("Machine_Fixed_On_First_Visit_OptionName", getString(jsonFixOptions, option));
            resultFinalJson.put("Machine_Fixed_On_First_Visit_Option_Comments", getString(conditionReport, "Machine_Fixed_On_First_Visit_Option_Comments"));

            resultFinalJson.put("SelectedServiceCheck", getString(conditionReport, "SelectedServiceCheck"));
            resultFinalJson.put("SelectedCategory", getString(conditionReport, "SelectedCategory"));

            resultFinalJson.put("Is_Machine_Trading", getString(conditionReport, "Is_Machine_Trading"));
            resultFinalJson.put("Machine_Trading_Comments", getString(conditionReport, "Machine_Trading_Comments"));

            resultFinalJson.put("FeedbackComments", getString(conditionReport, "FeedbackComments"));

            resultFinalJson.put("Is_KowaReportRequired", getString(conditionReport, "Is_KowaReportRequired"));
            resultFinalJson.put("KowaReportRequired_Option", getString(conditionReport, "KowaReportRequired_Option"));

            resultFinalJson.put("LinkedCaseNo", getString(conditionReport, "LinkedCaseNo"));
            resultFinalJson.put("Comments", getString(conditionReport, "Comments"));

            resultFinalJson.put("AdHocJobNo", getString(conditionReport, "AdHocJobNo"));

            resultFinalJson.put("IsResubmit", getString(conditionReport, "IsResubmit"));
            resultFinalJson.put("CR_check_jobIsResubmit", getString(conditionReport, "CR_check_jobIsResubmit"));
            //SR_Sign_Off start

            //Name, Position, Employer, Date
            JSONArray signoffArray = new JSONArray();

            for (int k = 0; k < allSignOffs.length(); k++) {
                //SR_Sign_Off
                try {
                    JSONObject temp = allSignOffs.getJSONObject(k);
                    JSONObject jsonSignoffMain = new JSONObject();

                    jsonSignoffMain.put("Name", getString(temp, "Name"));
                    jsonSignoffMain.put("Position", getString(temp, "Position"));
                    jsonSignoffMain.put("Employer", getString(temp, "Employer"));
                    jsonSignoffMain.put("Date", Common.convertDateToStandardFormat(getString(temp, "Date")));

                    String signOffImagePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempSignoff/"
                            + getString(temp, "Path").substring(getString(temp, "Path").lastIndexOf("/") + 1);
                    String storeSignOffImagePath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + conditionReport.getString("FormId").split("-")[1].trim()//job no
                            + "/" + conditionReport.getString("FormId").split("-")[0].trim()//form name
                            + "/" + conditionReport.getString("JobID")//job id
                            + "/images/signatures/SignatureThumbnail_" + k;
                    if (FileUtil.isFileExist(signOffImagePath)) {
                        jsonSignoffMain.put("Signature", "SignatureThumbnail_" + k + ".png");
                        FileUtil.copyFile(signOffImagePath, storeSignOffImagePath);
                    } else
                        jsonSignoffMain.put("Signature", "");
                    signoffArray.put(jsonSignoffMain);
                } catch (Throwable ex) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2402 : " + ExceptionHandler.getExceptionString(ex));
                    ex.printStackTrace();
                }

            }

            resultFinalJson.put("SR_Sign_Off", signoffArray);

            //CR_Comments array
            JSONArray commentsMainFinals = new JSONArray();
            boolean isTrackShoe, isBushing;
            JSONArray bushingImageFinalArray = new JSONArray();
            JSONArray trackShoeImageFinalArray = new JSONArray();


            JSONArray jsonComments = getJsonArray(conditionReport, "CR_Comments");
            for (int i = 0; i < jsonComments.length(); i++) {
                try {
                    JSONObject cmtArray = jsonComments.getJSONObject(i);
                    String QID = getString(cmtArray, "QuestionID");
                    commentsId = getString(cmtArray, "CommentsID");
                    isTrackShoe = QID.equalsIgnoreCase("TrackShoeImages");
                    isBushing = QID.equalsIgnoreCase("BushingImages");

                    //normal comments with images
                    if (!isTrackShoe && !isBushing) {
                        JSONObject jsonCommentsFinal = new JSONObject();
                        jsonCommentsFinal.put("Decision", getString(cmtArray, "Category"));
                        jsonCommentsFinal.put("Component", getString(cmtArray, "Component"));
                        jsonCommentsFinal.put("QuestionID", getString(cmtArray, "QuestionID"));
                        jsonCommentsFinal.put("Damage", getString(cmtArray, "Comment"));
                        jsonCommentsFinal.put("StandardJobTaskHeader", getString(cmtArray, "StandardJobTaskHeader"));

                        jsonCommentsFinal.put("InternalComments", getString(cmtArray, "InternalComments"));
                        jsonCommentsFinal.put("DefectsDecision", getString(cmtArray, "DefectsDecision"));
                        jsonCommentsFinal.put("QuoteProvided", getString(cmtArray, "QuoteProvided"));
                        jsonCommentsFinal.put("QuoteAcceptedRejected", getString(cmtArray, "QuoteAcceptedRejected"));

                        JSONArray imageFinalArray = new JSONArray();
                        for (int j = 0; j < allCommentImages.length(); j++) {
                            JSONObject jsonCommentsSecondLoop = allCommentImages.getJSONObject(j);
                            String commentsIdInner = getString(jsonCommentsSecondLoop, "CommentsID");

                            if (!commentsIdInner.equalsIgnoreCase("")) {
                                if (commentsIdInner.equalsIgnoreCase(commentsId)) {
                                    JSONObject jsonImage = new JSONObject();

                                    String imagePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(jsonCommentsSecondLoop, "Path")
                                            .substring(getString(jsonCommentsSecondLoop, "Path").lastIndexOf("/") + 1);

                                    String storePath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + conditionReport.getString("FormId").split("-")[1].trim()//job no
                                            + "/" + conditionReport.getString("FormId").split("-")[0].trim()//form name
                                            + "/" + conditionReport.getString("JobID")//job id
                                            + "/images/comments/CR_CommentsSection_" + i + "_Image_" + j;

                                    if (FileUtil.isFileExist(imagePath)) {
                                        jsonImage.put("ImageName", "CR_CommentsSection_" + i + "_Image_" + j + ".png");
                                        FileUtil.copyFile(imagePath, storePath);
                                    } else
                                        jsonImage.put("ImageName", "");
                                    jsonImage.put("Image", "");
                                    jsonImage.put("CommentsID", getString(jsonCommentsSecondLoop, "CommentsID"));
                                    imageFinalArray.put(jsonImage);
                                }

                            }
                        }//end for loop


                        jsonCommentsFinal.put("Images", imageFinalArray);
                        commentsMainFinals.put(jsonCommentsFinal);
                    }

                    //track shoe Images
                    else if (isTrackShoe) {

                        //copy images
                        for (int l = 0; l < allCommentImages.length(); l++) {
                            JSONObject jsonCommentsSecondLoop = allCommentImages.getJSONObject(l);
                            String commentsIdInner = getString(jsonCommentsSecondLoop, "CommentsID");

                            if (!commentsIdInner.equalsIgnoreCase("")) {
                                if (commentsIdInner.equalsIgnoreCase(commentsId)) {
                                    JSONObject jsonImageTemp = new JSONObject();

                                    String imagePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(jsonCommentsSecondLoop, "Path")
                                            .substring(getString(jsonCommentsSecondLoop, "Path").lastIndexOf("/") + 1);

                                    String storePath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + conditionReport.getString("FormId").split("-")[1].trim()//job no
                                            + "/" + conditionReport.getString("FormId").split("-")[0].trim()//form name
                                            + "/" + conditionReport.getString("JobID")//job id
                                            + "/images/comments/TrackShoeImages_" + commentsId;

                                    if (FileUtil.isFileExist(imagePath)) {
                                        jsonImageTemp.put("ImageName", "TrackShoeImages_" + commentsId + ".png");
                                        FileUtil.copyFile(imagePath, storePath);
                                    } else
                                        jsonImageTemp.put("ImageName", "");
                                    jsonImageTemp.put("Image", "");
                                    jsonImageTemp.put("CommentsID", commentsId);
                                    jsonImageTemp.put("QuestionID", QID);
                                    trackShoeImageFinalArray.put(jsonImageTemp);
                                }
                            }
                        }

                    }
                    //bushing Images
                    else if (isBushing) {
                        //copy images
                        for (int m = 0; m < allCommentImages.length(); m++) {
                            JSONObject jsonCommentsSecondLoop = allCommentImages.getJSONObject(m);
                            String commentsIdInner = getString(jsonCommentsSecondLoop, "CommentsID");

                            if (!commentsIdInner.equalsIgnoreCase("")) {
                                if (commentsIdInner.equalsIgnoreCase(commentsId)) {
                                    JSONObject jsonImageTemp = new JSONObject();

                                    String imagePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(jsonCommentsSecondLoop, "Path")
                                            .substring(getString(jsonCommentsSecondLoop, "Path").lastIndexOf("/") + 1);

                                    String storePath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + conditionReport.getString("FormId").split("-")[1].trim()//job no
                                            + "/" + conditionReport.getString("FormId").split("-")[0].trim()//form name
                                            + "/" + conditionReport.getString("JobID")//job id
                                            + "/images/comments/BushingImages_" + commentsId;

                                    if (FileUtil.isFileExist(imagePath)) {
                                        jsonImageTemp.put("ImageName", "BushingImages_" + commentsId + ".png");
                                        FileUtil.copyFile(imagePath, storePath);
                                    } else
                                        jsonImageTemp.put("ImageName", "");

                                    jsonImageTemp.put("Image", "");
                                    jsonImageTemp.put("CommentsID", commentsId);
                                    jsonImageTemp.put("QuestionID", QID);
                                    bushingImageFinalArray.put(jsonImageTemp);
                                }
                            }
                        }

                    }
                } catch (Throwable ex) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2526 : " + ExceptionHandler.getExceptionString(ex));
                    ex.printStackTrace();
                }

            }


            resultFinalJson.put("CR_Comments", commentsMainFinals);
            //end comments array

            //Bushing LHS/RHS and Track Shoes LHS/RHS start
            resultFinalJson.put("BushingLHS", getString(conditionReport, "BushingLHS"));
            resultFinalJson.put("BushingRHS", getString(conditionReport, "BushingRHS"));
            resultFinalJson.put("TrackShoeLHS", getString(conditionReport, "TrackShoeLHS"));
            resultFinalJson.put("TrackShoeRHS", getString(conditionReport, "TrackShoeRHS"));

            resultFinalJson.put("MeasurementNotRequired", getString(conditionReport, "MeasurementNotRequired"));
            resultFinalJson.put("MeasurementsReason", getString(conditionReport, "MeasurementsReason"));

            //worn
            resultFinalJson.put("BushingLHSWorn", getString(conditionReport, "BushingLHSWorn"));
            resultFinalJson.put("BushingRHSWorn", getString(conditionReport, "BushingRHSWorn"));
            resultFinalJson.put("TrackShoeLHSWorn", getString(conditionReport, "TrackShoeLHSWorn"));
            resultFinalJson.put("TrackShoeRHSWorn", getString(conditionReport, "TrackShoeRHSWorn"));

            resultFinalJson.put("BushingComments", getString(conditionReport, "BushingComments"));
            resultFinalJson.put("TrackShoeComments", getString(conditionReport, "TrackShoeComments"));

            resultFinalJson.put("BushingImages", bushingImageFinalArray);
            resultFinalJson.put("TrackShoeImages", trackShoeImageFinalArray);

            resultFinalJson.put("UnitNumber", job.UnitNumber);
            resultFinalJson.put("DeliveryName", getString(conditionReport, "DeliveryName"));

            //Questions
            JSONObject jsonQuestionFinal = getJsonObject(conditionReport, "Questions");
            resultFinalJson.put("Questions", jsonQuestionFinal);


            String customCoverImage = "";
            for (int i = 0; i < allCommentImages.length(); i++) {
                JSONObject customCover = allCommentImages.getJSONObject(i);
                String cmntId = getString(customCover, "CommentsID");
                String imageName = getString(customCover, "ImageName");
                //bring custom cover image only
                if (cmntId.equalsIgnoreCase("-1") && imageName.equalsIgnoreCase("CustomCoverPhoto")) {
                    //custom cover image
                    String customCoverImagePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(customCover, "Path").substring(getString(customCover, "Path").lastIndexOf("/") + 1);
                    String customCoverImagePathToStore = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + conditionReport.getString("FormId").split("-")[1].trim()//job no
                            + "/" + conditionReport.getString("FormId").split("-")[0].trim()//form name
                            + "/" + conditionReport.getString("JobID")//job id
                            + "/images/CustomCover/CustomCoverImage";
                    //check if the file exists and then set name of custom cover image in json
                    if (FileUtil.isFileExist(customCoverImagePath)) {
                        customCoverImage = "CustomCoverImage.png";
                        FileUtil.copyFile(customCoverImagePath, customCoverImagePathToStore);
                        break;
                    }
                }
            }
            resultFinalJson.put("CustomCoverImage", customCoverImage);
            //end
            //service checks
            JSONArray serviceCheckArray = getJsonArray(conditionReport, "ServiceChecks");

            JSONArray serviceCheckFinalArray = new JSONArray();
            for (int j = 0; j < serviceCheckArray.length(); j++) {
                JSONObject jsonServiceCheckFinal = new JSONObject();

                jsonServiceCheckFinal.put("ServiceCheckID", getString(serviceCheckArray.getJSONObject(j), "ServiceCheckID"));
                jsonServiceCheckFinal.put("ServiceCheckComment", getString(serviceCheckArray.getJSONObject(j), "ServiceCheckComment"));

                jsonServiceCheckFinal.put("ServiceCheckCheckbox", "true");

                jsonServiceCheckFinal.put("TaskCategory", getString(serviceCheckArray.getJSONObject(j), "TaskCategory"));
                jsonServiceCheckFinal.put("TaskDescription", getString(serviceCheckArray.getJSONObject(j), "TaskDescription"));
                jsonServiceCheckFinal.put("ServiceCheckType", getString(serviceCheckArray.getJSONObject(j), "ServiceCheckType"));

                jsonServiceCheckFinal.put("Category", getString(serviceCheckArray.getJSONObject(j), "Category"));

                serviceCheckFinalArray.put(jsonServiceCheckFinal);
            }

            resultFinalJson.put("ServiceChecks", serviceCheckFinalArray);
            //end

            //Referenced Docs
            JSONArray refrencedDocFinalArray = new JSONArray();

            String storeReferencedDocPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + conditionReport.getString("FormId").split("-")[1].trim()//job no
                    + "/" + conditionReport.getString("FormId").split("-")[0].trim()//form name
                    + "/" + conditionReport.getString("JobID") + "/doc/";
            FileUtil.createDirectoriesInSDCard(storeReferencedDocPath);
            for (int p = 0; p < allReferencedDocuments.length(); p++) {
                try {
                    JSONObject temp = allReferencedDocuments.getJSONObject(p);
                    JSONObject jsonRefDocAll = new JSONObject();

                    String docName = getString(temp, "Name");
                    String docPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempDocs/" + getString(temp, "Path").substring(getString(temp, "Path").lastIndexOf("/") + 1);
                    String docPathToStore = storeReferencedDocPath + docName;
                    if (!isInsideFolder(storeReferencedDocPath, docPathToStore)) {
                        throw new IllegalArgumentException("Invalid document name: " + docName);
                    }


                    jsonRefDocAll.put("fileName", docName);
                    try {
                        jsonRefDocAll.put("fileType", docName.split("\\.")[1]);
                    } catch (Throwable e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2622 : " + ExceptionHandler.getExceptionString(e));
                        jsonRefDocAll.put("fileType", "");
                    }

                    FileUtil.copyFile(docPath, docPathToStore);

                    refrencedDocFinalArray.put(jsonRefDocAll);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2628 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }


            resultFinalJson.put("ED_Referenced_Docs", refrencedDocFinalArray);
            //end
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2635 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
        return resultFinalJson;
    }

}
