/*
 * Wraps a single public string that starts as empty, not null.
 */
package com.lanmedex.sdp.Models;

public class ConditionReportComments {
    public String ConditionReportCSJSON = "";
}
