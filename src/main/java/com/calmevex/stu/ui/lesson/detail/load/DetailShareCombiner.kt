/*
 * Zips a course-detail result with its share-data result for the flatMap in
 * LessonDetailRepository, keeping the detail's error code, message and payload.
 */
package com.calmevex.stu.ui.lesson.detail.load

import com.calmevex.stu.data.ApiResult
import com.calmevex.stu.data.models.AppShareData
import com.calmevex.stu.data.models.LessonDetailPlatform
import io.reactivex.functions.BiFunction

/**
 * 合并课程详情和分享数据。
 */
object DetailShareCombiner :
    BiFunction<ApiResult<LessonDetailPlatform>, ApiResult<AppShareData>, ApiResult<PlatformStatus>> {

    override fun apply(
        detail: ApiResult<LessonDetailPlatform>,
        shareData: ApiResult<AppShareData>
    ): ApiResult<PlatformStatus> {
        return ApiResult<PlatformStatus>().also {
            it.errorCode = detail.errorCode
            it.errorMessage = detail.errorMessage
            val detailData = detail.data
            val shareUrl = shareData.data?.shareUrl
            // enabled is true only for a non-empty share URL, so a failed or empty share fetch
            // just turns it off.
            val enabled = !shareUrl.isNullOrEmpty()
            it.data = PlatformStatus(
                enabled,
                detailData
            )
        }
    }
}
