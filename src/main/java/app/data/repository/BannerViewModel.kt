/*
 * Loads the banner info of one student and reports it through ResultHolder's LiveData: Loading at
 * the start, then Success with the bean, or Error from either failure callback of ApiObserver,
 * both built the same way.
 */
package app.data.repository

import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.BannerInfoByStuIdBean
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder

class BannerViewModel(
  private val service: StudentApi
) : ResultHolder<Long, BannerInfoByStuIdBean>() {

  fun loadBanner(stuId: Long) {
    mutableLiveData.postValue(AResult.Loading)
    // The id is sent in a map under "stuId".
    service.getBannerInfoByStuId(hashMapOf<String, Any>("stuId" to stuId))
        .compose(RxSchedulers.observableSchedulers())
        .subscribe(object : ApiObserver<BannerInfoByStuIdBean>() {
          override fun onSuccess(bean: BannerInfoByStuIdBean?) {
            // A null bean posts nothing, which leaves observers on Loading.
            bean?.let {
              mutableLiveData.postValue(AResult.Success(it))
            }
          }

          override fun onFailed(errorCode: Int, errorMessage: String?) {
            mutableLiveData.postValue(AResult.Error(BusinessException(errorCode, errorMessage)))
          }

          override fun onError(errorCode: Int, errorMessage: String?) {
            mutableLiveData.postValue(AResult.Error(BusinessException(errorCode, errorMessage)))
          }
        })
  }
}
