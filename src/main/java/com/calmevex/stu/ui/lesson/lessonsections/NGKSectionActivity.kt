/*
 * Runs homework sections through the web-based SectionActivity flow, taking cover and audio from
 * each section's own fields and keeping every section in landscape. The base handles messages from
 * the page first; eventTracking messages are then sent on as analytics events. A load failure
 * offers a dialog to leave.
 */
package com.calmevex.stu.ui.lesson.lessonsections

import android.content.pm.ActivityInfo
import android.net.Uri
import app.config.AppSettings
import app.ui.dialog.ConfirmDialog
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.ToastUtils
import com.umeng.analytics.MobclickAgent
import org.json.JSONException
import org.json.JSONObject

/**
 * NGK作业环节页面
 */
class NGKSectionActivity : SectionActivity() {

    /**
     * Uses the base default when the section has no audio path of its own.
     */
    override fun getAudioPath(section: SectionPage): String {
        return section.audioPath.let {
            if (it.isNullOrEmpty()) {
                super.getAudioPath(section)
            } else {
                it
            }
        }
    }

    override fun getCoverUri(section: SectionPage): Uri {
        return section.cover.let {
            if (it.isNullOrEmpty()) {
                Uri.EMPTY
            } else {
                Uri.parse(it)
            }
        }
    }

    override fun handleCustomSection(section: SectionPage): Boolean {
        // Returning false lets the base load every section's page; this override only sets the
        // orientation.
        requestedOrientation =  ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        return false
    }

    fun startEvaluate(eventType: String) {
        // Events go out only on tablets, carrying the stuId, classSchId and courseDetailLevel
        // values.
        if (DeviceUtils.isTablet()) {
            val map: MutableMap<String, String> = HashMap()
            map["stuId"] = "" + AppSettings.getInstance().stuId
            map["classSchId"] = "" + classSchId
            map["Level"] = courseDetailLevel.toString()
            MobclickAgent.onEvent(this, eventType, map)
        }
    }

    override fun onPageError() {
        startEvaluate("c2_app_HomeWork_Quit_No")
    }

    override fun onEvaluateEnd() {
        startEvaluate("c2_app_HomeWork_Quit_Yes")
    }

    override fun showRefreshDialog() {
        runOnUiThread { triggerLoadFailedDialog() }
    }

    private fun triggerLoadFailedDialog() {
        // Declared before the dialog so the listener can dismiss this same instance. Confirm also
        // closes the activity; cancel only hides the dialog.
        var dialog: ConfirmDialog? = null
        dialog = ConfirmDialog(this,"作业环节加载失败", object : ConfirmDialog.ConfirmListener {
            override fun onConfirm() {
                dialog?.dismiss()
                finish()
            }

            override fun onCancel() {
                dialog?.dismiss()
            }
        }).apply {
            setConfirmText("离开")
        }
        if (!isFinishing) {
            dialog.show()
        }
    }

    override fun onAppCall(type: String?, data: String?) {
        super.onAppCall(type, data)
        try {
            // Parsing runs for every message type. Bad JSON, or a missing eventType key, throws
            // JSONException, which is caught and printed.
            val json = JSONObject(data)
            if ("eventTracking" == type) {
                startEvaluate(json["eventType"].toString())
                // 调试状态下提示埋点信息
                if (AppSettings.getInstance().isDebug) {
                    ToastUtils.showDefaultToastSafely(this,
                        """
                            title:${json["eventType"]}
                            stu_id:${AppSettings.getInstance().stuId}
                            class_sch_id:${classSchId}
                            type:0
                            """.trimIndent())
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

}
