/*
 * Shows the end-of-section result screen of a singing lesson. Arguments choose a star animation
 * and an optional award dialog, and the animation reveals three buttons and a sound. The buttons
 * restart the section, report it, or close the activity. A report goes through the view model,
 * whose detail data is stored on the host ACXSingActivity before it switches to play fragment 4,
 * and the player, dialog and handler queue are released when the view is destroyed.
 */
package com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.config.AppSettings
import app.inject.viewmodel.ViewModelFactory
import app.ui.dialog.ResultDialog
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerFragment
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.SingingDetailInfoBean
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.ACXSingActivity
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.SingingLessonViewModel
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.setDebouncedClick
import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_acx_sing_show_result.*

class ResultFragment : BaseDaggerFragment() {
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var viewModel: SingingLessonViewModel

    private var courseSectionId = 0L
    private var sectionType = 0
    private var awardCounts = 0

    private var resultDialog: ResultDialog? = null

    private var player: MediaPlayer? = null

    private var starCounts = 1

    // Root of the downloaded assets; the star svga files and star.mp3 are read from its animPic
    // folder. It is fixed when the fragment is constructed.
    private var basePath: String =
        StorageUtil.getStorageRoot(LawApplication.instance) + "/acxSinging"

    private val handler = ResultHandler(this)

    // Holds the fragment only weakly, so queued messages do not keep a destroyed fragment alive;
    // releasePlayers empties its queue.
    private class ResultHandler(fragment: ResultFragment) : Handler() {
        private val fragmentRef: WeakReference<ResultFragment> = WeakReference(fragment)
        override fun handleMessage(msg: Message) {
            val fragment = fragmentRef.get() ?: return
        }
    }


    // Copies the arguments into fields, falling back to section 0, type 0, one star and no award
    // when a key or the whole bundle is missing. Must run before playStarAnimation, which reads
    // starCounts and awardCounts.
    private fun readArguments() {
        with(arguments) {
            this?.let {
                courseSectionId = it.getLong("courseSectionId", 0)
                sectionType = it.getInt("sectionType", 0)
                it.getString("level_unit", "")
                it.getLong("courseDetailId", 0)
                starCounts = it.getInt("starCounts", 1)
                awardCounts = it.getInt("awardCounts", 0)
            }
        }
    }


    // Sends the section id and type to the view model; the reply arrives through the observer
    // registered in observeDetail, not here.
    private fun postSectionRecord() {
        val params = HashMap<String, Any>()
        params["courseSectionId"] = courseSectionId
        params["sectionType"] = sectionType
        viewModel.loadDetailInfoAfterSection(params)
    }

    private fun bindButtons() {
        // Assumes the host is ACXSingActivity, since the cast throws otherwise.
        btnDoAgain.setDebouncedClick {
            (activity as ACXSingActivity).showDoAgainFragment()
        }
        btnTopResult.setDebouncedClick {
            postSectionRecord()
        }
        btnNextSection.setDebouncedClick {
            // Returns RESULT_OK with normalExit set to false and finishes the host activity.
            val it = Intent()
            it.putExtra("normalExit", false)
            activity?.setResult(Activity.RESULT_OK, it)
            activity?.finish()
        }
    }

    // Order matters: the arguments fill starCounts and awardCounts before the animation reads
    // them, and the observer is registered before any button can post a record.
    private fun initResultPage() {
        readArguments()
        observeDetail()
        bindButtons()
        playStarAnimation()
    }

    // Each detail result is stored on the host activity, which is then switched to play fragment
    // 4. The fragment is the lifecycle owner.
    private fun observeDetail() {
        viewModel.detailInfoAfterData.observe(this, Observer<SingingDetailInfoBean> { t ->
            if (activity != null) {
                (activity as ACXSingActivity).singingDetailInfo = t
            }
            (activity as ACXSingActivity).showPlayFragment(4)
        })
    }

    // Reached from frame 4 of the animation and from a parse error, possibly more than once. The
    // visibility check on btnDoAgain turns later calls into no-ops, so star.mp3 plays once per
    // view.
    private fun showResultButtons() {
        if (btnDoAgain.visibility == View.VISIBLE) {
            return
        }
        btnDoAgain.visibility = View.VISIBLE
        btnTopResult.visibility = View.VISIBLE
        btnNextSection.visibility = View.VISIBLE

        playSound(File("$basePath/animPic/star.mp3"))

    }

    // When awardCounts is positive, the award dialog opens before the svga loads. Exceptions
    // thrown while loading, such as from opening the file stream, are swallowed; only debug builds
    // show a toast.
    private fun playStarAnimation() {
        if (awardCounts > 0) {
            showStarDialog(awardCounts)
        }
        try {
            loadStarSvga()
        } catch (error: Exception) {
            val appSettings = AppSettings.getInstance()
            if (appSettings.isDebug) {
                ToastUtils.showDefaultToastSafely(context, "当前后台配置的svga有问题")
            }
        }
    }

    private fun loadStarSvga() {
        val parser = SVGAParser(LawApplication.getAppContext())
        // The star count picks the file: 3 or more gives star3, 2 gives star2, and 1, 0 or a
        // negative count give star1.
        val file: File = if (starCounts > 2) {
            File("$basePath/animPic/star3.svga")
        } else if (starCounts > 1) {
            File("$basePath/animPic/star2.svga")
        } else {
            File("$basePath/animPic/star1.svga")
        }
        // A missing file shows a toast and returns, so no animation starts.
        if (!file.exists()) {
            ToastUtils.showDefaultToastSafely(context, "后台配置数据有误")
            return
        }
        // The result comes back through this callback. On success the drawable plays on ivResultBg
        // with an empty dynamic entity; on failure the buttons are only revealed.
        parser.decodeFromInputStream(FileInputStream(file), "guang", object : SVGAParser.ParseCallback {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val dynamicEntity = SVGADynamicEntity()
                val drawable = SVGADrawable(videoItem, dynamicEntity)
                ivResultBg.setImageDrawable(drawable)
                ivResultBg.startAnimation()
                ivResultBg.setCallback(object : SVGACallback {
                    override fun onPause() {}
                    override fun onStep(frame: Int, percentage: Double) {
                        // Two frames before the end, jump back to about 72% of the animation and keep playing
                        if (frame + 2 == videoItem.frames) {
                            // With 100 frames this gives 72: adding 0.5f before toInt() rounds to
                            // nearest instead of truncating.
                            val i = (videoItem.frames * 0.7173913f + 0.5f).toInt()
                            ivResultBg.stepToFrame(i, true)
                        }
                        // Fires each time playback passes frame 4; showResultButtons ignores the
                        // repeats.
                        if (frame == 4) {
                            showResultButtons()
                        }
                    }

                    override fun onRepeat() {
                    }

                    override fun onFinished() {
                    }

                })
            }

            override fun onError() {
                showResultButtons()
            }

        })
    }

    // Called from onDestroyView. Exceptions from the player calls are ignored, so the dialog
    // dismissal and the handler cleanup below still run.
    fun releasePlayers() {
        try {
            player?.pause()
            player?.stop()
            player?.release()
        } catch (e: Exception) {
        }

        resultDialog?.dismiss()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_acx_sing_show_result, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releasePlayers()
    }

    // The view model needs the injected factory and must exist before initResultPage registers its
    // observer. The synthetic view references used there work only after the layout has been
    // inflated.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SingingLessonViewModel::class.java)
        initResultPage()
    }

    // Only existing files whose path ends in .mp3 are played. MediaPlayer.create returns null on
    // failure, and the safe calls skip it. The player is kept for releasePlayers, and
    // ResultPlayerReleaseListener releases it when playback completes. Exceptions end the call
    // quietly.
    private fun playSound(file: File) {
        if (file.exists() && file.path.endsWith(".mp3")) {
            val uri = Uri.parse(file.path)
            try {
                player = MediaPlayer.create(context, uri)
                player?.start()
                player?.setOnCompletionListener(ResultPlayerReleaseListener)
            } catch (e: Exception) {
                return
            }
        }
    }
    // Requires an attached context, because context!! throws otherwise. The dialog is kept in
    // resultDialog so that releasePlayers can dismiss it if the view is destroyed first.
    private fun showStarDialog(awardCounts: Int) {
        resultDialog = ResultDialog(context!!, true, awardCounts, object : ResultDialog.DialogDismissCallback {
            override fun onDismiss() {
                resultDialog?.dismiss()
            }
        })
        resultDialog?.show()
    }
}

/**
 * Stateless singleton that releases whichever player finishes, so no listener is allocated per
 * player.
 */
internal object ResultPlayerReleaseListener :
    MediaPlayer.OnCompletionListener {
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        mediaPlayer.release()
    }
}
