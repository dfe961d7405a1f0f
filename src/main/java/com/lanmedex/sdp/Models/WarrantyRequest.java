/*
 * Request body carrying the warranty data as one JSON string, empty by default.
 */
package com.lanmedex.sdp.Models;

public class WarrantyRequest {

    public String WarrantyJSON = "";
}
