/*
 * Request body carrying T5Json as a single string, empty by default.
 */
package com.lanmedex.sdp.Models;

public class TakeFiveRequest {

    public String T5Json = "";


}
