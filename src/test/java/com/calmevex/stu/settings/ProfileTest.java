/*
 * Edits the student profile on phone and pad and checks the test server's stored student record.
 * storedName reads the English name the server holds. Each test first waits until the field shows
 * that name, because the tests share one server and an earlier test may have changed it. The phone
 * test covers the filter rejecting Chinese, the gender and birthday pickers, the save, and the
 * greeting on the main screen. The other tests cover a cancelled gender pick, the pad save, and
 * the length limit with its unsaved-changes dialog.
 */
package com.calmevex.stu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.main.phone.MainPhoneActivity;
import com.calmevex.stu.ui.set.NewMyInfoPhoneActivity;
import com.calmevex.stu.ui.set.pad.UserCenterPadActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The English name, gender and birthday are edited and saved; the server holds them; the filter refuses Chinese in the English name. */
public class ProfileTest extends SettingsTestBase {

    /** The English name the server holds (the tests of this class share one server). */
    private static String storedName() {
        // Reads from the server's state, not from the app, so a wait on it sees the save reach the
        // server.
        return serverState().student(STU_ID).get("enName").getAsString();
    }

    @Test
    public void phoneSavesNameGenderAndBirthday() throws Exception {
        logIn();
        NewMyInfoPhoneActivity info = launch(new Intent(app(), NewMyInfoPhoneActivity.class));
        EditText enName = info.findViewById(R.id.etEnName);
        // The field is filled from the profile request; waiting for the stored value avoids
        // comparing against stale text.
        waitUntil(() -> storedName().equals(enName.getText().toString()), 10000);

        // setText passes through the field's input filter, which drops the Chinese characters, so
        // the field ends up empty.
        enName.setText("汤姆");
        assertEquals("", enName.getText().toString());
        enName.setText("Jerry");

        info.findViewById(R.id.llUserGender).performClick();
        // The 600 ms idle lets the gender dialog open before its buttons are looked up.
        idleFor(600);
        View decor = info.getWindow().getDecorView();
        decor.findViewById(R.id.flGirl).performClick();
        decor.findViewById(R.id.tvSure).performClick();
        idleFor(1000);
        assertEquals("女", text(info.findViewById(android.R.id.content), R.id.tvGender));

        info.findViewById(R.id.llUserBirthday).performClick();
        idleFor(100);
        // The picker's confirm is found by its label; confirming without scrolling keeps the
        // preselected date, expected to be today.
        findText(decor, "确定").performClick();
        idleFor(100);
        // Locale.US keeps the digits ASCII whatever the default locale is; the pattern matches
        // both the shown and the stored birthday.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals(today, text(decor, R.id.tvBirthday));

        info.findViewById(R.id.tvSave).performClick();
        waitUntil(() -> "Jerry".equals(storedName()), 10000);
        JsonObject student = serverState().student(STU_ID);
        // Sex 2 is the value stored for the girl option picked above.
        assertEquals(2, student.get("sex").getAsInt());
        assertEquals(today, student.get("birDate").getAsString());
        // The Chinese name is not edited on this screen and has to come through the save
        // unchanged.
        assertEquals("小明", student.get("cnName").getAsString());
        waitUntil(() -> "保存成功".equals(toast()), 5000);

        MainPhoneActivity main = launch(new Intent(app(), MainPhoneActivity.class));
        ((View) main.findViewById(R.id.iv_icon_mine).getParent()).performClick();
        waitUntil(() -> findText(main.getWindow().getDecorView(), "Hi,Jerry") != null, 10000);
    }

    /** Sure without a new pick keeps the gender shown, not one picked in a dialog cancelled before. */
    @Test
    public void genderSureWithoutPickKeepsTheShownGender() throws Exception {
        logIn();
        NewMyInfoPhoneActivity info = launch(new Intent(app(), NewMyInfoPhoneActivity.class));
        View decor = info.getWindow().getDecorView();
        waitUntil(() -> storedName().equals(((EditText) info.findViewById(R.id.etEnName)).getText().toString()), 10000);
        String shown = text(decor, R.id.tvGender);

        info.findViewById(R.id.llUserGender).performClick();
        idleFor(600);
        // Picking the option opposite the shown one means a pick that leaked from the cancelled
        // dialog would change the text.
        decor.findViewById("女".equals(shown) ? R.id.flBoy : R.id.flGirl).performClick();
        decor.findViewById(R.id.tvCancel).performClick();
        idleFor(1000);
        Thread.sleep(500); // the row's debounce counts wall-clock time
        info.findViewById(R.id.llUserGender).performClick();
        idleFor(600);
        decor.findViewById(R.id.tvSure).performClick();
        idleFor(1000);
        assertEquals(shown, text(decor, R.id.tvGender));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void padSavesEnglishName() throws Exception {
        logIn();
        UserCenterPadActivity center = launch(new Intent(app(), UserCenterPadActivity.class));
        idleFor(500);
        // On the pad the profile editor opens from the avatar.
        center.findViewById(R.id.msvUserAvatar).performClick();
        idleFor(500);
        EditText enName = center.findViewById(R.id.etEnName);
        waitUntil(() -> storedName().equals(enName.getText().toString()), 10000);

        enName.setText("Spike");
        center.findViewById(R.id.tvSave).performClick();
        waitUntil(() -> "Spike".equals(storedName()), 10000);
    }

    @Test
    public void tooLongEnglishNameIsRefusedAndLeavingUnsavedAsksFirst() throws Exception {
        logIn();
        NewMyInfoPhoneActivity info = launch(new Intent(app(), NewMyInfoPhoneActivity.class));
        EditText enName = info.findViewById(R.id.etEnName);
        waitUntil(() -> storedName().equals(enName.getText().toString()), 10000);
        String stored = storedName();

        // "Christopher" has 11 characters, one over the 10-character limit that the toast names.
        enName.setText("Christopher");
        info.findViewById(R.id.tvSave).performClick();
        waitUntil(() -> "英文名不能超过10个字符".equals(toast()), 5000);
        // The refused save leaves the server's name as it was.
        assertEquals(stored, storedName());

        // Back with an unsaved edit opens a confirm dialog instead of finishing; the discard
        // button then finishes without saving.
        info.onBackPressed();
        assertFalse(info.isFinishing());
        tapDialogButton("放弃");
        assertTrue(info.isFinishing());
        assertEquals(stored, storedName());
    }
}
