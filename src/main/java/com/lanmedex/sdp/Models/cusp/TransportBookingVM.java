/*
 * Carries one transport booking on top of what it inherits from JobVM: pick-up (PU_) and delivery
 * (DD_) details, load checks with matching comment fields, carrier data, and packing and sign-off
 * lists. Every scalar is a string starting empty, and each list starts empty. Display names are
 * kept next to the id-like fields they describe, and this class never derives one from the other.
 */
package com.lanmedex.sdp.Models.cusp;

import com.lanmedex.sdp.Models.JobVM;

import java.util.ArrayList;

public class TransportBookingVM extends JobVM {

    public String ID = "", Equipment = "", Model = "", Technician = "", CaseDescription = "";
    public String ReceivingLocation = "", StorageLocation = "";

    public String RequestedDate = "";
    public String KeyBarrelNo = "";

    public String TransportCompany = "", Requestor = "", Order = "", VIN = "", KMSAION = "";

    /**
     * Each pick-up required date and time is stored three ways (combined, date only, time only),
     * and nothing here keeps the three consistent.
     */
    public String PU_LoadingPoint = "", PU_Address = "", PU_KomatsuContactName = "",
            PU_KomatsuContactNo = "", PU_SiteContactName = "", PU_SiteContactNo = "",
            PU_RequiredDateTime = "", PU_RequiredDate = "", PU_RequiredTime = "",
            PU_Region = "";

    /**
     * The delivery group mirrors the pick-up group field for field, with the same three-way date
     * and time storage.
     */
    public String DD_UnloadingPoint = "", DD_Address = "", DD_KomatsuContactName = "",
            DD_KomatsuContactNo = "", DD_SiteContactName = "", DD_SiteContactNo = "",
            DD_RequiredDateTime = "", DD_RequiredDate = "", DD_RequiredTime = "",
            DD_Region = "";

    /**
     * Load detail checks; each has a matching _Comment field declared further down.
     */
    public String DeliveryLoadDetails_Comments = "",
            QuantityGoodsLoaded = "",
            MachineSelfLoaded = "",
            ItemsLoadedPositioned = "",
            PackingQualityDamaged = "";

    /**
     * Dispatch check fields; CheckedLoadMatch also has its own _Comment field below.
     */
    public String KDRC_Comments = "",
            CheckedLoadMatch = "";

    public String VehicleLoad = "", LoadsPacked = "",
            DriverCompliance = "";

    /**
     * Receiving-side comment plus transport passage and contact fields; TransportPassage has a
     * separate display name below.
     */
    public String RCDC_Comments = "",
            TransportPassage = "", TransportName = "", TransportEmail = "";

    /**
     * Existence flags kept as strings, so compare them by text; both are empty until set.
     */
    public String LastReceivingInspectionExists = "", CuspJobListEntryExists = "";

    public String BusinessUnit = "";
    public String UserIDForTransportSupplierEmail = "";

    public String MachineAssembled = "", AfterHours = "", EstimateDoc = "";
    /**
     * One comment field per load check above, paired only by name, so adding a check means adding
     * its _Comment field too.
     */
    public String QuantityGoodsLoaded_Comment = "", MachineSelfLoaded_Comment = "",
            ItemsLoadedPositioned_Comment = "", PackingQualityDamaged_Comment = "",
            CheckedLoadMatch_Comment = "", VehicleLoad_Comment = "",
            LoadsPacked_Comment = "", DriverCompliance_Comment = "";

    public String BusinessUnitName = "";
    /**
     * Each _Name field is the display text for the like-named field above, filled on its own.
     */
    public String TransportPassageName = "", PU_RegionName = "",
            PU_LoadingPointName = "", DD_RegionName = "",
            DD_UnloadingPointName = "", TransportCompanyName = "";

    public String UnloadingPointBranchID = "";

    //Used to save Packing List data
    public ArrayList<CUSPPackingListVM> PackingList = new ArrayList<>();
    //Used to save Loose Packing List data
    public ArrayList<CUSPLoosePackingListVM> LoosePackingList = new ArrayList<>();
    /**
     * Dispatch and receiving sign-offs are kept in two separate lists of the same SignOffVM type,
     * so the list a sign-off sits in tells which side signed.
     */
    public ArrayList<SignOffVM> KomatsuDispatchSignoff = new ArrayList<>();
    public ArrayList<SignOffVM> ReceivingCarrierSignoff = new ArrayList<>();
}
