/*
 * Fetches the unread message count, sending no parameter, and posts the bean's data as an Int
 * Success, or Error from either failure callback, to ResultHolder's LiveData; nothing is posted
 * before the answer arrives or for a null bean.
 */
package app.data.repository

import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.MsgUnreadBean
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder

class UnreadCountViewModel(
  private val service: StudentApi
) : ResultHolder<Unit, Int>() {

  /**
   * Each call starts its own request; overlapping calls each post their result as it arrives.
   */
  fun loadUnreadCount() {
    service.getUnreadCount()
        .compose(RxSchedulers.observableSchedulers())
        .subscribe(object : ApiObserver<MsgUnreadBean>() {
          override fun onSuccess(bean: MsgUnreadBean?) {
            bean?.let {
              mutableLiveData.postValue(AResult.Success(it.data))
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
