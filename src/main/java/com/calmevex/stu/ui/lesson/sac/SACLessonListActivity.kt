/*
 * Sets up the lesson list screen: it fixes the orientation by device kind, inflates the layout and
 * places one of two lesson list fragments into the content container. The course id and level from
 * the launching intent are handed to that fragment as arguments. On tablets it also plays the
 * cloud entry animation. Each resume reapplies the immersion bar settings, and destroy clears the
 * app context held by LessonListIconHelper.
 */
package com.calmevex.stu.ui.lesson.sac

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.ui.lesson.acc.LessonListIconHelper
import com.calmevex.stu.ui.lesson.sac.adapter.LessonListFragment
import com.calmevex.stu.util.CloudAnimUtil
import com.calmevex.stu.util.DeviceUtils

class SACLessonListActivity : BaseDaggerActivity() {

    /**
     * Back finishes the activity directly instead of going through the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones are locked to portrait. Other devices use sensor landscape, which can turn
        // between the two landscape directions but never goes to portrait.
        requestedOrientation = if (DeviceUtils.isPhone()) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        setContentView(R.layout.activity_sac_lesson_list)
        if (DeviceUtils.isTablet()) {
            CloudAnimUtil.playCloudEnterAnim(this, intent, null)
        }
        // Phones get the fragment class from the adapter2 package and other devices the one from
        // adapter. Both receive the same arguments.
        val fragment: Fragment = if (DeviceUtils.isPhone()) {
            com.calmevex.stu.ui.lesson.sac.adapter2.LessonListFragment()
        } else {
            LessonListFragment()
        }
        val bundle  = Bundle()
        // If an extra is missing, both courseId and level fall back to 0.
        bundle.putLong("courseId", intent.getLongExtra("courseId", 0L))
        bundle.putInt("level", intent.getIntExtra("level", 0))
        fragment.arguments = bundle
        // Replace removes whatever fragment is in the container. Because savedInstanceState is not
        // checked, every onCreate puts a fresh fragment there, including after recreation.
        supportFragmentManager.beginTransaction()
                .replace(R.id.content_fragment, fragment)
                .commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sets the helper's shared appContext back to null when this screen is destroyed.
        LessonListIconHelper.appContext = null
    }
    override fun onResume() {
        super.onResume()
        // The bar settings live in onResume, so they are applied again each time the screen
        // returns to the foreground.
        if (DeviceUtils.isTablet()) {
            with(mImmersionBar) {
                transparentBar()
                init()
            }
        }
        else {
            with(mImmersionBar) {
                navigationBarEnable(false)
                init()
            }
        }

    }

}
