package com.calmevex.stu.ui.main.phone.home.main

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.config.AppSettings
import app.data.repository.UnreadCountViewModel
import app.viewmodel.ClockInViewModel
import app.viewmodel.CounselorViewModel
import app.viewmodel.IdStatusChecker
import app.viewmodel.NoOrderViewModel
import app.viewmodel.UserOrderChecker
import com.calmevex.stu.data.models.ClockInActivity
import com.calmevex.stu.data.models.Counselor
import com.calmevex.stu.data.models.NoOrderLessonInfo
import com.calmevex.stu.data.models.StuCourse
import com.calmevex.stu.data.models.StuLessonAbstract
import com.calmevex.stu.result.AResult
import com.calmevex.stu.result.Event
import com.calmevex.stu.ui.main.stulessonlist.phone.viewmodel.StuLessonListViewModel
import f.k.b.viewmodel.BaseViewModel
import ui.stucourse.phone.viewmodel.StuCourseListViewModel

/**
 * The phone course tab: the course strip, then the lesson schedule for students with an order, or
 * the lessons on offer for those without one; plus counselor, unread messages and clock-in award.
 */
class MainViewModel(
    private val counselorViewModel: CounselorViewModel,
    private val unreadCountViewModel: UnreadCountViewModel,
    private val courseViewModel: StuCourseListViewModel,
    private val lessonListViewModel: StuLessonListViewModel,
    private val clockInViewModel: ClockInViewModel,
    private val idStatusChecker: IdStatusChecker,
    private val userOrderChecker: UserOrderChecker,
    private val noOrderViewModel: NoOrderViewModel,
    app: Application
) : BaseViewModel(app) {

    val stuCourses: LiveData<List<StuCourse>> get() = courseViewModel.courseList
    val stuCourseEvents: LiveData<Event<List<StuCourse>>> get() = courseViewModel.courseListEvent
    val stuLessonAbstracts: LiveData<List<StuLessonAbstract>> get() = lessonListViewModel.lessons
    val stuLessonAbstractEvent: LiveData<Event<StuLessonAbstract>> get() = lessonListViewModel.getOpenClassEvents()
    val stuLessonEvent: LiveData<Event<Int>> get() = lessonListViewModel.getScrollEvents()

    private val noOrderLessonsData = MediatorLiveData<List<NoOrderLessonInfo>>()
    val noOrderLessons: LiveData<List<NoOrderLessonInfo>> get() = noOrderLessonsData
    private val counselorData = MediatorLiveData<Counselor>()
    val counselor: LiveData<Counselor> get() = counselorData
    private val unreadCountData = MediatorLiveData<Int>()
    val messageUnreadCount: LiveData<Int> get() = unreadCountData

    private val commandEventData = MutableLiveData<Event<Any>>()
    val commandEvent: LiveData<Event<Any>> get() = commandEventData
    private val counselorChangeEventData = MutableLiveData<Event<Counselor>>()
    val counselorChangeEvent: LiveData<Event<Counselor>> get() = counselorChangeEventData
    private val counselorTipEventData = MutableLiveData<Event<Counselor>>()
    val counselorTipEvent: LiveData<Event<Counselor>> get() = counselorTipEventData
    private val clockInAwardEventData = MediatorLiveData<Event<ClockInActivity>>()
    val clockInAwardEvent: LiveData<Event<ClockInActivity>> get() = clockInAwardEventData

    init {
        noOrderLessonsData.addSource(noOrderViewModel.liveData) {
            if (it is AResult.Success) {
                noOrderLessonsData.value = it.data.list.orEmpty()
            }
        }
        // A counselor that has not been reached yet pops its dialog up once by itself.
        counselorData.addSource(counselorViewModel.liveData) {
            if (it is AResult.Success) {
                counselorData.value = it.data
                if (it.data.followType != 0 && it.data.isReachOff == 0) {
                    counselorChangeEventData.value = Event(it.data)
                }
            }
        }
        // Any non-success result shows no unread count.
        unreadCountData.addSource(unreadCountViewModel.liveData) {
            unreadCountData.value = if (it is AResult.Success) it.data else 0
        }
        // The award dialog shows only when the checker accepts the award's popup.
        clockInAwardEventData.addSource(clockInViewModel.liveData) {
            if (it is AResult.Success) {
                val award = it.data.userAwardDetail
                if (it.data.isHasAward == 1 && award != null) {
                    idStatusChecker.updateAwardPopupStatus(award.id) { show ->
                        if (show) {
                            clockInAwardEventData.value = Event(it.data)
                        }
                    }
                }
            }
        }
    }

    /**
     * The schedule loads for students with an order (or when the check fails); the others get the
     * lessons on offer.
     */
    fun loadData() {
        val stuId = AppSettings.getInstance().stuId
        courseViewModel.reload()
        userOrderChecker.checkHasOrder(stuId) { success, _, hasOrder ->
            if (success && !hasOrder) {
                noOrderViewModel.loadNoOrderInfo()
            } else {
                lessonListViewModel.refreshLessons()
            }
        }
        counselorViewModel.loadCounselor()
        unreadCountViewModel.loadUnreadCount()
        clockInViewModel.loadClockInStatus(stuId)
    }

    /**
     * A tapped course moves to the front of the strip, so the strip scrolls back to its start.
     */
    fun refreshCourseList(position: Int) {
        courseViewModel.onCourseClick(position)
        commandEventData.value = Event(position)
    }

    fun setSelectedLessonId(lessonId: Long) {
        lessonListViewModel.setPendingLessonId(lessonId)
    }

    fun onLessonCardClick(position: Int) {
        lessonListViewModel.onLessonCardClick(position)
    }

    fun onEnterClassClick(position: Int) {
        lessonListViewModel.onEnterClassClick(position)
    }

    /**
     * The counselor entry opens the dialog again, now as reached.
     */
    fun showFollowTip() {
        counselorData.value?.let {
            it.isReachOff = 1
            counselorChangeEventData.value = Event(it)
        }
    }
}
