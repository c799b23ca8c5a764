/*
 * Fetches the course list for the student id stored in AppSettings and publishes the request state
 * through mutableLiveData: first Loading, then either Success with the list or Error wrapping a
 * BusinessException. After a successful fetch, each course's expiry date and permanent flag are
 * copied into AppSettings by course type. Each call to loadCourses starts a new request.
 */
package f.k.b.j.i.c.coursedata

import app.config.AppSettings
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultViewModel
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.data.models.StuCourse
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult

class CourseListLoader(private val service: StudentApi) : ResultViewModel<List<StuCourse>>() {

    fun loadCourses(){
        // Every state is posted with postValue, and LiveData keeps only the latest posted value
        // until the main thread handles it. On a quick response, an observer may therefore see
        // Success without first seeing Loading.
        mutableLiveData.postValue(AResult.Loading)
        service.listStuCourses(AppSettings.getInstance().stuId).compose(RxSchedulers.singleSchedulers())
                .subscribe(object : SingleSubscriber<List<StuCourse>>(){
                    override fun onRequestSuccess(data: List<StuCourse>) {
                        mutableLiveData.postValue(AResult.Success(data))
                        // The access fields in AppSettings are written after Success is published.
                        storeCourseAccess(data)
                    }

                    // An exception and a failed response both become the same Error, carrying the
                    // response code and message.
                    override fun onRequestException(responseCode: Int, msg: String?) {
                        mutableLiveData.postValue(AResult.Error(BusinessException(responseCode, msg)))
                    }

                    override fun onRequestFailed(responseCode: Int, msg: String?) {
                        mutableLiveData.postValue(AResult.Error(BusinessException(responseCode, msg)))
                    }

                })

    }


    //按课程类型保存有效期与永久标记
    private fun storeCourseAccess(data: List<StuCourse>) {
        // Later entries overwrite earlier ones: with two tagType 0 courses of type 1,
        // phonicsExpireDate ends up holding the second course's date.
        data.forEach {
            if (it.tagType == 0) {
                when (it.courseType) {
                    // Type 0 additionally stores the student level and the replay expiry date.
                    0 -> {
                        AppSettings.getInstance().level = it.stuLevel
                        AppSettings.getInstance().setExpireDate(it.expireDate)
                        AppSettings.getInstance().setNgkReplayExpireDate(it.replayExpireDate)
                        AppSettings.getInstance().setNgkIsPermanent(it.isPermanent)
                    }
                    1 -> {
                        AppSettings.getInstance().phonicsExpireDate = it.expireDate
                        AppSettings.getInstance().phcIsPermanent = it.isPermanent
                    }
                    2 -> {
                        AppSettings.getInstance().puExpireDate = it.expireDate
                        AppSettings.getInstance().puIsPermanent = it.isPermanent
                    }
                    3 -> {
                        AppSettings.getInstance().nasaExpireDate = it.expireDate
                        AppSettings.getInstance().nasaIsPermanent = it.isPermanent
                    }
                    4 -> {
                        AppSettings.getInstance().sphExpireDate = it.expireDate
                        AppSettings.getInstance().sphIsPermanent = it.isPermanent
                    }
                    5 -> {
                        AppSettings.getInstance().accExpireDate = it.expireDate
                        AppSettings.getInstance().accIsPermanent = it.isPermanent
                    }
                }
            } else if (it.tagType == 1) {
                when (it.courseType) {
                    5 -> {
                        AppSettings.getInstance().setSacExpireDate(it.expireDate)
                        AppSettings.getInstance().setSacIsPermanent(it.isPermanent)
                    }
                }
            }
        }

    }



}
