/*
 * Dims ViewPager2 pages away from the centre by setting the alpha of each page's ivMengCeng image.
 * The alpha is 0.5 when the distance from the centre is strictly between 0.5 and 2, and 0
 * otherwise. So the centred page and pages two or more slots away show no mask.
 */
package com.calmevex.stu.ui.keypointcard.transformer

import android.view.View
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.calmevex.stu.R

class FadeMaskPageTransformer : ViewPager2.PageTransformer {

    private val alpha = 0.5f

    override fun transformPage(view: View, position: Float) {
        val ivMengCeng = view.findViewById<ImageView>(R.id.ivMengCeng)
        when {
            position < -1 -> {    // [-Infinity,-1)
                // This page is way off-screen to the left.
                if (position <= -2f) {
                    ivMengCeng.alpha = 0f
                } else {
                    ivMengCeng.alpha = alpha
                }
            }
            position <= 1 -> { // [-1,1]
                // For example, −0.7 or 0.6 gives 0.5, while anything from −0.5 to 0.5 inclusive
                // gives 0.
                if (position < -0.5f || position > 0.5f) {
                    ivMengCeng.alpha = alpha
                } else {
                    ivMengCeng.alpha = 0f
                }
            }
            else -> { // (1,+Infinity]
                // This page is way off-screen to the right.
                if (position >= 2f) {
                    ivMengCeng.alpha = 0f
                } else {
                    ivMengCeng.alpha = alpha
                }
            }
        }
    }

}
