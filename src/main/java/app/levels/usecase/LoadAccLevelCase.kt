/*
 * Wraps two StudentApi calls for course levels. loadAccLevels reports progress through the
 * LiveData inherited from ResultHolder: it posts Loading first, then either Success with the level
 * list or Error wrapping the failure code and message in a BusinessException. updateAccLevel
 * reports only through its callback.
 */
package app.levels.usecase

import com.calmevex.stu.data.models.AccLevel
import com.calmevex.stu.data.requestparam.UpdateAccLevel
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import app.config.AppSettings
import app.net.RxSchedulers
import app.net.StudentApi
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder

class LoadAccLevelCase constructor(private val apiService: StudentApi) :
    ResultHolder<Long, List<AccLevel>>() {

    fun loadAccLevels(courseId: Long) {
        mutableLiveData.postValue(AResult.Loading)
        apiService.getCourseLevels(courseId)
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<List<AccLevel>>() {
                override fun onRequestSuccess(data: List<AccLevel>) {
                    mutableLiveData.postValue(AResult.Success(data))
                }

                override fun onRequestFailed(code: Int, msg: String?) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(code, msg)))
                }
            })
    }

    fun updateAccLevel(levelId: Long, oldLevel: Int, callback: (Boolean, String) -> Unit) {
        // The third request value is 1 when AppSettings reports debug and 0 otherwise.
        apiService.updateTrialLevel(UpdateAccLevel(levelId, oldLevel, if (AppSettings.getInstance().isDebug) 1 else 0))
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<Void>() {
                override fun onRequestFailed(code: Int, msg: String?) {
                    // A null message becomes an empty string, so the callback's string is never
                    // null.
                    callback(false, msg ?: "")
                }

                // Success is signalled here, not from onRequestSuccess, whose Void body is
                // ignored.
                override fun onRequestCompleted() {
                    callback(true, "")
                }

                override fun onRequestSuccess(data: Void) {
                }
            })
    }
}
