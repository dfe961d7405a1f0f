/*
 * Plain holder for one attachment record on a job, with every field a public string that starts
 * empty.
 */
package com.lanmedex.sdp.Models.cusp;

public class CUSPAttachmentsVM {

    public String ID = "", JobID = "", Maker = "", Model = "", Attachment = "", GETType = "", SerialNo = "";
    public String CreatedDate = "", ModifiedDate = "";

    public String SerialImage = "";
    public String AttachmentImage = "";
}
