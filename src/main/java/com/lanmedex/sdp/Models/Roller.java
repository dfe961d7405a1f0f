/*
 * Roller record with left- and right-hand side values for roller, fit date, fitted SMR hours,
 * brand and damage, all strings defaulting to empty.
 */
package com.lanmedex.sdp.Models;

public class Roller {


    public String RollersLHS = "";
    public String DateFittedLHS = "";
    public String SMRFitted_HoursLHS = "";
    public String BrandLHS = "";
    public String DamageLHS = "";
    public String RollersRHS ="";
    public String DateFittedRHS = "";
    public String SMRFitted_HoursRHS = "";
    public String BrandRHS = "";
    public String DamageRHS = "";
    public String RollerType ="";

    public String Roller = "";

}
