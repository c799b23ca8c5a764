/*
 * Requests a fresh access token and, when the reply reports success, copies the returned account
 * fields into AppSettings. execute posts Loading, builds the request map and subscribes to the
 * StudentApi call. The observer then posts Success(true), or an Error wrapping the server code and
 * message in BusinessException.
 */
package com.calmevex.stu.ui.login.request

import android.os.Build
import app.config.AppSettings
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder
import app.net.ApiObserver
import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.RefreshResultBean
import com.calmevex.stu.result.AResult
import java.util.HashMap

class RefreshTokenUseCase : ResultHolder<RefreshTokenParameters, Boolean>() {

    override fun execute(refreshTokenParameters: RefreshTokenParameters) {
        mutableLiveData.postValue(AResult.Loading)
        // device and appVersion come from the caller, osVersion from the running OS, and channel
        // is constant.
        val params: MutableMap<String, Any> = HashMap()
        params["channel"] = "MOBILE"
        params["device"] = refreshTokenParameters.device
        val osVersion =
                Build.VERSION.RELEASE //此处直接获取了android的版本号eg:4.4.2
        params["osVersion"] = osVersion
        params["appVersion"] = refreshTokenParameters.appVersion
        RetrofitManager.getInstance()
                .getService(StudentApi::class.java)
                .refreshToken(params)
                .compose(RxSchedulers.observableSchedulers())
                .subscribe(object : ApiObserver<RefreshResultBean>() {
                    override fun onSuccess(bean: RefreshResultBean) {
                        // Settings are changed and Success is posted only when the reply's success
                        // flag is true.
                        if (bean.success) {
                            val settings = AppSettings.getInstance()
                            settings.enName = bean.data.enName
                            settings.cnName = bean.data.cnName
                            settings.stuId = bean.data.id
                            // All seven fields are written before Success is posted, so an
                            // observer reacting to Success already reads the new token and names.
                            settings.accessToken = bean.data.accessToken
                            settings.portrait = bean.data.portrait
                            settings.firstCouponStatus = bean.data.firstCouponStatus
                            settings.achievePointCnt = bean.data.achievePointCnt

                            mutableLiveData.postValue(AResult.Success(true))

                        }
                    }

                    // onError and onFailed are handled alike: both become an Error result carrying
                    // the code and message.
                    override fun onError(code: Int, msg: String) {
                        mutableLiveData.postValue(AResult.Error(BusinessException(code, msg)))
                    }
                    override fun onFailed(code: Int, msg: String) {
                        mutableLiveData.postValue(AResult.Error(BusinessException(code, msg)))
                    }
                })
    }
}
