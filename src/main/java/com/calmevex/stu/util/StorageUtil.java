package com.calmevex.stu.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import kotlin.Unit;

/**
 * The app's folders on the device, and the file work done in them: saving pictures to the
 * gallery, unzipping downloads, deleting and moving files.
 */
public class StorageUtil {

    public interface UnzipCallback {
        void onUnzipDone();
    }

    /** The app's own storage folder: external files when mounted, else internal files. */
    public static String getStorageRoot(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static String getCacheRoot(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    /** Where pictures are written: camera photos and pictures saved for the gallery. */
    public static String getImageDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(getStorageRoot(context), Environment.DIRECTORY_PICTURES);
        }
        ensureDir(dir.getAbsolutePath());
        return dir.getAbsolutePath();
    }

    public static void ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deletePath(String path) {
        deleteRecursively(new File(path));
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /** Moves the file into the folder dirPath, keeping its name. */
    public static void moveFile(String filePath, String dirPath) {
        File file = new File(filePath);
        ensureDir(dirPath);
        file.renameTo(new File(dirPath, file.getName()));
    }

    /**
     * Writes the bitmap as JPEG to dir/name.jpg and returns that path, or null when it could not
     * be written.
     */
    public static String saveBitmap(Bitmap bitmap, String dir, String name) {
        ensureDir(dir);
        File file = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Adds the picture at path to the gallery. True when the media store took it. */
    public static boolean insertImageToGallery(Context context, String path) {
        if (path == null || !new File(path).exists()) {
            return false;
        }
        try {
            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), path, new File(path).getName(), null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
            return url != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void unzip(String zipPath, String destDir) {
        unzip(zipPath, destDir, null);
    }

    /**
     * Extracts every entry of the zip at zipPath into destDir, on the calling thread. The
     * callback hears when all entries are written; a failure is printed and the callback not
     * called.
     */
    public static void unzip(String zipPath, String destDir, UnzipCallback callback) {
        ZipUtilsKt.unZipFile(new File(zipPath), destDir, files -> {
            if (callback != null) {
                callback.onUnzipDone();
            }
            return Unit.INSTANCE;
        }, e -> {
            e.printStackTrace();
            return Unit.INSTANCE;
        });
    }
}
