/*
 * Asks whether the student has new achievements and posts the answer to ResultHolder's LiveData as
 * a Boolean Success, or Error from onFailed; nothing is posted before the answer arrives or for a
 * null bean.
 */
package app.data.repository

import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.HasNewAchieveResultBean
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder

class HasNewAchieveViewModel(
  private val service: StudentApi
) : ResultHolder<Int, Boolean>() {

  /**
   * The endpoint takes no parameter, so type is not sent. Any positive hasNewAchieve counts as new.
   */
  fun loadHasNewAchieve(type: Int) {
    service.hasNewAchieve()
        .compose(RxSchedulers.observableSchedulers())
        .subscribe(object : ApiObserver<HasNewAchieveResultBean>() {
          override fun onSuccess(bean: HasNewAchieveResultBean?) {
            bean?.let {
              // A bean without data gives false, the same as a count of 0; a count of 3 gives
              // true.
              mutableLiveData.postValue(AResult.Success(it.data != null && it.data.hasNewAchieve > 0))
            }
          }

          override fun onFailed(errorCode: Int, errorMessage: String?) {
            mutableLiveData.postValue(AResult.Error(BusinessException(errorCode, errorMessage)))
          }

          override fun onError(errorCode: Int, errorMessage: String?) {
          }
        })
  }
}
