/*
 * Builds a JSON login body from LoginWithSMSParameters, device build data and fixed fields, then
 * sends it through loginBySms. It posts Loading, then Success, or an Error from onFailed. On
 * success it copies the returned profile and access token into AppSettings and clears
 * LawApplication.isLoginExpiredShown. Setting LawApplication.isReady to false is its last step.
 * Every success overwrites the AppSettings fields, except firstLoginTime, which keeps its earlier
 * value when the response sends it empty.
 */
package com.calmevex.stu.ui.login.request

import android.os.Build
import android.text.TextUtils
import app.config.AppSettings
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder
import app.net.ApiObserver
import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.LoginBean
import com.calmevex.stu.result.AResult
import org.json.JSONObject

/**
 * Logs in with an SMS code; on success stores the user's data in AppSettings and resets the app
 * flags.
 */
class SmsLoginViewModel : ResultHolder<LoginWithSMSParameters, LoginBean>() {
    override fun execute(parameters: LoginWithSMSParameters) {
        mutableLiveData.value = AResult.Loading

        val body = JSONObject()
        body.put("phone", parameters.phone)
        body.put("smsCode", parameters.smsCode)
        // channel is always MOBILE and privacyPolicy is always 1; only the other keys vary from
        // call to call.
        body.put("channel", "MOBILE")
        body.put("channelId", parameters.channelId)
        body.put("device", parameters.device)
        // osVersion comes from the running device's Build.VERSION.RELEASE, not from the
        // parameters.
        body.put("osVersion", Build.VERSION.RELEASE)
        body.put("appVersion", parameters.appVersion)
        body.put("debug", parameters.debug)
        // imei, oaid and androidId are added only when non-empty, so the keys are absent rather
        // than blank.
        if (!TextUtils.isEmpty(parameters.imei)) {
            body.put("imei", parameters.imei)
        }
        if (!TextUtils.isEmpty(parameters.oaid)) {
            body.put("oaid", parameters.oaid)
        }
        if (!TextUtils.isEmpty(parameters.androidId)) {
            body.put("androidId", parameters.androidId)
        }
        body.put("privacyPolicy", 1)

        // RetrofitManager.toJsonBody turns the JSONObject into the request body passed to
        // loginBySms.
        RetrofitManager.getInstance().getService(StudentApi::class.java)
            .loginBySms(RetrofitManager.toJsonBody(body))
            .compose(RxSchedulers.observableSchedulers())
            .subscribe(object : ApiObserver<LoginBean>() {
                override fun onSuccess(bean: LoginBean) {
                    // Success is set before AppSettings is written, and setValue notifies active
                    // observers at once, so they still read the old token and user fields.
                    mutableLiveData.value = AResult.Success(bean)
                    //重置登录过期弹窗
                    LawApplication.isLoginExpiredShown = false
                    val data = bean.data

                    //存储用户信息
                    AppSettings.getInstance().phone = data.phone
                    AppSettings.getInstance().cnName = data.cnName
                    AppSettings.getInstance().enName = data.enName
                    AppSettings.getInstance().stuId = data.id
                    AppSettings.getInstance().traceId = data.traceId
                    AppSettings.getInstance().portrait = data.portrait
                    AppSettings.getInstance().mvpCnt = data.mvpCnt
                    AppSettings.getInstance().awardCnt = data.awardCnt
                    AppSettings.getInstance().hasLessonCnt = data.hasLessonCnt
                    // The access token is stored in the same pass as the profile fields, so they
                    // all change together after one successful login.
                    AppSettings.getInstance().accessToken = data.accessToken
                    AppSettings.getInstance().isCompleteInfo = data.isCompleteInfo
                    AppSettings.getInstance().firstCouponStatus = data.firstCouponStatus
                    AppSettings.getInstance().achievePointCnt = data.achievePointCnt
                    // An empty or null firstLoginTime leaves the stored value in place, and a
                    // non-empty one replaces it.
                    if (!TextUtils.isEmpty(data.firstLoginTime)) {
                        AppSettings.getInstance().firstLoginTime = data.firstLoginTime
                    }
                    //登录成功之后，重置加载标志位
                    LawApplication.isReady = false
                }

                override fun onError(code: Int, msg: String) {}

                // The failure code and message are wrapped in BusinessException for observers.
                override fun onFailed(code: Int, msg: String) {
                    mutableLiveData.value =
                        AResult.Error(BusinessException(code, msg))
                }
            })
    }
}
