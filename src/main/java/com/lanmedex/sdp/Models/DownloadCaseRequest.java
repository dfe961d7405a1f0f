/*
 * Holds one public string field, starting empty rather than null.
 */
package com.lanmedex.sdp.Models;

public class DownloadCaseRequest {
    public String BranchesList = "";
}
