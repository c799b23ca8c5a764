/*
 * Plays a parsed SVGA animation over a lesson item and, once it ends, restores the item's normal
 * images. onComplete wraps the parsed entity in a drawable, installs a finish callback, hides the
 * breathe and status views, and starts playback. When playback finishes, the callback hides the
 * shadow and rebinds the thumbnail with the tablet or phone binder. It then shows the status image
 * again, removes the animation view from its container, and shows breatheView only when
 * showBreathe is set.
 */
package com.calmevex.stu.ui.lesson.lessonitem

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.widget.BreatheView
import com.calmevex.stu.widget.CircleImageView

class SvgaVideoCallback(private val svgaImage: SVGAImageView, private val viewShadow: View,
                        private val context: Context, private val civImg: CircleImageView, private val thumbnailUrl: String,
                        private val ivImgStatus: ImageView, private val container: FrameLayout, private val showBreathe: Boolean,
                        private val breatheView: BreatheView) : SVGAParser.ParseCallback {
    override fun onComplete(videoItem: SVGAVideoEntity) {
        val dynamicEntity = SVGADynamicEntity()
        val drawable = SVGADrawable(videoItem, dynamicEntity)
        svgaImage.setImageDrawable(drawable)
        svgaImage.callback = object : SVGACallback {
            override fun onPause() {

            }
            // Both branches pass an empty string, viewShadow, View.GONE and 1 to the binder; the
            // device type only decides which binder runs.
            override fun onFinished() {
                viewShadow.visibility = View.GONE
                if (DeviceUtils.isTablet()) {
                    LessonItemImages.bindTabletLessonItem(
                        this@SvgaVideoCallback.context,
                        this@SvgaVideoCallback.civImg,
                        this@SvgaVideoCallback.thumbnailUrl,
                        this@SvgaVideoCallback.ivImgStatus,
                        "",
                        this@SvgaVideoCallback.viewShadow,
                        View.GONE,
                        1
                    )
                } else {
                    LessonItemImages.bindPhoneLessonItem(
                        this@SvgaVideoCallback.context,
                        this@SvgaVideoCallback.civImg,
                        this@SvgaVideoCallback.thumbnailUrl,
                        this@SvgaVideoCallback.ivImgStatus,
                        "",
                        this@SvgaVideoCallback.viewShadow,
                        View.GONE,
                        1
                    )
                }
                this@SvgaVideoCallback.ivImgStatus.visibility = View.VISIBLE
                // After removal the container no longer holds the animation view, so it plays once
                // per view that the caller adds.
                this@SvgaVideoCallback.container.removeView(this@SvgaVideoCallback.svgaImage)
                // The breathe view stays hidden for the whole animation and returns only here,
                // depending on showBreathe.
                if (this@SvgaVideoCallback.showBreathe) {
                    this@SvgaVideoCallback.breatheView.visibility = View.VISIBLE
                } else {
                    this@SvgaVideoCallback.breatheView.visibility = View.GONE
                }
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }

        }
        // Both views are hidden during playback so that only the animation shows, and onFinished
        // makes the status image visible again.
        breatheView.visibility = View.GONE
        ivImgStatus.visibility = View.GONE
        svgaImage.startAnimation()
    }

    override fun onError() {
    }
}
