/*
 * Holds one sign-off: signer details, a signature, image data and a type. Its several parent id
 * fields let the same type serve each form that keeps a sign-off list, and none of these fields is
 * checked here.
 */
package com.lanmedex.sdp.Models.cusp;

import java.util.ArrayList;

public class SignOffVM {

    public String ID = "", RIId = "", PDIFId = "", JSEAId = "", CRId = "", FIRId = "", T5Id = "";
    public String Name = "", Position = "", Employer = "", Signature = "";
    public ArrayList<String> Image_ReducedEncoded = new ArrayList<>();
    public String Image = "", Date = "", Signoff_Type = "";
}
