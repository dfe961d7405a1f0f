package com.lanmedex.sdp.SdpAsyncTask;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadJobsAsyncTask {


    private String syncUserId;

    private static boolean isInsideDirectory(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    private JSONObject getRequiredJsonJSEAObject(JSONObject jseaObj_JSONObj,JSONArray JSEA_Signoffs_Data_ListJsonObject,JSONArray JSEA_DocPathJsonObject, MyJobs myJobs) {

        JSONObject jseaObject_Output = new JSONObject();

        JSONArray JSEA_Items_RiskScore = new JSONArray(),
                JSEA_DocPath = new JSONArray(), JSEA_Items_Sign_Data = new JSONArray();

        try {

            jseaObject_Output.put("Online_ModifiedDate", myJobs.ModifiedDate);
            jseaObject_Output.put("JS_ModifiedDate", getString(jseaObj_JSONObj,"ModifiedDate"));
            jseaObject_Output.put("JS_ModifiedBy", getString(jseaObj_JSONObj,"ModifiedBy"));

            jseaObject_Output.put("JS_EquipmentID", myJobs.EquipmentID);
            jseaObject_Output.put("JS_Equipment", getString(jseaObj_JSONObj,"Equipment"));
            jseaObject_Output.put("JS_ModelID", myJobs.ModelID);
            jseaObject_Output.put("JS_Model", getString(jseaObj_JSONObj,"Model"));

            jseaObject_Output.put("JS_ModelOther", myJobs.ModelOther);
            jseaObject_Output.put("Subject", myJobs.Subject);
            jseaObject_Output.put("JS_SerialNo", getString(jseaObj_JSONObj,"SerialNo"));
            jseaObject_Output.put("SMR", myJobs.SMR);
            jseaObject_Output.put("EngineSerialNo", myJobs.EngineSerialNo);
            jseaObject_Output.put("JS_Customer_No", getString(jseaObj_JSONObj,"CustomerNo"));
            jseaObject_Output.put("JS_Customer", getString(jseaObj_JSONObj,"Customer"));

            jseaObject_Output.put("ContactName", myJobs.ContactName);
            jseaObject_Output.put("ContactNumber", myJobs.ContactNumber);
            jseaObject_Output.put("ContactEmail", myJobs.ContactEmail);
            jseaObject_Output.put("CustomerLocation", myJobs.CustomerLocation);
            jseaObject_Output.put("ReportCompletedBy", myJobs.BranchTechnicians);
            jseaObject_Output.put("JobID", getString(jseaObj_JSONObj,"JobID"));

            jseaObject_Output.put("JobListID", myJobs.JobListID);
            jseaObject_Output.put("Form_Id", getString(jseaObj_JSONObj,"FormId").trim());
            jseaObject_Output.put("StatusID", myJobs.StatusID);
            jseaObject_Output.put("StatusName", myJobs.StatusName);

            jseaObject_Output.put("JS_ID", getString(jseaObj_JSONObj,"Id"));
            jseaObject_Output.put("JS_CreatedDate", getString(jseaObj_JSONObj,"CreatedDate"));
            jseaObject_Output.put("JS_CreatedBy", getString(jseaObj_JSONObj,"CreatedBy"));

            jseaObject_Output.put("JS_ServiceSupervisorID", myJobs.ServiceSupervisorID);
            jseaObject_Output.put("JS_ServiceTechnicianID", myJobs.ServiceTechnicianID);
            jseaObject_Output.put("ServiceType", myJobs.ServiceType);

            jseaObject_Output.put("ServiceTypeID", myJobs.ServiceTypeID);
            jseaObject_Output.put("JS_Branch", myJobs.Branch);
            jseaObject_Output.put("JS_BranchID", myJobs.BranchID);
            jseaObject_Output.put("IsWarrantyRequired", myJobs.IsWarrantyRequired);
            jseaObject_Output.put("JS_EmployeeName", myJobs.Technician);
            jseaObject_Output.put("JS_Supervisor", myJobs.Supervisor);

            jseaObject_Output.put("Take5JSEARequired_ID", getString(jseaObj_JSONObj,"Take5ID"));
            jseaObject_Output.put("JS_JobDescription", getString(jseaObj_JSONObj,"JobDescription"));
            jseaObject_Output.put("JS_JobNumber", getString(jseaObj_JSONObj,"FormId").split("-")[1].trim());
            jseaObject_Output.put("JS_Location", getString(jseaObj_JSONObj,"Location"));
            jseaObject_Output.put("JS_InitiatedBy", getString(jseaObj_JSONObj,"InitiatedBy"));
            jseaObject_Output.put("JS_I_Position", getString(jseaObj_JSONObj,"InitiatedBy_Position"));
            jseaObject_Output.put("JS_ReviewedBy", getString(jseaObj_JSONObj,"ReviewedBy"));
            jseaObject_Output.put("JS_R_Position", getString(jseaObj_JSONObj,"ReviewedBy_Position"));
            jseaObject_Output.put("JS_Date", Common.convertDateToStandardFormat(getString(jseaObj_JSONObj,"Date")));

            jseaObject_Output.put("JS_ValidPeriod_Hours", getString(jseaObj_JSONObj,"ValidPeriod_Hrs"));
            jseaObject_Output.put("JS_ValidPeriod_Date_From", Common.convertDateToStandardFormat(getString(jseaObj_JSONObj,"ValidPeriod_Start")));
            jseaObject_Output.put("JS_ValidPeriod_Date_To", Common.convertDateToStandardFormat(getString(jseaObj_JSONObj,"ValidPeriod_End")));


            jseaObject_Output.put("JS_PERMITSc1_Val", getString(jseaObj_JSONObj,"P_Workatheight"));
            jseaObject_Output.put("JS_PERMITSc2_Val", getString(jseaObj_JSONObj,"P_Hotwork"));
            jseaObject_Output.put("JS_PERMITSc3_Val", getString(jseaObj_JSONObj,"P_Confinedspace"));
            jseaObject_Output.put("JS_PERMITSc4_Val", getString(jseaObj_JSONObj,"P_ATCW"));
            jseaObject_Output.put("JS_PERMITSc5_Val", getString(jseaObj_JSONObj,"P_PTW"));

            jseaObject_Output.put("JS_LICENSESc1_Val", getString(jseaObj_JSONObj,"L_MobilePlant_MovetoTest"));
            jseaObject_Output.put("JS_LICENSESc2_Val", getString(jseaObj_JSONObj,"L_Dogman"));
            jseaObject_Output.put("JS_LICENSESc3_Val", getString(jseaObj_JSONObj,"L_Rigger"));
            jseaObject_Output.put("JS_LICENSESc4_Val", getString(jseaObj_JSONObj,"L_Highrisk"));
            jseaObject_Output.put("JS_LICENSES_Other", getString(jseaObj_JSONObj,"L_Other"));

            jseaObject_Output.put("JS_M_PPE_Val_Boots", getString(jseaObj_JSONObj,"M_PPE_Boots"));
            jseaObject_Output.put("JS_M_PPE_Val_Glasses", getString(jseaObj_JSONObj,"M_PPE_Glasses"));
            jseaObject_Output.put("JS_M_PPE_Val_LongandLong", getString(jseaObj_JSONObj,"M_PPE_LongandLong"));
            jseaObject_Output.put("JS_M_PPE_Val_HiVis", getString(jseaObj_JSONObj,"M_PPE_HiVis"));

            jseaObject_Output.put("JS_A_PPE_Val_Gloves", getString(jseaObj_JSONObj,"A_PPE_Gloves"));
            jseaObject_Output.put("JS_A_PPE_Val_FaceShield", getString(jseaObj_JSONObj,"A_PPE_FaceShield"));
            jseaObject_Output.put("JS_A_PPE_Val_Hanging", getString(jseaObj_JSONObj,"A_PPE_Hanging"));
            jseaObject_Output.put("JS_A_PPE_Val_Hearing", getString(jseaObj_JSONObj,"A_PPE_Hearing"));
            jseaObject_Output.put("JS_A_PPE_Val_Helmet", getString(jseaObj_JSONObj,"A_PPE_Helmet"));
            jseaObject_Output.put("JS_A_PPE_Val_Apron", getString(jseaObj_JSONObj,"A_PPE_Apron"));
            jseaObject_Output.put("JS_A_PPE_Val_Dustmask", getString(jseaObj_JSONObj,"A_PPE_DustMask"));
            jseaObject_Output.put("JS_A_PPE_Val_Respirator", getString(jseaObj_JSONObj,"A_PPE_Respirator"));
            jseaObject_Output.put("JS_A_PPE_Val_Fullface", getString(jseaObj_JSONObj,"A_PPE_FullFace"));
            jseaObject_Output.put("JS_A_PPE_Val_SCBA", getString(jseaObj_JSONObj,"A_PPE_SCBA"));
            jseaObject_Output.put("JS_A_PPE_Val_Welding", getString(jseaObj_JSONObj,"A_PPE_Welding"));
            jseaObject_Output.put("JS_A_PPE_Val_SunProtection", getString(jseaObj_JSONObj,"A_PPE_SunProtection"));

            jseaObject_Output.put("JS_A_PPE_Other", getString(jseaObj_JSONObj,"A_PPE_Others"));
            jseaObject_Output.put("JS_PersonalQualifications", getString(jseaObj_JSONObj,"PersonalQualifications"));

            JSONArray jSEA_Items_Arr_JsonArray = new JSONArray();

            jSEA_Items_Arr_JsonArray =jseaObj_JSONObj.getJSONArray("JSEA_Items");

            for (int i = 0; i < jSEA_Items_Arr_JsonArray.length(); i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = jSEA_Items_Arr_JsonArray.getJSONObject(i);
                    JSONObject jsea_items_riskscore = new JSONObject();

                    jsea_items_riskscore.put("JobRequirements", getString(jsonObject, "JobRequirements"));
                    jsea_items_riskscore.put("Hazards", getString(jsonObject,"Hazards"));
                    jsea_items_riskscore.put("RiskScore_L", getString(jsonObject,"RiskScoreL"));
                    jsea_items_riskscore.put("RiskScore_C", getString(jsonObject,"RiskScoreC"));
                    jsea_items_riskscore.put("RiskScore_RR", getString(jsonObject,"RiskScoreRR"));

                    jsea_items_riskscore.put("SafeWorkMethod", getString(jsonObject,"SafeWorkMethod"));

                    String control_type = "";

                    if (getString(jsonObject,"CT_Elimination").trim().equalsIgnoreCase("true")) {
                        control_type += "Elimination";
                    }
                    if (getString(jsonObject,"CT_Substitute").trim().equalsIgnoreCase("true")) {
                        if (control_type.length() > 0) control_type += ", ";
                        control_type += "Substitute";
                    }
                    if (getString(jsonObject,"CT_Isolate").trim().equalsIgnoreCase("true")) {
                        if (control_type.length() > 0) control_type += ", ";
                        control_type += "Isolate";
                    }
                    if (getString(jsonObject,"CT_Engineering").trim().equalsIgnoreCase("true")) {
                        if (control_type.length() > 0) control_type += ", ";
                        control_type += "Engineering";
                    }
                    if (getString(jsonObject,"CT_Administration").trim().equalsIgnoreCase("true")) {
                        if (control_type.length() > 0) control_type += ", ";
                        control_type += "Administration";
                    }
                    if (getString(jsonObject,"CT_PPE").trim().equalsIgnoreCase("true")) {
                        if (control_type.length() > 0) control_type += ", ";
                        control_type += "PPE";
                    }
                    jsea_items_riskscore.put("ControlType", control_type);

                    jsea_items_riskscore.put("ResidualRisk_L", getString(jsonObject,"ResidualRiskL"));
                    jsea_items_riskscore.put("ResidualRisk_C", getString(jsonObject,"ResidualRiskC"));
                    jsea_items_riskscore.put("ResidualRisk_RR", getString(jsonObject,"ResidualRiskRR"));

                    JSEA_Items_RiskScore.put(jsea_items_riskscore);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2162 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }

            //JSEA Signoff
            JSONArray jSEA_Signoffs_Data_List_JsonArr = new JSONArray();
            jSEA_Signoffs_Data_List_JsonArr = JSEA_Signoffs_Data_ListJsonObject;

            for (int i = 0; i < jSEA_Signoffs_Data_List_JsonArr.length(); i++) {
                JSONObject jSEA_Signoffs_Data_List_obj = new JSONObject();
                try {
                    jSEA_Signoffs_Data_List_obj = jSEA_Signoffs_Data_List_JsonArr.getJSONObject(i);
                    JSONObject signDataJsonObject = new JSONObject();

                    signDataJsonObject.put("Name", getString(jSEA_Signoffs_Data_List_obj, "Name"));
                    signDataJsonObject.put("Position", getString(jSEA_Signoffs_Data_List_obj, "Position"));
                    signDataJsonObject.put("Employer", getString(jSEA_Signoffs_Data_List_obj, "Employer"));
                    signDataJsonObject.put("Date", Common.convertDateToStandardFormat(getString(jSEA_Signoffs_Data_List_obj, "Date")));
                    String signatureName = "";
                    String actual_Input_Path = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(jSEA_Signoffs_Data_List_obj, "Path").substring(getString(jSEA_Signoffs_Data_List_obj, "Path").lastIndexOf("/") + 1);
                    String actual_outputPath = "";
                    actual_outputPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                            + jseaObj_JSONObj.getString("FormId").split("-")[1].trim() + "/"
                            + jseaObj_JSONObj.getString("FormId").split("-")[0].trim() + "/"
                            + jseaObj_JSONObj.getString("JobID") + "/images/JSEASignThumbnail_" + i;
                    if (FileUtil.isFileExist(actual_Input_Path)) {
                        signatureName = "JSEASignThumbnail_" + i + ".png";
                        signDataJsonObject.put("Signature", signatureName);
                        FileUtil.copyFile(actual_Input_Path, actual_outputPath);
                    } else {
                        signDataJsonObject.put("Signature", "");
                    }

                    JSEA_Items_Sign_Data.put(signDataJsonObject);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2191 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }

            //JSEA Referenced Docs
            JSONArray JSEA_DocPath_List_JsonArr = new JSONArray();
            JSEA_DocPath_List_JsonArr = JSEA_DocPathJsonObject;
            String RequiredFormat_JSEA_Doc = SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                    + jseaObj_JSONObj.getString("FormId").split("-")[1].trim() + "/"
                    + jseaObj_JSONObj.getString("FormId").split("-")[0].trim() + "/"
                    + jseaObj_JSONObj.getString("JobID") + "/doc/";
            FileUtil.createDirectoriesInSDCard(RequiredFormat_JSEA_Doc);

            for (int i = 0; i < JSEA_DocPath_List_JsonArr.length(); i++) {
                JSONObject jSEA_DocPath_List_obj = new JSONObject();
                try {
                    jSEA_DocPath_List_obj = JSEA_DocPath_List_JsonArr.getJSONObject(i);
                    JSONObject path_Item_JSONObject = new JSONObject();

                    String fileName = getString(jSEA_DocPath_List_obj, "Name");
                    String actual_Input_Path = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempDocs/" + getString(jSEA_DocPath_List_obj, "Path").substring(getString(jSEA_DocPath_List_obj, "Path").lastIndexOf("/") + 1);
                    String actual_outputPath = RequiredFormat_JSEA_Doc + fileName;

                    path_Item_JSONObject.put("fileName", fileName);

                    try {
                        path_Item_JSONObject.put("fileType", fileName.split("\\.")[1]);
                    } catch (Throwable ex) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2213 : " + ExceptionHandler.getExceptionString(ex));
                        path_Item_JSONObject.put("fileType", "");
                    }

                    try {
                        if (!isInsideDirectory(RequiredFormat_JSEA_Doc, actual_outputPath)) {
                            throw new IOException("Invalid document name: " + fileName);
                        }
                        FileUtil.copyFile(actual_Input_Path, actual_outputPath);
                        JSEA_DocPath.put(path_Item_JSONObject);
                    } catch (Throwable e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2220 : " + ExceptionHandler.getExceptionString(e));
                        e.printStackTrace();
                    }
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2220 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }

            jseaObject_Output.put("JS_Risk_Score", JSEA_Items_RiskScore);
            jseaObject_Output.put("JS_Referenced_Docs", JSEA_DocPath);
            jseaObject_Output.put("JS_Sign_Off", JSEA_Items_Sign_Data);

            File myDirectory = new File(SdCardFilePaths.SD_CARD_PATH + "temp");
            FileUtil.deleteRecursive(myDirectory);

        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2230 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
        return jseaObject_Output;
    }
}
