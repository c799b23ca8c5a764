/*
 * Shows a transition screen with a section icon, an optional tip and an optional audio clip, then
 * hands control back through a callback. update stores the content, and refreshViews applies it to
 * whatever views exist at the time, so update may be called before or after the view is created.
 * Audio and callback start only in onViewCreated.
 */
package com.calmevex.stu.ui.lesson.lessonsections.transition

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseFragment
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.SoundPlayer
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.widget.marqueeprogress.MarqueeProgressView

open class TransitionFragment : BaseFragment() {

    private var iconView: ImageView? = null
    private var tipsView: TextView? = null
    private var loadingView: View? = null

    private var iconUri: Uri = Uri.EMPTY
    private var tipsText: String = ""
    private var audioUrl: String = ""
    /**
     * This is a no-op until update supplies a callback, so a view created without update runs
     * nothing after the audio.
     */
    private var loadCallback: Runnable = Runnable {}

    /**
     * There is one player per fragment instance. It is released in onDestroy rather than
     * onDestroyView, so it outlives view recreation.
     */
    private val audioPlayer = SoundPlayer.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getInt("courseType")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return if (!DeviceUtils.isTablet()) {
            inflater.inflate(R.layout.ngk_section_transition_fragment, container, false)
        } else {
            inflater.inflate(R.layout.ngk_section_transition_fragment_pad, container, false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        audioPlayer.stopAndRelease()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        iconView = null
        loadingView = null
        tipsView = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val root = view.findViewById<ConstraintLayout>(R.id.cl_content)
        view.findViewById<ImageView>(R.id.iv_nav_back).setDebouncedClick {
            activity?.onBackPressed()
        }

        iconView = view.findViewById(R.id.iv_section_icon)
        tipsView = view.findViewById(R.id.tv_tips)
        loadingView = view.findViewById(R.id.mpv_loading_progress)
        refreshViews()

        // This reads loadCallback when it runs, not when it is built, so a callback passed to
        // update while the audio plays is the one that gets invoked.
        val runnable = Runnable {
            loadCallback.run()
        }
        // This check runs on every view creation, so a recreated view replays the audio and calls
        // the callback again.
        if (!TextUtils.isEmpty(audioUrl)) {
            audioPlayer.play(audioUrl, Runnable { runnable.run() })
        } else {
            runnable.run()
        }
    }

    /**
     * If this is called after the view exists, it refreshes the icon and tip, but it does not play
     * the new audio or run the new callback until a view is created again.
     */
    fun update(icon: Uri, audio: String, tips: String, loadCallback: Runnable) {
        iconUri = icon
        audioUrl = audio
        tipsText = tips
        this.loadCallback = loadCallback
        refreshViews()
    }

    private fun refreshViews() {
        iconView?.let { iconView ->
            if (iconUri != Uri.EMPTY) {
                Glide.with(this).load(iconUri).into(iconView)
            }
        }

        tipsView?.let { tipsView ->
            if (!TextUtils.isEmpty(tipsText)) {
                tipsView.visibility = View.VISIBLE
                tipsView.text = tipsText
            } else {
                tipsView.visibility = View.GONE
            }
        }
    }

    /**
     * Both view types are handled, whichever the inflated layout provides. Any other type, or a
     * destroyed view, ignores the call.
     */
    fun setProgress2(progress: Int) {
        loadingView?.let { view ->
            if (view is MarqueeProgressView) {
                view.setProgress(progress)
            }
            if (view is ProgressBar) {
                view.progress = progress
            }
        }
    }
}
