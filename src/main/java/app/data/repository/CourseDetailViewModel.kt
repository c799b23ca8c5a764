/*
 * Sends the lesson's courseDetailId in a map and reports the outcome through ResultHolder's
 * LiveData, with no Loading first; the server's answer is passed on as untyped data.
 */
package app.data.repository

import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder

/**
 * Marks the key-point words of a lesson as done, which updates the lesson's status.
 */
class CourseDetailViewModel(
  private val service: StudentApi
) : ResultHolder<Long, Any>() {

  fun completeWords(courseDetailId: Long) {
    service.completeWords(hashMapOf<String, Any>("courseDetailId" to courseDetailId))
        .compose(RxSchedulers.singleSchedulers())
        .subscribe(object : SingleSubscriber<Any>() {
          override fun onRequestSuccess(data: Any) {
            mutableLiveData.postValue(AResult.Success(data))
          }

          override fun onRequestCompleted() {
            // A completion without data also counts as success, carrying Unit in place of data,
            // which the result type Any admits.
            mutableLiveData.postValue(AResult.Success(Unit))
          }

          override fun onRequestFailed(errorCode: Int, errorMessage: String?) {
            mutableLiveData.postValue(AResult.Error(BusinessException(errorCode, errorMessage)))
          }
        })
  }
}
