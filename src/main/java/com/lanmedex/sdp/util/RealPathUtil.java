package com.lanmedex.sdp.util;

import android.content.Context;
import android.net.Uri;

import com.ipaulpro.afilechooser.utils.FileUtils;

/**
 * Turns a picked file's Uri (file://, or content:// from the documents, media or downloads
 * providers) into a file-system path; null when the Uri has none.
 */
public class RealPathUtil {

    public static String getRealPath(Context context, Uri uri) {
        return FileUtils.getPath(context, uri);
    }
}
