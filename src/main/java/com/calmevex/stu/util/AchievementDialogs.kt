/*
 * Builds the achievement dialog in code as a white, centred, vertical layout of icon, name,
 * description, a level-and-points line and one or two buttons, then shows it at once. Both public
 * entry points lead into the private show. showAchievement passes the caller's listener and adds a
 * share button. showAchievementDialog wraps a Runnable in its own listener and leaves sharing out.
 * show never dismisses the dialog itself and makes it non-cancelable, so closing depends on the
 * listener calling dismiss.
 */
package com.calmevex.stu.util

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide

/**
 * The dialog that presents an obtained achievement: icon, name, description, level and points,
 * with a close button and, where the caller shares, a share button.
 */
class AchievementDialogs {

    /**
     * Each callback gets the dialog so the listener can dismiss it; the buttons do nothing else.
     */
    interface ActionListener {
        fun onShare(dialog: Dialog)
        fun onClose(dialog: Dialog)
    }

    companion object {

        /**
         * With sharing. The returned dialog is already showing, and the listener decides whether
         * either button closes it.
         */
        @JvmStatic
        fun showAchievement(
            activity: Activity,
            name: String?,
            description: String?,
            awardPoint: Int,
            level: Int,
            icon: String?,
            listener: ActionListener
        ): Dialog = show(activity, name, description, awardPoint, level, icon, listener, true)

        /** Without sharing: closing dismisses the dialog and then runs onClosed. */
        @JvmStatic
        fun showAchievementDialog(
            activity: Activity,
            name: String?,
            description: String?,
            awardPoint: Int,
            level: Int,
            icon: String?,
            onClosed: Runnable
        ): Dialog = show(activity, name, description, awardPoint, level, icon, object : ActionListener {
            // Left empty because shareable is false below, so no share button exists to call it.
            override fun onShare(dialog: Dialog) {}

            override fun onClose(dialog: Dialog) {
                // Dismissing first means onClosed runs after the dialog has left the screen.
                dialog.dismiss()
                onClosed.run()
            }
        }, false)

        /**
         * Children are added top to bottom in call order, so moving an addView moves that row in
         * the dialog.
         */
        private fun show(
            activity: Activity, name: String?, description: String?, awardPoint: Int, level: Int,
            icon: String?, listener: ActionListener, shareable: Boolean
        ): Dialog {
            val dialog = Dialog(activity)
            // 20dp is converted to pixels once and used on all four sides.
            val padding = AppUtils.dpToPx(activity, 20.0)
            val content = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                setPadding(padding, padding, padding, padding)
                setBackgroundColor(Color.WHITE)
            }
            val iconView = ImageView(activity)
            val iconSize = AppUtils.dpToPx(activity, 96.0)
            // The icon view gets a fixed 96dp square before loading starts, so the layout does not
            // depend on the image's size.
            content.addView(iconView, LinearLayout.LayoutParams(iconSize, iconSize))
            Glide.with(activity).load(icon).into(iconView)
            content.addView(TextView(activity).apply {
                text = name
                textSize = 18f
                setTextColor(Color.parseColor("#333333"))
            })
            content.addView(TextView(activity).apply {
                text = description
                setTextColor(Color.parseColor("#666666"))
            })
            content.addView(TextView(activity).apply {
                // For example, level 3 and awardPoint 50 give "Lv.3  +50", with two spaces between
                // the parts.
                text = "Lv.$level  +$awardPoint"
                setTextColor(Color.parseColor("#FF9800"))
            })
            // The share button only exists for showAchievement and sits above the close button.
            if (shareable) {
                content.addView(Button(activity).apply {
                    text = "分享"
                    setDebouncedClick { listener.onShare(dialog) }
                })
            }
            content.addView(Button(activity).apply {
                text = "关闭"
                setDebouncedClick { listener.onClose(dialog) }
            })
            dialog.setContentView(content)
            // Back and outside touches cannot close it, so only the listener's dismiss ends the
            // dialog.
            dialog.setCancelable(false)
            // A transparent window leaves only the layout's white background visible.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
            return dialog
        }
    }
}
