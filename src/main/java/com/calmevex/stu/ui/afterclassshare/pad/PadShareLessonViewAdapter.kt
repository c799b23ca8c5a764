package com.calmevex.stu.ui.afterclassshare.pad

import androidx.viewpager2.widget.ViewPager2
import com.calmevex.stu.ui.afterclassshare.common.ShareLessonViewAdapter

/**
 * The pad's share cards: the study numbers sit 2dp above the line.
 */
class PadShareLessonViewAdapter(viewPager2: ViewPager2, showMvp: Boolean) : ShareLessonViewAdapter(viewPager2, showMvp) {

    override fun getBaselineOffset(): Int = 2
}
