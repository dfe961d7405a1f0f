/*
 * Carries a single public string field that defaults to empty.
 */
package com.lanmedex.sdp.Models;

public class DeleteRequest {
    public String JobsFolders = "";
}
