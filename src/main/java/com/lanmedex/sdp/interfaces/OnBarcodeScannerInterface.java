/*
 * Single hook that asks the implementer to start a camera-based barcode scan.
 */
package com.lanmedex.sdp.interfaces;

public interface OnBarcodeScannerInterface {
    void startCameraBarcodeScanner();
}
