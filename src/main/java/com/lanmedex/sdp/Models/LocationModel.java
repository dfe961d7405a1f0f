/*
 * Location sample that Gson maps to JSON through the @SerializedName keys; platform, app version
 * and provider start with fixed literal defaults.
 */
package com.lanmedex.sdp.Models;

import com.google.gson.annotations.SerializedName;

public class LocationModel {


    @SerializedName("Id")
    public String Id;

    @SerializedName("userId")
    public String userId;

    @SerializedName("latlng")
    public String latLong;

    @SerializedName("connectionStatus")
    public String connectionStatus;

    @SerializedName("createdDate")
    public String createdDate;

    @SerializedName("platform")
    public String platform = "Android";

    @SerializedName("appVersion")
    public String appVersion = "17.0.0";

    /**
     * The JSON key is spelled differently from the field; Gson uses the annotation's key, so
     * renaming the field does not change it.
     */
    @SerializedName("providor")
    public String provider = "Gps";


}
