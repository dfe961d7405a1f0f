/*
 * Shape of a stock machine form as downloaded. The StockMachineBase fields sit at the top level,
 * and the job details are nested under a Summary object instead of being flattened as in
 * StockMachine. Audit entries and the status name are also at the top level. Deserialising one
 * with Gson fills the inherited lists, the form fields and the nested summary in one pass.
 */
package com.lanmedex.sdp.Models.stockMachine;

import com.google.gson.annotations.SerializedName;
import com.lanmedex.sdp.Models.AuditTrail;

import java.util.ArrayList;

public class StockMachineDownloadModel extends StockMachineBase {


    /**
     * The JSON key here is JobId, while Summary carries a separate ExternalJobID key; the two are
     * read independently.
     */
    @SerializedName("JobId")
    public String externalJobId;
    @SerializedName("Summary")
    public Summary summary;
    @SerializedName("AuditTrails")
    public ArrayList<AuditTrail> auditTrails = null;
    @SerializedName("StatusName")
    public String statusName;

    /**
     * Summary repeats StockMachine's job keys but adds Id and lacks StatusName and
     * Online_ModifiedDate. The status name is read at the top level of the downloaded model
     * instead.
     */
    public static class Summary {
        /**
         * This Id lives inside the Summary object, so it does not clash with the inherited
         * top-level Id key.
         */
        @SerializedName("Id")
        public String Id;
        @SerializedName("BranchId")
        public String branchId;
        @SerializedName("BranchName")
        public String branchName;
        @SerializedName("Comments")
        public String comments;
        @SerializedName("Customer")
        public String customer;
        @SerializedName("EngineModelNumber")
        public String engineModelNumber;
        @SerializedName("EngineSerialNumber")
        public String engineSerialNumber;
        @SerializedName("EquipmentId")
        public String equipmentId;
        @SerializedName("EquipmentName")
        public String equipmentName;
        @SerializedName("ExternalJobID")
        public String externalJobID;
        @SerializedName("InspectionDate")
        public String inspectionDate;
        @SerializedName("IsMachineStoredUnderCover")
        public String isMachineStoredUnderCover;
        @SerializedName("JobNumber")
        public String jobNumber;
        @SerializedName("ModelId")
        public String modelId;
        @SerializedName("ModelName")
        public String modelName;
        @SerializedName("ModelOther")
        public String modelOther;
        @SerializedName("ReportCompletedBy")
        public String reportCompletedBy;
        @SerializedName("SMRPreviousReport")
        public String sMRPreviousReport;
        @SerializedName("SMRThisReport")
        public String sMRThisReport;
        @SerializedName("SerialNumber")
        public String serialNumber;
        @SerializedName("StorageLocation")
        public String storageLocation;
        @SerializedName("StorageStartDate")
        public String storageStartDate;
        @SerializedName("SupervisorId")
        public String supervisorId;
        @SerializedName("SupervisorName")
        public String supervisorName;
    }


}
