/*
 * Lets the user judge the microphone from a live sound-level bar and records the answer. Yes or no
 * taps write isReady into the shared PhoneCheckViewModel and ask the host BasePhoneCheckActivity
 * for the next step. The sound bar follows the view model's result LiveData. That LiveData is
 * observed only if observeToastEvents has supplied the view model by the time onViewCreated runs.
 */
package com.calmevex.stu.ui.phonecheck

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseFragment
import com.calmevex.stu.ui.phonecheck.factory.PhoneCheckViewModel
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.setDebouncedClick
import kotlinx.android.synthetic.main.fragment_check_microphone_pad.*

/**
 * 麦克风检测页
 */
class MicrophoneCheckFragment : BaseFragment() {
    // 检测结果
    private var viewModel: PhoneCheckViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(
        if (DeviceUtils.isTablet())
            R.layout.fragment_check_microphone_pad
        else
            R.layout.fragment_check_mircophone_phone,
        container,
        false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_no.setDebouncedClick {
            // 设置 麦克风检测结果 为【异常】
            viewModel?.isReady = false
            notifyActivityCheckDone()
        }
        tv_yes.setDebouncedClick {
            // 设置 麦克风检测结果 为【正常】
            viewModel?.isReady = true
            notifyActivityCheckDone()
        }
        observeSoundLevel()
    }

    fun observeToastEvents(viewModel: PhoneCheckViewModel) {
        this.viewModel = viewModel
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 观察语音数据
     */
    private fun observeSoundLevel() {
        // Tied to viewLifecycleOwner, so the observer is dropped when the view is destroyed and
        // added again on the next onViewCreated.
        viewModel?.getResultLiveData()?.observe(viewLifecycleOwner, Observer {
            // Scales a level out of 255 to the bar's 0 to 1 range. Dividing by 1.0f first keeps
            // the result fractional, so 255 gives 1.0 and 128 gives about 0.50.
            swv_sound.setProgress(it / 1.0f / 255)
        })
    }


    // Does nothing if the host is not a BasePhoneCheckActivity.
    private fun notifyActivityCheckDone() {
        if (activity is BasePhoneCheckActivity) {
            val basePhoneCheckActivity = activity as BasePhoneCheckActivity
            basePhoneCheckActivity.showNextStep()
        }
    }

}
