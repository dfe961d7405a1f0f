/*
 * Dialog contract with a confirmation that takes a title and positive and negative texts, plus
 * three showMessageDialog overloads taking one, two or three strings.
 */
package com.lanmedex.sdp.interfaces;

public interface MessageDialog {
    void showConfirmationMessage(String title,String negativeNotification,String positiveNotification,String negativeMsg);
    void showMessageDialog(String message);
    void showMessageDialog(String title,String requiredMessage, String message);
    void showMessageDialog(String title,String requiredMessage);
}
