/*
 * Fetches newly obtained achievements through listNewAchievements and sets the result on the
 * inherited mutableLiveData. Success sets AResult.Success with the list as received. Both the
 * exception callback and the failure callback set AResult.Error around a BusinessException built
 * from the code and message. Each call to loadAchievementSummary starts a separate request with
 * its own subscription.
 */
package com.calmevex.stu.ui.main.phone.growthtab.request

import com.calmevex.stu.data.models.Achievement
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultViewModel
import app.net.RxSchedulers
import app.net.StudentApi

/**
 * 新成就列表
 */
class AchievementSummaryRequest(private val apiService: StudentApi) :
    ResultViewModel<List<Achievement>>() {

    //获取新成就
    fun loadAchievementSummary() {
        apiService.listNewAchievements()
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<List<Achievement>>() {
                override fun onRequestSuccess(data: List<Achievement>) {
                    mutableLiveData.value = AResult.Success(data)
                }

                override fun onRequestException(code: Int, message: String?) {
                    mutableLiveData.value = AResult.Error(BusinessException(code, message))
                }

                override fun onRequestFailed(code: Int, message: String?) {
                    mutableLiveData.value = AResult.Error(BusinessException(code, message))
                }
            })
    }

}
