/*
 * Shows the download-progress screen of a singing section and, once the resources are ready,
 * decides whether SingingTabletActivity moves to the play fragment or the result fragment. After
 * the view is created it reads the section arguments, registers observers on SingingViewModel and
 * requests the section detail. The simple info starts the animation download and the lyric
 * parsing. A headset prompt command plays an mp3 merged with progressStream, and navigation
 * happens only when both complete. handleProgress reacts at 100 percent by finishing at once or by
 * first downloading a top-score video or audio.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.compose

import android.app.Activity
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerFragment
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.SingingDetailInfoBean
import com.calmevex.stu.bean.SingingSimpleInfoBean
import com.calmevex.stu.ui.lesson.lessonsections.singing.SingingTabletActivity
import com.calmevex.stu.ui.lesson.lessonsections.singing.SingingViewModel
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.util.ToastUtils
import app.config.StoragePaths
import app.inject.viewmodel.ViewModelFactory
import app.update.ApkDownloader
import app.ui.dialog.ConfirmDialog
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_sing_down_res.*
import java.io.File
import javax.inject.Inject

class SingingPracticeFragment : BaseDaggerFragment() {
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var viewModel: SingingViewModel
    private var simpleInfo: SingingSimpleInfoBean? = null
    private var detailInfo: SingingDetailInfoBean? = null
    private var sectionId: Long = 0
    private var sectionType: Int = 0
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set only by markFinished and read in playAudioFile's onComplete to pick the play fragment
     * over the result fragment.
     */
    private var finished: Boolean = false
    private var fromRetry: Boolean = false
    /**
     * Lazy: its create block, and so the progress observer, runs only when playAudioFile
     * subscribes through merge, so it must be assigned by observeViewModel before any
     * playAudioFile call.
     */
    private var progressStream: Observable<Int>? = null

    //资源是否解析失败
    private var resourceError: Boolean = false

    private var lyricsText = ""
    private var subtitles = ""
    /**
     * Reused across parses; parseLyrics clears it before refilling, then copies it into the
     * activity's itemList.
     */
    private val lyricLines = arrayListOf<SingingViewModel.Zimu>()

    /**
     * Computed once at construction; passed to extractUserAudio on every finishing path.
     */
    private val singingDir = StorageUtil.getStorageRoot(LawApplication.instance) + "/singing"

    private fun readArguments() {
        // Missing arguments fall back to 0 or false, so loadSectionDetail then sends id 0 and type
        // 0.
        sectionId = arguments?.getLong("courseSectionId", 0) ?: 0
        sectionType = arguments?.getInt("sectionType", 0) ?: 0
        val levelUnit = arguments?.getString("level_unit", "")
        val courseDetailId = arguments?.getLong("courseDetailId", 0)
        fromRetry = arguments?.getBoolean("fromBtnDoAgain") ?: false
    }

    private fun loadSectionDetail() {
        val params = HashMap<String, Any>()
        params["courseSectionId"] = sectionId
        params["sectionType"] = sectionType
        viewModel.loadSingingDetail(params)
    }

    /**
     * readArguments must run before loadSectionDetail because the request parameters come from
     * sectionId and sectionType; observers are attached before the request is sent.
     */
    private fun initSection() {
        val singingTabletActivity = activity as SingingTabletActivity
        singingTabletActivity.workState = 1
        readArguments()
        observeViewModel()
        loadSectionDetail()
    }

    private fun observeViewModel() {
        viewModel.detailInfo.observe(viewLifecycleOwner, Observer {
            detailInfo = it

            val singingTabletActivity = activity as SingingTabletActivity
            singingTabletActivity.detailInfo = it
        })
        viewModel.simpleInfo.observe(viewLifecycleOwner, Observer {
            simpleInfo = it
            val singingTabletActivity = activity as SingingTabletActivity
            singingTabletActivity.setSimpleInfo(it)

            //下载动画资源
            if (it.data == null || it.data.isEmpty() || it.data[0].dubbingVideoList == null || it.data[0].dubbingVideoList.isEmpty()) {
                ToastUtils.showDefaultToastSafely(context, "后台数据配置有误")
                return@Observer
            }
            // If either URL is null the observer returns before the lyrics are parsed, so the
            // activity keeps its earlier resultTag and itemList.
            val acousticVideoUrl = it.data[0].dubbingVideoList[0].acousticVideoUrl
                    ?: return@Observer
            val bgmVideoUrl = it.data[0].dubbingVideoList[0].bgmVideoUrl
                    ?: return@Observer
            viewModel.downloadAnimAssets(acousticVideoUrl, bgmVideoUrl)

            lyricsText = it.data[0].dubbingVideoList[0].dubText
            parseLyrics()
        })

        // Each subscription adds another progress observer bound to the view lifecycle, feeding
        // every value to handleProgress with this emitter.
        progressStream = Observable.create { e: ObservableEmitter<Int> ->
            viewModel.progress.observe(viewLifecycleOwner, Observer<Double> {
                handleProgress(it, e)
            })
        }

        viewModel.command.observe(viewLifecycleOwner, Observer {
            playHeadsetPrompt()
        })

        viewModel.mergeFailed.observe(viewLifecycleOwner, Observer {
            // Stored for every value, including false, because playAudioFile's onComplete checks
            // it to suppress navigation.
            resourceError = it
            if (!it) {
                return@Observer
            }
            val act: Activity
            act = activity ?: return@Observer
            val singingTabletActivity = act as SingingTabletActivity
            // The dialog is kept on the activity so both listeners can dismiss it; confirming also
            // leaves the section, cancelling only closes the dialog.
            singingTabletActivity.exitDialog = ConfirmDialog(context, "资源解析失败!", object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    singingTabletActivity.exitDialog?.dismiss()
                    singingTabletActivity.exitToPrevious()
                }

                override fun onCancel() {
                    singingTabletActivity.exitDialog?.dismiss()
                }

            })
            singingTabletActivity.exitDialog?.setCancelText("退出")
            // Shown through runOnUiThread so the dialog is not touched off the main thread.
            act.runOnUiThread {
                singingTabletActivity.exitDialog?.show()
            }
        })
    }

    private fun playHeadsetPrompt() {
        val file = File(StoragePaths.basicSoundPath, "client_Singing_Please_Put_On_Your_Headset.mp3")
        playAudioFile(file)
    }

    /**
     * Each line is split on ':'; for "3: la la" the tag is 3 and the content "la la". A line with
     * no colon fails at info[1] and is skipped. A non-numeric tag fails after its content was
     * already added to subtitles, so subtitles can hold text that lyricLines lacks. Only the
     * segment after the first colon is kept, and contents are joined with no separator.
     */
    private fun parseLyrics() {
        subtitles = ""
        lyricLines.clear()
        lyricsText.split("\n").forEach {
            try {
                val info = it.split(":")
                val content = if (info[1].isNotEmpty()) info[1].trim() else ""
                subtitles += content
                val tag = info[0].trim().toInt()
                lyricLines.add(SingingViewModel.Zimu(tag, content))
            } catch (e: Exception) {
            }
        }
        val singingTabletActivity = activity as SingingTabletActivity
        singingTabletActivity.resultTag = subtitles
        singingTabletActivity.itemList.clear()
        singingTabletActivity.itemList.addAll(lyricLines)
    }

    //构造单个sectionItem数据
    private fun buildLocalSectionItems() {
        // Keys the map by the first simple-info item's index as a string, so index 2 reads entry
        // "2".
        if (detailInfo!!.data.sectionItemMap == null) return
        val dataStr = detailInfo!!.data.sectionItemMap
        val subStr = dataStr.get(simpleInfo!!.data[0].index.toString())
        // Converts the map entry to SectionItemMap through a JSON round trip and stores it as the
        // only list element; null detailInfo or simpleInfo throws here, which handleProgress
        // catches.
        val localSectionItemData = Gson().toJson(subStr)
        detailInfo!!.data.localSectionItemMapList = ArrayList()
        detailInfo!!.data.localSectionItemMapList.clear()
        detailInfo!!.data.localSectionItemMapList.add(Gson().fromJson(localSectionItemData, SingingDetailInfoBean.SectionItemMap::class.java))
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val itemView = inflater.inflate(R.layout.fragment_sing_down_res, container, false)
        return itemView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops playback and cancels the current download when the view goes away.
        releasePlayer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val coverPath = arguments?.getString("cover_path")
        if (!coverPath.isNullOrEmpty()) {
            val ivCover: ImageView = view.findViewById(R.id.imageView6)
            Glide.with(this).load(coverPath).into(ivCover)
        }

        // The view model must exist before initSection, since every observer and request uses it.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SingingViewModel::class.java)
        initSection()
    }

    /**
     * finished is set before onComplete so that, if the audio source has already completed, the
     * merged subscriber sees it as true when it runs.
     */
    private fun markFinished(e: ObservableEmitter<Int>) {
        finished = true
        e.onComplete()
        viewModel.extractUserAudio(singingDir)
    }


    fun releasePlayer() {
        // Exceptions are swallowed, which covers a player already released by the completion
        // listener in playAudioFile.
        ApkDownloader.currentCall?.cancel()
        try {
            mediaPlayer?.pause()
            mediaPlayer?.stop()
            mediaPlayer?.release()
        } catch (e: Exception) {
        }
    }

    private fun playComposition(e: ObservableEmitter<Int>) {
        // Reads the same first answer that handleProgress checked, so buildLocalSectionItems must
        // have run first.
        val vUrl = detailInfo!!.data.localSectionItemMapList[0].answerList[0].compositionVideo
        viewModel.downloadTopScoreVideo(vUrl, object : SingingViewModel.OnResultListener {
            override fun onSuccess() {
                viewModel.extractUserAudio(singingDir)
                e.onComplete()
            }

            override fun onFailure() {
                // Failure finishes the stream through markFinished, which leads to the play fragment.
                markFinished(e)
            }
        })
    }

    /**
     * Mirrors playComposition for the student audio: success completes without setting finished,
     * failure goes through markFinished.
     */
    private fun playStudentSound(e: ObservableEmitter<Int>) {
        val aUrl = detailInfo!!.data.localSectionItemMapList[0].answerList[0].studentSoundUrl
        viewModel.downloadTopScoreAudio(aUrl, object : SingingViewModel.OnResultListener {
            override fun onSuccess() {
                viewModel.extractUserAudio(singingDir)
                e.onComplete()
            }

            override fun onFailure() {
                markFinished(e)
            }
        })
    }

    private fun handleProgress(percent: Double, e: ObservableEmitter<Int>) {
        // A value of 1004.0 is ignored before any other check, so it neither moves the bar nor
        // finishes the stream.
        if (1004.0 == percent) return
        // Only 0 to 100 updates the bar; the decision below needs exactly 100.0, so a final value
        // of 99.9 never finishes the stream.
        if (percent in 0.0..100.0) {
            prbSinging.progress = percent.toInt()
        }
        if (percent == 100.0) {
            //若重答，直接结束
            if (fromRetry) {
                // Cleared before finishing so that a later 100 takes the normal path.
                fromRetry = false
                markFinished(e)
                return
            }
            //非重答
            if (detailInfo == null) {
                markFinished(e)
                return
            }
            // Any exception here, for example an empty answerList, finishes the stream through
            // markFinished.
            try {
                buildLocalSectionItems()
                if (detailInfo!!.data.sectionItemMap == null || detailInfo!!.data.sectionItemMap.isEmpty()) {
                    markFinished(e)
                    return
                }
                val status = detailInfo!!.data.status
                // Any status other than 2 finishes without downloading a top-score file.
                if (status != 2) {
                    markFinished(e)
                    return
                }
                val answer = detailInfo!!.data.localSectionItemMapList[0].answerList[0]
                val vUrl = answer.compositionVideo
                // The video is preferred; the student audio is tried only when the video URL is
                // null or empty, and with neither the stream finishes.
                if (vUrl != null && vUrl.isNotEmpty()) {
                    playComposition(e)
                } else {
                    val aUrl = answer.studentSoundUrl
                    if (aUrl != null && aUrl.isNotEmpty()) {
                        playStudentSound(e)
                    } else {
                        markFinished(e)
                    }
                }
            } catch (ex: Exception) {
                markFinished(e)
            }
        }
    }

    private fun playAudioFile(file: File) {
        val source = Observable.create { e: ObservableEmitter<Int> ->
            if (file.exists() && file.path.endsWith(".mp3")) {
                val uri = Uri.parse(file.path)
                try {
                    mediaPlayer = MediaPlayer.create(context, uri)
                    // MediaPlayer.create returns null when the file cannot be prepared; completing
                    // here keeps the merge from waiting forever.
                    if (mediaPlayer == null) e.onComplete()
                    mediaPlayer?.start()
                    mediaPlayer?.setOnCompletionListener { player ->
                        player.release()
                        e.onComplete()
                    }
                } catch (ex: Exception) {
                    e.onComplete()
                }
            } else {
                e.onComplete()
            }
        }


        // merge completes only after both the audio and progressStream have completed, so
        // navigation waits for the prompt to end and for the progress decision.
        Observable.merge(source, progressStream).subscribe(object : io.reactivex.Observer<Int> {
            override fun onSubscribe(d: Disposable) {
            }

            // Neither source emits items; only completion matters.
            override fun onNext(t: Int) {}

            // finished is set only by markFinished, which leads to the play fragment. Completion
            // after a top-score download leaves it false and leads to the result fragment instead.
            // A download cancelled as the screen closes also completes, with no activity left.
            override fun onComplete() {
                // A resource-parsing failure leaves the exit dialog as the only way forward, so no
                // fragment is shown.
                if (resourceError || activity == null) return
                //其他状态跳转
                if (finished) {
                    val singingTabletActivity = activity as SingingTabletActivity
                    singingTabletActivity.showPlayFragment(1)
                    singingTabletActivity.workState = 2
                } else {
                    //其他状态跳转
                    val singingTabletActivity = activity as SingingTabletActivity
                    // Reaching here requires detailInfo, which the top-score paths that complete
                    // without markFinished have already used.
                    singingTabletActivity.showResultFragment(detailInfo!!.data.starsCnt, 0)
                    singingTabletActivity.workState = 7
                }
            }

            override fun onError(e: Throwable) {
            }
        })
    }

}
