/*
 * Sends the level-test first-popup status for a course as a JSON body with courseId and level,
 * then stores the outcome in the inherited mutableLiveData. A success carries the response data,
 * and a failure carries a BusinessException built from the server code and message, so observers
 * can tell the two apart through AResult.
 */
package com.calmevex.stu.ui.lesson.acc.factory

import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder
import org.json.JSONObject

class UpdateLevelTestPopupStatusUseCase(private val apiService: StudentApi) : ResultHolder<UpdateLevelTestFirstPopupParams, Void>() {

    override fun execute(parameters: UpdateLevelTestFirstPopupParams) {
        val params = JSONObject()
        params.put("courseId", parameters.courseId)
        params.put("level", parameters.level)
        apiService.updateFirstPopupStatus(RetrofitManager.toJsonBody(params))
                .compose(RxSchedulers.singleSchedulers())
                .subscribe(object : SingleSubscriber<Void>() {
                    override fun onRequestSuccess(data: Void) {
                        // Assigning value rather than posting requires these callbacks to arrive
                        // on the main thread.
                        mutableLiveData.value = AResult.Success(data)
                    }

                    override fun onRequestFailed(code: Int, message: String?) {
                        // The code and message are kept unchanged inside the exception.
                        mutableLiveData.value = AResult.Error(BusinessException(code, message))
                    }
                })
    }
}
