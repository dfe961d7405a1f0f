/*
 * Plays the device side of the jobs a page hands off: a camera app, the gallery and file pickers,
 * the media store and the barcode scanner's camera. Each test signs in and calls a bridge method,
 * then uses started to wait for the intent the activity launched for a result, writes or picks the
 * answer and feeds it back with receiveResult. The page is then checked through its last
 * javascript: URL and the bridge's getters. The helpers write real JPEGs tagged with an EXIF
 * orientation, so the size checks catch both scaling and rotation. MediaProvider's static path is
 * the state a test sets before a content Uri is resolved.
 */
package com.lanmedex.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanmedex.sdp.Activities.BarcodeScannerActivity;
import com.lanmedex.sdp.Activities.DashboardActivity;
import com.lanmedex.sdp.Activities.OnlineUrlLoadActivity;
import com.lanmedex.sdp.JavaScript.JavaScriptInterface;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.RealPathUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

import javax.imageio.ImageIO;

/**
 * The jobs a page hands to the device (camera, gallery, file chooser, barcode scanner). The test
 * plays the device: its camera writes where the app asked, its pickers answer with a Uri.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    @Test
    public void takePhotoFromDashboardAndOnlineScreen() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        // A camera app is registered for the capture intent before the page asks for a photo.
        installCamera(dashboard);
        JavaScriptInterface bridge = AppRun.bridge(dashboard);

        bridge.takeImage("Job7");
        // Worked size: 2048x1536 halves to 1024x768, a second halving would make 384 < 512 so it
        // stops there, and ROTATE_90 swaps the sides to give 768x1024.
        File photo = shoot(dashboard, 2048, 1536, ExifInterface.ORIENTATION_ROTATE_90);
        assertEquals("javascript: setImage('camera');", AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));
        assertSize("768x1024", bridge.getImageBase64Value());
        // The shot is also expected in the pictures folder, under the job name passed to
        // takeImage.
        assertTrue(new File(SdCardFilePaths.DEFAULT_ANDROID_PICTURES_DIRECTORY + "/Komserv/Job7/" + photo.getName()).exists());

        // The page keeps the picture with the job and reads it back.
        bridge.saveImageToDevise(bridge.getImageBase64Value(), "Photos/Job7", "p1.jpg");
        // isFileExist answers with the string "1". getListFiles ends each name with a comma and
        // gives an empty string for a folder that was never written.
        assertEquals("1", bridge.isFileExist("Photos/Job7/p1.jpg"));
        assertEquals("p1.jpg,", bridge.getListFiles("Photos/Job7"));
        assertEquals("", bridge.getListFiles("Photos/Job8"));
        assertSize("768x1024", bridge.readImageFromDevice("Photos/Job7/p1.jpg"));
        // createTempImageFile takes a data URL and returns a path, and getBase64FromPath reads
        // that path back at the same size.
        String temp = bridge.createTempImageFile("data:image/png;base64," + bridge.getImageBase64Value());
        assertSize("768x1024", bridge.getBase64FromPath(temp));

        // The online screen has its own bridge on its own WebView and loads its answers into
        // wv_dashboard_supervisor.
        OnlineUrlLoadActivity online = openOnlineScreen(bridge, dashboard);
        onlineBridge(online).takeImage();
        // 600x400 is never halved because 300 < 512, and ROTATE_270 swaps the sides to 400x600.
        shoot(online, 600, 400, ExifInterface.ORIENTATION_ROTATE_270);
        assertEquals("javascript: setImage('camera');", AppRun.lastLoadedUrl(online, R.id.wv_dashboard_supervisor));
        assertSize("400x600", onlineBridge(online).getImageBase64Value());
    }

    @Test
    public void pickOneOrSeveralImagesFromTheGallery() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        JavaScriptInterface bridge = AppRun.bridge(dashboard);
        File one = picture(new File(SdCardFilePaths.DEFAULT_ANDROID_PICTURES_DIRECTORY, "a.jpg"), 1200, 900, ExifInterface.ORIENTATION_NORMAL);
        File two = picture(new File(SdCardFilePaths.DEFAULT_ANDROID_PICTURES_DIRECTORY, "b.jpg"), 900, 600, ExifInterface.ORIENTATION_NORMAL);
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        MediaProvider.path = one.getPath();

        bridge.uploadSingleImageFromGallery();
        Intent picker = started(dashboard);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The extra is read with a default of true, so the check fails unless the app sets it to
        // false.
        assertFalse(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        // The image is read from the path the provider returns. That file is 1200x900 and stays
        // 1200x900, since halving would give 450 < 512.
        shadowOf(dashboard).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/12")));
        assertEquals("javascript: setImage('gallery');", AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));
        assertSize("1200x900", bridge.getImageBase64Value());

        bridge.uploadImageFromGallery();
        picker = started(dashboard);
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Several picks arrive as ClipData rather than as data, and getImageBase64Value then holds
        // a JSON array of base64 strings in pick order.
        shadowOf(dashboard).receiveResult(picker, Activity.RESULT_OK, picked(Uri.fromFile(one), Uri.fromFile(two)));
        assertEquals("javascript: setImage('gallery');", AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));
        JSONArray images = new JSONArray(bridge.getImageBase64Value());
        assertEquals(2, images.length());
        assertSize("900x600", images.getString(1));
    }

    @Test
    public void attachFilesThroughTheChooser() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        JavaScriptInterface bridge = AppRun.bridge(dashboard);
        String manual = SdCardFilePaths.DEFAULT_ANDROID_DOWNLOADS_DIRECTORY + "/manual.pdf";

        bridge.openFileManager();
        Intent chooser = started(dashboard);
        // openFileManager starts a chooser that wraps the GET_CONTENT intent, so the action is
        // read from its EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A document on the primary external-storage volume resolves to the downloads path, which
        // reaches the page escaped by Common.escapeMetaCharacters.
        shadowOf(dashboard).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/manual.pdf")));
        assertEquals("javascript: setDocumentPathtoHtml('" + Common.escapeMetaCharacters(manual) + "');", AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));

        bridge.openFileManagerForMultipleFiles();
        chooser = started(dashboard);
        shadowOf(dashboard).receiveResult(chooser, Activity.RESULT_OK, picked(Uri.parse("file:///sdcard/a.txt"), Uri.parse("file:///sdcard/b.txt")));
        // With several files, only the last path reaches the page, and its dot is preceded by a
        // backslash.
        assertEquals("javascript: setDocumentPathtoHtml('/sdcard/b\\.txt');", AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));

        OnlineUrlLoadActivity online = openOnlineScreen(bridge, dashboard);
        onlineBridge(online).openFileManager();
        chooser = started(online);
        // The online screen is answered with a plain file Uri and gets the same escaped path.
        shadowOf(online).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(manual))));
        assertEquals("javascript: setDocumentPathtoHtml('" + Common.escapeMetaCharacters(manual) + "');", AppRun.lastLoadedUrl(online, R.id.wv_dashboard_supervisor));
    }

    @Test
    public void scanBarcodeForDashboardAndOnlineScreen() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        installCamera(dashboard);
        JavaScriptInterface bridge = AppRun.bridge(dashboard);

        bridge.startCameraBarcodeScanner();
        // The scanner opens as its own activity over the dashboard, and the hyphen in the code
        // reaches the page preceded by a backslash.
        scanCode(AppRun.open(dashboard, BarcodeScannerActivity.class), "SN-4711");
        assertEquals("javascript: setBarcodeValue('SN\\-4711');", AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));

        OnlineUrlLoadActivity online = openOnlineScreen(bridge, dashboard);
        onlineBridge(online).startCameraBarcodeScanner();
        scanCode(AppRun.open(online, BarcodeScannerActivity.class), "PIN0001");
        assertEquals("javascript: setBarcodeValue('PIN0001');", AppRun.lastLoadedUrl(online, R.id.wv_dashboard_supervisor));
        // A scan made for the online screen leaves the dashboard's last URL as it was.
        assertEquals("javascript: setBarcodeValue('SN\\-4711');", AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));
    }

    /** Pictures are halved while both sides stay at least 512 px, then turned upright by their EXIF orientation. */
    @Test
    public void imagesAreScaledAndTurnedUpright() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        JavaScriptInterface bridge = AppRun.bridge(dashboard);
        int[][] pictures = {{1024, 1024, ExifInterface.ORIENTATION_NORMAL}, {1000, 3000, ExifInterface.ORIENTATION_NORMAL},
                {1100, 800, ExifInterface.ORIENTATION_ROTATE_180}, {1100, 800, ExifInterface.ORIENTATION_ROTATE_270}};
        // Traced: 1024x1024 halves once to 512x512, since a second halving gives 256. 1000x3000 is
        // not halved, since 500 < 512. 1100x800 would halve to 400, so it keeps its size;
        // ROTATE_180 leaves the sides in place while ROTATE_270 swaps them to 800x1100.
        String[] expected = {"512x512", "1000x3000", "1100x800", "800x1100"};
        Uri[] picked = new Uri[pictures.length];
        for (int i = 0; i < pictures.length; i++) {
            File file = new File(SdCardFilePaths.DEFAULT_ANDROID_PICTURES_DIRECTORY, i + ".jpg");
            picked[i] = Uri.fromFile(picture(file, pictures[i][0], pictures[i][1], pictures[i][2]));
        }

        bridge.uploadImageFromGallery();
        // All four files go into one multiple pick, so each expected size lines up with its index
        // in the returned array.
        shadowOf(dashboard).receiveResult(started(dashboard), Activity.RESULT_OK, picked(picked));
        JSONArray images = new JSONArray(bridge.getImageBase64Value());
        assertEquals(expected.length, images.length());
        for (int i = 0; i < expected.length; i++) {
            assertSize(expected[i], images.getString(i));
        }
    }

    @Test
    public void pickedUrisTurnIntoPaths() {
        AppRun.device();
        android.content.Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        MediaProvider.path = "/sdcard/DCIM/c.jpg";
        String root = android.os.Environment.getExternalStorageDirectory().getPath();

        // A file Uri gives back its path unchanged.
        assertEquals("/sdcard/x.pdf", RealPathUtil.getRealPath(context, Uri.parse("file:///sdcard/x.pdf")));
        // A document on the primary volume maps to the external storage root plus the part after
        // "primary:".
        assertEquals(root + "/Download/x.pdf", RealPathUtil.getRealPath(context,
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/x.pdf")));
        // A document on any volume other than primary gives null.
        assertNull(RealPathUtil.getRealPath(context,
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "1A2B-3C4D:x.pdf")));
        // A media document id such as image:12 and a plain media-store Uri both resolve through
        // MediaProvider's _data column.
        assertEquals("/sdcard/DCIM/c.jpg", RealPathUtil.getRealPath(context,
                DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:12")));
        assertEquals("/sdcard/DCIM/c.jpg", RealPathUtil.getRealPath(context, Uri.parse("content://media/external/images/media/12")));
        // An unknown provider authority and an https Uri both give null.
        assertNull(RealPathUtil.getRealPath(context, Uri.parse("content://com.example.cloud/doc/1")));
        assertNull(RealPathUtil.getRealPath(context, Uri.parse("https://files.example/x.pdf")));
    }

    /** The device's media store: every row it is asked for has the picture's path in _data. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so a test can set it without holding the provider instance that Robolectric
         * builds.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection, selection and Uri are ignored: every query returns one row whose _data
            // column is the current path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Adds a resolvable activity for ACTION_IMAGE_CAPTURE to the shadow package manager so the
     * capture intent finds an app.
     */
    private static void installCamera(Activity activity) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** A picker's answer with several items. */
    private static Intent picked(Uri... uris) {
        // The first Uri starts the ClipData with an empty label and the rest are added as items,
        // so at least one Uri must be given or uris[0] throws.
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        Intent answer = new Intent();
        answer.setClipData(clip);
        return answer;
    }

    private static Intent started(Activity activity) {
        // Polls until the activity has started something for a result, then takes that intent off
        // the queue, so each call uses up one launch.
        AppRun.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** The camera app: writes the picture where the app's FileProvider Uri points and answers OK. */
    private static File shoot(Activity activity, int width, int height, int orientation) throws Exception {
        Intent camera = started(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture is written at the output Uri the app chose, and RESULT_OK is sent back with
        // a null data intent.
        File file = fileOf(activity, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        picture(file, width, height, orientation);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        return file;
    }

    private static void scanCode(BarcodeScannerActivity scanner, String code) throws Exception {
        Intent camera = started(scanner);
        // The code is drawn as a 240x240 QR matrix, with set modules black and the rest white, and
        // saved as a JPEG at the scanner's output path.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ImageIO.write(image, "jpg", fileOf(scanner, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, null);
        // The scanner is expected to finish after a successful read, leaving the page's URL as the
        // result.
        assertTrue(scanner.isFinishing());
    }

    /** The file behind the app's FileProvider Uri (its external_files root). */
    private static File fileOf(Activity activity, Uri uri) {
        // The Uri must use the app's file provider authority and its external_files root. The rest
        // of the path is taken relative to getExternalFilesDir(null); for example,
        // /external_files/Pictures/x.jpg maps to Pictures/x.jpg there.
        assertEquals("com.lanmedex.komserv.fileprovider", uri.getAuthority());
        assertEquals("external_files", uri.getPathSegments().get(0));
        return new File(activity.getExternalFilesDir(null), uri.getPath().substring("/external_files/".length()));
    }

    private static File picture(File file, int width, int height, int orientation) throws Exception {
        // Parent folders are created first, because targets such as a job folder under Pictures
        // may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An empty ARGB bitmap of the requested size is saved as a JPEG at quality 90; only
            // its dimensions matter to the checks.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation is written into the EXIF afterwards and the pixels stay as drawn, so any
        // swap of width and height in the results comes from the app reading this tag.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    private static void assertSize(String size, String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // requireNonNull fails the test when the decoded bytes are not an image. The size is then
        // compared as WIDTHxHEIGHT.
        Bitmap image = Objects.requireNonNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        assertEquals(size, image.getWidth() + "x" + image.getHeight());
    }

    private static OnlineUrlLoadActivity openOnlineScreen(JavaScriptInterface bridge, DashboardActivity dashboard) {
        // The online screen is reached by asking the bridge to load the asset management page
        // under its web URL.
        bridge.loadSupervisorDasboard(bridge.getWebUrl() + "AssetManagement/Index");
        return AppRun.open(dashboard, OnlineUrlLoadActivity.class);
    }

    private static JavaScriptInterface onlineBridge(OnlineUrlLoadActivity online) {
        // The page's bridge is the object registered on that WebView under the name
        // AndroidFunction.
        return (JavaScriptInterface) shadowOf((android.webkit.WebView) online.findViewById(R.id.wv_dashboard_supervisor))
                .getJavascriptInterface("AndroidFunction");
    }
}
