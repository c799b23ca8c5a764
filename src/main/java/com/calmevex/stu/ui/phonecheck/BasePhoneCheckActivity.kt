/*
 * Base screen for a step-by-step device check. It swaps fragments through steps 0 to 4 (start,
 * camera, microphone, TrumpetCheckFragment, result) and asks for camera, audio and storage
 * permissions. It also runs an Agora RtcEngine that previews the local camera and reports
 * microphone volume. Subclasses supply the layout, the fragment container and initView. The step
 * counter is the shared state: showNextStep advances it, onBackPressed reads it, and the saved
 * bundle keeps it across recreation.
 */
package com.calmevex.stu.ui.phonecheck

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModelProviders
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.ui.phonecheck.factory.PhoneCheckViewModel
import com.calmevex.stu.util.ToastUtils
import app.core.common.log.Logger
import app.config.AppSettings
import app.inject.viewmodel.ViewModelFactory
import app.ui.dialog.ConfirmDialog
import io.agora.rtc.IAudioFrameObserver
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcChannel
import io.agora.rtc.RtcEngine
import io.agora.rtc.models.ChannelMediaOptions
import io.agora.rtc.video.VideoCanvas
import javax.inject.Inject

//Base Activity
abstract class BasePhoneCheckActivity : BaseDaggerActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    /**
     * Set in onCreate, handed to the fragments of steps 1 to 4, and fed with volume levels by the
     * engine's event handler.
     */
    private lateinit var viewModel: PhoneCheckViewModel

    /**
     * Current check step: 0 is the start screen and 1 to 4 are the check and result screens;
     * showNextStep finishes the activity once the step passes 4.
     */
    private var step: Int = 0

    abstract val containerId: Int

    abstract fun initView()

    @get:LayoutRes
    abstract val layoutId: Int
    private var rtcEngine: RtcEngine? = null
    private var rtcChannel: RtcChannel? = null
    private var channelId: Int = 0

    /**
     * Kept so that a new denial prompt can close one that is still on screen.
     */
    private var permissionDialog: ConfirmDialog? = null

    /**
     * Runs only on a fresh start; after recreation the fragment manager puts back the fragment
     * that was showing.
     */
    private fun showInitialFragment() {
        supportFragmentManager
                .beginTransaction()
                .add(containerId, StartCheckFragment())
                .commit()
    }

    override fun onBackPressed() {
        // On the start and result screens the user can leave at once; in the middle of a check the
        // exit must be confirmed in a dialog.
        if (step == 0 || step == 4)
            super.onBackPressed()
        else
            ConfirmDialog(this, "设备检测尚未完成,\n是否确定退出", object : ConfirmDialog.ConfirmDialogListener {
                override fun onCancel(dialog: ConfirmDialog?) {
                    dialog?.dismiss()
                }

                override fun onConfirm(dialog: ConfirmDialog?) {
                    dialog?.dismiss()
                    finish()
                }
            }).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(layoutId)

        // The view model is scoped to the activity, so recreation returns the same instance, which
        // can then be handed back to restored fragments.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(PhoneCheckViewModel::class.java)

        initView()

        if (savedInstanceState == null) {
            showInitialFragment()
        } else {
            step = savedInstanceState.getInt("step", 0)
            // A restored step fragment has lost its viewModel, so it is handed over again.
            when (val fragment = supportFragmentManager.findFragmentById(containerId)) {
                is CameraCheckFragment -> fragment.observeToastEvents(viewModel)
                is MicrophoneCheckFragment -> fragment.observeToastEvents(viewModel)
                is TrumpetCheckFragment -> fragment.observeToastEvents(viewModel)
                is PhoneCheckResultFragment -> fragment.observeToastEvents(viewModel)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("step", step)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The secondary channel exists only after onJoinChannelSuccess has created it, so it is
        // left and destroyed before the engine that created it.
        if (rtcChannel != null) {
            rtcChannel?.leaveChannel()
            rtcChannel?.destroy()
        }
        if (rtcEngine != null) {
            rtcEngine?.leaveChannel()
            try {
                // destroy is a static call on RtcEngine rather than on the instance; any exception
                // is printed and swallowed so that onDestroy still completes.
                RtcEngine.destroy()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    //更改检测步骤
    fun showNextStep() {
        // The step is increased first, so a call on step 0 shows CameraCheckFragment and a call on
        // step 4 falls to else and finishes the activity.
        step++
        val fragment = when (step) {
            1 -> {
                CameraCheckFragment().also { it.observeToastEvents(viewModel) }
            }
            2 -> {
                MicrophoneCheckFragment().also { it.observeToastEvents(viewModel) }
            }
            3 -> {
                TrumpetCheckFragment().also { it.observeToastEvents(viewModel) }
            }
            4 -> {
                PhoneCheckResultFragment().also { it.observeToastEvents(viewModel) }
            }
            0 -> {
                StartCheckFragment()
            }
            else -> {
                finish()
                null
            }
        }
        fragment?.let {
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fl_content, it)
                    .commit()
        }
    }

    /**
     * With false, a camera grant moves on to the audio request and then to the storage request,
     * and only the storage grant advances the step; with true, the camera grant advances it
     * directly.
     */
    fun requestCameraPermission(nextStepOnGrant: Boolean) {
        requestPermission(arrayOf(Manifest.permission.CAMERA), object : BaseActivity.PermissionGrantedCallback {
            override fun run() {
                if (nextStepOnGrant) {
                    showNextStep()
                } else {
                    requestAudioPermission(nextStepOnGrant)
                }
            }

        }, object : BaseActivity.PermissionDeniedCallback {
            // A plain refusal (rejected, with nothing marked never-ask) only shows a toast; if
            // anything is in neverAsk, the system will not prompt again, so the user is pointed to
            // the settings dialog instead.
            override fun run(rejected: Array<out String>, neverAsk: Array<out String>) {
                if (rejected.isNotEmpty()) {
                    if (neverAsk.isEmpty()) {
                        ToastUtils.showDefaultToastSafely(this@BasePhoneCheckActivity, "权限被拒绝")
                        return
                    }
                }
                if (neverAsk.isNotEmpty()) {
                    showPermissionDeniedDialog(Manifest.permission.CAMERA)
                }
            }

        })
    }

    /**
     * Same pattern as the camera request: with false, a grant moves on to storage; with true, it
     * advances the step.
     */
    fun requestAudioPermission(nextStepOnGrant: Boolean) {
        requestPermission(arrayOf(Manifest.permission.RECORD_AUDIO), object : BaseActivity.PermissionGrantedCallback {
            override fun run() {
                if (nextStepOnGrant) {
                    showNextStep()
                } else {
                    requestStoragePermission()
                }
            }

        }, object : BaseActivity.PermissionDeniedCallback {
            override fun run(rejected: Array<out String>, neverAsk: Array<out String>) {
                if (rejected.isNotEmpty()) {
                    if (neverAsk.isEmpty()) {
                        ToastUtils.showDefaultToastSafely(this@BasePhoneCheckActivity, "权限被拒绝")
                        return
                    }
                }
                if (neverAsk.isNotEmpty()) {
                    showPermissionDeniedDialog(Manifest.permission.RECORD_AUDIO)
                }
            }

        })
    }

    /**
     * Last link of the permission chain; it takes no flag, so a grant always advances the step.
     */
    fun requestStoragePermission() {
        requestPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), object : BaseActivity.PermissionGrantedCallback {
            override fun run() {
                showNextStep()
            }

        }, object : BaseActivity.PermissionDeniedCallback {
            override fun run(rejected: Array<out String>, neverAsk: Array<out String>) {
                if (rejected.isNotEmpty()) {
                    if (neverAsk.isEmpty()) {
                        ToastUtils.showDefaultToastSafely(this@BasePhoneCheckActivity, "权限被拒绝")
                        return
                    }
                }
                if (neverAsk.isNotEmpty()) {
                    showPermissionDeniedDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }

        })
    }

    /**
     * Registered in setupRtcEngine; both callbacks return false and never read the frame bytes.
     */
    internal class AudioFrameObserver : IAudioFrameObserver {

        override fun onRecordFrame(bytes: ByteArray, samples: Int, bytesPerSample: Int, channels: Int, samplesPerSec: Int): Boolean {
            return false
        }

        override fun onPlaybackFrame(bytes: ByteArray, samples: Int, bytesPerSample: Int, channels: Int, samplesPerSec: Int): Boolean {
            return false
        }
    }

    /**
     * Previews the local camera inside layout and joins a randomly numbered channel so that volume
     * reports start. Any exception is printed and swallowed, which can leave rtcEngine null; the
     * null-safe calls and onDestroy allow for that.
     */
    fun setupRtcEngine(layout: ViewGroup) {
        try {
            val context: Context = applicationContext
            // Host 1 selects the first app ID; any other host value selects the second.
            val appId =
                if (AppSettings.getInstance().host == 1)
                    "YOUR_AGORA_APP_ID_A"
                else
                    "YOUR_AGORA_APP_ID_B"
            rtcEngine = RtcEngine.create(context, appId, eventHandler)
            // 设置频道模式为直播模式。
            rtcEngine?.setChannelProfile(io.agora.rtc.Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
            rtcEngine?.enableVideo()
            //视频参数
            rtcEngine?.setVideoProfile(io.agora.rtc.Constants.VIDEO_PROFILE_240P, false)
            rtcEngine?.setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER)
            // The renderer view is added to layout before setupLocalVideo binds it to the camera,
            // with the student id as the local uid.
            val localVideo = RtcEngine.CreateRendererView(this)
            layout.addView(localVideo)
            rtcEngine?.setupLocalVideo(VideoCanvas(localVideo, VideoCanvas.RENDER_MODE_HIDDEN, AppSettings.getInstance().stuId.toInt()))
            // A random part below 100000 is added to the student id and the sum is truncated: with
            // Math.random() at 0.25 and stuId 42, the channel is 25042.
            channelId = (Math.random() * 100000 + AppSettings.getInstance().stuId).toInt()
            rtcEngine?.joinChannel(null, "" + channelId, null, AppSettings.getInstance().stuId.toInt())
            // Remote audio is muted so that only the local microphone matters; volume reports
            // arrive every 333 ms, with smoothing 0 and voice detection off.
            rtcEngine?.muteAllRemoteAudioStreams(true)
            rtcEngine?.enableAudioVolumeIndication(333, 0, false)
            // Raw recorded audio is requested at 16000 Hz, mono, read-only, with 1024 samples per
            // callback.
            rtcEngine?.setRecordingAudioFrameParameters(16000, 1, io.agora.rtc.Constants.RAW_AUDIO_FRAME_OP_MODE_READ_ONLY, 1024)
            rtcEngine?.registerAudioFrameObserver(AudioFrameObserver())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Most callbacks only log; onJoinChannelSuccess adds a second channel, and
     * onAudioVolumeIndication feeds the view model.
     */
    private val eventHandler = object : IRtcEngineEventHandler() {
        override fun onFirstLocalVideoFrame(width: Int, height: Int, elapsed: Int) {
            Logger.log("NewPhoneCheckActivityPadonFirstLocalVideoFrame")
        }

        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            Logger.log("NewPhoneCheckActivityPadonJoinChannelSuccess")
            // The random channel name equals the student id only when the random part truncates to
            // zero. Otherwise a second channel named after the student id is joined, with audio
            // and video subscribed automatically.
            if (channel != "" + AppSettings.getInstance().stuId) {
                rtcChannel = rtcEngine?.createRtcChannel("" + AppSettings.getInstance().stuId)
                val options = ChannelMediaOptions()
                options.autoSubscribeAudio = true
                options.autoSubscribeVideo = true
                rtcChannel?.joinChannel(null, "" + AppSettings.getInstance().stuId, AppSettings.getInstance().stuId.toInt(), options)
            }
        }

        override fun onError(err: Int) {
            super.onError(err)
        }

        override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
            super.onNetworkQuality(uid, txQuality, rxQuality)
            Logger.log("NewPhoneCheckActivityPadonLastmileQuality")
        }

        override fun onRejoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            Logger.log("NewPhoneCheckActivityPadonRejoinChannelSuccess")
        }

        override fun onWarning(warn: Int) {
            Logger.log("NewPhoneCheckActivityPadonWarning")
        }

        override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats) {
            Logger.log("NewPhoneCheckActivityPadonLeaveChannel")
        }

        override fun onRtcStats(stats: IRtcEngineEventHandler.RtcStats) {
            Logger.log("NewPhoneCheckActivityPadonRtcStats")
        }

        override fun onAudioVolumeIndication(speakers: Array<io.agora.rtc.IRtcEngineEventHandler.AudioVolumeInfo>, volume: Int) {
            Logger.log("NewPhoneCheckActivityPad" + speakers.firstOrNull()?.uid + "音量:" + volume)
            // The overall volume goes to the view model; speakers is used only in the log line.
            viewModel.postResult(volume)
        }

        override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
            Logger.log("NewPhoneCheckActivityPadonFirstRemoteVideoDecoded")
        }

        //远端用户加入当前频道回调
        override fun onUserJoined(uid: Int, elapsed: Int) {
            Logger.log("NewPhoneCheckActivityPadonUserOffline")
        }

        //远端用户停止发送视频流或重新发送视频流时，会收到该回调
        override fun onUserMuteVideo(uid: Int, muted: Boolean) {
            Logger.log("NewPhoneCheckActivityPadonUserMuteVideo")
        }

        //远端用户离开当前频道回调
        override fun onUserOffline(uid: Int, reason: Int) {
            Logger.log("NewPhoneCheckActivityPadonUserOffline")
        }

        override fun onLastmileQuality(quality: Int) {
            Logger.log("NewPhoneCheckActivityPadonLastmileQuality")
        }
    }

    /**
     * Builds a prompt that leads to the settings page for a permanently denied permission; a
     * permission not listed here leaves the message empty.
     */
    private fun showPermissionDeniedDialog(permission: String) {
        var message = ""
        when (permission) {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO -> {
                message = "您已经禁止了麦克风权限，是否现在去开启"
            }
            Manifest.permission.CAMERA -> {
                message = "您已经禁止了照相机权限，是否现在去开启"
            }
        }

        // Closing the earlier dialog keeps at most one prompt on screen when denials repeat.
        if (permissionDialog != null && permissionDialog!!.isShowing()) {
            permissionDialog?.dismiss()
        }
        permissionDialog = ConfirmDialog(this@BasePhoneCheckActivity, message, object : ConfirmDialog.ConfirmDialogListener {
            override fun onCancel(confirmDialog: ConfirmDialog?) {
                confirmDialog?.dismiss()
            }

            override fun onConfirm(confirmDialog: ConfirmDialog?) {
                // Opens this app's system details page, where the user can grant the permission by
                // hand; the dialog closes once that activity has started.
                val mIntent = Intent().apply {
                    action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    data = Uri.parse("package:" + packageName)
                    addCategory(Intent.CATEGORY_DEFAULT)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                // 将软件详情页面的intent发送给系统
                startActivity(mIntent)
                confirmDialog?.dismiss()
            }
        })
        permissionDialog?.setButtonTexts("好的", "取消")
        permissionDialog?.show()
    }

}
