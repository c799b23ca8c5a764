/*
 * Fetches the activity banner list for the stored student id and publishes the outcome as an
 * AResult on the live data inherited from ResultViewModel. The request runs through
 * RxSchedulers.singleSchedulers. Each callback of the SingleSubscriber posts one result, which
 * HomeViewModel observes.
 */
package com.calmevex.stu.ui.main.phone.hometab.repository

import app.config.AppSettings
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.ListActivityBean
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultViewModel

/**
 * 加载活动列表
 */
class LoadActivityCase(apiService: StudentApi) : ResultViewModel<List<ListActivityBean>>() {

    private val apiService: StudentApi = apiService


    /**
     * Requests the activity banners for the student id held in AppSettings. Observers of this case's
     * live data receive the result as an AResult.
     */
    fun loadActivities() {
        val params = HashMap<String, Any>()
        params["stuId"] = AppSettings.getInstance().stuId
        apiService.listActivityBanners(params)
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<List<ListActivityBean>>() {
                override fun onRequestSuccess(data: List<ListActivityBean>) {
                    mutableLiveData.postValue(AResult.Success(data))
                }

                // On completion, observers receive a Success holding an empty list rather than an
                // error.
                override fun onRequestCompleted() {
                    mutableLiveData.postValue(AResult.Success(emptyList()))
                }

                // Failures are wrapped in a BusinessException that carries the server code and
                // message.
                override fun onRequestFailed(code: Int, msg: String?) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(code, msg)))
                }

            })
    }
}
