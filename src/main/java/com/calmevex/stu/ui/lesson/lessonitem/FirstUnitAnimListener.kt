/*
 * Plays a one-shot SVGA animation over a lesson item once the parser delivers the decoded video,
 * then restores the item's normal look. onComplete wraps the video in a drawable and installs a
 * finish callback. It then hides the status image, the brv view, the single-class view and, unless
 * index is 2, the progress frame, and starts playback. When playback ends, the callback rebinds
 * the item through LessonItemImages, using tablet or phone values chosen by index, removes the
 * animation view from container and sets up the progress bar. The Ref holders are read through
 * element only when each step runs, so by then they must point at the live views.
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
 * Each Ref.ObjectRef field is a shared holder rather than a view, so whatever view sits in the
 * holder when a step runs is the one changed. index and itemCount choose the binding values and
 * the progress frame handling, while showBrv and progress are applied only after playback ends.
 */
class FirstUnitAnimListener(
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
    private val singleClassView: Ref.ObjectRef<View>
) : SVGAParser.ParseCallback {
    /**
     * SVGAParser calls this with the decoded animation. The callback is assigned before
     * startAnimation at the end so that onFinished is delivered for this run.
     */
    override fun onComplete(videoItem: SVGAVideoEntity) {
        // An empty dynamic entity means the animation plays without any replaced images or texts.
        val dynamicEntity = SVGADynamicEntity()
        val drawable = SVGADrawable(videoItem, dynamicEntity)
        svgaView.setImageDrawable(drawable)
        svgaView.callback = object : SVGACallback {
            // Runs once playback ends and undoes the hiding done in onComplete, except that the
            // single-class view stays gone and the progress frame comes back only for index 0.
            override fun onFinished() {
                // The device check only picks between the tablet and phone binders. The numbers
                // passed for each index are the same in both halves, for example index 1 passes 7
                // and 1 to either binder.
                if (DeviceUtils.isTablet()) {
                    when (index) {
                        0 -> {
                            // For index 0 both outcomes of this itemCount test pass 1 and 1 to the
                            // binder.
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
                            // Index 2 and every other index that is not 0 or 1, negatives
                            // included, land here and pass 0 and 1.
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

                // The status image hidden in onComplete is shown again and the shadow view is
                // hidden once binding is done.
                statusImage.element.visibility = View.VISIBLE
                shadowView.element.visibility = View.GONE

                // Only index 0 gets its progress frame back; for the other indexes see the
                // start-of-playback check in onComplete.
                if (index == 0) {
                    progressFrame.element.visibility = View.VISIBLE
                }
                // Detaching the SVGA view from container ends its place in the layout. The
                // listener still holds the reference but does nothing more with it.
                container.removeView(svgaView)
                // Both itemCount branches set brv from showBrv and put the progress bar into type
                // 3 with the stored progress, so the end state does not depend on itemCount.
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
        // Worked case: index 0 hides the frame here (0 != 2) and shows it again in onFinished;
        // index 1 hides it and it stays hidden; index 2 leaves it untouched for the whole run.
        if (index != 2) {
            progressFrame.element?.visibility = View.GONE
        }
        // These three views stay hidden during playback. brv and the status image are restored in
        // onFinished, but the single-class view is not.
        brv.element.visibility = View.GONE
        statusImage.element.visibility = View.GONE
        singleClassView.element.visibility = View.GONE
        // Playback begins only after the drawable, the callback and the hidden views are all in
        // place.
        svgaView.startAnimation()
    }

    /**
     * A parse failure changes nothing. No view is hidden, the SVGA view stays in container and the
     * item is not rebound.
     */
    override fun onError() {
    }
}
