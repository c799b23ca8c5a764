/*
 * Holds an ACC level-test bean for the UI and turns user actions on it into one-shot events.
 * loadLevelTest starts the request object, and its liveData is relayed into levelTestInfo only
 * when it carries AResult.Success, so failures leave the old value in place.
 * trackAndCheckCompletion and showTeacherCall both read the last relayed bean, so they do nothing
 * until a successful load has arrived. updatePopupStatus starts a separate request whose result
 * this class never observes.
 */
package com.calmevex.stu.ui.lesson.acc.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.analytics.TrackEventBuilder
import com.calmevex.stu.bean.ACCLessonLevelTestBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.ui.lesson.acc.factory.LessonLevelTestRequest
import com.calmevex.stu.ui.lesson.acc.factory.UpdateLevelTestFirstPopupParams
import com.calmevex.stu.ui.lesson.acc.factory.UpdateLevelTestPopupStatusUseCase

class AccLevelTestViewModel(private val loadLevelTestInfoUseCase: LessonLevelTestRequest,
                            private val updatePopupStatusUseCase: UpdateLevelTestPopupStatusUseCase) : ViewModel() {

    /**
     * A MediatorLiveData so it can observe the request's liveData; its source only delivers while
     * levelTestInfo has an active observer.
     */
    private val _levelTestInfo = MediatorLiveData<ACCLessonLevelTestBean>()
    private val _teacherCallEvent = MutableLiveData<ACCLessonLevelTestBean>()
    private val _completionEvent = MutableLiveData<ACCLessonLevelTestBean>()

    val levelTestInfo: LiveData<ACCLessonLevelTestBean> get() = _levelTestInfo
    val teacherCallEvent: LiveData<ACCLessonLevelTestBean> get() = _teacherCallEvent
    val completionEvent: LiveData<ACCLessonLevelTestBean> get() = _completionEvent

    init {
        _levelTestInfo.addSource(loadLevelTestInfoUseCase.liveData) {
            if (it is AResult.Success) {
                // postValue defers the update, so a call to trackAndCheckCompletion right after
                // the source fires may still read the previous bean.
                _levelTestInfo.postValue(it.data)
            }
        }
    }

    fun trackAndCheckCompletion() {
        _levelTestInfo.value?.let {
            // The analytics event is reported on every call with a loaded bean, whether or not a
            // completion event follows.
            TrackEventBuilder.obtain().apply {
                setPageName("ACC单元测试落地页")
                setClickName("单元测试")
                setId(it.section.courseUnitId)
                setProject("客户端 3.9.0")
                report()
            }
            // Any nonzero completeStatus counts as complete; 0 or a missing teacherCall emits
            // nothing.
            if (it.teacherCall != null && it.teacherCall.completeStatus != 0) {
                _completionEvent.postValue(it)
            }
        }
    }

    fun showTeacherCall() {
        _levelTestInfo.value?.let {
            if (it.teacherCall != null) {
                _teacherCallEvent.postValue(it)
            }
        }
    }

    fun loadLevelTest(courseId: Long) {
        loadLevelTestInfoUseCase.execute(courseId)
    }

    fun updatePopupStatus(courseId: Long, level: Int) {
        updatePopupStatusUseCase.execute(UpdateLevelTestFirstPopupParams(courseId, level))
    }
}
