/*
 * Requests a camera capture for a named module, or a gallery pick that is single or multiple.
 */
package com.lanmedex.sdp.interfaces;

public interface OnTakeImage {
    void onTakeCamera(String module);
    void onTakeGallery(boolean isMultiple);
}
