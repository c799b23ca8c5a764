package com.calmevex.stu.ui.login.request

import android.text.TextUtils
import app.kit.base.config.ACConfig
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder
import app.net.ApiObserver
import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.ProfileResultBean
import com.calmevex.stu.result.AResult

/**
 * Fetches the profile and copies its global switches into ACConfig; observers see Loading, then
 * Success or Error.
 */
class GetProfileViewModel : ResultHolder<GetProfileParameters, ProfileResultBean>() {
    override fun execute(getProfileParameters: GetProfileParameters) {
        mutableLiveData.value = AResult.Loading
        val buildId = getProfileParameters.buildId
        val map = HashMap<String, Any>()
        map["channelName"] = getProfileParameters.channelName

        RetrofitManager.getInstance()
            .getService(StudentApi::class.java)
            .getProfile(8, buildId, map)
            .compose(RxSchedulers.flowableSchedulers())
            .subscribe(object : ApiObserver<ProfileResultBean>() {
                override fun onSuccess(bean: ProfileResultBean) {
                    // Success is set before ACConfig is updated, and setValue notifies active
                    // observers at once, so they still read the previous config values.
                    mutableLiveData.value = AResult.Success(bean)

                    //版本信息
                    if (bean.data.versionInfo != null) {
                        ACConfig.getInstance().versionInfo = bean.data.versionInfo
                    }
                    //全局开关
                    val config: ProfileResultBean.ProConfig? = bean.data.config
                    if (config != null) {
                        //debugCode为0时不更新
                        if (config.debugCode != 0) {
                            ACConfig.getInstance().dbCode = config.debugCode
                        }
                        //backgroundTime
                        if (config.longTimeBackground != 0f) {
                            ACConfig.getInstance().longTimeBackground = config.longTimeBackground
                        }

                        // Unlike the guarded fields, this one and logDisabled are always
                        // overwritten, so zero or false from the server replaces the stored value.
                        ACConfig.getInstance().volumeMonitorThreshold =
                            config.volumeMonitorThreshold
                        if (config.remainedMemoryInMillion != 0) {
                            ACConfig.getInstance().remainedMemoryInMillion =
                                config.remainedMemoryInMillion
                        }
                        ACConfig.getInstance().logDisabled = config.logDisabled

                        // Any value of 10 or less is ignored, not only zero: 10 keeps the old
                        // value, 11 is stored.
                        if (config.amaxToleratedSocketLaunchTime > 10) {
                            ACConfig.getInstance().amaxToleratedSocketLaunchTime =
                                config.amaxToleratedSocketLaunchTime
                        }
                        if (config.amaxToleratedAgoraLaunchTime != 0) {
                            ACConfig.getInstance().amaxToleratedAgoraLaunchTime =
                                config.amaxToleratedAgoraLaunchTime
                        }
                        // A null or empty time falls back to "18:00" each time; a previously
                        // stored time is not kept.
                        if (!TextUtils.isEmpty(config.changeValidDivisionTime)) {
                            ACConfig.getInstance().changeValidDivisionTime =
                                config.changeValidDivisionTime
                        } else {
                            ACConfig.getInstance().changeValidDivisionTime = "18:00"
                        }

                        // Reset to 0 on every successful fetch, whatever the server sent.
                        ACConfig.getInstance().androidShowTab = 0
                        ACConfig.getInstance().androidIsShowTabSwitch =
                            config.androidIsShowTabSwitch
                        // With no evaluateOptimize all three values stay as stored; when present,
                        // disabled is copied unguarded while the other two skip zero.
                        if (config.evaluateOptimize != null) {
                            ACConfig.getInstance().singingBadDevice =
                                config.evaluateOptimize.disabled
                            if (config.evaluateOptimize.minimumScore != 0f) {
                                ACConfig.getInstance().minimumScore =
                                    config.evaluateOptimize.minimumScore
                            }
                            if (config.evaluateOptimize.effectiveVolumeThreshold_android != 0) {
                                ACConfig.getInstance().effectiveVolumeThreshold =
                                    config.evaluateOptimize.effectiveVolumeThreshold_android
                            }
                        }
                        // These fields are copied exactly as received, with no zero or null check.
                        ACConfig.getInstance().puCourseOpenDate = config.PUCourseOpenDate
                        ACConfig.getInstance().ngk2 = config.NGK2
                        ACConfig.getInstance().accSingBlendDisabled =
                            config.ACCSingBlendDisabled
                        ACConfig.getInstance().accUnlockLevel = config.accUnlockLevel
                        ACConfig.getInstance().androidWorkEvaluateOfflineMode =
                            config.androidWorkEvaluateOfflineMode
                        // aiFaceDistance changes only when the AIFaceDistance object is present.
                        if (config.AIFaceDistance != null) {
                            ACConfig.getInstance().aiFaceDistance =
                                config.AIFaceDistance.mobileDistance
                        }
                        ACConfig.getInstance().androidLowerResolution = config.androidLowerResolution
                        ACConfig.getInstance().androidPadLowerResolution = config.androidPadLowerResolution

                        val ossAccelerate = config.ossAccelerate
                        // A null ossAccelerate keeps the previously stored value.
                        if (ossAccelerate != null) {
                            ACConfig.getInstance().ossAccelerate = ossAccelerate
                        }
                    }
                }

                override fun onError(code: Int, msg: String) {
                    mutableLiveData.value =
                        AResult.Error(
                            BusinessException(
                                code,
                                msg
                            )
                        )
                }

                // Posts the same Error as onError, so observers can tell the two apart only by
                // code and msg.
                override fun onFailed(code: Int, msg: String) {
                    mutableLiveData.value =
                        AResult.Error(
                            BusinessException(
                                code,
                                msg
                            )
                        )
                }
            })
    }
}
