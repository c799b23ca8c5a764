/*
 * Carries one complaint from start to form. requestComplain stores the activity (weakly), the
 * class id and the students in static fields and opens the system screen-capture consent screen.
 * startRecording reads projection, a public static field that this class only ever sets to null.
 * If projection is set, it mirrors the screen into an ImageReader, saves the first frame that
 * arrives and tears down the capture. It then calls complainWithoutRecord, which opens a phone
 * screen or a tablet dialog. All state is static and shared, so a later requestComplain replaces
 * an earlier one's activity, id and students.
 */
package com.calmevex.stu.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.fragment.app.FragmentActivity;

import com.calmevex.stu.bean.WebSocketResultBean;
import com.calmevex.stu.ui.complain.ComplainDialogFragment;
import com.calmevex.stu.ui.complain.NewComplainActivityPhone;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The complaint flow of the classroom: asks for screen capture, records what the screen shows
 * through the granted MediaProjection, and opens the complaint form with that picture (phone: a
 * screen, tablet: a dialog). The activity passes the capture result back in onActivityResult.
 */
public class ScreenRecorder {

    /** The request code the classroom's onActivityResult handles. */
    public static final int REQUEST_SCREEN_CAPTURE = 18;

    /**
     * projectionManager is set by requestComplain. projection is cleared and stopped after one
     * capture, so each picture needs a fresh grant.
     */
    public static MediaProjectionManager projectionManager;
    public static MediaProjection projection;

    /**
     * A weak reference keeps a finished activity collectable. The initial empty reference makes
     * startRecording return before any request.
     */
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);
    private static long classSchId;
    private static ArrayList<WebSocketResultBean.Student> students;

    /**
     * Overwrites the stored activity, id and students of any earlier request.
     */
    public static void requestComplain(Activity activity, long classSchId, ArrayList<WebSocketResultBean.Student> students) {
        activityRef = new WeakReference<>(activity);
        ScreenRecorder.classSchId = classSchId;
        ScreenRecorder.students = students;
        projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The consent result comes back under REQUEST_SCREEN_CAPTURE.
        activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    /**
     * Captures the screen into a picture through projection, then opens the complaint form with
     * it. Without a capture the form opens with no picture.
     */
    public static void startRecording() {
        Activity activity = activityRef.get();
        if (activity == null) {
            // If the activity was collected, neither a capture nor a form happens.
            return;
        }
        if (projection == null) {
            // Without a granted projection the form opens at once with "" for the picture.
            complainWithoutRecord(activity, classSchId, "", students);
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // The reader matches the screen's pixel size in RGBA_8888 and holds at most two images.
        ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // AUTO_MIRROR shows the default display's content on the reader's surface at the screen's
        // size and density.
        VirtualDisplay display = projection.createVirtualDisplay("complain", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
        // Frame callbacks run on the main looper, so the teardown and the form launch happen on
        // the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        reader.setOnImageAvailableListener(r -> {
            String path = "";
            Image image = r.acquireLatestImage();
            if (image == null) {
                // If no image is ready yet, the listener stays attached and waits for a later
                // frame.
                return;
            }
            try {
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                // Rows can be longer than width pixels. For example, width 1080, pixelStride 4 and
                // rowStride 4352 give rowPadding 32 bytes. That makes the bitmap 1088 pixels wide
                // so the buffer copies row for row, and createBitmap then crops it back to 1080.
                int rowPadding = plane.getRowStride() - plane.getPixelStride() * width;
                Bitmap padded = Bitmap.createBitmap(width + rowPadding / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
                padded.copyPixelsFromBuffer(buffer);
                Bitmap shot = Bitmap.createBitmap(padded, 0, 0, width, height);
                String saved = StorageUtil.saveBitmap(shot, StorageUtil.getImageDir(activity), "complain_" + System.currentTimeMillis());
                // A null result from saveBitmap becomes "", the same value as no picture.
                path = saved == null ? "" : saved;
            } finally {
                // The finally block removes the listener and releases the image, display, reader
                // and projection even if saving throws, so at most one frame is handled per
                // startRecording.
                image.close();
                r.setOnImageAvailableListener(null, null);
                display.release();
                r.close();
                projection.stop();
                projection = null;
            }
            // The form opens after teardown, with the saved path or "".
            complainWithoutRecord(activity, classSchId, path, students);
        }, mainHandler);
    }

    /** Opens the complaint form; imgFilePath is the picture to attach, "" for none. */
    public static void complainWithoutRecord(Activity activity, long classSchId, String imgFilePath,
                                             ArrayList<WebSocketResultBean.Student> students) {
        // A null students list becomes an empty list, so the form always receives a list.
        ArrayList<WebSocketResultBean.Student> list = students == null ? new ArrayList<>() : students;
        // Phones get a full screen with the id, path and list as extras. Other devices get a
        // dialog, but only when the activity is a FragmentActivity; otherwise nothing opens.
        if (DeviceUtils.isPhone()) {
            Intent intent = new Intent(activity, NewComplainActivityPhone.class);
            intent.putExtra("classSchId", classSchId);
            intent.putExtra("imgFilePath", imgFilePath);
            intent.putExtra("students", list);
            activity.startActivity(intent);
        } else if (activity instanceof FragmentActivity) {
            // The dialog is added under the tag "complain" in the activity's support fragment
            // manager.
            ComplainDialogFragment.newInstance(classSchId, imgFilePath, list)
                    .show(((FragmentActivity) activity).getSupportFragmentManager(), "complain");
        }
    }
}
