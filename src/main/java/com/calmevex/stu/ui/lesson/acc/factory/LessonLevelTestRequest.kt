/*
 * Loads the level test for a course id and publishes it through the inherited mutableLiveData.
 * execute passes the id to getLessonLevelTest and runs it on singleSchedulers. It posts Success
 * with the bean, or an Error wrapping a BusinessException built from the failure code and message.
 * No Loading state is posted before the call.
 */
package com.calmevex.stu.ui.lesson.acc.factory

import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.ACCLessonLevelTestBean
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult

class LessonLevelTestRequest(private val apiService: StudentApi) :
    ResultHolder<Long, ACCLessonLevelTestBean>() {

    override fun execute(courseId: Long) {
        apiService.getLessonLevelTest(courseId)
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<ACCLessonLevelTestBean>() {
                override fun onRequestSuccess(data: ACCLessonLevelTestBean) {
                    mutableLiveData.postValue(AResult.Success(data))
                }

                override fun onRequestFailed(code: Int, message: String?) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(code, message)))
                }
            })
    }
}
