package com.calmevex.stu.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.R;
import com.calmevex.stu.bean.WebSocketResultBean;
import com.calmevex.stu.ui.afterclassshare.phone.ShareLessonStudyActivityPhone;
import com.calmevex.stu.ui.complain.NewComplainActivityPhone;
import com.calmevex.stu.ui.live.LiveRoomActivity;
import com.calmevex.stu.ui.live.LiveRoomRelayPageActivity;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.calmevex.stu.wxapi.WXEntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The class room and what follows it, run against the server stand-in as student 10001 (phone
 * 13800138000), enrolled in the system course 17 and seated in its class 9001 with classmate
 * 10002 (src/test/resources/seed-live).
 */
public class LiveJobsTest extends AppTestBase {
    private static final long CLASS = 9001;

    @BeforeClass
    public static void seed() throws Exception {
        Path seed = Paths.get(LiveJobsTest.class.getResource("/seed-live/class-schs.json").toURI()).getParent();
        restartServer(seed);
    }

    /** J13: enter the class from the lesson, get an award from the teacher, leave when class is over. */
    @Test
    public void takeLiveClass() throws Exception {
        logIn();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity detail = launch(new Intent(app(), LessonDetailActivityPhone.class)
                .putExtra("courseType", 5).putExtra("courseDetailId", 1701L).putExtra("classSchId", CLASS));
        TextView lesson = detail.findViewById(R.id.tv_lesson_en_name);
        waitUntil(() -> "ACC Lesson 1".equals(lesson.getText().toString()), 15_000);
        detail.findViewById(R.id.tv_lesson_action).performClick();
        // On mobile data the app asks first; the child goes on.
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_sure) != null;
        }, 10_000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();

        Activity relay = waitForStarted(detail, LiveRoomRelayPageActivity.class);
        LiveRoomActivity room = (LiveRoomActivity) waitForStarted(relay, LiveRoomActivity.class);
        TextView myDiamonds = room.findViewById(R.id.lsvStudent1).findViewById(R.id.tvDiamondNum);
        TextView myName = room.findViewById(R.id.lsvStudent1).findViewById(R.id.tvName);
        waitUntil(() -> "Tommy".equals(myName.getText().toString()), 15_000);
        assertEquals("0", myDiamonds.getText().toString());

        server.sendTeacherEvent(String.valueOf(CLASS), "{\"msgTag\":5003,\"dstUserId\":10001,\"count\":3}");
        waitUntil(() -> {
            idleFor(500);
            return "3".equals(myDiamonds.getText().toString());
        }, 15_000);

        server.sendTeacherEvent(String.valueOf(CLASS), "{\"msgTag\":2009}");
        View endView = room.findViewById(R.id.liveEndView);
        waitUntil(() -> endView.getVisibility() == View.VISIBLE, 15_000);
        View next = endView.findViewById(R.id.tvNext);
        waitUntil(() -> {
            idleFor(500);
            next.performClick();
            return room.isFinishing();
        }, 15_000);
        assertEquals(1, shadowOf(room).getResultCode());
        Intent share = shadowOf(room).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(ShareLessonStudyActivityPhone.class.getName(), share.getComponent().getClassName());
    }

    /** J13: a start the server refuses shows the code's message, and the room does not open. */
    @Test
    public void refusedStartShowsItsMessage() throws Exception {
        logIn();
        Activity detail = launch(new Intent(app(), LessonDetailActivityPhone.class)
                .putExtra("courseType", 5).putExtra("courseDetailId", 1702L).putExtra("classSchId", 9002L));
        TextView lesson = detail.findViewById(R.id.tv_lesson_en_name);
        waitUntil(() -> "ACC Lesson 2".equals(lesson.getText().toString()), 15_000);
        detail.findViewById(R.id.tv_lesson_action).performClick();
        waitUntil(() -> toastText() != null, 10_000);
        assertEquals("课程已结束", toastText());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    /** J14: the study card, a share to moments and the daily award it earns, then the homework. */
    @Test
    public void shareAfterClass() throws Exception {
        logIn();
        long diamondsBefore = server.state().student(10001).get("awardCnt").getAsLong();
        ActivityController<ShareLessonStudyActivityPhone> controller = Robolectric.buildActivity(ShareLessonStudyActivityPhone.class, new Intent(app(), ShareLessonStudyActivityPhone.class)
                .putExtra("courseType", 2).putExtra("courseTagType", 0).putExtra("courseId", 14L)
                .putExtra("courseDetailId", 1401L).putExtra("courseDetailLevel", 1)
                .putExtra("courseDetailWorkTemplate", 0).putExtra("classSchId", CLASS)
                .putExtra("isMVP", true).putExtra("isHasClassAfter", 1).putExtra("isFirstClass", false)).setup();
        ShareLessonStudyActivityPhone share = controller.get();
        RecyclerView cards = (RecyclerView) ((android.view.ViewGroup) share.findViewById(R.id.vp_share_content)).getChildAt(0);
        waitUntil(() -> cards.getChildCount() > 0, 15_000);
        TextView title = cards.getChildAt(0).findViewById(R.id.tv_share_title);
        assertEquals("Phonics Lesson 1", title.getText().toString());
        assertEquals(View.VISIBLE, share.findViewById(R.id.fl_share_award).getVisibility());

        share.findViewById(R.id.iv_share_moments).performClick();
        waitUntil(() -> "应用未安装".equals(toastText()), 15_000);

        // WeChat reports the share done, and the page comes back to the front.
        WXEntryActivity.WXShareSuccess = true;
        controller.pause().resume();
        waitUntil(() -> server.state().student(10001).get("awardCnt").getAsLong() > diamondsBefore, 10_000);
        assertEquals(diamondsBefore + 5, server.state().student(10001).get("awardCnt").getAsLong());

        share.findViewById(R.id.fl_forward_work).performClick();
        Intent next = shadowOf(share).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.calmevex.stu.ui.lesson.phc.PhonicsWorkActivity", next.getComponent().getClassName());
        assertTrue(share.isFinishing());
    }

    /** J15: pick a classmate and a kind, add a photo and a text, submit; a too small photo is refused. */
    @Test
    public void complainAboutAClassmate() throws Exception {
        logIn();
        Robolectric.setupContentProvider(Photos.class, Photos.AUTHORITY);
        ArrayList<WebSocketResultBean.Student> students = new ArrayList<>();
        students.add(student(10001, "Tommy"));
        students.add(student(10002, "Lily"));
        NewComplainActivityPhone complain = launch(new Intent(app(), NewComplainActivityPhone.class)
                .putExtra("classSchId", CLASS).putExtra("imgFilePath", "").putExtra("students", students));

        RecyclerView options = complain.findViewById(R.id.rv_options);
        waitUntil(() -> options.getAdapter() != null && options.getAdapter().getItemCount() == 7, 10_000);
        idleFor(100);
        // title, Lily, title, then the four kinds: 干扰学习, 不良言论, 不良举止, 其他内容
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        idleFor(100);
        options.findViewHolderForAdapterPosition(4).itemView.performClick();
        idleFor(100);
        assertTrue(options.findViewHolderForAdapterPosition(1).itemView.isSelected());

        GridView photos = complain.findViewById(R.id.gv_select_photo);
        pickPhoto(complain, photos, 40);
        waitUntil(() -> "图片过小，请重新上传".equals(toastText()), 5_000);
        pickPhoto(complain, photos, 120);

        ((EditText) complain.findViewById(R.id.et_complain_content)).setText("  talks all the time  ");
        complain.findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> server.dump("complaints").contains("beComplainUserId"), 10_000);
        String saved = server.dump("complaints");
        assertTrue(saved, saved.contains("\"classSchId\":9001"));
        assertTrue(saved, saved.contains("\"beComplainUserId\":10002"));
        assertTrue(saved, saved.contains("\"complainType\":2"));
        assertTrue(saved, saved.contains("\"complainInfo\":\"talks all the time\""));
    }

    private void pickPhoto(Activity complain, GridView photos, int size) throws Exception {
        File file = new File(app().getCacheDir(), "photo" + size + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Photos.path = file.getAbsolutePath();
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        Intent pick = shadowOf(complain).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(complain).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + Photos.AUTHORITY + "/" + size)));
        idleFor(100);
    }

    private Activity waitForStarted(Activity from, Class<? extends Activity> type) throws Exception {
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && !next.getComponent().getClassName().equals(type.getName())) {
                shadowOf(from).getNextStartedActivity();
            }
            started[0] = shadowOf(from).peekNextStartedActivity();
            return started[0] != null;
        }, 15_000);
        return startNext(from);
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        return ((TextView) toast.getView().findViewById(R.id.tv_msg)).getText().toString();
    }

    private static WebSocketResultBean.Student student(int id, String name) {
        WebSocketResultBean.Student s = new WebSocketResultBean.Student();
        s.userId = id;
        s.enName = name;
        s.online = 1;
        return s;
    }

    /** Logs in as 13800138000 the way the log-in screen does, and keeps the session as the app does. */
    private void logIn() throws Exception {
        post("/ac-common/ms-code", "{\"phone\":\"13800138000\",\"mode\":0}");
        String code = server.state().smsCode("13800138000");
        String reply = post("/ac-common/oauth/sms/stu", "{\"phone\":\"13800138000\",\"smsCode\":\"" + code + "\"}");
        String token = reply.replaceAll("(?s).*\"accessToken\":\"([^\"]+)\".*", "$1");
        setPref("accessToken", token);
        setPref("StuId", 10001L);
        setPref("isCompleteInfo", 1);
    }

    private static String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://dev-api.lessons.example" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** The gallery: each picked photo is the file the test wrote last. */
    public static class Photos extends ContentProvider {
        static final String AUTHORITY = "live.test.photos";
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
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
}
