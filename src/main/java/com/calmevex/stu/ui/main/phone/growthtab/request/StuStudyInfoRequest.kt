/*
 * Loads study info for the given student id through getStudyInfo. Success sets AResult.Success
 * with the StuStudyInfo on the inherited mutableLiveData. The exception and failure callbacks both
 * set AResult.Error with the code and message wrapped in a BusinessException. Each call starts a
 * separate subscription.
 */
package com.calmevex.stu.ui.main.phone.growthtab.request

import com.calmevex.stu.data.models.StuStudyInfo
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultViewModel
import app.net.RxSchedulers
import app.net.StudentApi

/**
 * 个人学习信息
 */
class StuStudyInfoRequest(private val apiService: StudentApi) : ResultViewModel<StuStudyInfo>() {
    fun loadStudyInfo(stuId: Long) {
        apiService.getStudyInfo(stuId)
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<StuStudyInfo>() {
                override fun onRequestException(code: Int, message: String?) {
                    mutableLiveData.value = AResult.Error(BusinessException(code, message))
                }

                override fun onRequestFailed(code: Int, message: String?) {
                    mutableLiveData.value = AResult.Error(BusinessException(code, message))
                }

                override fun onRequestSuccess(data: StuStudyInfo) {
                    mutableLiveData.value = AResult.Success(data)
                }
            })
    }
}
