/*
 * Checks the speaker by looping an audio clip while a two-frame picture animation alternates
 * has-sound and no-sound drawables, and records whether the user heard it. Both start in
 * onViewCreated. Yes or no taps write isChecking into the shared PhoneCheckViewModel and ask the
 * host BasePhoneCheckActivity for the next step. The animator and player are stopped and released
 * only in onDestroy, not when the view is destroyed.
 */
package com.calmevex.stu.ui.phonecheck

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseFragment
import com.calmevex.stu.ui.phonecheck.factory.PhoneCheckViewModel
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.FrameAnimator
import com.calmevex.stu.util.PlaylistPlayer
import com.calmevex.stu.util.setDebouncedClick
import kotlinx.android.synthetic.main.fragment_check_trumpet_pad.*

class TrumpetCheckFragment : BaseFragment() {
    private var viewModel: PhoneCheckViewModel? = null

    private var pictureAnimator: FrameAnimator?= null
    private var audioPlayer:PlaylistPlayer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(
        if (DeviceUtils.isTablet())
            R.layout.fragment_check_trumpet_pad
        else
            R.layout.fragment_check_trumpet_phone,
        container,
        false
    )


    // Each one is paused or stopped before it is released. The null-safe calls cover a fragment
    // destroyed before onViewCreated created them.
    override fun onDestroy() {
        super.onDestroy()
        pictureAnimator?.pause()
        pictureAnimator?.release()
        audioPlayer?.stop()
        audioPlayer?.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // isChecking carries the speaker answer; PhoneCheckResultFragment reads it for the speaker
        // row.
        tv_no.setDebouncedClick {
            viewModel?.isChecking = false
            notifyActivityCheckDone()

        }
        tv_yes.setDebouncedClick {
            viewModel?.isChecking = true
            notifyActivityCheckDone()
        }

        // Pad and phone each use their own pair of has-sound and no-sound drawables, chosen by the
        // same DeviceUtils.isTablet() check as the layout.
        pictureAnimator = FrameAnimator(
            iv_pic,
            if (DeviceUtils.isTablet())
                intArrayOf(
                    R.drawable.ic_trumpet_check_has_sound_pad,
                    R.drawable.ic_trumpet_check_no_sound_pad
                )
            else
                intArrayOf(
                    R.drawable.ic_trumpet_check_has_sound_phone,
                    R.drawable.ic_trumpet_check_no_sound_phone
                ),
            300,
            true
        )
        // Animation and playback start together as soon as the view exists.
        pictureAnimator?.start()
        startTrumpetPlayback()
    }

    private fun startTrumpetPlayback() {
        // Each call builds a new player holding the single clip URL set below.
        audioPlayer = PlaylistPlayer()
        audioPlayer?.setUrls("https://oss.media.example/20181124/50015549-4ad8-46a8-8d3e-8f5e493c98d4.mp3")
        audioPlayer?.play()
        // 播放完成后循环播放
        audioPlayer?.setStateListener { state: PlaylistPlayer.PlayerState, _: Int ->
            if(state == PlaylistPlayer.PlayerState.COMPLETE){
                // Only COMPLETE restarts playback; every other state is ignored.
                audioPlayer?.play()
            }
        }
    }

    // Only stores the shared view model. Taps made before it is set advance the flow without
    // recording an answer.
    fun observeToastEvents(viewModel: PhoneCheckViewModel) {
        this.viewModel = viewModel
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Does nothing if the host is not a BasePhoneCheckActivity.
    private fun notifyActivityCheckDone() {
        if (activity is BasePhoneCheckActivity) {
            val basePhoneCheckActivity = activity as BasePhoneCheckActivity
            basePhoneCheckActivity.showNextStep()
        }
    }

}
