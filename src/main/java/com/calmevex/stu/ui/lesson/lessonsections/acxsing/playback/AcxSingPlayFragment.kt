/*
 * Runs one screen of a singing lesson as a chain of stages. Each stage is started by a pair of
 * APNG animations on ivLeft and ivRight, and their start and end callbacks launch the next step. A
 * stage picks a video under basePath, plays it through the shared PlayerManager, attaches it to
 * the ExoVideoView and restarts a 50 ms timer that maps the playback position to a lyric segment.
 * In the replay stage, the player becoming ready starts SpeechManager recording. recordListener
 * parses the engine's result JSON into integrity, score and overall, and the end of the video
 * hands them to the activity's score screen. The activity's workStatus field records the current
 * stage, and the lifecycle callbacks and the phone-call listener read it to decide whether to
 * pause, resume or mark the take as interrupted.
 */
package com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback

import android.content.Context
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import app.core.common.log.Logger
import f.k.app.speech.SpeechManager
import app.config.AppSettings
import app.inject.viewmodel.ViewModelFactory
import app.ui.dialog.ConfirmDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.google.android.exoplayer2.ExoPlaybackException
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerFragment
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.ACXSingActivity
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.SilentPlayerListener as AnimationListenerAdapter
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.SingingLessonViewModel
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.apng.ApngDrawable
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.video.ExoVideoView
import com.calmevex.stu.video.PlayerManager
import com.calmevex.stu.widget.LrcContainer
import com.umeng.analytics.MobclickAgent
import java.io.File
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import org.json.JSONException
import org.json.JSONObject

/**
 * The host must be an ACXSingActivity, because the stages cast activity to it and read or write
 * its workStatus, items, songTitle and result fields.
 */
class AcxSingPlayFragment : BaseDaggerFragment() {
    /**
     * Used in onViewCreated to obtain the SingingLessonViewModel for this fragment.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    private lateinit var viewModel: SingingLessonViewModel

    /**
     * Holds the courseDetailId argument; the shown code uses it only as a parameter of the
     * analytics events.
     */
    private var balancePlayback = 0L
    /**
     * The video's duration, read when the replay stage's player becomes ready, and passed to the
     * score screen as its last argument.
     */
    private var playPosition = 0L
    /**
     * integrity, score and overall are filled by parseEvalResult from the evaluation JSON and are
     * read only when redoRecording opens the score screen.
     */
    private var integrity = 0
    private var score = 0.0f
    private var overall = 0
    /**
     * Set by initRecordDir to basePath/video; recordFilePath is the Evaluate.mp3 file in that
     * folder, which startEvaluation names for the recording and the retry stage plays back.
     */
    private lateinit var recordDir: String
    private lateinit var recordFilePath: String
    /**
     * Single slot for the MediaPlayer used for the start sound, the evaluation file and the
     * replayed recording; each MediaPlayer.create overwrites the previous reference.
     */
    private var player: MediaPlayer? = null
    /**
     * Used through post and removeCallbacksAndMessages only, so UI changes from the recording
     * callbacks run on the thread that created it.
     */
    private val mainHandler = MainHandler(this)
    /**
     * Set when the fragment is paused during recording (workStatus 3). The next resumePlayback
     * shows the restart dialog instead of resuming, and showReplayStage clears the flag.
     */
    private var interrupted = false
    /**
     * One dialog slot shared by the restart, interruption and error dialogs; their buttons set it
     * back to null, and resumePlayback builds a new dialog only while it is null.
     */
    private var evalDialog: ConfirmDialog? = null
    private var telephonyManager: TelephonyManager? = null
    /**
     * Selects the first stage in dispatchPlayType: 1 start, 2 replay, 3 evaluation or final
     * result, 4 top score or retry; any other value starts no stage.
     */
    private var playType = -1
    private var level_unit = ""
    /**
     * A java.util.Timer cannot be scheduled again after cancel, so resetProgressTimer replaces
     * this instance each time it restarts the lyric updates.
     */
    private var progressTimer = Timer()
    /**
     * startEvaluation normalises this to 0 for a successful start or -1 for any other return code.
     */
    private var resultCode = -1

    // 评测结果回调
    private val recordListener = object : SpeechManager.RecordCallback {
        // A null result is ignored, which leaves integrity, score and overall as they were before.
        override fun onRecordEnd(result: String?) {
            Logger.i("---> $result")
            result?.let {
                parseEvalResult(it)
            }
        }

        // Shows the input level on two rings. recordSize 1 to 60 shows only the inner ring, 61 or
        // more shows both, and 0 or less hides both. The two lookups return early once the
        // fragment has no view.
        override fun onRecording(recordTime: Int, recordSize: Int) {
            view?.findViewById<ImageView>(R.id.ivOuterCircle) ?: return
            view?.findViewById<ImageView>(R.id.ivInnerCircle) ?: return

            if (recordSize in 1..60) {
                mainHandler.post {
                    requireView().findViewById<ImageView>(R.id.ivOuterCircle).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.ivInnerCircle).visibility =
                        View.VISIBLE
                }
            } else {
                if (recordSize in 61..Int.MAX_VALUE) {
                    mainHandler.post {
                        requireView().findViewById<ImageView>(R.id.ivOuterCircle).visibility =
                            View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.ivInnerCircle).visibility =
                            View.VISIBLE
                    }
                } else {
                    mainHandler.post {
                        requireView().findViewById<ImageView>(R.id.ivOuterCircle).visibility =
                            View.GONE
                        requireView().findViewById<ImageView>(R.id.ivInnerCircle).visibility =
                            View.GONE
                    }
                }
            }
        }

        override fun onRetry() {

        }
    }

    /**
     * Root of the lesson media: videos under video/, and animation images and sounds under
     * animPic/; initRecordDir creates it and its video folder.
     */
    private var basePath = "${StorageUtil.getStorageRoot(LawApplication.instance)}/acxSinging"


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_acx_sing_play_video, container, false)
    }

    /**
     * The view model must exist before initUI, because the start stage and dismissDialogs use it.
     * initRecordDir runs first so recordDir is set before any stage can start recording.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(SingingLessonViewModel::class.java)

        initRecordDir(basePath)
        initUI()
    }

    /**
     * Unregisters the call-state listener before teardown so a call no longer pauses or resumes a
     * fragment whose view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        telephonyManager?.listen(phoneListener, PhoneStateListener.LISTEN_NONE)
        releaseResources()
    }

    /**
     * Resuming here and pausing in onStop means that leaving the screen while recording marks the
     * take as interrupted, and the restart dialog appears on return.
     */
    override fun onResume() {
        super.onResume()
        resumePlayback()
    }

    override fun onStop() {
        super.onStop()
        pausePlayback()
    }

    // ==================== UI初始化 ====================

    private fun initUI() {
        // Arguments must be read before dispatchPlayType, which branches on playType.
        readArguments()
        bindClickListeners()
        initPhoneListener()
        dispatchPlayType()
        applyTextSize()
    }

    private fun readArguments() {
        arguments?.getLong("courseSectionId", 0L)
        arguments?.getInt("sectionType", 0)
        level_unit = arguments?.getString("level_unit", "") ?: ""
        balancePlayback = arguments?.getLong("courseDetailId", 0L) ?: 0
        playType = (arguments?.getInt("playType", -1) ?: -1)

    }

    /**
     * Tablets get 30 sp lyrics and other devices 19 sp, applied to both lyric containers.
     */
    private fun applyTextSize() {
        // 设置歌词字体大小
        if (DeviceUtils.isTablet()) {
            requireView().findViewById<LrcContainer>(R.id.lrcFirst).setTextSize(
                30f, LrcContainer.FontSizeUnit.SP
            )
            requireView().findViewById<LrcContainer>(R.id.lrcSecond).setTextSize(
                30f, LrcContainer.FontSizeUnit.SP
            )
        } else {
            requireView().findViewById<LrcContainer>(R.id.lrcFirst).setTextSize(
                19f, LrcContainer.FontSizeUnit.SP
            )
            requireView().findViewById<LrcContainer>(R.id.lrcSecond).setTextSize(
                19f, LrcContainer.FontSizeUnit.SP
            )
        }
    }

    private fun bindClickListeners() {
        // Tapping start ends the start-stage video early: any recording is stopped, the shared
        // player is paused and stopped, and the replay stage with recording begins.
        requireView().findViewById<ImageView>(R.id.ivStartSinging).setDebouncedClick {
            requireView().findViewById<ImageView>(R.id.ivStartSinging).visibility = View.GONE
            stopRecording()
            PlayerManager.getInstance().pause()
            PlayerManager.getInstance().stop()
            showReplayStage()
        }

        // The retry event's type is 0 when SpeechManager.checkEngineState is true, which is also
        // when showRestartConfirm asks before restarting, and 1 otherwise.
        requireView().findViewById<ImageView>(R.id.ivDoAgain).setDebouncedClick {
            showRestartConfirm()
            if (SpeechManager.checkEngineState()) {
                reportEventWithType("c2_app_ACC_Singing_Retry", 0)
            } else {
                reportEventWithType("c2_app_ACC_Singing_Retry", 1)
            }
        }
    }

    private fun initPhoneListener() {
        // The listener registered here is removed in onDestroyView with LISTEN_NONE.
        telephonyManager =
            context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        telephonyManager!!.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    private fun dispatchPlayType() {
        // For 3, finalResult.mp4 is shown only when accSingBlendDisabled is not 1,
        // isSingingBadDevice is false and the file exists; otherwise the evaluation stage plays.
        // For 4, the presence of TopScore.mp4 chooses between the top-score and retry stages.
        when (playType) {
            1 -> showStartStage()
            2 -> showReplayStage()
            3 -> if (AppSettings.getInstance().accSingBlendDisabled != 1 &&
                !AppSettings.getInstance().isSingingBadDevice) {
                if (File("$basePath/video/finalResult.mp4").exists()) {
                    showFinalResultStage()
                } else {
                    showEvaluateStage()
                }
            } else {
                showEvaluateStage()
            }
            4 -> {
                if (File("$basePath/video/TopScore.mp4").exists()) {
                    showTopScoreStage()
                } else {
                    showRetryStage()
                }
            }
        }
    }

    // ==================== 工作状态展示 ====================

    private fun showStartStage() {
        // workStatus 2 lets pausePlayback and resumePlayback pause and continue the video and
        // lyrics without marking the take as interrupted.
        requireView().findViewById<ImageView>(R.id.ivStartSinging).visibility = View.GONE
        (activity as ACXSingActivity).workStatus = 2
        val video = File("$basePath/video/yousheng.mp4")
        // The video starts in the left opening animation's onStart. The second argument of play is
        // false when the activity reports that the app is not in the foreground.
        playApngOn(requireView().findViewById<ImageView>(R.id.ivLeft), "$basePath/animPic/open_L.png", object : AnimationListenerAdapter() {
            override fun onStart() {
                if ((activity as ACXSingActivity).isAppOnForeground()) {
                    PlayerManager.getInstance().play(video, true)
                } else {
                    PlayerManager.getInstance().play(video, false)
                }
                view?.findViewById<ExoVideoView>(R.id.videoView)?.setPlayer(
                    PlayerManager.getInstance().player
                )
                resetProgressTimer()
            }
        })
        playApngOn(requireView().findViewById<ImageView>(R.id.ivRight), "$basePath/animPic/open_R.png", null)
        // The ended state (4) moves straight to the replay stage, and the ready state (3) reveals
        // the start button so the user can skip ahead.
        PlayerManager.getInstance().addListener(object : PlayerManager.PlayerListener {
            override fun onPlayingChanged(isPlaying: Boolean) {
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // 播放结束
                if (playbackState == 4) {
                    showReplayStage()
                }
                // 准备就绪
                if (playbackState == 3) {
                    requireView().findViewById<ImageView>(R.id.ivStartSinging).visibility = View.VISIBLE
                }
            }

            override fun onPlayerError(e: ExoPlaybackException) {
            }
        })
        // A missing wired headset is only reported to analytics; the stage continues either way.
        if (!viewModel.checkWiredHeadset(context!!)) {
            reportEvent("c2_app_ACC_Singing_NoHeadset")
        }
    }

    /**
     * The recording stage. It clears the interrupted flag, plays start.mp3, closes the animations
     * and, when closing ends, opens them again and starts wusheng.mp4; the ready state then starts
     * the evaluation.
     */
    private fun showReplayStage() {
        interrupted = false
        dismissDialogs()
        (activity as ACXSingActivity).workStatus = 3
        requireView().findViewById<ImageView>(R.id.ivStartSinging).visibility = View.GONE
        val video = File("$basePath/video/wusheng.mp4")
        playStartSound()
        PlayerManager.getInstance().stop()
        playApngOn(requireView().findViewById<ImageView>(R.id.ivLeft), "$basePath/animPic/close_L.png", null)
        // Only the right closing animation carries a listener, so the reopening waits for that
        // animation to end.
        playApngOn(requireView().findViewById<ImageView>(R.id.ivRight), "$basePath/animPic/close_R.png", object : AnimationListenerAdapter() {
            override fun onEnd() {
                super.onEnd()
                playApngOn(requireView().findViewById<ImageView>(R.id.ivLeft), "$basePath/animPic/open_L.png", object : AnimationListenerAdapter() {
                    override fun onStart() {
                        super.onStart()
                        if ((activity as ACXSingActivity).isAppOnForeground()) {
                            PlayerManager.getInstance().play(video, true)
                        } else {
                            PlayerManager.getInstance().play(video, false)
                        }
                        view?.findViewById<ExoVideoView>(R.id.videoView)?.setPlayer(
                            PlayerManager.getInstance().player
                        )
                        resetProgressTimer()
                    }

                    // The retry button appears when the opening animation ends; startEvaluation
                    // may already have shown it.
                    override fun onEnd() {
                        super.onEnd()
                        requireView().findViewById<ImageView>(R.id.ivDoAgain).visibility =
                            View.VISIBLE
                    }
                })
                playApngOn(requireView().findViewById<ImageView>(R.id.ivRight), "$basePath/animPic/open_R.png", null)
            }
        })
        PlayerManager.getInstance().addListener(object : PlayerManager.PlayerListener {
            override fun onPlayingChanged(isPlaying: Boolean) {
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // 播放结束
                if (playbackState == 4) {
                    // When the video ends, recording stops, workStatus 5 takes the stage out of
                    // the pause and resume cases, and redoRecording closes the animations and
                    // opens the score screen.
                    stopRecording()
                    (activity as ACXSingActivity).workStatus = 5
                    redoRecording()
                }
                // 准备就绪
                if (playbackState == 3) {
                    // The full video duration is stored as playPosition for the score screen.
                    // Exceptions from startEvaluation are swallowed, so the video keeps playing
                    // without an evaluation.
                    playPosition = PlayerManager.getInstance().player.duration
                    try {
                        startEvaluation()
                    } catch (e: Exception) {
                    }
                }
            }

            override fun onPlayerError(e: ExoPlaybackException) {
            }
        })
    }

    /**
     * Plays wusheng.mp4 together with Evaluate.mp3 from the video folder, the file startEvaluation
     * names for the recording. workStatus 4 makes pause and resume also pause and restart this
     * MediaPlayer.
     */
    private fun showEvaluateStage() {
        dismissDialogs()
        requireView().findViewById<ImageView>(R.id.ivStartSinging).visibility = View.GONE
        (activity as ACXSingActivity).workStatus = 4
        val video = File("$basePath/video/wusheng.mp4")
        PlayerManager.getInstance().stop()
        playApngOn(requireView().findViewById<ImageView>(R.id.ivLeft), "$basePath/animPic/open_L.png", object : AnimationListenerAdapter() {
            override fun onStart() {
                super.onStart()
                if ((activity as ACXSingActivity).isAppOnForeground()) {
                    PlayerManager.getInstance().play(video, true)
                } else {
                    PlayerManager.getInstance().play(video, false)
                }
                view?.findViewById<ExoVideoView>(R.id.videoView)?.setPlayer(
                    PlayerManager.getInstance().player
                )
                resetProgressTimer()
                requireView().findViewById<ImageView>(R.id.ivDoAgain).visibility =
                    View.VISIBLE
                // MediaPlayer.create returns null when it cannot prepare the file, and the safe
                // call then skips start.
                val uri = Uri.parse("$basePath/video/Evaluate.mp3")
                player = MediaPlayer.create(context, uri)
                player?.start()
            }
        })
        playApngOn(requireView().findViewById<ImageView>(R.id.ivRight), "$basePath/animPic/open_R.png", null)
        PlayerManager.getInstance().addListener(object : PlayerManager.PlayerListener {
            override fun onPlayingChanged(isPlaying: Boolean) {
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // 播放结束
                if (playbackState == 4) {
                    // When the video ends, the MediaPlayer is stopped and the animations close.
                    // The result screen then gets the activity's playMode and integrityScore, and
                    // the activity check skips this once the fragment is detached.
                    try {
                        player?.pause()
                        player?.stop()
                    } catch (e: Exception) {
                    }
                    playApngOn(requireView().findViewById<ImageView>(R.id.ivLeft), "$basePath/animPic/close_L.png", null)
                    playApngOn(requireView().findViewById<ImageView>(R.id.ivRight), "$basePath/animPic/close_R.png", object : AnimationListenerAdapter() {
                        override fun onEnd() {
                            super.onEnd()
                            if (activity != null) {
                                (activityContext as ACXSingActivity).showResultFragment(
                                    (activityContext as ACXSingActivity).playMode,
                                    (activityContext as ACXSingActivity).integrityScore
                                )
                            }
                        }
                    })
                }
            }

            override fun onPlayerError(e: ExoPlaybackException) {
            }
        })
    }

    /**
     * The same flow as the final-result stage, but it plays TopScore.mp4 and passes the lesson's
     * starsCnt and 0 to the result screen.
     */
    private fun showTopScoreStage() {
        dismissDialogs()
        requireView().findViewById<ImageView>(R.id.ivStartSinging).visibility = View.GONE
        (activity as ACXSingActivity).workStatus = 6
        val video = File("$basePath/video/TopScore.mp4")
        PlayerManager.getInstance().stop()
        playApngOn(requireView().findViewById<ImageView>(R.id.ivLeft), "$basePath/animPic/open_L.png", object : AnimationListenerAdapter() {
            override fun onStart() {
                super.onStart()
                if ((activity as ACXSingActivity).isAppOnForeground()) {
                    PlayerManager.getInstance().play(video, true)
                } else {
                    PlayerManager.getInstance().play(video, false)
                }
                view?.findViewById<ExoVideoView>(R.id.videoView)?.setPlayer(
                    PlayerManager.getInstance().player
                )
                resetProgressTimer()
                requireView().findViewById<ImageView>(R.id.ivDoAgain).visibility =
                    View.VISIBLE
            }
        })
        playApngOn(requireView().findViewById<ImageView>(R.id.ivRight), "$basePath/animPic/open_R.png", null)
        PlayerManager.getInstance().addListener(object : PlayerManager.PlayerListener {
            override fun onPlayingChanged(isPlaying: Boolean) {
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // 播放结束
                if (playbackState == 4) {
                    playApngOn(requireView().findViewById<ImageView>(R.id.ivLeft), "$basePath/animPic/close_L.png", null)
                    playApngOn(requireView().findViewById<ImageView>(R.id.ivRight), "$basePath/animPic/close_R.png", object : AnimationListenerAdapter() {
                        override fun onEnd() {
                            super.onEnd()
                            if (activity != null) {
                                (activityContext as ACXSingActivity).showResultFragment(
                                    (activityContext as ACXSingActivity).singingDetailInfo!!.data.starsCnt,
                                    0
                                )
                            }
                        }
                    })
                }
            }

            override fun onPlayerError(e: ExoPlaybackException) {
            }
        })
    }

    /**
     * Starts with a closing animation. When it ends, the animations reopen, wusheng.mp4 plays with
     * the saved recording at recordFilePath, and only then is the player listener added.
     * workStatus 4 gives it the same pause and resume handling as the evaluation stage.
     */
    private fun showRetryStage() {
        dismissDialogs()
        requireView().findViewById<ImageView>(R.id.ivStartSinging).visibility = View.GONE
        (activity as ACXSingActivity).workStatus = 4
        val video = File("$basePath/video/wusheng.mp4")
        PlayerManager.getInstance().stop()
        playApngOn(requireView().findViewById<ImageView>(R.id.ivLeft), "$basePath/animPic/close_L.png", null)
        playApngOn(requireView().findViewById<ImageView>(R.id.ivRight), "$basePath/animPic/close_R.png",
            object : AnimationListenerAdapter() {
                override fun onEnd() {
                    super.onEnd()
                    playApngOn(requireView().findViewById<ImageView>(R.id.ivLeft), "$basePath/animPic/open_L.png", object : AnimationListenerAdapter() {
                        override fun onStart() {
                            super.onStart()
                            if ((activity as ACXSingActivity).isAppOnForeground()) {
                                PlayerManager.getInstance().play(video, true)
                            } else {
                                PlayerManager.getInstance().play(video, false)
                            }
                            view?.findViewById<ExoVideoView>(R.id.videoView)?.setPlayer(
                                PlayerManager.getInstance().player
                            )
                            resetProgressTimer()
                            requireView().findViewById<ImageView>(R.id.ivDoAgain).visibility =
                                View.VISIBLE
                            // 播放录音
                            val uri = Uri.parse(recordFilePath)
                            player = MediaPlayer.create(context, uri)
                            player?.start()
                        }
                    })
                    playApngOn(requireView().findViewById<ImageView>(R.id.ivRight), "$basePath/animPic/open_R.png", null)
                    PlayerManager.getInstance()
                        .addListener(object : PlayerManager.PlayerListener {
                            override fun onPlayingChanged(isPlaying: Boolean) {
                            }

                            override fun onPlayerStateChanged(
                                playWhenReady: Boolean,
                                playbackState: Int
                            ) {
                                // 播放结束
                                if (playbackState == 4) {
                                    // When the video ends, the recording playback is stopped
                                    // before the closing animation that leads to the result
                                    // screen.
                                    try {
                                        player?.pause()
                                        player?.stop()
                                    } catch (e: Exception) {
                                    }
                                    playApngOn(requireView().findViewById<ImageView>(R.id.ivLeft), "$basePath/animPic/close_L.png", null)
                                    playApngOn(requireView().findViewById<ImageView>(R.id.ivRight), "$basePath/animPic/close_R.png", object : AnimationListenerAdapter() {
                                        override fun onEnd() {
                                            super.onEnd()
                                            if (activity != null) {
                                                (activityContext as ACXSingActivity).showResultFragment(
                                                    (activityContext as ACXSingActivity).singingDetailInfo!!.data.starsCnt,
                                                    0
                                                )
                                            }
                                        }
                                    })
                                }
                            }

                            override fun onPlayerError(e: ExoPlaybackException) {
                            }
                        })
                }
            })
    }

    /**
     * Uses workStatus 6 like the top-score stage. On end, it passes playMode and integrityScore,
     * as the evaluation stage does.
     */
    private fun showFinalResultStage() {
        dismissDialogs()
        requireView().findViewById<ImageView>(R.id.ivStartSinging).visibility = View.GONE
        (activity as ACXSingActivity).workStatus = 6
        val video = File("$basePath/video/finalResult.mp4")
        PlayerManager.getInstance().stop()
        playApngOn(requireView().findViewById<ImageView>(R.id.ivLeft), "$basePath/animPic/open_L.png", object : AnimationListenerAdapter() {
            override fun onStart() {
                super.onStart()
                if ((activity as ACXSingActivity).isAppOnForeground()) {
                    PlayerManager.getInstance().play(video, true)
                } else {
                    PlayerManager.getInstance().play(video, false)
                }
                view?.findViewById<ExoVideoView>(R.id.videoView)?.setPlayer(
                    PlayerManager.getInstance().player
                )
                resetProgressTimer()
                requireView().findViewById<ImageView>(R.id.ivDoAgain).visibility =
                    View.VISIBLE
            }
        })
        playApngOn(requireView().findViewById<ImageView>(R.id.ivRight), "$basePath/animPic/open_R.png", null)
        PlayerManager.getInstance().addListener(object : PlayerManager.PlayerListener {
            override fun onPlayingChanged(isPlaying: Boolean) {
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // 播放结束
                if (playbackState == 4) {
                    playApngOn(requireView().findViewById<ImageView>(R.id.ivLeft), "$basePath/animPic/close_L.png", null)
                    playApngOn(requireView().findViewById<ImageView>(R.id.ivRight), "$basePath/animPic/close_R.png", object : AnimationListenerAdapter() {
                        override fun onEnd() {
                            super.onEnd()
                            if (activity != null) {
                                (activityContext as ACXSingActivity).showResultFragment(
                                    (activityContext as ACXSingActivity).playMode,
                                    (activityContext as ACXSingActivity).integrityScore
                                )
                            }
                        }
                    })
                }
            }

            override fun onPlayerError(e: ExoPlaybackException) {
            }
        })
    }

    // ==================== 麦克风动画 ====================

    private fun showMicrophone() {
        // Slides the microphone panel in and loads microphone.png through Glide; GlideLoadListener
        // sets an APNG loop limit of 0 on the loaded drawable.
        requireView().findViewById<ConstraintLayout>(R.id.flMicrophone).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.flMicrophone).startAnimation(
            AnimationUtils.loadAnimation(
                context, R.anim.slide_from_bottom_right
            )
        )
        Glide.with(this).load("$basePath/animPic/microphone.png").listener(GlideLoadListener()).into(requireView().findViewById<ImageView>(R.id.ivMicrophone))
    }

    private fun playStartSound() {
        playAudioFile(File("$basePath/animPic/start.mp3"))
    }

    // ==================== 重新开始 ====================

    private fun showRestartConfirm() {
        // Asks for confirmation only when SpeechManager.checkEngineState is true; otherwise the
        // restart happens at once.
        val dialogText = "你的专属歌曲作品尚未完成，确定重新开始吗？"
        if (SpeechManager.checkEngineState()) {
            evalDialog = ConfirmDialog(
                context, dialogText, object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        evalDialog?.dismiss()
                        evalDialog = null
                        stopAllPlayback()
                    }

                    override fun onCancel() {
                        evalDialog?.dismiss()
                        evalDialog = null
                    }
                }
            )
            evalDialog?.show()
        } else {
            stopAllPlayback()
        }
    }

    /**
     * Hides the controls, releases the MediaPlayer, stops the shared video and the engine, waits
     * 200 ms on the calling thread and then starts a new replay stage.
     */
    private fun stopAllPlayback() {
        requireView().findViewById<ConstraintLayout>(R.id.flMicrophone).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivStartSinging).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivDoAgain).visibility = View.GONE

        try {
            player?.pause()
            player?.stop()
            player?.release()
        } catch (e: Exception) {
        }

        if (PlayerManager.getInstance().isPlaying) {
            PlayerManager.getInstance().pause()
        }
        PlayerManager.getInstance().stop()
        stopRecording()

        try {
            Thread.sleep(200)
        } catch (e: Exception) {
        }
        showReplayStage()
    }

    // ==================== 演唱结束，显示评分 ====================

    private fun redoRecording() {
        // Hides retry and closes the animations. When the right one ends, the lyric timer stops
        // and the activity shows the score screen with integrity, score, overall and playPosition.
        // The microphone panel slides out at the same time.
        requireView().findViewById<ImageView>(R.id.ivDoAgain).visibility = View.GONE
        playApngOn(
            requireView().findViewById<ImageView>(R.id.ivLeft),
            "$basePath/animPic/close_L.png",
            null
        )
        playApngOn(
            requireView().findViewById<ImageView>(R.id.ivRight),
            "$basePath/animPic/close_R.png",
            object : AnimationListenerAdapter() {
                override fun onEnd() {
                    super.onEnd()
                    progressTimer.cancel()
                    progressTimer.purge()
                    (activity as ACXSingActivity).showScoreFragment(
                        integrity, score, overall, playPosition
                    )
                }
            })

        requireView().findViewById<ConstraintLayout>(R.id.flMicrophone).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.flMicrophone).startAnimation(
            AnimationUtils.loadAnimation(context, R.anim.slide_to_bottom_right)
        )
    }

    // ==================== 生命周期 ====================

    private fun resumePlayback() {
        // An interrupted take is not resumed. The dialog's confirm restarts the replay stage, and
        // cancel only closes the dialog. The null check keeps a second dialog from opening when
        // both onResume and the call listener get here.
        if (interrupted) {
            if (evalDialog == null) {
                evalDialog = ConfirmDialog(context,
                    "录音中断，请重新开始录音！",
                    object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {
                            requireView().findViewById<ConstraintLayout>(R.id.flMicrophone).visibility = View.GONE
                            requireView().findViewById<ImageView>(R.id.ivDoAgain).visibility = View.GONE
                            showReplayStage()
                            evalDialog?.dismiss()
                            evalDialog = null
                        }

                        override fun onCancel() {
                            evalDialog?.dismiss()
                            evalDialog = null
                        }
                    })
                evalDialog?.setConfirmText("重新开始")
                evalDialog?.show()
            }
        } else {
            if (activity == null) return
            // Status 3 has no case here, because after an interruption pausePlayback has already
            // set workStatus to 0.
            when ((activity as ACXSingActivity).workStatus) {
                2 -> {
                    PlayerManager.getInstance().resume()
                    requireView().findViewById<LrcContainer>(R.id.lrcFirst).resume()
                }
                // Status 4 also restarts the MediaPlayer that holds the evaluation or retry audio;
                // exceptions from it are swallowed.
                4 -> {
                    PlayerManager.getInstance().resume()
                    requireView().findViewById<LrcContainer>(R.id.lrcFirst).resume()
                    try {
                        player?.start()
                    } catch (e: Exception) {
                    }
                }
                6 -> {
                    PlayerManager.getInstance().resume()
                    requireView().findViewById<LrcContainer>(R.id.lrcFirst).resume()
                }
            }
        }
    }

    /**
     * Status 3 (recording) is not paused but abandoned: workStatus becomes 0, interrupted is set,
     * and the engine, lyrics and video stop, so the next resumePlayback asks the user to restart.
     */
    private fun pausePlayback() {
        if (activity == null) return
        when ((activity as ACXSingActivity).workStatus) {
            2 -> {
                PlayerManager.getInstance().pause()
                requireView().findViewById<LrcContainer>(R.id.lrcFirst).pause()
            }
            3 -> {
                (activity as ACXSingActivity).workStatus = 0
                interrupted = true
                SpeechManager.stopEngine()
                requireView().findViewById<LrcContainer>(R.id.lrcFirst).stop()
                PlayerManager.getInstance().stop()
            }
            4 -> {
                PlayerManager.getInstance().pause()
                requireView().findViewById<LrcContainer>(R.id.lrcFirst).pause()
                try {
                    player?.pause()
                } catch (e: Exception) {
                }
            }
            6 -> {
                PlayerManager.getInstance().pause()
                requireView().findViewById<LrcContainer>(R.id.lrcFirst).pause()
            }
        }
    }

    // ==================== 资源释放 ====================

    fun releaseResources() {
        // The timer is cancelled first so no more lyric updates are posted. The APNG callbacks are
        // cleared so pending animation ends cannot start stages during teardown. The engine,
        // dialogs, main-handler queue and shared video follow.
        progressTimer.cancel()
        progressTimer.purge()

        try {
            player?.pause()
            player?.stop()
            player?.release()
        } catch (e: Exception) {
        }

        requireView().findViewById<LrcContainer?>(R.id.lrcFirst)?.stop()

        requireView().findViewById<ImageView>(R.id.ivLeft).let {
            if (it.drawable is APNGDrawable) {
                (it.drawable as APNGDrawable).clearAnimationCallbacks()
            }
        }
        requireView().findViewById<ImageView>(R.id.ivRight).let {
            if (it.drawable is APNGDrawable) {
                (it.drawable as APNGDrawable).clearAnimationCallbacks()
            }
        }

        SpeechManager.release()
        dismissDialogs()
        mainHandler.removeCallbacksAndMessages(null)

        if (PlayerManager.getInstance().isPlaying) {
            PlayerManager.getInstance().pause()
        }
        PlayerManager.getInstance().stop()

        releaseApngDrawables()
    }

    /**
     * Closes this fragment's dialog, the view model's headset dialog and the activity's dialog;
     * evalDialog is dismissed but its reference is kept.
     */
    private fun dismissDialogs() {
        evalDialog?.dismiss()
        viewModel.headsetDialog?.dismiss()
        activity?.let {
            (it as ACXSingActivity).dialog?.dismiss()
        }
    }

    /**
     * Also clears the play listeners of the ApngDrawable that getFromView returns for either image
     * view, if there is one.
     */
    private fun releaseApngDrawables() {
        ApngDrawable.getFromView(view?.findViewById<ImageView>(R.id.ivLeft))?.setPlayListener(null, null)
        ApngDrawable.getFromView(view?.findViewById<ImageView>(R.id.ivRight))?.setPlayListener(null, null)
    }

    // ==================== 评测引擎 ====================

    fun showEvalError() {
        // Runs on the main handler. Confirm makes the activity exit through exitWithResult, and
        // cancel only closes the dialog.
        mainHandler.post {
            evalDialog = ConfirmDialog(context,
                "语音评测失败!",
                object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        (activity as ACXSingActivity).exitWithResult()
                        evalDialog?.dismiss()
                        evalDialog = null
                    }

                    override fun onCancel() {
                        evalDialog?.dismiss()
                        evalDialog = null
                    }
                })
            evalDialog?.setConfirmText("退出")
            evalDialog?.show()
        }
    }

    fun startEvaluation() {
        val songTitle = (activity as ACXSingActivity).songTitle
        // The engine records into recordDir as Evaluate.mp3, which is the file at recordFilePath,
        // and reports through recordListener.
        resultCode = SpeechManager.startRecord(
            "native",
            songTitle,
            "sent.eval",
            recordDir,
            "Evaluate.mp3",
            recordListener
        )
        if (resultCode != 0) resultCode = -1

        // Retry and the microphone appear whatever resultCode is.
        requireView().findViewById<ImageView>(R.id.ivDoAgain).visibility = View.VISIBLE

        showMicrophone()
    }

    fun stopRecording() {
        try {
            SpeechManager.stopEngine()
        } catch (e: Exception) {
        }
    }

    private fun parseEvalResult(result: String) {
        // integrity is read in its own try, so a missing key or invalid text gives 0 without
        // stopping the rest of the parse.
        integrity = try {
            JSONObject(result).getJSONObject("result").getInt("integrity")
        } catch (e: Exception) {
            0
        }

        // Reset before parsing so that a failed or partial parse never leaves the score or overall
        // of an earlier attempt in place.
        score = 0f
        overall = 0
        try {
            val jsonObject = JSONObject(result)
            // A non-zero errId ends parsing here. The user sees the evaluation-error dialog, and
            // score and overall stay at the 0 set just above.
            val errId = jsonObject.optInt("errId", 0)
            if (errId != 0) {
                LawApplication.isLoggingOut = true
                showEvalError()
                return
            }
            val eval = jsonObject.getJSONObject("result")
            if (eval != null) {
                if (eval.has("overall")) {
                    overall = eval.getInt("overall")
                    // The result's overall value is mapped onto a five-point scale. For example,
                    // overall 80 gives 80 / 20 = 4.0 and overall 64 gives 3.2. If the key is
                    // missing, score and overall stay 0.
                    score = overall / 20f
                }
                // When the raw text contains an oov key and the score is below 3.2, the score
                // becomes 3.2 + 1.5 × Math.random(), rounded half up to two decimals; a random
                // value of 0.5 gives 3.95. Scores of 3.2 or more are kept.
                if (result.contains("\"oov\":")) {
                    if (score < 3.2) {
                        score = BigDecimal(3.2 + 1.5 * Math.random()).setScale(
                            2, BigDecimal.ROUND_HALF_UP
                        ).toString().toFloat() / 1.0f
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    // ==================== 进度更新 ====================

    private fun resetProgressTimer() {
        // Cancels the previous timer, resets the lyric index to -1 and stops the lyrics, then
        // schedules a new timer that ticks every 50 ms from now. Each tick posts to a Handler on
        // the player's application looper, so currentPosition is read on that thread. Without a
        // player, the handler is null and the ticks do nothing.
        try {
            progressTimer.cancel()
            progressTimer.purge()

            requireView().findViewById<LrcContainer>(R.id.lrcFirst).curIndex = -1
            requireView().findViewById<LrcContainer>(R.id.lrcFirst).stop()

            val handler = PlayerManager.getInstance().let {
                if (it.player != null) Handler(it.player.applicationLooper) else null
            }
            progressTimer = Timer()
            progressTimer.schedule(object : TimerTask() {
                override fun run() {
                    handler?.post { progressRunnable.run() }
                }
            }, 0, 50)
        } catch (e: Exception) {
        }
    }

    /**
     * Reads the player position and finds its lyric segment. When a segment matches, it passes the
     * segment index, the position, the activity's items and both lyric views to the view model on
     * the UI thread.
     */
    private var progressRunnable: Runnable = object : Runnable {
        override fun run() {
            if (PlayerManager.getInstance().player != null) {
                val playerPosition =
                    PlayerManager.getInstance().player.currentPosition
                val currentIndex = findSegmentIndex(playerPosition)
                if (currentIndex == -1) return
                activity?.runOnUiThread {
                    viewModel.updateLyrics(
                        currentIndex,
                        playerPosition,
                        (activity as ACXSingActivity).items,
                        requireView().findViewById<LrcContainer>(R.id.lrcFirst),
                        requireView().findViewById<LrcContainer>(R.id.lrcSecond)
                    )
                }
            }
        }
    }


    // ==================== 工具方法 ====================

    private fun findSegmentIndex(position: Long): Int {
        // Maps a player position to a segment by summing item durations. With durations 3000 and
        // 2000, position 4000 is past 3000 but within 5000, which gives index 1. A detached
        // fragment, position 0 or a position past the total returns -1, which skips the update.
        if (activity == null) return -1
        if (0L == position) return -1

        var cumulativeDuration = 0L
        for (i in 0 until (activity as ACXSingActivity).items.size) {
            cumulativeDuration += (activity as ACXSingActivity).items[i].duration
            if (position <= cumulativeDuration) return i
        }
        return -1
    }

    /**
     * Plays only files that exist and end in .mp3; CompletionReleaser releases the player when
     * playback finishes.
     */
    private fun playAudioFile(audioFile: File) {
        if (audioFile.exists()) {
            if (audioFile.path.endsWith(".mp3")) {
                val uri = Uri.parse(audioFile.path)
                try {
                    player = MediaPlayer.create(context, uri)
                    player?.start()
                    player?.setOnCompletionListener(CompletionReleaser)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Clears the callbacks of the drawable already on the view, so its pending end cannot reach
     * the old listener. A loop limit of 1 makes the animation end after one pass, which fires
     * onEnd and lets the stages chain.
     */
    fun playApngOn(
        iv: ImageView,
        filePath: String,
        listener: AnimationListener?
    ) {
        (iv.drawable as? APNGDrawable)?.clearAnimationCallbacks()
        val drawable = APNGDrawable.fromFile(filePath)
        drawable.setLoopLimit(1)
        drawable.registerAnimationCallback(ApngCallback(listener))
        iv.setImageDrawable(drawable)
        drawable.start()
    }


    /**
     * Releases whichever MediaPlayer reports completion.
     */
    private object CompletionReleaser : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mp: MediaPlayer) {
            mp.release()
        }
    }

    /**
     * onAnimationEnd forwards to the listener's onEnd and onAnimationStart to onStart. A null
     * listener makes both of them no-ops.
     */
    private class ApngCallback(
        private val listener: AnimationListener?
    ) : Animatable2Compat.AnimationCallback() {

        override fun onAnimationEnd(drawable: Drawable?) {
            super.onAnimationEnd(drawable)
            listener?.onEnd()
        }

        override fun onAnimationStart(drawable: Drawable?) {
            super.onAnimationStart(drawable)
            listener?.onStart()
        }
    }

    /**
     * Returning false from both callbacks lets Glide continue with its default handling, which
     * sets the loaded image or the error on the target.
     */
    private class GlideLoadListener : RequestListener<Drawable> {
        override fun onResourceReady(
            drawable: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            if (drawable is APNGDrawable) {
                drawable.setLoopLimit(0)
            }
            return false
        }

        override fun onLoadFailed(
            exception: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean = false
    }

    /**
     * Keeps only a weak reference to the fragment; handleMessage does nothing beyond checking that
     * reference.
     */
    private class MainHandler(fragment: AcxSingPlayFragment) : Handler() {
        private val mReference: WeakReference<AcxSingPlayFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            mReference.get() ?: return
        }
    }

    /**
     * Creates the root and video folders, sets recordDir and recordFilePath and starts engine
     * initialisation, swallowing any exception. If initialisation fails, a toast is shown and the
     * activity finishes.
     */
    private fun initRecordDir(rootDir: String) {
        try {
            File(rootDir).let { if (!it.exists()) it.mkdirs() }
            File(rootDir, "video").let { if (!it.exists()) it.mkdirs() }

            recordDir = "$rootDir/video"
            recordFilePath = "$rootDir/video/Evaluate.mp3"

            val appKey = "YOUR_APP_KEY"
            val secretKey = "YOUR_SECRET_KEY"
            SpeechManager.initWithCallback(
                appKey,
                secretKey,
                object : SpeechManager.InitCallback {
                    override fun onInitSuccess() {
                    }

                    override fun onInitFailed() {
                        ToastUtils.showDefaultToastSafely(context, "评测初始化失败，请重试")
                        activity?.finish()
                    }
                })
        } catch (e: Exception) {
        }
    }

    /**
     * Ringing and an active call go through the same pause logic as onStop, so a call during
     * recording marks the take as interrupted; returning to idle runs the same resume logic as
     * onResume.
     */
    private val phoneListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String) {
            when (state) {
                TelephonyManager.CALL_STATE_RINGING -> {
                    pausePlayback()
                }
                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    pausePlayback()
                }
                TelephonyManager.CALL_STATE_IDLE -> {
                    resumePlayback()
                }
            }
            super.onCallStateChanged(state, incomingNumber)
        }
    }

    private fun reportEvent(eventId: String) {
        // Events are sent only on phones, with the student id, courseDetailId and level_unit;
        // reportEventWithType adds the type parameter.
        if (!DeviceUtils.isPhone()) return
        val params = HashMap<String, String>()
        params["stuId"] = AppSettings.getInstance().stuId.toString()
        params["courseDetailId"] = balancePlayback.toString()
        params["level_unit"] = level_unit
        MobclickAgent.onEvent(LawApplication.instance, eventId, params)
    }

    private fun reportEventWithType(eventId: String, type: Int) {
        if (!DeviceUtils.isPhone()) return
        val params = HashMap<String, String>()
        params["stuId"] = AppSettings.getInstance().stuId.toString()
        params["courseDetailId"] = balancePlayback.toString()
        params["level_unit"] = level_unit
        params["type"] = type.toString()
        MobclickAgent.onEvent(LawApplication.instance, eventId, params)
    }

    /**
     * Receives the start and end of the animations started by playApngOn through ApngCallback; the
     * stages pass subclasses of the class imported as AnimationListenerAdapter.
     */
    interface AnimationListener {
        fun onEnd()
        fun onStart()
    }
}
