/*
 * Runs the post-recording step of a singing lesson: it uploads the student's evaluated audio,
 * optionally blends a video and uploads that, saves the section, and then hands the activity over
 * to the play screen. startComposing begins the chain. Each upload or compose callback moves a
 * shared progress bar through fixed bands and ends by calling saveSingSection. The saveResultData
 * observer then calls finishSection. The finishResultData observer stores the result, fetches the
 * composed video and student audio with one retry each, and calls showPlayFragment with
 * pendingStatus. Any network or server failure shows an exit-or-stay dialog, and releaseResources
 * cancels uploads, the compose timer and queued posts when the view is destroyed.
 */
package com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback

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
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerFragment
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.BaseBean
import com.calmevex.stu.bean.FinishSingSectionResultBean
import com.calmevex.stu.bean.SaveSingSectionBean
import com.calmevex.stu.bean.SingingDetailInfoBean
import com.calmevex.stu.bean.SingingSimpleInfoBean
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.ACXSingActivity
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.SingingLessonViewModel
import com.calmevex.stu.util.DateUtils
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.FrameAnimator
import com.calmevex.stu.util.ResourceUtils
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.widget.marqueeprogress.MarqueeProgressView
import app.resources.ids.ResourceIds
import app.config.AppSettings
import app.inject.viewmodel.ViewModelFactory
import app.net.oss.UploadFile
import app.net.oss.OssUploader
import app.ui.dialog.ConfirmDialog
import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import javax.inject.Inject

class ComposeMediaFragment : BaseDaggerFragment() {

    private var courseSectionId = 0L
    private var sectionType = 0
    private var uploadedAudioUrl: String? = null
    private var uploadedVideoUrl: String? = null
    private var finishResult: FinishSingSectionResultBean? = null
    private var singInfo: SingingSimpleInfoBean? = null

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    private lateinit var viewModel: SingingLessonViewModel
    private var loadingAnimator: FrameAnimator? = null
    private var mediaPlayer: MediaPlayer? = null
    private var integrityScore = 0
    private var score = 0
    private var finalScore = 0f
    private var videoDuration = 0L
    private var uploadTaskId = ""
    private var recordTaskId = ""
    /**
     * Stays -1 until a save is started; each save path sets it to 3, and the finish observer only
     * switches fragments when it is not -1.
     */
    private var pendingStatus = -1
    /**
     * One-shot retry guards; they are never reset, so each download gets at most one retry for the
     * whole fragment instance.
     */
    private var videoRetried = false
    private var audioRetried = false
    /**
     * Handler() binds to the looper of the thread that constructs the fragment; dialogs, progress
     * updates and retries are posted through it so that they leave the upload and compose threads.
     */
    private val handler = FragmentHandler(this)
    /**
     * Root for every working file used here: video/Evaluate.mp3, video/finalResult.mp4,
     * video/TopScore.mp4 and animPic/wait.mp3.
     */
    private var workDir = "${StorageUtil.getStorageRoot(LawApplication.instance)}/acxSinging"

    /**
     * Fills the scores, duration and section info from the fragment arguments, using 0 or null
     * when an entry is missing; startComposing and saveSingSection read these values later.
     */
    private fun loadArguments() {
        courseSectionId = arguments?.getLong("courseSectionId", 0L) ?: 0L
        sectionType = arguments?.getInt("sectionType", 0) ?: 0
        arguments?.getString("level_unit", "")
        arguments?.getLong("courseDetailId", 0L)
        integrityScore = arguments?.getInt("integrityScore", 0) ?: 0
        score = arguments?.getInt("score", 0) ?: 0
        finalScore = arguments?.getFloat("finalScore", 0f) ?: 0f
        videoDuration = arguments?.getLong("videoDuration", 0L) ?: 0L
        singInfo = arguments?.getSerializable("singSingBean") as SingingSimpleInfoBean?
    }

    /**
     * Order matters: arguments must be loaded before startComposing builds the upload name from
     * score and finalScore, and observers must be registered before any save result can arrive.
     */
    private fun initViews() {
        loadArguments()
        showCancelableLoading()
        observeViewModel()
        startComposing()
        requireView().findViewById<MarqueeProgressView>(ResourceIds.prbCompose)
            .setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // Tablets get the info frame scaled to 1.8 times its size; other devices reset it to 1.
        if (DeviceUtils.isTablet()) {
            val info = requireView().findViewById<FrameLayout>(ResourceIds.flComposeInfo)
            info.scaleX = 1.8f
            info.scaleY = 1.8f
        } else {
            val info = requireView().findViewById<FrameLayout>(ResourceIds.flComposeInfo)
            info.scaleX = 1f
            info.scaleY = 1f
        }
    }

    private fun observeViewModel() {
        viewModel.finishResultData.observe(this, Observer<FinishSingSectionResultBean> { result ->
            // A finish that failed on the network or at the server arrives with success false.
            if (!result.success) {
                showSaveFailedDialog()
                return@Observer
            }
            // Stored before anything else so the later reads of finishResult in this observer see
            // the current result.
            finishResult = result
            if (activity != null) {
                (activity as ACXSingActivity).playMode = result.data.starsCnt
                (activity as ACXSingActivity).integrityScore = result.data.awardCnt
            }
            val data = finishResult!!
            // With no composed video URL, any TopScore.mp4 already in the work folder is deleted;
            // otherwise the URL is downloaded.
            if (TextUtils.isEmpty(data.data.compositionVideo)) {
                val topScore = File("$workDir/video/TopScore.mp4")
                if (topScore.exists()) topScore.delete()
            } else {
                downloadCompositionVideo(finishResult!!.data.compositionVideo)
            }
            val audioUrl = finishResult!!.data.studentSoundUrl
            if (audioUrl != null) {
                submitRecording(audioUrl)
            }
            // Reached only after a save path has set pendingStatus, so the play screen opens with
            // that status once the section is finished.
            if (pendingStatus != -1) {
                (activity as ACXSingActivity).showPlayFragment(pendingStatus)
            }
        })

        // A successful save is chained straight into finishSection, and its result arrives in the
        // observer above; a failed save shows the same dialog as a failed finish.
        viewModel.saveResultData.observe(this, Observer<BaseBean> { result ->
            if (result.success) {
                viewModel.finishSection(courseSectionId.toInt())
            } else {
                showSaveFailedDialog()
            }
        })
    }

    private fun showSaveFailedDialog() {
        // Posted so callers on upload or compose threads can use it; the dialog is built on the
        // handler's thread.
        handler.post {
            // Declared before construction so the listener callbacks can dismiss the dialog they
            // belong to.
            var dialog: ConfirmDialog? = null
            dialog = ConfirmDialog(context, "作品保存失败，请检查网络后重试~",
                object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        dialog?.dismiss()
                        // The confirm button, labelled as exit, closes the activity with RESULT_OK
                        // and normalExit true; cancel only closes the dialog and leaves the user
                        // on this screen.
                        finishWithNormalExit()
                    }
                    override fun onCancel() {
                        dialog?.dismiss()
                    }
                })
            dialog?.setConfirmText("退出")
            dialog?.show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_acx_sing_comose_media, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseResources()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before initViews, because observeViewModel and the save calls use viewModel.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SingingLessonViewModel::class.java)
        initViews()
    }

    // Progress: audio upload 0-20, video composing 20-70, video upload 70-100
    private fun startComposing() {
        // Set once composition reports 100, so a later bad-device report does not start a second,
        // audio-only save.
        var blendFinished = false
        val file = UploadFile("$workDir/video/Evaluate.mp3", 0)
        val stuId = AppSettings.getInstance().stuId.toString()
        val phone = AppSettings.getInstance().phone
        // Key for the video upload: student id, phone and the current time, for example
        // "42_phone_153012".
        val token = "${stuId}_${phone}_${DateUtils.formatNow("HHmmss")}"
        val today = Date()
        val sdf = SimpleDateFormat("HHmmss")
        val songTitle = (activity as ACXSingActivity).songTitle
        // Every character that is not a digit, a letter or '|' becomes '_', so "Twinkle Star!"
        // becomes "Twinkle_Star_".
        var cleanTitle = "[^0-9|a-z|A-Z]".toRegex().replace(songTitle, "_")
        if (cleanTitle.length > 16) {
            cleanTitle = cleanTitle.substring(0, 15)
        }

        // When the activity's netType is -1, nothing is uploaded and the failure dialog is shown
        // at once.
        if ((activity as ACXSingActivity).netType == -1) {
            showSaveFailedDialog()
            return
        }

        val recordUploadListener = object : OssUploader.UploadListener {
            override fun onSuccess(result: String?, path: String?, taskId: String?) {
                uploadedAudioUrl = result
                // When blending is turned off in settings, or the device was marked bad before,
                // the bar jumps to 100 and only the audio URL is saved.
                if (1 == AppSettings.getInstance().accSingBlendDisabled || AppSettings.getInstance().isSingingBadDevice) {
                    updateProgress(100)
                    pendingStatus = 3
                    saveSingSection(uploadedAudioUrl!!, null)
                    return
                }
                // Composition runs off the calling thread while wait.mp3 plays; the callback may
                // report progress several times and ends with 100 or with a bad-device report.
                Thread {
                    playAudioFile(File("$workDir/animPic/wait.mp3"))
                    viewModel.composeVideo(context!!, workDir, videoDuration, "$workDir/video/Evaluate.mp3") { progress, isBad ->
                        if (isBad) {
                            // A bad device before blending finishes falls back to an audio-only
                            // save and sets the flag, so later runs skip blending through the
                            // check above.
                            if (!blendFinished) {
                                pendingStatus = 3
                                saveSingSection(uploadedAudioUrl!!, null)
                                AppSettings.getInstance().isSingingBadDevice = true
                            }
                        } else {
                            // Maps composition into the 20–70 band: progress 50 gives 20 + 25 =
                            // 45.
                            updateProgress(20 + (50 * (progress / 100.0)).toInt())
                            if (progress == 100) {
                                blendFinished = true
                                val videoFile = UploadFile("$workDir/video/finalResult.mp4", 0)
                                if ((activity as ACXSingActivity).netType == -1) {
                                    showSaveFailedDialog()
                                    return@composeVideo
                                }
                                val uploadVideoListener = object : OssUploader.UploadListener {
                                    override fun onSuccess(result: String?, path: String?, taskId: String?) {
                                        Log.d("mlxcs", "上传成功：$result")
                                        uploadedVideoUrl = result
                                        pendingStatus = 3
                                        saveSingSection(uploadedAudioUrl!!, uploadedVideoUrl)
                                    }
                                    override fun onProgress(percent: Int) {
                                        // Maps the video upload into the 70–100 band: 50 percent
                                        // gives 70 + 15 = 85.
                                        updateProgress(70 + (30 * (percent / 100.0)).toInt())
                                    }
                                    // A failed video upload still saves the section, with the
                                    // audio URL only.
                                    override fun onError(error: String?) {
                                        Log.d("mlxcs", "上传失败")
                                        pendingStatus = 3
                                        saveSingSection(uploadedAudioUrl!!, null)
                                    }
                                }
                                // The task id is kept so releaseResources can cancel this upload.
                                recordTaskId = OssUploader.getInstance().uploadClassroomLog(
                                    videoFile, uploadVideoListener, token
                                )
                            }
                        }
                    }
                }.start()
            }

            override fun onProgress(percent: Int) {
                // Audio upload fills 0–20: 50 percent gives 10.
                updateProgress((20 * (percent / 100.0)).toInt())
            }

            override fun onError(error: String?) {
                showSaveFailedDialog()
            }
        }

        // Name sent with the audio: student id, upload time, cleaned title, score divided by 20
        // and finalScore. For example, score 80 gives "4.0" in the fourth field.
        val audioResult = "${stuId}-${sdf.format(today)}-work-${cleanTitle}-${score / 20.0f}-${finalScore}-Android"
        uploadTaskId = OssUploader.getInstance().uploadSpeechEvaluation(file, recordUploadListener, phone, audioResult)
    }

    private fun finishWithNormalExit() {
        val intent = Intent()
        intent.putExtra("normalExit", true)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    /**
     * Builds a looping frame animation from the drawables loading_0 to loading_23; the circle
     * background is cleared first and only set back once the animation starts.
     */
    override fun showCancelableLoading() {
        val loadingBg = requireView().findViewById<FrameLayout>(ResourceIds.flLoadingBobi)
        loadingBg.background = null
        val frames = IntArray(24)
        for (i in 0 until 24) {
            frames[i] = ResourceUtils.getDrawableResId("loading_$i")
        }
        loadingAnimator = FrameAnimator(
            requireView().findViewById<ImageView>(ResourceIds.ivBobi),
            frames, 40, true, true
        )
        loadingAnimator?.setListener(object : FrameAnimator.FrameListener {
            override fun onStart() {
                val bg = requireView().findViewById<FrameLayout>(ResourceIds.flLoadingBobi)
                bg.setBackgroundResource(R.drawable.bobi_circle_bg)
            }
            override fun onComplete() {}
            override fun onRepeat() {}
        })
    }

    /**
     * Called from onDestroyView; it stops playback, the view model's compose timer, both uploads
     * and every queued post, so no dialog, progress update or retry runs after the view is gone.
     */
    fun releaseResources() {
        dismissLoading()
        val timer = viewModel.composeTimer
        timer?.cancel()
        timer?.purge()
        try {
            mediaPlayer?.pause()
            mediaPlayer?.stop()
            mediaPlayer?.release()
        } catch (e: Exception) {}
        OssUploader.getInstance().cancelUpload(uploadTaskId)
        OssUploader.getInstance().cancelUpload(recordTaskId)
        // Passing null removes all pending callbacks and messages.
        handler.removeCallbacksAndMessages(null)
    }

    override fun dismissLoading() {
        loadingAnimator?.pause()
        val loadingBg = requireView().findViewById<FrameLayout>(ResourceIds.flLoadingBobi)
        loadingBg.visibility = View.GONE
    }

    /**
     * Posted so upload and compose threads can update the bar; the view lookup tolerates a
     * destroyed view.
     */
    private fun updateProgress(percent: Int) {
        handler.post {
            val progressBar = view?.findViewById<MarqueeProgressView>(ResourceIds.prbCompose)
            progressBar?.setProgress(percent)
        }
    }

    /**
     * Retries the same URL once after a failure, through the handler.
     */
    private fun downloadCompositionVideo(url: String) {
        // On failure, the retry is posted through the handler rather than called directly from the
        // callback.
        viewModel.downloadTopScoreVideo(url, object : SingingLessonViewModel.DownloadCallback {
            override fun onSuccess() {}
            override fun onFailure() {
                if (!videoRetried) {
                    videoRetried = true
                    handler.post { downloadCompositionVideo(url) }
                }
            }
        })
    }

    /**
     * Same single retry as the video download, here for the student sound URL.
     */
    private fun submitRecording(audioUrl: String) {
        viewModel.downloadTopScoreAudio(audioUrl, object : SingingLessonViewModel.DownloadCallback {
            override fun onSuccess() {}
            // Once audioRetried is set, a second failure is dropped silently.
            override fun onFailure() {
                if (!audioRetried) {
                    audioRetried = true
                    handler.post { submitRecording(audioUrl) }
                }
            }
        })
    }

    /**
     * Builds the save request from the first exercise and its first dubbing video; without
     * singInfo nothing is sent, so neither observer fires.
     */
    private fun saveSingSection(audioUrl: String, videoUrl: String?) {
        if (singInfo == null) return
        val saveBean = SaveSingSectionBean()
        saveBean.courseSectionId = courseSectionId.toInt()
        saveBean.courseStudyExercisesId = singInfo!!.data[0].courseStudyExercisesId
        saveBean.courseStudyExercisesDetailId = singInfo!!.data[0].courseStudyExercisesDetailId
        saveBean.exercisesType = singInfo!!.data[0].exercisesType
        saveBean.index = singInfo!!.data[0].index
        saveBean.sectionType = sectionType

        val evalResult = SaveSingSectionBean.EvaluationResult()
        evalResult.integrity = integrityScore
        saveBean.evaluationResult = evalResult

        val answerList: MutableList<SingingDetailInfoBean.AnswerListBean> = mutableListOf()
        val answerBean = SingingDetailInfoBean.AnswerListBean()
        // The composed video URL is attached only when a video upload succeeded.
        if (videoUrl != null) {
            answerBean.compositionVideo = videoUrl
        }
        answerBean.score = integrityScore.toDouble()
        answerBean.studentSoundUrl = audioUrl
        // Removes full-width and ASCII colons and then all digits from the dubbing text: "1：Hello
        // 2:world" becomes "Hello world".
        var text = singInfo!!.data[0].dubbingVideoList[0].dubText
        text = text.replace("：", "")
        text = text.replace(":", "")
        text = text.replace("[0-9]".toRegex(), "")
        answerBean.words = text
        answerBean.standardSoundUrl = listOf(singInfo!!.data[0].dubbingVideoList[0].acousticAudioUrl)
        answerList.add(answerBean)
        saveBean.answerList = answerList

        viewModel.saveSingSection(saveBean)
    }

    /**
     * Only an existing file whose path ends in .mp3 is played; errors while creating or starting
     * the player are swallowed.
     */
    private fun playAudioFile(file: File) {
        if (file.exists()) {
            if (file.path.endsWith(".mp3")) {
                val fileUri = Uri.parse(file.path)
                try {
                    mediaPlayer = MediaPlayer.create(context, fileUri)
                    mediaPlayer?.start()
                    // Releases the player when playback completes.
                    mediaPlayer?.setOnCompletionListener(CompletionReleaser)
                } catch (e: Exception) {}
            }
        }
    }

    /**
     * A single shared listener that releases whichever player finishes.
     */
    private object CompletionReleaser : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mp: MediaPlayer) {
            mp.release()
        }
    }

    /**
     * Holds the fragment only weakly; its handleMessage does nothing, so all work reaches it as
     * posted runnables.
     */
    private class FragmentHandler(fragment: ComposeMediaFragment) : Handler() {
        private val fragmentRef = WeakReference(fragment)
        override fun handleMessage(msg: Message) {
            val fragment = fragmentRef.get() ?: return
        }
    }
}
