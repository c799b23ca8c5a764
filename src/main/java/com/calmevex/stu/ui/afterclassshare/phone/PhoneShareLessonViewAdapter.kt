package com.calmevex.stu.ui.afterclassshare.phone

import androidx.viewpager2.widget.ViewPager2
import com.calmevex.stu.ui.afterclassshare.common.ShareLessonViewAdapter

/**
 * The phone's share cards: the study numbers sit 1dp above the line.
 */
class PhoneShareLessonViewAdapter(viewPager2: ViewPager2, showMvp: Boolean) : ShareLessonViewAdapter(viewPager2, showMvp) {

    override fun getBaselineOffset(): Int = 1
}
