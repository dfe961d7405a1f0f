package com.lanmedex.sdp.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Keys missing from a response keep these defaults, e.g. the Message-only response leaves
 * ResponseID 0 and isTimeSheet false.
 */
public class UploadExceptionResponce {

    /*
    Upload response exception parser, for responses such as:

    [{'ResponseID':0,'isTimeSheet':true}]
    [{'ResponseID':0,'Jobs':0}]
    [{'ResponseID':1,'Jobs':0,'isTimeSheet':false}]
    [{'ResponseID':-4,'Jobs':0,'isTimeSheet':false}]
    [{'Jobs':0,'Message':'Objects not created by constructor'}]
     */

    @SerializedName("ResponseID")
    public int ResponseID = 0;

    @SerializedName("Jobs")
    public int Jobs = 0;
    @SerializedName("isTimeSheet")
    public boolean isTimeSheet = false;
    @SerializedName("Message")
    public String Message = "";

}
