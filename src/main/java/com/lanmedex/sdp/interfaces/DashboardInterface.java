/*
 * Host-side dashboard actions: toggle screenshot blocking, read or set a from-login flag, call or
 * text a contact number, and go back.
 */
package com.lanmedex.sdp.interfaces;

public interface DashboardInterface {
    void disableTakingScreenshot();
    void enableTakingScreenshot();
    boolean getIsNavigatedFromLogin();
    void setIsNavigatedFromLogin(boolean isFromLogin);
    void callCustomer(String contactNumber);
    void smsCustomer(String contactNumber);
    void backButton();
}
