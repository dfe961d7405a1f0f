// Stand-in for the aFileChooser library's FileUtils (not served by any registry), written from its
// callers: the "pick a file" intent, and turning a picked Uri into a file path. getPath handles file://
// Uris, external-storage and media documents, and otherwise asks the content provider for the "_data"
// column; it returns null when the Uri cannot be resolved to a path.
package com.ipaulpro.afilechooser.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FileUtils {

    public static Intent createGetContentIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
    }

    public static boolean isLocal(String url) {
        return url != null && !url.startsWith("http://") && !url.startsWith("https://");
    }

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        try {
            Uri table = uri;
            String selection = null;
            String[] selectionArgs = null;
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String[] id = DocumentsContract.getDocumentId(uri).split(":", 2);
                return "primary".equalsIgnoreCase(id[0]) && id.length == 2
                        ? Environment.getExternalStorageDirectory() + "/" + id[1] : null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                table = MediaStore.Files.getContentUri("external");
                selection = "_id=?";
                selectionArgs = new String[]{DocumentsContract.getDocumentId(uri).split(":", 2)[1]};
            }
            try (Cursor cursor = context.getContentResolver()
                    .query(table, new String[]{"_data"}, selection, selectionArgs, null)) {
                return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        } catch (RuntimeException e) {
            return null;
        }
    }
}
