/*
 * Carries the state of one receiving inspection form on top of what it inherits from JobVM. Four
 * sections (equipment and attachment, fluid compartment check, accessory, damage check items) each
 * follow one pattern: fixed item fields, a _Comments field, three _Others fields and a matching
 * list of QuestionAnswersVM. Photos, attachments, packing lists and sign-offs sit in their own
 * lists, each starting empty. Every scalar is a string starting empty, so no format is enforced
 * here.
 */
package com.lanmedex.sdp.Models.cusp;

import com.lanmedex.sdp.Models.JobVM;

import java.util.ArrayList;

public class ReceivingInspectionVM extends JobVM {

    /**
     * ReceivingLocation and StorageLocation here are separate from the id and name pairs declared
     * further down, and nothing keeps them in step.
     */
    public String ID = "", Equipment = "", Model = "", KeyBarrelNo = "", KOMTRAXActivation = "",
            Technician = "", CaseDescription = "", ReceivingLocation = "", StorageLocation = "",
            PhotoComments = "";

    /**
     * Fixed items of the equipment and attachment section; its free-form answers go in the
     * EquipmentAndAttachment list.
     */
    public String STDEquipmentFront = "", STDEquipmentRear = "", CabCanopy = "";
    public String AttachmentFront = "", AttachmentRear = "";
    /**
     * The three _Others fields give a fixed number of extra free-text slots, on top of any entries
     * in the section's question list.
     */
    public String EquipmentAndAttachment_Comments = "",
            EquipmentAndAttachment_Others1 = "",
            EquipmentAndAttachment_Others2 = "",
            EquipmentAndAttachment_Others3 = "";

    /**
     * Fixed items of the fluid compartment check section, each a string rather than a measured
     * level.
     */
    public String FuelTank = "", BatteryElectrolyte = "";
    public String RadiatorCoolant = "", EngineOilPan = "";
    public String DamperCase = "", PowerTrainOilPan = "";
    /**
     * Field names such as PivotBearinhOilLevel are spelt as they stand, and any code that maps
     * them by name must use the same spelling.
     */
    public String FinalDriveCases = "", TrackRollerIdlers = "",
            PivotBearinhOilLevel = "";
    public String MainClutchCase = "", SteeringClutchCase = "";
    public String HydraulicTank = "", AdBlue = "";
    public String FluidComparmentCheck_Comments = "",
            FluidComparmentCheck_Others1 = "",
            FluidComparmentCheck_Others2 = "",
            FluidComparmentCheck_Others3 = "";

    /**
     * The accessory section keeps its two items, comment and three _Others slots in one
     * declaration.
     */
    public String ServiceToolsSpareParts = "", OpsMaintenanceManual = "",
            Accessory_Comments = "", Accessory_Others1 = "",
            Accessory_Others2 = "", Accessory_Others3 = "";

    /**
     * Fixed items of the damage check section; like the others, it pairs with its own
     * QuestionAnswersVM list.
     */
    public String InstructionPlates = "", RustInkage = "";
    public String BladeBucketFrame = "", CylindersRodsPiping = "";
    public String TrackGroups = "", ElectricalPartsWiring = "";
    public String Batteries = "", OperatorsSeat = "";
    /**
     * OilFuelWaterLeakage is the last fixed damage item, declared with that section's comment and
     * _Others fields.
     */
    public String OilFuelWaterLeakage = "",
            DamageCheckItems_Comments = "",
            DamageCheckItems_Others1 = "",
            DamageCheckItems_Others2 = "",
            DamageCheckItems_Others3 = "";

    /**
     * Comment fields that stand outside the four question sections.
     */
    public String KOMTRAXActivation_Comments = "";
    public String PackingListItems_Comments = "";
    public String General_Comments = "";

    /**
     * Engine hour reading kept as a string, so no numeric check or arithmetic happens here.
     */
    public String EngineSMR = "";

    /**
     * Existence flags kept as strings, so compare them by text; both are empty until set.
     */
    public String LastPRPFPTExists = "", CuspJobListEntryExists = "";
    /**
     * Location id and name pairs are set separately, and this class does not look one up from the
     * other.
     */
    public String ReceivingLocationID = "", ReceivingLocationName = "";
    public String StorageLocationID = "", StorageLocationName = "";

    //Used to save images data
    public ArrayList<CommentImageVM> Photos = new ArrayList<>();
    //Used to save Equipment and Attachments data
    public ArrayList<QuestionAnswersVM> EquipmentAndAttachment = new ArrayList<>();
    //Used to save Fluid Comparment Check data
    public ArrayList<QuestionAnswersVM> FluidComparmentCheck = new ArrayList<>();
    //Used to save Accessory data
    public ArrayList<QuestionAnswersVM> Accessory = new ArrayList<>();
    //Used to save Damage Check Items data
    public ArrayList<QuestionAnswersVM> DamageCheckItems = new ArrayList<>();
    //Used to save Attachments data
    public ArrayList<CUSPAttachmentsVM> Attachments = new ArrayList<>();
    //Used to save Packing List data
    public ArrayList<CUSPPackingListVM> PackingList = new ArrayList<>();
    //Used to save Loose Packing List data
    public ArrayList<CUSPLoosePackingListVM> LoosePackingList = new ArrayList<>();

    /**
     * Uses the same SignOffVM type as the other forms; this form keeps a single sign-off list.
     */
    public ArrayList<SignOffVM> SignOff = new ArrayList<>();

}
