/*
 * Shows a short SVGA animation in place of the next-unit icon. When the parser finishes,
 * onComplete installs the drawable and a finish callback, hides nextIcon, gives it the phone or
 * tablet image and starts playback. When playback ends, the icon is shown again and the animation
 * view is removed from container.
 */
package com.calmevex.stu.ui.lesson.lessonitem

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.calmevex.stu.R
import com.calmevex.stu.util.DeviceUtils

class NextHintAnimListener(
    private val svgaView: SVGAImageView,
    private val nextIcon: ImageView,
    private val container: FrameLayout
) : SVGAParser.ParseCallback {
    override fun onComplete(videoItem: SVGAVideoEntity) {
        val dynamicEntity = SVGADynamicEntity()
        val drawable = SVGADrawable(videoItem, dynamicEntity)
        svgaView.setImageDrawable(drawable)
        svgaView.callback = object : SVGACallback {
            override fun onFinished() {
                nextIcon.visibility = View.VISIBLE
                container.removeView(svgaView)
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }

            override fun onPause() {

            }
        }
        // The icon is hidden and gets its device-specific image before playback, so it reappears
        // in onFinished already showing the right artwork.
        nextIcon.visibility = View.GONE
        if (DeviceUtils.isPhone()) {
            nextIcon.setImageResource(R.drawable.acc_icon_next_unit_phone_light)
        } else {
            nextIcon.setImageResource(R.drawable.acc_icon_next_unit_tablet_light)

        }
        svgaView.startAnimation()
    }

    /**
     * On a parse error the icon keeps its current visibility and image, and the animation view
     * stays in container.
     */
    override fun onError() {
    }
}
