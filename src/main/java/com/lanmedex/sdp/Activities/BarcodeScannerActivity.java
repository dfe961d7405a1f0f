/*
 * Starts the camera app with a fixed output file in the app's external pictures folder and waits
 * for the photo. When the photo comes back, ZXing reads a barcode from it. If one is found, the
 * escaped text goes out as a local broadcast carrying a setBarcodeValue JavaScript call, and then
 * the activity closes. onCreate launches the capture only on a fresh start, and onActivityResult
 * decodes the same file, so both depend on photoFile pointing at one path. decode turns every
 * failure into null, and then nothing is broadcast.
 */
package com.lanmedex.sdp.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.DefaultValues;

import java.io.File;

/**
 * Takes a picture with the device's camera app, decodes the barcode in it and hands the value to
 * the page that asked for it, through the web view JS-call broadcast.
 */
public class BarcodeScannerActivity extends AppCompatActivity {
    private static final String TAG = BarcodeScannerActivity.class.getSimpleName();

    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path is rebuilt on every create, including when the activity is recreated while the
        // camera app is in front, so onActivityResult reads the file the camera wrote.
        photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "barcode.jpg");
        // A restored state means the capture request is already out, and launching again would
        // open a second camera.
        if (savedInstanceState != null) {
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app to answer, the activity closes at once and no broadcast is sent.
        if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
            finish();
            return;
        }
        // The pictures folder may not exist yet, and the camera app cannot write into a missing
        // directory.
        photoFile.getParentFile().mkdirs();
        Uri photoURI = FileProvider.getUriForFile(this, "com.lanmedex.komserv.fileprovider", photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        // The write grant lets the camera app store the photo through the content Uri instead of a
        // raw path.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(takePictureIntent, DefaultValues.CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or any other request code skips decoding but still reaches finish
        // below.
        if (requestCode == DefaultValues.CAMERA_REQUEST && resultCode == RESULT_OK) {
            String barcode = decode(photoFile);
            if (barcode != null) {
                BroadcastUtils.sendDashboardWebViewCallJsFunctionBroadcast(this,
                        "javascript: setBarcodeValue('" + Common.escapeMetaCharacters(barcode) + "');");
            }
        }
        // Finishing runs for every result, so this screen never stays open after the camera
        // returns.
        finish();
    }

    /** The text of the barcode in the picture, or null when there is none. */
    static String decode(File picture) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(picture.getAbsolutePath());
            if (bitmap == null) {
                return null;
            }
            // One ARGB int per pixel, read row by row with the bitmap width as stride, which is
            // the layout RGBLuminanceSource expects; a 4000 by 3000 photo needs 12,000,000 ints.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Throwable e) {
            Log.d(TAG, "decode: no barcode found: " + ExceptionHandler.getExceptionString(e));
            return null;
        }
    }
}
