/*
 * Stock machine form record that extends StockMachineBase with the job, equipment, storage,
 * inspection and supervisor fields at the top level of this model's JSON. Each field's Gson
 * @SerializedName fixes its JSON key. Java field names can therefore change freely, but the
 * annotation strings must match the payload exactly.
 */
package com.lanmedex.sdp.Models.stockMachine;

import com.google.gson.annotations.SerializedName;

public class StockMachine extends StockMachineBase {
	/**
	 * Gson rejects a class whose own and inherited fields declare the same JSON name, so none of
	 * these keys may repeat one already used in StockMachineBase.
	 */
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
	/**
	 * The JSON key keeps its underscore while the Java field is camel-cased.
	 */
	@SerializedName("Online_ModifiedDate")
	public String onlineModifiedDate;
	@SerializedName("ReportCompletedBy")
	public String reportCompletedBy;
	@SerializedName("SMRPreviousReport")
	public String sMRPreviousReport;
	@SerializedName("SMRThisReport")
	public String sMRThisReport;
	@SerializedName("SerialNumber")
	public String serialNumber;
	@SerializedName("StatusName")
	public String statusName;
	@SerializedName("StorageLocation")
	public String storageLocation;
	@SerializedName("StorageStartDate")
	public String storageStartDate;
	@SerializedName("SupervisorId")
	public String supervisorId;
	@SerializedName("SupervisorName")
	public String supervisorName;
}
