/*
 * Runs the launch screen: it picks a phone or tablet layout, plays an intro video, checks the
 * profile and token state through ProfileViewModel, and then opens the main screen or the login
 * screen. Control flows from initData through delayed and dialog-driven calls into LiveData
 * observers: profileResult leads to handleProfileResult, either directly when there is no token or
 * after a refreshToken round trip. handleProfileResult either navigates to a main activity or
 * calls loadIssueTouch, whose success or failure both lead to NewLoginActivity. Shared state is
 * kept in the AppSettings and LawApplication singletons. One Handler holds the 3.5-second delayed
 * steps, and onDestroy clears it.
 */
package com.calmevex.stu.ui.login

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.gyf.immersionbar.BarHide
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ProfileResultBean
import com.calmevex.stu.ui.login.viewmodel.ProfileViewModel
import com.calmevex.stu.ui.login.request.GetProfileParameters
import com.calmevex.stu.ui.login.request.RefreshTokenParameters
import com.calmevex.stu.ui.main.phone.MainPhoneActivity
import com.calmevex.stu.ui.main.tablet.TabletMainActivity
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.DateUtils
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.LogReporter
import com.calmevex.stu.util.LogUserUtils
import com.calmevex.stu.util.NotificationPermissionHelper
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.video.ExoVideoView
import com.calmevex.stu.video.PlayerManager
import com.umeng.analytics.MobclickAgent
import app.core.common.log.Logger
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener
import app.config.AppSettings
import app.config.StoragePaths
import app.inject.viewmodel.ViewModelFactory
import app.ui.dialog.ConfirmDialog
import app.update.ApkDownloader
import java.io.File
import javax.inject.Inject

class NewStartActivity : BaseDaggerActivity() {
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    /**
     * Built in initData from the injected factory, so it must not be touched before initData has
     * run.
     */
    lateinit var viewModel: ProfileViewModel

    var serverErrorDialog: ConfirmDialog? = null
        private set
    var timeDialog: ConfirmDialog? = null
        private set
    var versionDialog: ConfirmDialog? = null
        private set
    var timezoneDialog: ConfirmDialog? = null
        private set

    var videoView: ExoVideoView? = null
        private set
    private var videoResId = 0

    /**
     * Sent with RefreshTokenParameters: initUI sets 2 for phones and 4 for tablets.
     */
    var screenType = 2
        private set

    /**
     * Handler() binds to the looper of the thread that creates the activity. Its posted tasks are
     * cleared in onDestroy, so a delayed profile request or dialog cannot fire after the screen is
     * gone.
     */
    private val handler = Handler()

    override fun initData() {
        super.initData()
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ProfileViewModel::class.java)

        //推送打开上报
        reportPushOpen()
        //解析唤起参数
        parseIntentParams()

        //判断是否预取号
        val appSettings = AppSettings.getInstance()
        // Phone pre-fetch runs only when no access token is stored; its result is only logged.
        if (TextUtils.isEmpty(appSettings.accessToken)) {
            //预取号
            OneKeyLoginManager.getInstance().getPhoneInfo(object : GetPhoneInfoListener {
                override fun getPhoneInfoStatus(code: Int, result: String?) {
                    Logger.info("预取号： code==$code   result==$result")
                }
            })
        }

        //<5.0 提示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            playStartVideo()
        } else {
            //低版本提示，是否继续
            showLowVersionDialog()
        }


        //登录状态获取
        viewModel.profileResult.observe(this, Observer { result ->
            LawApplication.isLoggingOut = appSettings.androidWorkEvaluateOfflineMode == 1
            // With no token, the profile response goes straight to handleProfileResult, so its
            // versionInfo can trigger the force-update path. With a token, the profile result is
            // dropped and a token refresh is made instead.
            if (TextUtils.isEmpty(appSettings.accessToken)) {
                handleProfileResult(result)
            } else {
                viewModel.refreshToken(
                    RefreshTokenParameters(
                        screenType,
                        LawApplication.getVersionName(this)
                    )
                )
            }
        })

        // A debug build skips the retry dialog and goes straight to login when the profile request
        // fails.
        viewModel.profileError.observe(this, Observer {
            if (appSettings.isDebug) {
                requestPhoneStateAndLogin()
            } else {
                showServerErrorDialog()
            }
        })

        // Refresh success and refresh failure both pass null. The force-update check is therefore
        // skipped on this path, and the decision rests on the stored token and loginStep alone.
        viewModel.refreshResult.observe(this, Observer {
            handleProfileResult(null)
        })

        viewModel.refreshError.observe(this, Observer {
            handleProfileResult(null)
        })

        viewModel.voiceEvaluateDownload.observe(this, Observer { result ->
            downloadVoiceEvaluateFile(result ?: return@Observer)

        })


        viewModel.voiceEvaluateReady.observe(this, Observer {

        })

        viewModel.basicSoundEffectUrl.observe(this, Observer {
            downloadPublicZip(it ?: return@Observer)
        })

        // loadIssueTouch success and failure both end in the login screen, so a failure there
        // never blocks startup.
        viewModel.issueTouchResult.observe(this, Observer {
            requestPhoneStateAndLogin()
        })

        viewModel.issueTouchError.observe(this, Observer {
            //加载失败
            requestPhoneStateAndLogin()
        })

        uploadOldLogs()
    }


    override fun initUI() {
        super.initUI()

        // Returns before any layout is set, so no video view exists on this early-finish path.
        if (!isTaskRoot) { //避免重复多次启动该界面
            finish()
            return
        }

        if (DeviceUtils.isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            setContentView(R.layout.start_tablet_activity)
            screenType = 4
            videoResId = R.raw.start_video_tablet
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            setContentView(R.layout.start_phone_activity)
            screenType = 2
            videoResId = R.raw.start_video_phone
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        videoView = findViewById(R.id.videoView)

        // The cast means the video view's parent must be a FrameLayout in both layouts.
        val params = videoView?.layoutParams as FrameLayout.LayoutParams

        // Phones fit the video to full screen height at 9:16. For a 1920 px height, the width is
        // 1920 × 9 / 16 = 1080. Tablets fit the full width at 1920:1200. For a 2560 px width, the
        // height is 2560 × 1200 / 1920 = 1600.
        if (DeviceUtils.isPhone()) {
            params.height = AppUtils.getScreenHeight(this).toInt()
            params.width = (AppUtils.getScreenHeight(this).toFloat() * 9.0f / 16.0f).toInt()
        } else {
            params.width = AppUtils.getScreenWidth(this).toInt()
            params.height = (AppUtils.getScreenWidth(this).toFloat() * 1200f / 1920f).toInt()
        }

        videoView?.layoutParams = params

        val settings = AppSettings.getInstance()
        // A value of -1 marks a first launch. The feature then defaults to on for non-phones and
        // off for phones, and later launches keep whatever value is stored.
        if (settings.hasOpenAiMeasuringDistance == -1) {
            //首次进入App 设置默认值
            AppSettings.getInstance()
                .setHasOpenAiMeasuringDistance(!DeviceUtils.isPhone())
        }

    }

    override fun onResume() {
        super.onResume()
        mImmersionBar
            .fullScreen(true)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .init()
    }

    /**
     * Left empty, so the back key cannot dismiss the launch screen while the startup checks run.
     */
    override fun onBackPressed() {

    }

    /**
     * Both the grant and the deny callback open NewLoginActivity with the same extra, so the
     * permission result only affects what the login screen can read, not whether it opens.
     */
    private fun requestPhoneStateAndLogin() {
        requestPermission(arrayOf(Manifest.permission.READ_PHONE_STATE), object : BaseActivity.PermissionGrantedCallback {
            override fun run() {
                val intent = Intent(this@NewStartActivity, NewLoginActivity::class.java)
                intent.putExtra("shanyan_login", true)
                startActivity(intent)
                finish()
            }
        }, object : BaseActivity.PermissionDeniedCallback {
            override fun run(deniedPermissions: Array<String>, neverAskAgain: Array<String>?) {
                val intent = Intent(this@NewStartActivity, NewLoginActivity::class.java)
                intent.putExtra("shanyan_login", true)
                startActivity(intent)
                finish()
            }
        })
    }


    /**
     * Reads type and page from a deep-link URI into the shared LawApplication bean. A launch
     * without a URI clears the bean, so an earlier link's target is not reused.
     */
    fun parseIntentParams() {
        val uri = intent.data

        if (uri != null) {
            val type = uri.getQueryParameter("type")
            val page = uri.getQueryParameter("page")


            // The shared bean is changed in place, or made anew where an earlier launch cleared it.
            // A query parameter that is absent sets its field to null.
            val h5ToNativeBean = LawApplication.h5ToNativeBean ?: LawApplication.H5ToNativeBean().also { LawApplication.h5ToNativeBean = it }
            h5ToNativeBean.type = type
            h5ToNativeBean.page = page

        } else {
            LawApplication.h5ToNativeBean = null
        }

    }

    /**
     * Plays the clip from videoResId, which initUI sets. The video view stays hidden until the
     * player reports STATE_READY, so it is never shown blank.
     */
    fun playStartVideo() {
        val versionCode = LawApplication.getVersionCode(this)
        val channelName = AppUtils.getChannelName(this)

        PlayerManager.getInstance().play(videoResId, false)
        videoView?.setPlayer(PlayerManager.getInstance().player)

        PlayerManager.getInstance().addListener(object : PlayerManager.PlayerListener{
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    videoView?.visibility = View.VISIBLE
                    PlayerManager.getInstance().play()
                }
            }

            override fun onLoadingChanged(isLoading: Boolean) {

            }

            override fun onPlayerError(error: ExoPlaybackException) {

            }
        })

        // The profile request starts only when the device is in the China time zone, 3.5 seconds
        // after the video begins. Otherwise a dialog shows at the same delay, and startup stops
        // there.
        if (DateUtils.isChinaTimeZone()) {
            //根据时区显示对于文案
            handler.postDelayed({
                viewModel.getProfile(GetProfileParameters(versionCode, channelName))
            }, 3500)
        } else {
            timezoneDialog = ConfirmDialog(
                this,
                "请将设备上的时区切换为“东八区”使用",
                object :
                    ConfirmDialog.ConfirmListener {
                    // Opens the system date settings and exits the app, so the next launch re-runs
                    // the time-zone check.
                    override fun onConfirm() {
                        val intent = Intent(Settings.ACTION_DATE_SETTINGS)
                        startActivity(intent)
                        LawApplication.exitApp()
                    }

                    override fun onCancel() {
                        //什么也不做
                    }
                }
            )

            timezoneDialog?.setConfirmText("确定")
            handler.postDelayed({
                timezoneDialog?.show()
            }, 3500)
        }
    }

    /**
     * Hides the video and offers a retry. Confirm re-sends getProfile with the same version code
     * and channel. Cancel only dismisses the dialog, leaving the screen idle with back disabled.
     */
    private fun showServerErrorDialog() {
        videoView?.visibility = View.GONE
        val versionCode = LawApplication.getVersionCode(this)
        val channelName = AppUtils.getChannelName(this)
        serverErrorDialog =
            ConfirmDialog(
                this, getString(R.string.dialog_tip_server_error), object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        viewModel.getProfile(
                            GetProfileParameters(versionCode, channelName)
                        )
                        serverErrorDialog!!.dismiss()
                    }

                    override fun onCancel() {
                        serverErrorDialog!!.dismiss()
                    }
                }
            )
        serverErrorDialog!!.setConfirmText("重试")
        serverErrorDialog!!.setCountdownSeconds(3)

        serverErrorDialog!!.show()
    }

    fun showLowVersionDialog() {
        versionDialog = ConfirmDialog(
            this,
            "您的Android设备系统版本低于5.0,\n使用过程中有可能出现问题，\n是否继续使用？",
            object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    versionDialog?.dismiss()
                    playStartVideo()
                }

                override fun onCancel() {
                    versionDialog?.dismiss()
                    // Choosing to quit kills the process outright, not just this activity.
                    android.os.Process.killProcess(android.os.Process.myPid())
                }
            })

        versionDialog!!.setButtonTexts("继续", "放弃")
        versionDialog!!.show()
    }

    /**
     * Sends the push-open event only when notifications are enabled and the device is a phone.
     * Appending "" turns the numeric stuId into the string value the map needs.
     */
    fun reportPushOpen() {
        if (NotificationPermissionHelper.isNotificationEnabled(this)) {
            if (DeviceUtils.isPhone()) {
                val map = HashMap<String, String>()
                val appSettings = AppSettings.getInstance()
                map["stuId"] = appSettings.stuId.toString() + ""
                MobclickAgent.onEvent(this, "c2_app_Pushmessage_open", map)
            }
        }
    }

    private fun fetchStartData() {
        viewModel.loadIssueTouch()
    }


    /**
     * Force update applies only when the server build is newer and forceUpdate is 1. For example,
     * buildId 120 against installed 118 with forceUpdate 1 calls fetchStartData and returns
     * without navigating, even for a logged-in user. The same build with forceUpdate 0 falls
     * through to the login check.
     */
    private fun handleProfileResult(result: ProfileResultBean?) {
        val data = result?.data
        if (data != null) {
            val versionInfo = data.versionInfo
            if (versionInfo != null) {
                if (versionInfo.buildId > LawApplication.getVersionCode(this) && versionInfo.forceUpdate == 1) {
                    //强制升级
                    fetchStartData()
                    return
                }
            }
        }

        val appSettings = AppSettings.getInstance()
        // A main screen opens only when a token exists and loginStep is non-zero. Any other state
        // wipes user data and goes through loadIssueTouch to login.
        if (!appSettings.accessToken.isNullOrEmpty() && appSettings.loginStep != 0) {
            LogUserUtils.setUserId(appSettings.phone)
            LogReporter.reportError(1, 0, "登陆系统_刷新token", 0L, "")

            if (DeviceUtils.isTablet()) {
                startActivity(Intent(this, TabletMainActivity::class.java))
            } else {
                startActivity(Intent(this, MainPhoneActivity::class.java))
            }
            finish()
        } else {
            LawApplication.resetUserData()
            fetchStartData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        PlayerManager.getInstance().release()
    }

    /**
     * Runs at most once per process while stuId is positive, because isDefaultEnabled is cleared
     * before any upload starts. Any exception is printed and dropped, so startup continues.
     */
    private fun uploadOldLogs() {
        try {
            val appSettings = AppSettings.getInstance()
            if (appSettings.stuId > 0 && LawApplication.isDefaultEnabled) {
                LawApplication.isDefaultEnabled = false

                if (File(StoragePaths.agoraLogPath).exists()) {
                    //声网日志
                    uploadLogFiles(
                        arrayOf(StoragePaths.agoraLogPath),
                        "[声网日志]上一次日志",
                        -1,
                        5
                    )
                }
                // listFiles returns null when the path is not a readable directory; that case
                // uploads nothing.
                val files = File(StoragePaths.loggerPath).listFiles()
                if (files != null) {
                    uploadLogFiles(
                        Array(files.size) { files[it].absolutePath },
                        "[APP日志]上一次日志",
                        -1,
                        5
                    )
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * The logDisabled setting gates every upload from this screen: any non-zero value skips it.
     */
    private fun uploadLogFiles(logPaths: Array<String>?, key: String, type: Int, level: Int) {
        val appSettings = AppSettings.getInstance()
        if (appSettings.logDisabled != 0) return
        if (logPaths != null)
            LogReporter.uploadFiles(
                logPaths,
                level,
                type,
                key,
                0L,
                ""
            )
    }

    /**
     * The dialog cannot be cancelled. Confirm re-requests the profile only once the clock reaches
     * timeInMillis. With timeInMillis set to now plus 60000 ms, a press after 30 s sends nothing
     * and leaves the dialog open.
     */
    fun showTimedDialog(cancelStr: String, timeInMillis: Long) {
        val versionCode = LawApplication.getVersionCode(this)
        val channelName = AppUtils.getChannelName(this)

        timeDialog = ConfirmDialog(
            this, cancelStr, object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis >= timeInMillis) {
                        viewModel.getProfile(
                            GetProfileParameters(versionCode, channelName)
                        )
                        timeDialog!!.dismiss()

                    }
                }

                override fun onCancel() {

                }
            }
        )

        timeDialog!!.setConfirmText("我知道了")

        timeDialog!!.setCancelable(false)

        timeDialog!!.show()
    }


    fun downloadVoiceEvaluateFile(profileResultBean: ProfileResultBean) {
        //检查相关路径 native资源
        if (StorageUtil.getStorageRoot(this) != null) {
            // mkdir creates only the last folder level, and only when a storage root exists.
            val folderPath = StoragePaths.resUpdatePath
            val folder = File(folderPath)
            if (!folder.exists()) {
                folder.mkdir()
            }
        }

        // The download runs on a plain background thread. On success the file version is saved, so
        // a later profile check can compare against it. On failure nativeResPath is deleted.
        Thread(Runnable {
            //评测资源下载
            val voiceEvaluateFile = profileResultBean.data.config.voiceEvaluateFile

            ApkDownloader.downloadNativeLib(
                voiceEvaluateFile.fileUrl,
                voiceEvaluateFile.fileMd5,
                object : ApkDownloader.ResultCallback {
                    override fun onResult(arg: Boolean): Boolean {
                        if (arg) {
                            val appSettings = AppSettings.getInstance()
                            appSettings.setEvaluateFileVersion(profileResultBean.data.config.voiceEvaluateFile.version)
                        } else {
                            File(StoragePaths.nativeResPath).delete()
                        }
                        return false
                    }
                }
            )
        }).start()
    }

    /**
     * The sound pack is fetched to public.zip inside basicSoundPath on a background thread and
     * unzipped into the same folder. Only after a successful unzip call is the URL stored as the
     * current package.
     */
    private fun downloadPublicZip(url: String) {
        Thread(Runnable {
            //下载基础音效包并解压
            StorageUtil.ensureDir(StoragePaths.basicSoundPath)
            val filePath = StoragePaths.basicSoundPath
            val file = File(filePath)
            if (! file.exists()) {
                file.mkdir()
            }

            val compressPath = "$filePath/public.zip"
            val compressFile = File(compressPath)
            ApkDownloader.downloadFile(this,"$filePath/", "public.zip", url, object : ApkDownloader.ResultCallback{
                override fun onResult(arg0: Boolean): Boolean {
                    if (arg0) {
                        StorageUtil.unzip(compressFile.path, filePath)


                        val appSettings = AppSettings.getInstance()
                        appSettings.setBasicSoundEffectPackage(url)
                    }
                    return false
                }
            })
        }).start()

    }
}
