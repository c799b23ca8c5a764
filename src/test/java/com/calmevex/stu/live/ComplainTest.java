/*
 * Fills in and submits the complaint form, and checks the notice shown in an empty room. Photos is
 * a content provider that the gallery pick resolves to. pickPhoto writes a square PNG of the given
 * size, stores its path in Photos.path, taps the add cell and answers the pick intent with a
 * content URI, which the form then queries to find the file. The submission is checked in the
 * server's stored complaints, which must also contain the uploaded file's path.
 */
package com.calmevex.stu.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.WebSocketResultBean;
import com.calmevex.stu.ui.complain.NewComplainActivityPhone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/** A complaint about a classmate. */
public class ComplainTest extends LiveTestBase {

    /** Pick a classmate and a kind, add a photo (uploaded) and a text, submit; a too small photo is refused. */
    @Test
    public void complainAboutAClassmate() throws Exception {
        logIn();
        // Registering the provider under its authority lets the URI that pickPhoto returns resolve
        // to Photos.
        Robolectric.setupContentProvider(Photos.class, Photos.AUTHORITY);
        ArrayList<WebSocketResultBean.Student> students = new ArrayList<>();
        // The student's own id plus one classmate; the form lists only the classmate, which gives
        // the seven rows counted below.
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
        // Kinds start at position 3, so position 4 is the second kind, and the saved complaint
        // must have type 2.
        options.findViewHolderForAdapterPosition(4).itemView.performClick();
        idleFor(100);
        // Choosing a kind leaves the classmate selected, because the two groups keep their
        // selections separately.
        assertTrue(options.findViewHolderForAdapterPosition(1).itemView.isSelected());

        GridView photos = complain.findViewById(R.id.gv_select_photo);
        // A 40-pixel photo is refused with a toast; the 120-pixel one is accepted and uploaded.
        pickPhoto(complain, photos, 40);
        waitUntil(() -> "图片过小，请重新上传".equals(toastText()), 5_000);
        pickPhoto(complain, photos, 120);
        // The photo is the picture among the uploads (an error log may go up too).
        waitUntil(() -> server.uploads().stream().anyMatch(u -> u.endsWith(".png")), 10_000);
        String photo = server.uploads().stream().filter(u -> u.endsWith(".png")).findFirst().get();
        Thread.sleep(500);
        idleFor(100);

        ((EditText) complain.findViewById(R.id.et_complain_content)).setText("  talks all the time  ");
        complain.findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> server.dump("complaints").contains("beComplainUserId"), 10_000);
        String saved = server.dump("complaints");
        assertTrue(saved, saved.contains("\"classSchId\":9001"));
        assertTrue(saved, saved.contains("\"beComplainUserId\":10002"));
        assertTrue(saved, saved.contains("\"complainType\":2"));
        assertTrue(saved, saved.contains("\"complainInfo\":\"talks all the time\""));
        // The saved record must contain the upload name from its first slash onwards; for an
        // upload named "x/a/b.png", that is "/a/b.png".
        assertTrue(saved + " " + photo, saved.contains(photo.substring(photo.indexOf('/'))));
        // The success dialog follows, and its 确定 closes the form.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) instanceof TextView
                && app().getString(R.string.complain_success).equals(
                        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString()), 10_000);
        // Confirming the success dialog closes the form, which is then finishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        idleFor(100);
        assertTrue(complain.isFinishing());
    }

    /** With nobody else in the room, the list says so in place of the classmates. */
    @Test
    public void aRoomWithoutClassmatesSaysSo() throws Exception {
        logIn();
        ArrayList<WebSocketResultBean.Student> students = new ArrayList<>();
        students.add(student(10001, "Tommy"));
        NewComplainActivityPhone complain = launch(new Intent(app(), NewComplainActivityPhone.class)
                .putExtra("classSchId", CLASS).putExtra("imgFilePath", "").putExtra("students", students));
        RecyclerView options = complain.findViewById(R.id.rv_options);
        // With only the student's own entry, the classmate group still has one row, the notice, so
        // the count stays at seven.
        waitUntil(() -> options.getAdapter() != null && options.getAdapter().getItemCount() == 7, 10_000);
        idleFor(100);
        TextView notice = options.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_no_option_tip);
        assertEquals("教室内没有其他人", notice.getText().toString());
    }

    private void pickPhoto(Activity complain, GridView photos, int size) throws Exception {
        File file = new File(app().getCacheDir(), "photo" + size + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Photos.path = file.getAbsolutePath();
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        // The tap must have started a pick for result, which is then answered with RESULT_OK.
        Intent pick = shadowOf(complain).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(complain).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + Photos.AUTHORITY + "/" + size)));
        idleFor(100);
    }

    /**
     * A room member marked online, with the given id and enName.
     */
    private static WebSocketResultBean.Student student(int id, String name) {
        WebSocketResultBean.Student s = new WebSocketResultBean.Student();
        s.userId = id;
        s.enName = name;
        s.online = 1;
        return s;
    }

    /** The gallery: each picked photo is the file the test wrote last. */
    public static class Photos extends ContentProvider {
        /**
         * Must match both the authority the provider is registered under and the URI that
         * pickPhoto returns.
         */
        static final String AUTHORITY = "live.test.photos";
        /**
         * Static so that pickPhoto and the provider instance Robolectric creates share it; it must
         * be set before the pick result is delivered.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query, whatever its projection or selection, with one row whose DATA
            // column holds the current path.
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
            // Writing is not supported: insert returns null, and delete and update report that no
            // rows changed.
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
