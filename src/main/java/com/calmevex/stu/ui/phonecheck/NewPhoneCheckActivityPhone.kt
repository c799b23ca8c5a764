/*
 * Phone host for the device-check flow: it supplies the phone layout and its container and wires
 * the back button to onBackPressed.
 */
package com.calmevex.stu.ui.phonecheck

import com.calmevex.stu.R
import com.calmevex.stu.util.setDebouncedClick
import kotlinx.android.synthetic.main.activity_new_phone_check_phone.*

class NewPhoneCheckActivityPhone : BasePhoneCheckActivity (){
    override fun onResume() {
        super.onResume()
        // Reapplied on each resume: keeps fl_title_bar clear of the status bar, uses dark status
        // bar text and leaves the navigation bar untouched.
        mImmersionBar
            .titleBar(fl_title_bar)
            .statusBarDarkFont(true)
            .navigationBarEnable(false)
            .init()
    }
    override fun initView() {
        iv_back.setDebouncedClick {
            onBackPressed()
        }
    }
    override val containerId = R.id.fl_content
    override val layoutId = R.layout.activity_new_phone_check_phone
}
