/*
 * Loads a course's schedule spans and submits a change of span through StudentApi. Load results
 * are posted as AResult values on the inherited mutableLiveData, while an update reports back only
 * through the caller's callback.
 */
package com.calmevex.stu.ui.lesson.ngk.timechange.repository

import com.calmevex.stu.bean.SchedSpanConfirmResultBean
import com.calmevex.stu.bean.XKBSchedSpanResultBean
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultViewModel
import app.net.ApiObserver
import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import org.json.JSONObject

class TimeChangeRepository constructor(private val service: StudentApi) :
    ResultViewModel<XKBSchedSpanResultBean.XKBSchedSpanResultData>() {

    fun loadSchedSpan(courseId: Long) {
        val param = mapOf("courseId" to courseId)
        service.getSchedSpan(param)
            .compose(RxSchedulers.observableSchedulers())
            .subscribe(object : ApiObserver<XKBSchedSpanResultBean>() {
                override fun onSuccess(bean: XKBSchedSpanResultBean?) {
                    // A success whose bean or data is null posts nothing, so observers keep the
                    // last value.
                    bean?.data?.let {
                        mutableLiveData.postValue(AResult.Success(it))
                    }
                }

                override fun onFailed(code: Int, msg: String?) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(code, msg)))
                }

                override fun onError(code: Int, msg: String?) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(code, msg)))
                }
            })
    }

    fun updateSchedSpan(id: Long, courseId: Long, ifForceUpdate: Boolean, callback: (Boolean, String, Boolean, Boolean) -> Unit) {
        val paramJson = JSONObject()
        paramJson.put("id", id)
        // The force flag is sent as the number 1 or 0, not as a JSON boolean.
        paramJson.put("ifForceUpdate", if (ifForceUpdate) 1 else 0)
        paramJson.put("courseId", courseId)
        service.updateSchedSpan(RetrofitManager.toJsonBody(paramJson))
            .compose(RxSchedulers.observableSchedulers())
            .subscribe(object : ApiObserver<SchedSpanConfirmResultBean>() {
                override fun onSuccess(bean: SchedSpanConfirmResultBean?) {
                    bean?.let {
                        // Callback arguments are success, message, unavailable and take-effect;
                        // take-effect is true only when effectState is 1, so 0 or null data gives
                        // false.
                        callback.invoke(true, "", false, bean.data?.effectState == 1)
                    }
                }

                override fun onFailed(code: Int, msg: String?) {
                    // Only failure code 80010010 sets the unavailable flag, which the caller uses
                    // to offer a forced retry.
                    callback.invoke(false, msg ?: "", code == 80010010, false)
                }

                override fun onError(code: Int, msg: String?) {

                }
            })
    }

}
