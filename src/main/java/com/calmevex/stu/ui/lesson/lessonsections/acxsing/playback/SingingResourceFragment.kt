/*
 * Runs the resource-loading step of a singing lesson inside ACXSingActivity. It shows a loading
 * cover, requests the section detail, tracks download progress, and then hands over to the play
 * screen or the result screen. setupView sets the order of work: it reads the arguments, attaches
 * the view-model observers, then starts the detail request and the cover load. LiveData from the
 * view model fills detailInfo and simpleInfo, and the first dubbing entry of simpleInfo starts the
 * asset download and the lyric parsing. When commandLiveData fires, a headset prompt plays and its
 * completion is merged with the progress stream. Once both complete, the finished flag picks the
 * next fragment.
 */
package com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback

import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import com.github.penfeizhou.animation.apng.APNGDrawable
import com.google.gson.Gson

import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerFragment
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.SingingDetailInfoBean
import com.calmevex.stu.bean.SingingDetailInfoBean.SectionItemMap
import com.calmevex.stu.bean.SingingSimpleInfoBean
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.ACXSingActivity
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.SingingLessonViewModel
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.SingingLessonViewModel.SubtitleItem
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.util.ToastUtils

import app.resources.ids.ResourceIds
import app.config.StoragePaths
import app.inject.viewmodel.ViewModelFactory
import app.update.ApkDownloader
import app.ui.dialog.ConfirmDialog

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable

import java.io.File

import javax.inject.Inject

/**
 * Must be hosted by ACXSingActivity, because several methods cast activity to it without a check.
 */
class SingingResourceFragment : BaseDaggerFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var viewModel: SingingLessonViewModel

    // 当前练习的流程
    private var simpleInfo: SingingSimpleInfoBean? = null
    /**
     * Filled by detailInfoData. buildLocalItemMap and the result branch of the merged stream read
     * it with !!, so they expect it to have arrived by then.
     */
    private var detailInfo: SingingDetailInfoBean? = null

    //必须参数
    private var courseSectionId: Long = 0 // 必须
    private var sectionType: Int = 0


    //MediaPlayer
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set only by finishPlayback. When the merged stream completes, true leads to the play
     * fragment and false to the result fragment.
     */
    private var finished: Boolean = false
    /**
     * When set, the first progress of 100 finishes at once, and the flag is cleared so a later 100
     * takes the full path.
     */
    private var fromDoAgain: Boolean = false

    /**
     * Cold stream: the progressData observer is attached only when playFile subscribes through
     * merge, so the bar does not move before the headset prompt is requested.
     */
    private var progressObservable: Observable<Int>? = null
    private var loadFailed: Boolean = false
    /**
     * Raw dubText of the first dubbing entry, which parseLyrics turns into subtitleText and
     * parsedItems.
     */
    private var content = ""
    private var subtitleText = ""
    private var parsedItems = ArrayList<SubtitleItem>()

    private var loadingCover = ""

    /**
     * Given to convertMp4Audio. It is a different folder from the acxSing folder that prepareAudio
     * and loadImage use for the cover.
     */
    private var cacheDir = StorageUtil.getStorageRoot(LawApplication.instance) + "/acxSinging"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_acx_sing_down_res, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the player and cancels the pending download once the view is gone.
        releasePlayer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be assigned before setupView, which observes it and sends requests through it.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(
            SingingLessonViewModel::class.java
        )
        setupView()
    }

    private fun readArguments() {
        // Each value falls back to 0, false or an empty string when the bundle or the key is
        // missing.
        courseSectionId = arguments?.getLong("courseSectionId", 0) ?: 0
        sectionType = arguments?.getInt("sectionType", 0) ?: 0
        arguments?.getString("level_unit", "")
        arguments?.getLong("courseDetailId", 0)
        fromDoAgain = arguments?.getBoolean("fromBtnDoAgain") ?: false
        loadingCover = arguments?.getString("loadingCover","") ?: ""
    }

    /**
     * 开始学习这个单元, 获取详情
     */
    private fun requestDetail() {
        val param = hashMapOf<String, Any>().apply {
            put("courseSectionId", courseSectionId)
            put("sectionType", sectionType)
        }
        viewModel.startSection(param)
    }

    private fun setupView() {
        (activity as ACXSingActivity).workStatus = 1
        readArguments()
        observeViewModel()
        requestDetail()
        requireView().findViewById<ProgressBar>(ResourceIds.prbSinging).setLayerType(
            View.LAYER_TYPE_SOFTWARE,
            null
        );
        // Loads the cover image named by loadingCover, downloading it first when it is not on
        // disk.
        prepareAudio(loadingCover)
    }

    private fun observeViewModel() {
        viewModel.detailInfoData.observe(viewLifecycleOwner, Observer<SingingDetailInfoBean> { bean ->
            detailInfo = bean
            (activity as ACXSingActivity).singingDetailInfo = bean
        })
        viewModel.simpleInfoData.observe(viewLifecycleOwner, Observer<SingingSimpleInfoBean> { bean ->
            simpleInfo = bean
            (activity as ACXSingActivity).singingSimpleInfo = bean
            // Only the first data entry and its first dubbing video are used. Missing lists show a
            // toast and stop, and a null acoustic or bgm URL stops silently, before any download
            // or parsing.
            if (bean.data == null
                || bean.data.isNullOrEmpty()
                || bean.data[0].dubbingVideoList == null
                || bean.data[0].dubbingVideoList.isNullOrEmpty()) {
                ToastUtils.showDefaultToastSafely(context, "后台数据配置有误")
                return@Observer
            }

            val fileName = bean.data[0].dubbingVideoList[0].acousticVideoUrl
            val animCover = bean.data[0].dubbingVideoList[0].bgmVideoUrl
            if(fileName == null || animCover == null){
                return@Observer
            }
            viewModel.downloadAnimPicAssets(fileName,animCover)

            content = bean.data[0].dubbingVideoList[0].dubText

            parseLyrics()
        })

        progressObservable = Observable.create<Int> { emitter ->
            //监听进度
            viewModel.progressData.observe(viewLifecycleOwner, Observer<Double> { double: Double ->
                onProgress(double, emitter)
            })
        }

        // Any emission, whatever its value, plays the headset prompt, which also starts progress
        // tracking through playFile.
        viewModel.commandLiveData.observe(viewLifecycleOwner, Observer {
            playHeadsetPrompt()
        })

        viewModel.mixFailedData.observe(viewLifecycleOwner, Observer {
            loadFailed = it
            // The dialog is stored on the activity so both buttons can dismiss it. Confirm also
            // leaves through exitWithResult, cancel only closes it, and show is posted to the UI
            // thread.
            if (it) {
                val activity = activity
                activity?.let {
                    activity as ACXSingActivity
                    val mDialog = ConfirmDialog(context, "资源解析失败!",
                        object : ConfirmDialog.ConfirmListener {
                            override fun onConfirm() {
                                activity.dialog?.dismiss()
                                activity.exitWithResult()
                            }

                            override fun onCancel() {
                                activity.dialog?.dismiss()
                            }

                        })
                    activity.dialog = mDialog
                    activity.dialog?.setConfirmText("退出")
                    activity.runOnUiThread { activity.dialog?.show() }
                }

            }
        })
    }

    // 解析歌词
    private fun parseLyrics() {
        // Both outputs are reset first, so a new simpleInfo replaces the lyrics instead of
        // appending to them.
        subtitleText = ""
        parsedItems.clear()
        // Example: "12: hello ," gives index 12 and subtitle "hello ,". A line without ':' throws
        // on item[1] and is skipped. A non-numeric index throws only after its text was appended,
        // so that text reaches subtitleText but not parsedItems. Text after a second ':' is
        // dropped.
        content.split("\n").forEach {
            try {
                // 例：0:我爱北京天安门,
                // [0]:序号 [1]:歌词
                val item = it.split(":")
                val subtitle = if (item[1].isNotEmpty()) item[1].trim() else ""
                subtitleText += subtitle
                val index = item[0].trim().toInt()
                parsedItems.add(SubtitleItem(index, subtitle))
            } catch (e: Exception) {
            }
        }
        (activity as ACXSingActivity).songTitle = subtitleText
        (activity as ACXSingActivity).items.clear()
        (activity as ACXSingActivity).items.addAll(parsedItems)
    }

    private fun playHeadsetPrompt() {
        // Completion of this playback, together with the progress stream, decides the navigation
        // in playFile.
        playFile(File(StoragePaths.basicSoundPath, "client_Singing_Please_Put_On_Your_Headset.mp3"))
    }

    private fun buildLocalItemMap() {
        // sectionItemMap为空时，不要走后面的逻辑
        if (detailInfo!!.data.sectionItemMap == null) return

        val gson = Gson()
        val map = detailInfo!!.data.sectionItemMap
        // The key is the first simple-info index as a string, so index 3 looks up "3". The Gson
        // round trip turns the map value into a SectionItemMap, stored as the only list element.
        // For an absent key Gson writes "null" and reads back null, so later access to that
        // element throws inside onProgress's try.
        val key = simpleInfo!!.data.get(0).index.toString()
        val jsonStr = gson.toJson(map.get(key))
        detailInfo!!.data.localSectionItemMapList = ArrayList<SectionItemMap>()
        detailInfo!!.data.localSectionItemMapList.clear()
        detailInfo!!.data.localSectionItemMapList.add(
            Gson().fromJson(
                jsonStr,
                SectionItemMap::class.java
            )
        )
    }

    /**
     * 加载封面：本地已有对应文件则直接显示，否则下载后显示
     */
    private fun prepareAudio(url: String) {
        val dir = File(StorageUtil.getStorageRoot(LawApplication.instance),"acxSing")
        if(!dir.exists()){
            dir.mkdirs()
        }
        var file = File("")
        // Only the first name from File.list, whose order is not specified, is compared with
        // viewModel.getFileName(url).
        dir.list()?.let {
            if(it.isNotEmpty()){
                file = File(StorageUtil.getStorageRoot(LawApplication.instance) + "/acxSing/" + it[0])
            }
        }
        if(file.exists() && file.name == viewModel.getFileName(url)){
            //说明本地有对应的资源文件
            loadImage(url)
        }else{
            // The cover is shown only when the download reports it finished without a timeout;
            // otherwise nothing is displayed.
            viewModel.downloadWithTimeout(url){ timeout, finish ->
                if(!timeout && finish){
                    loadImage(url)
                }
            }
        }

    }

    private fun loadImage(url:String){
        // The download callback may arrive off the main thread, hence the post; if the activity is
        // gone, nothing loads.
        activity?.runOnUiThread {
            Glide.with(LawApplication.instance)
                .load(StorageUtil.getStorageRoot(LawApplication.instance) + "/acxSing/" + viewModel.getFileName(url))
                .listener(object : RequestListener<Drawable> {
                    // Returning false from both callbacks lets Glide carry on as usual, so a ready
                    // drawable is still set into imageView6.
                    override fun onLoadFailed(glideException: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        if (resource is APNGDrawable) {
                            resource.setLoopLimit(0)
                        }
                        return false
                    }
                })
                .into(requireView().findViewById<ImageView>(ResourceIds.imageView6))
        }
    }

    /**
     * 播放指定路径媒体
     */
    private fun playFile(file: File) {
        val fileObservable = Observable.create<Int> { emitter ->
            if (file.exists()) {
                val path = file.path
                // Only .mp3 files are played. For any other path this source neither emits nor
                // completes, so the merged stream does not complete either.
                if (!path.endsWith(".mp3")) return@create
                val uri = Uri.parse(file.path)
                try {
                    // MediaPlayer.create returns null when the file cannot be prepared. This source
                    // then completes at once.
                    mediaPlayer = MediaPlayer.create(context, uri)
                    // When create returns null the source completes, and start and the listener
                    // below are skipped through the safe calls.
                    if (mediaPlayer == null) emitter.onComplete()
                    mediaPlayer?.start()
                    // The listener releases the player but leaves the field set; releasePlayer's
                    // try block absorbs exceptions from later calls on it.
                    mediaPlayer?.setOnCompletionListener { mediaPlayer ->
                        mediaPlayer.release()
                        emitter.onComplete()
                    }
                } catch (e: Exception) {
                    emitter.onComplete()
                }
            } else {
                emitter.onComplete()
            }
        }

        // 合并两个流，全部完成后才会发射完成
        Observable.merge(
            fileObservable,
            progressObservable
        ).subscribe(object :
            io.reactivex.Observer<Int> {
            override fun onComplete() {
                // A mix failure suppresses navigation, because the failure dialog handles exit
                // instead. A download cancelled as the screen closes also completes, with no
                // activity left.
                if (loadFailed || activity == null) return
                // False here is reached after a successful top-score download, which completes the
                // emitter without finishPlayback. In that case the result fragment gets starsCnt
                // and workStatus 7.
                if (finished) {
                    (activity as ACXSingActivity).showPlayFragment(1)
                    (activity as ACXSingActivity).workStatus = 2
                } else {
                    //跳转结果页面
                    (activity as ACXSingActivity).showResultFragment(
                        detailInfo!!.data.starsCnt,
                        0
                    )
                    (activity as ACXSingActivity).workStatus = 7
                }
            }

            override fun onNext(num: Int) {}

            override fun onError(e: Throwable) {}
            override fun onSubscribe(d: Disposable) {}
        })
    }

    /**
     * 监听进度, 下载完成后根据练习状态下载作品或录音, 否则直接结束
     */
    private fun onProgress(double: Double, emitter: ObservableEmitter<Int>) {
        // A value of 1004.0 is ignored completely, before any bar update.
        if (1004.0 ==
            double
        ) return

        // update progressbar drawing
        if (double in 0.0..100.0) {
            requireView().findViewById<ProgressBar>(ResourceIds.prbSinging).progress =
                double.toInt()
        }
        // Only an exact 100.0 starts the decision. Each branch below ends in finishPlayback,
        // playComposition or playStudentSound, all of which complete the emitter.
        if (double == 100.0) {
            if (fromDoAgain) { // 再次练习时直接结束
                fromDoAgain = false
                finishPlayback(emitter)
                return
            }
            if (null != detailInfo) {
                // If anything in this block throws, the flow is finished as when no answer is
                // available.
                try {
                    // Runs before the status check, so even non-status-2 details pass through it.
                    // An exception from it is also caught below.
                    buildLocalItemMap()
                    //试听
                    if (detailInfo?.data != null
                        && detailInfo?.data!!.status == 2
                    ) {
                        // sectionItemMap为空，结束练习
                        if (detailInfo?.data?.sectionItemMap == null
                            || detailInfo?.data?.sectionItemMap?.isEmpty()!!
                        ) {
                            finishPlayback(emitter)
                            return
                        }
                        // With status 2, the first answer decides: a non-empty compositionVideo
                        // wins over a non-empty studentSoundUrl. With neither, the flow finishes.
                        val answer = detailInfo?.data!!.localSectionItemMapList.get(0).answerList.get(0)
                        if (answer.compositionVideo != null
                            && answer.compositionVideo?.length!! > 0
                        ) {
                            playComposition(emitter)
                            return
                        } else if (answer.studentSoundUrl != null &&
                            answer.studentSoundUrl?.length!! > 0
                        ) {
                            playStudentSound(emitter)
                            return
                        }
                        finishPlayback(emitter)
                        return
                    } else {
                        finishPlayback(emitter)
                        return
                    }
                } catch (e: Exception) {
                    finishPlayback(emitter)
                }
            } else {
                //detail的初始化不完全时
                finishPlayback(emitter)
                return
            }

        }
    }

    /**
     * 结束完整练习: 发送完成信号, 执行音频混合逻辑
     */
    private fun finishPlayback(emitter: ObservableEmitter<Int>) {
        // Set before onComplete, because completing the emitter can complete the merged stream
        // synchronously, and its onComplete reads this flag.
        finished = true
        emitter.onComplete()
        // Mixing starts after completion is signalled, so navigation does not wait for it.
        viewModel.convertMp4Audio(cacheDir)
    }

    /**
     * 下载学生录音
     */
    private fun playStudentSound(emitter: ObservableEmitter<Int>) {
        // The !! holds because onProgress calls this only after checking that studentSoundUrl is
        // non-empty.
        val url = detailInfo?.data!!.localSectionItemMapList.get(0).answerList.get(0).studentSoundUrl
        viewModel.downloadTopScoreAudio(url!!, object : SingingLessonViewModel.DownloadCallback {
            override fun onSuccess() {
                // Success completes without setting finished, so the merged stream ends on the
                // result fragment.
                viewModel.convertMp4Audio(cacheDir)
                emitter.onComplete()
            }

            // A failure finishes the flow through finishPlayback, which leads to the play fragment.
            override fun onFailure() {
                finishPlayback(emitter)
            }
        })
    }

    /**
     * 下载作品视频
     */
    private fun playComposition(emitter: ObservableEmitter<Int>) {
        // The !! holds because onProgress calls this only after checking that compositionVideo is
        // non-empty.
        val url = detailInfo?.data!!.localSectionItemMapList.get(0).answerList.get(0).compositionVideo

        viewModel.downloadTopScoreVideo(url!!, object : SingingLessonViewModel.DownloadCallback {
            override fun onSuccess() {
                // Like playStudentSound, success completes without setting finished, which leads
                // to the result fragment.
                viewModel.convertMp4Audio(cacheDir)
                emitter.onComplete()
            }

            override fun onFailure() {
                finishPlayback(emitter)
            }
        })
    }

    /**
     * 释放播放器资源
     */
    fun releasePlayer() {
        // 终断下载的请求
        ApkDownloader.currentCall?.cancel()
        // Each call can throw if the player was already released by its completion listener or
        // never prepared; the catch keeps teardown going to dismissLoading.
        try {
            mediaPlayer?.pause()
            mediaPlayer?.stop()
            mediaPlayer?.release()
        } catch (e: Exception) {
        }
        dismissLoading()

    }
}
