/*
 * Holds one delivery-load photo record tied to a job and question; all twelve fields, including
 * the dates and Active, are strings that start empty.
 */
package com.lanmedex.sdp.Models.cusp;

public class CUSPDeliveryLoadDetailsPhotosVM {

    public String ID = "", JobID = "", QuestionID = "", DeliveryLoadDescription = "", DeliveryLoadImage = "", ImageName = "",
            Path = "", ExteriorPath = "", ReducedEncoded_DeliveryLoadImage = "", CreatedDate = "", ModifiedDate = "", Active = "";
}
