/*
 * Logs a new number in at the server, stores the session in prefs, then fills in the profile
 * screen. It follows that screen to the newcomer screen and from there to the main screen. Along
 * the way the saved student is read back from serverState(), confirming that the name, sex and
 * birth date reached the server. The final intent is then checked for its extras.
 */
package com.calmevex.stu.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.R;
import com.calmevex.stu.ui.login.NewLoginCompleteActivity;
import com.calmevex.stu.ui.login.NewerTouchActivity;
import com.calmevex.stu.ui.main.phone.MainPhoneActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

/** A new student completes the profile, sees the newcomer page and claims it. */
public class CompleteProfileTest extends AppTestBase {

    @Test
    public void theProfileIsSavedAndTheNewcomerPageLeadsToTheMainScreen() throws Exception {
        JsonObject login = ServerLogin.logIn("13900002222");
        long id = login.get("id").getAsLong();
        setPref("accessToken", login.get("accessToken").getAsString());
        setPref("StuId", id);
        Intent intent = new Intent(app(), NewLoginCompleteActivity.class);
        // is_new_register is set the same way the log-in screen sets it for a new number in
        // LoginTest.
        intent.putExtra("is_new_register", true);
        Activity complete = launch(intent);

        complete.findViewById(R.id.rl_girl).performClick();
        // Clicking tv_ai_name fills et_name asynchronously. The test waits for the text to be
        // non-empty and keeps whatever name was chosen.
        complete.findViewById(R.id.tv_ai_name).performClick();
        EditText name = complete.findViewById(R.id.et_name);
        waitUntil(() -> name.getText().length() > 0, 10_000);
        String enName = name.getText().toString();
        ((TextView) complete.findViewById(R.id.tv_birthday)).setText("2016-05-20");
        complete.findViewById(R.id.cv_start).performClick();

        Activity touch = waitForNext(complete, 10_000);
        assertEquals(NewerTouchActivity.class, touch.getClass());
        JsonObject student = serverState().student(id);
        assertEquals(enName, student.get("enName").getAsString());
        // rl_girl was clicked above, and the server holds that choice as sex 2.
        assertEquals(2, student.get("sex").getAsInt());
        assertEquals("2016-05-20", student.get("birDate").getAsString());

        touch.findViewById(R.id.tv_get).performClick();
        Intent main = waitForNextIntent(touch, 5_000);
        assertEquals(MainPhoneActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isFromTouch", false));
        // drainageInfo must be carried to the main screen as a serializable extra.
        assertFalse(main.getSerializableExtra("drainageInfo") == null);
    }
}
