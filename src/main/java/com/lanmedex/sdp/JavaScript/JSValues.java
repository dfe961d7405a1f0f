/*
 * Holds two constant texts: a bracketed list of checklist value names and a JSON object of
 * numbered option labels. Both fields are public, static and not final, so any code can replace
 * them.
 */
package com.lanmedex.sdp.JavaScript;

public class JSValues {
    /**
     * Holds forty names, each with the _SC_ prefix and _VAL suffix, separated by commas inside
     * square brackets. The names carry no quotes, so a JSON parser would reject this text.
     */
    public static String CHECK_QUESTIONS_FINALISE="[" +
            "_SC_SeatBeltUndamaged_VAL," +
            "_SC_BucketHooksRemoved_VAL," +
            "_SC_QuickHitchSafety_VAL," +
            "_SC_OperationSafetyLever_VAL," +
            "_SC_BurstValvesFitted_VAL," +
            "_SC_EStopOperational_VAL," +
            "_SC_FireExtinguisherChargedInside_VAL," +
            "_SC_FireExtinguisherChargedOutside_VAL," +
            "_SC_HandRailsPlace_VAL," +
            "_SC_IMCEXCVMonitor_VAL," +
            "_SC_IMCGNSS_VAL," +
            "_SC_IMCEXCVWhip_VAL," +
            "_SC_FireExtinguisherSystemCharged_VAL," +
            "_SC_SWLStickersDisplayed_VAL," +
            "_SC_BatteryIsolatorFitted_VAL," +
            "_SC_OperationMaintenanceManual_VAL," +
            "_SC_PPCReverseAlarm_VAL," +
            "_SC_AccessStepsHandrail_VAL," +
            "_SC_AccumulatorFunctioning_VAL," +
            "_SC_WarningDecals_VAL," +
            "_SC_ROPSFOPSTight_VAL," +
            "_SC_ReverseCameraOperational_VAL," +
            "_SC_FuelHosesTubesLeakage_VAL," +
            "_SC_HornTravelAlarms_VAL," +
            "_SC_LightsBeaconUndamaged_VAL," +
            "_SC_SteeringSystemFree_VAL," +
            "_SC_MirrorsUndamaged_VAL," +
            "_SC_QuickHitchOperational_VAL," +
            "_SC_WorkLightsFrontOperational_VAL," +
            "_SC_WindowsCracksVisibility_VAL," +
            "_SC_EngineCoolingFanGuarding_VAL," +
            "_SC_ParkBrakeServiceBrakeOperational_VAL," +
            "_SC_IMCDozWhip_VAL," +
            "_SC_IMCDozMonitor_VAL," +
            "_SC_WheelChocksAvailable_VAL," +
            "_SC_IndicatorsLeftOperational_VAL," +
            "_SC_TyrePressureChecked_VAL," +
            "_SC_ArticLockPinOperational_VAL," +
            "_SC_RetarderOperational_VAL," +
            "_SC_RemoteControlOperationalDamage_VAL" +
            "]";

    /**
     * A JSON object keyed by the strings "1" to "5", each mapped to the label for that option; the
     * keys are text, not numbers.
     */
    public static String MACHINE_FIXED_ON_FIRST_VISIT_OPTIONS= "{" +
            "  \"1\": \"Parts (Incorrect or availability)\"," +
            "  \"2\": \"Tooling\"," +
            "  \"3\": \"Training\"," +
            "  \"4\": \"Misdiagnosis (Customer)\"," +
            "  \"5\": \"Misdiagnosis (Komatsu)\"" +
            "}";
}
