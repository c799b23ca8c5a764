/*
 * Loads show-activity data for observers of mutableLiveData. Each fetch posts Loading, adds the
 * device kind to the caller's map, and runs StudentApi.getShowActivity on the RxSchedulers
 * observable schedulers. The outcome is then posted as AResult Success or Error.
 */
package app.data.repository

import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ShowActivityBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.ToastUtils
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder

class ShowActivityViewModel(
  private val service: StudentApi
) : ResultHolder<HashMap<String, Any>, ShowActivityBean>() {

  fun fetchShowActivity(map: HashMap<String, Any>) {
    mutableLiveData.postValue(AResult.Loading)
    // This writes into the caller's own map, so the device key stays set after the call; phones
    // send Android, and other devices send AndroidPad.
    map["device"] = if (DeviceUtils.isPhone()) {
      "Android"
    } else {
      "AndroidPad"
    }
    service.getShowActivity(map)
        .compose(RxSchedulers.observableSchedulers())
        .subscribe(object : ApiObserver<ShowActivityBean>() {
          override fun onSuccess(bean: ShowActivityBean?) {
            // A null bean posts nothing, so observers keep seeing Loading.
            bean?.let {
              mutableLiveData.postValue(AResult.Success(it))
            }
          }

          // Failures also toast; a failure or an error reaches observers as AResult.Error.
          override fun onFailed(errorCode: Int, errorMessage: String) {
            ToastUtils.showDefaultToastSafely(LawApplication.instance, errorMessage)
            mutableLiveData.postValue(AResult.Error(BusinessException(errorCode, errorMessage)))
          }

          override fun onError(errorCode: Int, errorMessage: String) {
            mutableLiveData.postValue(AResult.Error(BusinessException(errorCode, errorMessage)))
          }
        })
  }

}
