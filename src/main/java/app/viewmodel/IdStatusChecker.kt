/*
 * Sends a request that updates the award popup status for the given id and reports the outcome to
 * a callback. The callback gets true when the request succeeds or completes and false on failure
 * or exception.
 */
package app.viewmodel

import f.k.b.mvvm.ViewModelBase
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.data.subscriber.MaybeSubscriber

class IdStatusChecker(private val apiService: StudentApi) : ViewModelBase() {

    fun updateAwardPopupStatus(id: Int, callback: (Boolean) -> Unit) {
        // The request body is a one-entry map keyed "id".
        val paramsMap = mapOf("id" to id)
        apiService.updateAwardPopupStatus(paramsMap)
            .compose(RxSchedulers.maybeSchedulers())
            .subscribe(IdStatusSubscriber(callback))
    }

    class IdStatusSubscriber(private val callback: (Boolean) -> Unit) : MaybeSubscriber<Void>() {
        override fun onRequestFailed(code: Int, message: String?) {
            //请求失败
            callback(false)
        }

        override fun onRequestException(code: Int, message: String?) {
            //请求异常
            callback(false)
        }


        /**
         * Completion without a value is also reported as true, the same as onRequestSuccess.
         */
        override fun onRequestCompleted() {
            //请求结束
            callback(true)
        }

        override fun onRequestSuccess(data: Void) {
            //请求成功
            callback(true)
        }
    }
}
