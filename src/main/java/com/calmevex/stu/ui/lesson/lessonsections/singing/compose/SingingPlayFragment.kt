/*
 * Runs one singing flow chosen by the playType argument, chaining curtain animations, the shared
 * PlayerManager video and the speech engine's recording. Each flow opens, or closes and reopens,
 * the curtains and starts a video through play. It also registers a player listener whose ready
 * and ended states move the flow on, ending with the host activity's score or result fragment. The
 * work state is kept on the host activity, and onStop and onResume use it to pause and resume the
 * video and the separate audio MediaPlayer. Lyrics are updated by a 50 ms timer through the main
 * handler. releaseResources, run from onDestroyView, stops the timer, pending posts, both players,
 * the dialogs and the speech engine.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.compose

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import app.config.AppSettings
import app.inject.viewmodel.ViewModelFactory
import app.ui.dialog.ConfirmDialog
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerFragment
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.ui.lesson.lessonsections.singing.EmptyPlayerListener
import com.calmevex.stu.ui.lesson.lessonsections.singing.SingingTabletActivity
import com.calmevex.stu.ui.lesson.lessonsections.singing.SingingViewModel
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.video.ExoVideoView
import com.calmevex.stu.video.PlayerManager
import com.calmevex.stu.widget.LrcContainer
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import f.k.app.speech.SpeechManager
import java.io.File
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import org.json.JSONObject

/**
 * The stage of the ACC singing section (SingingTabletActivity): once its two curtains have opened it
 * plays the demo with its voice (playType 1), the backing track while the child sings and is
 * evaluated (2), the child's take after composing (3) or the best take saved on the server (4),
 * with the lyrics running along; the curtains close when it ends. Work states: 2 demo, 3 singing, 4 a take with the recording beside it, 5 sung,
 * 6 a composed take.
 */
open class SingingPlayFragment : BaseDaggerFragment() {

    /** A curtain animation's start and end. */
    interface AnimationListener {
        fun onStart()
        fun onEnd()
    }

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    private lateinit var viewModel: SingingViewModel

    /**
     * Videos, recordings and the microphone picture are all read from and written under this
     * folder, in its video and animPic subfolders.
     */
    private val basePath = StorageUtil.getStorageRoot(LawApplication.instance) + "/singing"
    /**
     * Runs on the main looper; timer ticks and recording callbacks post their view changes here,
     * and releaseResources drops whatever is still pending.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var lyricTimer: Timer? = null
    /**
     * Only the takes that carry separate audio (work state 4) create this player.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var restartDialog: ConfirmDialog? = null
    /**
     * Filled by readEvaluation; duration is taken when the backing track becomes ready. All four
     * values go to showScoreFragment.
     */
    private var integrity = 0
    private var score = 0f
    private var overall = 0
    private var duration = 0L

    /**
     * The cast throws when the fragment is detached or hosted by another activity type.
     */
    private val singActivity get() = activity as SingingTabletActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_acx_sing_play_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SingingViewModel::class.java)
        // Created up front because the recording writes Evaluate.mp3 into this folder.
        File("$basePath/video").mkdirs()
        SpeechManager.initWithCallback("YOUR_APP_KEY", "YOUR_SECRET_KEY", object : SpeechManager.InitCallback {
            override fun onInitSuccess() {}
            override fun onInitFailed() {}
        })
        val textSize = if (DeviceUtils.isTablet()) 30f else 19f
        lrc(R.id.lrcFirst).setTextSize(textSize, LrcContainer.FontSizeUnit.SP)
        lrc(R.id.lrcSecond).setTextSize(textSize, LrcContainer.FontSizeUnit.SP)
        // Skips the rest of the demo by stopping the speech engine and the player before the
        // singing flow starts.
        image(R.id.ivStartSinging).setDebouncedClick {
            it.visibility = View.GONE
            SpeechManager.stopEngine()
            PlayerManager.getInstance().stop()
            playSinging()
        }
        image(R.id.ivDoAgain).setDebouncedClick { confirmRestart() }
        // A missing playType reads as -1, which matches no branch, so nothing plays.
        when (arguments?.getInt("playType", -1)) {
            1 -> playDemo()
            2 -> playSinging()
            // The composed finalResult.mp4 is used only when blending is not disabled, the device
            // is not flagged and the file exists. Otherwise the voiceless video plays with
            // Evaluate.mp3, the file written by startRecording, beside it.
            3 -> if (AppSettings.getInstance().accSingBlendDisabled != 1 && !AppSettings.getInstance().isSingingBadDevice
                && File("$basePath/video/finalResult.mp4").exists()) {
                playTake("finalResult.mp4", null) { singActivity.showResultFragment(singActivity.unitType, singActivity.sectionIndex) }
            } else {
                playTake("wusheng.mp4", "Evaluate.mp3") { singActivity.showResultFragment(singActivity.unitType, singActivity.sectionIndex) }
            }
            4 -> {
                // The result fragment gets the server detail's starsCnt, or 0 when the detail is
                // missing.
                val stars = { singActivity.showResultFragment(singActivity.detailInfo?.data?.starsCnt ?: 0, 0) }
                if (File("$basePath/video/TopScore.mp4").exists()) playTake("TopScore.mp4", null, stars)
                else playTake("wusheng.mp4", "TopScore.mp3", stars)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        PlayerManager.getInstance().pause()
        // MediaPlayer throws when called in an invalid state, so the pause is attempted and any
        // failure is ignored.
        try {
            mediaPlayer?.pause()
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Only the demo and the two take states resume the video; singing (3) and sung (5) stay
        // paused after the screen returns.
        if (singActivity.workState == 2 || singActivity.workState == 4 || singActivity.workState == 6) {
            PlayerManager.getInstance().resume()
        }
        // State 4 is the only state that creates mediaPlayer, so only it restarts that player.
        if (singActivity.workState == 4) {
            try {
                mediaPlayer?.start()
            } catch (e: Exception) {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseResources()
    }

    fun releaseResources() {
        // The timer is cancelled before the handler is cleared, so no new tick can post after the
        // queue is emptied.
        lyricTimer?.cancel()
        handler.removeCallbacksAndMessages(null)
        try {
            mediaPlayer?.release()
        } catch (e: Exception) {
        }
        mediaPlayer = null
        restartDialog?.dismiss()
        // Also closes any dialog the view model holds, so none outlives the view.
        viewModel.dialog?.dismiss()
        SpeechManager.release()
        PlayerManager.getInstance().stop()
    }

    /** Work state 2: the demo with its voice; the start button shows once it is ready. */
    private fun playDemo() {
        singActivity.workState = 2
        image(R.id.ivStartSinging).visibility = View.GONE
        openCurtains(object : EmptyPlayerListener() {
            // The demo video starts only once the opening curtains have finished.
            override fun onEnd() = play("yousheng.mp4")
        })
        listenPlayer { state ->
            if (state == Player.STATE_READY) image(R.id.ivStartSinging).visibility = View.VISIBLE
            if (state == Player.STATE_ENDED) playSinging()
        }
        viewModel.ensureWiredHeadset(requireContext())
    }

    /**
     * Work state 3: the curtains close and open on the backing track; the recording and its
     * evaluation run from the moment the track is ready until it ends, then the score is composed.
     */
    private fun playSinging() {
        restartDialog?.dismiss()
        singActivity.workState = 3
        // Stopping first keeps the previous video from playing on while the curtains close.
        PlayerManager.getInstance().stop()
        closeCurtains(object : EmptyPlayerListener() {
            override fun onEnd() = openCurtains(object : EmptyPlayerListener() {
                override fun onEnd() {
                    play("wusheng.mp4")
                    image(R.id.ivDoAgain).visibility = View.VISIBLE
                }
            })
        })
        listenPlayer { state ->
            if (state == Player.STATE_READY && singActivity.workState == 3) {
                duration = PlayerManager.getInstance().player.duration
                startRecording()
            }
            if (state == Player.STATE_ENDED) {
                // The engine is stopped before the curtains close, and the score fragment receives
                // whatever integrity, score and overall hold at that point.
                SpeechManager.stopEngine()
                singActivity.workState = 5
                image(R.id.ivDoAgain).visibility = View.GONE
                view?.findViewById<View>(R.id.flMicrophone)?.visibility = View.GONE
                closeCurtains(object : EmptyPlayerListener() {
                    override fun onEnd() {
                        lyricTimer?.cancel()
                        singActivity.showScoreFragment(integrity, score, overall, duration)
                    }
                })
            }
        }
    }

    /** A take: the video, with the audio file beside it when the video has no voice. */
    private fun playTake(video: String, audio: String?, done: () -> Unit) {
        // State 6 is a video with its own voice; state 4 pairs a voiceless video with a separate
        // audio file.
        singActivity.workState = if (audio == null) 6 else 4
        PlayerManager.getInstance().stop()
        openCurtains(object : EmptyPlayerListener() {
            override fun onEnd() {
                play(video)
                image(R.id.ivDoAgain).visibility = View.VISIBLE
                if (audio != null) {
                    // MediaPlayer.create returns null when the file cannot be opened, and the safe
                    // call then skips start.
                    mediaPlayer = MediaPlayer.create(context, Uri.parse("$basePath/video/$audio"))
                    mediaPlayer?.start()
                }
            }
        })
        listenPlayer { state ->
            if (state == Player.STATE_ENDED) {
                try {
                    mediaPlayer?.stop()
                } catch (e: Exception) {
                }
                closeCurtains(object : EmptyPlayerListener() {
                    override fun onEnd() {
                        // done runs only if the fragment is still attached, since the closing
                        // animation takes a second.
                        if (activity != null) done()
                    }
                })
            }
        }
    }

    private fun confirmRestart() {
        // When checkEngineState reports false, the restart happens without asking; otherwise the
        // confirm dialog's onConfirm restarts.
        if (!SpeechManager.checkEngineState()) {
            restart()
            return
        }
        restartDialog = ConfirmDialog(context, "你的专属歌曲作品尚未完成，确定重新开始吗？", object : ConfirmDialog.ConfirmListener {
            override fun onConfirm() = restart()
        })
        restartDialog?.show()
    }

    private fun restart() {
        // Hides the controls, frees any take audio, stops the engine, then repeats the whole
        // singing flow from the curtain close.
        image(R.id.ivDoAgain).visibility = View.GONE
        view?.findViewById<View>(R.id.flMicrophone)?.visibility = View.GONE
        try {
            mediaPlayer?.release()
        } catch (e: Exception) {
        }
        mediaPlayer = null
        SpeechManager.stopEngine()
        playSinging()
    }

    private fun startRecording() {
        // resultTag holds the joined lyric text that the practice fragment's parseLyrics stores,
        // and it is used here as the recording's reference text.
        val title = singActivity.resultTag
        // The recording is saved as Evaluate.mp3 in the video folder, the file that playType 3
        // plays beside the voiceless video.
        SpeechManager.startRecord("native", title, "sent.eval", "$basePath/video", "Evaluate.mp3",
            object : SpeechManager.RecordCallback {
                override fun onRetry() {}

                override fun onRecording(volume: Int, duration: Int) {
                    // The view changes are posted to the main handler, so the thread the callback
                    // arrives on does not matter.
                    handler.post {
                        // A volume of 40 shows only the inner circle, 70 shows both circles and 0
                        // shows neither.
                        view?.findViewById<View>(R.id.ivOuterCircle)?.visibility = if (volume > 60) View.VISIBLE else View.GONE
                        view?.findViewById<View>(R.id.ivInnerCircle)?.visibility = if (volume > 0) View.VISIBLE else View.GONE
                    }
                }

                override fun onRecordEnd(result: String?) {
                    // A null result becomes an empty string, which JSONObject rejects, so all
                    // three scores fall back to 0.
                    readEvaluation(result ?: "")
                }
            })
        val microphone = requireView().findViewById<View>(R.id.flMicrophone)
        microphone.visibility = View.VISIBLE
        microphone.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_from_bottom_right))
        Glide.with(this).load("$basePath/animPic/microphone.png").listener(GlideDrawableListener())
            .into(image(R.id.ivMicrophone))
    }

    /** integrity and overall (0-100) from the evaluation; the score is overall on a scale of 5. */
    private fun readEvaluation(json: String) {
        try {
            // optInt gives 0 for a missing key. An overall of 85 gives a score of 85 / 20 = 4.25.
            val result = JSONObject(json).getJSONObject("result")
            integrity = result.optInt("integrity")
            overall = result.optInt("overall")
            score = overall / 20f
        } catch (e: Exception) {
            integrity = 0
            overall = 0
            score = 0f
        }
    }

    private fun play(video: String) {
        PlayerManager.getInstance().play(File("$basePath/video/$video"), singActivity.isAppOnForeground())
        // The view may already be gone when this runs, hence the safe calls.
        view?.findViewById<ExoVideoView>(R.id.videoView)?.setPlayer(PlayerManager.getInstance().player)
        startLyrics()
    }

    /**
     * Each state of the playback once: a call that only changes playWhenReady, or one left over from
     * the playback before, is dropped.
     */
    private fun listenPlayer(onState: (Int) -> Unit) {
        PlayerManager.getInstance().addListener(object : PlayerManager.PlayerListener {
            // Because last starts at STATE_IDLE, an idle report is never passed on.
            private var last = Player.STATE_IDLE

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // A state is passed on only if the view exists, the state differs from the last
                // one passed on, and the player is still in that state. So BUFFERING then READY
                // both arrive, but a second READY from a playWhenReady change does not.
                if (view != null && playbackState != last && PlayerManager.getInstance().player?.playbackState == playbackState) {
                    last = playbackState
                    onState(playbackState)
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {}
        })
    }

    /** Every 50 ms the line under the play position, found by adding up the lines' durations. */
    private fun startLyrics() {
        // Cancelling first keeps a single timer running, and the first lyric view is reset to no
        // current line.
        lyricTimer?.cancel()
        lrc(R.id.lrcFirst).curIndex = -1
        lrc(R.id.lrcFirst).stop()
        lyricTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    handler.post {
                        val player = PlayerManager.getInstance().player ?: return@post
                        val lines = (activity as? SingingTabletActivity)?.itemList ?: return@post
                        val position = player.currentPosition
                        var end = 0L
                        // end accumulates inside the predicate until the first match. With line
                        // durations of 2000, 3000 and 1500 ms and a position of 4000, the sums are
                        // 2000 (no) and then 5000 (yes), giving index 1. Position 0 and positions
                        // past the total give -1, and nothing is updated.
                        val index = lines.indexOfFirst { end += it.duration; position in 1..end }
                        if (index >= 0 && view != null) {
                            viewModel.updateLyrics(index, position, lines, lrc(R.id.lrcFirst), lrc(R.id.lrcSecond))
                        }
                    }
                }
            }, 0, 50)
        }
    }

    private fun openCurtains(listener: AnimationListener?) {
        // Each large curtain slides half the screen width outward from its closed position.
        val half = AppUtils.getDisplayWidth(LawApplication.instance) / 2
        val left = TranslateAnimation(0f, -half, 0f, 0f).apply { duration = 1000 }
        val leftFade = AlphaAnimation(0f, 1f).apply { duration = 1000 }
        // Only the left chain gets the caller's listener and the right one gets null. Both sides
        // run for 1000 ms, so the caller is notified from the left side only.
        left.setAnimationListener(MubuLeftFadeListener(image(R.id.ivLeft), image(R.id.ivLeftSmall), leftFade, listener))
        leftFade.setAnimationListener(FadeEndCallbackListener(listener))
        val right = TranslateAnimation(0f, half, 0f, 0f).apply { duration = 1000 }
        val rightFade = AlphaAnimation(0f, 1f).apply { duration = 1000 }
        right.setAnimationListener(MubuRightFadeListener(image(R.id.ivRight), image(R.id.ivRightSmall), rightFade, null))
        // The closed-curtain images are set before they slide away.
        image(R.id.ivLeft).setImageResource(R.drawable.sing_mubu_close_left)
        image(R.id.ivRight).setImageResource(R.drawable.sing_mubu_close_right)
        image(R.id.ivLeft).startAnimation(left)
        image(R.id.ivRight).startAnimation(right)
    }

    private fun closeCurtains(listener: AnimationListener?) {
        val half = AppUtils.getDisplayWidth(LawApplication.instance) / 2
        val leftFade = AlphaAnimation(1f, 0f).apply { duration = 1000 }
        val left = TranslateAnimation(-half, 0f, 0f, 0f).apply { duration = 1000 }
        // The reverse of opening: the small curtains fade out while their listeners start the
        // large ones sliding back from ±half to 0. Again only the left side reports to the caller.
        leftFade.setAnimationListener(MubuLeftSlideListener(image(R.id.ivLeftSmall), image(R.id.ivLeft), left, listener))
        left.setAnimationListener(SlideEndCallbackListener(listener))
        val rightFade = AlphaAnimation(1f, 0f).apply { duration = 1000 }
        val right = TranslateAnimation(half, 0f, 0f, 0f).apply { duration = 1000 }
        rightFade.setAnimationListener(MubuRightSlideListener(image(R.id.ivRightSmall), image(R.id.ivRight), right, null))
        image(R.id.ivLeftSmall).setImageResource(R.drawable.sing_icon_mubu_left_over)
        image(R.id.ivRightSmall).setImageResource(R.drawable.sing_icon_mubu_right_over)
        image(R.id.ivLeftSmall).startAnimation(leftFade)
        image(R.id.ivRightSmall).startAnimation(rightFade)
    }

    /**
     * requireView throws once the view is destroyed. The delayed callbacks that check view before
     * touching views avoid reaching this in that case.
     */
    private fun image(id: Int): ImageView = requireView().findViewById(id)

    private fun lrc(id: Int): LrcContainer = requireView().findViewById(id)
}
