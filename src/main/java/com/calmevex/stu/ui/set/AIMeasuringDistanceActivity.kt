/*
 * Shows and toggles a stored AI distance-measuring setting. initUI draws the open or closed
 * indicator from AppSettings. Both option rows route through applyAiMeasuringState, which saves
 * only a real change and then redraws the indicator. Opening is refused on devices that
 * ActivityUtils reports as low-end.
 */
package com.calmevex.stu.ui.set

import android.view.View
import app.config.AppSettings
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.util.ActivityUtils
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_ai_measuring_distance.*

class AIMeasuringDistanceActivity : BaseActivity() {

    override fun initData() {
        super.initData()
    }

    override fun initUI() {
        super.initUI()
        setContentView(R.layout.activity_ai_measuring_distance)

        titleBar.setOnTitleBarListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onBackClick(view: View) {
                onBackPressed()
            }
        })

        // The stored flag is an integer, and only 1 counts as open; any other value shows the
        // closed state. INVISIBLE rather than GONE keeps both indicators' space in the layout.
        if (AppSettings.getInstance().hasOpenAiMeasuringDistance == 1){
            iv_ai_measuring_distance_open.visibility = View.VISIBLE
            iv_ai_measuring_distance_close.visibility = View.INVISIBLE
        } else {
            iv_ai_measuring_distance_open.visibility = View.INVISIBLE
            iv_ai_measuring_distance_close.visibility = View.VISIBLE
        }

        ViewClickUtils.setDebouncedClick(ll_open_ai_measuring_distance) {
            // Only opening is guarded by the low-end check; closing is always allowed.
            if (ActivityUtils.isLowEndDevice(this)) {
                ToastUtils.showDefaultToastSafely(this, "当前设备性能不佳，不支持开启此功能哦~")
            } else {
                applyAiMeasuringState(true)
            }
        }

        ViewClickUtils.setDebouncedClick(ll_close_ai_measuring_distance) {
            applyAiMeasuringState(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // The immersion bar is reapplied on every resume, not only when the activity is created.
        mImmersionBar
            .titleBar(titleBar)
            .statusBarDarkFont(true)
            .navigationBarEnable(false)
            .init()
    }

    private fun applyAiMeasuringState(isOpen: Boolean) {
        val currentState = (AppSettings.getInstance().hasOpenAiMeasuringDistance == 1)
        // Comparing with the stored state skips the toast and the write when the chosen option is
        // already active. For example, tapping close while the flag is 0 only redraws the
        // indicator.
        if (isOpen != currentState) {
            ToastUtils.showDefaultToastSafely(this, (if (isOpen) "已开启" else "已关闭") + "AI智能测距")
            AppSettings.getInstance().setHasOpenAiMeasuringDistance(isOpen)
        }
        // The indicators are redrawn on every call, whether or not anything changed.
        if (isOpen) {
            iv_ai_measuring_distance_open.visibility = View.VISIBLE
            iv_ai_measuring_distance_close.visibility = View.INVISIBLE
        } else {
            iv_ai_measuring_distance_open.visibility = View.INVISIBLE
            iv_ai_measuring_distance_close.visibility = View.VISIBLE
        }
    }
}
