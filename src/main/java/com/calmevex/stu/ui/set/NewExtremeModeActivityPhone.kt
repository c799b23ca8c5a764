/*
 * Shows and toggles one on/off setting stored as AppSettings.modeExtremeMode, where 1 means on.
 * initUI reads the stored value to choose which of two indicator images is visible. It then wires
 * the open and close rows to applyExtremeMode, which writes the value, swaps the same two images
 * and reports an analytics event. Both paths keep exactly one indicator VISIBLE and the other
 * INVISIBLE, so the hidden image still keeps its layout space.
 */
package com.calmevex.stu.ui.set

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.resources.ids.ResourceIds
import app.config.AppSettings
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.util.ViewClickUtils.setDebouncedClick
import com.calmevex.stu.widget.CommonTitleBar
import com.umeng.analytics.MobclickAgent

class NewExtremeModeActivityPhone : BaseActivity() {
    override fun initData() {
        super.initData()
    }

    override fun initUI() {
        super.initUI()
        setContentView(R.layout.activity_new_extreme_mode_phone)

        // Only the exact value 1 counts as on; 0 or any other stored value shows the closed
        // indicator.
        if (AppSettings.getInstance().modeExtremeMode == 1) {
            findViewById<ImageView>(ResourceIds.iv_extreme_mode_open).visibility = View.VISIBLE
            findViewById<ImageView>(ResourceIds.iv_extreme_mode_close).visibility = View.INVISIBLE
        } else {
            findViewById<ImageView>(ResourceIds.iv_extreme_mode_open).visibility = View.INVISIBLE
            findViewById<ImageView>(ResourceIds.iv_extreme_mode_close).visibility = View.VISIBLE
        }

        findViewById<CommonTitleBar>(ResourceIds.titleBar).setOnTitleBarListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onBackClick(v: View) {
                onBackPressed()
            }
        })

        // Tapping the row that is already selected still rewrites the setting and logs the event
        // again; only the debounce limits repeated taps.
        setDebouncedClick(findViewById<LinearLayout>(ResourceIds.ll_open_extreme_mode)) {
            applyExtremeMode(true)
        }

        setDebouncedClick(findViewById<LinearLayout>(ResourceIds.ll_close_extreme_mode)) {
            applyExtremeMode(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the status bar styling is applied again after the user
        // comes back from another screen.
        mImmersionBar.titleBar(findViewById<CommonTitleBar>(ResourceIds.titleBar)).statusBarDarkFont(true)
            .navigationBarEnable(false).init()
    }

    /**
     * Stores the new value first, then updates the indicators and logs the Open or Close event.
     * Each event carries the student id as its only property.
     */
    private fun applyExtremeMode(enable: Boolean) {
        AppSettings.getInstance().modeExtremeMode = if (enable) 1 else 0
        val properties = HashMap<String, String>()
        properties["stuId"] = AppSettings.getInstance().stuId.toString() + ""
        if (enable) {
            findViewById<ImageView>(ResourceIds.iv_extreme_mode_open).visibility = View.VISIBLE
            findViewById<ImageView>(ResourceIds.iv_extreme_mode_close).visibility = View.INVISIBLE
            MobclickAgent.onEvent(this, "c2_app_My_Settings_SpeedMode_Open", properties)
        } else {
            findViewById<ImageView>(ResourceIds.iv_extreme_mode_open).visibility = View.INVISIBLE
            findViewById<ImageView>(ResourceIds.iv_extreme_mode_close).visibility = View.VISIBLE
            MobclickAgent.onEvent(this, "c2_app_My_Settings_SpeedMode_Close", properties)
        }
    }
}
