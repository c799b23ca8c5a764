/*
 * Tablet host for the device-check flow: it supplies the pad layout and its fragment container and
 * wires the back button to onBackPressed.
 */
package com.calmevex.stu.ui.phonecheck

import com.calmevex.stu.R
import com.calmevex.stu.util.setDebouncedClick
import kotlinx.android.synthetic.main.activity_new_phone_check_pad.*

class NewPhoneCheckActivityPad : BasePhoneCheckActivity ()  {

    // Reapplied on each resume: light status bar text and a transparent navigation bar.
    override fun onResume() {
        super.onResume()
        mImmersionBar
            .statusBarDarkFont(false)
            .transparentNavigationBar()
            .init()
    }
    override fun initView() {
        iv_back.setDebouncedClick {
            onBackPressed()
        }
    }
    override val containerId = R.id.fl_content
    override val layoutId = R.layout.activity_new_phone_check_pad
}
