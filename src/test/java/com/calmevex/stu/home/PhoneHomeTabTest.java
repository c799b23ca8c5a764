/*
 * Logs in with a paid order, opens the phone home and waits until its hot course, intro and
 * activity lists are filled. It then checks each list's size against the server's content, and
 * checks that the first hot course and the first intro video open their screens.
 */
package com.calmevex.stu.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.ngk.NGKCourseActivity;
import com.calmevex.stu.ui.lesson.preview.PreviewActivity;
import com.calmevex.stu.ui.main.phone.MainPhoneActivity;

import org.junit.Test;

/** The phone's home tab lists the server's content; a hot course and an intro video open. */
public class PhoneHomeTabTest extends HomeTestBase {

    @Test
    public void homeTabListsServerContentAndOpensCourseAndVideo() throws Exception {
        logIn();
        addPaidOrder();
        MainPhoneActivity main = launch(new Intent(app(), MainPhoneActivity.class));
        waitUntil(() -> count(main, R.id.rvHotCourse) > 0 && count(main, R.id.rvIntroduce) > 0
                && count(main, R.id.rvActivityList) > 0, 15000);

        ViewGroup banner = main.findViewById(R.id.banner);
        // The banner's first child is its ViewPager2, whose adapter holds the two banner pages.
        assertEquals(2, ((ViewPager2) banner.getChildAt(0)).getAdapter().getItemCount());
        assertEquals(2, count(main, R.id.rvActivityList));
        assertEquals(9, count(main, R.id.rvHotCourse));
        assertEquals(2, count(main, R.id.rvIntroduce));

        drain(main);
        clickItem(main, R.id.rvHotCourse, 0);
        Intent course = nextIntent(main);
        assertEquals(NGKCourseActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(11L, course.getLongExtra("courseId", 0));

        clickItem(main, R.id.rvIntroduce, 0);
        Intent video = nextIntent(main);
        assertEquals(PreviewActivity.class.getName(), video.getComponent().getClassName());
        // The intro video opens the preview screen in play-only mode, with the video's URL as an
        // extra.
        assertTrue(video.getBooleanExtra("onlyPlayVideo", false));
        assertEquals("http://dev-client.lessons.example/video/intro-1.mp4", video.getStringExtra("url"));
    }
}
