package net.prilevel.app.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

/**
 * Helpers for copying picked media into files and saving screenshots
 */
public class ImageFileUtils {

    /**
     * Copy the content Uri into a given file Uri.
     * <p/>
     * The output Uri should point to a writable file; its path is taken from {@link Uri#getPath()}
     *
     * @param context    Used for resolving the ContentResolver for input Uri
     * @param inputUri   Uri pointing to existing content
     * @param outputUri  Uri pointing to where the file should be copied
     */

    public static void copyUriToFile(Context context, Uri inputUri, Uri outputUri)
            throws NullPointerException, IOException {
        // A null output is rejected before any stream is opened. A null input stream is detected
        // only after the output file has been created, so an empty file is left behind.
        Objects.requireNonNull(outputUri, "Output Uri is null - cannot copy image");

        ContentResolver contentResolver = context.getContentResolver();
        InputStream inputStream = contentResolver.openInputStream(inputUri);
        OutputStream out;
        try {
            out = new FileOutputStream(new File(outputUri.getPath()));
        } catch (IOException e) {
            if (inputStream != null) {
                inputStream.close();
            }
            throw e;
        }
        try {
            Objects.requireNonNull(inputStream, "InputStream for given input Uri is null");

            byte[] buffer = new byte[1024];
            int length;
            // Stops at end of stream (-1) and also on a 0-byte read.
            while ((length = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            out.close();
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * The name comes from the current time in ms, so two copies in the same ms write to the same
     * file. IOException gives null; the NullPointerException from copyUriToFile is not caught.
     */
    public static Uri copyUriToJpg(Context context, File upoadFileParent, Uri captureImageUri){

        // Create the output file in upoadFileParent dir, named by the current time
        String mCaptureImageName = System.currentTimeMillis() + ".jpg";
        Uri mCaptureTempImageUri = Uri.fromFile(new File(upoadFileParent.getAbsoluteFile(), mCaptureImageName));
        try {
            // Try to create the capture output file in the given folder
            ImageFileUtils.copyUriToFile(context, captureImageUri, mCaptureTempImageUri);
        } catch (IOException e) {
            // Copy failed
            e.printStackTrace();
            return null;
        }
        return mCaptureTempImageUri;
    }

    /**
     * Same naming and failure rules as copyUriToJpg, but returns the File instead of its Uri.
     */
    public static File copyUriToMp4(Context context, File upoadFileParent, Uri captureVideoUri){

        // Create the output file in upoadFileParent dir, named by the current time
        String mCaptureImageName = System.currentTimeMillis() + ".mp4";
        File mfile = new File(upoadFileParent.getAbsoluteFile(), mCaptureImageName);
        Uri mCaptureTempImageUri = Uri.fromFile(mfile);
        Log.d("videoload",mfile.getAbsolutePath()+"----"+mCaptureTempImageUri.getPath());
        try {
            // Try to create the output file in the given folder
            ImageFileUtils.copyUriToFile(context, captureVideoUri, mCaptureTempImageUri);
        } catch (IOException e) {
            // Copy failed
            e.printStackTrace();
            return null;
        }
        return mfile;
    }

    public static File captureScreenshot(Activity activity){

        try {
            // image naming and path in the external cache dir
            String folder = activity.getExternalCacheDir().getAbsolutePath() + "/share";

            File file = new File(folder);
            if(!file.exists()){
                // mkdir creates only the last folder, so the cache dir must already exist.
                file.mkdir();
            }
            String imageName = folder + File.separator + System.currentTimeMillis() + ".jpg";

            View v1 = activity.getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            // The copy lets the drawing cache be switched off straight after.
            Bitmap bmp = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);
            File imageFile = new File(imageName);
            FileOutputStream fos = new FileOutputStream(imageFile);

            // write the screen capture as JPEG
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);

            fos.flush();
            fos.close();
            return imageFile;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
