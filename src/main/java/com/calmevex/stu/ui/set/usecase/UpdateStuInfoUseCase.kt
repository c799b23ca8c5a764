/*
 * Sends an edited student profile to StudentApi.updateUser and reports progress on the inherited
 * liveData as Loading, then Error or Success(true). The request body is a JSON object built from
 * every StuInfo field except stuId, which is passed separately as the first argument. Only after
 * the server confirms are the same values copied into AppSettings, so a failed request leaves the
 * local profile unchanged.
 */
package com.calmevex.stu.ui.set.usecase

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

class UpdateStuInfoUseCase : ResultHolder<StuInfo, Boolean>() {

    override fun load(parameters: StuInfo) {
        // postValue is used throughout, so load can be called from any thread; Loading is posted
        // before the request starts.
        liveData.postValue(AResult.Loading)

        val jsonObject = JSONObject()
        jsonObject.put("cnName", parameters.cnName)
        jsonObject.put("enName", parameters.enName)
        jsonObject.put("birDate", parameters.birDate)
        jsonObject.put("sex", parameters.sex)
        // With org.json, putting a null portrait removes the key, so the body then omits it.
        jsonObject.put("portrait", parameters.portrait)

        RetrofitManager.getInstance().getService<StudentApi>(StudentApi::class.java)
            .updateUser(
                parameters.stuId, RetrofitManager.toJsonBody(jsonObject)
            )
            .compose(RxSchedulers.observableSchedulers())
            .subscribe(object : ApiObserver<BaseBean>() {
                // Both error callbacks wrap the code and message in a BusinessException for
                // observers.
                override fun onError(code: Int, msg: String) {
                    liveData.postValue(AResult.Error(BusinessException(code, msg)))
                }

                override fun onFailed(code: Int, msg: String) {
                    liveData.postValue(AResult.Error(BusinessException(code, msg)))
                }

                override fun onSuccess(bean: BaseBean) {
                    AppSettings.getInstance().enName = parameters.enName
                    AppSettings.getInstance().cnName = parameters.cnName
                    AppSettings.getInstance().sex = parameters.sex
                    AppSettings.getInstance().portrait = parameters.portrait
                    AppSettings.getInstance().birDate = parameters.birDate
                    liveData.postValue(AResult.Success(true))
                }
            })
    }
}
