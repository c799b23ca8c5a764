/*
 * Marks one knowledge card finished on the server and reports progress through the liveData it
 * inherits. finish posts AResult.Loading, sends the id under the key courseDetailWordId, and the
 * subscriber then posts the request's outcome.
 */
package com.calmevex.stu.ui.keypointcard.presenter

import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.KeyPointCardItemFinishBean
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult

/**
 * 完成知识卡
 */
class FinishKeyPointCardUseCase(private val service: StudentApi) :
    ResultHolder<Long, KeyPointCardItemFinishBean>() {
    fun finish(courseDetailWordId: Long) {

        liveData.postValue(AResult.Loading)
        val params = mapOf<String, Long>(Pair("courseDetailWordId", courseDetailWordId))
        service.completeWordsItem(params)
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object :SingleSubscriber<KeyPointCardItemFinishBean>(){
                // Data reaches liveData as AResult.Success, a server or network failure as
                // AResult.Error.
                override fun onRequestSuccess(data: KeyPointCardItemFinishBean) {
                    liveData.postValue(AResult.Success(data))
                }

                // Both failure callbacks wrap the same code and message in a BusinessException, so
                // observers cannot tell a failed request from an exception by the error's type.
                override fun onRequestFailed(code: Int, msg: String?) {
                    liveData.postValue(AResult.Error(BusinessException(code, msg)))
                }

                override fun onRequestException(code: Int, msg: String?) {
                    liveData.postValue(AResult.Error(BusinessException(code, msg)))
                }


            })
    }
}
