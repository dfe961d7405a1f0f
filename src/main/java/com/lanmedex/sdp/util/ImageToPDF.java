/*
 * Turns bitmaps, such as a captured WebView page, into one multi-page A0 PDF on external storage.
 * saveImageToPDF drives the flow. Each bitmap is written as an image file at the storage root and
 * converted into its own one-page PDF in <folder>/pdf/. mergePDFs then collects those PDFs in
 * file-name order, and concatPDFs copies their pages into <folder>/<pdfFileName> before deleting
 * the pdf working folder. The folder name is a static field that each constructor call overwrites,
 * so the static saveBitmaptoFile uses the folder of the instance built last.
 */
package com.lanmedex.sdp.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ImageToPDF {

    /**
     * Static and shared by every instance; set by the constructor.
     */
    private static String mDestFolderName;
    private String mPdfFileName;

    public ImageToPDF(String destFolderName, String pdfFileName) {
        mDestFolderName = destFolderName;
        mPdfFileName = pdfFileName;
    }

    /**
     * method for taking screenshot
     */
    public Bitmap screenShot(View v) {
        Bitmap bm = null;
        try {

            if (((WebView) v).getScale() > 2.0f) {
                // zoom the WebView out completely
                while (((WebView) v).zoomOut());
            }
            ((WebView) v).setScrollY(0);
            ((WebView) v).setScrollX(0);

                Picture picture = ((WebView) v).capturePicture();
                bm = pictureDrawable2Bitmap((picture));

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * The bitmap takes the picture's intrinsic width and height at 4 bytes per pixel. For example,
     * 1080 Ã— 10000 needs 43,200,000 bytes. A zero size makes createBitmap throw, and screenShot
     * catches that.
     */
    static Bitmap pictureDrawable2Bitmap(Picture pd) {
        PictureDrawable pictureDrawable = new PictureDrawable(pd);
        Bitmap bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(),
                pictureDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPicture(pictureDrawable.getPicture());

        return bitmap;
    }

    /**
     * method for saving bitmap to pdf file
     */
    public void saveImageToPDF(ArrayList<Bitmap> bitmap, ArrayList<String> filePrefix) {
        try {
            try {
                File mediaFile;
                // if the file directory is not exist
                File file = new File(Environment.getExternalStorageDirectory() + "/" + mDestFolderName + "/pdf/");

                // if the file directory is not created
                if (!file.exists()) {
                    // now create the file directory
                    file.mkdirs();
                } else {// already exists
                    Log.d("error", "dir. already exists");
                }
                for (int i = 0; i < bitmap.size(); i++) {
                    mediaFile = saveWebViewAsPdf(bitmap.get(i), filePrefix.get(i));
                    convertImagestoPDF(mediaFile);
                }
                // Merges every PDF found in the pdf folder, including any left there before this
                // call.
                mergePDFs(mPdfFileName,false);// set the pdf file name to merge all pdfs
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }// method end

    /**
     * method for save webview as pdf
     */
    private File    saveWebViewAsPdf(Bitmap bmpSrc, String fileName) {

        FileOutputStream out = null;
        File mediaFile;
        try {
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            mediaFile = new File(folder, fileName + ".png");
            out = new FileOutputStream(mediaFile);
            bmpSrc.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return mediaFile;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * method for getting bitmap from view
     */
    public static Bitmap getBitmapFromView(View view) {

        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * method for saving bitmap to a file
     */
    public static void saveBitmaptoFile(Bitmap bitmap, String fileName) {
        try {
            File mediaFile;

            String filepath = Environment.getExternalStorageDirectory() + "/" + mDestFolderName + "/Report/";
            File file = new File(filepath);
            if (file.exists()) {
                mediaFile = new File(file, fileName);
                FileOutputStream out = new FileOutputStream(mediaFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * method for converting image to pdf
     */
    private void convertImagestoPDF(File fileName) {

        try {
            if (fileName.getName().contains(".png")) {
                Document pdfReport = new Document(new Rectangle(0,0,PageSize.A0.getWidth(),PageSize.A0.getHeight(),0));
                pdfReport.addAuthor("SDP");
                pdfReport.addCreationDate();
                pdfReport.addProducer();
                pdfReport.addCreator("LANMEDEX");
                pdfReport.addTitle("Job Report");
                try {
                    String imageName = fileName.getName();
                    // replace removes every ".png" in the name, not only the final extension.
                    imageName = imageName.replace(".png", "");
                    String filepath = Environment.getExternalStorageDirectory() + "/" + mDestFolderName + "/pdf/" + imageName + ".pdf";
                    PdfWriter writer = PdfWriter.getInstance(pdfReport, new FileOutputStream(filepath));
                    writer.open();
                    pdfReport.open();

                    Image image = Image.getInstance(fileName.getAbsolutePath());
                    image.scaleToFit(PageSize.A0.getWidth(), PageSize.A0.getHeight());
                    image.setAlignment(Image.MIDDLE);
                    pdfReport.add(image);
                    pdfReport.close();
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * method for merging pdf file into one
     *
     * @param newFileName the name of new pdf file
     * @param zoomOut     passed on to concatPDFs
     */
    private void mergePDFs(String newFileName, Boolean zoomOut) {
        try {
            List<InputStream> pdfs = new ArrayList<InputStream>();
            String path = Environment.getExternalStorageDirectory() + "/" + mDestFolderName + "/pdf/";
            String folderPath = Environment.getExternalStorageDirectory() + "/" + mDestFolderName + "/";

            File folder = new File(folderPath);
            if (!folder.exists())
                folder.mkdir();
            File file = new File(path);
            // listFiles is null if the folder is missing, and the resulting exception is caught.
            // The pages are merged in the order of their file names.
            File[] files = file.listFiles();
            // File sorting compares path text, so "page10.pdf" comes before "page2.pdf".
            Arrays.sort(files);
            // collect all pdf files of the folder
            for (File file2 : files) {
                if (file2.getName().contains(".pdf")) {
                    pdfs.add(new FileInputStream(file2.getAbsolutePath()));
                }
            }// end for loop


            // Creates <folder>/Report, which saveBitmaptoFile needs before it writes anything.
            File mediaCustomerFile = new File(folderPath + "/Report");

            if (!mediaCustomerFile.exists())
                mediaCustomerFile.mkdirs();

            OutputStream output = new FileOutputStream(folderPath + newFileName);

            concatPDFs(pdfs, output, true,zoomOut);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * method for concatenate pdf files as streams
     */
    private void concatPDFs(List<InputStream> streamOfPDFFiles, OutputStream outputStream, boolean paginate, Boolean zoomOut) {
        Document document = new Document(new Rectangle(0,0,PageSize.A0.getWidth(),PageSize.A0.getHeight(),0));
        try {
            List<InputStream> pdfs = streamOfPDFFiles;
            List<PdfReader> readers = new ArrayList<PdfReader>();
            Iterator<InputStream> iteratorPDFs = pdfs.iterator();

            while (iteratorPDFs.hasNext()) // Create Pdf reader objects for file
            {
                InputStream pdf = iteratorPDFs.next();
                PdfReader pdfReader = new PdfReader(pdf);
                readers.add(pdfReader);
            }

            PdfWriter writer = PdfWriter.getInstance(document, outputStream);

            document.open();
            BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA,
                    BaseFont.CP1252, false);
            PdfContentByte cb = writer.getDirectContent(); // Holds the PDF
            // data

            PdfImportedPage page;
            PdfStamper stamper = null;
            Iterator<PdfReader> iteratorReaders = readers.iterator();
            while (iteratorReaders.hasNext()) {
                PdfReader pdfReader = iteratorReaders.next();
                stamper = new PdfStamper(pdfReader, outputStream, '7');
                stamper.getWriter().setCompressionLevel(9);
                int pageSizeMedia = pdfReader.getNumberOfPages();
                for (int i = 0; i < pageSizeMedia; i++) { // Loop through all
                    // pages
                    document.newPage();

                    page = writer.getImportedPage(pdfReader, i + 1);
                    cb.addTemplate(page, 0, 0);
                    if (paginate) {
                        cb.beginText();
                        cb.setFontAndSize(bf, 9);
                        cb.showTextAligned(PdfContentByte.ALIGN_CENTER, "", 520, 5, 0);
                        cb.endText();
                    }
                }
            }

            stamper.setFullCompression();

            // Deletes each file in the pdf folder and then the folder itself, which File.delete
            // allows only once the folder is empty. This cleanup is reached only when every page
            // was copied without an exception.
            String path1 = Environment.getExternalStorageDirectory() + "/" + mDestFolderName + "/pdf/";
            File f1 = new File(path1);
            File[] files1 = f1.listFiles();
            for (File file3 : files1) {
                file3.delete();
            }
            f1.delete();
            // Closing document writes the end of the PDF into outputStream; if an exception came
            // earlier, the finally block closes the document instead.
            outputStream.flush();
            document.close();
            outputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (document.isOpen()) {
                document.close();
            }
        }
    }

}// class end
