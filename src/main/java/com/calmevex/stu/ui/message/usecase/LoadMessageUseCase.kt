/*
 * Loads the message list from StudentApi in pages of up to 30 rows. It publishes the server time
 * on timestamp and the outcome as an AResult on the inherited liveData. Between calls it keeps the
 * last message's pushTime as a cursor, so each load asks for the page after the last non-empty
 * one.
 */
package com.calmevex.stu.ui.message.usecase

import androidx.lifecycle.MediatorLiveData
import com.calmevex.stu.bean.MessageBean
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder
import app.net.RxSchedulers
import app.net.StudentApi

class LoadMessageUseCase(private val apiService: StudentApi) : ResultHolder<Any, List<MessageBean>>() {

    // 服务器时间
    val timestamp = MediatorLiveData<Long>()

    /**
     * Zero means no page has arrived yet, so the first request leaves pushTimestamp out.
     */
    private var lastPushTimestamp = 0L

    override fun load(parameters: Any) {
        val params = mutableMapOf<String, Any>().apply {
            if (lastPushTimestamp > 0L) {
                put("pushTimestamp", lastPushTimestamp)
            }
            put("row", 30)
        }
        apiService.getMessageList(params)
            .compose(RxSchedulers.singleSchedulers())
            .map { result ->
                timestamp.value = result.currentTimestamp
                result
            }
            .subscribe(object : SingleSubscriber<List<MessageBean>>() {
                override fun onRequestSuccess(data: List<MessageBean>) {
                    if (data.isNotEmpty()) {
                        // Only a non-empty page moves the cursor; if the last item's pushTime is
                        // 1700, the next request sends pushTimestamp=1700, while an empty reply
                        // leaves the cursor unchanged.
                        lastPushTimestamp = data[data.size - 1].pushTime
                        liveData.value = AResult.Success(data)
                    } else {
                        liveData.value = AResult.Success(emptyList())
                    }
                }

                override fun onRequestFailed(code: Int, message: String?) {
                    liveData.value = AResult.Error(BusinessException(code, message))
                }
            })
    }
}
