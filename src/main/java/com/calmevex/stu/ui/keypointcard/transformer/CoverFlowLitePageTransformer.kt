/*
 * Slides ViewPager2 pages horizontally toward the current page without scaling them, measured by
 * the width of each page's ctlContainer child rather than the page's own width. Within one slot of
 * the centre the shift is −0.5 × position × width. Between one and two slots it continues linearly
 * from there, and beyond two slots the page is parked 1000 px off to its side.
 */
package com.calmevex.stu.ui.keypointcard.transformer

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.calmevex.stu.R

class CoverFlowLitePageTransformer : ViewPager2.PageTransformer {

    private val minScale = 0.8f

    override fun transformPage(view: View, position: Float) {
        val ctlContainer = view.findViewById<View>(R.id.ctlContainer)
        val pageWidth = ctlContainer.width

        when {
            position < -1 -> { // [-Infinity,-1)
                // This page is way off-screen to the left.
                if (position < -2) {
                    view.translationX = -1000f
                } else {
                    // This continues from 0.5 width at position −1 with a slope of 1.16 widths per
                    // slot, reaching 1.66 widths at position −2.
                    val translationFactor = -(position + 1f) * (1.96f - minScale)
                    view.translationX = pageWidth * translationFactor + pageWidth * 0.5f
                }
            }
            position <= 1 -> { // [-1,1]
                if (position < 0) {
                    // Both branches reduce to −0.5 × position × width: at −1 the page moves half a
                    // width right, at 0 it stays put, and at 1 it moves half a width left.
                    view.translationX = (1-(minScale + (1 + position) * (1 - minScale)))*2.5f* pageWidth*1f
                } else {
                    view.translationX = (1-(minScale + (1 - position) * (1 - minScale)))*-2.5f* pageWidth*1f
                }
            }
            else -> { // (1,+Infinity]
                if (position > 2) {
                    view.translationX = 1000f
                } else {
                    val translationFactor = -(position - 1f) * (1.96f - minScale)
                    view.translationX = pageWidth * translationFactor *1f - pageWidth * 0.5f
                }
            }
        }
    }

}
