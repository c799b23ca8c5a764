/*
 * Sends a teacher-call completion for one course and level and reports the outcome through the
 * inherited mutableLiveData. execute builds the request map and runs the call on
 * RxSchedulers.singleSchedulers. It posts Success with the response, or an Error wrapping a
 * BusinessException with the failure code and message.
 */
package com.calmevex.stu.ui.lesson.acc.factory

import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult

class CompleteTeacherCallRequest(private val apiService: StudentApi) :
    ResultHolder<CompleteTeacherCallParams, Void>() {

    override fun execute(parameters: CompleteTeacherCallParams) {
        // levelId is sent under the key "level", the same key CompleteCertificateRequest uses, not
        // under "levelId".
        val params = mapOf<String, Int>("courseId" to parameters.courseId, "level" to parameters.levelId)
        apiService.completeTeacherCall(params)
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<Void>() {
                override fun onRequestSuccess(data: Void) {
                    mutableLiveData.postValue(AResult.Success(data))
                }

                override fun onRequestFailed(code: Int, message: String?) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(code, message)))
                }
            })
    }
}
