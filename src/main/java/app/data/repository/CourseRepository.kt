/*
 * Unlike the holders beside it, extends ResultViewModel and takes no parameter: each
 * loadRecommendCourse posts Success with the suggested course or Error with the failure code and
 * message, with no Loading first.
 */
package app.data.repository

import androidx.lifecycle.LiveData
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.data.models.RecommendCourse
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultViewModel

/**
 * Loads the course suggested when there is no class today.
 */
class CourseRepository(
  private val service: StudentApi
) : ResultViewModel<RecommendCourse>() {

  /**
   * The same LiveData that loadRecommendCourse posts to, typed for callers that observe the
   * result.
   */
  fun getRecommendResult(): LiveData<AResult<RecommendCourse>> = liveData

  fun loadRecommendCourse() {
    service.getRecommendCourse()
        .compose(RxSchedulers.singleSchedulers())
        .subscribe(object : SingleSubscriber<RecommendCourse>() {
          override fun onRequestSuccess(data: RecommendCourse) {
            mutableLiveData.postValue(AResult.Success(data))
          }

          override fun onRequestFailed(errorCode: Int, errorMessage: String?) {
            mutableLiveData.postValue(AResult.Error(BusinessException(errorCode, errorMessage)))
          }
        })
  }
}
