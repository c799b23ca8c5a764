/*
 * Overrides ResultHolder's load, taking the id passed in as parameters: it posts Loading, requests
 * the course info with the student id from AppSettings and the app's channel id as extra
 * parameters, and posts the bean's data part as Success, or Error for either failure callback.
 */
package app.data.repository

import app.config.AppSettings
import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.CourseInfoBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.util.AppUtils
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder

/**
 * The student's info for one course: level and status.
 */
class LessonRepository(
  private val service: StudentApi
) : ResultHolder<Long, CourseInfoBean.CourseInfo>() {

  override fun load(parameters: Long) {
    mutableLiveData.postValue(AResult.Loading)
    // Both values are read on each load, so a changed student id is picked up by the next call.
    val params = hashMapOf<String, Any>(
        "stuId" to AppSettings.getInstance().stuId,
        "channelId" to AppUtils.getChannelId(LawApplication.getAppContext()))
    service.getCourseInfo(parameters, params)
        .compose(RxSchedulers.observableSchedulers())
        .subscribe(object : ApiObserver<CourseInfoBean>() {
          override fun onSuccess(bean: CourseInfoBean?) {
            // A null bean or null data posts nothing, leaving observers on Loading.
            bean?.data?.let {
              mutableLiveData.postValue(AResult.Success(it))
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

/** The name the level screens use for the same loader. */
typealias LoadCourseStuInfoCase = LessonRepository
