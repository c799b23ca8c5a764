package app.viewmodel

import app.config.ACConfig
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
                        ACConfig.instance.cnName = it.cnName
                        ACConfig.instance.enName = it.enName
                        ACConfig.instance.stuId = it.id
                        ACConfig.instance.traceId = it.traceId
                        ACConfig.instance.portrait = it.portrait
                        ACConfig.instance.mvpCnt = it.mvpCnt
                        ACConfig.instance.awardCnt = it.awardCnt
                        ACConfig.instance.hasLessonCnt = it.hasLessonCnt
                        ACConfig.instance.birDate = it.birDate
                        ACConfig.instance.sex = it.sex
                        ACConfig.instance.achievePointCnt = it.achievePointCnt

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
