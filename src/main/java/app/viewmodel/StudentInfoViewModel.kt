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
            .a(RxSchedulers.flowableSchedulers())
            .a(object : ApiObserver<GetTokenByPhoneAndSmsResultBean>() {

                override fun onSuccess(bean: GetTokenByPhoneAndSmsResultBean?) {
                    // A success result is emitted whenever the bean exists, even if its data is
                    // null.
                    bean?.let {
                        mutableLiveData.a(AResult.Success(it.data))
                    }
                    // The cache is written only when data is present, and only after the result
                    // above has been emitted.
                    bean?.data?.let {
                        AppSettings.instance.cnName = it.cnName
                        AppSettings.instance.enName = it.enName
                        AppSettings.instance.stuId = it.id
                        AppSettings.instance.traceId = it.traceId
                        AppSettings.instance.portrait = it.portrait
                        AppSettings.instance.mvpCnt = it.mvpCnt
                        AppSettings.instance.awardCnt = it.awardCnt
                        AppSettings.instance.hasLessonCnt = it.hasLessonCnt
                        AppSettings.instance.birDate = it.birDate
                        AppSettings.instance.sex = it.sex
                        AppSettings.instance.achievePointCnt = it.achievePointCnt

                    }
                }

                override fun onError(code: Int, message: String?) {

                }

                // A failure emits an error result and leaves the cached student fields unchanged.
                override fun onFailed(code: Int, message: String?) {
                    mutableLiveData.a(AResult.Error(BusinessException(code, message)))
                }
            })
    }

}
