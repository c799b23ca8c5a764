/*
 * Fetches a student's user record by id through StudentApi.getStuUser and reports it to observers
 * as an AResult. On success it also copies the profile fields into the AppSettings singleton.
 * Loading is posted before the request. Failures and errors both become AResult.Error wrapping a
 * BusinessException with the server's code and message, and they leave AppSettings as it was.
 */
package app.data.repository

import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.GetTokenByPhoneAndSmsResultBean
import com.calmevex.stu.result.AResult
import app.config.AppSettings
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder

class TokenLoginViewModel(
  private val service: StudentApi
) : ResultHolder<Long, GetTokenByPhoneAndSmsResultBean>() {

  fun fetchTokenBySms(stuId: Long) {
    mutableLiveData.postValue(AResult.Loading)
    service.getStuUser(stuId)
        .compose(RxSchedulers.observableSchedulers())
        .subscribe(object : ApiObserver<GetTokenByPhoneAndSmsResultBean>() {
          override fun onSuccess(bean: GetTokenByPhoneAndSmsResultBean?) {
            bean?.let {
              // Success is posted before AppSettings is written, and it is posted even when the
              // bean's data block is null.
              mutableLiveData.postValue(AResult.Success(bean))
            }
            bean?.run {
              // Only a non-null data block touches AppSettings; a null bean or null data leaves
              // all stored profile fields unchanged.
              if (this.data != null) {
                // update user info.
                AppSettings.getInstance().cnName = this.data.cnName
                AppSettings.getInstance().enName = this.data.enName
                AppSettings.getInstance().stuId = this.data.id
                AppSettings.getInstance().traceId = this.data.traceId
                AppSettings.getInstance().portrait = this.data.portrait
                AppSettings.getInstance().mvpCnt = this.data.mvpCnt
                AppSettings.getInstance().awardCnt = this.data.awardCnt
                AppSettings.getInstance().hasLessonCnt = this.data.hasLessonCnt
                AppSettings.getInstance().birDate = this.data.birDate
                AppSettings.getInstance().sex = this.data.sex
                AppSettings.getInstance().achievePointCnt = this.data.achievePointCnt
              }
            }
          }

          override fun onFailed(errorCode: Int, errorMessage: String) {
            mutableLiveData.postValue(AResult.Error(BusinessException(errorCode, errorMessage)))
          }

          // Errors are posted as an error result too.
          override fun onError(errorCode: Int, errorMessage: String) {
            mutableLiveData.postValue(AResult.Error(BusinessException(errorCode, errorMessage)))
          }
        })
  }
}
