/*
 * Tests the message centre on phone and tablet. The first test replaces the seed's messages with
 * 31 written to a temporary folder and restarts the server on it. The other two tests use the
 * built-in seed's four rows. Each test waits for the list count, then clicks a row and checks
 * which page, if any, gets started.
 */
package com.calmevex.stu.achieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.MessageBean;
import com.calmevex.stu.ui.h5.TabWebActivity;
import com.calmevex.stu.ui.h5.WebActivity;
import com.calmevex.stu.ui.message.MessageActivity;
import com.calmevex.stu.ui.message.NewMessageActivityPhone;
import com.calmevex.stu.ui.message.adapter.MessageAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The message centre, paged by push time, 30 a page; a message opens its page. */
public class MessagesTest extends AchieveTestBase {
    /**
     * JUnit creates this folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder seed = new TemporaryFolder();

    @Test
    public void phonePagesThirtyOneMessagesNewestFirstAndOpensOne() throws Exception {
        // Builds 31 messages. Message i has id i, title 消息i, its own pushTime and a jumpUrl ending
        // in /i. The test expects 消息1 at the top and 消息31 at the end.
        StringBuilder messages = new StringBuilder("[");
        for (int i = 1; i <= 31; i++) {
            messages.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"stuId\":0,\"title\":\"消息").append(i)
                    .append("\",\"content\":\"内容\",\"pushTime\":\"@-").append(i).append("h\",\"msgType\":2,")
                    .append("\"jumpUrl\":\"http://dev-client.lessons.example/h5/msg/").append(i).append("\"}");
        }
        Files.write(seed.getRoot().toPath().resolve("messages.json"), (messages + "]").getBytes(StandardCharsets.UTF_8));
        // The server reads messages.json from this folder, so logIn must follow the restart.
        restartServer(seed.getRoot().toPath());
        logIn();
        NewMessageActivityPhone activity = launch(new Intent(app(), NewMessageActivityPhone.class));
        RecyclerView list = activity.findViewById(R.id.rv_message);
        // The first page holds 30 of the 31.
        waitUntil(() -> list.getAdapter().getItemCount() == 30, 10000);
        assertEquals("消息1", ((MessageAdapter) list.getAdapter()).getData().get(0).getTitle());

        // Reaching index 29, the last row, loads the next page. The count becomes 32: 30, plus
        // 消息31, plus a NO_MORE footer item.
        list.smoothScrollToPosition(29);
        waitUntil(() -> list.getAdapter().getItemCount() == 32, 10000);
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        assertEquals("消息31", adapter.getData().get(30).getTitle());
        assertEquals(MessageBean.NO_MORE, adapter.getData().get(31).getItemType());

        list.scrollToPosition(0);
        idleFor(500);
        // Drained so the intent awaited next is the one the row's click started.
        drain(activity);
        list.getLayoutManager().findViewByPosition(0).performClick();
        Intent page = waitForNextIntent(activity, 5000);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith("http://dev-client.lessons.example/h5/msg/1"));
    }

    @Test
    public void phoneAsksToUpdateForAMessageOfTheOlderKindAndOpensNothing() throws Exception {
        logIn();
        NewMessageActivityPhone activity = launch(new Intent(app(), NewMessageActivityPhone.class));
        RecyclerView list = activity.findViewById(R.id.rv_message);
        // The built-in seed gives 4 rows. Row 2 is of the older message kind.
        waitUntil(() -> list.getAdapter().getItemCount() == 4, 10000);
        idleFor(500);
        // After the drain, a null next activity below means the click itself started nothing.
        drain(activity);
        list.getLayoutManager().findViewByPosition(2).performClick();
        idleFor(100);
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(findText(toast.getView(), "请更新到最新版"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void padListsTheSeedsMessagesAndOpensOneFullScreen() throws Exception {
        logIn();
        MessageActivity activity = launch(new Intent(app(), MessageActivity.class));
        RecyclerView list = activity.findViewById(R.id.rvList);
        waitUntil(() -> list.getAdapter().getItemCount() == 4, 10000);
        idleFor(500);
        // Row 0 carries the 限时活动 label.
        assertTrue(findText(list.getLayoutManager().findViewByPosition(0), "限时活动") != null);
        drain(activity);
        // The click goes to row 1's llRoot view. It must open TabWebActivity full screen on the
        // learning report.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.llRoot).performClick();
        Intent page = waitForNextIntent(activity, 5000);
        assertEquals(TabWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("isFull", false));
        assertTrue(page.getStringExtra("url").startsWith("http://dev-client.lessons.example/h5/learning-report"));
    }
}
