/*
 * Fetches the unit list for a course and level via StudentApi.getUnitSizeInfo and posts it as an
 * AResult after an initial Loading. A response with no units is posted as an Error instead of
 * Success.
 */
package app.data.repository

import app.net.RxSchedulers
import app.net.ApiObserver
import app.net.StudentApi
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ACCUnitSizeInfoBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.util.ToastUtils
import f.k.b.mvvm.ResultHolder

class UnitSizeViewModel(
  private val service: StudentApi
) : ResultHolder<HashMap<String, Any>, ACCUnitSizeInfoBean>() {

  fun fetchUnitSize(parameters: HashMap<String, Any>) {
    mutableLiveData.postValue(AResult.Loading)
    // The map must hold courseId as a Long and level as an Int. A missing key or a different type
    // throws here, after Loading is posted and before any request is sent.
    val courseId = parameters["courseId"] as Long
    val level = parameters["level"] as Int
    service.getUnitSizeInfo(courseId, level)
        .compose(RxSchedulers.observableSchedulers())
        .subscribe(object : ApiObserver<ACCUnitSizeInfoBean>() {
          override fun onSuccess(data: ACCUnitSizeInfoBean?) {
            // A null response posts nothing, so observers stay on Loading.
            data?.let {
              if (it.data.units.size == 0) {
                mutableLiveData.postValue(AResult.Error(IllegalArgumentException("单元列表为空")))
              } else {
                mutableLiveData.postValue(AResult.Success(it))
              }
            }
          }

          // Failure shows a toast and posts an Error.
          override fun onFailed(errorCode: Int, errorMessage: String) {
            ToastUtils.showDefaultToastSafely(LawApplication.instance, errorMessage)
            mutableLiveData.postValue(AResult.Error(IllegalStateException(errorMessage)))
          }

          override fun onError(errorCode: Int, errorMessage: String) {
            mutableLiveData.postValue(AResult.Error(IllegalStateException(errorMessage)))
          }
        })
  }
}
