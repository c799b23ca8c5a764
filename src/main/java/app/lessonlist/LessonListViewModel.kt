/*
 * Turns each load result from the lesson-list use case into one flat list, with sticky lessons
 * ahead of scheduled ones, then publishes it and hands it to the prefetch manager. The card-click
 * and enter-class handlers look up that published list by adapter position, so positions follow
 * the order built in init. Clicks go to separate event streams (sticky lesson, open class, review,
 * classroom navigation), and each path also sends analytics. A lesson id set with
 * setPendingLessonId becomes a scroll position when the next successful result arrives, and is
 * then cleared.
 */
package app.lessonlist

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.calmevex.stu.data.models.StuLessonAbstract
import com.calmevex.stu.result.AResult
import com.calmevex.stu.result.Event
import com.calmevex.stu.util.DeviceUtils
import f.k.b.viewmodel.BaseViewModel
import app.analytics.TrackEventBuilder
import app.analytics2.EventBuilder
import app.lesson.cache.LessonPrefetchManager
import app.lesson.detail.LessonDetailFetcher
import app.lessonlist.usecase.LoadStuLessonListCase
import app.lesson.status.LessonStatus2
import app.lesson.status.LessonStatusResolver
import org.threeten.bp.LocalDateTime

//课程列表页ViewModel
open class LessonListViewModel(
    private val loadStuLessonListCase: LoadStuLessonListCase,
    private val loadLessonSectionListCase: LessonDetailFetcher,
    app: Application
) : BaseViewModel(app) {

    /**
     * Lesson id to scroll to after the next successful load; null means no scroll is pending.
     */
    private var pendingLessonId: Long? = null
    /**
     * Holds the merged list; both click handlers resolve adapter positions against its current
     * value.
     */
    private val lessonListLiveData = MediatorLiveData<List<StuLessonAbstract>>()
    private val navClassRoomEvents = MutableLiveData<Event<NavClassRoomParam>>()
    private val openClassEvents = MutableLiveData<Event<StuLessonAbstract>>()
    private val stickLessonEvents = MutableLiveData<Event<StuLessonAbstract>>()
    private val reviewLessonEvents = MutableLiveData<Event<StuLessonAbstract.SchLesson>>()
    private val scrollEvents = MutableLiveData<Event<Int>>()

    init {
        // Every result goes to handleResult first, but only Success rebuilds the list, so a failed
        // load leaves the last published list in place.
        lessonListLiveData.addSource(loadStuLessonListCase.liveData) { result ->
            handleResult(result)
            if (result is AResult.Success) {
                val data = result.data
                // Order matters: with 2 sticky and 5 scheduled lessons, sticky items take indices
                // 0-1 and scheduled items take 2-6, matching the adapter positions the click
                // handlers receive.
                val lessonList = ArrayList<StuLessonAbstract>()
                // 放入置顶课程列表
                if (data.stickClassSch.isNotEmpty()) {
                    lessonList.addAll(data.stickClassSch)
                }
                // 放入完整课程列表
                if (data.classSch.isNotEmpty()) {
                    lessonList.addAll(data.classSch)
                }

                // The list is set before the scroll event is emitted, so the index computed below
                // refers to the list already published.
                getLessonListLiveData().value = lessonList
                //滚动到指定课次
                if (pendingLessonId != null) {
                    // Only SchLesson entries are matched, so a pending id never resolves to a
                    // sticky entry.
                    lessonList.firstOrNull { it is StuLessonAbstract.SchLesson && it.id == pendingLessonId }
                        ?.let { lessonAbstract ->
                            scrollEvents.value = Event(lessonList.indexOf(lessonAbstract))
                        }
                    // Cleared even when no lesson matched, so an unknown id is dropped rather than
                    // retried on later loads.
                    pendingLessonId = null
                }
                // The prefetch manager receives the same merged list, in display order.
                LessonPrefetchManager.getInstance().setLessons(lessonList)
            }
        }

    }

    fun getScrollEvents(): LiveData<Event<Int>> = scrollEvents

    /**
     * Protected and mutable so subclasses can publish into the same list that the click handlers
     * read.
     */
    protected fun getLessonListLiveData(): MediatorLiveData<List<StuLessonAbstract>> = lessonListLiveData

    fun getOpenClassEvents(): LiveData<Event<StuLessonAbstract>> = openClassEvents

    fun getNavClassRoomEvents(): LiveData<Event<NavClassRoomParam>> = navClassRoomEvents

    fun getStickLessonEvents(): LiveData<Event<StuLessonAbstract>> = stickLessonEvents

    fun getReviewLessonEvents(): LiveData<Event<StuLessonAbstract.SchLesson>> = reviewLessonEvents

    fun refreshLessons() {
        // Results arrive through the source registered in init, not as a return value.
        loadStuLessonListCase.loadLessons()
    }

    fun onLessonCardClick(adapterPosition: Int) {
        val lessonList: List<StuLessonAbstract>? = lessonListLiveData.value
        // Clicks that arrive before any successful load, or with a position outside the current
        // list, are ignored.
        if (lessonList == null || adapterPosition < 0 || adapterPosition >= lessonList.size) {
            return
        }
        val item: StuLessonAbstract = lessonList[adapterPosition]
        //埋点
        run {
            val isStick = item is StuLessonAbstract.StickLesson
            // Tracking id: sticky cards report courseDetailId, scheduled cards report their own
            // id, and any other kind reports 0.
            val classSchId: Long = if (isStick) {
                item.courseDetailId
            } else {
                if (item is StuLessonAbstract.SchLesson) {
                    item.id
                } else {
                    0
                }
            }
            // The page name depends only on the device form factor.
            val pageName = if (DeviceUtils.isPhone()) "移动端课程页" else "横版首页"
            TrackEventBuilder.obtain().apply {
                setPageName(pageName)
                setClickName("课次卡片")
                setType(1)
                setCourseId(item.courseId)
                setClassSchId(classSchId)
                setProject("客户端 3.9.0")
                report()
            }
        }
        // Sticky cards go only to the sticky stream; every other card opens the class and logs
        // whether the lesson has ended.
        if (item is StuLessonAbstract.StickLesson) {
            stickLessonEvents.value = Event(item)
        } else {
            openClassEvents.value = Event(item)
            // Status is computed against the current local time, so the same card can log a
            // different event before and after class time.
            val status: LessonStatus2 = LessonStatusResolver.resolveByStatus(
                item.classStartTime, LocalDateTime.now(), item.status
            )

            //已下课
            val originEvent: EventBuilder = EventBuilder.create(getApplication(), null)
            if (status == LessonStatus2.ENDED) {
                originEvent.setEventName("c2_app_Schedule_EndedClass")
            } else {
                originEvent.setEventName("c2_app_Schedule_ClassDetail")
            }
            originEvent.setStuId()
            originEvent.setLevel(item.courseDetailLevel)
            originEvent.setClassSchId((item as StuLessonAbstract.SchLesson).id)
            originEvent.send()
        }
    }

    /**
     * Takes effect only on the next successful load; calling it twice keeps only the last id.
     */
    fun setPendingLessonId(lessonId: Long) {
        this.pendingLessonId = lessonId
    }

    //入教室按钮点击
    fun onEnterClassClick(adapterPosition: Int) {
        val lessonList: List<StuLessonAbstract>? = lessonListLiveData.value
        if (lessonList == null || adapterPosition < 0 || adapterPosition >= lessonList.size) {
            return
        }
        val item: StuLessonAbstract = lessonList[adapterPosition]
        // Sticky entries log their level and go to the sticky stream, the same destination as a
        // card click.
        if (item is StuLessonAbstract.StickLesson) {
            val originEvent: EventBuilder = EventBuilder.create(getApplication(), null)
            originEvent.setEventName("c2_app_Schedule_EndedClass_Button")
            originEvent.setStuId()
            originEvent.setCourseLevel(item.courseDetailLevel.toString())
            originEvent.send()
            stickLessonEvents.value = Event(item)
            return
        }
        if (item is StuLessonAbstract.SchLesson) {
            val lesson: StuLessonAbstract.SchLesson = item
            val status: LessonStatus2 = LessonStatusResolver.resolveByStatus(
                item.classStartTime, LocalDateTime.now(), item.status
            )
            if (status == LessonStatus2.ENDED) {
                // An ended lesson goes to review only when isHasClassAfter is 1 and workType is 0;
                // otherwise it opens the class. The analytics type mirrors this choice: 0 for
                // review, 1 otherwise.
                val reviewable =
                    (lesson.isHasClassAfter == 1 && lesson.workType == 0)
                if (reviewable) {
                    reviewLessonEvents.value = Event(item)
                } else {
                    openClassEvents.value = Event(item)
                }

                val originEvent: EventBuilder = EventBuilder.create(getApplication(), null)
                originEvent.setEventName("c2_app_Schedule_EndedClass_Button")
                originEvent.setStuId()
                originEvent.setClassSchId(lesson.id)
                originEvent.setType(if (reviewable) 0 else 1)
                originEvent.send()
                return
            }
            val currentStatus: LessonStatus2 = LessonStatusResolver
                .resolveByStatus(item.classStartTime, LocalDateTime.now(), item.status)
            // A lesson that is still WAITING shows a message and emits no navigation.
            if (currentStatus == LessonStatus2.WAITING) {
                postMessage("课前10分钟才能进入教室哦~")
                return
            }

            //课程类型为0或7且课后作业类型为1时，先加载课程环节
            if ((item.courseType == 0 || item.courseType == 7)
                && lesson.isHasClassAfter == 1
                && lesson.workType == 1
            ) {
                // For course type 0 or 7 with after-class work type 1, navigation is emitted from
                // the fetch callback and carries the fetched sections. All other lessons navigate
                // right away with an empty section list.
                loadLessonSectionListCase.fetchSections(item.courseDetailId) { _, _, sections ->
                    navClassRoomEvents.setValue(
                        Event(
                            NavClassRoomParam(
                                lesson,
                                sections
                            )
                        )
                    )
                }
            } else {
                //直接进入教室
                navClassRoomEvents.setValue(
                    Event(
                        NavClassRoomParam(
                            lesson,
                            emptyList()
                        )
                    )
                )
            }
            //入教室埋点
            run {
                // Sent for every scheduled lesson that has not ended and is not waiting, whichever
                // navigation branch ran.
                EventBuilder.create(getApplication(), null).apply {
                    setEventName("c2_app_Schedule_Class")
                    setStuId()
                    setClassSchId(lesson.id)
                    setCourseLevel(item.courseDetailLevel.toString())
                    send()
                }
            }
        }
    }

}
