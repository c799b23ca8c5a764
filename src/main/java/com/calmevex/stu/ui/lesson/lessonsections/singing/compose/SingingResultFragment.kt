/*
 * Shows the singing result screen. onViewCreated gets the SingingViewModel, then initView reads
 * the counts from the arguments, observes the detail LiveData, wires the three buttons and plays
 * the star SVGA animation. An award dialog opens first when awardCounts is above 0. The buttons
 * and a star sound appear once the animation reaches frame 4 or fails to decode. "Highest"
 * requests detail data, which is handed to SingingTabletActivity, and the activity then switches
 * to play fragment 4. onDestroyView calls releaseMedia to stop the sound, close the dialog and
 * clear the handler.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.compose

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
import android.widget.Button

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import app.resources.ids.ResourceIds
import app.config.AppSettings
import app.inject.viewmodel.ViewModelFactory
import app.ui.dialog.ResultDialog

import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerFragment
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.SingingDetailInfoBean
import com.calmevex.stu.ui.lesson.lessonsections.singing.SingingTabletActivity
import com.calmevex.stu.ui.lesson.lessonsections.singing.SingingViewModel
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.ViewClickUtils
import com.umeng.analytics.MobclickAgent

import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference

import javax.inject.Inject

/**
 * 展示结果界面
 */
class SingingResultFragment : BaseDaggerFragment() {

    /**
     * Assigned in onViewCreated before initView runs. Any earlier access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: SingingViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * These defaults stay in effect when no arguments bundle is supplied.
     */
    private var courseSectionId = 0L
    private var sectionType = 0
    private var courseDetailId = 0L
    private var levelUnit = ""
    //多少个星星
    private var starCounts = 1
    //中奖次数
    private var awardCounts = 0
    /**
     * Set by playSoundFile. ResultPlayerReleaseListener releases it when playback completes, and
     * releaseMedia releases it otherwise.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Holds animPic/star<N>.svga and animPic/star.mp3 under the storage root.
     */
    private val svgaDir = StorageUtil.getStorageRoot(LawApplication.instance) + "/singing"
    private var resultDialog: ResultDialog? = null
    private val handler = ResultFragmentHandler(this)

    /**
     * Keeps only a weak reference, so queued messages do not keep a destroyed fragment alive. A
     * message that arrives after the fragment is collected returns straight away.
     */
    private class ResultFragmentHandler(fragment: SingingResultFragment) : Handler() {

        private val weakFra: WeakReference<SingingResultFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            val fragment = weakFra.get() ?: return
        }
    }

    /**
     * A null bundle leaves every field at its default. Missing keys give the same defaults, for
     * example starCounts 1 and awardCounts 0.
     */
    private fun readBundle(arguments: Bundle?) {
        arguments?.let {
            courseSectionId = it.getLong("courseSectionId", 0)
            sectionType = it.getInt("sectionType", 0)
            levelUnit = it.getString("level_unit", "") ?: ""
            courseDetailId = it.getLong("courseDetailId", 0)
            starCounts = it.getInt("starCounts", 1)
            awardCounts = it.getInt("awardCounts", 0)
        }
    }

    /**
     * Sends only courseSectionId and sectionType. The reply comes back through detailInfoAfter,
     * which observeLiveData handles.
     */
    private fun loadDatasAfter() {
        val paramMap = HashMap<String, Any>()
        paramMap["courseSectionId"] = courseSectionId
        paramMap["sectionType"] = sectionType

        viewModel.loadDetailAfter(paramMap)
    }

    /**
     * readBundle must run before playSvga, because playSvga reads starCounts and awardCounts.
     * setListeners needs the view, which exists by onViewCreated.
     */
    private fun initView() {
        readBundle(arguments)
        observeLiveData(viewModel)
        setListeners()
        playSvga()
    }

    private fun observeLiveData(viewModel: SingingViewModel) {
        // Bound to viewLifecycleOwner, so nothing is delivered after onDestroyView. Each emission
        // stores the bean on the activity and shows play fragment 4.
        viewModel.detailInfoAfter.observe(viewLifecycleOwner, Observer<SingingDetailInfoBean> { t ->
            if (activity != null) {
                (activity as SingingTabletActivity).detailInfo = t
            }
            (activity as SingingTabletActivity).showPlayFragment(4)
        })
    }

    /**
     * The Again button's visibility acts as a once-only flag. Later frame-4 steps or an onError
     * call return early, so the sound is not replayed.
     */
    private fun showResultButtons() {
        val btnAgain = requireView().findViewById<Button>(ResourceIds.btnDoAgain)
        if (btnAgain.visibility == View.VISIBLE) return
        btnAgain.visibility = View.VISIBLE
        requireView().findViewById<Button>(ResourceIds.btnTopResult).visibility = View.VISIBLE
        requireView().findViewById<Button>(ResourceIds.btnNextSection).visibility = View.VISIBLE
        playSoundFile(File("$svgaDir/animPic/star.mp3"))
    }

    /**
     * All three buttons use debounced clicks. Again and Next rely on the host being
     * SingingTabletActivity or a plain activity, as the casts below show.
     */
    private fun setListeners() {
        val btnAgain = requireView().findViewById<Button>(ResourceIds.btnDoAgain)
        ViewClickUtils.setDebouncedClick(btnAgain) {
            (activity as SingingTabletActivity).showDoAgainFragment()
            trackEvent("c2_app_ACC_Singing_Result_Retry")
        }
        val btnHighest = requireView().findViewById<Button>(ResourceIds.btnTopResult)
        ViewClickUtils.setDebouncedClick(btnHighest) {
            loadDatasAfter()
            trackEvent("c2_app_ACC_Singing_Result_Highest")
        }
        val btnNext = requireView().findViewById<Button>(ResourceIds.btnNextSection)
        ViewClickUtils.setDebouncedClick(btnNext) {
            trackEvent("c2_app_ACC_Singing_Result_Next")
            // The host activity gets RESULT_OK with normalExit=false and is then finished.
            val backIntent = Intent()
            backIntent.putExtra("normalExit", false)
            activity?.setResult(Activity.RESULT_OK, backIntent)
            activity?.finish()
        }
    }


    private fun playSvga() {
        // The award dialog opens before the animation, whether or not the SVGA file turns out to
        // exist.
        if (awardCounts > 0) {
            //判断是否中奖，弹出中奖弹框
            showCountdownDialog(awardCounts)
        }
        try {
            val parser = SVGAParser(LawApplication.getAppContext())
            //星星数量从1开始
            val starCount = if (starCounts + 1 in 0..3) starCounts + 1 else 1
            val filePath = "$svgaDir/animPic/star$starCount.svga"
            val file = File(filePath)
            // The result buttons appear from the animation's frame callback or on a decode error.
            // Returning here leaves them hidden.
            if (!file.exists()) {
                // Shows a toast and stops, so neither the animation nor the result buttons appear.
                ToastUtils.showDefaultToastSafely(context, "\u540e\u53f0\u914d\u7f6e\u6570\u636e\u6709\u8bef")
                return
            }
            // The outcome arrives through the callback. onComplete sets up playback, and onError
            // falls back to showing the buttons at once.
            parser.decodeFromInputStream(FileInputStream(file), "guang",
                object : SVGAParser.ParseCallback {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        // An empty dynamic entity means no images or text in the animation are
                        // replaced.
                        val dynamicEntity = SVGADynamicEntity()

                        val drawable = SVGADrawable(videoItem, dynamicEntity)
                        requireView().findViewById<SVGAImageView>(ResourceIds.ivResultBg).setImageDrawable(drawable)
                        requireView().findViewById<SVGAImageView>(ResourceIds.ivResultBg).startAnimation()


                        requireView().findViewById<SVGAImageView>(ResourceIds.ivResultBg).setCallback(object : SVGACallback {
                            override fun onStep(frame: Int, percentage: Double) {
                                //播放到倒数第二帧时，跳到约72%处的帧继续播放
                                if (frame + 2 == videoItem.frames) {
                                    requireView().findViewById<SVGAImageView>(ResourceIds.ivResultBg).stepToFrame(
                                        (videoItem.frames * 0.7173913f + 0.5f).toInt(), true)
                                }
                                // Frame 4 can be reached more than once, but showResultButtons
                                // ignores every call after the first.
                                if (frame == 4) {
                                    showResultButtons()
                                }
                            }

                            override fun onFinished() {

                            }

                            override fun onRepeat() {
                            }

                            override fun onPause() {
                            }
                        })
                    }

                    override fun onError() {
                        // A decode failure still shows the buttons, so the user can leave the
                        // screen.
                        showResultButtons()
                    }
                })
        } catch (e: Exception) {
            // Reached when opening or parsing the file throws. Only debug builds show a toast, and
            // the buttons stay hidden.
            val instance = AppSettings.getInstance()
            if (instance.isDebug) {
                ToastUtils.showDefaultToastSafely(context, "\u5f53\u524d\u540e\u53f0\u914d\u7f6e\u7684svga\u6709\u95ee\u9898")
            }
        }
    }

    /** 释放多媒体资源。 */
    fun releaseMedia() {
        // Any exception from the player is swallowed. This includes the IllegalStateException
        // thrown when ResultPlayerReleaseListener has already released it.
        try {
            mediaPlayer?.let {
                it.pause()
                it.stop()
                it.release()
            }
        } catch (exc: Exception) {
        }

        resultDialog?.dismiss()
        // A null token removes every pending message and callback.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_sing_show_result, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super, every time the view is torn down.
        releaseMedia()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the view model lasts only as long as the fragment does.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SingingViewModel::class.java)

        initView()
    }

    private fun showCountdownDialog(counts: Int) {
        // The reference is kept so releaseMedia can close the dialog. The dismiss callback closes
        // the same dialog.
        resultDialog = ResultDialog(requireContext(),
            true, counts, object : ResultDialog.DialogDismissCallback {
                override fun onDismiss() {
                    resultDialog?.dismiss()
                }
            })
        resultDialog?.show()
    }

    /**
     * 播放相关的音频文件
     */
    private fun playSoundFile(soundFile: File) {
        // Missing files and files that are not .mp3 are skipped without any message.
        if (!soundFile.exists()) return
        if (soundFile.path.endsWith(".mp3")) {
            val uri = Uri.parse(soundFile.path)
            try {
                // MediaPlayer.create returns null on failure, and the safe calls below then do
                // nothing.
                mediaPlayer = MediaPlayer.create(context, uri)
                mediaPlayer?.start()
                // After playback completes, the player is released, but mediaPlayer still points
                // to it.
                mediaPlayer?.setOnCompletionListener(ResultPlayerReleaseListener)
            } catch (e: Exception) {
            }
        }
    }

    private fun trackEvent(eventTag: String) {
        // Only phones report events. Each event carries stuId, courseDetailId and level_unit.
        if (DeviceUtils.isPhone()) {
            val map = HashMap<String, String>()
            val instance = AppSettings.getInstance()
            map["stuId"] = instance.stuId.toString()
            map["courseDetailId"] = courseDetailId.toString()
            map["level_unit"] = levelUnit
            MobclickAgent.onEvent(LawApplication.instance, eventTag, map)
        }
    }
}
