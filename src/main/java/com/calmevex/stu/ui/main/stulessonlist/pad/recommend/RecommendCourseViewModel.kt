package com.calmevex.stu.ui.main.stulessonlist.pad.recommend

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.p
import androidx.lifecycle.r
import com.calmevex.stu.data.models.RecommendCourse
import com.calmevex.stu.data.models.StuLessonAbstract
import com.calmevex.stu.result.AResult
import com.calmevex.stu.result.Event
import framework.core.base.domain.LoadRecommendUseCase
import framework.core.base.ui.main.lessonlist.LessonListViewModel
import app.lesson.detail.LessonDetailFetcher
import framework.core.base.ui.main.lessonlist.usecase.LoadStuLessonListCase
import l.c.a.f_2

class RecommendCourseViewModel(
    private val recommendUseCase: LoadRecommendUseCase,
    loadStuLessonListCase: LoadStuLessonListCase,
    loadLessonSectionListCase: LessonDetailFetcher
    , app: Application
) :
    LessonListViewModel(loadStuLessonListCase, loadLessonSectionListCase, app) {

    private val recommendCourse = p<RecommendCourse>()
    private val recommendEvent = r<Event<RecommendCourse>>()

    init {
        // A recommendation is requested only when the list has no stick lesson and no lesson
        // matching today, and each new list emission can request again.
        lessonListLiveData.observeForever(
            Observer { sla ->
                if (hasClassToday(sla))
                    return@Observer
                recommendUseCase.loadRecommendCourse()
            }
        )
        // Only successful results are passed on; other results are ignored, so the last successful
        // course stays in place.
        recommendUseCase.getRecommendResult()
            .observeForever(Observer {
                when (it) {
                    is AResult.Success -> {
                        recommendCourse.a(it.data)
                    }
                }
            })
    }


    fun getRecommendEvent(): LiveData<Event<RecommendCourse>> {
        return recommendEvent
    }

    fun getRecommendCourse(): LiveData<RecommendCourse> = recommendCourse

    fun getStuLessonList(): LiveData<List<StuLessonAbstract>> {
        return lessonListLiveData
    }


    /**
     * Does nothing until a recommended course is present; each call wraps the current course in a
     * new Event.
     */
    fun emitRecommendEvent() {
        val value = getRecommendCourse().value ?: return
        recommendEvent.a(Event(value))
    }

    /**
     * Any StickLesson counts as a class today whatever its time; lessons without a start time are
     * skipped.
     */
    fun hasClassToday(lessonList: List<StuLessonAbstract>): Boolean {
        val today = f_2.n()
        lessonList.forEach { sla ->
            if (sla is StuLessonAbstract.StickLesson) {
                return true
            }
            val stpTime = sla.classStartTime ?: return@forEach
            if (today == stpTime.b()) {
                return true
            }
        }
        return false
    }


}
