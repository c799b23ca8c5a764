/*
 * Fetches the introduce configuration, which takes no parameters. It posts a Success with the
 * list, a Success with an empty list on completion, or an Error wrapping a BusinessException on
 * failure.
 */
package com.calmevex.stu.ui.main.phone.hometab.repository

import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.ACIntroduceBean
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultViewModel

/**
 * 获取介绍信息
 */
class LoadIntroduceCase(apiService: StudentApi) : ResultViewModel<List<ACIntroduceBean>>() {

    private val apiService: StudentApi = apiService


    /**
     * HomeViewModel calls this from both its course path and its drainage path, so the introduce
     * list is requested whichever path a home load takes.
     */
    fun loadIntroduce() {
        apiService.getIntroduceConfig()
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<List<ACIntroduceBean>>() {
                override fun onRequestSuccess(data: List<ACIntroduceBean>) {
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
