/*
 * Opens the NGK level-2 preview book with one following section and checks the page address it
 * loads. It then plays the book's last page by calling the web view's JsToAndroid bridge with an
 * end-to-award message. With three diamonds the transition screen must start with that award and
 * the section list while the book finishes. With zero, the diamond overlay must appear on the
 * decor view and be taken away again.
 */
package com.calmevex.stu.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calmevex.stu.R;
import com.calmevex.stu.data.models.LessonDetail;
import com.calmevex.stu.ui.lesson.ngk.NGKL2PreviewBookActivity;
import com.calmevex.stu.ui.lesson.presections.transition.PreSectionTransitionActivity;
import com.calmevex.stu.widget.diamond.CourseDiamondLayout;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;

/** The NGK level-2 picture book, as the lesson detail opens it. */
public class NgkBookTest extends PlatformTestBase {

    /** Opens the book as the lesson detail does; its last page then calls the app with the message. */
    private Activity bookEndingWith(String message) throws Exception {
        logIn();
        // One section is passed as preSectionList, so the award screen can later be checked to
        // carry exactly one.
        LessonDetail.Section next = new LessonDetail.Section();
        next.id = 11052L;
        next.title = "单词";
        ArrayList<LessonDetail.Section> sections = new ArrayList<>();
        sections.add(next);
        Activity book = launch(new Intent(app(), NGKL2PreviewBookActivity.class)
                .putExtra("courseDetailLevel", 2).putExtra("classSchId", 0L)
                .putExtra("courseDetailId", 1105L).putExtra("preSectionList", sections));

        WebView page = book.findViewById(R.id.webView);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://dev-client.lessons.example/homework-ngk2/preview?userId=10001&"));
        assertTrue(url, url.contains("&ngklevel=2&courseDetailId=1105&device=Android"));

        // The book's last page hands over to the award, as the page's script calls the app.
        Object bridge = shadowOf(page).getJavascriptInterface("JsToAndroid");
        // The bridge's prompt method is reached by reflection and made accessible, then invoked
        // with the message the way the page script would call it.
        Method prompt = bridge.getClass().getDeclaredMethod("prompt", String.class);
        prompt.setAccessible(true);
        prompt.invoke(bridge, message);
        return book;
    }

    /**
     * Only the decor view's direct children are scanned; the first CourseDiamondLayout is
     * returned, or null when none is attached.
     */
    private static CourseDiamondLayout diamondOverlay(Activity book) {
        ViewGroup decor = (ViewGroup) book.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof CourseDiamondLayout) {
                return (CourseDiamondLayout) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void bookLoadsItsPagesAndTheEndShowsTheAward() throws Exception {
        Activity book = bookEndingWith("{\"msgTag\":\"endToAward\",\"type\":2,\"count\":3}");
        // A short idle lets the posted work run before the started intent is read.
        idleFor(100);

        Intent award = started(book);
        assertEquals(PreSectionTransitionActivity.class.getName(), award.getComponent().getClassName());
        assertEquals(3, award.getIntExtra("AwardDiamond", 0));
        assertEquals(1, award.<LessonDetail.Section>getParcelableArrayListExtra("preSectionList").size());
        assertTrue(book.isFinishing());
    }

    /** An award of no diamonds shows the dimmed overlay and takes it away again, leaving the page usable. */
    @Test
    public void anAwardOfNoDiamondsTakesItsOverlayAway() throws Exception {
        Activity book = bookEndingWith("{\"msgTag\":\"endToAward\",\"type\":1,\"count\":0}");
        waitUntil(() -> diamondOverlay(book) != null, WAIT);
        // A second of idle time covers the overlay's removal; after it the decor must hold no
        // overlay.
        idleFor(1000);
        assertNull(diamondOverlay(book));
    }
}
