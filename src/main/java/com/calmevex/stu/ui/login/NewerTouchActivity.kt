/*
 * Shows a promotional image passed in the intent and sends the user on to MainPhoneActivity.
 * initUI inflates activity_newer_touch and reports a type-0 page event. initData reads the
 * drainagePic and drainageInfo extras, loads the image and wires two buttons; each button reports
 * a type-1 click, opens MainPhoneActivity with isFromTouch true and finishes this page. The
 * synthetic views used in initData resolve only after setContentView in initUI has run.
 */
package com.calmevex.stu.ui.login

import android.content.Intent
import app.analytics.TrackEventBuilder
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.data.models.IssueTouchBean
import com.calmevex.stu.ui.main.phone.MainPhoneActivity
import com.calmevex.stu.util.setDebouncedClick
import kotlinx.android.synthetic.main.activity_newer_touch.*

/**
 * @description 新人触达活动页
 */
class NewerTouchActivity : BaseActivity() {

    private var drainagePic: String? = null

    private var drainageInfo: IssueTouchBean.DrainageConfigInfo? = null

    override fun initData() {
        super.initData()
        drainagePic = intent?.getStringExtra("drainagePic")
        // The nullable cast yields null when the extra is absent, while a value of another type
        // would throw ClassCastException.
        drainageInfo = intent?.getSerializableExtra("drainageInfo") as IssueTouchBean.DrainageConfigInfo?

        drainagePic?.let {
            Glide.with(ivPic).load(it).into(ivPic)
        }

        tv_get.setDebouncedClick {
            val trackEvent = TrackEventBuilder.obtain()
            trackEvent.setProject("客户端3.13.0")
            trackEvent.setType(1)
            trackEvent.setPageName("领课页")
            trackEvent.setClickName("领取新人福利")
            trackEvent.report()

            Intent(this, MainPhoneActivity::class.java).apply {
                putExtra("isFromTouch", true)
                // Only this button forwards drainageInfo, which is null if none arrived.
                putExtra("drainageInfo", drainageInfo)
                startActivity(this)
            }
            // finish removes this page from the back stack, so going back from MainPhoneActivity
            // does not return here.
            finish()
        }

        tv_give_up.setDebouncedClick {
            val trackEvent = TrackEventBuilder.obtain()
            trackEvent.setProject("客户端3.13.0")
            trackEvent.setType(1)
            trackEvent.setPageName("领课页")
            trackEvent.setClickName("暂时放弃")
            trackEvent.report()

            Intent(this, MainPhoneActivity::class.java).apply {
                putExtra("isFromTouch", true)
                startActivity(this)
            }
            finish()
        }
    }

    override fun initUI() {
        super.initUI()
        setContentView(R.layout.activity_newer_touch)
        val trackEvent = TrackEventBuilder.obtain()
        trackEvent.setProject("客户端3.13.0")
        trackEvent.setType(0)
        trackEvent.setPageName("领课页")
        trackEvent.setClickName("触达领课页")
        trackEvent.report()

    }

    override fun onResume() {
        super.onResume()
        // Runs in onResume so the dark status bar font is applied again each time the page comes
        // back to the front.
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarEnable(false)
            .init()
    }
}
