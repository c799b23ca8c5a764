/*
 * Shrinks ViewPager2 pages toward 0.85 of their size as they move away from the centre, and stacks
 * them by distance. The scale runs linearly from 1 at position 0 to 0.85 at ±1 and stays at 0.85
 * beyond that. The X pivot slides toward the side facing the centre, so shrunken neighbours stay
 * pressed against the current page.
 */
package com.calmevex.stu.ui.keypointcard.transformer

import android.os.Build
import android.view.View
import androidx.viewpager2.widget.ViewPager2

class ScalePageTransformer : ViewPager2.PageTransformer {

    private val minScale = 0.85f

    override fun transformPage(view: View, position: Float) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An elevation of −|position| draws the centred page above its neighbours; API levels
            // before 21 skip this step.
            view.elevation = -Math.abs(position)
        }
        val pageWidth = view.width
        view.setPivotY((view.height / 2).toFloat())
        view.setPivotX((pageWidth / 2).toFloat())
        when {
            position < -1 -> {    // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setScaleX(minScale)
                view.setScaleY(minScale)
                view.setPivotX(pageWidth.toFloat())
            }
            position <= 1 -> { // [-1,1]
                if (position < 0) {
                    // Position −0.5 gives 0.85 + 0.5 × 0.15 = 0.925, with the pivot at 0.75 of the
                    // width, toward the right edge.
                    val scaleFactor = minScale + (1 + position) * (1 - minScale)
                    view.setScaleX(scaleFactor)
                    view.setScaleY(scaleFactor)
                    view.setPivotX(pageWidth * (0.5f + 0.5f * -position))
                } else {
                    val scaleFactor = minScale + (1 - position) * (1 - minScale)
                    view.setScaleX(scaleFactor)
                    view.setScaleY(scaleFactor)
                    // The pivot moves from the centre at 0 to the left edge at 1, the side nearer
                    // the current page.
                    view.setPivotX(pageWidth * (0.5f * (1 - position)))
                }
            }
            else -> { // (1,+Infinity]
                view.setPivotX(0f)
                view.setScaleX(minScale)
                view.setScaleY(minScale)
            }
        }
    }
}
