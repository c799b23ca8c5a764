/*
 * Extends the lesson-list view model so that it loads a course recommendation only when the
 * student's lesson list shows nothing for today. The init block watches the inherited lesson list
 * and asks the repository for a recommendation. A second observer copies each successful
 * repository result into recommendCourse. The UI reads that course through getRecommendCourse, and
 * after emitRecommendEvent is called it receives the same course again, wrapped in an Event.
 */
package com.calmevex.stu.ui.main.stulessonlist.pad.recommend

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.calmevex.stu.data.models.RecommendCourse
import com.calmevex.stu.data.models.StuLessonAbstract
import com.calmevex.stu.result.AResult
import com.calmevex.stu.result.Event
import app.data.repository.CourseRepository
import app.lessonlist.LessonListViewModel
import app.lesson.detail.LessonDetailFetcher
import app.lessonlist.usecase.LoadStuLessonListCase
import org.threeten.bp.LocalDate

class RecommendCourseViewModel(
    private val recommendUseCase: CourseRepository,
    loadStuLessonListCase: LoadStuLessonListCase,
    loadLessonSectionListCase: LessonDetailFetcher
    , app: Application
) :
    LessonListViewModel(loadStuLessonListCase, loadLessonSectionListCase, app) {

    private val recommendCourse = MediatorLiveData<RecommendCourse>()
    private val recommendEvent = MutableLiveData<Event<RecommendCourse>>()

    init {
        // Runs on every lesson-list update. A list with a class today stops here; any other list
        // requests a new recommendation load each time.
        getLessonListLiveData().observeForever(
            Observer { lessons ->
                if (hasClassToday(lessons))
                    return@Observer
                recommendUseCase.loadRecommendCourse()
            }
        )
        recommendUseCase.getRecommendResult()
            .observeForever(Observer {
                // Only AResult.Success reaches recommendCourse; any other result leaves the last
                // course in place.
                when (it) {
                    is AResult.Success -> {
                        recommendCourse.postValue(it.data)
                    }
                    else -> {}
                }
            })
    }


    fun getRecommendEvent(): LiveData<Event<RecommendCourse>> {
        return recommendEvent
    }

    fun getRecommendCourse(): LiveData<RecommendCourse> = recommendCourse

    fun getStuLessonList(): LiveData<List<StuLessonAbstract>> {
        return getLessonListLiveData()
    }


    fun emitRecommendEvent() {
        // Does nothing until a successful recommendation has arrived.
        val value = getRecommendCourse().value ?: return
        recommendEvent.postValue(Event(value))
    }

    /**
     * Returns true when any item is a StickLesson, whatever its date, or has a classStartTime on
     * the device's current date. Items without a start time are skipped. For example, an empty
     * list, or a list whose only lesson starts tomorrow, gives false.
     */
    fun hasClassToday(lessonList: List<StuLessonAbstract>): Boolean {
        val today = LocalDate.now()
        lessonList.forEach { sla ->
            if (sla is StuLessonAbstract.StickLesson) {
                return true
            }
            val startTime = sla.classStartTime ?: return@forEach
            if (today == startTime.toLocalDate()) {
                return true
            }
        }
        return false
    }


}
