package com.calmevex.stu.ui.afterclassshare.widget.transformer

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * Shows the share cards as a row of cards: the current one at full size and its neighbours,
 * peeking in at the sides, smaller the further they are from the centre.
 */
class CardPageTransformer : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        val scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - abs(position).coerceAtMost(1f))
        page.scaleX = scale
        page.scaleY = scale
    }

    private companion object {
        const val MIN_SCALE = 0.85f
    }
}
