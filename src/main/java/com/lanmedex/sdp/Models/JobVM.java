/*
 * Flat job record that also serves as a base: MUIViewModel extends it and inherits every field.
 * All fields are public Strings initialised to empty, including flags, dates and amounts, so the
 * class itself parses, validates and links nothing; consumers decide what text each flag or date
 * holds.
 */
package com.lanmedex.sdp.Models;

public class JobVM {
    public String JobID = "";
    public String JobListID = "";
    public String CUSPJobListID = "";
    public String UpdateJob = "";
    /**
     * JobNo has a partner in JobNoPrev; the class never copies between them, so each holds only
     * what a caller last wrote.
     */
    public String JobNo = "";
    public String JobNoPrev = "";
    public String AdHocJobNo = "";
    public String PINChassis = "";
    /**
     * Same current/Prev pairing as JobNo; the class does not copy or compare the two.
     */
    public String PINChassis_AD = "";
    public String PINChassis_ADPrev = "";
    public String AdhocPINChassis = "";
    public String FormId = "";
    public String SerialNumber = "";
    public String SMR = "";
    public String EquipmentID = "";
    public String ModelID = "";
    public String EquipmentOther = "";
    public String ModelOther = "";

    public String InspectionDate = "";
    public String CompletedByID = "";
    public String CompletedBy = "";
    public String Customer = "";
    public String CustomerAccount = "";
    public String CustomerLocation = "";
    public String ContactName = "";
    public String ContactNumber = "";
    public String ContactEmail = "";
    /**
     * IDs and their display names for technician, supervisor, service type and branch are stored
     * side by side and can disagree, since nothing here links them.
     */
    public String ServiceTechnicianID = "";
    public String ServiceTechnician = "";
    public String ServiceSupervisorID = "";
    public String ServiceSupervisor = "";
    public String ServiceTypeID = "";
    public String ServiceType = "";
    public String BranchID = "";
    public String Branch = "";
    public String EstimatorID = "";
    public String EstimateValue = "";
    public String EstimateNumber = "";
    public String RentalReturn = "";
    public String OVReportRequired = "";

    /**
     * Flags such as IsDeleted are text rather than booleans, so any true/false encoding is fixed
     * by the code that fills them.
     */
    public String IsDeleted = "";
    public String CreatedDate = "";
    public String StatusID = "";
    public String StatusName = "";
    public String CustomerContactDate = "";
    public String ContactByID = "";
    public String IsEstimateRequested = "";
    public String IsKomtraxRequested = "";
    public String CustomerContactByID = "";
    public String ReportExplainedDate = "";

    public String DecisionID = "";
    public String CSSRID = "";
    public String Comment = "";
    public String ReasonID = "";
    public String IsWarrantyRequired = "";
    public String EscToSupervisor = "";
    public String EscToBranchMgr = "";
    public String EscToRegSvcMgr = "";
    public String EscToRegPartsMgr = "";
    public String CreatedBy = "";
    public String ModifiedBy = "";

    public String ModifiedDate = "";

    public String IsResubmit = "";
    public String IsConditionReportRequired = "";
    public String ShortName = "";
    public String BusinessManagerID = "";
    public String BusinessManagerName = "";
    public String Subject = "";

    public String EngineSerialNo = "";
    public String IsFinalInspectionRequired = "";
    public String RentalAdministratorID = "";
    public String IsRentalRequired = "";
    public String isSentToSup_OneTwoThree = "";
    public String isSentToRental_OneTwo = "";
    public String isSentToRental_FromSup_OneTwoThree = "";
    public String isEstimatorSubmission = "";
    public String CoverPhoto = "";

    public String ConnectionStatuswhenCreated = "";
    public String Platform = "";
    public String UnitNumber = "";
    public String EngineModel = "";
    public String MachineLocation = "";
    public String Location = "";


    /**
     * The SAP fields and SalesOrder are opaque text; none is parsed or checked here.
     */
    public String SAPION = "";
    public String SAPPO = "";
    public String SAPIVN = "";
    public String SAPQuotation = "";
    public String SAPMMD = "";
    public String SalesOrder = "";

    /**
     * ETA and ETD dates are text, so no date order or format is checked.
     */
    public String ETADate = "";
    public String ETDDate = "";
    public String SalesAdminID = "";
    public String SalesAdminName = "";
    public String ToSalesAdmin_OneTwo = "";
    public String ToTransportSupplier_OneTwo = "";


    /**
     * Login name and password travel inside this job record as ordinary public fields, and so also
     * in subclasses such as MUIViewModel.
     */
    public String username = "";
    public String password = "";

    public String Online_ModifiedDate = "";
    public String isCaseNoChanged = "";
    /**
     * Another current/Prev pair, handled like JobNo and JobNoPrev.
     */
    public String JobNumber_AD = "";
    public String JobNumber_ADPrev = "";
    /**
     * TimeZone is plain text; no date field in this class is converted with it.
     */
    public String TimeZone = "";

    public String isKMCUser = "";
    public String ReportCompletedBy = "";

    public String IsReceivingInspection = "";
    public String IsPDIFinalInspection = "";
    public String IsTransportBooking = "";
}
