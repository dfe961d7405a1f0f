/*
 * Gson-mapped request body that lists template timestamps under the JSON key Templates.
 */
package com.lanmedex.sdp.Models.inspectionform;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Data for updating template dates
 */
public class InspectionFormTemplateRequest {
    public static class TemplateDates {
        /**
         * Maps the JSON key Timestamp to this differently cased field.
         */
        @SerializedName("Timestamp")
        public String TimeStamp;

        public TemplateDates(String pTimeStamp) {
            TimeStamp = pTimeStamp;
        }
    }

    @SerializedName("Templates")
    public ArrayList<TemplateDates> templateDates;
}
