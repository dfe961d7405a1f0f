/*
 * Wraps a single public string field that starts out empty.
 */
package com.lanmedex.sdp.Models;

public class JseaRequest {
    public String JSEAJSON = "";
}
