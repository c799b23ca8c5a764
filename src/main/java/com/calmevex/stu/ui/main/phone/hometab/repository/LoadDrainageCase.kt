/*
 * Requests drainage entries for one type and republishes them as AResult values on the inherited
 * live data. An empty list is posted on completion, and a BusinessException on failure.
 */
package com.calmevex.stu.ui.main.phone.hometab.repository

import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.DrainageInfoBean
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultViewModel

/**
 * 获取引流信息
 *
 */
class LoadDrainageCase(apiService: StudentApi) : ResultViewModel<List<DrainageInfoBean>>() {

    private val apiService: StudentApi = apiService

    /**
     * The type goes straight to getDrainageInfo without a parameter map. HomeViewModel passes 2 on
     * tablets and 4 otherwise.
     */
    fun loadDrainage(type: Int) {
        apiService.getDrainageInfo(type).compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<List<DrainageInfoBean>>() {
                override fun onRequestSuccess(data: List<DrainageInfoBean>) {
                    mutableLiveData.postValue(AResult.Success(data))
                }

                override fun onRequestCompleted() {
                    mutableLiveData.postValue(AResult.Success(emptyList()))
                }

                override fun onRequestFailed(code: Int, msg: String?) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(code, msg)))
                }

            })
    }
}
