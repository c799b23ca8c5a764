/*
 * Starts three system picture flows: album pick, camera capture and crop. Each comes from an
 * Activity or a Fragment, so the result reaches that component's onActivityResult. Shared private
 * builders create the intents, so each Activity/Fragment pair sends identical requests. The camera
 * and crop flows write into an output uri that the caller prepares and later reads. getPath turns
 * a returned uri into a readable file path. It tries, in order, the uri's own file path, the media
 * store's DATA column, and finally a byte copy into the app's cache.
 */
package com.calmevex.stu.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picking a picture for the avatar and H5 pages: from the album, from the camera, then cropping
 * it. The result comes back in the caller's onActivityResult under the given request code.
 */
public class PhotoPickUtils {

    public static void openAlbum(Activity activity, int requestCode) {
        activity.startActivityForResult(albumIntent(), requestCode);
    }

    /**
     * The Fragment overload makes the fragment, not its activity, receive the result.
     */
    public static void openAlbum(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(albumIntent(), requestCode);
    }

    /** The camera writes the photo to output. */
    public static void openCamera(Activity activity, Uri output, int requestCode) {
        // The photo is not in the result data; the caller reads it from the output uri it passed.
        activity.startActivityForResult(cameraIntent(output), requestCode);
    }

    public static void openCamera(Fragment fragment, Uri output, int requestCode) {
        fragment.startActivityForResult(cameraIntent(output), requestCode);
    }

    /** Crops source to the aspect aspectX:aspectY, scaled to outputX × outputY, into output. */
    public static void cropImage(Activity activity, Uri source, Uri output, int aspectX, int aspectY,
                                 int outputX, int outputY, int requestCode) {
        // The crop reads source and writes the cropped picture to output.
        activity.startActivityForResult(cropIntent(source, output, aspectX, aspectY, outputX, outputY), requestCode);
    }

    public static void cropImage(Fragment fragment, Uri source, Uri output, int aspectX, int aspectY,
                                 int outputX, int outputY, int requestCode) {
        fragment.startActivityForResult(cropIntent(source, output, aspectX, aspectY, outputX, outputY), requestCode);
    }

    /**
     * The file path of a picked picture. A content uri whose file the media store does not name
     * is copied into the app's cache first. null when the picture cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        // A null uri returns null before any resolver work.
        if (uri == null) {
            return null;
        }
        // A file uri's path is returned directly, without checking that the file exists.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            // A path from the DATA column is used only if that file exists on disk. Otherwise the
            // method falls through to copying.
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // A failed query is only printed, and the copy below still runs.
            e.printStackTrace();
        }
        // The copy is named by the current time in milliseconds and placed under StorageUtil's
        // cache root.
        File copy = new File(StorageUtil.getCacheRoot(context), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                // No stream from the resolver gives null.
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // Copies 8 KiB chunks until read returns -1 at end of stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while opening or copying gives null.
            return null;
        }
    }

    private static Intent albumIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    private static Intent cameraIntent(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The grants let the camera app write into the caller's output uri and read it.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static Intent cropIntent(Uri source, Uri output, int aspectX, int aspectY, int outputX, int outputY) {
        // Crop settings travel as extras that the app handling this action reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // Example: aspect 1:1 with outputX 300 and outputY 300 asks for a square 300 × 300
        // picture.
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // return-data false keeps the bitmap out of the result intent; the picture goes to output
        // only.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", "JPEG");
        return intent;
    }
}
