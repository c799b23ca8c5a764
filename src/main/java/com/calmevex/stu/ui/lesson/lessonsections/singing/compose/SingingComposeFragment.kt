/*
 * Runs the step after a singing recording: it uploads the student's evaluation audio, may compose
 * a video from that audio through SingingViewModel and upload it, then saves and finishes the
 * section. onViewCreated builds the view model before setupContent reads the arguments, starts the
 * loading animation, registers observers and begins the upload chain. One progress bar covers
 * every stage: 0–20 for the audio upload, 20–70 for composing and 70–100 for the composition
 * upload. A successful save triggers finishSection, whose result is stored, used to fetch
 * top-score media and passed on to the host activity. A missing network, a failed audio upload or
 * a failed save or finish shows a dialog that exits the activity, and releaseResources cancels any
 * work still pending when the view is destroyed.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.compose

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.config.AppSettings
import app.inject.viewmodel.ViewModelFactory
import app.net.oss.OssUploader
import app.net.oss.UploadFile
import app.ui.dialog.ConfirmDialog
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerFragment
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.FinishSingSectionResultBean
import com.calmevex.stu.bean.SaveSingSectionBean
import com.calmevex.stu.bean.SingingDetailInfoBean
import com.calmevex.stu.bean.SingingSimpleInfoBean
import com.calmevex.stu.ui.lesson.lessonsections.singing.SingingTabletActivity
import com.calmevex.stu.ui.lesson.lessonsections.singing.SingingViewModel
import com.calmevex.stu.util.DateUtils
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.FrameAnimator
import com.calmevex.stu.util.ResourceUtils
import com.calmevex.stu.util.StorageUtil
import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_sing_comose_media.*

class SingingComposeFragment : BaseDaggerFragment() {

    /**
     * 课段id
     */
    private var courseSectionId: Long = 0

    /**
     * 课段类型
     */
    private var sectionType: Int = 0

    /**
     * 学生录音
     */
    private var studentSoundUrl: String? = null

    /**
     * 学生视频地址
     */
    private var compositionVideo: String? = null

    /**
     * 段完成结果
     */
    private var finishResult: FinishSingSectionResultBean? = null

    /**
     * 创作歌曲数据
     */
    private var simpleInfo: SingingSimpleInfoBean? = null

    // Injected before onViewCreated, where it is used to build viewModel.
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    // Must be assigned before setupContent, because the observers, the compose call and
    // releaseResources all use it.
    private lateinit var viewModel: SingingViewModel

    // Created by showCancelableLoading and paused by dismissLoading.
    private var frameAnimator: FrameAnimator? = null

    // Holds the player for the wait audio; it is released on completion or in releaseResources.
    private var mediaPlayer:MediaPlayer? = null

    // Read from the arguments and sent twice, as evaluationResult.integrity and as the answer's
    // score.
    private var integrityScore: Int = 0

    // Read from the arguments and divided by 20 in the evaluation upload name, so 85 becomes 4.25.
    private var score: Int = 0

    private var finalScore: Float = 0f

    // Passed to composeVideo as the length of the video to build.
    private var videoDuration: Long = 0L

    // Id returned by uploadSpeechEvaluation and empty until that call returns; releaseResources
    // passes it to cancelUpload.
    private var uploadTaskId = ""

    private var composeUploadTaskId = ""

    // Allows one retry of the top-score video download; it is never reset, so there are at most
    // two attempts per fragment instance.
    private var videoRetried = false

    private var audioRetried = false

    // Stays -1 until a submission starts and is then set to 3; the finishResult observer calls
    // showPlayFragment only when it is not -1.
    private var uploadState = -1

    // Root for Evaluate.mp3, finalResult.mp4 and TopScore.mp4 under /video and for wait.mp3 under
    // /animPic.
    private val singingDir = StorageUtil.getStorageRoot(LawApplication.instance) + "/singing"

    // Posts work from upload and compose callbacks onto the Looper of the thread that created the
    // fragment.
    private val handler = FragmentHandler(this)

    // Keeps only a weak reference, so queued messages do not hold the fragment in memory.
    private class FragmentHandler internal constructor(fragment: SingingComposeFragment) : Handler() {
        private val reference: WeakReference<SingingComposeFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {

            val fragment = reference.get() ?: return
        }

    }

    // Missing keys give 0, 0f or null; a null simpleInfo later makes submitSection return without
    // saving.
    private fun readArguments() {
        courseSectionId = arguments?.getLong("courseSectionId", 0) ?: 0
        sectionType = arguments?.getInt("sectionType", 0) ?: 0
        val levelUint = arguments?.getString("level_unit", "") ?: ""
        val courseDetailId = arguments?.getLong("courseDetailId", 0) ?: 0
        integrityScore = arguments?.getInt("integrityScore", 0) ?: 0
        score = arguments?.getInt("score", 0) ?: 0
        finalScore = arguments?.getFloat("finalScore", 0f) ?: 0f
        videoDuration = arguments?.getLong("videoDuration", 0) ?: 0
        simpleInfo = arguments?.getSerializable("singSingBean") as SingingSimpleInfoBean?
    }

    // readArguments has to run first, because uploadEvaluation builds names and compose input from
    // score, finalScore and videoDuration.
    private fun setupContent() {
        readArguments()
        showCancelableLoading()
        observeViewModel()
        uploadEvaluation()

        prbCompose.setLayerType(View.LAYER_TYPE_SOFTWARE,null)

        // On tablets the compose info panel is drawn at 1.8 times its size.
        if (DeviceUtils.isTablet()){
            flComposeInfo.scaleX = 1.8f
            flComposeInfo.scaleY = 1.8f
        }else{
            flComposeInfo.scaleX = 1.0f
            flComposeInfo.scaleY = 1.0f
        }
    }

    private fun observeViewModel() {
        // Handles the result of finishSection, which the saveResult observer requests after a
        // successful save.
        viewModel.finishResult.observe(this, Observer {
            // A finish that failed on the network arrives with success false.
            if (!it.success) {
                showSaveFailedDialog()
                return@Observer
            }

            finishResult = it

            // Copies starsCnt into the activity's unitType and awardCnt into its sectionIndex.
            if (activity != null ){
                (activity as SingingTabletActivity).unitType = it.data.starsCnt
                (activity as SingingTabletActivity).sectionIndex = it.data.awardCnt
            }

            // With no composition video from the server, any local TopScore.mp4 is deleted;
            // otherwise the video is downloaded through loadTopScoreVideo.
            if (TextUtils.isEmpty(finishResult!!.data.compositionVideo)){
                val videoFile = File(singingDir + "/video/" + "TopScore.mp4")
                if (videoFile.exists()){
                    videoFile.delete()
                }
            }else{
                loadTopScoreVideo(finishResult!!.data.compositionVideo)
            }

            if (finishResult!!.data.studentSoundUrl != null) {
                loadTopScoreAudio(finishResult!!.data.studentSoundUrl)
            }

            // submitSection sets uploadState to 3 before saving, so this passes 3 to the activity.
            if (uploadState != -1){
                (activity as SingingTabletActivity).showPlayFragment(uploadState)
            }
        })

        // A successful save starts finishSection, with the section id narrowed to Int; a failed
        // save shows the exit dialog.
        viewModel.saveResult.observe(this, Observer {
            if (it.success) {
                viewModel.finishSection(courseSectionId.toInt())
            } else {
                showSaveFailedDialog()
            }
        })
    }

    /**
     * 上传失败，弹框提示
     */
    private fun showSaveFailedDialog() {
        // Posted through the handler because callers include upload callbacks and the compose
        // thread.
        handler.post {
            // Declared before it is built so the listener's callbacks can dismiss it.
            var dialog: ConfirmDialog? = null
            // Both buttons exit with RESULT_OK, and nothing is retried.
            dialog = ConfirmDialog(context, "作品保存失败，请检查网络后重试~", object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    dialog?.dismiss()
                    finishWithResult()
                }

                override fun onCancel() {
                    dialog?.dismiss()
                    finishWithResult()
                }
            })
            dialog?.setCancelText("退出")
            dialog?.show()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_sing_comose_media, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseResources()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so a new view model is built for each fragment instance.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SingingViewModel::class.java)
        setupContent()
    }

    // Progress: evaluation upload 0-20, video composing 20-70, composition upload 70-100
    private fun uploadEvaluation() {
        // Set once composing reaches 100 and the composition upload starts, so the later finish
        // callback does not submit a second time.
        var noFinishFlg = false
        val fileInfo = UploadFile(singingDir + "/video/" + "Evaluate.mp3", 0)
        val settings = AppSettings.getInstance()
        // Name for the composition upload, made of stuId, phone and the current time as HHmmss.
        val remoteFileName =
            "${settings.stuId}_${settings.phone}_${DateUtils.formatNow("HHmmss")}"
        val date = Date()

        val sdf = SimpleDateFormat("HHmmss")

        val t = activity as SingingTabletActivity
        var resultTag = t.resultTag
        // Every character outside the class becomes "_"; the class also includes "|", so "a b|c"
        // becomes "a_b|c".
        resultTag = Regex("[^0-9|a-z|A-Z]").replace(resultTag, "_")

        // A tag longer than 16 characters is cut to its first 15, so a 20-character tag keeps 15.
        if (resultTag.length > 16) {
            resultTag = resultTag.substring(0,15)
        }

        // With no network (type -1) the dialog is shown and no upload starts.
        if (t.getNetType() == -1) {
            showSaveFailedDialog()
        } else {
            // The name sent with the upload has the form
            // stuId-HHmmss-work-tag-score/20-finalScore-Android.
            uploadTaskId = OssUploader.getInstance().uploadSpeechEvaluation(fileInfo,
                object : OssUploader.UploadListener {
                    override fun onSuccess(path: String?, filePath: String?, id: String?) {
                        studentSoundUrl = path

                        // When blending is disabled or the device is flagged, composing is
                        // skipped: the bar jumps to 100 and only the audio URL is submitted.
                        if (1 == AppSettings.getInstance().getAccSingBlendDisabled() || AppSettings.getInstance().isSingingBadDevice){
                            updateComposeProgress(100)
                            uploadState = 3
                            submitSection(studentSoundUrl!!, null)
                        }else{
                            // Composing runs on a new thread, with the wait audio playing while it
                            // works.
                            Thread{
                                val audioFile = File(singingDir + "/animPic/" + "wait" + ".mp3")
                                playMp3(audioFile)

                                viewModel.composeVideo(context!!,singingDir, videoDuration,
                                    singingDir + "/video/" + "Evaluate.mp3"
                                ) { percent: Int, finshCompose: Boolean ->
                                    if (finshCompose){
                                        // The finish callback arrived before percent reached 100,
                                        // so the audio is submitted alone and the device is
                                        // flagged; on later runs the check above skips composing.
                                        if (!noFinishFlg){
                                            uploadState = 3
                                            submitSection(studentSoundUrl!!, null)
                                            AppSettings.getInstance().isSingingBadDevice = true
                                        }
                                    }else{
                                        // Maps compose percent into the 20–70 band, so 50 gives 20
                                        // + 25 = 45.
                                        var progress = (20 + percent / 100.00 * 50).toInt()
                                        updateComposeProgress(progress)
                                        if (percent == 100){
                                            noFinishFlg = true
                                            val outputFile = UploadFile(singingDir + "/video/finalResult.mp4", 0)
                                            val t = activity as SingingTabletActivity
                                            // The network is checked again here, because composing
                                            // can take a long time after the first check.
                                            if (t.getNetType() == -1) {
                                                showSaveFailedDialog()
                                            } else {
                                                composeUploadTaskId = OssUploader.getInstance().uploadSingingComposition(outputFile,object: OssUploader.UploadListener{
                                                    override fun onSuccess(
                                                        path: String?,
                                                        filePath: String?,
                                                        id: String?
                                                    ) {
                                                        Log.d("mlxcs","上传成功："+path)
                                                        compositionVideo = path
                                                        uploadState = 3
                                                        submitSection(studentSoundUrl!!, compositionVideo)
                                                    }

                                                    override fun onProgress(progress: Int) {
                                                        // Maps upload percent into the 70–100 band, so 60
                                                        // gives 70 + 18 = 88.
                                                        updateComposeProgress((70 + progress / 100.00 * 30).toInt())
                                                    }

                                                    // A failed composition upload still saves the
                                                    // section, with no video attached.
                                                    override fun onError(error: String?) {
                                                        Log.d("mlxcs","上传失败")
                                                        uploadState = 3
                                                        submitSection(studentSoundUrl!!, null)
                                                    }

                                                }, remoteFileName)
                                            }
                                        }
                                    }
                                }
                            }.start()
                        }
                    }

                    override fun onProgress(progress: Int) {
                        // Maps upload percent into the 0–20 band, so 50 gives 10.
                        val newProgress = (progress / 100.00 * 20).toInt()
                        updateComposeProgress(newProgress)
                    }

                    override fun onError(error: String?) {
                        showSaveFailedDialog()
                    }
                }, settings.phone,
                "${settings.stuId}-${sdf.format(date)}-work-${resultTag}-${score / 20f}-$finalScore-Android"
            )
        }
    }

    // Both dialog buttons end here, with RESULT_OK and normalExit set to true.
    private fun finishWithResult() {
        val intent = Intent()
        intent.putExtra("normalExit", true)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    // Builds a 24-frame animation from loading_0 to loading_23 at 40 ms per frame (1000 / 25); the
    // circle background is set only when the animation starts.
    override fun showCancelableLoading() {
        flLoadingBobi.background = null
        val anim = IntArray(24)
        for (index in 0..23) {
            anim[index] = ResourceUtils.getDrawableResId("loading_$index")
        }
        frameAnimator = FrameAnimator(ivBobi, anim, 1000 / 25, true, true)
        frameAnimator?.setListener(object : FrameAnimator.FrameListener {
            override fun onStart() {
                flLoadingBobi.setBackgroundResource(R.drawable.bobi_circle_bg)
            }

            override fun onRepeat() {

            }

            override fun onComplete() {
            }

        })
    }

    // Cancels the compose timer, the player, both uploads and all pending handler posts, so no
    // progress update, dialog or retry runs after the view is gone.
    fun releaseResources() {
        dismissLoading()
        viewModel.composeTimer?.apply {
            cancel()
            purge()
        }

        // The player may already have been released by its completion listener, and calling it
        // again would throw, so any exception here is ignored.
        try {
            mediaPlayer?.pause()
            mediaPlayer?.stop()
            mediaPlayer?.release()
        } catch (e: Exception) {
        }

        OssUploader.getInstance().cancelUpload(uploadTaskId)
        OssUploader.getInstance().cancelUpload(composeUploadTaskId)
        handler.removeCallbacksAndMessages(null)
    }

    override fun dismissLoading() {
        frameAnimator?.pause()
        flLoadingBobi.visibility = View.GONE
    }

    // A failed download posts one more attempt through the handler; after that, failures are
    // ignored.
    private fun loadTopScoreVideo(url: String) {
        viewModel.downloadTopScoreVideo(url, object : SingingViewModel.OnResultListener {
            override fun onSuccess() {
            }

            override fun onFailure() {
                if (!videoRetried) {
                    videoRetried = true
                    handler.post { loadTopScoreVideo(url) }
                }
            }
        })
    }

    private fun loadTopScoreAudio(url: String) {
        viewModel.downloadTopScoreAudio(url, object : SingingViewModel.OnResultListener {
            override fun onSuccess() {
            }

            override fun onFailure() {
                if (!audioRetried) {
                    audioRetried = true
                    handler.post { loadTopScoreAudio(url) }
                }
            }
        })
    }

    // Called from upload and compose threads, so it posts to the handler; the ?. skips the update
    // when the view lookup returns null.
    private fun updateComposeProgress(newProgress: Int) {
        handler.post {
            prbCompose?.setProgress(newProgress)
        }
    }

    // Builds the save request from the first exercise and its first dubbing video, so both lists
    // must be non-empty; a null simpleInfo returns without saving.
    private fun submitSection(
        studentSoundUrl: String,
        compositionVideo: String?
    ) {

        if (simpleInfo == null) {
            return
        }
        val requestBean = SaveSingSectionBean()
        requestBean.courseSectionId = courseSectionId.toInt()
        requestBean.courseStudyExercisesId = simpleInfo!!.data[0].courseStudyExercisesId
        requestBean.courseStudyExercisesDetailId = simpleInfo!!.data[0].courseStudyExercisesDetailId
        requestBean.exercisesType = simpleInfo!!.data[0].exercisesType
        requestBean.index = simpleInfo!!.data[0].index
        requestBean.sectionType = sectionType
        requestBean.evaluationResult = SaveSingSectionBean.EvaluationResult()
        requestBean.evaluationResult.integrity = integrityScore

        requestBean.answerList = ArrayList<SingingDetailInfoBean.AnswerListBean>()
        var resultList = requestBean.answerList
        var answerBean = SingingDetailInfoBean.AnswerListBean()
        if (compositionVideo != null) {
            answerBean.compositionVideo = compositionVideo
        }
        answerBean.score = integrityScore.toDouble()
        answerBean.studentSoundUrl = studentSoundUrl
        // Full-width and ASCII colons are removed and then all digits, so "1：abc" becomes "abc".
        val words =
            simpleInfo!!.data[0].dubbingVideoList[0].dubText.replace("：", "").replace(":", "")
        answerBean.words = Regex("[0-9]").replace(words, "")
        answerBean.standardSoundUrl =
            listOf(simpleInfo!!.data[0].dubbingVideoList[0].acousticAudioUrl)
        resultList.add(answerBean)

        viewModel.saveSection(requestBean)
    }

    // Plays the file only if it exists and ends in ".mp3"; a failure to create or start the player
    // is ignored, and the player releases itself when playback completes.
    private fun playMp3(mp3: File) {
        if (mp3.exists() && mp3.path.endsWith(".mp3")) {
            val uri = Uri.parse(mp3.path)
            try {
                mediaPlayer = MediaPlayer.create(context, uri)
                if (mediaPlayer != null) {
                    mediaPlayer?.start()
                    mediaPlayer?.setOnCompletionListener { mp ->
                        mp.release()
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

}
