/*
 * Runs an SVGA animation over a lesson item as soon as parsing succeeds, and puts the item back
 * into its resting state when the animation finishes. onComplete sets the drawable and the finish
 * callback, hides the item's status image, brv view, single-class view and, for any index but 2,
 * its progress frame, then starts playback. onFinished binds the item through the tablet or phone
 * LessonItemImages call picked by index, makes the status image visible, detaches the animation
 * view and applies showBrv and progress. All views passed in Ref holders are looked up through
 * element at the moment they are used.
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
import com.calmevex.stu.widget.CircleImageView
import com.calmevex.stu.widget.MyProgressBar
import kotlin.jvm.internal.Ref

/**
 * The Ref.ObjectRef fields hold views indirectly, so a view placed into a holder after this
 * listener is built is still the one affected. showBrv and progress are only used once the
 * animation has finished.
 */
class SecondUnitAnimListener(
    private val svgaView: SVGAImageView,
    private val index: Int,
    private val itemCount: Int,
    private val context: Context,
    private val circleImage: Ref.ObjectRef<CircleImageView>,
    private val thumbnailUrl: String,
    private val statusImage: Ref.ObjectRef<ImageView>,
    private val shadowView: Ref.ObjectRef<View>,
    private val progressFrame: Ref.ObjectRef<FrameLayout>,
    private val container: FrameLayout,
    private val showBrv: Boolean,
    private val brv: Ref.ObjectRef<View>,
    private val progressBar: Ref.ObjectRef<MyProgressBar>,
    private val progress: Float,
    private val singleClassView: Ref.ObjectRef<View>,
) : SVGAParser.ParseCallback {
    /**
     * Invoked by SVGAParser after a successful parse. The order matters: drawable, then callback,
     * then hiding, then startAnimation, so the finish event reaches the callback below.
     */
    override fun onComplete(videoItem: SVGAVideoEntity) {
        // With no dynamic images or texts set, the animation plays exactly as decoded.
        val dynamicEntity = SVGADynamicEntity()
        val drawable = SVGADrawable(videoItem, dynamicEntity)
        svgaView.setImageDrawable(drawable)
        svgaView.callback = object : SVGACallback {
            // Restores what onComplete hid, with two exceptions: the single-class view is left
            // gone, and the progress frame is shown again only when index is 0.
            override fun onFinished() {
                // Tablet and phone use different binders but receive identical numbers per index,
                // for example 0 and 1 for index 2.
                if (DeviceUtils.isTablet()) {
                    when (index) {
                        0 -> {
                            // Index 0 passes 1 and 1 whichever way this itemCount test goes.
                            if (itemCount == 2) {
                                LessonItemImages.bindTabletLessonItem(
                                    context,
                                    circleImage.element,
                                    thumbnailUrl,
                                    statusImage.element,
                                    "",
                                    shadowView.element,
                                    1,
                                    1
                                )

                            } else {
                                LessonItemImages.bindTabletLessonItem(
                                    context,
                                    circleImage.element,
                                    thumbnailUrl,
                                    statusImage.element,
                                    "",
                                    shadowView.element,
                                    1,
                                    1
                                )
                            }
                        }
                        1 -> {
                            LessonItemImages.bindTabletLessonItem(
                                context,
                                circleImage.element,
                                thumbnailUrl,
                                statusImage.element,
                                "",
                                shadowView.element,
                                7,
                                1
                            )
                        }
                        else -> {
                            // Any index other than 0 or 1, including 2 and values below 0, passes
                            // 0 and 1.
                            LessonItemImages.bindTabletLessonItem(
                                context,
                                circleImage.element,
                                thumbnailUrl,
                                statusImage.element,
                                "",
                                shadowView.element,
                                0,
                                1
                            )
                        }
                    }
                } else {
                    when (index) {
                        0 -> {
                            if (itemCount == 2) {
                                LessonItemImages.bindPhoneLessonItem(
                                    context,
                                    circleImage.element,
                                    thumbnailUrl,
                                    statusImage.element,
                                    "",
                                    shadowView.element,
                                    1,
                                    1
                                )

                            } else {
                                LessonItemImages.bindPhoneLessonItem(
                                    context,
                                    circleImage.element,
                                    thumbnailUrl,
                                    statusImage.element,
                                    "",
                                    shadowView.element,
                                    1,
                                    1
                                )
                            }
                        }
                        1 -> {
                            LessonItemImages.bindPhoneLessonItem(
                                context,
                                circleImage.element,
                                thumbnailUrl,
                                statusImage.element,
                                "",
                                shadowView.element,
                                7,
                                1
                            )
                        }
                        else -> {
                            LessonItemImages.bindPhoneLessonItem(
                                context,
                                circleImage.element,
                                thumbnailUrl,
                                statusImage.element,
                                "",
                                shadowView.element,
                                0,
                                1
                            )
                        }
                    }
                }

                // After binding, the status image becomes visible again and the shadow view is
                // hidden.
                statusImage.element.visibility = View.VISIBLE
                shadowView.element.visibility = View.GONE

                // Among all indexes, only 0 has its progress frame made visible here.
                if (index == 0) {
                    progressFrame.element.visibility = View.VISIBLE
                }
                // The finished animation view is taken out of container. This listener keeps no
                // further role for it.
                container.removeView(svgaView)
                // The end state is the same for any itemCount: brv follows showBrv, and the
                // progress bar is set to type 3 and then given the stored progress.
                if (itemCount == 2) {
                    if (showBrv) {
                        brv.element.visibility = View.VISIBLE
                    } else {
                        brv.element.visibility = View.GONE
                    }
                    progressBar.element.setType(3)
                    progressBar.element.setCurrentProgress(progress)
                } else {
                    if (showBrv) {
                        brv.element.visibility = View.VISIBLE
                    } else {
                        brv.element.visibility = View.GONE
                    }
                    progressBar.element.setType(3)
                    progressBar.element.setCurrentProgress(progress)
                }
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }

            override fun onPause() {

            }
        }
        // Example: index 2 keeps its frame as it was, index 0 loses it now and regains it in
        // onFinished, and index 1 loses it for good.
        if (index != 2) {
            progressFrame.element.visibility = View.GONE
        }
        // brv and the status image are hidden only until playback ends, while the single-class
        // view stays hidden afterwards.
        brv.element.visibility = View.GONE
        statusImage.element.visibility = View.GONE
        singleClassView.element.visibility = View.GONE
        // Starting playback last ensures the finish callback and the hidden state are already set.
        svgaView.startAnimation()
    }

    /**
     * If parsing fails, no view is hidden or rebound and the SVGA view remains in container.
     */
    override fun onError() {
    }
}
