/*
 * Holds one packing list item for a job, with its check state, category, status and size figures,
 * all kept as strings that start empty.
 */
package com.lanmedex.sdp.Models.cusp;

public class CUSPPackingListVM {

    public String ID = "", JobID = "";
    public String PackingListID = "";
    public String Comment = "";
    /**
     * Starts empty like the other fields but as its own String object, so test it with equals or
     * isEmpty rather than ==.
     */
    public String Photo = new String();
    public String CreatedDate = "", ModifiedDate = "";

    public String IsChecked = "";
    public String PackingListCategory = "", PackingListItemStatus = "", Description = "";

    public String Length = "";
    public String Width = "";
    public String Height = "";
    public String M3 = "";
    public String GW = "";
}
