/*
 * Loads a singing lesson section's info, downloads its assets and assembles the pupil's recording
 * into a final video. Five request use cases publish AResult values, and the init block forwards
 * each Success payload into a LiveData the screen observes. Downloads run as a chain of callbacks
 * that report one shared 0–100 progress in progressData: asset zip, then two videos. After that,
 * convertMp4Audio and composeVideo work on fixed file names under a video folder: extracting PCM,
 * mixing it with the recording, encoding AAC and muxing it back into an MP4. composeTimer and the
 * per-call lock guard the composition against a 40-second timeout.
 */
package com.calmevex.stu.ui.lesson.lessonsections.acxsing

import android.content.Context
import android.media.AudioManager
import android.util.Log
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.BaseBean
import com.calmevex.stu.bean.FinishSingSectionResultBean
import com.calmevex.stu.bean.SaveSingSectionBean
import com.calmevex.stu.bean.SingingDetailInfoBean
import com.calmevex.stu.bean.SingingSimpleInfoBean
import com.calmevex.stu.data.requestparam.FinishSectionParam
import com.calmevex.stu.result.AResult
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.request.FetchSingingDetail
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.request.FetchSingingDetailCopy
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.request.FetchSingingSimpleInfo
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.request.FinishSingSection
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.request.SaveSingSection
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.util.audio.Mp4AudioExtractor
import com.calmevex.stu.util.PcmConverter
import com.calmevex.stu.util.audio.common.callback.ProgressCallback
import com.calmevex.stu.util.audio.merge.AudioMerger
import com.calmevex.stu.util.audio.encode.AacEncoder
import com.calmevex.stu.widget.LrcContainer
import app.ui.dialog.ConfirmDialog
import app.update.ApkDownloader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.util.Timer
import java.util.TimerTask
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class SingingLessonViewModel(
    private val loadSingSimpleInfoUseCase: FetchSingingSimpleInfo,
    private val loadSingDetailInfoUseCase: FetchSingingDetailCopy,
    private val loadSingDetailInfoAfterUseCase: FetchSingingDetail,
    private val saveSingSectionUseCase: SaveSingSection,
    private val finishSingSectionUseCase: FinishSingSection) : ViewModel() {
    /**
     * Overall asset progress: the zip fills 0–20, the first video 20–60 and the second 60–100; any
     * failure in that chain posts 1004.0 instead.
     */
    val progressData = MediatorLiveData<Double>()
    /**
     * Carries one-shot commands to the view; the only value posted here is "playMusicList".
     */
    val commandLiveData = MediatorLiveData<String>()
    val simpleInfoData = MediatorLiveData<SingingSimpleInfoBean>()
    val detailInfoData = MediatorLiveData<SingingDetailInfoBean>()
    val detailInfoAfterData = MediatorLiveData<SingingDetailInfoBean>()
    val saveResultData = MediatorLiveData<BaseBean>()
    val finishResultData = MediatorLiveData<FinishSingSectionResultBean>()
    /**
     * Set to true from a background thread when audio extraction in convertMp4Audio fails.
     */
    val mixFailedData = MediatorLiveData<Boolean>()

    /**
     * Cleared the first time the zip download passes 8 percent, so "playMusicList" is posted at
     * most once until something sets it back to true.
     */
    var autoPlayEnabled = true

    /**
     * Non-null only while the headset prompt is showing; its dismiss listener sets it back to
     * null.
     */
    var headsetDialog: ConfirmDialog? = null
        private set
    /**
     * True after startSection and false after loadDetailInfoAfterSection, so it records which of
     * the two loads ran last.
     */
    var isSectionStarted: Boolean = true
        private set
    /**
     * Holds the timeout timer of the latest composeVideo call so a new call or onCleared can
     * cancel it.
     */
    var composeTimer: Timer? = Timer()
        private set
    /**
     * Set by startSection and consumed by the first detail result that follows, which routes that
     * result to detailInfoData.
     */
    private var sectionDetailPending = false

    init {
        // Each source below copies only a Success payload into its LiveData. The Error and Loading
        // branches leave the LiveData unchanged.
        finishResultData.addSource(finishSingSectionUseCase.liveData) { finishSectionResult ->
            when (finishSectionResult) {
                is AResult.Success -> {
                    finishResultData.value = finishSectionResult.data
                }

                is AResult.Error -> {

                }

                is AResult.Loading -> {}

            }
        }
        saveResultData.addSource(saveSingSectionUseCase.liveData) { saveSectionResult ->
            when (saveSectionResult) {
                is AResult.Success -> {
                    saveResultData.value = saveSectionResult.data
                }

                is AResult.Error -> {

                }

                is AResult.Loading -> {}

            }
        }
        detailInfoData.addSource(loadSingDetailInfoUseCase.liveData) { detailInfoResult ->
            when (detailInfoResult) {
                is AResult.Success -> {

                    // A result from loadSingDetailInfoUseCase that answers startSection goes to
                    // detailInfoData, even if loadDetailInfoAfterSection ran meanwhile; any other
                    // goes to detailInfoAfterData. No use case publishes AResult.Error: finish and save
                    // publish their failures as beans with success false, the loads only toast them.
                    if (sectionDetailPending) {
                        sectionDetailPending = false
                        detailInfoData.value = detailInfoResult.data
                    } else {
                        detailInfoAfterData.value = detailInfoResult.data
                    }

                }

                is AResult.Error -> {

                }

                is AResult.Loading -> {}

            }
        }

        // detailInfoAfterData has two feeders: this use case, and results of the other detail use
        // case that arrive with no pending startSection.
        detailInfoAfterData.addSource(loadSingDetailInfoAfterUseCase.liveData) { detailInfoAfterResult ->
            when (detailInfoAfterResult) {
                is AResult.Success -> {
                    detailInfoAfterData.value = detailInfoAfterResult.data
                }

                is AResult.Error -> {

                }

                is AResult.Loading -> {}

            }

        }
        simpleInfoData.addSource(loadSingSimpleInfoUseCase.liveData) { simpleInfoResult ->
            when (simpleInfoResult) {
                is AResult.Success -> {
                    simpleInfoData.value = simpleInfoResult.data
                }

                is AResult.Error -> {

                }

                is AResult.Loading -> {}

            }
        }
    }

    /**
     * params must hold a Long under "courseSectionId", or the cast throws before either request
     * starts. The flag is set before execute so the detail result is routed to detailInfoData.
     */
    fun startSection(params: HashMap<String, Any>) {
        isSectionStarted = true
        sectionDetailPending = true
        loadSingSimpleInfoUseCase.execute(params["courseSectionId"] as Long)
        loadSingDetailInfoUseCase.execute(params)
    }

    /**
     * Uses a separate use case whose result always lands in detailInfoAfterData.
     */
    fun loadDetailInfoAfterSection(params: HashMap<String, Any>) {
        isSectionStarted = false
        loadSingDetailInfoAfterUseCase.execute(params)
    }

    fun saveSingSection(saveSingSectionBean: SaveSingSectionBean) {
        saveSingSectionUseCase.execute(saveSingSectionBean)
    }

    fun finishSection(courseSectionId: Int) {
        finishSingSectionUseCase.execute(FinishSectionParam(courseSectionId))
    }

    /**
     * Downloads url into the acxSing folder and reports (isTimeOut, isSuccess) through listener. A
     * url that does not start with "http" is ignored, and the listener is never called.
     */
    fun downloadWithTimeout(url: String, listener: (isTimeOut: Boolean, isSuccess: Boolean) -> Unit) {
        // 判断是否是网络链接
        if (url.startsWith("http") || url.startsWith("https")) {
            val baseDir = File(StorageUtil.getStorageRoot(LawApplication.instance) + "/acxSing/")
            val filePath = StorageUtil.getStorageRoot(LawApplication.instance) + "/acxSing/" + getFileName(url)
            if (!isInsideDir(baseDir, File(filePath))) {
                listener(false, false)
                return
            }
            val client = OkHttpClient()
            val request: Request = Request.Builder()
                    .addHeader("Connection", "close")
                    .url(url).build()
            val call = client.newCall(request)
            var timer: Timer? = Timer()
            // After five seconds the call is cancelled and (true, false) is reported. Cancelling
            // stops enqueueDownload from calling its listener again. The timer is only cancelled
            // on success, so an early failure is still reported at five seconds as a timeout.
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    call.cancel()
                    listener?.let {
                        it(true, false)
                    }
                }
            }, 5 * 1000L)
            enqueueDownload(filePath, call, object : ApkDownloader.DownloadListener {
                override fun onProgress(progress: Int) {

                }

                override fun onSuccess() {

                }

                // Only success is forwarded here; a failed onFinish leaves the report to the
                // timer.
                override fun onFinish(isSuccess: Boolean, apkFile: File?) {
                    if (isSuccess) {
                        listener?.let {
                            it(false, true)
                        }

                        timer?.cancel()
                        timer = null
                    }
                }

            })
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Appending the
     * separator keeps a sibling such as "acxSingX" from matching, and it also rejects the base
     * folder itself.
     */
    private fun isInsideDir(base: File, target: File): Boolean {
        val basePath = base.canonicalPath
        val targetPath = target.canonicalPath
        return targetPath.startsWith(basePath + File.separator)
    }

    /**
     * The second step of the asset chain: saves path as yousheng.mp4 and, on success, starts the
     * download of teacherPath. Any old file is deleted first, so a failed download leaves no stale
     * copy.
     */
    private fun downloadStudentVideo(path: String, teacherPath: String) {
        val wuSheng = File(StorageUtil.getStorageRoot(LawApplication.instance) + "/acxSinging/video")
        if (!wuSheng.exists()) {
            wuSheng.mkdirs()
        }

        val yousheng = File("${wuSheng.path}/yousheng.mp4")
        if (yousheng.exists()) {
            yousheng.delete()
        }
        ApkDownloader.downloadWithProgress(path, yousheng.path, object : ApkDownloader.DownloadListener {
            override fun onProgress(progress: Int) {
                // Maps 0–100 onto 20–60: a download progress of 50 posts 20 + 50 / 2.5 = 40.0.
                progressData.postValue(20.0 + progress / 2.5)
            }

            override fun onSuccess() {

            }


            override fun onFinish(isSuccess: Boolean, apkFile: File?) {
                if (isSuccess) {

                    // Starting the next download only from here keeps the two video downloads
                    // sequential.
                    downloadTeacherVideo(teacherPath)

                } else {
                    progressData.postValue(1004.0)
                }
            }

        })
    }

    /**
     * The last step of the asset chain: saves path as wusheng.mp4, the video that convertMp4Audio
     * and composeVideo later read.
     */
    private fun downloadTeacherVideo(path: String) {
        val wuSheng = File(StorageUtil.getStorageRoot(LawApplication.instance) + "/acxSinging/video")
        if (!wuSheng.exists()) {
            wuSheng.mkdirs()
        }

        val wushengFile = File("${wuSheng.path}/wusheng.mp4")
        if (wushengFile.exists()) {
            wushengFile.delete()
        }
        ApkDownloader.downloadWithProgress(path, wushengFile.path, object : ApkDownloader.DownloadListener {
            override fun onProgress(progress: Int) {
                // Maps 0–100 onto 60–100; a progress of 100 posts 100.0, which is the only
                // completion signal, because success posts nothing more.
                progressData.postValue(60.0 + progress / 2.5)
            }

            override fun onSuccess() {

            }


            override fun onFinish(isSuccess: Boolean, apkFile: File?) {
                if (!isSuccess) {
                    progressData.postValue(1004.0)
                }
            }

        })
    }

    /**
     * Extracts the audio of wusheng.mp4 to mp4Audio.pcm on a new thread, with mp4Audio.mp3 as an
     * intermediate file. It is skipped when the PCM already exists, so a previous extraction is
     * reused. The method returns before extraction ends, and composeVideo needs the PCM at its
     * mixing step.
     */
    fun convertMp4Audio(rootDir: String) {
        val mp4AudioFile = File("${rootDir}/video/mp4Audio.pcm")
        if (!mp4AudioFile.exists()) {
            Thread(object : Runnable {
                override fun run() {
                    if (!Mp4AudioExtractor.extractAudio("${rootDir}/video/wusheng.mp4", "${rootDir}/video/mp4Audio.mp3", "${rootDir}/video/mp4Audio.pcm")) {
                        mixFailedData.postValue(true)
                    }
                }
            }).start()

        }
    }

    /**
     * Returns the text after the last slash, or "" when there is no slash or the slash is the
     * final character. "a/b.mp4" gives "b.mp4".
     */
    fun getFileName(url: String): String {
        var start = url.lastIndexOf("/")
        if (start != -1 && (start + 1) < url.length) {
            return url.substring(start + 1)
        }
        return ""
    }

    /**
     * Reports the outcome of the top-score downloads, which have no progress reporting.
     */
    interface DownloadCallback {
        fun onSuccess()

        fun onFailure()
    }

    /**
     * Saves url as TopScore.mp4, replacing any earlier copy. It shares the video folder with the
     * asset chain, but not its progressData.
     */
    fun downloadTopScoreVideo(url: String, listener: DownloadCallback) {
        val wuSheng = File(StorageUtil.getStorageRoot(LawApplication.instance) + "/acxSinging/video")
        if (!wuSheng.exists()) {
            wuSheng.mkdirs()
        }

        val topscoreFile = File("${wuSheng.path}/TopScore.mp4")
        if (topscoreFile.exists()) {
            topscoreFile.delete()
        }
        ApkDownloader.downloadWithProgress(url, topscoreFile.path, object : ApkDownloader.DownloadListener {
            override fun onProgress(progress: Int) {

            }

            override fun onSuccess() {

            }


            override fun onFinish(isSuccess: Boolean, apkFile: File?) {
                if (isSuccess) {
                    listener.onSuccess()

                } else {
                    listener.onFailure()
                }
            }

        })
    }

    /**
     * Works like downloadTopScoreVideo, but writes TopScore.mp3.
     */
    fun downloadTopScoreAudio(url: String, listener: DownloadCallback) {
        val wuSheng = File(StorageUtil.getStorageRoot(LawApplication.instance) + "/acxSinging/video")
        if (!wuSheng.exists()) {
            wuSheng.mkdirs()
        }

        val mp3File = File("${wuSheng.path}/TopScore.mp3")
        if (mp3File.exists()) {
            mp3File.delete()
        }
        ApkDownloader.downloadWithProgress(url, mp3File.path, object : ApkDownloader.DownloadListener {
            override fun onProgress(progress: Int) {

            }

            override fun onSuccess() {

            }

            override fun onFinish(isSuccess: Boolean, apkFile: File?) {
                if (isSuccess) {
                    listener.onSuccess()

                } else {
                    listener.onFailure()
                }
            }

        })
    }

    /**
     * Starts the asset chain: zip, then unzip, then downloadStudentVideo(teacherMp4Url,
     * studentUrl). The first argument is saved as yousheng.mp4 and the second as wusheng.mp4.
     */
    fun downloadAnimPicAssets(teacherMp4Url: String, studentUrl: String) {
        val animPicRoot = File(StorageUtil.getStorageRoot(LawApplication.instance) + "/acxSinging/animPic")
        if (!animPicRoot.exists()) {
            animPicRoot.mkdirs()
        } else {
            // The folder is emptied on every call so files from an earlier run cannot mix with the
            // new unzip.
            animPicRoot.deleteRecursively()
            animPicRoot.mkdirs()
        }
        ApkDownloader.downloadWithProgress("https://assets.example/client_resource/ACXSingingAsserts.zip", "${animPicRoot.path}/animPic.zip", object : ApkDownloader.DownloadListener {
            override fun onProgress(progress: Int) {
                // Playback is triggered early, on the first progress above 8, instead of waiting
                // for the whole download.
                if (progress > 8 && autoPlayEnabled) {
                    autoPlayEnabled = false
                    commandLiveData.postValue("playMusicList")
                }
                // Maps 0–100 onto 0–20: a progress of 50 posts 10.0.
                progressData.postValue(progress / 5.0)
            }

            override fun onSuccess() {

            }


            override fun onFinish(isSuccess: Boolean, zipFile: File?) {
                if (isSuccess) {
                    // The video downloads wait until unzipping is done, so the progress never
                    // moves past 20 before the assets are in place.
                    StorageUtil.unzip(zipFile!!.path, animPicRoot.path, object : StorageUtil.UnzipCallback {
                        override fun onUnzipDone() {
                            downloadStudentVideo(teacherMp4Url, studentUrl)
                        }
                    })
                } else {
                    progressData.postValue(1004.0)
                }
            }

        })
    }

    /**
     * One lyric line and its display duration. Lines with blank content act as gap markers in
     * updateLyrics.
     */
    data class SubtitleItem(val duration: Int, val content: String) : Serializable {
        override fun toString(): String {
            return "Zimu(duration=$duration, content=$content)"
        }
    }

    /**
     * Shows the lyric at index in lrcFirst and the next non-blank line in lrcSecond, skipping at
     * most one blank entry. An index past the end, or a blank last entry, changes nothing.
     */
    fun updateLyrics(index: Int, progress: Long, zimuList: MutableList<SubtitleItem>, lrcFirst: LrcContainer, lrcSecond: LrcContainer) {
        if (index >= zimuList.size) {
            return
        }
        if (!(zimuList[index].content.trim().length == 0 && index == zimuList.size - 1)) {
            // For ["", "a", "", "b"] at index 0, lrcFirst shows "a". Because entry 2 is blank,
            // lrcSecond shows "b".
            if (zimuList[index].content.trim().length == 0 && index < zimuList.size - 2) {
                lrcFirst.setText(zimuList[index + 1].content)
                if (zimuList[index + 2].content.trim().length == 0) {
                    if (index + 3 < zimuList.size) {
                        lrcSecond.setText(zimuList[index + 3].content)
                    } else {
                        lrcSecond.setText("")
                    }
                } else {
                    lrcSecond.setText(zimuList[index + 2].content)
                }
            } else if (zimuList[index].content.trim().length == 0 && index < zimuList.size - 1) {
                lrcFirst.setText(zimuList[index + 1].content)
                lrcSecond.setText("")
            } else if (zimuList[index].content.trim().length > 0 && index < zimuList.size - 1) {
                if (zimuList[index + 1].content.trim().length == 0) {
                    if (index + 2 < zimuList.size) {
                        lrcSecond.setText(zimuList[index + 2].content)
                    } else {
                        lrcSecond.setText("")
                    }
                } else {
                    lrcSecond.setText(zimuList[index + 1].content)
                }
            } else if (zimuList[index].content.trim().length > 0 && index < zimuList.size) {
                lrcSecond.setText("")
            }
            // The curIndex check restarts lrcFirst's timed display only when the index changes,
            // not on every repeated call with the same index.
            if (zimuList[index].content.trim().length > 0 && index < zimuList.size) {
                if (lrcFirst.curIndex != index) {
                    lrcFirst.setText(zimuList[index].content)
                    lrcFirst.curIndex = index
                    lrcFirst.setTotalTime(zimuList[index].duration.toLong())
                    lrcFirst.start()
                }

            }
        }

    }

    /**
     * Returns true when a wired headset is connected. Otherwise it shows a prompt on context and
     * returns false; the caller decides whether to wait. Both buttons only dismiss the prompt.
     */
    fun checkWiredHeadset(context: Context): Boolean {
        val audioManager = LawApplication.instance.getSystemService(
                Context.AUDIO_SERVICE) as AudioManager
        if (!audioManager.isWiredHeadsetOn) {
            headsetDialog = ConfirmDialog(context, "小朋友，歌曲配音过程中请佩\n戴耳机，可以让你的作品更\n清晰哦~", object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    headsetDialog?.dismiss()
                }

                override fun onCancel() {
                    headsetDialog?.dismiss()
                }
            })
            // Clearing the field on dismiss means a later call creates a new dialog instead of
            // reusing a closed one.
            headsetDialog?.setOnDismissListener { headsetDialog = null }
            headsetDialog?.setConfirmText("确定")
            headsetDialog?.show()
            return false
        }
        return true
    }

    /**
     * Composes finalResult.mp4 in stages: recording to user.pcm (0–50), a mix with mp4Audio.pcm
     * (60), AAC encoding (70) and muxing with wusheng.mp4 (100). Any stage error reports (0,
     * true). All files live under rootDir/video, so they match the downloads only when rootDir is
     * the acxSinging folder of the storage root.
     */
    fun composeVideo(context: Context, rootDir: String, totalDuration: Long, recordPath: String?, composeListener: (Int, isError: Boolean) -> Unit) {
        Log.d("mlxcs", "视频合成开始")
        var isStop = false
        var isComposeDone = false
        val lock = Any()
        // Cancelling the previous timer keeps an earlier composition from reporting a timeout for
        // this one.
        composeTimer?.cancel()
        val timer = Timer()
        composeTimer = timer
        // 超时仍未合成完成则回调失败，并停止后续进度回调
        timer.schedule(object : TimerTask() {
            override fun run() {
                // The lock makes the timeout and the final success exclusive: whichever runs first
                // decides whether a failure or 100 is reported.
                synchronized(lock) {
                    if (!isComposeDone) {
                        composeListener(0, true)
                    }
                    isStop = true
                }
                timer.cancel()
            }
        }, 40 * 1000L)

        // The recording is converted starting at 0 over whole seconds; a totalDuration of 61500 ms
        // converts 61 seconds.
        PcmConverter.getInstance().convert(recordPath, "${rootDir}/video/user.pcm", 0, (totalDuration / 1000).toInt(), object : ProgressCallback {


            override fun onProgress(progress: Int) {
                if (!isStop) {
                    // Conversion fills the first half of the scale: a converter progress of 40
                    // reports 40 / 100 * 50 = 20.
                    composeListener((progress.toDouble() / 100 * 50).toInt(), false)
                }

            }

            override fun onError() {
                timer.cancel()
                isStop = true
                composeListener(0, true)
            }

            override fun onFinish() {
                val pcm1 = File("${rootDir}/video/mp4Audio.pcm")
                val pcm2 = File("${rootDir}/video/user.pcm")
                // The mix needs mp4Audio.pcm from convertMp4Audio. After mixing, user.pcm is
                // removed, and the mixed file's existence decides between success and failure.
                AudioMerger.mixFiles(arrayOf(pcm1, pcm2), "${rootDir}/video/composeAudio.pcm", object : AudioMerger.MixListener {
                    override fun onMixDone() {

                        if (pcm2.exists()) {
                            pcm2.delete()
                        }
                        val decodeFile = File("${rootDir}/video/composeAudio.pcm")

                        if (decodeFile.exists()) {
                            if (!isStop) {
                                composeListener(60, false)
                            }

                            // Encoding runs on its own thread, so the listener and all later
                            // stages are called from that thread.
                            Thread(object : Runnable {
                                override fun run() {
                                    AacEncoder.encodePcmToAac(File("${rootDir}/video/composeAudio.pcm"), File("${rootDir}/video/composeAudio.aac"), object : AacEncoder.EncodeListener {
                                        override fun onEncodeDone() {
                                            if (!isStop) {
                                                composeListener(70, false)
                                            }

                                            File("${rootDir}/video/composeAudio.pcm").delete()

                                            // The new AAC track is combined with wusheng.mp4;
                                            // composeAudio.aac is left in place.
                                            AudioMerger.mergeTracks(context, File("${rootDir}/video/wusheng.mp4"), File("${rootDir}/video/composeAudio.aac"), "${rootDir}/video/finalResult.mp4", object : AudioMerger.MuxListener {

                                                override fun onMergeDone() {
                                                    Log.d("mlxcs", "视频合成成功")
                                                    // isComposeDone is set under the lock, so a timeout
                                                    // that fires afterwards no longer reports failure.
                                                    synchronized(lock) {
                                                        isComposeDone = true
                                                        if (!isStop) {
                                                            composeListener(100, false)
                                                        }
                                                    }
                                                    timer.cancel()
                                                }
                                            })
                                        }
                                    })
                                }
                            }).start()

                        } else {
                            timer.cancel()
                            isStop = true
                            composeListener(0, true)
                        }
                    }
                })
            }
        })
    }

    /**
     * Stops a pending composition timeout so it cannot call back into a cleared screen.
     */
    override fun onCleared() {
        composeTimer?.cancel()
        super.onCleared()
    }

    /**
     * Streams the OkHttp response into filePath on OkHttp's worker thread. Once the call is
     * cancelled, the listener receives nothing more.
     */
    fun enqueueDownload(
            filePath: String,
            call: Call,
            listener: ApkDownloader.DownloadListener?) {
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d("文件下载失败", "" + e.toString())
                // A failure caused by cancellation is not reported, so the timeout report in
                // downloadWithTimeout is the only report.
                if (!call.isCanceled()) {
                    listener?.onFinish(false, null)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // onSuccess means a response arrived, not that the file is complete; completion is
                // only signalled by onFinish(true, file).
                if (!call.isCanceled()) {
                    listener?.onSuccess()
                }
                var inputStream: InputStream? = null
                val buf = ByteArray(2048)
                var len = 0
                var output: FileOutputStream? = null
                try {
                    // An error status or a missing body throws here and is reported through the
                    // catch as onFinish(false, null).
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    val body = response.body!!
                    inputStream = body.byteStream()
                    val total = body.contentLength()
                    val file = File(filePath)
                    output = FileOutputStream(file)
                    var sum: Long = 0
                    var progress = 0
                    while (inputStream.read(buf).also { len = it } != -1) {
                        output.write(buf, 0, len)
                        sum += len
                        // Progress is a whole percentage of contentLength: 1024 of 4096 bytes
                        // gives 25.
                        progress = (sum * 1.0f / total * 100).toInt()
                        if (!call.isCanceled()) {
                            listener?.onProgress(progress)
                        }
                    }
                    output.flush()

                    if (!call.isCanceled()) {
                        listener?.onFinish(true, file)
                    }
                } catch (e: Exception) {
                    if (!call.isCanceled()) {
                        listener?.onFinish(false, null)
                    }
                } finally {
                    // A close failure reports onFinish(false, null), even after onFinish(true,
                    // file) was already sent.
                    try {
                        inputStream?.close()
                        output?.close()
                    } catch (e: IOException) {
                        if (!call.isCanceled()) {
                            listener?.onFinish(false, null)
                        }
                    }
                }
            }
        })
    }
}
