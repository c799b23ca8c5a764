/*
 * Follows a level certificate from the ACC list to sharing, against a server seeded with level 1
 * done. The certificate row opens the diploma screen, whose first drawn bitmap is kept, and the
 * server enrolment must then mention a certificate. The diploma's photo button opens the photo
 * screen, where FrameCamera answers the shutter with a generated JPEG. The resulting photo path is
 * fed back to the diploma, which must draw a new bitmap. Finally the two share buttons must send
 * WeChat requests, one for the moments and one for a chat.
 */
package com.calmevex.stu.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.AccLessonItemBean;
import com.calmevex.stu.bean.AccLessonItemTypeEnum;
import com.calmevex.stu.ui.diploma.phone.DiplomaActivityPhone;
import com.calmevex.stu.ui.diploma.phone.DiplomaTakePhotoActivityPhone;
import com.calmevex.stu.ui.lesson.acc.adapter.AccLessonAdapter2;
import com.calmevex.stu.ui.lesson.acc.phone.NewAccLessonListPhoneActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.nio.file.Paths;
import java.util.List;

/**
 * The level certificate (open once level 1's lessons are done) is generated and completed on the
 * server; a head photo is taken (the front camera hands over a frame, as a device's does) and the
 * certificate is drawn again with it.
 */
@Config(shadows = CertificateTest.FrameCamera.class)
public class CertificateTest extends SystemTestBase {

    /** The front camera: a picture taken is a JPEG frame, as a device's camera delivers it. */
    @Implements(Camera.class)
    public static class FrameCamera extends ShadowCamera {
        /**
         * The real Camera object behind this shadow, passed to the callback as a device passes its
         * camera.
         */
        @RealObject private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // A 640 by 480 frame of one flat colour, compressed at JPEG quality 90; only the jpeg
            // callback is called, at once and on the calling thread, so shutter and raw never run
            // and jpeg must not be null.
            Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(240, 200, 160));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    /**
     * JUnit runs the base class's seedEnrolments first, so this restart replaces that seed with
     * seed-passed for this class.
     */
    @BeforeClass
    public static void seedLevelDone() throws Exception {
        restartServer(Paths.get(CertificateTest.class.getResource("seed-passed").toURI()));
    }

    /**
     * Null until the ImageView holds a BitmapDrawable, which lets waitUntil poll for the diploma's
     * drawing.
     */
    private static Bitmap diploma(Activity activity) {
        ImageView view = activity.findViewById(R.id.iv_diploma);
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * Depth-first search of the view tree: returns the first TextureView in child order, or null
     * when there is none.
     */
    private static TextureView textureView(View view) {
        if (view instanceof TextureView) return (TextureView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextureView found = textureView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theCertificateIsCompletedAndDrawnAgainWithTheHeadPhoto() throws Exception {
        logIn();
        grantCameraAndStorage();
        // Camera id 0 is registered as front-facing, so the photo screen has a front camera to
        // open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);

        Activity list = launch(new Intent(app(), NewAccLessonListPhoneActivity.class)
                .putExtra("courseId", ACC).putExtra("level", 1));
        RecyclerView lessons = waitForItems(list, R.id.rvLessonList);
        List<AccLessonItemBean> items = ((AccLessonAdapter2) lessons.getAdapter()).getDataList();
        int certificate = AccLessonItemTypeEnum.TYPE_ITEM_CERTIFICATE.type;
        waitUntil(() -> ((AccLessonAdapter2) lessons.getAdapter()).getDataList().stream()
                .anyMatch(item -> item.localType == certificate), 15_000);
        // The list is read again after the wait, so the certificate's position is looked up in the
        // items as they are once it has arrived.
        items = ((AccLessonAdapter2) lessons.getAdapter()).getDataList();
        itemView(lessons, accItem(items, false, certificate)).findViewById(R.id.flCertificate).performClick();

        Intent open = waitForNextIntent(list, 10_000);
        assertEquals(DiplomaActivityPhone.class.getName(), open.getComponent().getClassName());
        Activity diploma = launch(open);
        waitUntil(() -> diploma(diploma) != null, 15_000);
        Bitmap first = diploma(diploma);
        // Only checks that the word certificate appears anywhere in the enrolment's JSON, meaning
        // the server recorded the completion.
        waitUntil(() -> enrolment(ACC).toString().contains("certificate"), 10_000);

        diploma.findViewById(R.id.iv_take_photo).performClick();
        Intent takePhoto = waitForNextIntent(diploma, 10_000);
        assertEquals(DiplomaTakePhotoActivityPhone.class.getName(), takePhoto.getComponent().getClassName());
        Activity camera = launch(takePhoto);
        // The preview's surface comes up (a device's TextureView reports it once drawn): the
        // camera opens and previews into it.
        TextureView surface = textureView(camera.findViewById(R.id.cp_front_preview));
        // Robolectric never draws, so the surface callback is invoked by hand with an empty
        // texture and a 720 by 1280 size.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // Advances the clock so the camera can open and start its preview before the shutter is
        // pressed.
        idleFor(500);
        camera.findViewById(R.id.iv_take_photo).performClick();
        waitUntil(camera::isFinishing, 15_000);
        Intent photo = shadowOf(camera).getResultIntent();
        assertNotNull(photo.getStringExtra("headPicturePath"));

        shadowOf(diploma).receiveResult(takePhoto, Activity.RESULT_OK, photo);
        // != compares identity, so any newly set bitmap counts, even one with the same pixels.
        waitUntil(() -> diploma(diploma) != first, 15_000);
        assertNotSame(first, diploma(diploma));

        // Shared with the photo: the moments button to the moments, the WeChat button to a chat.
        installWeChat();
        diploma.findViewById(R.id.tv_share_friends).performClick();
        // The request is rebuilt from the sent intent's extras to read which scene it targets.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, new SendMessageToWX.Req(waitForNextIntent(diploma, 10_000).getExtras()).scene);
        diploma.findViewById(R.id.tv_share_wechat).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneSession, new SendMessageToWX.Req(waitForNextIntent(diploma, 10_000).getExtras()).scene);
    }
}
