/*
 * Holds one roster pattern as a mutable bean. It has an int ID, a user string, two swing blocks
 * (each with shift, days on, days off, start time and duration), a start date, several
 * end-condition fields, a recurrence value and three day-off fields. Every field is private and is
 * reached only through its getter and setter pair. Each setter stores its argument as given, with
 * no parsing or checks, so nulls, empty strings and malformed values pass straight through.
 */
package com.lanmedex.sdp.Models.techcalendar;

public class RosterPatternModel {
    /**
     * This is a primitive int, so a new instance reads 0 here until setID is called; every other
     * field is a String and reads null until set.
     */
    private int ID;
    private String RosterPatternUser;
    /**
     * Day counts are kept as text, so "7" and "07" are different values here, and any arithmetic
     * on days on or off needs parsing by the caller.
     */
    private String Swing1_Shift;
    private String Swing1_DaysOn;
    private String Swing1_DaysOff;
    /**
     * The second swing block mirrors the first field for field; nothing links the two, so setting
     * one never changes the other.
     */
    private String Swing2_Shift;
    private String Swing2_DaysOn;
    private String Swing2_DaysOff;
    /**
     * Start times and durations are free text, and this class enforces no format on them.
     */
    private String Swing1_StartTime;
    private String Swing1_Duration;
    private String Swing2_StartTime;
    private String Swing2_Duration;
    private String StartDate;
    /**
     * EndBy, EndDate, EndAfter, EndAfterSwings and NoEndDate are stored independently; the class
     * lets several be set at once and does not decide which one wins.
     */
    private String EndBy;
    private String EndDate;
    private String EndAfter;
    private String EndAfterSwings;
    private String NoEndDate;
    private String RosterDayOffWeeks;
    private String RosterDayOffDates;
    private String Recurrence;
    private String RosterDayOffDays;

    public int getID() {
        return ID;
    }

    /**
     * The parameter shadows the field here, so the this qualifier is required; without it the line
     * would assign the parameter to itself and leave ID unchanged.
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    public String getRosterPatternUser() {
        return RosterPatternUser;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so no this
     * qualifier is needed; giving the parameter the field's exact name would turn this line into a
     * self-assignment.
     */
    public void setRosterPatternUser(String rosterPatternUser) {
        RosterPatternUser = rosterPatternUser;
    }

    public String getSwing1_Shift() {
        return Swing1_Shift;
    }

    public void setSwing1_Shift(String swing1_Shift) {
        Swing1_Shift = swing1_Shift;
    }

    public String getSwing1_DaysOn() {
        return Swing1_DaysOn;
    }

    public void setSwing1_DaysOn(String swing1_DaysOn) {
        Swing1_DaysOn = swing1_DaysOn;
    }

    public String getSwing1_DaysOff() {
        return Swing1_DaysOff;
    }

    public void setSwing1_DaysOff(String swing1_DaysOff) {
        Swing1_DaysOff = swing1_DaysOff;
    }

    public String getSwing2_Shift() {
        return Swing2_Shift;
    }

    public void setSwing2_Shift(String swing2_Shift) {
        Swing2_Shift = swing2_Shift;
    }

    public String getSwing2_DaysOn() {
        return Swing2_DaysOn;
    }

    public void setSwing2_DaysOn(String swing2_DaysOn) {
        Swing2_DaysOn = swing2_DaysOn;
    }

    public String getSwing2_DaysOff() {
        return Swing2_DaysOff;
    }

    public void setSwing2_DaysOff(String swing2_DaysOff) {
        Swing2_DaysOff = swing2_DaysOff;
    }

    public String getSwing1_StartTime() {
        return Swing1_StartTime;
    }

    public void setSwing1_StartTime(String swing1_StartTime) {
        Swing1_StartTime = swing1_StartTime;
    }

    public String getSwing1_Duration() {
        return Swing1_Duration;
    }

    public void setSwing1_Duration(String swing1_Duration) {
        Swing1_Duration = swing1_Duration;
    }

    public String getSwing2_StartTime() {
        return Swing2_StartTime;
    }

    public void setSwing2_StartTime(String swing2_StartTime) {
        Swing2_StartTime = swing2_StartTime;
    }

    public String getSwing2_Duration() {
        return Swing2_Duration;
    }

    public void setSwing2_Duration(String swing2_Duration) {
        Swing2_Duration = swing2_Duration;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndBy() {
        return EndBy;
    }

    public void setEndBy(String endBy) {
        EndBy = endBy;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getEndAfter() {
        return EndAfter;
    }

    public void setEndAfter(String endAfter) {
        EndAfter = endAfter;
    }

    public String getEndAfterSwings() {
        return EndAfterSwings;
    }

    public void setEndAfterSwings(String endAfterSwings) {
        EndAfterSwings = endAfterSwings;
    }

    public String getNoEndDate() {
        return NoEndDate;
    }

    public void setNoEndDate(String noEndDate) {
        NoEndDate = noEndDate;
    }

    public String getRosterDayOffWeeks() {
        return RosterDayOffWeeks;
    }

    public void setRosterDayOffWeeks(String rosterDayOffWeeks) {
        RosterDayOffWeeks = rosterDayOffWeeks;
    }

    public String getRosterDayOffDates() {
        return RosterDayOffDates;
    }

    public void setRosterDayOffDates(String rosterDayOffDates) {
        RosterDayOffDates = rosterDayOffDates;
    }

    public String getRecurrence() {
        return Recurrence;
    }

    public void setRecurrence(String recurrence) {
        Recurrence = recurrence;
    }

    public String getRosterDayOffDays() {
        return RosterDayOffDays;
    }

    public void setRosterDayOffDays(String rosterDayOffDays) {
        RosterDayOffDays = rosterDayOffDays;
    }
}
