/*
 * Starts token refresh, profile loading and issue-touch loading, and turns each use case's results
 * into LiveData fields. A profile Success also uses the returned config and local files to decide
 * two things: whether the voice-evaluation package is ready or must be downloaded, and whether the
 * basic sound package must be fetched. It also stores the offline-courseware flag. Errors go to
 * the matching error field and Loading is ignored.
 */
package com.calmevex.stu.ui.login.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.config.AppSettings
import app.config.StoragePaths
import f.k.b.exception.BusinessException
import com.calmevex.stu.bean.ProfileResultBean
import com.calmevex.stu.data.models.IssueTouchBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.ui.login.request.GetProfileParameters
import com.calmevex.stu.ui.login.request.GetProfileViewModel
import com.calmevex.stu.ui.login.request.IssueTouchViewModel
import com.calmevex.stu.ui.login.request.RefreshTokenParameters
import com.calmevex.stu.ui.login.request.RefreshTokenUseCase
import com.calmevex.stu.util.DeviceUtils
import java.io.File

class ProfileViewModel(
    private val refreshTokenUseCase: RefreshTokenUseCase,
    private val getProfileUseCase: GetProfileViewModel,
    private val loadIssueTouchUseCase: IssueTouchViewModel
) : ViewModel() {

    val refreshError = MediatorLiveData<BusinessException?>()
    val refreshResult = MediatorLiveData<Boolean>()
    val profileResult = MediatorLiveData<ProfileResultBean?>()
    val profileError = MediatorLiveData<BusinessException?>()
    /**
     * Gets the whole profile bean when the voice-evaluation package must be downloaded;
     * voiceEvaluateReady gets true instead.
     */
    val voiceEvaluateDownload = MediatorLiveData<ProfileResultBean?>()
    val voiceEvaluateReady = MediatorLiveData<Boolean>()
    val basicSoundEffectUrl = MediatorLiveData<String?>()
    val issueTouchResult = MediatorLiveData<IssueTouchBean?>()
    val issueTouchError = MediatorLiveData<BusinessException?>()

    init {
        // refreshError and profileError get values only while refreshResult or profileResult,
        // respectively, has an active observer.
        refreshResult.addSource(refreshTokenUseCase.liveData, object : Observer<AResult<Boolean?>?> {
            override fun onChanged(result: AResult<Boolean?>?) {
                if (result is AResult.Success) {
                    refreshResult.postValue(true)
                } else if (result is AResult.Error) {
                    refreshError.postValue(result.exception as BusinessException?)
                }
            }
        })

        profileResult.addSource(getProfileUseCase.liveData, object : Observer<AResult<ProfileResultBean>?> {
            override fun onChanged(result: AResult<ProfileResultBean>?) {
                if (result is AResult.Success) {
                    profileResult.postValue(result.data)

                    // Without both config and voiceEvaluateFile, neither voiceEvaluateReady nor
                    // voiceEvaluateDownload is posted for this result.
                    if (result.data.data.config != null && result.data.data.config.voiceEvaluateFile != null) {
                        //判断当前版本号是否需要重新下载或者评测资源包是否存在
                        val settings = AppSettings.getInstance()
                        // The package is current only if the server version is not above the
                        // stored evaluateFileVersion and nativeResPath exists. With server 3,
                        // stored 3 and the path present, ready is posted; server 4, or a missing
                        // path, posts a download.
                        val fileVersion = settings.evaluateFileVersion
                        val file = File(StoragePaths.nativeResPath)
                        //无需更新
                        if (result.data.data.config.voiceEvaluateFile.version <= fileVersion && file.exists()) {
                            voiceEvaluateReady.postValue(true)
                        } else {
                            voiceEvaluateDownload.postValue(result.data)
                        }
                    }
                    //更新音效包版本
                    var url = "https://oss.learning.example/client_resource/basicSoundPackage4.zip"
                    // The built-in URL above is kept unless config supplies a non-empty
                    // basicSoundEffectPackage.
                    if (result.data.data.config != null && !TextUtils.isEmpty(result.data.data.config.basicSoundEffectPackage)) {
                        url = result.data.data.config.basicSoundEffectPackage
                    }
                    val file = File(StoragePaths.basicSoundPath)
                    // A fetch is signalled if the URL differs from the stored one, or the folder
                    // is missing, or listFiles returns null, or it holds fewer than 5 entries. The
                    // order keeps size from being read on a null array. For example, the same URL
                    // with 4 entries still posts. Nothing here stores the URL, so each profile
                    // result repeats the signal until that setting changes.
                    if (url != AppSettings.getInstance().basicSoundEffectPackage
                        || !file.exists() || file.listFiles() == null || file.listFiles().size < 5) {
                        //需要更新预加载资源
                        basicSoundEffectUrl.postValue(url)
                    }
                    // The offline flag is overwritten on each profile result with a config, and
                    // kept as it is when config is null.
                    if (result.data.data.config != null) {
                        AppSettings.getInstance().accCourseOfflineDisabled = result.data.data.config.android_ACC_OfflineCoursewareDisabled
                    }
                } else if (result is AResult.Error) {
                    profileError.postValue(result.exception as BusinessException?)
                }
            }
        })

        issueTouchResult.addSource(loadIssueTouchUseCase.liveData, object : Observer<AResult<IssueTouchBean?>?> {
            override fun onChanged(result: AResult<IssueTouchBean?>?) {
                if (result is AResult.Success) {
                    issueTouchResult.postValue(result.data)
                } else if (result is AResult.Error) {
                    issueTouchError.postValue(result.exception as BusinessException?)
                }
            }
        })

    }

    fun refreshToken(refreshTokenParameters: RefreshTokenParameters) {
        refreshTokenUseCase.execute(refreshTokenParameters)
    }

    fun loadIssueTouch() {
        // Same call as in PersonInfoViewModel, except the first argument is 1.
        loadIssueTouchUseCase.fetchIssueTouch(1, if (DeviceUtils.isTablet()) 2 else 4)
    }

    fun getProfile(getProfileParameters: GetProfileParameters) {
        getProfileUseCase.execute(getProfileParameters)
    }

}
