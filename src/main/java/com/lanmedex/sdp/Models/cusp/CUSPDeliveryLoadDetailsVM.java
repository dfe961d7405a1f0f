/*
 * Links a job to one delivery load details entry; all six fields are strings that start empty.
 */
package com.lanmedex.sdp.Models.cusp;

public class CUSPDeliveryLoadDetailsVM {

    public String ID = "", JobID = "", DeliveryLoadDetailsID = "", CreatedDate = "", ModifiedDate = "", Active = "";
}
