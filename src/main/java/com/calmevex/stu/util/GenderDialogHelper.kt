/*
 * Shows a gender-choice panel by adding an inflated layout straight onto the activity's decor view
 * and sliding its container up from the bottom. The choice is held in the companion's shared
 * selectedGender, which is seeded with currentGender on open and overwritten by boy or girl taps.
 * Every close path calls onResult first and then dismissDialog. onResult receives 1 or 2 when Sure
 * is tapped with a valid choice, and -1 for Cancel, for Sure without a valid gender, or for a tap
 * on flParent on tablets. dismissDialog slides the container down and removes the view only after
 * that animation ends.
 */
package com.calmevex.stu.util

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.gyf.immersionbar.ImmersionBar
import com.calmevex.stu.R
import com.calmevex.stu.base.LawApplication

/**
 * Bottom-sheet dialog for selecting student gender.
 */
class GenderDialogHelper {

    companion object Companion {
        /**
         * Shared by every dialog and set to the current gender when one opens, so the gender shown
         * counts if Sure is tapped without a new choice.
         */
        private var selectedGender: Int = 0

        /**
         * Public, so other code can read or change the same value that an open panel will return
         * on Sure.
         */
        fun getSelectedGender(): Int = selectedGender

        fun setSelectedGender(value: Int) { selectedGender = value }

        fun showChangeGenderDialog(
            activity: Activity,
            currentGender: Int,
            onResult: ((Int) -> Unit)?
        ) {
            val rootView = activity.window?.decorView as ViewGroup
            // Phones and other devices get different layouts, but both must contain every id
            // looked up below.
            val layout = if (DeviceUtils.isPhone())
                R.layout.dialog_phone_change_gender
            else
                R.layout.dialog_pad_change_gender
            val dialogView = LayoutInflater.from(activity).inflate(layout, null, false)

            val ivBoy = dialogView.findViewById<ImageView>(R.id.ivBoySelectedStatus)
            val ivGirl = dialogView.findViewById<ImageView>(R.id.ivGirlSelectedStatus)
            val flBoy = dialogView.findViewById<FrameLayout>(R.id.flBoy)
            val flGirl = dialogView.findViewById<FrameLayout>(R.id.flGirl)
            val tvCancel = dialogView.findViewById<TextView>(R.id.tvCancel)
            val tvSure = dialogView.findViewById<TextView>(R.id.tvSure)
            val ctlContainer = dialogView.findViewById<ConstraintLayout>(R.id.ctlContainer)

            // Only on tablets does a tap on flParent close the panel with -1; the safe call skips
            // this when the layout has no flParent.
            if (DeviceUtils.isTablet()) {
                dialogView.findViewById<View>(R.id.flParent)?.setDebouncedClick {
                    onResult?.invoke(-1)
                    dismissDialog(activity, rootView, dialogView, ctlContainer)
                }
            }

            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ).apply {
                // The panel fills the decor view, and its bottom margin is set to the
                // navigation-bar height.
                gravity = Gravity.TOP or Gravity.CENTER
                bottomMargin = ImmersionBar.getNavigationBarHeight(activity)
            }
            // When the decor view's bottom edge equals the screen height from AppUtils, the margin
            // is reset to 0; otherwise the navigation-bar margin stays.
            if (activity.window.decorView.bottom ==
                AppUtils.getScreenHeight(LawApplication.getInstance()).toInt()
            ) {
                params.bottomMargin = 0
            }
            // The view stays on top of the activity's content until dismissDialog removes it;
            // opening twice adds two panels that share one selectedGender.
            rootView.addView(dialogView, params)

            val anim = AnimationUtils.loadAnimation(activity, R.anim.slide_from_bottom)
            ctlContainer.startAnimation(anim)

            // Only 1 or 2 changes the icons; any other currentGender leaves both as the layout
            // defines them.
            updateSexIcons(currentGender, ivBoy, ivGirl)
            // For example, currentGender 2 followed by Sure gives onResult(2), while currentGender
            // 0 followed by Sure gives -1.
            setSelectedGender(currentGender)
            bindClickListeners(
                flBoy, flGirl, ivBoy, ivGirl, tvCancel, tvSure
            ) { isSure ->
                if (isSure && (1 == getSelectedGender() || 2 == getSelectedGender())) {
                    onResult?.invoke(getSelectedGender())
                } else {
                    onResult?.invoke(-1)
                }
                // The panel is dismissed after onResult in every case, including -1.
                dismissDialog(activity, rootView, dialogView, ctlContainer)
            }
        }

        private fun dismissDialog(
            activity: Activity,
            rootView: ViewGroup,
            dialogView: View,
            ctlContainer: ConstraintLayout
        ) {
            // Only ctlContainer slides out, while dialogView stays attached until the animation
            // ends.
            val anim = AnimationUtils.loadAnimation(activity, R.anim.slide_to_bottom)
            // The slide plays once and the panel stays at its end position until removed.
            anim.repeatCount = 0
            anim.fillAfter = true
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    // Removal is posted so it runs after the animation-end callback returns, not
                    // from inside it.
                    rootView.post(Runnable {
                        rootView.removeView(dialogView)
                    })
                }
            })
            ctlContainer.startAnimation(anim)
        }

        private fun updateSexIcons(gender: Int, ivBoy: ImageView, ivGirl: ImageView) {
            // No else branch, so other values leave both icons untouched.
            when (gender) {
                1 -> {
                    ivBoy.setImageResource(R.drawable.sexy_selected)
                    ivGirl.setImageBitmap(null)
                }
                2 -> {
                    ivGirl.setImageResource(R.drawable.sexy_selected)
                    ivBoy.setImageBitmap(null)
                }
            }
        }

        private fun bindClickListeners(
            flBoy: FrameLayout,
            flGirl: FrameLayout,
            ivBoy: ImageView,
            ivGirl: ImageView,
            tvCancel: TextView,
            tvSure: TextView,
            action: ((Boolean) -> Unit)?
        ) {
            // All four listeners use the 500 ms debounce from setDebouncedClick.
            flBoy.setDebouncedClick {
                setSelectedGender(1)
                ivBoy.setImageResource(R.drawable.sexy_selected)
                ivGirl.setImageBitmap(null)
            }
            flGirl.setDebouncedClick {
                setSelectedGender(2)
                ivGirl.setImageResource(R.drawable.sexy_selected)
                ivBoy.setImageBitmap(null)
            }
            // Cancel passes false, which the caller turns into -1 whatever was chosen.
            tvCancel.setDebouncedClick {
                action?.invoke(false)
            }
            tvSure.setDebouncedClick {
                action?.invoke(true)
            }
        }
    }
}
