/*
 * Loads the key points for an id from StudentApi and publishes each stage through the LiveData
 * inherited from ResultHolder. It sets Loading first. It then sets Success with the list, Success
 * with an empty list when the completion callback runs, or Error wrapping the code and message in
 * a BusinessException.
 */
package com.calmevex.stu.ui.keypoint.presenter

import com.calmevex.stu.data.models.KeyPoint
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder
import app.net.RxSchedulers
import app.net.StudentApi

class LoadKnowledgeNodeUseCase(private val service: StudentApi) :
    ResultHolder<Long, List<KeyPoint>>() {

    fun loadKeyPoints(id: Long) {
        // Set before the request starts so observers see Loading first; assigning value directly
        // is only allowed on the main thread.
        mutableLiveData.value = AResult.Loading
        service
            .getKeyPoints(id)
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<List<KeyPoint>>() {
                override fun onRequestSuccess(data: List<KeyPoint>) {
                    mutableLiveData.value = AResult.Success(data)
                }

                override fun onRequestCompleted() {
                    mutableLiveData.value = AResult.Success(emptyList())
                }

                override fun onRequestFailed(code: Int, msg: String?) {
                    mutableLiveData.value = AResult.Error(BusinessException(code, msg))
                }
            })
    }
}
