/*
 * Builds a rounded, semi-transparent badge that shows a diamond icon beside a count, adds it to an
 * activity's decor view at a corner the caller chooses, and fades it in. getDiamondLayout hands
 * everything to provideConsDiamondLayout. That method creates the outer ConstraintLayout and asks
 * generateTvDiamondCount and generateIvDiamond for the two children. It then rewrites rectDiamond
 * from corner margins into the badge's bounds. The two companion fields carry the children's
 * widths from the generator methods to setDiamondRectWidth, so both children must be generated
 * before the width is computed, and every call shares these fields.
 */
package com.calmevex.stu.widget.diamond

import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.Rect
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.calmevex.stu.R
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.FontUtil

/**
 * 生成钻石图标所在的layout以及里面的viewGroup
 */
class CourseDiamondUtil {
    companion object {
        /**
         * Measured width of the count text plus its 15dp end margin, in px.
         * provideConsDiamondLayout sets it to a 35dp default, generateTvDiamondCount overwrites
         * it, and setDiamondRectWidth reads it.
         */
        private var diamondTextAndMarginWidth: Int = 0//文字长和左右margin和
        /**
         * Icon side plus its start and end margins, in px. It defaults to 20dp and
         * generateIvDiamond replaces it.
         */
        private var ivDiamondAndMarginWidth: Int = 0//iv长和左右margin和

        /**
         * Creates the count label, centred vertically and pinned to the parent's end edge, and
         * records its width in diamondTextAndMarginWidth.
         */
        private fun generateTvDiamondCount(
            decorView: View,
            diamondCount: Int
        ): Pair<TextView, ConstraintLayout.LayoutParams> {
            val textView = TextView(decorView.context)
            val layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.topToTop = ConstraintSet.PARENT_ID
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID
            layoutParams.endToEnd = ConstraintSet.PARENT_ID
            layoutParams.marginEnd = AppUtils.dipToPx(15)
            // Sizes are in dp: 17 on tablets, 23 on other devices.
            val textSize =
                if (DeviceUtils.isTablet()) 17f else 23f
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
            val typeface = FontUtil.getTypeface("cuti.TTF", decorView.context)
            textView.typeface = typeface
            textView.setTextColor(Color.WHITE)
            textView.gravity = Gravity.CENTER_VERTICAL
            textView.id = R.id.tvDiamondTotalCount
            textView.tag = "tvTotalDiamondCount"
            textView.text = diamondCount.toString()
            // The text is measured only after its size and typeface are set, because
            // Paint.measureText depends on both. For example, 120 px of text plus a 15dp margin of
            // 45 px at density 3 gives 165.
            diamondTextAndMarginWidth =
                (textView.paint.measureText(diamondCount.toString()) + AppUtils.dipToPx(15)).toInt()
            Log.d(
                "mlxcs",
                "当前的文字宽度:$diamondTextAndMarginWidth"
            )
            return Pair(textView, layoutParams)
        }

        /**
         * Creates the square diamond icon, sized from the badge height and constrained between the
         * parent's start and the label's start, so the label's id must already be assigned.
         */
        private fun generateIvDiamond(
            decorView: View,
            layoutHeight: Int,
            tvDiamondCount: TextView
        ): Pair<ImageView, ConstraintLayout.LayoutParams> {
            val imageView = ImageView(decorView.context)
            // The icon side and margins scale with layoutHeight. For layoutHeight 146 px the side
            // is 81, marginStart is 37 and marginEnd is 10, so ivDiamondAndMarginWidth becomes
            // 128.
            val ivHeightDouble = layoutHeight * 0.5581f
            val ivHeight = ivHeightDouble.toInt()
            val layoutParams = ConstraintLayout.LayoutParams(ivHeight, ivHeight)
            layoutParams.topToTop = ConstraintSet.PARENT_ID
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID
            layoutParams.endToStart = tvDiamondCount.id
            layoutParams.startToStart = ConstraintSet.PARENT_ID
            layoutParams.marginStart = (layoutHeight * 0.25581396f).toInt()
            layoutParams.marginEnd = (layoutHeight * 0.069767445f).toInt()
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.setImageResource(R.drawable.live_room_icon_diamond)
            ivDiamondAndMarginWidth = ivHeight + layoutParams.marginStart + layoutParams.marginEnd
            imageView.tag = "ivDiamondEndImageView"
            return Pair(imageView, layoutParams)

        }


        /**
         * 生成外层布局 根据屏幕和钻石布局生成不同的布局宽高
         */
        private fun provideConsDiamondLayout(
            decorView: View,
            diamondLayoutRect: Rect, rectDiamond: Rect, duration: Int, count: Int, gravity: Int
        ): ConstraintLayout {
            // Both widths are reset to these defaults here and then overwritten by the two
            // generator calls below.
            diamondTextAndMarginWidth = AppUtils.dipToPx(35)//默认值
            ivDiamondAndMarginWidth = AppUtils.dipToPx(20)//默认值
            val consLayout = ConstraintLayout(decorView.context)
            consLayout.setBackgroundResource(R.drawable.bg_40_transparent_rect_21dp)
            // The badge height is the container height times 0.073, truncated, so a 2000 px tall
            // diamondLayoutRect gives 146 px. The width is WRAP_CONTENT, so the children decide
            // it.
            val layoutHeightDouble = diamondLayoutRect.height() * 0.073f
            val layoutHeight = layoutHeightDouble.toInt()
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, layoutHeight
            )
            layoutParams.gravity = gravity
            // On entry rectDiamond holds margins from the container edges, and they are applied
            // here. The setDiamondRect calls below then replace them with the badge's bounds in
            // the container, so the caller gets the position back through the same Rect.
            layoutParams.topMargin = rectDiamond.top
            layoutParams.marginStart = rectDiamond.left
            layoutParams.marginEnd = rectDiamond.right
            layoutParams.bottomMargin = rectDiamond.bottom
            (decorView as FrameLayout).addView(consLayout, layoutParams)
            // The label is added before the icon because the icon's endToStart constraint refers
            // to the label's id.
            val pairTvCount = generateTvDiamondCount(decorView, count)
            val tvDiamondCount = pairTvCount.first
            consLayout.addView(tvDiamondCount, pairTvCount.second)
            val pairIvDiamond = generateIvDiamond(decorView, layoutHeight, tvDiamondCount)
            val ivDiamond = pairIvDiamond.first
            consLayout.addView(ivDiamond, pairIvDiamond.second)
            // These calls run after both generators, because setDiamondRectWidth reads the widths
            // they record.
            setDiamondRectHeight(diamondLayoutRect, rectDiamond, layoutHeight, gravity)
            setDiamondRectWidth(diamondLayoutRect, rectDiamond, gravity)
            // Fades the badge from fully transparent to opaque over duration milliseconds,
            // starting right after it is attached.
            val ofFloat = ObjectAnimator.ofFloat(consLayout, "alpha", 0f, 1f)
            ofFloat.setDuration(duration.toLong())
            ofFloat.start()
            return consLayout
        }

        /**
         * 设置钻石布局的y值
         */
        private fun setDiamondRectHeight(
            diamondLayoutRect: Rect,
            rectDiamond: Rect,
            layoutHeight: Int,
            gravity: Int
        ) {
            // Any gravity other than these four combinations leaves rectDiamond unchanged. For top
            // gravities, top stays as the margin and bottom becomes top plus the height. For
            // bottom gravities, the bottom margin becomes a top edge: with container height 2000,
            // bottom margin 100 and height 146, top is 1754 and bottom is 1900.
            when (gravity) {
                Gravity.TOP or Gravity.LEFT -> {
                    rectDiamond.bottom =
                        rectDiamond.top + layoutHeight
                }
                Gravity.TOP or Gravity.RIGHT -> {
                    rectDiamond.bottom = rectDiamond.top + layoutHeight
                }
                Gravity.BOTTOM or Gravity.LEFT -> {
                    rectDiamond.top =
                        diamondLayoutRect.height() - rectDiamond.bottom - layoutHeight
                    rectDiamond.bottom = rectDiamond.top + layoutHeight
                }
                Gravity.BOTTOM or Gravity.RIGHT -> {
                    rectDiamond.top =
                        diamondLayoutRect.height() - rectDiamond.bottom - layoutHeight
                    rectDiamond.bottom = rectDiamond.top + layoutHeight
                }
            }
        }

        /**
         * 设置钻石布局的x值
         */
        private fun setDiamondRectWidth(
            diamondLayoutRect: Rect,
            rectDiamond: Rect,
            gravity: Int
        ) {
            // The width is the sum of the recorded label and icon widths, not a measurement of the
            // laid-out badge.
            val layoutWidth = ivDiamondAndMarginWidth + diamondTextAndMarginWidth
            when (gravity) {
                Gravity.TOP or Gravity.LEFT -> {
                    rectDiamond.right =
                        rectDiamond.left + layoutWidth
                }
                // For right gravities, the right margin becomes a left edge: container width 1080,
                // right margin 30 and layout width 293 give left 757 and right 1050. Left
                // gravities keep left and only set right.
                Gravity.TOP or Gravity.RIGHT -> {
                    rectDiamond.left = diamondLayoutRect.width() - rectDiamond.right - layoutWidth
                    rectDiamond.right = rectDiamond.left + layoutWidth
                }
                Gravity.BOTTOM or Gravity.LEFT -> {
                    rectDiamond.right = rectDiamond.left + layoutWidth
                }
                Gravity.BOTTOM or Gravity.RIGHT -> {
                    rectDiamond.left =
                        diamondLayoutRect.width() - rectDiamond.right - layoutWidth
                    rectDiamond.right = rectDiamond.left + layoutWidth
                }
            }
        }

        /**
         * Adds the badge to decorView, updates rectDiamond in place and returns the badge.
         */
        fun getDiamondLayout(
            decorView: View,
            diamondLayoutRect: Rect, rectDiamond: Rect, duration: Int, count: Int, gravity: Int
        ): ViewGroup {
            return provideConsDiamondLayout(decorView, diamondLayoutRect, rectDiamond, duration, count, gravity)
        }


    }
}
