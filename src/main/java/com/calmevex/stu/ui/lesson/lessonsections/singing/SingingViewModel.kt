/*
 * Runs a singing lesson screen. It turns the results of five request objects into LiveData,
 * downloads the assets and videos into local storage, moves the lyric lines forward, and builds a
 * final video from the student's recording. The asset download is a chain: the animation zip is
 * downloaded and unzipped, then yousheng.mp4 is downloaded, then wusheng.mp4. All three report
 * into one progress LiveData over ranges that follow one another. Building the video goes through
 * nested callbacks in order: PCM conversion, mixing, AAC encoding and muxing. A timer and a lock
 * make sure a timeout error and a completion are never both reported. composeVideo mixes
 * mp4Audio.pcm, which extractUserAudio writes, so extraction must finish first.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing

import android.content.Context
import android.media.AudioManager
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import app.ui.dialog.ConfirmDialog
import app.update.ApkDownloader
import app.update.ApkDownloader.DownloadListener
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.BaseBean
import com.calmevex.stu.bean.FinishSingSectionResultBean
import com.calmevex.stu.bean.SaveSingSectionBean
import com.calmevex.stu.bean.SingingDetailInfoBean
import com.calmevex.stu.bean.SingingSimpleInfoBean
import com.calmevex.stu.data.requestparam.FinishSectionParam
import com.calmevex.stu.result.AResult
import com.calmevex.stu.ui.lesson.lessonsections.singing.request.FinishSingSectionRequest
import com.calmevex.stu.ui.lesson.lessonsections.singing.request.SaveSingSectionRequest
import com.calmevex.stu.ui.lesson.lessonsections.singing.request.SingingSectionDetailRequest
import com.calmevex.stu.ui.lesson.lessonsections.singing.request.SingingSectionInfoRequest
import com.calmevex.stu.ui.lesson.lessonsections.singing.request.SingingSimpleInfoRequest
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.util.audio.Mp4AudioExtractor
import com.calmevex.stu.util.PcmConverter
import com.calmevex.stu.util.audio.common.callback.ProgressCallback
import com.calmevex.stu.util.audio.merge.AudioMerger
import com.calmevex.stu.util.audio.encode.AacEncoder
import com.calmevex.stu.widget.LrcContainer
import java.io.File
import java.io.Serializable
import java.util.Timer
import java.util.TimerTask

/**
 * Each request passed to the constructor exposes a liveData that the init block subscribes to. The
 * load, save and finish methods only start a request, and their results arrive later through those
 * sources.
 */
class SingingViewModel(private val loadSingSimpleInfoUseCase: SingingSimpleInfoRequest,
                       private val loadSingDetailInfoUseCase: SingingSectionInfoRequest,
                       private val loadSingDetailInfoAfterUseCase: SingingSectionDetailRequest,
                       private val saveSingSectionUseCase: SaveSingSectionRequest,
                       private val finishSingSectionUseCase: FinishSingSectionRequest
)
    :ViewModel() {
    //progress取值：0~20为动画资源下载，20~60为有声视频下载，60~100为无声视频下载，下载失败为1004
    val progress = MediatorLiveData<Double>()
    /**
     * Only "playMusicList" is posted from this class, at most once while isPlaybackAllowed stays
     * true.
     */
    val command = MediatorLiveData<String>()
    val simpleInfo = MediatorLiveData<SingingSimpleInfoBean>()
    /**
     * Gets section info only while isFirstLoad is true. Once it is false, the same request's
     * results go to detailInfoAfter instead.
     */
    val detailInfo = MediatorLiveData<SingingDetailInfoBean>()
    /**
     * Fed by two sources: the after-detail request, and the section-info request once isFirstLoad
     * is false.
     */
    val detailInfoAfter = MediatorLiveData<SingingDetailInfoBean>()
    val saveResult = MediatorLiveData<BaseBean>()
    val finishResult = MediatorLiveData<FinishSingSectionResultBean>()

    /**
     * Holds the most recent headset dialog. An ON_DESTROY observer sets it back to null, but only
     * if it still refers to the dialog that observer was given.
     */
    var dialog: ConfirmDialog?= null
        private set
    var isPlaybackAllowed = true        //下载进度超过8时发出一次playMusicList命令，发出后置为false
    var isFirstLoad = true              //是否是进入界面重新加载
        private set
    /**
     * Posted only as true, and only when audio extraction fails. A successful extraction posts
     * nothing.
     */
    val mergeFailed = MediatorLiveData<Boolean>()
    var composeTimer = Timer()      //音视频合成的40秒超时定时
        private set

    /**
     * Cancelling the timer here keeps a pending 40-second timeout from calling composeListener
     * after the view model is gone.
     */
    override fun onCleared() {
        composeTimer.cancel()
        super.onCleared()
    }

    fun loadDetailAfter(params: HashMap<String, Any>) {
        // Setting this to false also sends any later result from the first section-info request to
        // detailInfoAfter, not only the result of this call.
        isFirstLoad = false
        loadSingDetailInfoAfterUseCase.loadSectionDetail(params)
    }

    /**
     * Deletes any old TopScore.mp4 before downloading. The listener hears only the final outcome,
     * and progress updates are dropped.
     */
    fun downloadTopScoreVideo(topScoreVideoUrl: String, listener: OnResultListener) {
        val rootDir = StorageUtil.getStorageRoot(LawApplication.instance)+"/singing/video"
        val rootFile = File(rootDir)
        if (!rootFile.exists()) {
            rootFile.mkdirs()
        }
        val file = File("${rootFile.path}/TopScore.mp4")

        if (file.exists()) {
            file.delete()
        }

        ApkDownloader.downloadWithProgress(topScoreVideoUrl,file.path,object :DownloadListener{
            override fun onFinish(success: Boolean, file: File?) {
                if (success) {
                    listener.onSuccess()
                } else listener.onFailure()
            }

            override fun onProgress(progress: Int) {
            }

            override fun onSuccess() {
            }

        })
    }

    fun saveSection(saveSingSectionBean: SaveSingSectionBean) {
        saveSingSectionUseCase.saveSection(saveSingSectionBean)
    }

    fun finishSection(courseSectionId: Int) {
        finishSingSectionUseCase.finishSection(FinishSectionParam(courseSectionId))
    }

    fun loadSingingDetail(
        params: HashMap<String, Any>
    ) {
        isFirstLoad = true
        // Throws if the key is missing or its value is not a Long, for example an Int.
        val courseSectionId = params.get("courseSectionId") as Long
        loadSingSimpleInfoUseCase.loadSimpleInfo(courseSectionId)
        loadSingDetailInfoUseCase.loadSectionInfo(params)
    }

    /**
     * Works like downloadTopScoreVideo but writes TopScore.mp3 into the same video directory.
     */
    fun downloadTopScoreAudio(topScoreAudioUrl: String,listener: OnResultListener) {
        val rootDir = StorageUtil.getStorageRoot(LawApplication.instance)+"/singing/video"
        val rootFile = File(rootDir)
        if (!rootFile.exists()) {
            rootFile.mkdirs()
        }
        val file = File("${rootFile.path}/TopScore.mp3")

        if (file.exists()) {
            file.delete()
        }

        ApkDownloader.downloadWithProgress(topScoreAudioUrl,file.path,object :DownloadListener{
            override fun onFinish(success: Boolean, file: File?) {
                if (success) {
                    listener.onSuccess()
                } else listener.onFailure()
            }

            override fun onProgress(progress: Int) {
            }

            override fun onSuccess() {
            }

        })
    }

    /**
     * Each top-score download calls exactly one of these methods, chosen by the success flag in
     * onFinish.
     */
    interface OnResultListener{
        fun onSuccess()
        fun onFailure()
    }

    /**
     * Second stage of the download chain. It runs only after the animation zip has been unzipped,
     * and it starts the third stage only if it succeeds.
     */
    private fun downloadYousheng(teacherMp4Url: String, studentUrl: String) {
        val rootDir = StorageUtil.getStorageRoot(LawApplication.instance)+"/singing/video"
        val rootFile = File(rootDir)
        if (!rootFile.exists()) {
            rootFile.mkdirs()
        }
        val file = File("${rootFile.path}/yousheng.mp4")

        if (file.exists()) {
            file.delete()
        }

        ApkDownloader.downloadWithProgress(teacherMp4Url,file.path,object :DownloadListener {
            override fun onFinish(success: Boolean, file: File?) {
                if (success){
                    // The silent video starts downloading only after this one has finished, so the
                    // two never download at the same time.
                    downloadWusheng(studentUrl)
                } else {
                    progress.postValue(1004.0)
                }
            }

            override fun onProgress(progress: Int) {
                // Maps download percent 0..100 onto 20..60. For example, 50 / 2.5 = 20, which
                // gives 40.0.
                this@SingingViewModel.progress.postValue(20.0 + progress / 2.5)
            }

            override fun onSuccess() {
            }

        })
    }

    /**
     * Start of the download chain. The directory is emptied and created again each time, so old
     * animation frames are never mixed with new ones.
     */
    fun downloadAnimAssets(teacherMp4Url: String, studentUrl: String) {
        val rootDir = StorageUtil.getStorageRoot(LawApplication.instance)+"/singing/animPic"
        val rootFile = File(rootDir)
        if (!rootFile.exists()) {
            rootFile.mkdirs()
        } else {
            rootFile.deleteRecursively()
            rootFile.mkdirs()
        }

        val url = "https://cdn.example/client_resource/SingingAssets.zip"

        ApkDownloader.downloadWithProgress(url,rootFile.path+"/animPic.zip",object :DownloadListener {
            override fun onFinish(success: Boolean, file: File?) {
                if (success) {
                    // Assumes the downloader passes a non-null file when it reports success. If it
                    // does not, this line throws.
                    StorageUtil.unzip(file!!.path,rootFile.path,object : StorageUtil.UnzipCallback{
                        override fun onUnzipDone() {
                            downloadYousheng(teacherMp4Url, studentUrl)
                        }
                    })

                } else {
                    progress.postValue(1004.0)
                }
            }

            override fun onProgress(percent: Int) {
                // The first time the percent goes above 8 (for example at 9), the view is told to
                // start music. After that the flag blocks any repeat.
                if (percent > 8 && isPlaybackAllowed) {
                    isPlaybackAllowed = false
                    command.postValue("playMusicList")
                }
                // Maps 0..100 onto 0..20. For example, 45 / 5.0 = 9.0.
                progress.postValue(percent/5.0)
            }

            override fun onSuccess() {
            }

        })
    }

    /**
     * Skips extraction if mp4Audio.pcm already exists, so an earlier result is reused. Otherwise
     * it extracts from wusheng.mp4 on a new thread.
     */
    fun extractUserAudio(rootDir: String) {
        val file = File("$rootDir/video/mp4Audio.pcm")
        if (!file.exists()) {
            Thread{
                if (!Mp4AudioExtractor.extractAudio(rootDir+"/video/wusheng.mp4",rootDir+"/video/mp4Audio.mp3",rootDir+"/video/mp4Audio.pcm")) {
                    mergeFailed.postValue(true)
                }
            }.start()
        }
    }


    /**
     * An entry with empty or blank content marks a gap between sung lines. lrcFirst shows the
     * current or coming line and runs its timed animation, and lrcSecond previews the line after
     * it.
     */
    fun updateLyrics(index: Int, currentTime: Long, zimuList: List<Zimu>, lrcFirst: LrcContainer, lrcSecond: LrcContainer) {
        if (index >= zimuList.size) return
        // A blank last entry means the song has ended. Both displays are left as they are.
        if (zimuList[index].content.trim().isEmpty() && index == zimuList.size - 1) { //歌曲结束

        }else if (zimuList[index].content.trim().isEmpty() && index < zimuList.size - 2) {  //歌词为空
            // A gap with at least two entries after it: lrcFirst previews the next line without
            // starting it. Example: with size 5 and index 1, lrcFirst gets entry 2, and lrcSecond
            // gets entry 4 if entry 3 is blank, otherwise entry 3.
            lrcFirst.setText(zimuList[index + 1].content)
            if (zimuList[index + 2].content.trim().isEmpty()) {
                if (index + 3 < zimuList.size) {
                    lrcSecond.setText(zimuList[index + 3].content)
                } else lrcSecond.setText("")
            } else lrcSecond.setText(zimuList[index + 2].content)
        }else if (zimuList[index].content.trim().isEmpty() && index < zimuList.size - 1) {
            // A gap just before the last entry: only one line remains, so lrcSecond is cleared.
            lrcFirst.setText(zimuList[index + 1].content)
            lrcSecond.setText("")
        } else if (zimuList[index].content.trim().isNotEmpty() && index < zimuList.size - 1){
            // A non-blank line that is not the last: lrcSecond skips one gap entry to show the
            // next real line, or is cleared if the list ends.
            if (zimuList[index + 1].content.trim().isEmpty()) {                //与下一行歌词间有间隔
                if (index + 2 < zimuList.size) {
                    lrcSecond.setText(zimuList[index + 2].content)
                } else lrcSecond.setText("")
            } else lrcSecond.setText(zimuList[index + 1].content)
            // The check against curIndex means that calling this repeatedly while the same line
            // plays does not restart its animation. The animation starts only when the index
            // changes.
            if (lrcFirst.curIndex != index) {
                lrcFirst.setText(zimuList[index].content)
                lrcFirst.curIndex = index
                lrcFirst.setTotalTime(zimuList[index].duration.toLong())
                lrcFirst.start()
            }
        } else if (zimuList[index].content.trim().isNotEmpty() && index < zimuList.size) {
            // A non-blank final line: nothing comes after it, so lrcSecond is cleared.
            lrcSecond.setText("")
            if (lrcFirst.curIndex != index) {
                lrcFirst.setText(zimuList[index].content)
                lrcFirst.curIndex = index
                lrcFirst.setTotalTime(zimuList[index].duration.toLong())
                lrcFirst.start()
            }
        }
    }

    /**
     * Returns true when a wired headset is connected. Otherwise it shows a dialog and returns
     * false. Both dialog buttons only dismiss it.
     */
    fun ensureWiredHeadset(context: Context) :Boolean{
        val am = LawApplication.instance.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (!am.isWiredHeadsetOn) {
            dialog = ConfirmDialog(context,
                "小朋友，歌曲配音过程中请佩\n戴耳机，可以让你的作品更\n清晰哦~",
                object : ConfirmDialog.ConfirmListener{
                    override fun onConfirm() {
                        dialog?.dismiss()
                    }

                    override fun onCancel() {
                        dialog?.dismiss()
                    }
                })
            dialog?.setSingleButtonText("确定")
            dialog?.show()
            // Kept locally so that an observer for an older dialog never clears a newer dialog
            // stored in the field.
            val shown = dialog
            (context as? LifecycleOwner)?.lifecycle?.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        shown?.dismiss()
                        if (dialog === shown) dialog = null
                    }
                }
            })
            return false
        }
        return true
    }

    /**
     * Reports (progress, isError) as follows: 0..50 during conversion, 60 after mixing, 70 after
     * encoding, 100 after muxing. Failures are reported as (0, true).
     */
    fun composeVideo(context: Context, rootDir: String, duration: Long, user: String?, composeListener: (progress: Int,isError: Boolean) -> Unit) {
        Log.d("mlxcs","视频合成开始")
        var isError = false
        var isFinished = false
        val lock = Any()
        // Cancels any earlier call's timer, so an old timeout cannot report an error against this
        // run.
        composeTimer.cancel()
        val timer = Timer()
        composeTimer = timer
        timer.schedule(object : TimerTask() {
            override fun run() {
                // The lock makes this check and set atomic with the completion block. If the
                // timeout wins, an error is reported and the later 100 is suppressed. If
                // completion wins, isFinished blocks the error.
                synchronized(lock) {
                    if (!isFinished)  composeListener.invoke(0,true)
                    isError = true
                }
                timer.cancel()
            }
        }, 40000)
        // The duration is converted from milliseconds to whole seconds. For example, 95500 becomes
        // 95.
        PcmConverter.getInstance().convert(user,rootDir+"/video/user.pcm",0,(duration / 1000).toInt(),object : ProgressCallback {
            override fun onProgress(progress: Int) {
                // Scales conversion progress into the first half of the range. For example, 37
                // becomes 18.5, which truncates to 18.
                if (!isError) composeListener.invoke((progress * 1.0 / 100 * 50).toInt(),false)
            }

            override fun onFinish() {
                val mp4PcmFile = File("$rootDir/video/mp4Audio.pcm")
                val usePcmFile = File("$rootDir/video/user.pcm")
                AudioMerger.mixFiles(arrayOf(mp4PcmFile,usePcmFile),rootDir+"/video/composeAudio.pcm",object :AudioMerger.MixListener{
                    override fun onMixDone() {
                        // user.pcm is deleted once mixing is done, whether or not the mix produced
                        // output.
                        if(usePcmFile.exists()) usePcmFile.delete()
                        // onMixDone carries no status, so whether the output file exists is taken
                        // as the sign that mixing succeeded.
                        if (File("$rootDir/video/composeAudio.pcm").exists()) {
                            if (!isError) composeListener.invoke(60,false)

                            // Encoding and muxing run on a new thread.
                            Thread{
                                AacEncoder.encodePcmToAac(File(rootDir+"/video/composeAudio.pcm"),File(rootDir+"/video/composeAudio.aac"),object : AacEncoder.EncodeListener{
                                    override fun onEncodeDone() {
                                        if (!isError) composeListener.invoke(70,false)
                                        // The mixed PCM is deleted once the AAC exists. Only
                                        // composeAudio.aac goes on to muxing.
                                        File(rootDir+"/video/composeAudio.pcm").delete()
                                        // Combines the silent student video with the mixed AAC
                                        // track into finalResult.mp4.
                                        AudioMerger.mergeTracks(context,File(rootDir+"/video/wusheng.mp4"),File(rootDir+"/video/composeAudio.aac"),rootDir+"/video/finalResult.mp4",object : AudioMerger.MuxListener{
                                            override fun onMergeDone() {
                                                Log.d("mlxcs","视频合成成功")
                                                synchronized(lock) {
                                                    isFinished = true
                                                    if (!isError) composeListener.invoke(100,false)
                                                }
                                                timer.cancel()
                                            }
                                        })
                                    }
                                })
                            }.start()
                        }else {
                            composeListener.invoke(0,true)
                            timer.cancel()
                        }
                    }
                })
            }

            // A conversion failure reports an error at once and stops the timeout.
            override fun onError() {
                composeListener.invoke(0,true)
                timer.cancel()
            }
        })
    }



    /**
     * Last stage of the download chain. Success posts nothing extra, so progress reaching 100 is
     * the only sign the chain is complete.
     */
    private fun downloadWusheng(studentUrl: String) {
        val rootDir = StorageUtil.getStorageRoot(LawApplication.instance)+"/singing/video"
        val rootFile = File(rootDir)
        if (!rootFile.exists()) {
            rootFile.mkdirs()
        }
        val file = File("${rootFile.path}/wusheng.mp4")

        if (file.exists()) {
            file.delete()
        }

        ApkDownloader.downloadWithProgress(studentUrl,file.path,object : DownloadListener {
            override fun onFinish(success: Boolean, file: File?) {
                if (!success){
                    progress.postValue(1004.0)
                }
            }

            override fun onProgress(progress: Int) {
                // Maps 0..100 onto 60..100. For example, 100 / 2.5 = 40, which gives 100.0.
                this@SingingViewModel.progress.postValue(60.0 + progress / 2.5)
            }

            override fun onSuccess() {
            }

        })
    }



    init {                              //将各请求的结果转发到对应的LiveData
        // Error and Loading results are ignored, so a failed request leaves the LiveData unchanged
        // and no failure is signalled.
        finishResult.addSource(finishSingSectionUseCase.liveData) {
            when (it) {
                is AResult.Success -> {
                    finishResult.postValue(it.data)
                }
                is AResult.Error -> {

                }
                is AResult.Loading -> {}
            }
        }
        saveResult.addSource(saveSingSectionUseCase.liveData) {
            when (it) {
                is AResult.Success -> {
                    saveResult.postValue(it.data)
                }
                is AResult.Error -> {

                }
                is AResult.Loading -> {}
            }
        }
        detailInfo.addSource(loadSingDetailInfoUseCase.liveData) {
            when (it) {
                is AResult.Success -> {
                    // isFirstLoad is read when the result arrives, not when the request was made.
                    // Its value at that moment decides which LiveData gets the data.
                    if (isFirstLoad) detailInfo.postValue(it.data) else detailInfoAfter.postValue(it.data)
                }
                is AResult.Error -> {

                }
                is AResult.Loading -> {}
            }
        }
        detailInfoAfter.addSource(loadSingDetailInfoAfterUseCase.liveData) {
                when (it) {
                    is AResult.Success -> {
                        detailInfoAfter.postValue(it.data)
                    }
                    is AResult.Error -> {

                    }
                    is AResult.Loading -> {}
                }
        }
        simpleInfo.addSource(loadSingSimpleInfoUseCase.liveData) {
            when (it) {
                is AResult.Success -> {
                    simpleInfo.postValue(it.data)
                }
                is AResult.Error -> {

                }
                is AResult.Loading -> {}
            }
        }
    }

    //一行歌词：duration为时长，content为歌词内容
    data class Zimu(val duration: Int, val content: String) : Serializable
}
