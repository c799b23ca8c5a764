/*
 * Routes lesson-detail loading and progress reporting to one of two backends by course type, and
 * merges both loaders' output into one LiveData. A caller observes result and then calls
 * loadLessonDetail. When RangeChecks.isInRange0To4OrSeven(courseType) holds, the call goes to the
 * platform repository; otherwise it goes to the system loader. checkLessonStatus splits the same
 * way between course-progress and section-progress calls on the shared ProgressRequester, while
 * checkClassSchStatus always reports a class start.
 */
package com.calmevex.stu.ui.lesson.detail.presenter

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import f.k.b.exception.BusinessException
import app.storage.check.RangeChecks
import com.calmevex.stu.data.models.LessonDetail
import com.calmevex.stu.result.AResult
import com.calmevex.stu.ui.lesson.detail.load.LessonDetailLoader
import com.calmevex.stu.ui.lesson.detail.load.LessonDetailRepository
import com.calmevex.stu.ui.lesson.detail.load.ProgressRequester

// 请求课程详情信息
class LessonDetailRequest(
    private val loadLessonDetailPlatformCase: LessonDetailRepository,
    private val loadLessonDetailSystemCase: LessonDetailLoader,
    private val lessonDetailStatusCase: ProgressRequester
) {

    val result = MediatorLiveData<AResult<LessonDetail>>()

    init {
        // Both sources stay attached, so the latest emission from either loader becomes result's
        // value; MediatorLiveData only forwards while result itself has an active observer.
        result.addSource(loadLessonDetailPlatformCase.liveData, Observer { result.value = it })
        result.addSource(loadLessonDetailSystemCase.liveData, Observer { result.value = it })
    }

    fun loadLessonDetail(
        stuId: Long, courseType: Int, courseDetailId: Long, classSchId: Long?,
        debug: Int, channelId: Int
    ) {
        if (RangeChecks.isInRange0To4OrSeven(courseType))
            // The platform path ignores courseType and debug, while the other path ignores stuId,
            // classSchId and channelId.
            loadLessonDetailPlatformCase.loadLessonDetail(stuId, courseDetailId, classSchId, channelId)
        else
            loadLessonDetailSystemCase.loadLessonDetail(courseType, courseDetailId, debug)
    }

    fun checkLessonStatus(
        stuId: Long,
        courseType: Int,
        courseDetailId: Long,
        classSchId: Long?,
        section: LessonDetail.Section,
        callback: (Boolean, BusinessException?) -> Unit
    ) {
        // The predicate matches loadLessonDetail, so progress goes to the same side the lesson was
        // loaded from.
        if (RangeChecks.isInRange0To4OrSeven(courseType)) {
            lessonDetailStatusCase.submitCourseProgress(
                stuId,
                classSchId,
                courseDetailId,
                callback
            )
        } else {
            // Only the section's type and id are sent here; stuId, classSchId and courseDetailId
            // are unused on this path.
            lessonDetailStatusCase.saveSectionProcess(
                section.type,
                section.id,
                callback
            )
        }
    }

    fun checkClassSchStatus(
        classSch: LessonDetail.ClassSch,
        callback: (Boolean, BusinessException?) -> Unit
    ) {
        lessonDetailStatusCase.reportClassStart(classSch.classSchId, callback)
    }
}
