/*
 * Attaches the student-course info to the platform inside a detail result, as the result selector
 * of the second flatMap in LessonDetailRepository.
 */
package com.calmevex.stu.ui.lesson.detail.load

import com.calmevex.stu.data.ApiResult
import com.calmevex.stu.data.ApiResultParser
import com.calmevex.stu.data.models.StuCourseInfo
import io.reactivex.functions.BiFunction

/**
 * 将学员课程信息合并到课程详情。
 */
object StuCourseMerger :
    BiFunction<ApiResult<PlatformStatus>, ApiResult<StuCourseInfo>, ApiResult<PlatformStatus>> {

    override fun apply(
        detail: ApiResult<PlatformStatus>,
        stuCourseInfo: ApiResult<StuCourseInfo>
    ): ApiResult<PlatformStatus> {
        if (ApiResultParser.checkResult(detail) && detail.data != null) {
            val platform = detail.data?.platform
            if (platform != null && ApiResultParser.checkResult(stuCourseInfo) &&
                stuCourseInfo.data != null
            ) {
                platform.stuCourseInfo = stuCourseInfo.data
            }
        }
        // The same detail object is returned in every case; a failed student-course fetch leaves
        // it, and its error code, unchanged.
        return detail
    }
}
