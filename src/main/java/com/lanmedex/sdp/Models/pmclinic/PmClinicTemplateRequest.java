/*
 * Builds a Gson request body: a user id and a list of template Id and TimeStamp pairs, whose keys
 * match those in PmClinicTemplateSummary.
 */
package com.lanmedex.sdp.Models.pmclinic;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PmClinicTemplateRequest {
    @SerializedName("UserId")
    public String userId;
    @SerializedName("TemplateDates")
    public ArrayList<TemplateDates> templateDates;

    /**
     * Has only the three-argument constructor, so building an entry in code requires an id and a
     * timestamp.
     */
    public static class TemplateDates {
        @SerializedName("Id")
        public String Id;
        @SerializedName("TimeStamp")
        public String TimeStamp;

        // The third argument is accepted but not stored.
        public TemplateDates(String id, String updatedDate, String unused) {
            Id = id ;
            TimeStamp = updatedDate;
        }
    }
}
