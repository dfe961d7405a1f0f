/*
 * Reads a job's stored template data from the SD card. It also decides, from a template's
 * OptionalDashboardSections field, which optional dashboard sections to show. The list lives in
 * PmcTemplates.txt in the job's output folder, and each template sits in its own folder named by
 * its id.
 */
package com.lanmedex.sdp.JavaScript;

import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;

import org.json.JSONArray;
import org.json.JSONObject;

public class PmcTemplateUtil {
    public String getPmcTemplatesListFromFile(String BFR_Job_Id) {
        String data = "[]";
        try {
            String filePath = SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.getFolderNameOutput(BFR_Job_Id);
            if(FileUtil.isFileExist(filePath + "/" + "PmcTemplates.txt")){
                data = FileUtil.readDataFromFile(filePath + "/", "PmcTemplates.txt");
                if(!data.isEmpty()) return data;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "[]";
    }

    /**
     * Reads the file at <pmc template folder>/<templateId>/<templateId>.txt as a JSON array and
     * returns its first object as text. An empty array or any exception gives null instead.
     */
    public String getPmcTemplateFromFile(String BFR_Job_Id, String templateId) {
        try {
            String folderPath = SdCardFilePaths.getFolderPathOutputPmcTemplateData(BFR_Job_Id);
            JSONArray jsonArray = FileUtil.readJsonFile(folderPath + "/" + templateId + "/", templateId + ".txt");

            return jsonArray.getJSONObject(0).toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }
    public static boolean getShowPMClinic(JSONObject jobj_SafetyReportTemplateInfo) {
        boolean b_ShowPMClinic=false;
        try {
            String s_OptionalDashboardSectionsTemp= Common.getString(jobj_SafetyReportTemplateInfo,"OptionalDashboardSections");

            // Tests for the text after lowering its case, so a value such as "PMClinic,Reman"
            // turns on both this and getShowReman. Any failure while reading the field leaves the
            // result false.
            if (s_OptionalDashboardSectionsTemp.toLowerCase().contains("pmclinic")){
                b_ShowPMClinic=true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return b_ShowPMClinic;
    }

    public static boolean getShowReman(JSONObject jobj_SafetyReportTemplateInfo) {
        boolean b_ShowReman=false;
        try {
            String s_OptionalDashboardSectionsTemp= Common.getString(jobj_SafetyReportTemplateInfo,"OptionalDashboardSections");

            if (s_OptionalDashboardSectionsTemp.toLowerCase().contains("reman")){
                b_ShowReman=true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return b_ShowReman;
    }
}
