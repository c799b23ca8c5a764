/*
 * Chooses a tablet or phone layout for the screen that starts a check. Once the view exists, it
 * wires the start button to ask the hosting activity for camera permission.
 */
package com.calmevex.stu.ui.phonecheck

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseFragment
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.widget.soundeffect.MultiFunctionTextView

/**
 * 开始检测页面Fragment
 */
class StartCheckFragment : BaseFragment() {
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 根据设备类型选择不同布局
        val layoutResId = if (DeviceUtils.isTablet()) {
            R.layout.fragment_start_check_pad
        } else {
            R.layout.fragment_start_check_phone
        }
        // With attachToRoot set to false, the container only supplies layout params, and the
        // fragment manager adds the returned view itself.
        return inflater.inflate(layoutResId, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The click is debounced, so rapid taps produce one request. If the host is not a
        // BasePhoneCheckActivity, the safe cast yields null and the tap does nothing.
        super.onViewCreated(view, savedInstanceState)

        // 开始测试按钮
        ViewClickUtils.setDebouncedClick(requireView().findViewById<MultiFunctionTextView>(R.id.tv_start_check)) {
            (activity as? BasePhoneCheckActivity)?.requestCameraPermission(false)
        }
    }
}
