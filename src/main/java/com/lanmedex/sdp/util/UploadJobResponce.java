/*
 * Holds an upload response's ID and Message, mapped by Gson from matching JSON keys.
 */
package com.lanmedex.sdp.util;

import com.google.gson.annotations.SerializedName;

public class UploadJobResponce {
	@SerializedName("ID")
	public int ID = 0;
	@SerializedName("Message")
	public String Message = "";
}
