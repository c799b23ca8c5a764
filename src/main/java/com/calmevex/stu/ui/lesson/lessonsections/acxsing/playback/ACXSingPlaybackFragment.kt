/*
 * Runs one stage of a singing lesson inside a hosting ACXSingActivity: a playType argument picks
 * which local video under basePath to show, and every video is framed by curtain animations on a
 * big and a small image view for each side. Each flow sets the activity's workStatus, starts the
 * shared PlayerManager when the left curtain starts opening, and adds a player listener that moves
 * on at READY or ENDED. In the recording pass, READY starts a speech recording whose JSON result
 * fills the score fields shown after the closing animation. A 50 ms timer maps the player position
 * to a lyric sentence. onResume, onStop and call-state changes pause or resume according to
 * workStatus.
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
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlaybackException
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerFragment
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.ACXSingActivity
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.SilentPlayerListener as AnimationListener
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.SingingLessonViewModel
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.util.apng.ApngDrawable
import com.calmevex.stu.video.PlayerManager
import com.calmevex.stu.widget.LrcContainer
import com.umeng.analytics.MobclickAgent
import app.config.AppSettings
import app.inject.viewmodel.ViewModelFactory
import app.ui.dialog.ConfirmDialog
import app.core.common.log.Logger
import f.k.app.speech.SpeechManager
import kotlinx.android.synthetic.main.fragment_acx_sing_play_video.*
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
 * ACXSingPlaybackFragment
 * Handles video playback behind the curtain (mubu) animations, lyric sync,
 * speech evaluation recording and audio/video sync.
 */
class ACXSingPlaybackFragment : BaseDaggerFragment() {

    /**
     * Handler created with no looper argument, so it runs on the looper of the thread that builds
     * the fragment; showEvalError and the recording callback post view changes through it, and
     * releaseResources empties its queue.
     */
    private val handler = FragmentHandler(this)

    /**
     * Root of every file this fragment reads or writes: video/ holds the mp4 files and the
     * recording, animPic/ holds the start cue and the microphone image; the curtain image paths
     * built from it are matched only by their suffix.
     */
    private var basePath = StorageUtil.getStorageRoot(LawApplication.instance) + "/acxSinging"
    /**
     * Both are set by initRecorder to basePath/video and basePath/video/Evaluate.mp3;
     * startEvaluation records into recordDir under the name Evaluate.mp3, so the two must stay in
     * step for playResultVideo to replay the take.
     */
    private lateinit var recordDir: String
    private lateinit var recordFilePath: String
    /**
     * Single slot for side audio that plays beside the video: the start cue, the replayed
     * recording or TopScore.mp3, whichever was created last; pausePlayback, resumePlayback,
     * resetPlayback and releaseResources act on that one.
     */
    private var mediaPlayer: MediaPlayer? = null
    private lateinit var viewModel: SingingLessonViewModel

    /**
     * Sent with each analytics event; read from the arguments in readArguments.
     */
    private var courseDetailId: Long = 0
    /**
     * Player duration captured when the recording pass reaches READY, and passed on to the score
     * fragment.
     */
    private var duration: Long = 0
    /**
     * integrity, score and overallScore are written by parseEvalResult and read by
     * playExitAnimation for the score fragment.
     */
    private var integrity: Int = 0
    private var score: Float = 0f
    private var overallScore: Int = 0

    /**
     * Set by pausePlayback when the screen is paused during the recording pass (workStatus 3);
     * resumePlayback then offers a restart instead of resuming, and playCloseAndReplay clears it.
     */
    private var recordingInterrupted = false
    private var confirmDialog: ConfirmDialog? = null
    private var telephonyManager: TelephonyManager? = null
    /**
     * Lyric sync timer; startSyncTimer cancels it and makes a new one each time a video starts,
     * and the exit animation and releaseResources cancel it.
     */
    private var timer: Timer? = Timer()
    /**
     * Chosen flow from the arguments: 1 start video, 2 recording pass, 3 result, 4 closing; the
     * default -1 matches no branch in playByType, so nothing plays.
     */
    private var playType = -1
    private var levelUnit = ""
    /**
     * Result of the last startRecord call, kept as 0 on success and folded to -1 for any other
     * code.
     */
    private var evalResult = -1

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_acx_sing_play_video, container, false)
    }

    /**
     * Releases on view destruction, since much of the cleanup touches views of this layout such as
     * the lyric and curtain views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        releaseResources()
    }

    /**
     * onResume and onStop go through the same resumePlayback and pausePlayback used for phone call
     * states, so both follow workStatus.
     */
    override fun onResume() {
        super.onResume()
        resumePlayback()
    }

    override fun onStop() {
        super.onStop()
        pausePlayback()
    }

    /**
     * The view model is fetched first because setupViews starts a flow that reads it (headset
     * check, headset dialog), and initRecorder runs before setupViews so recordDir and
     * recordFilePath are set before any flow can use them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SingingLessonViewModel::class.java)
        initRecorder(basePath)
        setupViews()
    }

    // ========== Public Methods ==========

    fun animateOpenRight(ivBig: ImageView, ivSmall: ImageView, listener: AcxSingPlayFragment.AnimationListener?) {
        // Opens the right curtain: the closed image on ivBig slides right by half the display
        // width in 1000 ms, then SlideRightListener clears it and fades the gathered image in on
        // ivSmall over another 1000 ms. listener.onStart fires when the slide starts and
        // listener.onEnd when the fade ends, about 2000 ms later.
        ivBig.setImageBitmap(null)
        ivSmall.setImageBitmap(null)
        ivBig.setImageResource(R.drawable.sing_mubu_close_right)
        val displayWidth = AppUtils.getDisplayWidth(LawApplication.instance)
        // Integer division before conversion: a 1080 px display gives 540f, and a 1081 px display
        // also gives 540f.
        val t = TranslateAnimation(0f, (displayWidth / 2).toFloat(), 0f, 0f)
        t.repeatCount = 0
        t.duration = 1000
        val a = AlphaAnimation(0f, 1f)
        a.repeatCount = 0
        a.duration = 1000
        a.setAnimationListener(EndNotifierFour(listener))
        t.setAnimationListener(SlideRightListener(ivBig, ivSmall, a, listener))
        ivBig.startAnimation(t)
    }

    fun releaseResources() {
        // The timer goes first so no more lyric ticks are posted while the rest is torn down.
        timer?.cancel()
        timer?.purge()
        // Any failure while stopping the side audio is swallowed so the remaining cleanup still
        // runs.
        try {
            if (mediaPlayer != null) {
                mediaPlayer!!.pause()
                mediaPlayer!!.stop()
                mediaPlayer!!.release()
            }
        } catch (e: Exception) { /* ignore */ }
        // lrcFirst is the only lyric view stopped, paused or resumed in this fragment; lrcSecond
        // is only sized in setupViews and handed to the view model.
        if (lrcFirst != null) {
            lrcFirst.stop()
        }
        // Animation callbacks are cleared on any APNG drawable still set on the big curtain views;
        // clearApngCallbacks at the end does the same through the app's own ApngDrawable helper.
        if (ivLeft.drawable is APNGDrawable) {
            (ivLeft.drawable as APNGDrawable).clearAnimationCallbacks()
        }
        if (ivRight.drawable is APNGDrawable) {
            (ivRight.drawable as APNGDrawable).clearAnimationCallbacks()
        }
        SpeechManager.release()
        // LISTEN_NONE drops the call-state registration made in setupPhoneListener.
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
        dismissDialogs()
        // Null removes every pending post, including view changes queued by the recording callback
        // and an error dialog not yet shown.
        handler.removeCallbacksAndMessages(null)
        // PlayerManager is reached through getInstance, so this stops the same player every flow
        // here used.
        if (PlayerManager.getInstance().isPlaying) {
            PlayerManager.getInstance().pause()
        }
        PlayerManager.getInstance().stop()
        clearApngCallbacks()
    }

    fun showEvalError() {
        // Posted through the fragment handler so the dialog is built on that handler's looper
        // rather than on the thread that delivered the result. Confirm asks the activity to exit
        // with its result and then dismisses; cancel only dismisses; both clear confirmDialog so
        // resumePlayback may show a new one.
        handler.post {
            confirmDialog = ConfirmDialog(context, "语音评测失败!", object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    (activity as ACXSingActivity).exitWithResult()
                    if (confirmDialog != null) confirmDialog!!.dismiss()
                    confirmDialog = null
                }

                override fun onCancel() {
                    if (confirmDialog != null) confirmDialog!!.dismiss()
                    confirmDialog = null
                }
            })
            if (confirmDialog != null) {
                confirmDialog!!.setConfirmText("退出")
            }
            if (confirmDialog != null) {
                confirmDialog!!.show()
            }
        }
    }

    fun startEvaluation() {
        // Records into recordDir as Evaluate.mp3, the same file recordFilePath names, with the
        // activity's song title as the text; recordListener receives the volume and the final
        // result.
        evalResult = SpeechManager.startRecord("native",
            (activity as ACXSingActivity).songTitle, "sent.eval",
            recordDir, "Evaluate.mp3", recordListener)
        if (evalResult != 0) {
            evalResult = -1
        }
        // The retry button and microphone panel are shown whatever startRecord returned.
        ivDoAgain.visibility = View.VISIBLE
        showMicrophoneView()
    }

    fun stopEvaluation() {
        // Any exception from stopping is swallowed, so the stop paths that call this go on even
        // when nothing is recording.
        try {
            SpeechManager.stopEngine()
        } catch (e: Exception) { /* ignore */
        }
    }

    private fun showMicrophoneView() {
        // The panel slides in from the bottom right, and its image loads from
        // basePath/animPic/microphone.png.
        flMicrophone.visibility = View.VISIBLE
        (flMicrophone as ConstraintLayout).startAnimation(
            AnimationUtils.loadAnimation(context, R.anim.slide_from_bottom_right))
        Glide.with(this).load(basePath + "/animPic/microphone.png").listener(object : RequestListener<Drawable> {
            // Both callbacks return false, which leaves Glide to handle the failure or set the
            // image itself.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                return false
            }
        }).into(ivMicrophone)
    }

    // ========== Click Listeners ==========

    private fun bindClickListeners() {
        // Start singing: hides its own button, stops any recording and the player, then starts the
        // recording pass.
        ViewClickUtils.setDebouncedClick(ivStartSinging) {
            ivStartSinging.visibility = View.GONE
            stopEvaluation()
            PlayerManager.getInstance().pause()
            PlayerManager.getInstance().stop()
            playCloseAndReplay()
        }
        ViewClickUtils.setDebouncedClick(ivDoAgain) {
            // Reports type 0 when checkEngineState returns true and 1 otherwise; the check is read
            // after confirmRestart, which may already have run resetPlayback and stopEvaluation
            // when no dialog was needed.
            confirmRestart()
            if (SpeechManager.checkEngineState()) {
                reportTypedEvent("c2_app_ACC_Singing_Retry", 0)
            } else {
                reportTypedEvent("c2_app_ACC_Singing_Retry", 1)
            }
        }
    }

    // ========== Audio Playback ==========

    private fun playAudioFile(file: File) {
        // Only an existing file whose path ends in .mp3 plays; anything else does nothing.
        if (file.exists() && file.path.endsWith(".mp3")) {
            val uri = Uri.parse(file.path)
            try {
                // MediaPlayer.create returns null when it cannot prepare the file, hence the null
                // checks; once started, the player releases itself on completion.
                mediaPlayer = MediaPlayer.create(context, uri)
                if (mediaPlayer != null) {
                    mediaPlayer!!.start()
                }
                if (mediaPlayer != null) {
                    mediaPlayer!!.setOnCompletionListener { player -> player.release() }
                }
            } catch (e: Exception) {
                /* ignore */
            }

        }
    }

    // ========== Animation Methods ==========

    fun animateCloseRight(ivBig: ImageView, ivSmall: ImageView, listener: AcxSingPlayFragment.AnimationListener?) {
        // Closes the right curtain: the gathered image on ivSmall fades out over 1000 ms, then
        // SlideLeftListener clears it and slides the closed image on ivBig in from half the
        // display width to its place over another 1000 ms. listener.onStart fires as the fade
        // starts and listener.onEnd when the slide ends, so flows waiting on onEnd wait about 2000
        // ms.
        ivBig.setImageBitmap(null)
        ivSmall.setImageBitmap(null)
        ivSmall.setImageResource(R.drawable.sing_icon_mubu_right_over)
        val a = AlphaAnimation(1f, 0f)
        a.repeatCount = 0
        a.duration = 1000
        val displayWidth = AppUtils.getDisplayWidth(LawApplication.instance)
        val t = TranslateAnimation((displayWidth / 2).toFloat(), 0f, 0f, 0f)
        t.repeatCount = 0
        t.duration = 1000
        t.setAnimationListener(EndNotifierTwo(listener))
        a.setAnimationListener(SlideLeftListener(ivSmall, ivBig, t, listener))
        ivSmall.startAnimation(a)
    }

    /**
     * Mirror of animateCloseRight for the left side: the gathered left image fades out, then the
     * closed left image slides in from the left, with EndNotifierThree chaining the two and
     * EndNotifier reporting the end.
     */
    fun animateCloseLeft(ivBig: ImageView, ivSmall: ImageView, listener: AcxSingPlayFragment.AnimationListener?) {
        ivBig.setImageBitmap(null)
        ivSmall.setImageBitmap(null)
        ivSmall.setImageResource(R.drawable.sing_icon_mubu_left_over)
        val a = AlphaAnimation(1f, 0f)
        a.repeatCount = 0
        a.duration = 1000
        val displayWidth = AppUtils.getDisplayWidth(LawApplication.instance)
        // The slide starts off to the left: a 1080 px display gives a start of -540f, ending at 0.
        val t = TranslateAnimation((-displayWidth / 2).toFloat(), 0f, 0f, 0f)
        t.repeatCount = 0
        t.duration = 1000
        t.setAnimationListener(EndNotifier(listener))
        a.setAnimationListener(EndNotifierThree(ivSmall, ivBig, t, listener))
        ivSmall.startAnimation(a)
    }

    /**
     * Mirror of animateOpenRight: the closed left image slides left by half the display width,
     * then the gathered left image fades in; onStart fires at the start of the slide, onEnd at the
     * end of the fade.
     */
    fun animateOpenLeft(ivBig: ImageView, ivSmall: ImageView, listener: AcxSingPlayFragment.AnimationListener?) {
        ivBig.setImageBitmap(null)
        ivSmall.setImageBitmap(null)
        ivBig.setImageResource(R.drawable.sing_mubu_close_left)
        val t = TranslateAnimation(0f, (-(AppUtils.getDisplayWidth(LawApplication.instance) / 2)).toFloat(), 0f, 0f)
        t.repeatCount = 0
        t.duration = 1000
        val a = AlphaAnimation(0f, 1f)
        a.repeatCount = 0
        a.duration = 1000
        a.setAnimationListener(FadeLeftListener(listener))
        t.setAnimationListener(FadeRightListener(ivBig, ivSmall, a, listener))
        ivBig.startAnimation(t)
    }

    fun animatePicture(iv: ImageView, filePath: String, listener: AcxSingPlayFragment.AnimationListener?) {
        // Picks the animation by the ending of filePath alone; the file itself is never loaded. iv
        // is used as the big view and the matching small view is chosen by side. A path with none
        // of these endings starts nothing, and its listener is never called.
        when {
            filePath.endsWith("close_L.png") -> animateCloseLeft(iv, ivLeftSmall, listener)
            filePath.endsWith("close_R.png") -> animateCloseRight(iv, ivRightSmall, listener)
            filePath.endsWith("open_L.png") -> animateOpenLeft(iv, ivLeftSmall, listener)
            filePath.endsWith("open_R.png") -> animateOpenRight(iv, ivRightSmall, listener)
        }
    }

    // ========== SDK Initialization ==========

    private fun initRecorder(basePath: String) {
        // Creates basePath and its video folder if missing; the mkdirs results are not checked,
        // and any exception here is swallowed.
        try {
            val dir = File(basePath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val videoDir = File(basePath, "video")
            if (!videoDir.exists()) {
                videoDir.mkdirs()
            }
            this.recordDir = basePath + "/video"
            this.recordFilePath = basePath + "/video/Evaluate.mp3"
            // The SDK callback passed here is empty; per-recording results arrive through
            // recordListener, which startEvaluation passes to startRecord.
            SpeechManager.initWithCallback("YOUR_APP_KEY", "YOUR_SECRET_KEY", EmptyCallback())
        } catch (e: Exception) { /* ignore */ }
    }

    // ========== Recording Callback ==========

    private val recordListener: SpeechManager.RecordCallback = object : SpeechManager.RecordCallback {
        // Logs the raw result, then parses it unless it is null; a null result leaves the score
        // fields unchanged.
        override fun onRecordEnd(s: String?) {
            Logger.d("---> $s")
            if (s != null) {
                parseEvalResult(s)
            }
        }

        // Maps the reported volume to the two circle views: 1 to 60 shows only the inner circle,
        // 61 and up shows both, and 0 or below hides both. For example, volume 45 shows the inner
        // one and 80 shows both. Changes are posted through handler, and the early return skips
        // updates once the synthetic view lookups give null.
        override fun onRecording(total: Int, volume: Int) {
            if (ivOuterCircle == null || ivInnerCircle == null) {
                return
            }
            if (volume in 1..60) {
                handler.post {
                    ivOuterCircle.visibility = View.GONE
                    ivInnerCircle.visibility = View.VISIBLE
                }
            } else if (volume in 61..Integer.MAX_VALUE) {
                handler.post {
                    ivOuterCircle.visibility = View.VISIBLE
                    ivInnerCircle.visibility = View.VISIBLE
                }
            } else {
                handler.post {
                    ivOuterCircle.visibility = View.GONE
                    ivInnerCircle.visibility = View.GONE
                }
            }
        }

        override fun onRetry() {}
    }

    // ========== LRC Sync Timer ==========

    private var lrcSyncTask: Runnable = object : Runnable {
        // Runs on the player's application looper (see startSyncTimer): reads the current
        // position, maps it to a sentence index and, when one is found, hands the index and
        // position to the view model on the UI thread to update both lyric views.
        override fun run() {
            // No player means nothing to sync, so the tick is skipped.
            if (PlayerManager.getInstance().player == null) return
            val currentPos = PlayerManager.getInstance().player.currentPosition
            val index = findSentenceIndex(currentPos)
            if (index != -1) {
                activity?.runOnUiThread {
                    viewModel.updateLyrics(index, currentPos, (activity as ACXSingActivity).items, lrcFirst, lrcSecond)
                }
            }
        }
    }

    private fun startSyncTimer() {
        // Replaces any earlier timer and resets the first lyric view to no sentence (curIndex -1)
        // before ticking starts.
        try {
            timer?.cancel()
            timer?.purge()
            lrcFirst.curIndex = -1
            lrcFirst.stop()
            // This local shadows the fragment's handler field. It targets the player's application
            // looper so currentPosition is read there; with no player it stays null and every tick
            // does nothing.
            var handler: Handler? = null
            if (PlayerManager.getInstance().player != null) {
                val looper = PlayerManager.getInstance().player.applicationLooper
                handler = Handler(looper)
            }
            timer = Timer()
            // Ticks every 50 ms from now, about 20 lyric updates a second; the timer's own thread
            // only posts the task.
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    handler?.post { lrcSyncTask.run() }
                }
            }, 0L, 50L)
        } catch (e: Exception) { /* ignore */ }
    }

    /**
     * Walks the activity's items, adding each duration to a running total, and returns the first
     * index whose total reaches the position; durations must share the unit of the player
     * position. With durations 3000, 2500 and 4000, position 4000 passes 3000 then meets 5500 and
     * gives 1; position 3000 gives 0 since the test is <=. Position 0, a missing activity or a
     * position past 9500 gives -1.
     */
    private fun findSentenceIndex(position: Long): Int {
        if (activity == null || 0L == position) return -1
        var totalTime: Long = 0
        val count = (activity as ACXSingActivity).items.size
        for (i in 0 until count) {
            totalTime += (activity as ACXSingActivity).items[i].duration.toLong()
            if (position <= totalTime) return i
        }
        return -1
    }

    // ========== Status Methods ==========

    private fun playByType() {
        // Starts the flow for playType: 1 the start video, 2 the recording pass. 3 replays the
        // recording over the silent video when the blend setting equals 1 or the device is
        // flagged, and otherwise prefers finalResult.mp4 when it exists. 4 prefers TopScore.mp4
        // and falls back to the closing flow. Any other value starts nothing.
        when (playType) {
            1 -> playStartVideo()
            2 -> playCloseAndReplay()
            3 -> {
                if (1 == AppSettings.getInstance().accSingBlendDisabled || AppSettings.getInstance().isSingingBadDevice) {
                    playResultVideo()
                } else if (File("$basePath/video/finalResult.mp4").exists()) {
                    playFinalResultVideo()
                } else {
                    playResultVideo()
                }
            }
            4 -> {
                if (File("$basePath/video/TopScore.mp4").exists()) {
                    playTopScoreVideo()
                } else {
                    playClosingVideo()
                }
            }
        }
    }

    // ========== Initialization ==========

    private fun readArguments() {
        // Each value falls back to its default when arguments is null; levelUnit and
        // courseDetailId are used only in analytics reports, and playType picks the flow.
        val lessonActivityId = arguments?.getLong("courseSectionId", 0L)
        val lessonType = arguments?.getInt("sectionType", 0)
        val unitName = arguments?.getString("level_unit", "")
        levelUnit = unitName ?: ""
        courseDetailId = arguments?.getLong("courseDetailId", 0L) ?: 0L
        playType = arguments?.getInt("playType", -1) ?: -1
    }

    private fun setupViews() {
        // readArguments must come before playByType, which reads playType; the phone listener is
        // registered before any flow starts.
        readArguments()
        bindClickListeners()
        setupPhoneListener()
        playByType()
        // Lyric text is 30 sp on tablets and 19 sp otherwise.
        if (DeviceUtils.isTablet()) {
            lrcFirst.setTextSize(30f, LrcContainer.FontSizeUnit.SP)
            lrcSecond.setTextSize(30f, LrcContainer.FontSizeUnit.SP)
        } else {
            lrcFirst.setTextSize(19f, LrcContainer.FontSizeUnit.SP)
            lrcSecond.setTextSize(19f, LrcContainer.FontSizeUnit.SP)
        }
    }

    // ========== Start Video Playback ==========

    private fun playStartVideo() {
        // Start flow (workStatus 2): opens both curtains and, as the left one starts opening,
        // plays yousheng.mp4, attaches it to videoView and starts lyric sync. When the player is
        // READY the start singing button appears; when it ENDS the recording pass begins by
        // itself.
        ivStartSinging.visibility = View.GONE
        (activity as ACXSingActivity).workStatus = 2
        val videoFile = File("$basePath/video/yousheng.mp4")
        val listener = object : AnimationListener() {
            override fun onStart() {
                // play gets true only while the app is in the foreground, so a flow started in the
                // background passes false.
                if ((activity as ACXSingActivity).isAppOnForeground()) {
                    PlayerManager.getInstance().play(videoFile, true)
                } else {
                    PlayerManager.getInstance().play(videoFile, false)
                }
                if (videoView != null) {
                    videoView.setPlayer(PlayerManager.getInstance().player)
                }
                startSyncTimer()
            }
        }
        animatePicture(ivLeft, basePath + "/animPic/open_L.png", listener)
        animatePicture(ivRight, basePath + "/animPic/open_R.png", null)
        PlayerManager.getInstance().addListener(object : PlayerManager.PlayerListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    playCloseAndReplay()
                }
                if (playbackState == Player.STATE_READY) {
                    ivStartSinging.visibility = View.VISIBLE
                }
            }

            override fun onPlayerError(error: ExoPlaybackException?) {}
            override fun onLoadingChanged(isLoading: Boolean) {}
        })
        // Reports a missing wired headset once per start flow; this runs from onViewCreated, while
        // the fragment has a context.
        if (!viewModel.checkWiredHeadset(context!!)) {
            reportEvent("c2_app_ACC_Singing_NoHeadset")
        }
    }

    // ========== End Video Playback ==========

    private fun playClosingVideo() {
        // Closing flow (workStatus 4), used when TopScore.mp4 is missing: stops the player, closes
        // both curtains and, once the right one has closed, reopens them. As the left one starts
        // opening, wusheng.mp4 plays with lyric sync, the retry button shows and TopScore.mp3
        // plays beside it through mediaPlayer.
        dismissDialogs()
        ivStartSinging.visibility = View.GONE
        (activity as ACXSingActivity).workStatus = 4
        val videoFile = File("$basePath/video/wusheng.mp4")
        PlayerManager.getInstance().stop()
        animatePicture(ivLeft, basePath + "/animPic/close_L.png", null)
        val closeRightListener = object : AnimationListener() {
            override fun onEnd() {
                super.onEnd()
                val openListener = object : AnimationListener() {
                    override fun onStart() {
                        super.onStart()
                        if ((activity as ACXSingActivity).isAppOnForeground()) {
                            PlayerManager.getInstance().play(videoFile, true)
                        } else {
                            PlayerManager.getInstance().play(videoFile, false)
                        }
                        if (videoView != null) {
                            videoView.setPlayer(PlayerManager.getInstance().player)
                        }
                        startSyncTimer()
                        ivDoAgain.visibility = View.VISIBLE
                        val scoreUri = Uri.parse(basePath + "/video/TopScore.mp3")
                        mediaPlayer = MediaPlayer.create(context, scoreUri)
                        mediaPlayer?.start()
                    }
                }
                animatePicture(ivLeft, basePath + "/animPic/open_L.png", openListener)
                animatePicture(ivRight, basePath + "/animPic/open_R.png", null)
                PlayerManager.getInstance().addListener(object : PlayerManager.PlayerListener {
                    override fun onLoadingChanged(isLoading: Boolean) {}
                    override fun onPlayerError(error: ExoPlaybackException?) {}

                    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                        // At the end of the video the side audio is stopped, the curtains close,
                        // and once the right one has closed the activity shows its result with the
                        // stored star count.
                        if (playbackState == Player.STATE_ENDED) {
                            try {
                                mediaPlayer?.pause()
                                mediaPlayer?.stop()
                            } catch (ignored: Exception) {}
                            val closeAnim = object : AnimationListener() {
                                override fun onEnd() {
                                    super.onEnd()
                                    if (activity != null) {
                                        val singActivity = activityContext as ACXSingActivity
                                        // The !! throws if the activity holds no detail info at
                                        // that point.
                                        val details = (activityContext as ACXSingActivity).singingDetailInfo!!
                                        singActivity.showResultFragment(details.data.starsCnt, 0)
                                    }
                                }
                            }
                            animatePicture(ivLeft, basePath + "/animPic/close_L.png", null)
                            animatePicture(ivRight, basePath + "/animPic/close_R.png", closeAnim)
                        }
                    }
                })
            }
        }
        animatePicture(ivRight, basePath + "/animPic/close_R.png", closeRightListener)
    }

    private fun playTopScoreVideo() {
        // Top score flow (workStatus 6): unlike the closing flow, the curtains only open, with no
        // close first; TopScore.mp4 plays with lyric sync and the retry button, and at the end the
        // curtains close and the activity shows its result with the stored star count.
        dismissDialogs()
        ivStartSinging.visibility = View.GONE
        (activity as ACXSingActivity).workStatus = 6
        val videoFile = File("$basePath/video/TopScore.mp4")
        PlayerManager.getInstance().stop()
        val listener = object : AnimationListener() {
            override fun onStart() {
                super.onStart()
                if ((activity as ACXSingActivity).isAppOnForeground()) {
                    PlayerManager.getInstance().play(videoFile, true)
                } else {
                    PlayerManager.getInstance().play(videoFile, false)
                }
                if (videoView != null) {
                    videoView.setPlayer(PlayerManager.getInstance().player)
                }
                startSyncTimer()
                ivDoAgain.visibility = View.VISIBLE
            }
        }
        animatePicture(ivLeft, basePath + "/animPic/open_L.png", listener)
        animatePicture(ivRight, basePath + "/animPic/open_R.png", null)
        PlayerManager.getInstance().addListener(object : PlayerManager.PlayerListener {
            override fun onLoadingChanged(isLoading: Boolean) {}
            override fun onPlayerError(error: ExoPlaybackException?) {}

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    val closeAnim = object : AnimationListener() {
                        override fun onEnd() {
                            super.onEnd()
                            if (activity != null) {
                                val singActivity = activityContext as ACXSingActivity
                                val details = (activityContext as ACXSingActivity).singingDetailInfo!!
                                singActivity.showResultFragment(details.data.starsCnt, 0)
                            }
                        }
                    }
                    animatePicture(ivLeft, basePath + "/animPic/close_L.png", null)
                    animatePicture(ivRight, basePath + "/animPic/close_R.png", closeAnim)
                }
            }
        })
    }

    // ========== Restart Flow ==========

    private fun confirmRestart() {
        // Asks for confirmation only when checkEngineState returns true; otherwise restarts at
        // once. Confirm dismisses but leaves confirmDialog set, and resetPlayback then reaches
        // playCloseAndReplay, whose dismissDialogs clears it.
        if (SpeechManager.checkEngineState()) {
            confirmDialog = ConfirmDialog(context, "你的专属歌曲作品尚未完成，确定重新开始吗？",
                object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        confirmDialog?.dismiss()
                        resetPlayback()
                    }

                    override fun onCancel() {
                        confirmDialog?.dismiss()
                        confirmDialog = null
                    }
                }
            )
            confirmDialog?.show()
        } else {
            resetPlayback()
        }
    }

    private fun playExitAnimation() {
        // Ends the recording pass: hides retry, closes both curtains and slides the microphone
        // panel out. The score fragment opens only when the right curtain has fully closed, about
        // 2000 ms later (1000 ms fade and 1000 ms slide), and gets whatever integrity, score,
        // overallScore and duration hold at that moment.
        ivDoAgain.visibility = View.GONE
        val listener = object : AnimationListener() {
            override fun onEnd() {
                super.onEnd()
                // Lyric ticks stop here, when the curtains have closed, rather than when the video
                // ended.
                timer?.cancel()
                timer?.purge()
                (activity as ACXSingActivity).showScoreFragment(integrity, score, overallScore, duration)
            }
        }
        animatePicture(ivLeft, basePath + "/animPic/close_L.png", null)
        animatePicture(ivRight, basePath + "/animPic/close_R.png", listener)
        flMicrophone.visibility = View.GONE
        (flMicrophone as ConstraintLayout).startAnimation(
            AnimationUtils.loadAnimation(context, R.anim.slide_to_bottom_right))
    }

    private fun resetPlayback() {
        // Restart path: hides the three controls, stops the side audio and the shared player,
        // stops the recording, then starts the recording pass again.
        flMicrophone.visibility = View.GONE
        ivStartSinging.visibility = View.GONE
        ivDoAgain.visibility = View.GONE
        try {
            if (mediaPlayer != null) {
                mediaPlayer?.pause()
                mediaPlayer?.stop()
                mediaPlayer?.release()
            }
        } catch (e: Exception) { /* ignore */
        }
        if (PlayerManager.getInstance().isPlaying) {
            PlayerManager.getInstance().pause()
        }
        PlayerManager.getInstance().stop()
        stopEvaluation()
        try {
            // Blocks the calling thread for 200 ms before the new pass starts; an interruption or
            // any other exception is ignored.
            Thread.sleep(200L)
        } catch (e: Exception) { /* ignore */
        }
        playCloseAndReplay()
    }

    private fun resumePlayback() {
        // An interrupted recording cannot be resumed, so the user is asked to start over; the null
        // check keeps onResume and a call ending from stacking two dialogs. Confirm hides the
        // microphone and retry controls and restarts the recording pass.
        if (recordingInterrupted) {
            if (confirmDialog == null) {
                confirmDialog = ConfirmDialog(context, "录音中断，请重新开始录音！",
                    object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {
                            flMicrophone.visibility = View.GONE
                            ivDoAgain.visibility = View.GONE
                            playCloseAndReplay()
                            confirmDialog?.dismiss()
                            confirmDialog = null
                        }

                        override fun onCancel() {
                            confirmDialog?.dismiss()
                            confirmDialog = null
                        }
                    }
                )
                confirmDialog?.setConfirmText("重新开始")
                confirmDialog?.show()
            }
        } else {
            if (activity == null) return
            // Otherwise resumes by workStatus: 2 and 6 resume the player and the first lyric view,
            // and 4 also restarts the side audio. Other states, such as 5 after the recording pass
            // or 0 after an interruption, resume nothing.
            when ((activity as ACXSingActivity).workStatus) {
                2 -> {
                    PlayerManager.getInstance().resume()
                    lrcFirst.resume()
                }
                4 -> {
                    PlayerManager.getInstance().resume()
                    lrcFirst.resume()
                    try {
                        mediaPlayer?.start()
                    } catch (e: Exception) { /* ignore */
                    }
                }
                6 -> {
                    PlayerManager.getInstance().resume()
                    lrcFirst.resume()
                }
            }
        }
    }

    // ========== Video Playback Helpers ==========

    private fun playStartAudio() {
        // Start cue played as the recording pass begins; playAudioFile does the checks.
        playAudioFile(File("$basePath/animPic/start.mp3"))
    }

    /**
     * Result flow (workStatus 4): opens the curtains and, as the left one starts opening, plays
     * the silent wusheng.mp4 with lyric sync and starts the saved recording beside it, so the take
     * is heard over the video. At the end the side audio stops, the curtains close and the
     * activity shows its result with playMode and integrityScore.
     */
    private fun playResultVideo() {
        dismissDialogs()
        ivStartSinging.visibility = View.GONE
        (activity as ACXSingActivity).workStatus = 4
        val videoFile = File("$basePath/video/wusheng.mp4")
        PlayerManager.getInstance().stop()
        val listener = object : AnimationListener() {
            override fun onStart() {
                super.onStart()
                if ((activity as ACXSingActivity).isAppOnForeground()) {
                    PlayerManager.getInstance().play(videoFile, true)
                } else {
                    PlayerManager.getInstance().play(videoFile, false)
                }
                if (videoView != null) {
                    videoView.setPlayer(PlayerManager.getInstance().player)
                }
                startSyncTimer()
                ivDoAgain.visibility = View.VISIBLE
                val recordUri = Uri.parse(recordFilePath)
                // MediaPlayer.create gives null when the recording is missing or cannot be read,
                // and then only the video plays.
                mediaPlayer = MediaPlayer.create(context, recordUri)
                if (mediaPlayer != null) {
                    mediaPlayer!!.start()
                }
            }
        }
        animatePicture(ivLeft, basePath + "/animPic/open_L.png", listener)
        animatePicture(ivRight, basePath + "/animPic/open_R.png", null)
        PlayerManager.getInstance().addListener(object : PlayerManager.PlayerListener {
            override fun onLoadingChanged(isLoading: Boolean) {}
            override fun onPlayerError(error: ExoPlaybackException?) {}

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    try {
                        mediaPlayer?.pause()
                        mediaPlayer?.stop()
                    } catch (ignored: Exception) {}
                    val closeAnim = object : AnimationListener() {
                        override fun onEnd() {
                            super.onEnd()
                            if (activity != null) {
                                val singActivity = activityContext as ACXSingActivity
                                singActivity.showResultFragment((activityContext as ACXSingActivity).playMode, (activityContext as ACXSingActivity).integrityScore)
                            }
                        }
                    }
                    animatePicture(ivLeft, basePath + "/animPic/close_L.png", null)
                    animatePicture(ivRight, basePath + "/animPic/close_R.png", closeAnim)
                }
            }
        })
    }

    /**
     * Fills integrity, score and overallScore from the evaluation JSON. integrity is read in its
     * own try, so a malformed result gives 0 there without stopping the rest.
     */
    private fun parseEvalResult(json: String) {
        integrity = try {
            JSONObject(json).getJSONObject("result").getInt("integrity")
        } catch (e: Exception) {
            0
        }
        // Reset before parsing, so an error result or a JSON failure leaves score and overallScore
        // at 0 and not the previous attempt's values.
        score = 0f
        overallScore = 0
        try {
            val jsonObject = JSONObject(json)
            val errId = jsonObject.optInt("errId", 0)
            // A non-zero errId shows the error dialog and returns early. integrity has already
            // been set above; score and overallScore stay at 0.
            if (errId != 0) {
                LawApplication.isLoggingOut = true
                showEvalError()
                return
            }
            val result = jsonObject.getJSONObject("result")
            if (result != null) {
                if (result.has("overall")) {
                    overallScore = result.getInt("overall")
                    // overall is divided by 20: an overall of 86 gives a score of 4.3, and 100
                    // gives 5.0.
                    score = (overallScore / 20.0f)
                }
                // Out-of-vocabulary results below 3.2 get a random score between 3.2 and 4.7
                if (json.contains("\"oov\":") && score < 3.2) {
                    score = BigDecimal(Math.random() * 1.5 + 3.2).setScale(2, BigDecimal.ROUND_HALF_UP).toString().toFloat() / 1.0f
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    // ========== Lifecycle ==========

    private val phoneStateListener = object : PhoneStateListener() {
        // Ringing and off-hook both pause; returning to idle resumes, which after an interrupted
        // recording means the restart dialog.
        override fun onCallStateChanged(state: Int, incomingNumber: String) {
            when (state) {
                TelephonyManager.CALL_STATE_RINGING -> pausePlayback()
                TelephonyManager.CALL_STATE_OFFHOOK -> pausePlayback()
                TelephonyManager.CALL_STATE_IDLE -> resumePlayback()
            }
            super.onCallStateChanged(state, incomingNumber)
        }
    }

    private fun setupPhoneListener() {
        // Needs an attached context; the registration is dropped in releaseResources.
        telephonyManager = context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        telephonyManager!!.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    private fun pausePlayback() {
        // Pauses by workStatus. 2 skips the block and pauses the player and first lyric view; 6
        // passes through the block to the same pause. 3 cancels the recording: status becomes 0,
        // recordingInterrupted is set and the engine, lyrics and player stop, so the take cannot
        // be resumed. 4 also pauses the side audio. Any other value, such as 5 or 0, does nothing.
        if (activity == null) return
        val status = (activity as ACXSingActivity).workStatus
        if (status != 2) {
            if (status == 3) {
                (activity as ACXSingActivity).workStatus = 0
                recordingInterrupted = true
                SpeechManager.stopEngine()
                lrcFirst.stop()
                PlayerManager.getInstance().stop()
                return
            }
            if (status == 4) {
                PlayerManager.getInstance().pause()
                lrcFirst.pause()
                try {
                    mediaPlayer?.pause()
                } catch (e: Exception) { /* ignore */ }
                return
            }
            if (status != 6) return
        }
        PlayerManager.getInstance().pause()
        lrcFirst.pause()
    }

    // ========== More Playback Logic ==========

    private fun playCloseAndReplay() {
        // Recording pass (workStatus 3): clears any interruption, plays the start cue and closes
        // both curtains; once the right one has closed they reopen, and the silent wusheng.mp4
        // starts with lyric sync as the left one starts opening, about 2000 ms after this call.
        // The retry button appears when the left opening finishes.
        recordingInterrupted = false
        dismissDialogs()
        (activity as ACXSingActivity).workStatus = 3
        ivStartSinging.visibility = View.GONE
        val videoFile = File("$basePath/video/wusheng.mp4")
        PlayerManager.getInstance().stop()
        playStartAudio()
        val openRightListener = object : AnimationListener() {
            override fun onEnd() {
                super.onEnd()
                val startListener = object : AnimationListener() {
                    override fun onStart() {
                        super.onStart()
                        if ((activity as ACXSingActivity).isAppOnForeground()) {
                            PlayerManager.getInstance().play(videoFile, true)
                        } else {
                            PlayerManager.getInstance().play(videoFile, false)
                        }
                        if (videoView != null) {
                            videoView.setPlayer(PlayerManager.getInstance().player)
                        }
                        startSyncTimer()
                    }

                    override fun onEnd() {
                        super.onEnd()
                        ivDoAgain.visibility = View.VISIBLE
                    }
                }
                animatePicture(ivLeft, basePath + "/animPic/open_L.png", startListener)
                animatePicture(ivRight, basePath + "/animPic/open_R.png", null)
            }
        }
        animatePicture(ivLeft, basePath + "/animPic/close_L.png", null)
        animatePicture(ivRight, basePath + "/animPic/close_R.png", openRightListener)
        PlayerManager.getInstance().addListener(object : PlayerManager.PlayerListener {
            override fun onLoadingChanged(isLoading: Boolean) {}
            override fun onPlayerError(error: ExoPlaybackException?) {}

            // READY records the video duration and starts the recording, ignoring any exception
            // from startEvaluation. ENDED stops the recording, sets workStatus 5 and runs the exit
            // animation that leads to the score fragment.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    stopEvaluation()
                    (activity as ACXSingActivity).workStatus = 5
                    playExitAnimation()
                }
                if (playbackState == Player.STATE_READY) {
                    duration = PlayerManager.getInstance().player.duration
                    try {
                        startEvaluation()
                    } catch (e: Exception) { /* ignore */
                    }
                }
            }
        })
    }

    /**
     * Clears the play listeners on the ApngDrawable of each curtain view that has one.
     */
    private fun clearApngCallbacks() {
        val ivLeftDrawable = ApngDrawable.getFromView(ivLeft)
        if (ivLeftDrawable != null) {
            ivLeftDrawable.setPlayListener(null, null)
        }
        val ivRightDrawable = ApngDrawable.getFromView(ivRight)
        if (ivRightDrawable != null) {
            ivRightDrawable.setPlayListener(null, null)
        }
    }

    // ========== Dialog & Error Handling ==========

    private fun dismissDialogs() {
        confirmDialog?.dismiss()
        confirmDialog = null
        viewModel.headsetDialog?.dismiss()
        if (activity != null) {
            (activity as ACXSingActivity).dialog?.dismiss()
        }
    }

    private fun playFinalResultVideo() {
        // Final result flow (workStatus 6): like playTopScoreVideo it only opens the curtains,
        // playing finalResult.mp4 with lyric sync and the retry button, and at the end it closes
        // them and shows the result with playMode and integrityScore.
        dismissDialogs()
        ivStartSinging.visibility = View.GONE
        (activity as ACXSingActivity).workStatus = 6
        val videoFile = File("$basePath/video/finalResult.mp4")
        PlayerManager.getInstance().stop()
        val listener = object : AnimationListener() {
            override fun onStart() {
                super.onStart()
                if ((activity as ACXSingActivity).isAppOnForeground()) {
                    PlayerManager.getInstance().play(videoFile, true)
                } else {
                    PlayerManager.getInstance().play(videoFile, false)
                }
                if (videoView != null) {
                    videoView.setPlayer(PlayerManager.getInstance().player)
                }
                startSyncTimer()
                ivDoAgain.visibility = View.VISIBLE
            }
        }
        animatePicture(ivLeft, basePath + "/animPic/open_L.png", listener)
        animatePicture(ivRight, basePath + "/animPic/open_R.png", null)
        PlayerManager.getInstance().addListener(object : PlayerManager.PlayerListener {
            override fun onLoadingChanged(isLoading: Boolean) {}
            override fun onPlayerError(error: ExoPlaybackException?) {}

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    val closeAnim = object : AnimationListener() {
                        override fun onEnd() {
                            super.onEnd()
                            if (activity != null) {
                                val singActivity = activityContext as ACXSingActivity
                                singActivity.showResultFragment((activityContext as ACXSingActivity).playMode, (activityContext as ACXSingActivity).integrityScore)
                            }
                        }
                    }
                    animatePicture(ivLeft, basePath + "/animPic/close_L.png", null)
                    animatePicture(ivRight, basePath + "/animPic/close_R.png", closeAnim)
                }
            }
        })
    }

    // ========== Mob Reports ==========

    private fun reportEvent(eventName: String) {
        // Sends the event only on phones, tagged with the student id, course detail id and level
        // unit.
        if (DeviceUtils.isPhone()) {
            val map = HashMap<String, String>()
            map["stuId"] = AppSettings.getInstance().stuId.toString()
            map["courseDetailId"] = courseDetailId.toString()
            map["level_unit"] = levelUnit
            MobclickAgent.onEvent(LawApplication.instance, eventName, map)
        }
    }

    /**
     * Same as reportEvent with an extra type field.
     */
    private fun reportTypedEvent(eventName: String, type: Int) {
        if (DeviceUtils.isPhone()) {
            val map = HashMap<String, String>()
            map["stuId"] = AppSettings.getInstance().stuId.toString()
            map["courseDetailId"] = courseDetailId.toString()
            map["level_unit"] = levelUnit
            map["type"] = type.toString()
            MobclickAgent.onEvent(LawApplication.instance, eventName, map)
        }
    }

    // ========== Helper Classes ==========

    private class FragmentHandler(fragment: ACXSingPlaybackFragment) : Handler() {
        /**
         * Weak reference so a queued message does not keep the fragment alive.
         */
        private val mReference = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            val fragment = mReference.get() ?: return
        }
    }

    /** Reports the end of a left curtain closing. */
    private class EndNotifier(private val listener: AcxSingPlayFragment.AnimationListener?) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {
            listener?.onEnd()
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }

    /** Hides the gathered left curtain and slides the closed one in. */
    private class EndNotifierThree(
        private val ivSmall: ImageView,
        private val ivBig: ImageView,
        private val next: Animation,
        private val listener: AcxSingPlayFragment.AnimationListener?
    ) : Animation.AnimationListener {
        /**
         * listener.onStart fires as the fade-out begins, the first of the two chained animations.
         */
        override fun onAnimationStart(animation: Animation?) {
            listener?.onStart()
        }

        override fun onAnimationEnd(animation: Animation?) {
            // Swaps the gathered image for the closed left one before the slide starts on the big
            // view.
            ivSmall.setImageBitmap(null)
            ivBig.setImageResource(R.drawable.sing_mubu_close_left)
            ivBig.startAnimation(next)
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }

    /** Reports the end of a right curtain closing. */
    private class EndNotifierTwo(private val listener: AcxSingPlayFragment.AnimationListener?) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {
            listener?.onEnd()
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }

    /** Hides the gathered right curtain and slides the closed one in. */
    private class SlideLeftListener(
        private val ivSmall: ImageView,
        private val ivBig: ImageView,
        private val next: Animation,
        private val listener: AcxSingPlayFragment.AnimationListener?
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            // As in EndNotifierThree, onStart is reported at the start of the first animation, not
            // the second.
            listener?.onStart()
        }

        override fun onAnimationEnd(animation: Animation?) {
            ivSmall.setImageBitmap(null)
            ivBig.setImageResource(R.drawable.sing_mubu_close_right)
            ivBig.startAnimation(next)
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }

    /** Reports the end of a left curtain opening. */
    private class FadeLeftListener(private val listener: AcxSingPlayFragment.AnimationListener?) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {
            listener?.onEnd()
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }

    /** Hides the slid-out left curtain and fades the gathered one in. */
    private class FadeRightListener(
        private val ivBig: ImageView,
        private val ivSmall: ImageView,
        private val next: Animation,
        private val listener: AcxSingPlayFragment.AnimationListener?
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            listener?.onStart()
        }

        override fun onAnimationEnd(animation: Animation?) {
            // The slid-out closed image is cleared so only the gathered image shows as it fades
            // in.
            ivBig.setImageBitmap(null)
            ivSmall.setImageResource(R.drawable.sing_icon_mubu_left_over)
            ivSmall.startAnimation(next)
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }

    /** Reports the end of a right curtain opening. */
    private class EndNotifierFour(private val listener: AcxSingPlayFragment.AnimationListener?) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {
            listener?.onEnd()
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }

    /** Hides the slid-out right curtain and fades the gathered one in. */
    private class SlideRightListener(
        private val ivBig: ImageView,
        private val ivSmall: ImageView,
        private val next: Animation,
        private val listener: AcxSingPlayFragment.AnimationListener?
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            listener?.onStart()
        }

        override fun onAnimationEnd(animation: Animation?) {
            // Same hand-off as FadeRightListener, using the right-side gathered image.
            ivBig.setImageBitmap(null)
            ivSmall.setImageResource(R.drawable.sing_icon_mubu_right_over)
            ivSmall.startAnimation(next)
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }
}
