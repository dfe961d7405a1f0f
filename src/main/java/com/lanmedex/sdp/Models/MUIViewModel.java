/*
 * Extends JobVM with inspection readings for sprockets, tracks, rollers, idlers and slew ring, so
 * one instance carries every job field plus these. Each added scalar is a public String defaulting
 * to empty and both lists start empty, so the class computes, checks and links nothing, and
 * readings stay as entered text.
 */
package com.lanmedex.sdp.Models;

import java.util.ArrayList;

public class MUIViewModel extends JobVM {

    /**
     * Inherited JobVM fields sit beside similar ones here, such as SerialNumber and SerialNo, or
     * Customer and CustomerName; each is a separate value and none is synced.
     */
    public String ID = "";
    public String CaseNo = "";
    public String InspectorsName = "";
    public String TrackInspectionDue = "";
    public String CustomerName = "";
    public String CustomerContact = "";
    public String Model = "";
    public String SerialNo = "";
    public String FleetNo = "";
    public String Site = "";
    public String SMRReading_Hours = "";
    public String TravelMeterReading_Hours = "";
    public String Material = "";

    public String TrackBrand = "";
    public String TrackWidth = "";

    /**
     * OversizedSprocketsFitted is text, and its Yes follow-up fields further down are separate;
     * nothing clears them when this answer changes.
     */
    public String OversizedSprocketsFitted = "";
    public String RequireReplacement = "";
    public String SprocketsStateTimePeriod = "";
    public String SMRFitted_Hours = "";
    public String DateFitted = "";
    public String BrandLHS = "";
    public String BrandRHS = "";
    public String SprocketComments = "";


    /**
     * Circular pitch is recorded in eight groups, X1 forward and X2 reverse, outer and inner, on
     * each side, with three readings per group: 24 fields.
     */
    public String CircularPitchX1ForwardOuterLHS_1 = "";
    public String CircularPitchX1ForwardOuterLHS_2 = "";
    public String CircularPitchX1ForwardOuterLHS_3 = "";

    public String CircularPitchX1ForwardInnerLHS_1 = "";
    public String CircularPitchX1ForwardInnerLHS_2 = "";
    public String CircularPitchX1ForwardInnerLHS_3 = "";

    public String CircularPitchX2ReverseOuterLHS_1 = "";
    public String CircularPitchX2ReverseOuterLHS_2 = "";
    public String CircularPitchX2ReverseOuterLHS_3 = "";

    public String CircularPitchX2ReverseInnerLHS_1 = "";
    public String CircularPitchX2ReverseInnerLHS_2 = "";
    public String CircularPitchX2ReverseInnerLHS_3 = "";


    /**
     * Right-side groups repeat the left-side layout field for field.
     */
    public String CircularPitchX1ForwardOuterRHS_1 = "";
    public String CircularPitchX1ForwardOuterRHS_2 = "";
    public String CircularPitchX1ForwardOuterRHS_3 = "";

    public String CircularPitchX1ForwardInnerRHS_1 = "";
    public String CircularPitchX1ForwardInnerRHS_2 = "";
    public String CircularPitchX1ForwardInnerRHS_3 = "";


    public String CircularPitchX2ReverseOuterRHS_1 = "";
    public String CircularPitchX2ReverseOuterRHS_2 = "";
    public String CircularPitchX2ReverseOuterRHS_3 = "";

    public String CircularPitchX2ReverseInnerRHS_1 = "";
    public String CircularPitchX2ReverseInnerRHS_2 = "";
    public String CircularPitchX2ReverseInnerRHS_3 = "";

    public String TracksFitmentSMR_Hours = "";
    public String DateFitted_Tracks = "";

    /**
     * Track elongation and roller path each take four readings per side.
     */
    public String TrackElongationLHSNo1 = "";
    public String TrackElongationLHSNo2 = "";
    public String TrackElongationLHSNo3 = "";
    public String TrackElongationLHSNo4 = "";

    public String TrackElongationRHSNo1 = "";
    public String TrackElongationRHSNo2 = "";
    public String TrackElongationRHSNo3 = "";
    public String TrackElongationRHSNo4 = "";


    public String TrackRollerPathLHS_1 = "";
    public String TrackRollerPathLHS_2 = "";
    public String TrackRollerPathLHS_3 = "";
    public String TrackRollerPathLHS_4 = "";

    public String TrackRollerPathRHS_1 = "";
    public String TrackRollerPathRHS_2 = "";
    public String TrackRollerPathRHS_3 = "";
    public String TrackRollerPathRHS_4 = "";

    public String TrackComments = "";
    public String RollerComments = "";

    /**
     * Idler free travel has an inner and an outer value per side, and idler fitment has a date,
     * brand and SMR hours per side.
     */
    public String IdlerFreeTravelLHS_Inner = "";
    public String IdlerFreeTravelLHS_Outer = "";

    public String IdlerFreeTravelRHS_Inner = "";
    public String IdlerFreeTravelRHS_Outer = "";

    public String IdlerFitmentLHS_Date = "";
    public String IdlerFitmentLHS_Brand = "";
    public String IdlerFitmentLHS_SMRHours = "";

    public String IdlerFitmentRHS_Date = "";
    public String IdlerFitmentRHS_Brand = "";
    public String IdlerFitmentRHS_SMRHours = "";

    /**
     * Slew ring deflection keeps two readings, M1 and M2, at the front and two at the rear.
     */
    public String SlewRingDeflectionFront_FrontM1 = "";
    public String SlewRingDeflectionFront_FrontM2 = "";

    public String SlewRingDeflectionRear_RearM1 = "";
    public String SlewRingDeflectionRear_RearM2 = "";

    public String IdlerFreeTravelandSlewRingComments = "";

    public String IsFromJobSummary = "";

    /**
     * Images hold MUI_Comment entries; both lists are created at construction, so items can be
     * appended at once.
     */
    public ArrayList<MUI_Comment> Images = new ArrayList<>();
    public ArrayList<Roller> Rollers = new ArrayList<>();

    public String Equipment = "";
    public String PageStartCaseNo = "";

    public String RequireReplacementSlewRing = "";
    public String StateTimePeriodSlewRing = "";
    /**
     * Region is declared here; JobVM has no such field.
     */
    public String Region = "";
    /**
     * Kept apart from SMRFitted_Hours and DateFitted above; the class never copies between the two
     * sets.
     */
    public String OversizedSprocketsFittedYes_SMRFitted_Hours =
            "";
    public String OversizedSprocketsFittedYes_DateFitted =
            "";

    public String SprocketLHS = "";
    public String SprocketRHS = "";

    /**
     * Slew ring fitment date and SMR are text, like the other fitment fields.
     */
    public String SlewRing_FittmentDate = "";
    public String SlewRing_FittmentSMR = "";


}
