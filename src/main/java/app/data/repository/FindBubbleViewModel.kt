/*
 * Loads the bubble data of one student, sent in a map under "stuId", and posts Success with the
 * bean or Error with the failure code and message to ResultHolder's LiveData; nothing is posted
 * while the request runs.
 */
package app.data.repository

import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.FindBubbleBean
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder

class FindBubbleViewModel(
  private val service: StudentApi
) : ResultHolder<Long, FindBubbleBean>() {

  fun loadBubble(stuId: Long) {
    service.getFindBubble(hashMapOf<String, Any>("stuId" to stuId))
        .compose(RxSchedulers.singleSchedulers())
        .subscribe(object : SingleSubscriber<FindBubbleBean>() {
          override fun onRequestSuccess(data: FindBubbleBean) {
            mutableLiveData.postValue(AResult.Success(data))
          }

          override fun onRequestFailed(errorCode: Int, errorMessage: String?) {
            mutableLiveData.postValue(AResult.Error(BusinessException(errorCode, errorMessage)))
          }
        })
  }
}
