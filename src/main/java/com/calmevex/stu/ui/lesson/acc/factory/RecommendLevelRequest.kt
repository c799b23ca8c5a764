/*
 * Fetches the recommended level for a course and hands it to a plain callback instead of live
 * data. requestRecommendLevel runs getRecommendLevel on singleSchedulers. RecommendLevelSubscriber
 * turns the result into a triple of success flag, exception and level. On failure the level is -1,
 * so callers must check isSuccess before they use the level.
 */
package com.calmevex.stu.ui.lesson.acc.factory

import f.k.b.exception.BusinessException
import f.k.b.mvvm.ViewModelBase
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.data.models.PTRecommendLevel
import com.calmevex.stu.data.subscriber.SingleSubscriber

class RecommendLevelRequest(private val apiService: StudentApi) : ViewModelBase() {
    /**
     * The callback carries all three values on every outcome. On success ex is null; on failure ex
     * is set.
     */
    class RecommendLevelSubscriber(
        private val callback: (
            isSuccess: Boolean, ex: Exception?, recommendLevel: Int
        ) -> Unit
    ) :
        SingleSubscriber<PTRecommendLevel>() {
        override fun onRequestSuccess(data: PTRecommendLevel) {
            callback(
                true,
                null,
                data.remindLevel
            )
        }

        override fun onRequestFailed(code: Int, message: String?) {
            callback(
                false,
                BusinessException(
                    code,
                    message
                ),
                -1
            )
        }
    }

    fun requestRecommendLevel(
        courseId: Long,
        callback: (
            isSuccess: Boolean, ex: Exception?, recommendLevel: Int
        ) -> Unit
    ) {
        apiService.getRecommendLevel(courseId)
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(RecommendLevelSubscriber(callback))
    }
}
