/*
 * Answers queries about inspection form templates stored as a JSON array in IFTemplates.txt under
 * the input folder of the SD card path. Each public method first reads that text through
 * getIFTemplatesListFromFile and parses it with Gson into InspectionFormTemplateSummary objects.
 * It then projects, filters or looks up entries and serializes the result back to a JSON string.
 * No state is kept between calls, so every call rereads the file.
 */
package com.lanmedex.sdp.JavaScript;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.Models.inspectionform.InspectionFormTemplateSummary;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class IFTemplateUtil {


    /**
     * Returns the file's text when the file exists and is not empty. A missing or empty file, or
     * any exception while reading, gives the empty array "[]".
     */
    public static String getIFTemplatesListFromFile(String BFR_Job_Id) {
        String data = "[]";
        try {
            String filePath = SdCardFilePaths.SD_CARD_PATH + "input";
            if(FileUtil.isFileExist(filePath + "/" + "IFTemplates.txt")){
                data = FileUtil.readDataFromFile(filePath + "/", "IFTemplates.txt");
                if(!data.isEmpty()) return data;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "[]";
    }




    public static String getEquipmentModelsFromTemplates(String BFR_Job_Id){
        String sData = "[]";


        String jsonString = getIFTemplatesListFromFile(BFR_Job_Id);

        // The TypeToken keeps the element type that generics would otherwise erase, so Gson builds
        // InspectionFormTemplateSummary objects rather than maps.
        Type type = new TypeToken<ArrayList<InspectionFormTemplateSummary>>() {}.getType();
        List<InspectionFormTemplateSummary> inspectionFormTemplateSummaryList = new Gson().fromJson(jsonString, type);

        List<EquipmentModal> equipmentmodelsList = new ArrayList<>();

        // Adds one entry per template with no merging, so two templates for the same model produce
        // two entries for it.
        for(InspectionFormTemplateSummary templateSummary: inspectionFormTemplateSummaryList){

            equipmentmodelsList.add(new EquipmentModal(templateSummary.EquipmentId , templateSummary.EquipmentName , templateSummary.ModelId , templateSummary.ModelName));
        }
        sData = new Gson().toJson(equipmentmodelsList);
        return  sData;
    }

    /**
     * Each SerializedName equals its field name, so the output keys are EquipmentId,
     * EquipmentName, ModelId and ModelName.
     */
    private static class EquipmentModal {
        @SerializedName("EquipmentId")
        public String EquipmentId;

        @SerializedName("EquipmentName")
        public String EquipmentName;

        @SerializedName("ModelId")
        public String ModelId;

        @SerializedName("ModelName")
        public String ModelName;

        public EquipmentModal(String equipmentId, String equipmentName, String modelId, String modelName) {
            EquipmentId = equipmentId;
            EquipmentName = equipmentName;
            ModelId = modelId;
            ModelName = modelName;
        }
    }

    public static String getTemplateFromModel(String modelId,String BFR_Job_Id){
        String sData = "[]";
        String jsonString = getIFTemplatesListFromFile(BFR_Job_Id);

        Type type = new TypeToken<ArrayList<InspectionFormTemplateSummary>>() {}.getType();
        List<InspectionFormTemplateSummary> inspectionFormTemplateSummaryList = new Gson().fromJson(jsonString, type);

        List<InspectionFormTemplateSummary> modelRelatedInspectionFormTemplateSummary = new ArrayList<>();

        for(InspectionFormTemplateSummary templateSummary : inspectionFormTemplateSummaryList){
            // Keeps active templates for the requested model whose StatusId is 27, compared
            // ignoring case. The tests short-circuit left to right, so StatusId is only read for
            // active templates of that model.
            if(templateSummary.ModelId.equals(modelId) && templateSummary.Active && templateSummary.StatusId.equalsIgnoreCase("27")) {
                modelRelatedInspectionFormTemplateSummary.add(templateSummary);
            }
        }

        // When nothing matches, the result is "[]".
        sData = new Gson().toJson(modelRelatedInspectionFormTemplateSummary);
        return sData;
    }

    public static String getTemplateSummary(String templateId,String BFR_Job_Id) {
        String sData = "{}";
        String jsonString = getIFTemplatesListFromFile(BFR_Job_Id);

        Type type = new TypeToken<ArrayList<InspectionFormTemplateSummary>>() {}.getType();
        List<InspectionFormTemplateSummary> inspectionFormTemplateSummaryList = new Gson().fromJson(jsonString, type);
        // Stops at the first template whose Id matches, so a duplicated Id returns the earlier
        // entry; when there is no match, "{}" is returned.
        for(InspectionFormTemplateSummary templateSummary : inspectionFormTemplateSummaryList){
            if(templateSummary.Id.equals(templateId)) {
                sData = new  Gson().toJson(templateSummary);
                break;
            }
        }
        return sData;
    }

    private static class TemplateModel {
        @SerializedName("Id")
        public String Id;

        @SerializedName("ReportTypeId")
        public long ReportTypeId;

        @SerializedName("ReportTypeName")
        public String ReportTypeName;

        @SerializedName("SerialStart")
        public String SerialStart;

        @SerializedName("SerialEnd")
        public String SerialEnd;

        @SerializedName("SerialStartNormalised")
        public int SerialStartNormalised;

        @SerializedName("SerialEndNormalised")
        public int SerialEndNormalised;

        @SerializedName("SerialPrefix")
        public String SerialPrefix;

        public TemplateModel(String id, long reportTypeId, String reportTypeName, String serialStart, String serialEnd, int serialStartNormalised, int serialEndNormalised, String serialPrefix) {
            Id = id;
            ReportTypeId = reportTypeId;
            ReportTypeName = reportTypeName;
            SerialStart = serialStart;
            SerialEnd = serialEnd;
            SerialStartNormalised = serialStartNormalised;
            SerialEndNormalised = serialEndNormalised;
            SerialPrefix = serialPrefix;
        }
    }
}
