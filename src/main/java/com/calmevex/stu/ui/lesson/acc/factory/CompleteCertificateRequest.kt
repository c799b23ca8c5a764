/*
 * Sends a certificate-completion call for one course and level and reports the outcome through the
 * inherited mutableLiveData. execute turns the params into a map and runs the call on
 * RxSchedulers.singleSchedulers. It posts Success with the response, or an Error wrapping a
 * BusinessException that holds the failure code and message.
 */
package com.calmevex.stu.ui.lesson.acc.factory

import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult

class CompleteCertificateRequest(private val apiService: StudentApi) :
    ResultHolder<CompleteCertificateParams, Void>() {

    override fun execute(parameters: CompleteCertificateParams) {
        // Both values go out as map entries under these exact keys.
        val params = mapOf<String, Int>("courseId" to parameters.courseId, "level" to parameters.level)
        apiService.completeCertificate(params)
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<Void>() {
                override fun onRequestSuccess(data: Void) {
                    mutableLiveData.postValue(AResult.Success(data))
                }

                override fun onRequestFailed(code: Int, message: String?) {
                    // The server's code and message are kept together so observers can tell
                    // failure kinds apart.
                    mutableLiveData.postValue(AResult.Error(BusinessException(code, message)))
                }
            })
    }
}
