package com.lanmedex.sdp.SdpAsyncTask;

import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the sync user id that picks the per-user output root under which job images are copied; it
 * must be set before a take-five object is built, because every copy target is derived from it.
 */
public class DownloadJobsAsyncTask {
    /**
     * Passed to SdCardFilePaths.getFolderPathOutputTemp for both comment and signature copies, so
     * one value governs the whole folder tree for a job.
     */
    private String syncUserId;

    /**
     * Builds the take-five JSON payload for a job and copies the comment and signoff images
     * into the job's output folder.
     *
     * @param formObject          take5 form object
     * @param commentsArray       comment entries of the form
     * @param signOffArray        signoff entries of the form
     * @param myJobs              the job the form belongs to
     * @return the take-five object; on an error it holds the values put so far
     */
    private JSONObject getRequiredJsonTakeFiveObject(JSONObject formObject, JSONArray commentsArray, JSONArray signOffArray, MyJobs myJobs) {
        // The three arrays are filled by the loops below and put into the result only after each
        // loop ends, so a failure partway through a loop can leave a key out entirely.
        JSONObject objTakeFiv = new JSONObject();
        JSONArray TF_ControlCommunicate_Array = new JSONArray();
        JSONArray TF_Comments = new JSONArray();
        JSONArray TF_Sign_Off = new JSONArray();
        JSONObject objTF, objSign;
        JSONObject objTempImage;
        try {
            // Online Job Modified Date
            objTakeFiv.put("Online_ModifiedDate", myJobs.ModifiedDate);
            // TakeFive Form modified date
            objTakeFiv.put("TF_ModifiedDate", getString(formObject, "ModifiedDate"));
            objTakeFiv.put("TF_ModifiedBy", getString(formObject, "ModifiedBy"));
            // Equipment and model IDs come from the job, while their display names come from the
            // form, so the two can disagree if either side changes on its own.
            objTakeFiv.put("TF_EquipmentID", myJobs.EquipmentID);
            objTakeFiv.put("TF_Equipment", getString(formObject, "Equipment"));
            objTakeFiv.put("TF_ModelID", myJobs.ModelID);
            objTakeFiv.put("TF_Model", getString(formObject, "Model"));
            objTakeFiv.put("TF_ModelOther", myJobs.ModelOther);
            objTakeFiv.put("Subject", (myJobs.Subject));
            objTakeFiv.put("TF_SerialNo", getString(formObject, "SerialNo"));
            objTakeFiv.put("SMR", (myJobs.SMR));
            objTakeFiv.put("EngineSerialNo", myJobs.EngineSerialNo);
            objTakeFiv.put("TF_Customer_No", getString(formObject, "CustomerNo"));
            objTakeFiv.put("TF_Customer", getString(formObject, "Customer"));
            objTakeFiv.put("CustomerSite", getString(formObject, "CustomerSite"));
            objTakeFiv.put("FeedbackComments", getString(formObject, "FeedbackComments"));
            objTakeFiv.put("ContactName", (myJobs.ContactName));
            objTakeFiv.put("ContactNumber", (myJobs.ContactNumber));
            objTakeFiv.put("ContactEmail", (myJobs.ContactEmail));
            objTakeFiv.put("CustomerLocation", myJobs.CustomerLocation);
            objTakeFiv.put("ReportCompletedBy", myJobs.BranchTechnicians);
            objTakeFiv.put("JobID", getString(formObject, "JobID"));
            objTakeFiv.put("Form_Id", getString(formObject, "FormId"));
            objTakeFiv.put("JobListID", myJobs.JobListID);
            objTakeFiv.put("StatusID", myJobs.StatusID);
            objTakeFiv.put("StatusName", myJobs.StatusName);
            objTakeFiv.put("TF_ID", getString(formObject, "Id"));
            objTakeFiv.put("TF_CreatedDate", getString(formObject, "CreatedDate"));
            objTakeFiv.put("TF_CreatedBy", getString(formObject, "CreatedBy"));
            objTakeFiv.put("AdHocJobNo", myJobs.AdHocJobNo);
            objTakeFiv.put("TF_ServiceSupervisorID", myJobs.ServiceSupervisorID);
            objTakeFiv.put("TF_ServiceTechnicianID", myJobs.ServiceTechnicianID);
            objTakeFiv.put("ServiceType", myJobs.ServiceType);
            objTakeFiv.put("ServiceTypeID", myJobs.ServiceTypeID);
            objTakeFiv.put("TF_Branch", myJobs.Branch);
            objTakeFiv.put("TF_BranchID", myJobs.BranchID);
            objTakeFiv.put("IsWarrantyRequired", myJobs.IsWarrantyRequired);
            // Takes the part after the first hyphen of FormId, e.g. "ABC-12345" gives "12345". A
            // FormId without a hyphen throws here, the outer catch returns the object built so
            // far, and no comments, signoffs or later fields are added.
            objTakeFiv.put("TF_JobNumber", getString(formObject, "FormId").split("-")[1].trim());
            objTakeFiv.put("PINChassis", myJobs.PINChassis);
            objTakeFiv.put("TF_EmployeeName", getString(formObject, "EmployeeName"));
            objTakeFiv.put("AdditionalServiceTechnicianIDs", getString(formObject, "AdditionalServiceTechnicianIDs"));
            objTakeFiv.put("TF_Supervisor", getString(formObject, "Supervisor"));
            objTakeFiv.put("TF_Date", Common.convertDateToStandardFormat(getString(formObject, "Date")));
            objTakeFiv.put("TF_Time", getString(formObject, "Time"));
            objTakeFiv.put("TF_Task", getString(formObject, "Task"));


            // Output keys differ from form keys (ER_EyeWash is sent as TF_EyeWash_Val). Renaming
            // either side silently sends the wrong or an empty value, because nothing checks the
            // pairs.
            objTakeFiv.put("TF_EyeWash_Val", getString(formObject, "ER_EyeWash"));
            objTakeFiv.put("TF_FireBlanket_Val", getString(formObject, "ER_FireBlanket"));
            objTakeFiv.put("TF_FireExtinguisher_Val", getString(formObject, "ER_FireExtinguisher"));
            objTakeFiv.put("TF_FirstAidKit_Val", getString(formObject, "ER_FirstAidKit"));
            objTakeFiv.put("TF_HeightRescueKit_Val", getString(formObject, "ER_HeightRescueKit"));
            objTakeFiv.put("TF_HVRescueKit_Val", getString(formObject, "ER_HVRescueKit"));
            objTakeFiv.put("TF_Shower_Val", getString(formObject, "ER_Shower"));

            objTakeFiv.put("TF_Forklift_Val", getString(formObject, "PL_Forklift"));
            objTakeFiv.put("TF_RiggerDogman_Val", getString(formObject, "PL_RiggerDogman"));
            objTakeFiv.put("TF_ElevatedWorkPlatform_Val", getString(formObject, "PL_ElevatedWorkPlatform"));
            objTakeFiv.put("TF_OtherPERMITSLICENCES_Val", getString(formObject, "PL_Other"));
            objTakeFiv.put("TF_NotApplicablePERMITSLICENCES_Val", getString(formObject, "PL_NotApplicable"));

            objTakeFiv.put("TF_HazardousHotWork_Val", getString(formObject, "JSEA_HazardousHotWork"));
            objTakeFiv.put("TF_HighVoltage_Val", getString(formObject, "JSEA_HighVoltage"));
            objTakeFiv.put("TF_HighRiskLicenseExcludingForklifts_Val", getString(formObject, "JSEA_HighRiskLicense_ExcludingForklifts"));
            objTakeFiv.put("TF_LiveTesting_Val", getString(formObject, "JSEA_LiveTesting"));
            objTakeFiv.put("TF_WorkatHeightwithHarness_Val", getString(formObject, "JSEA_WorkatHeightwithHarness"));
            objTakeFiv.put("TF_OtherJSEA", getString(formObject, "JSEA_Other"));

            objTakeFiv.put("TF_M_PPE_Val_Boots", getString(formObject, "M_PPE_Boots"));
            objTakeFiv.put("TF_M_PPE_Val_Glasses", getString(formObject, "M_PPE_Glasses"));
            objTakeFiv.put("TF_M_PPE_Val_LongandLong", getString(formObject, "M_PPE_LongandLong"));
            objTakeFiv.put("TF_M_PPE_Val_HiVis", getString(formObject, "M_PPE_HiVis"));

            objTakeFiv.put("TF_A_PPE_Val_Gloves", getString(formObject, "A_PPE_Gloves"));
            objTakeFiv.put("TF_A_PPE_Val_Faceshield", getString(formObject, "A_PPE_FaceShield"));
            objTakeFiv.put("TF_A_PPE_Val_Goggles", getString(formObject, "A_PPE_Goggles"));
            objTakeFiv.put("TF_A_PPE_Val_Hearing", getString(formObject, "A_PPE_Hearing"));
            objTakeFiv.put("TF_A_PPE_Val_Helmet", getString(formObject, "A_PPE_Helmet"));
            objTakeFiv.put("TF_A_PPE_Val_Apron", getString(formObject, "A_PPE_Apron"));
            objTakeFiv.put("TF_A_PPE_Val_Dustmask", getString(formObject, "A_PPE_DustMask"));
            objTakeFiv.put("TF_A_PPE_Val_Respirator", getString(formObject, "A_PPE_Respirator"));
            objTakeFiv.put("TF_A_PPE_Val_Fullface", getString(formObject, "A_PPE_FullFace"));
            objTakeFiv.put("TF_A_PPE_Val_SCBA", getString(formObject, "A_PPE_SCBA"));
            objTakeFiv.put("TF_A_PPE_Val_Welding", getString(formObject, "A_PPE_Welding"));
            objTakeFiv.put("TF_OtherPPE", getString(formObject, "A_PPE_Others"));

            objTakeFiv.put("TF_A_PPE_Val_FallArrest", getString(formObject, "A_PPE_FallArrest"));
            objTakeFiv.put("TF_A_PPE_Val_SunProtection", getString(formObject, "A_PPE_SunProtection"));

            // The numbered c1..c8 keys are paired with the FR_ fields by position, so reordering
            // these lines changes which answer each number carries. The ASK YOURSELF block below,
            // c1..c10, follows the same rule.
            objTakeFiv.put("TF_FUNDAMENTALREQUIREMENTS_c1_yes_Val", getString(formObject, "FR_FitForWork"));
            objTakeFiv.put("TF_FUNDAMENTALREQUIREMENTS_c2_yes_Val", getString(formObject, "FR_IsolateSourcesEnergy"));
            objTakeFiv.put("TF_FUNDAMENTALREQUIREMENTS_c3_yes_Val", getString(formObject, "FR_UnderstandWorkScope"));
            objTakeFiv.put("TF_FUNDAMENTALREQUIREMENTS_c4_yes_Val", getString(formObject, "FR_DocumentedAndSafe"));
            objTakeFiv.put("TF_FUNDAMENTALREQUIREMENTS_c5_yes_Val", getString(formObject, "FR_RequiredSkills"));
            objTakeFiv.put("TF_FUNDAMENTALREQUIREMENTS_c6_yes_Val", getString(formObject, "FR_ToolsRightForJob"));
            objTakeFiv.put("TF_FUNDAMENTALREQUIREMENTS_c7_yes_Val", getString(formObject, "FR_SafeAccess"));
            objTakeFiv.put("TF_FUNDAMENTALREQUIREMENTS_c8_yes_Val", getString(formObject, "FR_CommunicatedToOthers"));


            // Apprentice
            if (getString(formObject, "IsApprentice").equalsIgnoreCase("true")) {
                // Tri-state: "true" in any case gives "1", "false" gives "0", and any other value,
                // including an empty one, gives "", so an unanswered question stays distinct from
                // "no". UnderstandTask and IsSupervisorReviewRequested below follow the same rule.
                objTakeFiv.put("IsApprentice", "1");
            } else if (getString(formObject, "IsApprentice").equalsIgnoreCase("false")) {
                objTakeFiv.put("IsApprentice", "0");
            } else {
                objTakeFiv.put("IsApprentice", "");
            }

            // UnderstandTask
            if (getString(formObject, "UnderstandTask").equalsIgnoreCase("true")) {
                objTakeFiv.put("UnderstandTask", "1");
            } else if (getString(formObject, "UnderstandTask").equalsIgnoreCase("false")) {
                objTakeFiv.put("UnderstandTask", "0");
            } else {
                objTakeFiv.put("UnderstandTask", "");
            }

            // IsSupervisorReviewRequested
            if (getString(formObject, "IsSupervisorReviewRequested").equalsIgnoreCase("true")) {
                objTakeFiv.put("IsSupervisorReviewRequested", "1");
            } else if (getString(formObject, "IsSupervisorReviewRequested").equalsIgnoreCase("false")) {
                objTakeFiv.put("IsSupervisorReviewRequested", "0");
            } else {
                objTakeFiv.put("IsSupervisorReviewRequested", "");
            }

            // IoE_LiveTestingPerformed
            objTakeFiv.put("IoE_LiveTestingPerformed", getString(formObject, "IoE_LiveTestingPerformed"));

            // IoE_StoredEnergyIsolationRequired
            objTakeFiv.put("IoE_StoredEnergyIsolationRequired", getString(formObject, "IoE_StoredEnergyIsolationRequired"));

            // CR_Tooling
            objTakeFiv.put("CR_Tooling", getString(formObject, "CR_Tooling"));

            // IoE_Comments
            objTakeFiv.put("IoE_Comments", getString(formObject, "IoE_Comments"));
            // FP_WorkAtHeight
            objTakeFiv.put("FP_WorkAtHeight", getString(formObject, "FP_WorkAtHeight"));
            // FP_SafeAccessToWorkArea
            objTakeFiv.put("FP_SafeAccessToWorkArea", getString(formObject, "FP_SafeAccessToWorkArea"));
            // FP_PointsofContactMaintained
            objTakeFiv.put("FP_PointsofContactMaintained", getString(formObject, "FP_PointsofContactMaintained"));
            // FP_WorkOnElevatedAreas
            objTakeFiv.put("FP_WorkOnElevatedAreas", getString(formObject, "FP_WorkOnElevatedAreas"));
            // FP_ItemFallFromHeight
            objTakeFiv.put("FP_ItemFallFromHeight", getString(formObject, "FP_ItemFallFromHeight"));
            // FP_FallPreventionSystem
            objTakeFiv.put("FP_FallPreventionSystem", getString(formObject, "FP_FallPreventionSystem"));
            // FP_Comments
            objTakeFiv.put("FP_Comments", getString(formObject, "FP_Comments"));

            // LL_LiftingShiftingLoads
            objTakeFiv.put("LL_LiftingShiftingLoads", getString(formObject, "LL_LiftingShiftingLoads"));
            // LL_LiftNonRoutine
            objTakeFiv.put("LL_LiftNonRoutine", getString(formObject, "LL_LiftNonRoutine"));
            // LL_Comments
            objTakeFiv.put("LL_Comments", getString(formObject, "LL_Comments"));

            // TL_UsingTools
            objTakeFiv.put("TL_UsingTools", getString(formObject, "TL_UsingTools"));
            // TL_Comments
            objTakeFiv.put("TL_Comments", getString(formObject, "TL_Comments"));

            // HS_ChemicalsUsed
            objTakeFiv.put("HS_ChemicalsUsed", getString(formObject, "HS_ChemicalsUsed"));
            // HS_Comments
            objTakeFiv.put("HS_Comments", getString(formObject, "HS_Comments"));

            // OH_Environmental
            objTakeFiv.put("OH_Environmental", getString(formObject, "OH_Environmental"));
            // OH_Noise
            objTakeFiv.put("OH_Noise", getString(formObject, "OH_Noise"));
            // OH_Physical
            objTakeFiv.put("OH_Physical", getString(formObject, "OH_Physical"));
            // OH_SlipTrip
            objTakeFiv.put("OH_SlipTrip", getString(formObject, "OH_SlipTrip"));
            // OH_Vehicles
            objTakeFiv.put("OH_Vehicles", getString(formObject, "OH_Vehicles"));
            // OH_Comments
            objTakeFiv.put("OH_Comments", getString(formObject, "OH_Comments"));

            // IoE_LiveTestingPerformed_Comment
            objTakeFiv.put("IoE_LiveTestingPerformed_Comment", getString(formObject, "IoE_LiveTestingPerformed_Comment"));

            // IoE_StoredEnergyIsolationRequired_Comment
            objTakeFiv.put("IoE_StoredEnergyIsolationRequired_Comment", getString(formObject, "IoE_StoredEnergyIsolationRequired_Comment"));

            // CR_Tooling_Comment
            objTakeFiv.put("CR_Tooling_Comment", getString(formObject, "CR_Tooling_Comment"));

            // FP_SafeAccessToWorkArea_Comment
            objTakeFiv.put("FP_SafeAccessToWorkArea_Comment", getString(formObject, "FP_SafeAccessToWorkArea_Comment"));
            // FP_PointsofContactMaintained_Comment
            objTakeFiv.put("FP_PointsofContactMaintained_Comment", getString(formObject, "FP_PointsofContactMaintained_Comment"));
            // FP_WorkOnElevatedAreas_Comment
            objTakeFiv.put("FP_WorkOnElevatedAreas_Comment", getString(formObject, "FP_WorkOnElevatedAreas_Comment"));
            // FP_WorkAtHeight_Comment
            objTakeFiv.put("FP_WorkAtHeight_Comment", getString(formObject, "FP_WorkAtHeight_Comment"));
            // FP_ItemFallFromHeight_Comment
            objTakeFiv.put("FP_ItemFallFromHeight_Comment", getString(formObject, "FP_ItemFallFromHeight_Comment"));
            // FP_FallPreventionSystem_Comment
            objTakeFiv.put("FP_FallPreventionSystem_Comment", getString(formObject, "FP_FallPreventionSystem_Comment"));

            // LL_LiftingShiftingLoads_Comment
            objTakeFiv.put("LL_LiftingShiftingLoads_Comment", getString(formObject, "LL_LiftingShiftingLoads_Comment"));
            // LL_LiftNonRoutine_Comment
            objTakeFiv.put("LL_LiftNonRoutine_Comment", getString(formObject, "LL_LiftNonRoutine_Comment"));

            // TL_UsingTools_Comment
            objTakeFiv.put("TL_UsingTools_Comment", getString(formObject, "TL_UsingTools_Comment"));

            // HS_ChemicalsUsed_Comment
            objTakeFiv.put("HS_ChemicalsUsed_Comment", getString(formObject, "HS_ChemicalsUsed_Comment"));

            // IoE_MachineIsolationRequired
            objTakeFiv.put("IoE_MachineIsolationRequired", getString(formObject, "IoE_MachineIsolationRequired"));

            // IoE_MachineIsolationRequired_Comment
            objTakeFiv.put("IoE_MachineIsolationRequired_Comment", getString(formObject, "IoE_MachineIsolationRequired_Comment"));

            // VerificationEmployeeList
            objTakeFiv.put("VerificationEmployeeList", getString(formObject, "VerifierName"));

            // TF_ASKYOURSELF_c1_yes_Val (AY_TaskPerformedSafely)
            objTakeFiv.put("TF_ASKYOURSELF_c1_yes_Val", getString(formObject, "AY_TaskPerformedSafely"));

            // TF_ASKYOURSELF_c2_yes_Val (AY_JSEACompleted)
            objTakeFiv.put("TF_ASKYOURSELF_c2_yes_Val", getString(formObject, "AY_JSEACompleted"));

            // TF_ASKYOURSELF_c3_yes_Val (AY_LicencesCurrent)
            objTakeFiv.put("TF_ASKYOURSELF_c3_yes_Val", getString(formObject, "AY_LicencesCurrent"));

            // TF_ASKYOURSELF_c4_yes_Val (AY_EyesOnTask)
            objTakeFiv.put("TF_ASKYOURSELF_c4_yes_Val", getString(formObject, "AY_EyesOnTask"));

            // TF_ASKYOURSELF_c5_yes_Val (AY_MindOnJob)
            objTakeFiv.put("TF_ASKYOURSELF_c5_yes_Val", getString(formObject, "AY_MindOnJob"));

            // TF_ASKYOURSELF_c6_yes_Val (AY_EmergencyEquipAccessible)
            objTakeFiv.put("TF_ASKYOURSELF_c6_yes_Val", getString(formObject, "AY_EmergencyEquipAccessible"));

            // TF_ASKYOURSELF_c7_yes_Val (AY_AllControlsInPlace)
            objTakeFiv.put("TF_ASKYOURSELF_c7_yes_Val", getString(formObject, "AY_AllControlsInPlace"));

            // TF_ASKYOURSELF_c8_yes_Val (AY_RiskLowAsPossible)
            objTakeFiv.put("TF_ASKYOURSELF_c8_yes_Val", getString(formObject, "AY_RiskLowAsPossible"));

            // TF_ASKYOURSELF_c9_yes_Val (AY_PrestartVehicleCheckCompleted)
            objTakeFiv.put("TF_ASKYOURSELF_c9_yes_Val", getString(formObject, "AY_PrestartVehicleCheckCompleted"));

            // TF_ASKYOURSELF_c10_yes_Val (AY_RemoteJourneyPlanCompleted)
            objTakeFiv.put("TF_ASKYOURSELF_c10_yes_Val", getString(formObject, "AY_RemoteJourneyPlanCompleted"));

            // TimeTaken
            objTakeFiv.put("TimeTaken", getString(formObject, "TimeTaken"));

            // SignoffComments
            objTakeFiv.put("SignoffComments", getString(formObject, "SignoffComments"));

            // OH_OtherHazards
            objTakeFiv.put("OH_OtherHazards", getString(formObject, "OH_OtherHazards"));

            // OH_OtherHazards_Comment
            objTakeFiv.put("OH_OtherHazards_Comment", getString(formObject, "OH_OtherHazards_Comment"));

            // OE_OperateEquipment
            objTakeFiv.put("OE_OperateEquipment", getString(formObject, "OE_OperateEquipment"));

            // OE_Comment
            objTakeFiv.put("OE_Comment", getString(formObject, "OE_Comment"));

            // CSA_ConfinedSpaceExclusion
            objTakeFiv.put("CSA_ConfinedSpaceExclusion", getString(formObject, "CSA_ConfinedSpaceExclusion"));

            // CSA_ConfinedSpaceExclusion_Comment
            objTakeFiv.put("CSA_ConfinedSpaceExclusion_Comment", getString(formObject, "CSA_ConfinedSpaceExclusion_Comment"));

            // CSA_Comment
            objTakeFiv.put("CSA_Comment", getString(formObject, "CSA_Comment"));

            // JSEA_CompletedOptions
            objTakeFiv.put("JSEA_CompletedOptions", getString(formObject, "JSEA_CompletedOptions"));

            // KomAssistCallStatus
            objTakeFiv.put("KomAssistCallStatus", getString(formObject, "KomAssistCallStatus"));

            // KomAssistCallComment
            objTakeFiv.put("KomAssistCallComment", getString(formObject, "KomAssistCallComment"));

            // VerificationMethod
            objTakeFiv.put("VerificationMethod", getString(formObject, "VerificationMethod"));

            // AmIFitForWork
            objTakeFiv.put("AmIFitForWork", getString(formObject, "AmIFitForWork"));

            // IsCustomerPreStart
            objTakeFiv.put("IsCustomerPreStart", getString(formObject, "IsCustomerPreStart"));

            // WorkLocationType
            objTakeFiv.put("WorkLocationType", getString(formObject, "WorkLocationType"));

            // TakeFivControlAndCommunicateArray
            JSONArray takeFive = new JSONArray();
            // getJSONArray throws when the key is missing or is not an array; that ends the whole
            // build in the outer catch, so TF_ControlCommunicate_Array, TF_Comments and
            // TF_Sign_Off are then all absent from the result.
            takeFive = formObject.getJSONArray("Take5_ControlandCommunicate");

            // ControlCommunicateArrayJSONObject; a failing entry is logged and skipped
            for (int itr1 = 0; itr1 < takeFive.length(); itr1++) {
                objTF = new JSONObject();
                try {
                    JSONObject arrJson = takeFive.getJSONObject(itr1);
                    objTF.put("cGroup", getString(arrJson, "TF_Group"));
                    objTF.put("cHazard", getString(arrJson, "HazardDetail"));
                    objTF.put("cControl", getString(arrJson, "Control"));
                    TF_ControlCommunicate_Array.put(objTF);
                } catch (Throwable t) {
                    // The fixed tag tells this catch apart from the other two in the sync log;
                    // keep the three tags distinct.
                    String sysOut1 = "Exception at line DownloadJobAsyncTask:1919 : "
                            + ExceptionHandler.getExceptionString(t);
                    SyncLogsHandler.writeSyncLogsToFile(sysOut1);
                    t.printStackTrace();
                }
            }
            // Added even when empty, so the key is present whenever the control array was read.
            objTakeFiv.put("TF_ControlCommunicate_Array", TF_ControlCommunicate_Array);

            // Comments; a failing entry aborts the whole build
            String jobNumber = getString(formObject, "FormId").split("-")[1].trim();
            String companyCode = getString(formObject, "FormId").split("-")[0].trim();
            // This loop has no inner catch, unlike the other two: one bad comment entry aborts the
            // build and leaves TF_Comments and TF_Sign_Off unset, while image files already copied
            // for earlier entries stay on disk.
            for (int itr2 = 0; itr2 < commentsArray.length(); itr2++) {
                objTempImage = new JSONObject();
                // getJSONObject throws for a non-object entry and, with no inner catch, aborts the
                // build.
                JSONObject arrJsonComment = commentsArray.getJSONObject(itr2);
                objTempImage.put("FormId", getString(formObject, "FormId"));
                objTempImage.put("JobID", getString(arrJsonComment, "JobID"));
                objTempImage.put("Comment", getString(arrJsonComment, "Comment"));

                String ImageName;
                // Comments without a QuestionID share the "TF_Comment_" prefix; the loop index
                // keeps their names apart, e.g. entry 1 becomes "TF_Comment_1.png" and a
                // QuestionID of "Q7" at index 3 becomes "Q7_Image_3.png".
                if (getString(arrJsonComment, "QuestionID").isEmpty()) {
                    ImageName = "TF_Comment_";
                } else {
                    ImageName = getString(arrJsonComment, "QuestionID") + "_Image_";
                }
                // Only the file name after the last "/" of Path is kept and looked up under
                // tempImages/. A Path with no "/" gives lastIndexOf of -1, so the whole string is
                // used as the name.
                String path = (SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(arrJsonComment, "Path").substring(getString(arrJsonComment, "Path").lastIndexOf("/") + 1));
                // Reads JobID from the comment entry with getString, which throws when the key is
                // missing, and that aborts the whole build.
                String newPath = (SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                        + jobNumber + "/" + companyCode + "/" + arrJsonComment.getString("JobID") + "/Images/Comments/" + ImageName + itr2);
                // When the source image is absent, the entry is still added with an empty
                // ImageName and nothing is copied, so the comment text is not lost.
                if (FileUtil.isFileExist(path)) {
                    objTempImage.put("ImageName", ImageName + itr2 + ".png");
                    FileUtil.copyFile(path, newPath);
                } else {
                    objTempImage.put("ImageName", "");
                }
                // Image is always sent empty; the picture travels only as the copied file named by
                // ImageName.
                objTempImage.put("Image", "");
                objTempImage.put("CommentsID", getString(arrJsonComment, "CommentsID"));
                objTempImage.put("QuestionID", getString(arrJsonComment, "QuestionID"));
                TF_Comments.put(objTempImage);
            }
            objTakeFiv.put("TF_Comments", TF_Comments);

            //Signoff; a failing entry is logged and skipped
            JSONArray signOffsSrcImgPth = new JSONArray();
            // Unlike the comment loop, a bad signoff entry is only logged and skipped. Thumbnail
            // names use the loop index, so a skipped entry leaves a gap: if entry 1 fails, the
            // names are SignatureThumbnail_0 and SignatureThumbnail_2.
            for (int itr3 = 0; itr3 < signOffArray.length(); itr3++) {
                objSign = new JSONObject();
                try {
                    JSONObject arrJsonComment = signOffArray.getJSONObject(itr3);
                    String signatureThumbnailName = "SignatureThumbnail_" + itr3;
                    JSONObject jsonResultObj = new JSONObject();
                    jsonResultObj.put("Name", getString(arrJsonComment, "Name"));
                    jsonResultObj.put("Position", getString(arrJsonComment, "Position"));
                    jsonResultObj.put("Employer", getString(arrJsonComment, "Employer"));
                    jsonResultObj.put("Signoff_Type", getString(arrJsonComment, "Signoff_Type"));
                    jsonResultObj.put("Date", Common.convertDateToStandardFormat(getString(arrJsonComment, "Date")));

                    // Signature files are looked up by bare file name under tempSignoff/, in the
                    // same way comment images are looked up under tempImages/.
                    String path = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempSignoff/" + getString(arrJsonComment, "Path").substring(getString(arrJsonComment, "Path").lastIndexOf("/") + 1);
                    // The signature folder uses the form's JobID, not the entry's, so all signoffs
                    // of one form land in one Images/Signatures folder. A missing FormId hyphen or
                    // JobID throws here and only this entry is skipped.
                    String newPath = (SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                            + formObject.getString("FormId").split("-")[1].trim() + "/" + formObject.getString("FormId").split("-")[0].trim() + "/" + formObject
                            .getString("JobID")
                            + "/Images/Signatures/" + signatureThumbnailName);
                    // A missing signature file still yields a signoff entry with an empty
                    // Signature name, so names and positions are kept.
                    if (FileUtil.isFileExist(path)) {
                        jsonResultObj.put("Signature", signatureThumbnailName + ".png");
                        FileUtil.copyFile(path, newPath);
                    } else {
                        jsonResultObj.put("Signature", "");
                    }
                    TF_Sign_Off.put(jsonResultObj);
                } catch (Throwable t) {
                    String sysOut1 = "Exception at line DownloadJobAsyncTask:1999 : "
                            + ExceptionHandler.getExceptionString(t);
                    SyncLogsHandler.writeSyncLogsToFile(sysOut1);
                    t.printStackTrace();
                }
            }
            objTakeFiv.put("TF_Sign_Off", TF_Sign_Off);
        } catch (Throwable t) {
            String sysOut1 = "Exception at line DownloadJobAsyncTask:2009 : "
                    + ExceptionHandler.getExceptionString(t);
            SyncLogsHandler.writeSyncLogsToFile(sysOut1);
            t.printStackTrace();
        }
        return objTakeFiv;
    }

}
