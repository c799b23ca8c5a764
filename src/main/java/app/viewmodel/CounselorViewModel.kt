/*
 * Loads counselor data from one of two endpoints, the counselor info or the follow popup, and
 * posts the result into the same LiveData as an AResult. Both calls turn exceptions and business
 * failures into an Error carrying the code and message. Because they share the LiveData, observers
 * cannot tell from the value which load produced it.
 */
package app.viewmodel

import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultViewModel
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.data.models.Counselor
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult

class CounselorViewModel(private val apiService: StudentApi) :
    ResultViewModel<Counselor>() {
    fun loadCounselor() {

        apiService.counselor
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<Counselor>() {

                override fun onRequestSuccess(data: Counselor) {
                    mutableLiveData.postValue(AResult.Success(data))
                }

                // Exceptions and failures are handled the same way, so the Error's code is the
                // only hint of which path was taken.
                override fun onRequestException(code: Int, message: String?) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(code, message)))
                }

                override fun onRequestFailed(code: Int, message: String?) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(code, message)))
                }
            })
    }

    /**
     * This writes to the same LiveData as loadCounselor. If both run, observers keep whichever
     * value is posted last.
     */
    fun loadCounselorOpenings() {
        apiService.appFollowPopup
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<Counselor>() {
                override fun onRequestSuccess(data: Counselor) {
                    mutableLiveData.postValue(AResult.Success(data))
                }

                override fun onRequestException(code: Int, message: String?) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(code, message)))
                }

                override fun onRequestFailed(code: Int, message: String?) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(code, message)))
                }

            })
    }
}
