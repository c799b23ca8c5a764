/*
 * Hosts the pad user-center screens in one container, `flContainer`, and swaps four fragments in
 * and out of it, starting with the menu fragment. Each `show` method builds a fresh fragment and
 * replaces whatever is in the container without adding to the back stack. The activity therefore
 * keeps no history, and the back handler decides where to go by looking at which fragment is
 * showing. The on-screen back icon and the system back key both go through that handler.
 */
package com.calmevex.stu.ui.set.pad

import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.ui.set.pad.fragment.AboutUsPadFragment
import com.calmevex.stu.ui.set.pad.fragment.EditUserInfoPadFragment
import com.calmevex.stu.ui.set.pad.fragment.SettingPadFragment
import com.calmevex.stu.ui.set.pad.fragment.UserCenterPadFragment
import com.calmevex.stu.util.SoundManager
import com.calmevex.stu.util.setDebouncedClick

class UserCenterPadActivity : BaseDaggerActivity() {
    override fun initData() {
        super.initData()
    }

    override fun initUI() {
        super.initUI()
        // The layout must be set before the helpers below look up `ivBg`, `ivBack` and
        // `flContainer`.
        setContentView(R.layout.activity_user_center_pad)

        initBackground()
        showUserCenterMenuFragment()
        initBackButton()
    }

    private fun initBackground() {
        // The image is decoded as RGB_565, which uses two bytes per pixel instead of four.
        Glide.with(findViewById<ImageView>(R.id.ivBg))
            .load("")
            .placeholder(R.drawable.user_center_pad_user_center_bg)
            .format(DecodeFormat.PREFER_RGB_565)
            .into(findViewById<ImageView>(R.id.ivBg))

        // `mImmersionBar` comes from the base activity and is used here to make the system bars
        // transparent.
        mImmersionBar.transparentBar().init()
    }

    private fun initBackButton() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClick {
            SoundManager.playTicktackValid()

            // The last fragment in the manager is treated as the one on screen. Because every
            // `show` method uses replace, only one content fragment sits in the container at a
            // time.
            val currentFragment = supportFragmentManager.fragments.last()
            if (currentFragment is AboutUsPadFragment) {
                showUserCenterMenuFragment()
            } else if (currentFragment is EditUserInfoPadFragment) {
                // Leaving the edit screen depends on `submitUserInfo()`. If it returns false, the
                // user stays on the edit screen; only true goes back to the menu.
                if ((supportFragmentManager.fragments.last() as EditUserInfoPadFragment).submitUserInfo()) {
                    showUserCenterMenuFragment()
                }
            } else if (currentFragment is SettingPadFragment) {
                showUserCenterMenuFragment()
            } else {
                // Only the menu fragment, or any fragment not matched above, closes the activity.
                finish()
            }
        }
    }

    /**
     * Replace discards the previous fragment, so each call starts from a new instance with an
     * empty arguments bundle.
     */
    fun showUserCenterMenuFragment() {
        val userCenterMenuFragment = UserCenterPadFragment()
        val extras = Bundle()
        userCenterMenuFragment.arguments = extras

        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.flContainer, userCenterMenuFragment)
        ft.commit()
    }

    fun showSettingPadFragment() {
        val settingPadFragment = SettingPadFragment()
        val extras = Bundle()
        settingPadFragment.arguments = extras

        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.flContainer, settingPadFragment)
        ft.commit()
    }

    fun showMyInfoFragment() {
        val myInfoFragment = EditUserInfoPadFragment()
        val extras = Bundle()
        myInfoFragment.arguments = extras

        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.flContainer, myInfoFragment)
        ft.commit()
    }

    fun showAboutUsFragment() {
        val aboutUsFragment = AboutUsPadFragment()
        val extras = Bundle()
        aboutUsFragment.arguments = extras

        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.flContainer, aboutUsFragment)
        ft.commit()
    }

    override fun onBackPressed() {
        // `super` is not called, so the system back key never finishes the activity directly. It
        // runs the back icon's click handler instead, with the same sound, debounce and
        // per-fragment routing.
        findViewById<ImageView>(R.id.ivBack).callOnClick()
    }
}
