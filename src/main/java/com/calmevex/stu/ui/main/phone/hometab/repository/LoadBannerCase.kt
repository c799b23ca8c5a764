/*
 * Loads the user banners for a given type and posts the outcome as an AResult on the inherited
 * live data, using the same single-request pattern as the other home tab cases.
 */
package com.calmevex.stu.ui.main.phone.hometab.repository

import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.BannerBean
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultViewModel

/**
 * 加载轮播图
 */
class LoadBannerCase(apiService: StudentApi) : ResultViewModel<List<BannerBean>>() {

    private val apiService: StudentApi = apiService

    /**
     * The type is sent as the only request parameter, and HomeViewModel passes 0. postValue lets
     * the callbacks publish from whatever thread delivers them.
     */
    fun loadBanners(type: Int) {
        val params = HashMap<String, Any>()
        params["type"] = type
        apiService.listUserBanners(params)
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<List<BannerBean>>() {
                override fun onRequestSuccess(data: List<BannerBean>) {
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
