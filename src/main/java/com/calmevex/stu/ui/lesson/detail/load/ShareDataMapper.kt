/*
 * Maps a course-detail result to the share-data fetch for its courseId, serving as the mapper of
 * the flatMap whose pair DetailShareCombiner then merges.
 */
package com.calmevex.stu.ui.lesson.detail.load

import app.share.data.ShareDataLoader
import app.share.data.ShareDataType
import com.calmevex.stu.data.ApiResult
import com.calmevex.stu.data.ApiResultParser
import com.calmevex.stu.data.models.AppShareData
import com.calmevex.stu.data.models.LessonDetailPlatform
import io.reactivex.Maybe
import io.reactivex.functions.Function

/**
 * 使用 courseId 拉取课程详情分享数据。
 */
object ShareDataMapper :
    Function<ApiResult<LessonDetailPlatform>, Maybe<ApiResult<AppShareData>>> {

    override fun apply(it: ApiResult<LessonDetailPlatform>):
        Maybe<ApiResult<AppShareData>> {
        val detail = it.data
        return if (ApiResultParser.checkResult(it) && detail != null) {
            ShareDataLoader.fetchShareData(
                detail.courseId,
                ShareDataType.LESSON_DETAIL_REPORT_IMAGE_PHONE
            )
        } else {
            // A failed detail emits a -1 result rather than an empty Maybe, so the flatMap still
            // emits and the detail's own error reaches the combiner.
            val error = ApiResult<AppShareData>()
            error.errorCode = -1
            Maybe.just(error)
        }
    }
}
