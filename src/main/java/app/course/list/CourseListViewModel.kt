/*
 * Holds the student's course list for one screen and turns taps on it into navigation events. The
 * init block subscribes to the loader's LiveData. Each successful result is published through
 * asCourseList, and courses whose getStatus is still 0 are sent once as a batch event and reported
 * to CourseActionRepository. reload asks the loader to fetch again, and the result flows back
 * through that same source. onCourseClick reads the current list, sends two analytics reports,
 * records a first click, then emits one of three single-course events that CourseObserverBinder
 * turns into activity launches.
 */
package app.course.list

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.TrackEventBuilder
import app.analytics2.EventBuilder
import app.config.AppSettings
import com.calmevex.stu.data.models.StuCourse
import com.calmevex.stu.result.AResult
import com.calmevex.stu.result.Event
import com.calmevex.stu.util.DeviceUtils
import f.k.b.j.i.c.coursedata.CourseActionRepository
import f.k.b.j.i.c.coursedata.CourseListLoader
import f.k.b.viewmodel.BaseViewModel

open class CourseListViewModel(
    private val loadStuCourseListCase: CourseListLoader,
    private val stuCourseStatusCase: CourseActionRepository,
    app: Application
) : BaseViewModel(app) {

    /**
     * Fed only by the loader source added in init; its current value is also the list that
     * onCourseClick indexes into.
     */
    private val courseListLive = MediatorLiveData<List<StuCourse>>()
    private val courseListEventLive = MutableLiveData<Event<List<StuCourse>>>()
    private val courseOpenEventLive = MutableLiveData<Event<StuCourse>>()
    private val levelChangeEventLive = MutableLiveData<Event<StuCourse>>()
    private val trialAccEventLive = MutableLiveData<Event<StuCourse>>()

    val courseList: LiveData<List<StuCourse>>
        get() = courseListLive
    val courseListEvent: LiveData<Event<List<StuCourse>>>
        get() = courseListEventLive
    val courseOpenEvent: LiveData<Event<StuCourse>>
        get() = courseOpenEventLive
    val levelChangeEvent: LiveData<Event<StuCourse>>
        get() = levelChangeEventLive
    val trialAccEvent: LiveData<Event<StuCourse>>
        get() = trialAccEventLive

    init {
        // Only AResult.Success is handled, so any other result leaves the shown list and the
        // events untouched.
        courseListLive.addSource(loadStuCourseListCase.liveData) {
            if (it is AResult.Success) {
                courseListLive.value = asCourseList(it.data)
                // The filter and the status submission use the raw data, not the asCourseList
                // output. The batch event fires only when at least one course still has getStatus
                // 0.
                it.data.filter { it.getStatus == 0 }.takeIf { it.isNotEmpty() }?.let {
                    courseListEventLive.value = Event(it)
                    // Sets the flag on the same instances in place, so if those instances are
                    // delivered again they no longer pass the filter.
                    it.forEach { it.getStatus = 1 }
                    val stuId = AppSettings.getInstance().stuId
                    // stuId is read on each emission, and the callback result is ignored.
                    stuCourseStatusCase.submitCourseIds(stuId, it.map { it.courseId }) { _, _ -> }
                }
            }
        }
    }

    open fun reload() {
        // Returns nothing; the new data arrives through the source registered in init.
        loadStuCourseListCase.loadCourses()
    }

    open fun onCourseClick(position: Int) {
        courseListLive.value?.apply {
            // A null list or an out-of-range position, such as -1 or size, ends the click with no
            // analytics and no event.
            if (size <= position || position < 0) {
                return
            }

            val courseStu = get(position)
            val application = getApplication<Application>()
            // Passes courseType, tagType and two seven-entry lists of event names to
            // setEventFromList.
            EventBuilder.create(application, null).apply {
                setEventFromList(
                    courseStu.courseType, courseStu.tagType,
                    listOf(
                        "c2_app_Course_NGKDetail", "c2_app_Course_MITDetail",
                        "c2_app_Course_PhonicsDetail", "c2_app_Course_STEM2Detail",
                        "c2_app_Course_SPHDetail", "c2_app_Course_ACCDetail",
                        "c2_app_Course_ACXDetail"
                    ),
                    listOf(
                        "c2_app_Course_XKBDetail",
                        "", "", "", "", "c2_app_Course_SACDetail", ""
                    )
                )
                setCourseId(courseStu.courseId)
                setStuId()
                send()
            }

            val pageName = if (DeviceUtils.isPhone()) "移动端课程页" else "横版我的课程"
            val clickName = if (DeviceUtils.isPhone()) "我的课程" else "课程列表"
            TrackEventBuilder.obtain().apply {
                setPageName(pageName)
                setClickName(clickName)
                setType(1)
                setCourseId(courseStu.courseId)
                // Rank is 1-based, so a tap at position 0 reports rank 1.
                setRankId(position + 1)
                setStatus(courseStu.stuStatus)
                setProject("客户端 3.9.0")
                report()
            }

            // Only the first click is recorded. Because clickStatus is changed inside the list,
            // the value is assigned back to itself so that observers are notified.
            if (courseStu.clickStatus == 0) {
                stuCourseStatusCase.recordCourseClick(listOf(courseStu.courseId, 2L)) { _, _ -> }
                courseStu.clickStatus = 1
                courseListLive.value = courseListLive.value
            }

            // Example: a courseType 5, tagType 0 course with stuLevel 0 and trialLevel 2 fails
            // both tests and gets the open event. With trialLevel 0 it gets the trial event
            // instead.
            if ((courseStu.courseType == 4 || courseStu.courseType == 2) && courseStu.stuLevel == 0) {
                levelChangeEventLive.value = Event(courseStu)
            } else if (courseStu.courseType == 5 && courseStu.tagType == 0 && courseStu.stuLevel == 0 && courseStu.trialLevel == 0) {
                trialAccEventLive.value = Event(courseStu)
            } else {
                courseOpenEventLive.value = Event(courseStu)
            }
        }
    }

    /**
     * Identity hook for subclasses; it shapes only the list that is displayed.
     */
    protected open fun asCourseList(courseList: List<StuCourse>): List<StuCourse> {
        return courseList
    }

    companion object
}
