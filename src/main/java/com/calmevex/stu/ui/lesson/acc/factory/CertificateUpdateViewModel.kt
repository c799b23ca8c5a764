/*
 * Fetches the certificate for one course id and level through getAccCertificate and reports it
 * through mutableLiveData. A reply is posted as Success carrying the certificate, while
 * onRequestFailed posts an Error wrapping a BusinessException built from the failure code and
 * message. It keeps no state between calls.
 */
package com.calmevex.stu.ui.lesson.acc.factory

import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.AccCertificateBean
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult

class CertificateUpdateViewModel(private val apiService: StudentApi) : ResultHolder<UpdateCertificateParam, AccCertificateBean>() {

    override fun execute(parameters: UpdateCertificateParam) {
        apiService.getAccCertificate(parameters.courseId, parameters.level)
                .compose(RxSchedulers.singleSchedulers())
                .subscribe(object : SingleSubscriber<AccCertificateBean>() {
                    override fun onRequestSuccess(data: AccCertificateBean) {
                        mutableLiveData.postValue(AResult.Success(data))
                    }

                    override fun onRequestFailed(code: Int, msg: String?) {
                        mutableLiveData.postValue(AResult.Error(BusinessException(code, msg)))
                    }
                })
    }
}
