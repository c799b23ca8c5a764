/*
 * Saves the student's personal fields to the server and, once the call succeeds, marks the profile
 * complete in AppSettings. execute posts Loading and sends the optional fields as a JSON body for
 * the given studentId. It then posts Success(true) from onSuccess, or an Error from onFailed.
 */
package com.calmevex.stu.ui.login.request

import app.config.AppSettings
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder
import app.net.ApiObserver
import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.BaseBean
import com.calmevex.stu.result.AResult
import org.json.JSONObject

class SavePersonInfoUseCase : ResultHolder<SavePersonInfoParameters, Boolean>() {

    override fun execute(parameters: SavePersonInfoParameters) {
        mutableLiveData.postValue(AResult.Loading)
        val jsonObject = JSONObject()
        // org.json drops a key whose value is null, so only fields the caller set are sent. For
        // example, parameters with only sex = 1 produce the body {"sex":1}.
        jsonObject.put("enName", parameters.enName)
        jsonObject.put("birDate", parameters.birDate)
        jsonObject.put("sex", parameters.sex)
        jsonObject.put("portrait", parameters.portrait)
        // studentId is passed as its own argument to updateUser, not inside the JSON body.
        RetrofitManager.getInstance().getService(StudentApi::class.java)
            .updateUser(parameters.studentId, RetrofitManager.toJsonBody(jsonObject))
            .compose(RxSchedulers.observableSchedulers())
            .subscribe(object : ApiObserver<BaseBean>() {
                // Only enName is cached locally, and only when it was sent. isCompleteInfo
                // becomes 1 after any successful save.
                override fun onSuccess(bean: BaseBean) {
                    val settings = AppSettings.getInstance()
                    parameters.enName?.let { settings.enName = it }
                    settings.isCompleteInfo = 1
                    mutableLiveData.postValue(AResult.Success(true))
                }

                override fun onError(code: Int, msg: String) {}
                override fun onFailed(code: Int, msg: String) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(code, msg)))
                }
            })
    }
}
