/*
 * Requests opening a file manager, either for a single pick or with multiple selection.
 */
package com.lanmedex.sdp.interfaces;

public interface OnFileChooser {
    void onOpenFileManagerWithSelectMultiple();
    void onOpenFileManager();
}
