/*
 * Requests the profile for a build id and channel name and posts Loading, then Success or an Error
 * that wraps the code and message in BusinessException. On success it copies the version info and
 * the config switches into the AppSettings singleton. Most numeric switches treat zero as absent
 * and keep the stored value, and nullable groups are skipped when null. The remaining flags
 * overwrite the stored value on every response. With a null config, only the version info can
 * change.
 */
package com.calmevex.stu.ui.login.request

import android.text.TextUtils
import app.config.AppSettings
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder
import app.net.ApiObserver
import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.ProfileResultBean
import com.calmevex.stu.result.AResult

/**
 * Fetches the profile and copies its global switches into AppSettings; observers see Loading, then
 * Success or Error.
 */
class GetProfileViewModel : ResultHolder<GetProfileParameters, ProfileResultBean>() {
    override fun execute(getProfileParameters: GetProfileParameters) {
        mutableLiveData.value = AResult.Loading
        val buildId = getProfileParameters.buildId
        val map = HashMap<String, Any>()
        map["channelName"] = getProfileParameters.channelName

        // Sends the constant 8, the build id and a map holding only channelName; results come back
        // through the three ApiObserver callbacks below.
        RetrofitManager.getInstance()
            .getService(StudentApi::class.java)
            .getProfile(8, buildId, map)
            .compose(RxSchedulers.observableSchedulers())
            .subscribe(object : ApiObserver<ProfileResultBean>() {
                override fun onSuccess(bean: ProfileResultBean) {
                    // Success is set before AppSettings is updated, and setValue notifies active
                    // observers at once, so they still read the previous config values.
                    mutableLiveData.value = AResult.Success(bean)

                    //版本信息
                    if (bean.data.versionInfo != null) {
                        // A response without versionInfo leaves the stored version info untouched.
                        AppSettings.getInstance().versionInfo = bean.data.versionInfo
                    }
                    //全局开关
                    val config: ProfileResultBean.ProConfig? = bean.data.config
                    if (config != null) {
                        //debugCode为0时不更新
                        if (config.debugCode != 0) {
                            AppSettings.getInstance().dbCode = config.debugCode
                        }
                        //backgroundTime
                        if (config.longTimeBackground != 0f) {
                            // The check compares a float exactly, so only exactly 0f is ignored; a
                            // value of 0.5f is stored.
                            AppSettings.getInstance().longTimeBackground = config.longTimeBackground
                        }

                        // Written without a guard, unlike its neighbours, so whatever value the
                        // response carries replaces the stored threshold, zero included.
                        AppSettings.getInstance().volumeMonitorThreshold =
                            config.volumeMonitorThreshold
                        if (config.remainedMemoryInMillion != 0) {
                            AppSettings.getInstance().setRemainedMemoryInMillion(
                                config.remainedMemoryInMillion)
                        }
                        AppSettings.getInstance().logDisabled = config.logDisabled

                        // Only values above 10 are stored: 10 keeps the previous setting and 11
                        // replaces it. The other zero-guarded fields here accept any non-zero
                        // value, negatives included.
                        if (config.amaxToleratedSocketLaunchTime > 10) {
                            AppSettings.getInstance().amaxToleratedSocketLaunchTime =
                                config.amaxToleratedSocketLaunchTime
                        }
                        if (config.amaxToleratedAgoraLaunchTime != 0) {
                            AppSettings.getInstance().amaxToleratedAgoraLaunchTime =
                                config.amaxToleratedAgoraLaunchTime
                        }
                        // TextUtils.isEmpty treats null and "" alike, so either one falls back to
                        // 18:00, and this field is written whenever config exists.
                        if (!TextUtils.isEmpty(config.changeValidDivisionTime)) {
                            AppSettings.getInstance().changeValidDivisionTime =
                                config.changeValidDivisionTime
                        } else {
                            AppSettings.getInstance().changeValidDivisionTime = "18:00"
                        }

                        // The show-tab value is forced to 0 whatever the response says, while the
                        // tab switch itself comes from config.
                        AppSettings.getInstance().setAndroidShowTab(0)
                        AppSettings.getInstance().setAndroidIsShowTabSwitch(
                            config.androidIsShowTabSwitch)
                        // disabled is copied whenever the group is present, but the score and the
                        // volume threshold keep their stored values when they are sent as 0.
                        if (config.evaluateOptimize != null) {
                            AppSettings.getInstance().isSingingBadDevice =
                                config.evaluateOptimize.disabled
                            if (config.evaluateOptimize.minimumScore != 0f) {
                                AppSettings.getInstance().minimumScore =
                                    config.evaluateOptimize.minimumScore
                            }
                            if (config.evaluateOptimize.effectiveVolumeThreshold_android != 0) {
                                AppSettings.getInstance().effectiveVolumeThreshold =
                                    config.evaluateOptimize.effectiveVolumeThreshold_android
                            }
                        }
                        // From here on, the course date and the feature flags overwrite the stored
                        // values on every response; only AIFaceDistance and ossAccelerate are
                        // skipped when null.
                        AppSettings.getInstance().puCourseOpenDate = config.PUCourseOpenDate
                        AppSettings.getInstance().setNgk2(config.NGK2)
                        AppSettings.getInstance().accSingBlendDisabled =
                            config.ACCSingBlendDisabled
                        AppSettings.getInstance().setAccUnlockLevel(config.accUnlockLevel)
                        AppSettings.getInstance().androidWorkEvaluateOfflineMode =
                            config.androidWorkEvaluateOfflineMode
                        if (config.AIFaceDistance != null) {
                            // Only mobileDistance is taken from the AIFaceDistance group.
                            AppSettings.getInstance().aiFaceDistance =
                                config.AIFaceDistance.mobileDistance
                        }
                        AppSettings.getInstance().androidLowerResolution = config.androidLowerResolution
                        AppSettings.getInstance().androidPadLowerResolution = config.androidPadLowerResolution

                        val ossAccelerate = config.ossAccelerate
                        if (ossAccelerate != null) {
                            AppSettings.getInstance().ossAccelerate = ossAccelerate
                        }
                    }
                }

                // onError and onFailed post the same kind of Error, so observers can tell them
                // apart only by the code and the message.
                override fun onError(code: Int, msg: String) {
                    mutableLiveData.value =
                        AResult.Error(
                            BusinessException(
                                code,
                                msg
                            )
                        )
                }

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
