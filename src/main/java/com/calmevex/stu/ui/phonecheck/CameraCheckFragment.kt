/*
 * Shows a live camera preview and records whether the user confirms that it works. When its view
 * is created the fragment hands cv_preview to the host BasePhoneCheckActivity's setupRtcEngine.
 * Each yes or no tap writes isPhoneVerified into the shared PhoneCheckViewModel and then asks the
 * host for the next step. The view model arrives only through observeToastEvents; while it is
 * null, a tap still advances the flow but records nothing.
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
import com.calmevex.stu.util.setDebouncedClick
import kotlinx.android.synthetic.main.fragment_check_camera_pad.*

/**
 * 摄像头检测页
 */
class CameraCheckFragment : BaseFragment() {

    private var viewModel: PhoneCheckViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(
        if (DeviceUtils.isTablet()) R.layout.fragment_check_camera_pad
        else R.layout.fragment_check_camera_phone, container, false
    )

    // Empties the preview container before the base teardown runs, so no preview views stay
    // attached to it.
    override fun onDestroyView() {
        cv_preview.removeAllViews()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_yes.setDebouncedClick {
            viewModel?.isPhoneVerified = true
            notifyActivityCheckDone()
        }
        tv_no.setDebouncedClick {
            viewModel?.isPhoneVerified = false
            notifyActivityCheckDone()
        }

        // With any other host no preview is set up, but the buttons still work.
        if ( activity is BasePhoneCheckActivity ){
            val activityHelper = activity as BasePhoneCheckActivity
            activityHelper.setupRtcEngine( cv_preview )
        }
    }

    fun observeToastEvents(viewModel: PhoneCheckViewModel) {
        this.viewModel = viewModel
    }

    // Does nothing if the host is not a BasePhoneCheckActivity.
    private fun notifyActivityCheckDone() {
        if (activity is BasePhoneCheckActivity) {
            val basePhoneCheckActivity = activity as BasePhoneCheckActivity
            basePhoneCheckActivity.showNextStep()
        }
    }

}
