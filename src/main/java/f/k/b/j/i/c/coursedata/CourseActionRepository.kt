/*
 * Sends two kinds of course updates for a student to StudentApi and reports each outcome through a
 * completion callback. Success gives (true, "") and failure gives (false, message), with a null
 * message turned into an empty string. submitCourseIds posts a JSON body of stuId and courseIds,
 * answered through CourseIdsSubscriber. recordCourseClick posts an UpdateCourseClick object,
 * answered through CourseClickSubscriber.
 */
package f.k.b.j.i.c.coursedata

import app.config.AppSettings
import f.k.b.mvvm.ViewModelBase
import app.net.ApiObserver
import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.BaseBean
import com.calmevex.stu.data.requestparam.UpdateCourseClick
import com.calmevex.stu.data.subscriber.SingleSubscriber
import org.json.JSONArray
import org.json.JSONObject

class CourseActionRepository(private val apiService: StudentApi) : ViewModelBase() {


    fun submitCourseIds(studentId: Long, courseIdList: List<Long>, completion: (Boolean, String) -> Unit) {
        // An empty list returns without a request and without invoking completion, so callers must
        // not wait on the callback in that case.
        if (courseIdList.isEmpty()) {
            return
        }

        var objectJSON = JSONObject()
        objectJSON.put("stuId", studentId)
        var objectArr = JSONArray()
        courseIdList.forEach {
            objectArr.put(it)
        }
        objectJSON.put("courseIds", objectArr)

        apiService.updateGetStatus(RetrofitManager.toJsonBody(objectJSON))
                .compose(RxSchedulers.singleSchedulers())
                .subscribe(CourseIdsSubscriber(completion))

    }

    class CourseIdsSubscriber(val completion: (Boolean, String) -> Unit) : SingleSubscriber<Void>() {

        override fun onRequestSuccess(data: Void?) {
            completion(true, "")
        }

        override fun onRequestFailed(responseCode: Int, msg: String?) {
            completion(false, msg ?: "")
        }
    }


    class CourseClickSubscriber(val completion: (Boolean, String) -> Unit) : ApiObserver<BaseBean>() {
        override fun onSuccess(t: BaseBean?) {
            completion(true, "")
        }


        /**
         * Both onError and onFailed map to the same failure result.
         */
        override fun onError(code: Int, msg: String?) {
            completion(false, msg ?: "")
        }

        override fun onFailed(code: Int, msg: String?) {
            completion(false, msg ?: "")
        }

    }


    /**
     * An empty id list is still sent here. The student id comes from AppSettings.
     */
    fun recordCourseClick(ids: List<Long>, completion: (Boolean, String) -> Unit) {
        val event = UpdateCourseClick(AppSettings.getInstance().stuId, ids)
        apiService.updateCourseClick(event).compose(RxSchedulers.observableSchedulers())
                .subscribe(CourseClickSubscriber(completion))
    }

}
