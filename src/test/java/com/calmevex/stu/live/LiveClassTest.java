package com.calmevex.stu.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.afterclassshare.phone.ShareLessonStudyActivityPhone;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.calmevex.stu.ui.live.LiveRoomActivity;
import com.calmevex.stu.ui.live.LiveRoomRelayPageActivity;
import com.calmevex.stu.ui.live.LiveRoomTransitionPageActivity;
import com.calmevex.stu.ui.live.dialog.TeacherChangeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** Taking a live class. */
public class LiveClassTest extends LiveTestBase {

    /** Enter the class from the lesson, get an award from the teacher, leave when class is over. */
    @Test
    public void takeLiveClass() throws Exception {
        logIn();
        grantClassPermissions();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
        Activity detail = enterFromLesson(1701L, CLASS, "ACC Lesson 1");

        // The relay finds the offline courseware newer than the device's copy; the transition page
        // fetches it and opens the room on it.
        Activity relay = waitForStarted(detail, LiveRoomRelayPageActivity.class);
        Activity transition = waitForStarted(relay, LiveRoomTransitionPageActivity.class);
        waitUntil(() -> {
            Intent next = shadowOf(transition).peekNextStartedActivity();
            return next != null && next.getBooleanExtra("is_use_offline_resource", false);
        }, 15_000);
        LiveRoomActivity room = (LiveRoomActivity) waitForStarted(transition, LiveRoomActivity.class);
        TextView myDiamonds = room.findViewById(R.id.lsvStudent1).findViewById(R.id.tvDiamondNum);
        TextView myName = room.findViewById(R.id.lsvStudent1).findViewById(R.id.tvName);
        waitUntil(() -> "Tommy".equals(myName.getText().toString()), 15_000);
        assertEquals("0", myDiamonds.getText().toString());

        server.sendTeacherEvent(String.valueOf(CLASS), "{\"msgTag\":5003,\"dstUserId\":10001,\"count\":3}");
        waitUntil(() -> {
            idleFor(500);
            return "3".equals(myDiamonds.getText().toString());
        }, 15_000);

        // The teacher is changed: the child is told a new one is coming, then that it has come. Its
        // loading animation loops, so frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        server.sendTeacherEvent(String.valueOf(CLASS), "{\"msgTag\":5007}");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TeacherChangeDialog && ShadowDialog.getLatestDialog().isShowing(), 15_000);
        TextView changeTitle = ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle);
        assertEquals("宝宝别慌, 新外教正火速赶来...", changeTitle.getText().toString());
        server.sendTeacherEvent(String.valueOf(CLASS), "{\"msgTag\":2011}");
        waitUntil(() -> "叮! 新外教来了继续上课吧".equals(changeTitle.getText().toString()), 15_000);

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

    /** A start the server refuses (the class is over) shows the code's message, and the room does not open. */
    @Test
    public void refusedStartShowsItsMessage() throws Exception {
        logIn();
        grantClassPermissions();
        Activity detail = launch(new Intent(app(), LessonDetailActivityPhone.class)
                .putExtra("courseType", 5).putExtra("courseDetailId", 1702L).putExtra("classSchId", 9002L));
        TextView lesson = detail.findViewById(R.id.tv_lesson_en_name);
        waitUntil(() -> "ACC Lesson 2".equals(lesson.getText().toString()), 15_000);
        detail.findViewById(R.id.tv_lesson_action).performClick();
        waitUntil(() -> toastText() != null, 10_000);
        assertEquals("课程已结束", toastText());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    /**
     * In class 9003, the two classmates the child mutes from their tiles stay muted through a
     * refresh from the tools menu (which loads the courseware again, at the teacher's page) and when
     * the child leaves the class and comes back.
     */
    @Test
    public void mutesOutlastARefresh() throws Exception {
        logIn();
        grantClassPermissions();
        // Working mobile data: the refresh reconnects only on a network the system has validated.
        connectTo(NetworkCapabilities.TRANSPORT_CELLULAR);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
        Activity detail = enterFromLesson(1703L, 9003L, "ACC Lesson 3");
        Activity relay = waitForStarted(detail, LiveRoomRelayPageActivity.class);
        // The transition page comes between only while the offline courseware is fetched.
        Activity next = waitForNext(relay, 15_000);
        LiveRoomActivity room = (LiveRoomActivity) (next instanceof LiveRoomActivity ? next : waitForStarted(next, LiveRoomActivity.class));
        TextView myName = room.findViewById(R.id.lsvStudent1).findViewById(R.id.tvName);
        waitUntil(() -> "Tommy".equals(myName.getText().toString()), 15_000);

        // Each mute, the refresh and the leaving are confirmed in the dialog they open.
        for (int tile : new int[]{R.id.lsvStudent2, R.id.lsvStudent3}) {
            room.findViewById(tile).findViewById(R.id.ivVideoMute).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        }
        server.sendTeacherEvent("9003", "{\"msgTag\":2007,\"pageIndex\":2}");
        room.findViewById(R.id.tv_refresh).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        WebView courseware = room.findViewById(R.id.wbView);
        waitUntil(() -> String.valueOf(shadowOf(courseware).getLastLoadedUrl()).contains("/page2?"), 15_000);

        room.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        LiveRoomActivity again = launch(room.getIntent());
        TextView lily = again.findViewById(R.id.lsvStudent2).findViewById(R.id.tvName);
        waitUntil(() -> "Lily".equals(lily.getText().toString()), 15_000);
        for (int tile : new int[]{R.id.lsvStudent2, R.id.lsvStudent3}) {
            ImageView mute = again.findViewById(tile).findViewById(R.id.ivVideoMute);
            assertEquals("live_room_icon_muted", again.getResources().getResourceEntryName(shadowOf(mute.getDrawable()).getCreatedFromResId()));
        }
    }

    /** Opens the ACC lesson's page and enters its class; on mobile data the app asks first, and the child goes on. */
    private Activity enterFromLesson(long courseDetailId, long classSchId, String enName) throws Exception {
        Activity detail = launch(new Intent(app(), LessonDetailActivityPhone.class)
                .putExtra("courseType", 5).putExtra("courseDetailId", courseDetailId).putExtra("classSchId", classSchId));
        TextView lesson = detail.findViewById(R.id.tv_lesson_en_name);
        waitUntil(() -> enName.equals(lesson.getText().toString()), 15_000);
        detail.findViewById(R.id.tv_lesson_action).performClick();
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_sure) != null;
        }, 10_000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        return detail;
    }

    /** The camera, microphone and storage the class asks for, granted as the child would. */
    private void grantClassPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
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
}
