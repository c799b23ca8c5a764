/*
 * Requests the purchased levels of one course and reports progress through the LiveData inherited
 * from ResultHolder: Loading, then Success with the server's list or Error wrapping the failure
 * code and message in a BusinessException.
 */
package app.acx.levelselect.usecase

import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.ACXLevelBean
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder

/**
 * The levels of an ACX course that the student has bought, each marked when it is being studied.
 */
class LoadAcxLevelUseCase(private val apiService: StudentApi) :
    ResultHolder<Long, List<ACXLevelBean>>() {

    fun loadLevels(courseId: Long) {
        // Posted before the call so an observer can show progress; postValue may merge it with a
        // very quick answer, so an observer can see only the later value.
        mutableLiveData.postValue(AResult.Loading)
        apiService.listPurchasedLevels(courseId)
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<List<ACXLevelBean>>() {
                override fun onRequestSuccess(data: List<ACXLevelBean>) {
                    mutableLiveData.postValue(AResult.Success(data))
                }

                override fun onRequestFailed(code: Int, msg: String?) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(code, msg)))
                }
            })
    }
}
