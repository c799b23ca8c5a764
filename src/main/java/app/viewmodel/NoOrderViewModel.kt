/*
 * Loads the no-order info and sets an AResult in the inherited LiveData. A returned value becomes
 * Success. onRequestCompleted yields an Error with code -1 and the message 数据异常, and exceptions
 * and failures yield an Error with their own code and message. Unlike the other view models here
 * it uses setValue, which LiveData only accepts on the main thread.
 */
package app.viewmodel

import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultViewModel
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.data.models.NoOrderInfo
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult

/**
 * @description: 无订单ViewModel
 **/
class NoOrderViewModel(private val apiService: StudentApi) :
    ResultViewModel<NoOrderInfo>() {

    fun loadNoOrderInfo() {
        apiService.noOrderInfo
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<NoOrderInfo>() {

                override fun onRequestSuccess(data: NoOrderInfo) {
                    mutableLiveData.setValue(AResult.Success(data))
                }

                override fun onRequestCompleted() {
                    mutableLiveData.setValue(AResult.Error(BusinessException(-1, "数据异常")))
                }

                override fun onRequestException(code: Int, message: String?) {
                    mutableLiveData.setValue(AResult.Error(BusinessException(code, message)))
                }

                override fun onRequestFailed(code: Int, message: String?) {
                    mutableLiveData.setValue(AResult.Error(BusinessException(code, message)))
                }
            })
    }
}
