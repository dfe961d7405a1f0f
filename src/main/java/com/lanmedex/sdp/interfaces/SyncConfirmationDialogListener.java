/*
 * Shows a sync confirmation built from a title, notification text, sync text and a button label.
 */
package com.lanmedex.sdp.interfaces;

public interface SyncConfirmationDialogListener {
    void showSyncConfirmationMessage(String title,String notificationMsg,String syncMsg,String syncBtnText);

}
