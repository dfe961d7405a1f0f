/*
 * Flat, mutable model of one journey form, adding its own fields to those inherited from JobVM.
 * Every String starts as "" and the SignOff list starts empty, so readers never meet null unless
 * code assigns it. Many fields come in pairs, such as Route and RouteName; each member defaults to
 * "" on its own, and nothing here keeps a pair in step. Without annotations, a reflection-based
 * mapper such as Gson would key each field by its exact name, capitalisation included.
 */
package com.lanmedex.sdp.Models.hse;

import com.lanmedex.sdp.Models.JobVM;

import java.util.ArrayList;

public class RJPViewModel  extends JobVM {
    public String DLClass = "";
    public String DocumentsReviewed = "";

//General Job S/H/E Start
    public String Distance = "";
    public String DistanceName = "";
    public String Route = "";
    public String RouteName = "";
    public String DriveTime = "";
    public String DriveTimeName = "";
    public String VehicleType = "";
    public String VehicleTypeName = "";
    public String VehicleLoad = "";
    public String VehicleLoadName = "";
    public String RoadConditions = "";
    public String RoadConditionsName = "";
    public String WeatherConditions = "";
    public String WeatherConditionsName = "";
    public String EscortStatus = "";
    public String EscortStatusName = "";
    public String DriverExperience = "";
    public String DriverExperienceName = "";
    public String LastInspection = "";


    public String CommMethod = "";
    public String CommName = "";
    public String CommFrequency = "";
    public String CommContact = "";
    public String CommPerson = "";
    public String CommSpecifyOther = "";

//DriveType
    public String DriveType = "";
    public String DriveTypeName = "";
    public String CaseNo = "";
    public String OccupiedSite = "";
    public String WorkinIsolation = "";
    public String Equipment = "";
    public String Model = "";
    public String TrackingDevice = "";
    public String Id = "";
    public String JourneyDescription = "";
    public String JourneyDate = "";
    public String ExpectedDeparture = "";
    public String ExpectedDepartureD = "";
    public String ExpectedArrival = "";
    public String ExpectedArrivalD = "";
    public String DriverName = "";
    public String VerifierName = "";
    public String PassengerName = "";
    public String PassengerContact = "";
    public String AccmdName = "";
    public String AccmdPerson = "";
    public String CustomerName = "";
    public String CustomerPerson = "";
    public String EmergencyContact = "";

    public String DriverContact = "";
    public String AccmdContact = "";
    public String CustomerContact = "";
    public String DriverFatigueRisk = "";
    //General Job S/H/E End
public String VehicleNumberPlate = "";

    public String Facility = "";
    public String EqpOther = "";
    public String EqpSafety = "";
    public String EqpSurvival = "";

    /**
     * The field has the same name as its type. Inside this class, the simple name SignOff used as
     * an expression means this list, while in a type position it still means the hse SignOff
     * class.
     */
    public ArrayList<SignOff> SignOff = new ArrayList<>();

    public String KomAssistCallStatus="";
    public String KomAssistCallComment= "";
}
