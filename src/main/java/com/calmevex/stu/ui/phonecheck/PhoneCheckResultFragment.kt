/*
 * Summarizes the three device checks once the flow ends. It reads the camera, microphone and
 * speaker answers from the shared PhoneCheckViewModel (isPhoneVerified, isReady and isChecking).
 * Each row is then colored and labeled as normal or abnormal, and a summary line names every
 * device that failed. The view model must be supplied through observeToastEvents before
 * onViewCreated; without it all three read as false and every row shows abnormal.
 */
package com.calmevex.stu.ui.phonecheck

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseFragment
import com.calmevex.stu.ui.phonecheck.factory.PhoneCheckViewModel
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.setDebouncedClick
import kotlinx.android.synthetic.main.fragment_phone_check_result.*

class PhoneCheckResultFragment : BaseFragment() {

    private var viewModel: PhoneCheckViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(
        if (DeviceUtils.isTablet()) R.layout.fragment_phone_check_result
        else R.layout.fragment_phone_check_result_phone, container, false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val isOpenCamera = viewModel?.isPhoneVerified ?: false
        val isOpenMic = viewModel?.isReady ?: false
        // isChecking holds the speaker answer written by TrumpetCheckFragment.
        val isOpenSpeaker = viewModel?.isChecking ?: false

        tv_know.setDebouncedClick {
            // Closing the host activity ends the whole check flow.
            activity?.finish()
        }
        // A pass uses a theme color (white on tablets, color_text_3 on phones), while a failure
        // uses a fixed orange. Phone layouts put the device name and the status in one text,
        // separated by tabs.
        if (isOpenCamera) {
            tv_camera_check_result.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (DeviceUtils.isTablet()) R.color.color_white else R.color.color_text_3
                )
            )
            tv_camera_check_result.text =
                if (DeviceUtils.isTablet()) "检测正常" else "摄像头\t\t\t\t\t检测正常"
        } else {
            tv_camera_check_result.setTextColor(Color.parseColor("#FB693B"))
            tv_camera_check_result.text =
                if (DeviceUtils.isTablet()) "检测异常" else "摄像头\t\t\t\t\t检测异常"
        }
        if (isOpenMic) {
            tv_microphone_check_result.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (DeviceUtils.isTablet()) R.color.color_white else R.color.color_text_3
                )
            )
            tv_microphone_check_result.text =
                if (DeviceUtils.isTablet()) "检测正常" else "麦克风\t\t\t\t\t检测正常"
        } else {
            tv_microphone_check_result.setTextColor(Color.parseColor("#FB693B"))
            tv_microphone_check_result.text =
                if (DeviceUtils.isTablet()) "检测异常" else "麦克风\t\t\t\t\t检测异常"
        }
        if (isOpenSpeaker) {
            tv_trumpet_check_result.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (DeviceUtils.isTablet()) R.color.color_white else R.color.color_text_3
                )
            )
            tv_trumpet_check_result.text =
                if (DeviceUtils.isTablet()) "检测正常" else "扬声器\t\t\t\t\t检测正常"
        } else {
            tv_trumpet_check_result.setTextColor(Color.parseColor("#FB693B"))
            tv_trumpet_check_result.text =
                if (DeviceUtils.isTablet()) "检测异常" else "扬声器\t\t\t\t\t检测异常"
        }
        //设置设备检测结果
        var deviceList = ArrayList<String>()
        // Failed devices are collected in camera, microphone, speaker order, which sets their
        // order in the summary.
        if(!isOpenCamera){
            deviceList.add("摄像头")
        }
        if(!isOpenMic){
            deviceList.add("麦克风")
        }
        if(!isOpenSpeaker){
            deviceList.add("扬声器")
        }
        // An empty list means all three checks passed.
        if(deviceList.size == 0){
            tv_result.text = "设备检测一切正常"
        }else{
            // "、" separates the names and "请检查" is the prefix, so a failed camera and speaker give
            // "请检查摄像头、扬声器".
            tv_result.text = deviceList.joinToString("、","请检查")
        }
    }

    fun observeToastEvents(viewModel: PhoneCheckViewModel) {
        this.viewModel = viewModel
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
