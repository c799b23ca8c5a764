/*
 * Drives AccCourseDetailViewModel directly, with no activity. Each case builds AccLessonItemBean
 * objects through item() and passes them to onLessonItemSelected. It then reads which LiveData the
 * view model put each item in, or which toast or navigation event it raised. createViewModel
 * rebuilds the view model before every test, so LiveData values from one case cannot leak into the
 * next. The second argument of onLessonItemSelected is null for open items. For a locked item it
 * carries a second item, and that item decides whether the failed test's analysis or a navigation
 * event follows.
 */
package com.calmevex.stu.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import app.data.repository.ShowActivityViewModel;
import app.lesson.detail.LessonListViewModel;
import app.net.RetrofitManager;
import app.net.StudentApi;

import com.calmevex.stu.bean.AccLessonItemBean;
import com.calmevex.stu.bean.AccLessonItemTypeEnum;
import com.calmevex.stu.ui.lesson.acc.detail.AccCourseDetailViewModel;
import com.calmevex.stu.ui.lesson.acc.factory.AccLessonListViewModel;
import com.calmevex.stu.ui.lesson.acc.factory.AccLessonPresenter;
import com.calmevex.stu.ui.lesson.acc.factory.CertificateUpdateViewModel;
import com.calmevex.stu.ui.lesson.acc.factory.CompleteCertificateRequest;
import com.calmevex.stu.ui.lesson.acc.factory.CourseSectionStatusRequest;
import com.calmevex.stu.ui.lesson.acc.factory.LessonUnitTestRequest;
import com.calmevex.stu.ui.lesson.acc.factory.UnitSizeInfoRequest;
import com.calmevex.stu.ui.lesson.acc.factory.UpdateAccLevelRequest;
import com.calmevex.stu.ui.lesson.acx.unitdetail.StudentLessonLoader;

import org.junit.Before;
import org.junit.Test;

/** Where a tapped item of the ACC path goes: by its kind when open, by its buy and lock state when not. */
public class AccItemRoutingTest extends SystemTestBase {
    private AccCourseDetailViewModel viewModel;

    @Before
    public void createViewModel() {
        Application app = app();
        // Every request object below is built on this single StudentApi service instance.
        StudentApi api = RetrofitManager.getInstance().getService(StudentApi.class);
        // The constructor takes its collaborators in this fixed order; only onLessonItemSelected
        // and the LiveData getters are used by these tests.
        viewModel = new AccCourseDetailViewModel(app, new StudentLessonLoader(api), new UpdateAccLevelRequest(api),
                new UnitSizeInfoRequest(api), new AccLessonListViewModel(api), new AccLessonPresenter(api),
                new CompleteCertificateRequest(api), new LessonUnitTestRequest(api), new ShowActivityViewModel(api),
                new CertificateUpdateViewModel(api), new LessonListViewModel(api), new CourseSectionStatusRequest(api));
    }

    /**
     * type picks the kind (0 video, 1 lesson, 2 unit test, 3 level test, as the first test maps
     * them); lockStatus 1 is open and 0 locked in these cases; localType defaults to the left-hand
     * row, so items differ only by type unless a case overrides it.
     */
    private static AccLessonItemBean item(int type, int lockStatus, int buyStatus) {
        AccLessonItemBean item = new AccLessonItemBean();
        item.type = type;
        item.lockStatus = lockStatus;
        item.buyStatus = buyStatus;
        item.localType = AccLessonItemTypeEnum.TYPE_ITEM_LEFT.type;
        return item;
    }

    @Test
    public void anOpenItemGoesToTheScreenOfItsKind() {
        AccLessonItemBean video = item(0, 1, 0);
        AccLessonItemBean lesson = item(1, 1, 0);
        AccLessonItemBean unitTest = item(2, 1, 0);
        AccLessonItemBean levelTest = item(3, 1, 0);
        // The level test is marked by isLevelTest as well as by type 3.
        levelTest.isLevelTest = 1;
        AccLessonItemBean certificate = item(852, 1, 0);
        // The certificate row carries the certificate localType instead of the left-hand default.
        certificate.localType = AccLessonItemTypeEnum.TYPE_ITEM_CERTIFICATE.type;

        // All five go through the same view model, and the assertions expect each kind in its own
        // LiveData, so one selection must not overwrite another.
        viewModel.onLessonItemSelected(video, null);
        viewModel.onLessonItemSelected(lesson, null);
        viewModel.onLessonItemSelected(unitTest, null);
        viewModel.onLessonItemSelected(levelTest, null);
        viewModel.onLessonItemSelected(certificate, null);

        // assertSame checks identity: the selected object itself must be posted, not an equal
        // copy.
        assertSame(video, viewModel.getVideoItem().getValue());
        assertSame(lesson, viewModel.getLessonItem().getValue());
        assertSame(unitTest, viewModel.getUnitTestItem().getValue());
        assertSame(levelTest, viewModel.getLevelTestItem().getValue());
        assertSame(certificate, viewModel.getCertificateItem().getValue());
    }

    @Test
    public void aLockedItemSaysWhyOrOffersTheFailedTestsAnalysis() {
        // Locked with buyStatus 1 and locked with buyStatus 2 each produce their own toast text;
        // the second call replaces the first toast's value.
        viewModel.onLessonItemSelected(item(1, 0, 1), null);
        assertEquals("课程已过期", viewModel.getToastMessage().getValue());
        viewModel.onLessonItemSelected(item(1, 0, 2), null);
        assertEquals("尚未购买，需要购买后才能学习哦～", viewModel.getToastMessage().getValue());

        // A locked lesson tapped with a failed unit test (score 45) as the second argument posts
        // that test for its analysis.
        AccLessonItemBean failedTest = item(2, 1, 0);
        failedTest.testScore = 45;
        viewModel.onLessonItemSelected(item(1, 0, 0), failedTest);
        assertSame(failedTest, viewModel.getFailedUnitTestItem().getValue());

        // With an unfinished item instead, where no score is set, a navigation event is raised and
        // the locked lesson is not opened, so lessonItem stays null.
        AccLessonItemBean unfinished = item(1, 1, 0);
        viewModel.onLessonItemSelected(item(1, 0, 0), unfinished);
        // A fresh item(1, 0, 0) serves only for its class: the event's content is a different
        // object, so it is compared by class.
        assertSame(item(1, 0, 0).getClass(), viewModel.getNavigationEvent().getValue().peekContent().getClass());
        assertNull(viewModel.getLessonItem().getValue());
    }
}
