/*
 * Holds one signature entry; every field is a String starting at "", Date and Image included.
 */
package com.lanmedex.sdp.Models.hse;

public class SignOff {
    public String Name = "";
    public String Position = "";
    public String Employer = "";
    public String Date = "";
    public String Image = "";
    public String Type = "";
    public String Signoff_Type = "";
}
