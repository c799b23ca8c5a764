/*
 * Sizes the current-level icon in proportion to the cover image once that image has been laid out.
 * The adapter registers one of these per level holder as a pre-draw listener and stores it in the
 * cover view's tag. When the cover first has a non-zero size, the listener scales the icon's
 * margins and size and then removes itself.
 */
package com.calmevex.stu.ui.acclevelselection.phone

import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.calmevex.stu.R

class CoverSizeListener(
    val coverImage: ImageView,
    val levelHolder: AccLevelSelectionAdapterPhone.LevelViewHolder
) :
    ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        // Before layout the width or height is 0; returning true lets the draw go on and keeps the
        // listener for the next pass.
        if (coverImage.width > 0 && coverImage.height > 0) {
            val currentLayoutParams =
                levelHolder.currentIcon.layoutParams as ViewGroup.MarginLayoutParams
            // For example, a cover 480 px wide gives a right margin of (0.0416… × 480).toInt() =
            // 20 px.
            currentLayoutParams.rightMargin = (0.041666666666666666667 * coverImage.width).toInt()
            currentLayoutParams.topMargin = (0.023715415019762845849 * coverImage.height).toInt()
            currentLayoutParams.width = (0.19166666666666666667 * coverImage.width).toInt()
            currentLayoutParams.height = (0.09090909090909090909 * coverImage.height).toInt()
            levelHolder.currentIcon.layoutParams = currentLayoutParams
            // The listener is read back from the tag that the adapter set, so this runs only once
            // per holder.
            coverImage.let {
                (it.getTag(R.id.GlobalLayoutListenerKey) as ViewTreeObserver.OnPreDrawListener).let { preDrawListener ->
                    it.viewTreeObserver?.removeOnPreDrawListener(preDrawListener)
                }
            }
            // Cancels this draw pass, so the next pass uses the new icon layout parameters.
            return false
        }
        return true
    }
}
