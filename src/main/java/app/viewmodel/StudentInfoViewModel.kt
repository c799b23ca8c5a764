/*
 * Fetches a student's record by id, posts its inner data as an AResult, and copies the profile
 * fields into AppSettings so later reads find them there. Errors and failures both become an Error
 * with their code and message. A null bean posts nothing and stores nothing.
 */
package app.viewmodel

import app.config.AppSettings
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultViewModel
import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.GetTokenByPhoneAndSmsResultBean
import com.calmevex.stu.result.AResult

/**
 * @description:学生信息VM
 **/
class StudentInfoViewModel(service: StudentApi) :
    ResultViewModel<GetTokenByPhoneAndSmsResultBean.studenInfo>() {
    private val apiService = service

    fun loadStudentInfo(id: Long) {
        apiService.getStuUser(id)
            .compose(RxSchedulers.observableSchedulers())
            .subscribe(object : ApiObserver<GetTokenByPhoneAndSmsResultBean>() {

                override fun onSuccess(bean: GetTokenByPhoneAndSmsResultBean?) {
                    // Any non-null bean posts Success, even when its data is null, so observers
                    // can receive Success holding null.
                    bean?.let {
                        mutableLiveData.postValue(AResult.Success(it.data))
                    }
                    // Each field of a non-null data overwrites the stored value, so the
                    // AppSettings cache follows the latest response field by field.
                    bean?.data?.let {
                        AppSettings.getInstance().cnName = it.cnName
                        AppSettings.getInstance().enName = it.enName
                        AppSettings.getInstance().stuId = it.id
                        AppSettings.getInstance().traceId = it.traceId
                        AppSettings.getInstance().portrait = it.portrait
                        AppSettings.getInstance().mvpCnt = it.mvpCnt
                        AppSettings.getInstance().awardCnt = it.awardCnt
                        AppSettings.getInstance().hasLessonCnt = it.hasLessonCnt
                        AppSettings.getInstance().birDate = it.birDate
                        AppSettings.getInstance().sex = it.sex
                        AppSettings.getInstance().achievePointCnt = it.achievePointCnt

                    }
                }

                override fun onError(code: Int, message: String?) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(code, message)))
                }

                override fun onFailed(code: Int, message: String?) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(code, message)))
                }
            })
    }

}
