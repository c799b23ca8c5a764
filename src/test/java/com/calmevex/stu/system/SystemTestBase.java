package com.calmevex.stu.system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.R;
import com.calmevex.stu.bean.AccLessonItemBean;
import com.calmevex.stu.ui.lesson.acc.adapter.AccLessonAdapter2;
import com.calmevex.stu.ui.lesson.acc.phone.ACCLevelTestLandingPageActivityPhone;
import com.calmevex.stu.ui.lesson.acc.phone.NewAccLessonListPhoneActivity;
import com.calmevex.stu.start.ServerLogin;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.List;

/**
 * The system courses' student, Tommy (10001), logged in at the server stand-in and enrolled by the
 * seed beside this class as a formal student of ACC (17), SAC (18) and ACX (19), each at level 1.
 */
public abstract class SystemTestBase extends AppTestBase {
    protected static final long ACC = 17L;
    protected static final long SAC = 18L;
    protected static final long ACX = 19L;

    @BeforeClass
    public static void seedEnrolments() throws Exception {
        restartServer(Paths.get(SystemTestBase.class.getResource("seed").toURI()));
    }

    /**
     * Frames run only as the clock moves (idleFor), not on their own: the ACC list's breathing
     * rings start a new round after each pause, and rounds that overlap would keep idle() busy
     * forever.
     */
    @Before
    public void pauseChoreographer() {
        ShadowChoreographer.setPaused(true);
    }

    /** The ACC list's item of the given kind (AccLessonItemTypeEnum's localType, or isLevelTest). */
    protected static int accItem(java.util.List<com.calmevex.stu.bean.AccLessonItemBean> items, boolean levelTest, int localType) {
        for (int i = 0; i < items.size(); i++) {
            if (levelTest ? items.get(i).isLevelTest == 1 : items.get(i).localType == localType) {
                return i;
            }
        }
        throw new AssertionError("no such item in " + items.size());
    }

    /** The ACC list of level 1, once all its units are listed. */
    protected Activity openAccList() throws Exception {
        Activity list = launch(new Intent(app(), NewAccLessonListPhoneActivity.class)
                .putExtra("courseId", ACC).putExtra("level", 1));
        AccLessonAdapter2 adapter = (AccLessonAdapter2) waitForItems(list, R.id.rvLessonList).getAdapter();
        // the level test is the level's last unit: it is listed once every batch of units is in
        waitUntil(() -> adapter.getDataList().stream().anyMatch(item -> item.isLevelTest == 1), 15_000);
        return list;
    }

    /** The landing page as the ACC list opens it for its level test item. */
    protected Activity openLandingPage() throws Exception {
        Activity list = openAccList();
        RecyclerView lessons = list.findViewById(R.id.rvLessonList);
        List<AccLessonItemBean> items = ((AccLessonAdapter2) lessons.getAdapter()).getDataList();
        itemView(lessons, accItem(items, true, 0)).findViewById(R.id.flContainer).performClick();
        Intent landing = waitForNextIntent(list, 10_000);
        assertEquals(ACCLevelTestLandingPageActivityPhone.class.getName(), landing.getComponent().getClassName());
        return launch(landing);
    }

    /** Stores the log-in the app keeps after a session, before the application starts. */
    protected void logIn() throws Exception {
        setPref("accessToken", ServerLogin.logIn("13800138000").get("accessToken").getAsString());
        setPref("StuId", 10001L);
    }

    protected void grantCameraAndStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Waits until the list shows at least one item. */
    protected RecyclerView waitForItems(Activity activity, int listId) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 15_000);
        return list;
    }

    /** The view of the list's item at position, brought on screen. */
    protected View itemView(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idleFor(100);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Confirms the dialog shown last. */
    protected static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_sure).performClick();
    }

    /** The student's enrolment in a course as the server holds it now. */
    protected static JsonObject enrolment(long courseId) {
        for (com.google.gson.JsonElement e : serverState().get("stu-courses").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("stuId").getAsLong() == 10001L && o.get("courseId").getAsLong() == courseId) {
                return o;
            }
        }
        return null;
    }
}
