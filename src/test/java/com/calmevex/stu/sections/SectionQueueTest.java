/*
 * The test drives SystemSectionActivity through lesson 1701's sections without a real browser. The
 * WebView's shadow records each URL the activity loads. pageLoaded reports full progress through
 * the activity's WebChromeClient, and pageSays calls postMessage on the JavaScript bridge named
 * "JsToAndroid" by reflection. The pages come from the server's section list, passed through the
 * same mapper the lesson detail uses and then sent in as the "sectionList" extra. Each section
 * must go through the same order: its URL loads, pageLoaded clears the card, and pageSays advances
 * to the next section.
 */
package com.calmevex.stu.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.data.models.LessonDetail;
import com.calmevex.stu.ui.lesson.detail.action.LessonDetailObservers;
import com.calmevex.stu.ui.lesson.lessonsections.SectionPage;
import com.calmevex.stu.ui.lesson.lessonsections.SystemSectionActivity;
import com.calmevex.stu.ui.lesson.lessonsections.singing.SingingTabletActivity;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** A lesson's sections play in order behind the transition card; singing hands on to its screen. */
public class SectionQueueTest extends SectionsTestBase {

    private static WebView page(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /** The section's page has loaded: the card goes. */
    private void pageLoaded(Activity activity) {
        // Progress 100 is the value reported as fully loaded; the half-second idle lets the
        // activity hide the card before the caller checks it.
        shadowOf(page(activity)).getWebChromeClient().onProgressChanged(page(activity), 100);
        idleFor(500);
    }

    /** What the section's page posts to the app when the child has done it. */
    private void pageSays(Activity activity, String msgTag) throws Exception {
        // Reflection keeps the test from depending on the bridge's class, and setAccessible lets
        // invoke work even if that class is not public.
        Object bridge = shadowOf(page(activity)).getJavascriptInterface("JsToAndroid");
        Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        // The message is a JSON object with only a msgTag, such as {"msgTag":"nextSection"}.
        post.invoke(bridge, "{\"msgTag\":\"" + msgTag + "\"}");
        idleFor(1000);
    }

    /**
     * Returns null when the tips view is no longer in the view tree, which the test reads as the
     * card being gone.
     */
    private static String card(Activity activity) {
        TextView tips = activity.findViewById(R.id.tv_tips);
        return tips == null ? null : tips.getText().toString();
    }

    @Test
    public void theSectionsPlayInOrderAndSingingHandsOnToItsScreen() throws Exception {
        logIn();
        List<LessonDetail.Section> sections = sectionsOf(1701L);
        // As the lesson detail opens an ACC lesson's sections.
        ArrayList<SectionPage> pages = LessonDetailObservers.SectionPageMapper.buildSectionPages(sections, 1701L);
        SystemSectionActivity queue = launch(new Intent(app(), SystemSectionActivity.class)
                .putExtra("courseType", 5).putExtra("courseDetailId", 1701L).putExtra("sectionList", pages));
        idleFor(1000);
        assertEquals("课程视频", card(queue));
        // The activity appends "&nextCount=N&device=Android", where N is how many sections come
        // after this one: with five pages, page 0 gets 4, page 1 gets 3, and page 4 gets 0.
        assertEquals(pages.get(0).url + "&nextCount=4&device=Android", shadowOf(page(queue)).getLastLoadedUrl());
        pageLoaded(queue);
        assertNull(card(queue));

        pageSays(queue, "nextSection");
        assertEquals("核心知识点", card(queue));
        assertEquals(pages.get(1).url + "&nextCount=3&device=Android", shadowOf(page(queue)).getLastLoadedUrl());
        pageLoaded(queue);
        pageSays(queue, "nextSection");
        // The third URL is written out in full, speaking section 17013 with nextCount 2, so later
        // steps can check the web view has not moved past it.
        String speaking = "http://dev-client.lessons.example/h5/section/speaking?courseSectionId=17013&nextCount=2&device=Android";
        assertEquals(speaking, shadowOf(page(queue)).getLastLoadedUrl());
        pageLoaded(queue);

        pageSays(queue, "nextSection");
        // The fourth section, type 106, starts SingingTabletActivity for a result instead of
        // loading in the web view, so the last loaded URL is still the speaking one.
        Intent singing = shadowOf(queue).getNextStartedActivityForResult().intent;
        assertEquals(SingingTabletActivity.class.getName(), singing.getComponent().getClassName());
        assertEquals(17014L, singing.getLongExtra("courseSectionId", 0));
        assertEquals(106, singing.getIntExtra("sectionType", 0));
        assertEquals(speaking, shadowOf(page(queue)).getLastLoadedUrl());

        // A result of RESULT_OK with normalExit false lets the queue go on to the fifth page,
        // whose nextCount is 0.
        shadowOf(queue).receiveResult(singing, Activity.RESULT_OK, new Intent().putExtra("normalExit", false));
        idleFor(1000);
        assertEquals(pages.get(4).url + "&nextCount=0&device=Android", shadowOf(page(queue)).getLastLoadedUrl());
        pageLoaded(queue);
        // A nextSection from the last page finishes the activity.
        pageSays(queue, "nextSection");
        assertTrue(queue.isFinishing());
    }
}
