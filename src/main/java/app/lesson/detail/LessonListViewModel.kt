/*
 * Loads the student's class schedule and posts the result to liveData as an AResult. An empty
 * completion becomes a success holding two empty lists. Failures of either kind become an error
 * wrapping the code and message in a BusinessException.
 */
package app.lesson.detail

import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultViewModel
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.data.models.StuLessonWrapper
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult

class LessonListViewModel(private val apiService: StudentApi) :
    ResultViewModel<StuLessonWrapper>() {

    fun loadLessons() {
        apiService.listStuClassSch()
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<StuLessonWrapper>() {

                override fun onRequestSuccess(data: StuLessonWrapper) {
                    // postValue lets the result be posted from any thread.
                    liveData.postValue(AResult.Success(data))
                }

                override fun onRequestCompleted() {
                    // Both lists are set explicitly, so observers read an empty schedule the same
                    // way as a loaded one.
                    val emptyData = StuLessonWrapper()
                    emptyData.classSch = emptyList()
                    emptyData.stickClassSch = emptyList()
                    liveData.postValue(AResult.Success(emptyData))
                }

                override fun onRequestException(code: Int, message: String?) {
                    liveData.postValue(AResult.Error(BusinessException(code, message)))
                }

                override fun onRequestFailed(code: Int, message: String?) {
                    liveData.postValue(AResult.Error(BusinessException(code, message)))
                }

            })
    }

}
