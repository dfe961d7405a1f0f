/*
 * Holds a physical name, file name and MIME type, set together by its only constructor.
 */
package com.lanmedex.sdp.Models;

public class Token {

    public String PhysicalName = "";
    public String FileName = "";

    public String MimeType = "";

    public Token(String physicalName, String fileName, String mimeType) {

        PhysicalName = physicalName;
        FileName = fileName;
        MimeType = mimeType;

    }


}
