/*
 * Asks the server for a user's basic info and reports through a callback whether the user has an
 * order. The first callback value says whether the request went through, the second carries the
 * error if it did not, and the third is the order flag.
 */
package app.viewmodel

import f.k.b.exception.BusinessException
import f.k.b.mvvm.ViewModelBase
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.data.models.UserBasicInfo
import com.calmevex.stu.data.subscriber.SingleSubscriber

class UserOrderChecker(private val apiService: StudentApi) : ViewModelBase() {


    fun checkHasOrder(id:Long,callback: (Boolean, BusinessException?,Boolean) -> Unit) {
        this.apiService.getUserBasicInfo(id)
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(HasOrderSubscriber(callback))
    }

    class HasOrderSubscriber(private val callback :  (Boolean, BusinessException?,Boolean) -> Unit): SingleSubscriber<UserBasicInfo>() {
        override fun onRequestSuccess(data: UserBasicInfo) {
            // An isHasOrder of 1 gives true; any other number gives false.
            callback(true, null,(data.isHasOrder==1))
        }

        /**
         * Completion without data is reported as a success with the order flag set to true.
         */
        override fun onRequestCompleted() {
            callback(true, null,true)
        }

        override fun onRequestException(code: Int, message: String?) {
            callback(false, BusinessException(code, message),false)
        }

        override fun onRequestFailed(code: Int, message: String?) {
            callback(false, BusinessException(code, message),false)
        }
    }



}
