/*
 * Gson-mapped reply whose JSON Templates array is read into templateSummaries, which stays null if
 * the key is absent.
 */
package com.lanmedex.sdp.Models.inspectionform;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Information returned regarding new templates
 */
public class InspectionFormTemplateResponse {
    @SerializedName("Templates")
    public ArrayList<InspectionFormTemplateSummary> templateSummaries;
}
