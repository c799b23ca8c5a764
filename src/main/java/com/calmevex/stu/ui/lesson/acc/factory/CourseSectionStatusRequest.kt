/*
 * Sends a section status request through unlockSystemUnit and reports the result to a plain
 * callback rather than to live data. The caller passes type, course detail id and section id
 * together with a callback. SectionStatusSubscriber turns every outcome of the call into an
 * (isSuccess, msg) pair for that callback.
 */
package com.calmevex.stu.ui.lesson.acc.factory

import f.k.b.mvvm.ViewModelBase
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.data.subscriber.SingleSubscriber

class CourseSectionStatusRequest(private val apiService: StudentApi) : ViewModelBase() {
    /**
     * Maps each SingleSubscriber outcome to the callback, so the caller never deals with Rx types.
     */
    class SectionStatusSubscriber(private val callback: (isSuccess: Boolean, msg: String) -> Unit) :
        SingleSubscriber<Void>() {
        override fun onRequestSuccess(data: Void) {
            callback(true, "")
        }

        /**
         * Success is reported from both onRequestSuccess and onRequestCompleted, so how often the
         * callback runs depends on which of them SingleSubscriber invokes.
         */
        override fun onRequestCompleted() {
            callback(true, "")
        }

        override fun onRequestException(code: Int, message: String?) {
            // A null message is replaced with a fixed fallback text, so msg is never null on
            // failure.
            callback(false, message ?: "请求出错了")
        }

        override fun onRequestFailed(code: Int, message: String?) {
            callback(false, message ?: "请求出错了")
        }
    }


    fun requestCourseSectionStatus(
        type: Int,
        courseDetailId: Int,
        courseSectionId: Int,
        callback: (isSuccess: Boolean, msg: String) -> Unit
    ) {
        // The values are typed as Any so that Int entries fit the map the API takes.
        val params = mapOf<String, Any>(
            "type" to type,
            "courseDetailId" to courseDetailId,
            "courseSectionId" to courseSectionId
        )
        apiService.unlockSystemUnit(params)
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(SectionStatusSubscriber(callback))
    }
}
