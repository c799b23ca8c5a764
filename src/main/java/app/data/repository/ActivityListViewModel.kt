/*
 * Loads the activity banners of one student, sent in a map under "stuId", and posts Success with
 * the list or Error with the failure code and message to ResultHolder's LiveData. No Loading is
 * posted, so observers keep the last value until the answer comes.
 */
package app.data.repository

import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.ListActivityBean
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder

class ActivityListViewModel(
  private val service: StudentApi
) : ResultHolder<Long, List<ListActivityBean>>() {

  fun loadActivityList(stuId: Long) {
    service.listActivityBanners(hashMapOf<String, Any>("stuId" to stuId))
        .compose(RxSchedulers.singleSchedulers())
        .subscribe(object : SingleSubscriber<List<ListActivityBean>>() {
          override fun onRequestSuccess(data: List<ListActivityBean>) {
            // The server's list is passed on as it is, empty or not.
            mutableLiveData.postValue(AResult.Success(data))
          }

          // No data is an empty list, which hides the time-limited entry.
          override fun onRequestCompleted() {
            mutableLiveData.postValue(AResult.Success(emptyList()))
          }

          override fun onRequestFailed(errorCode: Int, errorMessage: String?) {
            mutableLiveData.postValue(AResult.Error(BusinessException(errorCode, errorMessage)))
          }
        })
  }
}
