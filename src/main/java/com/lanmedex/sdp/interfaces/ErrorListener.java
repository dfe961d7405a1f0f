/*
 * Single callback that reports an error as a title and a message string.
 */
package com.lanmedex.sdp.interfaces;

public interface ErrorListener {
    void onErrorOccurred(String title,String message);
}
