/*
 * One chart entry: start and end are strings, and hours per day are held twice, as text and as a
 * double, with nothing keeping them in step.
 */
package com.lanmedex.sdp.Models;

public class GraphData {
    public String title;
    public String content;
    public String start;
    public String end;
    public String className;
    public String GDGroup;
    public String type;
    public int OverlapCount;
    public String s_TotalHoursPerDay;
    public double d_TotalHoursPerDay;
    public long RowID;

    public boolean IsOverNight = false;

    public boolean InvalidCase = false;
}
