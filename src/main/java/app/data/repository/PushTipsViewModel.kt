/*
 * Holds two independent calls about pushed popup tips: loadPushTips fetches the tips and posts
 * Success with the whole bean, or Error from onFailed, to ResultHolder's LiveData, while saveTime
 * reports one popup by its id. Only loadPushTips posts to the LiveData, and it posts no Loading
 * first.
 */
package app.data.repository

import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.PushedTipsBean
import com.calmevex.stu.data.requestparam.JustPushTipId
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder

class PushTipsViewModel(
  private val service: StudentApi
) : ResultHolder<Long, PushedTipsBean>() {

  /**
   * The server knows the student from the token, so stuId is not sent.
   */
  fun loadPushTips(stuId: Long) {
    service.getPushedTips()
        .compose(RxSchedulers.observableSchedulers())
        .subscribe(object : ApiObserver<PushedTipsBean>() {
          override fun onSuccess(bean: PushedTipsBean?) {
            // A null bean posts nothing.
            bean?.let {
              mutableLiveData.postValue(AResult.Success(it))
            }
          }

          override fun onFailed(errorCode: Int, errorMessage: String?) {
            mutableLiveData.postValue(AResult.Error(BusinessException(errorCode, errorMessage)))
          }

          override fun onError(errorCode: Int, errorMessage: String?) {
          }
        })
  }

  /**
   * Reports that the popup with this id was reached; the answer is ignored.
   */
  fun saveTime(popupInfoId: Long) {
    // The id is wrapped in a JustPushTipId request object; no caller is told when the call ends.
    service.reachPopup(JustPushTipId(popupInfoId))
        .compose(RxSchedulers.singleSchedulers())
        .subscribe(object : SingleSubscriber<Int>() {
          override fun onRequestSuccess(data: Int) {
          }

          override fun onRequestFailed(errorCode: Int, errorMessage: String?) {
          }
        })
  }
}
