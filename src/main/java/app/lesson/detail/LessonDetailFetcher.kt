/*
 * Loads a lesson's sections through StudentApi.listSections on the schedulers from
 * RxSchedulers.maybeSchedulers and reports the outcome to a callback. The callback gets a success
 * flag, a message and the sections. SectionSubscriber turns each request outcome into one callback
 * call, with an empty list whenever the request did not succeed.
 */
package app.lesson.detail

import f.k.b.mvvm.ViewModelBase
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.data.models.LessonDetail
import com.calmevex.stu.data.subscriber.MaybeSubscriber

class LessonDetailFetcher(private val apiService: StudentApi) : ViewModelBase() {

    class SectionSubscriber(
        private val callback: (Boolean, String, List<LessonDetail.Section>) -> Unit
    ) : MaybeSubscriber<List<LessonDetail.Section>>() {

        override fun onRequestSuccess(data: List<LessonDetail.Section>) {
            // Only the first four sections are passed on
            val sectionList = if (data.isNotEmpty() && data.size > 4) {
                data.subList(0, 4)
            } else {
                data
            }
            callback.invoke(true, "", sectionList)
        }

        override fun onRequestCompleted() {
            // Ending without data is reported as not successful with an empty message, unlike
            // errors, which always carry text.
            callback.invoke(false, "", emptyList())
        }

        override fun onRequestException(code: Int, message: String?) {
            // A null message falls back to a fixed Chinese error text.
            callback.invoke(false, message ?: "请求出错", emptyList())
        }

        override fun onRequestFailed(code: Int, message: String?) {
            callback.invoke(false, message ?: "请求出错", emptyList())
        }

    }

    fun fetchSections(
        lessonId: Long,
        callback: (Boolean, String, List<LessonDetail.Section>) -> Unit
    ) {
        apiService.listSections(lessonId)
            .compose(RxSchedulers.maybeSchedulers())
            .subscribe(SectionSubscriber(callback))
    }

}
