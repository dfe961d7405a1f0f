/*
 * Holds one user metadata key and value with their IDs, plus name and email.
 */
package com.lanmedex.sdp.Models;

public class OfflineUser {

    public String MetaKey;
    public String Value;
    public int MetaID;
    public int UserID;


    // Users properties

    public String userName;
    public String userEmail;

}
