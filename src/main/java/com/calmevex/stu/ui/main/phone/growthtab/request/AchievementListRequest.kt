/*
 * Fetches the achievement list from StudentApi and sets the result on the mutableLiveData
 * inherited from ResultViewModel. The call is composed with RxSchedulers.singleSchedulers. Success
 * sets AResult.Success with the list. Both the exception callback and the failure callback set
 * AResult.Error, wrapping the code and message in a BusinessException, so observers see one error
 * type for either path.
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
 * 个人成就列表
 */
class AchievementListRequest(private val apiService: StudentApi) :
    ResultViewModel<List<Achievement>>() {

    fun loadAchievements() {
        apiService.listAchievements()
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
