/*
 * Dialog hooks: show an error from a Throwable, show a two-string message, or show and dismiss a
 * spinner.
 */
package com.lanmedex.sdp.interfaces;

public interface CustomDialogActionListener {
    void showErrorDialog(Throwable error);
    void showMessageDialog(String requiredMessage,String message);
    void showSpinnerDialog();
    void dismissSpinnerDialog();
}
