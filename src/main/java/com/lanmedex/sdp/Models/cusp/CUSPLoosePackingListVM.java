/*
 * Holds one loose packing list entry with its comment and image data. TransportBookingVM,
 * ReceivingInspectionVM and PDIFinalInspection each keep a list of these.
 */
package com.lanmedex.sdp.Models.cusp;

import java.util.ArrayList;

public class CUSPLoosePackingListVM {

    public String ID = "", JobID = "", FormId = "", QuestionID = "", Comment = "", Image = "", ImageName = "";
    /**
     * Starts as an empty list, so callers can add entries without creating it first.
     */
    public ArrayList<String> Image_ReducedEncoded = new ArrayList<>();
    public String Path = "", ExteriorPath = "";
    public String LoosePackingListItem = "", PackingListID = "";
}
