package com.calmevex.stu.ui.lesson.detail.load

import com.calmevex.stu.data.ApiResult
import com.calmevex.stu.data.ApiResultParser
import com.calmevex.stu.data.models.StuCourseInfo
import h.a.i0.c_2

/**
 * 将学员课程信息合并到课程详情。
 */
object StuCourseMerger :
    c_2<ApiResult<PlatformStatus>, ApiResult<StuCourseInfo>, ApiResult<PlatformStatus>> {

    /**
     * Always returns the same detail object. Student course info is attached only when both
     * results pass the check, so a failed student result leaves the detail as it was.
     */
    override fun a(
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
        return detail
    }
}
