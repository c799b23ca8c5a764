/*
 * Binds the nodes of an ACC lesson map (unit video, lesson, unit test and level test) onto views
 * supplied by the caller, plays one-shot SVGA unlock overlays on top of them, reports those
 * overlays to the server and routes taps on each node. All state lives in the ACCLessonBean
 * objects passed in and in the views; the companion holds only two pixel sizes for the breathing
 * ring. A bind call reads lockStatus, completeStatus and isNowProgress to pick the image. For the
 * current node that is unlocked, unfinished and whose lockAnimationStatus is not 1, it then calls
 * an unlock-overlay method and afterwards reportUnitView. reportUnitView sets lockAnimationStatus
 * to 1 on the course it reports, and that field is what the bind methods check before playing an
 * overlay.
 */
package com.calmevex.stu.ui.lesson.lessonitem

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.calmevex.stu.R
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ACCLessonBean
import com.calmevex.stu.ui.h5.TabWebActivity
import com.calmevex.stu.ui.h5.WebActivity
import com.calmevex.stu.ui.lesson.acc.ACCUnitTestActivity
import com.calmevex.stu.ui.lesson.acc.AcTeacherUrlProvider
import com.calmevex.stu.ui.lesson.detail.pad.LessonDetailActivityPad
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone
import com.calmevex.stu.ui.lesson.preview.PreviewActivity
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.DateUtils
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.widget.BreatheView
import com.calmevex.stu.widget.CircleImageView
import com.calmevex.stu.widget.MyProgressBar
import app.analytics2.EventBuilder
import app.config.AppSettings
import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import io.reactivex.functions.Consumer
import org.json.JSONException
import org.json.JSONObject

/**
 * Has no constructor arguments or fields of its own; callers use the companion functions directly
 * and pass in the views to change.
 */
class AccLessonCardHelper {

    /**
     * The two properties below are computed once, when the companion is first touched. They use
     * the application context and the device type at that moment, and later device checks do not
     * change them.
     */
    companion object {

        /**
         * Core radius handed to BreatheView.setCoreRadius by every bind method: 38dp on phones and
         * 43dp otherwise, converted through AppUtils.dpToPx.
         */
        private val coreRadius = if (DeviceUtils.isPhone()) {
            AppUtils.dpToPx(LawApplication.application, 38.0)
        } else {
            AppUtils.dpToPx(LawApplication.application, 43.0)
        }
        /**
         * Both branches give 10dp, so the width passed to setDiffusMaxWidth is the same on phone
         * and tablet.
         */
        private val diffuseMaxWidth = if (DeviceUtils.isPhone()) {
            AppUtils.dpToPx(LawApplication.application, 10.0)
        } else {
            AppUtils.dpToPx(LawApplication.application, 10.0)
        }

        /**
         * Styles the unit progress bar and fills it only when the unit's second course is
         * unlocked. Phones use rotation 47 with type 0; other devices use rotation 0 with type 4.
         * The list must be non-null, index must be in range and the unit must hold at least two
         * courses, otherwise the !! or the list access throws. When the second course is locked
         * nothing resets the bar, so it keeps whatever progress it already shows.
         */
        fun initProgressBar(list: MutableList<ACCLessonBean.ACCUnitBean>?, prb: MyProgressBar, index: Int) {
            if (DeviceUtils.isPhone()) {
                prb.setRotateDegree(47.0)
                prb.setType(0)
                val bean = list!![index].list[1]
                // Example: list[index].list[1].lockStatus of 1 sets progress to 100f; a lockStatus
                // of 0 or any other value skips the call.
                if (bean != null && bean.lockStatus == 1) {
                    prb.setCurrentProgress(100f)
                }
            } else {
                prb.setRotateDegree(0.0)
                prb.setType(4)
                val bean = list!![index].list[1]
                if (bean != null && bean.lockStatus == 1) {
                    prb.setCurrentProgress(100f)
                }
            }
        }

        /**
         * Plays a one-loop SVGA overlay centred in flContainer, 47dp square on tablets and 45dp
         * otherwise, and picks the tablet or phone asset by the same test. Decoding is
         * asynchronous: the overlay view is added right away but stays empty until onComplete,
         * which hides ivNext and starts playback. The overlay is only removed in onError, so after
         * a successful play it remains a child of flContainer.
         */
        fun showNextUnitAnim(context: Context, flContainer: FrameLayout) {
            val animWidth = if (DeviceUtils.isTablet()) {
                AppUtils.dpToPx(context, 47.0)
            } else {
                AppUtils.dpToPx(context, 45.0)
            }
            // May be null when flContainer has no ivNext child, which is why the callback reaches
            // it through a safe call.
            val imgNext = flContainer.findViewById<ImageView>(R.id.ivNext)
            val animView = SVGAImageView(context)
            val flContainerLayoutParams = FrameLayout.LayoutParams(animWidth, animWidth)
            flContainerLayoutParams.gravity = Gravity.CENTER
            animView.loops = 1
            // Added before decoding starts, so the still empty overlay already sits after, and is
            // drawn above, the existing children of flContainer while the asset loads.
            flContainer.addView(animView, flContainerLayoutParams)
            val svgaName = if (DeviceUtils.isTablet()) {
                "anim_acc_lesson_next_unit_tablet.svga"
            } else {
                "anim_acc_lesson_next_unit_phone.svga"
            }
            SVGAParser(LawApplication.application).decodeFromAssets(svgaName, object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    // ivNext is hidden only once the asset has decoded; if decoding fails the
                    // static icon stays visible and the overlay is removed instead.
                    imgNext?.visibility = View.GONE
                    animView.setImageDrawable(SVGADrawable(videoItem))
                    animView.startAnimation()
                }

                override fun onError() {
                    flContainer.removeView(animView)
                }
            })
        }

        /**
         * 绑定课程点数据（平板样式）
         */
        fun bindTabletLessonItem(
            mContext: Context,
            list: MutableList<ACCLessonBean.ACCUnitBean>?,
            index: Int,
            item: ACCLessonBean.ACCCourseBean, tvLessonName: TextView,
            civImg: CircleImageView,
            ivImgStatus: ImageView, viewShadow: View, breatheView: BreatheView,
            tvLessonStartTime: TextView, myProgressBar: MyProgressBar, tvSingleClass: TextView,
            flContainer: FrameLayout) {
            // A null unit list leaves every passed view untouched. The rest of the method splits
            // on item.type: 0 is the unit video, 2 the unit test and 1 a lesson, matching the type
            // labels used in onLessonClicked.
            if (null == list) {
                return
            }
            // For this type the third-to-last argument to LessonItemImages is 0. The last argument
            // is 1 for unfinished, 2 for finished and 0 for locked, the same state codes that
            // every bind path in this class uses.
            if (item.type == 0) {
                // The video node shows this fixed label rather than item.enName.
                tvLessonName.text = "Unit Video"
                myProgressBar.visibility = View.GONE
                tvLessonStartTime.visibility = View.GONE
                tvSingleClass.visibility = View.GONE
                //设置圆形图状态
                if (item.completeStatus == 0) {
                    //未完成
                    LessonItemImages.bindTabletLessonItem(mContext, civImg, item.thumbnailsPhoto,
                            ivImgStatus, "", viewShadow, 0, 1)
                } else if (item.completeStatus == 1) {
                    //已完成
                    LessonItemImages.bindTabletLessonItem(mContext, civImg, item.completeThumbnailsPhoto,
                            ivImgStatus, "", viewShadow, 0, 2)
                }
                // The breathing ring is hidden first and shown again only further down, for a node
                // that is current, unlocked and not finished.
                breatheView.visibility = View.GONE
               // Runs after the completion binding with the same views, so a locked node is bound
               // last with state 0. Example: completeStatus 1 and lockStatus 0 first bind
               // completeThumbnailsPhoto with state 2, then thumbnailsPhoto with state 0.
               if (item.lockStatus == 0) {
                    //判断状态等级是否为锁0 需要锁头
                   LessonItemImages.bindTabletLessonItem(mContext, civImg, item.thumbnailsPhoto,
                            ivImgStatus, "", viewShadow, 0, 0)
                }
                // Only the current node goes on. A current node that is locked or finished returns
                // here with the ring still hidden, and no overlay or report happens.
                if (item.isNowProgress) {
                    if (item.lockStatus == 0) {
                        return
                    }
                    if (item.completeStatus == 1) {
                        return
                    }
                    // ismIsDiffuse is checked so that a ring already diffusing is only made
                    // visible again. Otherwise the ring is configured with the shared radius and
                    // width, 1500 for both duration and interval, and started before being shown.
                    if (breatheView.ismIsDiffuse()) {
                        breatheView.setVisibility(View.VISIBLE)
                    } else {
                        breatheView
                                .setCoreRadius(coreRadius)
                                .setAnimDuration(1500)
                                .setInterval(1500)
                                .setDiffusMaxWidth(diffuseMaxWidth)
                                .onStart()
                        breatheView.setVisibility(View.VISIBLE)
                    }
                    // When this returns, the ring stays visible but no overlay plays. Otherwise
                    // showUnitProgressAnim runs with courseType 2, the code its doc gives for a
                    // unit video, and reportUnitView sets lockAnimationStatus on the course it
                    // reports.
                    if (1 == item.lockAnimationStatus) {
                        //解锁动画已播放过
                        return
                    }
                    //播放解锁动画
                    showUnitProgressAnim(mContext, list, item.courseIndex, flContainer, 2, index)
                    //上报解锁动画状态
                    reportUnitView(list[index])
                }
            } else if (item.type == 2) {
                // Unit test node: the label comes from item.enName and the image frames are larger
                // and not square.
                tvLessonName.text = item.enName
                tvLessonStartTime.visibility = View.GONE
                tvSingleClass.visibility = View.GONE
                myProgressBar.visibility = View.GONE

                //设置图片宽高
                val civParams = civImg.layoutParams
                // Tablet unit test sizes: the image is 79dp square and the status frame 83dp by
                // 91dp. 83 by 91 is also the size showUnitProgressAnim uses for its tablet
                // courseType 1 overlay. No other branch here writes these layout params, so they
                // keep the unit test size until something else changes them.
                civParams.width = AppUtils.dpToPx(mContext, 79.0)
                civParams.height = civParams.width
                //重新设置宽高属性
                civImg.layoutParams = civParams

                //设置图片宽高
                val imgStatusParams = ivImgStatus.layoutParams
                imgStatusParams.width = AppUtils.dpToPx(mContext, 83.0)
                imgStatusParams.height = AppUtils.dpToPx(mContext, 91.0)
                //重新设置宽高属性
                ivImgStatus.layoutParams = imgStatusParams

                //设置圆形图状态
                if (item.completeStatus == 0) {
                    //未完成
                    LessonItemImages.bindTabletLessonItem(mContext, civImg, item.thumbnailsPhoto,
                            ivImgStatus, "", viewShadow, 7, 1)
                } else if (item.completeStatus == 1) {
                    //已完成
                    LessonItemImages.bindTabletLessonItem(mContext, civImg, item.completeThumbnailsPhoto,
                            ivImgStatus, "", viewShadow, 7, 2)

                    //显示分数
                    tvLessonStartTime.setText(formatScore(item.testScore) + "分")
                    // Only a finished test shows its score, and it reuses the start-time text
                    // view. formatScore turns 95.0 into "95" and keeps 92.5 as "92.5" before the
                    // suffix is added.
                    tvLessonStartTime.visibility = View.VISIBLE
                }
                breatheView.visibility = View.GONE
                // Same lock override as the video branch, with 7 as the type argument that unit
                // test nodes use.
                if (item.lockStatus == 0) {
                    //判断状态等级是否为锁0 需要锁头
                    LessonItemImages.bindTabletLessonItem(mContext, civImg, item.thumbnailsPhoto,
                            ivImgStatus, "", viewShadow, 7, 0)
                }
                if (item.isNowProgress) {
                    if (item.lockStatus == 0) {
                        return
                    }
                    if (item.completeStatus == 1) {
                        return
                    }
                    if (breatheView.ismIsDiffuse()) {
                        breatheView.setVisibility(View.VISIBLE)
                    } else {
                        breatheView
                                .setCoreRadius(coreRadius)
                                .setAnimDuration(1500)
                                .setInterval(1500)
                                .setDiffusMaxWidth(diffuseMaxWidth)
                                .onStart()
                        breatheView.setVisibility(View.VISIBLE)
                    }
                    // Unit tests pass courseType 1 to showUnitProgressAnim, which selects the
                    // polygon asset and the 83 by 91 or 77 by 85 overlay size.
                    if (1 == item.lockAnimationStatus) {
                        //解锁动画已播放过
                        return
                    }
                    //播放解锁动画
                    showUnitProgressAnim(mContext, list, item.courseIndex, flContainer, 1, index)
                    //上报解锁动画状态
                    reportUnitView(list[index])
                }

            } else if (item.type == 1) {
                // Lesson node. The bar, start time and replay tag are cleared first and turned
                // back on below according to state.
                tvLessonName.text = item.enName
                myProgressBar.visibility = View.GONE
                tvLessonStartTime.visibility = View.GONE
                tvSingleClass.visibility = View.GONE
                //设置圆形图状态
                myProgressBar.visibility = View.GONE
                // An unfinished lesson shows a type 3 bar filled with its finished share of
                // sections.
                if (item.completeStatus == 0) {
                    //未完成
                    LessonItemImages.bindTabletLessonItem(mContext, civImg, item.thumbnailsPhoto,
                            ivImgStatus, "", viewShadow, 1, 1)
                    myProgressBar.setType(3)
                    // Percentage of finished sections: finishSectionCnt 3 and totalSectionCnt 4
                    // give 3 * 100.0 / 4 = 75.0, converted back to Float.
                    myProgressBar.setCurrentProgress((item.finishSectionCnt.toFloat() * 100.0 / item.totalSectionCnt.toFloat()).toFloat())
                    myProgressBar.visibility = View.VISIBLE
                    // courseBeLeft picks which of the container's two progress frames to show. A
                    // value of 2 uses courseIndex parity (odd shows flFirstProgress, even
                    // flSecondProgress), 1 always shows the first and any other value shows the
                    // second. Example: courseBeLeft 2 with courseIndex 3 shows flFirstProgress.
                    if (list[index].courseBeLeft == 2) {
                        //先进度条
                        if (item.courseIndex % 2 == 1) {
                            val flFirstProgress =  flContainer.findViewById<View>(R.id.flFirstProgress)
                            flFirstProgress.setVisibility(View.VISIBLE)
                        } else {
                            //后进度条
                            flContainer.findViewById<View>(R.id.flSecondProgress)
                                    .setVisibility(View.VISIBLE)
                        }
                    } else if (list[index].courseBeLeft == 1) {
                        //先进度条
                        val flFirstProgress =  flContainer.findViewById<View>(R.id.flFirstProgress)
                        flFirstProgress?.run {
                            setVisibility(View.VISIBLE)
                        }
                    } else {
                        //后进度条
                        val flSecondProgress =  flContainer.findViewById<View>(R.id.flSecondProgress)
                        flSecondProgress?.run {
                            setVisibility(View.VISIBLE)
                        }

                    }
                } else if (item.completeStatus == 1) {
                    //已完成
                    LessonItemImages.bindTabletLessonItem(mContext, civImg, item.completeThumbnailsPhoto,
                            ivImgStatus, "", viewShadow, 1, 2)
                }
                 // A locked lesson undoes the bar shown above and hides the start time and replay
                 // tag. An unlocked one shows the replay tag only when isHasReplay is 1.
                 if (item.lockStatus == 0) {
                    //判断状态等级是否为锁0 需要锁头
                     LessonItemImages.bindTabletLessonItem(mContext, civImg, item.thumbnailsPhoto,
                             ivImgStatus, "", viewShadow, 1, 0)
                     myProgressBar.visibility = View.GONE
                     tvLessonStartTime.visibility = View.GONE
                     tvSingleClass.visibility = View.GONE
                     myProgressBar.visibility = View.GONE
                } else {
                     //设置回放标签
                     if (item.isHasReplay == 1) {
                         tvSingleClass.visibility = View.VISIBLE
                     } else {
                         tvSingleClass.visibility = View.GONE
                     }
                }
                breatheView.visibility = View.GONE
                // For the current lesson the ring is started and the start time shown before the
                // once-only overlay check, so the time appears even when the overlay has already
                // played.
                if (item.isNowProgress) {
                    if (item.lockStatus == 0) {
                        return
                    }
                    if (item.completeStatus == 1) {
                        return
                    }
                    if (breatheView.ismIsDiffuse()) {
                        breatheView.setVisibility(View.VISIBLE)
                    } else {
                        breatheView
                                .setCoreRadius(coreRadius)
                                .setAnimDuration(1500)
                                .setInterval(1500)
                                .setDiffusMaxWidth(diffuseMaxWidth)
                                .onStart()
                        breatheView.setVisibility(View.VISIBLE)
                    }
                    //设置开课时间
                    val startTime = item.classSchStartTime
                    // A classSchStartTime of 0 means no time is shown. Otherwise the text joins
                    // AppUtils.formatRelativeDay and AppUtils.formatDate with a space and appends
                    // the 开课 suffix.
                    if (0L == startTime) {
                        tvLessonStartTime.visibility = View.GONE
                    } else {
                        val tomorrowStr = AppUtils.formatRelativeDay(startTime)
                        val startTimeStr = AppUtils.formatDate(startTime)
                        tvLessonStartTime.text = "$tomorrowStr $startTimeStr" + "开课"
                        tvLessonStartTime.visibility = View.VISIBLE
                    }
                    // Lessons pass courseType 0, which selects the circle asset and the square
                    // overlay, and lets the overlay callback show the slot's progress frame.
                    if (1 == item.lockAnimationStatus) {
                        //解锁动画已播放过
                        return
                    }
                    //播放解锁动画
                    showUnitProgressAnim(mContext, list, item.courseIndex, flContainer, 0, index)
                    //上报解锁动画状态
                    reportUnitView(list[index])
                } else if (isUnitInProgress(index, list)) {
                    //设置开课时间
                    val startTime = item.classSchStartTime
                    // Reached for a lesson that is not itself current while isUnitInProgress is
                    // true for this unit, that is, the unit's localType is 0 and its first course
                    // is current. Such a lesson still shows its start time under the same rule for
                    // 0.
                    if (0L == startTime) {
                        tvLessonStartTime.visibility = View.GONE
                    } else {
                        val tomorrowStr = AppUtils.formatRelativeDay(startTime)
                        val startTimeStr = AppUtils.formatDate(startTime)
                        tvLessonStartTime.text = "$tomorrowStr $startTimeStr" + "开课"
                        tvLessonStartTime.visibility = View.VISIBLE
                    }
                }
            }
        }

        /**
         * 绑定课程点数据
         */
        fun bindPhoneLessonItem(
            mContext: Context,
            list: MutableList<ACCLessonBean.ACCUnitBean>?,
            index: Int,
            item: ACCLessonBean.ACCCourseBean, tvLessonName: TextView,
            civImg: CircleImageView,
            ivImgStatus: ImageView, viewShadow: View, breatheView: BreatheView,
            tvLessonStartTime: TextView, myProgressBar: MyProgressBar, tvSingleClass: TextView,
            flContainer: FrameLayout) {
            // Same flow as bindTabletLessonItem but with the Phone image set and the phone sizes for
            // the unit test.
            if (null == list) {
                return
            }
            if (item.type == 0) {
                // The phone video node uses the same fixed label and the same state codes, bound
                // through the phone image binder.
                tvLessonName.text = "Unit Video"
                tvLessonStartTime.visibility = View.GONE
                tvSingleClass.visibility = View.GONE
                myProgressBar.visibility = View.GONE
                //设置圆形图状态
                if (item.completeStatus == 0) {
                    //未完成
                    LessonItemImages.bindPhoneLessonItem(mContext, civImg, item.thumbnailsPhoto,
                            ivImgStatus, "", viewShadow, 0, 1)
                } else if (item.completeStatus == 1) {
                    //已完成
                    LessonItemImages.bindPhoneLessonItem(mContext, civImg, item.completeThumbnailsPhoto,
                            ivImgStatus, "", viewShadow, 0, 2)
                }
                breatheView.visibility = View.GONE
                if (item.lockStatus == 0) {
                    //判断状态等级是否为锁0 需要锁头
                    LessonItemImages.bindPhoneLessonItem(mContext, civImg, item.thumbnailsPhoto,
                            ivImgStatus, "", viewShadow, 0, 0)
                }
                if (item.isNowProgress) {
                    if (item.lockStatus == 0) {
                        return
                    }
                    if (item.completeStatus == 1) {
                        return
                    }
                    if (breatheView.ismIsDiffuse()) {
                        breatheView.setVisibility(View.VISIBLE)
                    } else {
                        breatheView
                                .setCoreRadius(coreRadius)
                                .setAnimDuration(1500)
                                .setInterval(1500)
                                .setDiffusMaxWidth(diffuseMaxWidth)
                                .onStart()
                        breatheView.setVisibility(View.VISIBLE)
                    }
                    if (1 == item.lockAnimationStatus) {
                        //解锁动画已播放过
                        return
                    }
                    //播放解锁动画
                    showUnitProgressAnim(mContext, list, item.courseIndex, flContainer, 2, index)
                    //上报解锁动画状态
                    reportUnitView(list[index])
                }
            } else if (item.type == 2) {
                tvLessonName.text = item.enName
                tvLessonStartTime.visibility = View.GONE
                tvSingleClass.visibility = View.GONE
                myProgressBar.visibility = View.GONE

                //设置图片宽高
                val civParams = civImg.layoutParams
                // Phone unit test sizes: a 75dp square image and a 77dp by 85dp status frame. 77
                // by 85 matches the phone overlay size used by showUnitProgressAnim and
                // showLevelTestUnlockAnim.
                civParams.width = AppUtils.dpToPx(mContext, 75.0)
                civParams.height = civParams.width
                //重新设置宽高属性
                civImg.layoutParams = civParams

                //设置图片宽高
                val imgStatusParams = ivImgStatus.layoutParams
                imgStatusParams.width = AppUtils.dpToPx(mContext, 77.0)
                imgStatusParams.height = AppUtils.dpToPx(mContext, 85.0)
                //重新设置宽高属性
                ivImgStatus.layoutParams = imgStatusParams

                //设置圆形图状态
                if (item.completeStatus == 0) {
                    //未完成
                    LessonItemImages.bindPhoneLessonItem(mContext, civImg, item.thumbnailsPhoto,
                            ivImgStatus, "", viewShadow, 7, 1)
                } else if (item.completeStatus == 1) {
                    //已完成
                    LessonItemImages.bindPhoneLessonItem(mContext, civImg, item.completeThumbnailsPhoto,
                            ivImgStatus, "", viewShadow, 7, 2)

                    //显示分数
                    tvLessonStartTime.setText(formatScore(item.testScore) + "分")
                    // Score example: a testScore of 100.0 shows "100分" and 87.5 shows "87.5分".
                    tvLessonStartTime.visibility = View.VISIBLE
                }
                breatheView.visibility = View.GONE
                if (item.lockStatus == 0) {
                    //判断状态等级是否为锁0 需要锁头
                    LessonItemImages.bindPhoneLessonItem(mContext, civImg, item.thumbnailsPhoto,
                            ivImgStatus, "", viewShadow, 7, 0)
                }
                if (item.isNowProgress) {
                    if (item.lockStatus == 0) {
                        return
                    }
                    if (item.completeStatus == 1) {
                        return
                    }
                    if (breatheView.ismIsDiffuse()) {
                        breatheView.setVisibility(View.VISIBLE)
                    } else {
                        breatheView
                                .setCoreRadius(coreRadius)
                                .setAnimDuration(1500)
                                .setInterval(1500)
                                .setDiffusMaxWidth(diffuseMaxWidth)
                                .onStart()
                        breatheView.setVisibility(View.VISIBLE)
                    }
                    if (1 == item.lockAnimationStatus) {
                        //解锁动画已播放过
                        return
                    }
                    //播放解锁动画
                    showUnitProgressAnim(mContext, list, item.courseIndex, flContainer, 1, index)
                    //上报解锁动画状态
                    reportUnitView(list[index])
                }

            } else if (item.type == 1) {
                tvLessonName.text = item.enName
                myProgressBar.visibility = View.GONE
                tvLessonStartTime.visibility = View.GONE
                tvSingleClass.visibility = View.GONE
                //设置圆形图状态
                myProgressBar.visibility = View.GONE
                if (item.completeStatus == 0) {
                    //未完成
                    LessonItemImages.bindPhoneLessonItem(mContext, civImg, item.thumbnailsPhoto,
                            ivImgStatus, "", viewShadow, 1, 1)
                    myProgressBar.setType(3)
                    // Example: finishSectionCnt 1 of totalSectionCnt 3 gives 100.0 / 3, about 33.3
                    // percent.
                    myProgressBar.setCurrentProgress((item.finishSectionCnt.toFloat() * 100.0 / item.totalSectionCnt.toFloat()).toFloat())
                    myProgressBar.visibility = View.VISIBLE
                    // Same slot rule as the tablet path: courseBeLeft 2 with an even courseIndex,
                    // such as 2, shows flSecondProgress.
                    if (list[index].courseBeLeft == 2) {
                        //先进度条
                        if (item.courseIndex % 2 == 1) {
                            val flFirstProgress =  flContainer.findViewById<View>(R.id.flFirstProgress)
                            flFirstProgress.setVisibility(View.VISIBLE)
                        } else {
                            //后进度条
                            flContainer.findViewById<View>(R.id.flSecondProgress)
                                    .setVisibility(View.VISIBLE)
                        }
                    } else if (list[index].courseBeLeft == 1) {
                        //先进度条
                        val flFirstProgress =  flContainer.findViewById<View>(R.id.flFirstProgress)
                        flFirstProgress?.run {
                            setVisibility(View.VISIBLE)
                        }
                    } else {
                        //后进度条
                        val flSecondProgress =  flContainer.findViewById<View>(R.id.flSecondProgress)
                        flSecondProgress?.run {
                            setVisibility(View.VISIBLE)
                        }

                    }
                } else if (item.completeStatus == 1) {
                    //已完成
                    LessonItemImages.bindPhoneLessonItem(mContext, civImg, item.completeThumbnailsPhoto,
                            ivImgStatus, "", viewShadow, 1, 2)
                }
                // Locked phone lessons hide the bar, time and replay tag just as on tablet, after
                // the lock image binding.
                if (item.lockStatus == 0) {
                    //判断状态等级是否为锁0 需要锁头
                    LessonItemImages.bindPhoneLessonItem(mContext, civImg, item.thumbnailsPhoto,
                            ivImgStatus, "", viewShadow, 1, 0)
                    myProgressBar.visibility = View.GONE
                    tvLessonStartTime.visibility = View.GONE
                    tvSingleClass.visibility = View.GONE
                    myProgressBar.visibility = View.GONE
                } else {
                    //设置回放标签
                    if (item.isHasReplay == 1) {
                        tvSingleClass.visibility = View.VISIBLE
                    } else {
                        tvSingleClass.visibility = View.GONE
                    }
                }
                breatheView.visibility = View.GONE
                if (item.isNowProgress) {
                    if (item.lockStatus == 0) {
                        return
                    }
                    if (item.completeStatus == 1) {
                        return
                    }
                    if (breatheView.ismIsDiffuse()) {
                        breatheView.setVisibility(View.VISIBLE)
                    } else {
                        breatheView
                                .setCoreRadius(coreRadius)
                                .setAnimDuration(1500)
                                .setInterval(1500)
                                .setDiffusMaxWidth(diffuseMaxWidth)
                                .onStart()
                        breatheView.setVisibility(View.VISIBLE)
                    }
                    //设置开课时间
                    val startTime = item.classSchStartTime
                    if (0L == startTime) {
                        tvLessonStartTime.visibility = View.GONE
                    } else {
                        val tomorrowStr = AppUtils.formatRelativeDay(startTime)
                        val startTimeStr = AppUtils.formatDate(startTime)
                        tvLessonStartTime.text = "$tomorrowStr $startTimeStr" + "开课"
                        tvLessonStartTime.visibility = View.VISIBLE
                    }
                    // Overlay first, report second. The report picks its course from the unit's
                    // localType, so the course it marks can be the unit's first or second entry
                    // rather than item itself.
                    if (1 == item.lockAnimationStatus) {
                        //解锁动画已播放过
                        return
                    }
                    //播放解锁动画
                    showUnitProgressAnim(mContext, list, item.courseIndex, flContainer, 0, index)
                    //上报解锁动画状态
                    reportUnitView(list[index])
                } else if (isUnitInProgress(index, list)) {
                    //设置开课时间
                    val startTime = item.classSchStartTime
                    // Same start-time rule for a lesson that is not current in a unit whose first
                    // course is current.
                    if (0L == startTime) {
                        tvLessonStartTime.visibility = View.GONE
                    } else {
                        val tomorrowStr = AppUtils.formatRelativeDay(startTime)
                        val startTimeStr = AppUtils.formatDate(startTime)
                        tvLessonStartTime.text = "$tomorrowStr $startTimeStr" + "开课"
                        tvLessonStartTime.visibility = View.VISIBLE
                    }
                }
            }
        }

        /**
         * Returns true only for a valid index whose unit has localType 0 and whose first course is
         * current. An empty list, a negative index or an index at or past the size gives false,
         * for example index 3 with 3 units. The unit's own course list must hold at least one
         * entry for the list[0] read.
         */
        private fun isUnitInProgress(index: Int, unitList: MutableList<ACCLessonBean.ACCUnitBean>): Boolean {
            if (unitList.isEmpty() || index < 0 || unitList.size <= index) {
                return false
            }
            val currentUnitItem = unitList[index]
            if (currentUnitItem.localType == 0) {
                //当前单元 当前课为左侧时
                currentUnitItem.list[0].run {
                    if (isNowProgress) { //0
                        return true
                    }
                }
            }
            return false
        }

        /**
         * 播放课程点解锁动画
         * [context] 上下文
         * [list] 单元数据
         * [courseIndex] 每个journey的课程点的第几个
         * [courseType] 类型 0.正课 1.单元小测 2.单元视频
         * [unitIndex] 大单元单位
         */
        private fun showUnitProgressAnim(
            context: Context,
            list: MutableList<ACCLessonBean.ACCUnitBean>?,
            courseIndex: Int,
            flContainer: FrameLayout,
            courseType: Int,
            unitIndex: Int) {
            // A null list does nothing. Otherwise list[unitIndex] must exist, and a courseIndex of
            // 2 also needs the unit's second course, because the level and isNowProgress reads
            // below use it.
            if (null == list) {
                return
            }
            // The default overlay is square, 86dp on tablets and 77dp otherwise. A unit test
            // replaces it below with 83 by 91 or 77 by 85, the size of its resized node.
            var animWidth = if (DeviceUtils.isTablet()) {
                AppUtils.dpToPx(context, 86.0)
            } else {
                AppUtils.dpToPx(context, 77.0)
            }
            var animHeight = if (DeviceUtils.isTablet()) {
                AppUtils.dpToPx(context, 86.0)
            } else {
                AppUtils.dpToPx(context, 77.0)
            }
            if (courseType == 1) {
                //单元小测动画尺寸
                animWidth = if (DeviceUtils.isTablet()) {
                    AppUtils.dpToPx(context, 83.0)
                } else {
                    AppUtils.dpToPx(context, 77.0)
                }
                animHeight = if (DeviceUtils.isTablet()) {
                    AppUtils.dpToPx(context, 91.0)
                } else {
                    AppUtils.dpToPx(context, 85.0)
                }
            }

            // Image shown after unlock. Both nonzero courseTypes read the unit's first course. For
            // a lesson, courseIndex 2 reads the second course and every other index reads the
            // first. Example: courseType 0 with courseIndex 2 uses
            // list[unitIndex].list[1].thumbnailsPhoto.
            val slotUnitUrl: String
            if (courseType != 0) {
                slotUnitUrl = if (courseType == 1) {
                    list[unitIndex].list[0].thumbnailsPhoto
                } else {
                    list[unitIndex].list[0].thumbnailsPhoto
                }
            } else {
                if (courseIndex == 2) {
                    slotUnitUrl = list[unitIndex].list[1].thumbnailsPhoto
                } else {
                    slotUnitUrl = list[unitIndex].list[0].thumbnailsPhoto
                }
            }
            // The bar level comes from the course slot chosen by courseIndex alone, whatever the
            // courseType. Example: 2 finished of 5 sections gives 2 * 100 / 5 = 40.0.
            val level = if (courseIndex == 2) {
                (list[unitIndex].list[1].finishSectionCnt.toDouble() * 100
                        / list[unitIndex].list[1].totalSectionCnt.toDouble()).toFloat()
            } else {
                (list[unitIndex].list[0].finishSectionCnt.toDouble() * 100
                        / list[unitIndex].list[0].totalSectionCnt.toDouble()).toFloat()
            }

            // Decides in the callback whether the ring and the progress frame stay shown after the
            // overlay.
            val isNowProgress = if (courseIndex == 2) {
                list[unitIndex].list[1].isNowProgress
            } else {
                list[unitIndex].list[0].isNowProgress
            }
            // 课程点解锁后所用的图片类型
            val imageType = when (courseType) {
                0 -> 1
                1 -> 7
                else -> 0
            }
            // An odd courseIndex refreshes the views with First ids and an even one the views with
            // Second ids. Example: courseIndex 1 or 3 uses civFirstImg, while courseIndex 2 uses
            // civSecondImg. The lookups run now, before decoding, and the callback captures them.
            if (courseIndex % 2 == 1) {
                //first
                var brvFirst = flContainer.findViewById<View>(R.id.brvFirst)
                // Cast to a nullable type, so a missing id yields null instead of throwing; the
                // callback null-checks these views before use.
                var civFirstImg = flContainer.findViewById<View>(R.id.civFirstImg) as CircleImageView?
                var viewShadowFirst = flContainer.findViewById<View>(R.id.viewShadowFirst)
                var ivFirstImgStatus = flContainer.findViewById<View>(R.id.ivFirstImgStatus) as ImageView?
                var tvFirstSingleClass = flContainer.findViewById<View>(R.id.tvFirstSingleClass)
                var pbFirst = flContainer.findViewById<View>(R.id.pbFirst) as MyProgressBar?
                var flFirstProgress = flContainer.findViewById<View>(R.id.flFirstProgress) as FrameLayout?
                if (list[unitIndex].unit == 0) {
                    brvFirst = flContainer.findViewById<View>(R.id.brvFirst)
                    civFirstImg = flContainer.findViewById<View>(R.id.civFirstImg) as CircleImageView?
                    viewShadowFirst = flContainer.findViewById<View>(R.id.viewShadowFirst)
                    ivFirstImgStatus = flContainer.findViewById<View>(R.id.ivFirstImgStatus) as ImageView?
                    tvFirstSingleClass = flContainer.findViewById<View>(R.id.tvFirstSingleClass)
                    pbFirst = flContainer.findViewById<View>(R.id.pbFirst) as MyProgressBar?
                    flFirstProgress = flContainer.findViewById<View>(R.id.flFirstProgress) as FrameLayout?
                }

                val animView = SVGAImageView(context)
                val layoutParams = FrameLayout.LayoutParams(animWidth, animHeight)
                layoutParams.gravity = Gravity.CENTER
                animView.loops = (1)
                // The overlay is appended after flContainer's existing children and so drawn above
                // them; it is taken out again only on a decode error.
                flContainer.addView(animView, layoutParams)
                val parser = SVGAParser(LawApplication.application)

                // Unit tests get the polygon asset; lessons and videos get the circle asset.
                val svgaName = if (courseType == 1) {
                    "anim_acc_lesson_polygon_unlock.svga"
                } else {
                    "anim_acc_lesson_circle_unlock.svga"
                }
                // On decode the overlay starts and the slot is rebound with state 1. The rebind
                // uses the image, bar level and isNowProgress captured above, so the node shows as
                // unlocked and unfinished whatever locked image it had before.
                parser.decodeFromAssets(svgaName, object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        animView.setImageDrawable(SVGADrawable(videoItem))
                        animView.startAnimation()
                        //刷新课程点图片
                        val civ = civFirstImg
                        val ivStatus = ivFirstImgStatus
                        val shadow = viewShadowFirst
                        // All three views must exist, otherwise the image refresh is skipped. The
                        // bar and visibility updates below still run either way.
                        if (civ != null && ivStatus != null && shadow != null) {
                            if (DeviceUtils.isPhone()) {
                                LessonItemImages.bindPhoneLessonItem(context, civ, slotUnitUrl, ivStatus, "", shadow, imageType, 1)
                            } else {
                                LessonItemImages.bindTabletLessonItem(context, civ, slotUnitUrl, ivStatus, "", shadow, imageType, 1)
                            }
                        }
                        //进度条恢复
                        pbFirst?.run {
                            setType(3)
                            setCurrentProgress(level)
                        }
                        // The progress frame comes back only for a current lesson (courseType 0)
                        // and the ring for any current node. The replay tag is hidden for a
                        // current node and otherwise left unchanged.
                        flFirstProgress?.visibility = if (isNowProgress && courseType == 0) View.VISIBLE else View.GONE
                        brvFirst?.visibility = if (isNowProgress) View.VISIBLE else View.GONE
                        if (isNowProgress) {
                            tvFirstSingleClass?.visibility = View.GONE
                        }
                    }

                    override fun onError() {
                        // On a decode error only the overlay is removed; the slot keeps the images
                        // set by the bind call.
                        flContainer.removeView(animView)
                    }
                })
            } else {
                var brvSecond = flContainer.findViewById<View>(R.id.brvSecond)
                var civSecondImg = flContainer.findViewById<View>(R.id.civSecondImg) as CircleImageView?
                var viewShadowSecond = flContainer.findViewById<View>(R.id.viewShadowSecond)
                var ivSecondImgStatus = flContainer.findViewById<View>(R.id.ivSecondImgStatus) as ImageView?
                var tvSecondSingleClass = flContainer.findViewById<View>(R.id.tvSecondSingleClass)
                var pbSecond = flContainer.findViewById<View>(R.id.pbSecond) as MyProgressBar?
                var flSecondProgress = flContainer.findViewById<View>(R.id.flSecondProgress) as FrameLayout?

                if (list[unitIndex].unit == 0) {
                    brvSecond = flContainer.findViewById<View>(R.id.brvSecond)
                    civSecondImg = flContainer.findViewById<View>(R.id.civSecondImg) as CircleImageView?
                    viewShadowSecond = flContainer.findViewById<View>(R.id.viewShadowSecond)
                    ivSecondImgStatus = flContainer.findViewById<View>(R.id.ivSecondImgStatus) as ImageView?
                    tvSecondSingleClass = flContainer.findViewById<View>(R.id.tvSecondSingleClass)
                    pbSecond = flContainer.findViewById<View>(R.id.pbSecond) as MyProgressBar?
                    flSecondProgress = flContainer.findViewById<View>(R.id.flSecondProgress) as FrameLayout?
                }

                val animView = SVGAImageView(context)
                val layoutParams = FrameLayout.LayoutParams(animWidth, animHeight)
                layoutParams.gravity = Gravity.CENTER
                animView.loops = (1)
                flContainer.addView(animView, layoutParams)
                val parser = SVGAParser(LawApplication.application)
                // Same asset rule as the first slot, written with the condition reversed.
                val svgaName = if (courseType != 1) {
                    "anim_acc_lesson_circle_unlock.svga"
                } else {

                    "anim_acc_lesson_polygon_unlock.svga"
                }
                parser.decodeFromAssets(svgaName, object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        animView.setImageDrawable(SVGADrawable(videoItem))
                        animView.startAnimation()
                        //刷新课程点图片
                        val civ = civSecondImg
                        val ivStatus = ivSecondImgStatus
                        val shadow = viewShadowSecond
                        if (civ != null && ivStatus != null && shadow != null) {
                            if (DeviceUtils.isPhone()) {
                                LessonItemImages.bindPhoneLessonItem(context, civ, slotUnitUrl, ivStatus, "", shadow, imageType, 1)
                            } else {
                                LessonItemImages.bindTabletLessonItem(context, civ, slotUnitUrl, ivStatus, "", shadow, imageType, 1)
                            }
                        }
                        //进度条恢复
                        pbSecond?.run {
                            setType(3)
                            setCurrentProgress(level)
                        }
                        flSecondProgress?.visibility = if (isNowProgress && courseType == 0) View.VISIBLE else View.GONE
                        brvSecond?.visibility = if (isNowProgress) View.VISIBLE else View.GONE
                        if (isNowProgress) {
                            tvSecondSingleClass?.visibility = View.GONE
                        }
                    }

                    override fun onError() {
                        flContainer.removeView(animView)
                    }
                })
            }
        }

        /**
         * 单元大类点击效果
         */
        fun onLessonClicked(
            mContext: Context,
            list: MutableList<ACCLessonBean.ACCUnitBean>?,
            curData: ACCLessonBean.ACCCourseBean,
            item: ACCLessonBean.ACCUnitBean,
            index: Int,
            callback: ((Int) -> Unit)?
        ) {
            // Routes a tap on a unit node by curData.type. Unlocked nodes open a screen. Locked
            // nodes use a buyStatus to hand index to callback (2), show the expired toast (1) or
            // show when the node unlocks (0). On phones each type then sends an analytics event
            // whether or not the node was locked. A null list does nothing.
            if (list == null) {
                return
            }
            when (curData.type) {
                0 -> {
                    //题型 0.动画 1.口语课 2.单元小测驗
                    if (curData.lockStatus == 0) {
                        // 课程未解锁 0锁定 1解锁
                        if (list[index].list[0].buyStatus == 2) {
                            callback?.invoke(index)
                        } else if (list[index].list[0].buyStatus == 1) {
                            ToastUtils.showDefaultToastSafely(mContext, "课程已过期")
                        } else if (list[index].list[0].buyStatus == 0) {
                            val startTime = curData.classSchStartTime
                            // A start time of 0 or less gives the generic not-yet toast. A
                            // positive one is turned into a short date through DateUtils and
                            // suffixed with 才能解锁哦.
                            if (startTime <= 0L) {
                                ToastUtils.showDefaultToastSafely(mContext, "还没有到解锁时间哦")
                            } else {
                                ToastUtils.showDefaultToastSafely(mContext, DateUtils.formatDateShort(
                                        DateUtils.formatDateOfTimestamp(startTime.toString())) + "才能解锁哦")
                            }
                        } else {
                            if (list[index - 2].list[0].type == 0) {

                            }
                        }
                    } else {
                        //播放视频
                        val intent = Intent(mContext, PreviewActivity::class.java)
                        intent.putExtra("onlyPlayVideo", true)
                        intent.putExtra("fromACC", true)
                        intent.putExtra("unitId", item.id)
                        intent.putExtra("url", item.videoUrl)
                        // A next lesson exists when the unit holds at least two courses and the
                        // second has a nonzero courseDetailId; only then is the id extra added.
                        // Example: list size 2 with list[1].courseDetailId 0 gives hasNextLesson
                        // false and no courseDetailId extra.
                        val hasNext = item.list.size > 1 && item.list[1].courseDetailId != 0
                        if (hasNext) intent.putExtra("courseDetailId", item.list[1].courseDetailId.toLong())
                        intent.putExtra("hasNextLesson", hasNext)
                        mContext.startActivity(intent)
                    }
                    // Phone-only analytics; type is 1 for an unlocked video and 0 for a locked
                    // one.
                    if (DeviceUtils.isPhone()) {
                        EventBuilder.create(LawApplication.application, null)
                                .apply {
                                    setEventName("c2_app_ACXDetail_UnitVideo")
                                    setStuId()
                                    setLevelUnit("${item.level}_${item.unit}")
                                    setType(if (curData.lockStatus == 1) 1 else 0)
                                }
                                .send()
                    }
                }
                1 -> {
                    // An unlocked lesson opens the phone or pad detail screen with courseDetailId
                    // as a Long and courseType 6.
                    if (curData.lockStatus == 1) {
                        //进入课程详情
                        val intent: Intent = if (DeviceUtils.isPhone()) {
                            Intent(mContext, LessonDetailActivityPhone::class.java)
                        } else {
                            Intent(mContext, LessonDetailActivityPad::class.java)
                        }
                        intent.putExtra("courseDetailId", curData.courseDetailId.toLong())
                        intent.putExtra("courseType", 6)
                        mContext.startActivity(intent)
                        // The slide-in transition needs an Activity, so it is skipped when
                        // mContext is another kind of Context.
                        if (DeviceUtils.isPhone() && mContext is Activity) {
                            mContext.overridePendingTransition(R.anim.slide_from_bottom, R.anim.freeze)

                        }
                    } else {
                        // 课程未解锁 0锁定 1解锁
                        val startTime = curData.classSchStartTime
                        // Locked lesson: here the buyStatus is curData's own, and values other
                        // than 0, 1 and 2 do nothing.
                        when (curData.buyStatus) {
                            2 -> {
                                callback?.invoke(index)
                            }
                            1 -> {
                                ToastUtils.showDefaultToastSafely(mContext, "课程已过期")
                            }
                            0 -> {
                                if (startTime <= 0L) {
                                    ToastUtils.showDefaultToastSafely(mContext, "还没有到解锁时间哦")
                                } else {
                                    ToastUtils.showDefaultToastSafely(mContext, DateUtils.formatDateShort(
                                           DateUtils.formatDateOfTimestamp(startTime.toString())) + "才能解锁哦")
                                }
                            }
                        }
                    }
                    if (DeviceUtils.isPhone()) {
                        EventBuilder.create(LawApplication.application, null)
                                .apply {
                                    setEventName("c2_app_ACXDetail_Lesson")
                                    setStuId()
                                    setCourseDetailId(curData.courseDetailId.toLong())
                                    setLevelUnit("${item.level}_${item.unit}")
                                    // For this event type is 1 when the lesson is locked, the
                                    // opposite of the video and unit test events.
                                    setType(if (curData.lockStatus == 0) 1 else 0)
                                }
                                .send()
                    }
                }
                2 -> {
                    //Unit Test
                    if (curData.lockStatus == 1) {
                        // 已解锁 跳转到单元测试页
                        val intent = Intent(mContext, ACCUnitTestActivity::class.java)
                        // An unlocked unit test opens ACCUnitTestActivity keyed by
                        // curData.sectionId, with an empty level_unit.
                        intent.putExtra("level_unit", "")
                        intent.putExtra("courseSectionId", curData.sectionId)
                        intent.putExtra("isFromACX", true)
                        mContext.startActivity(intent)
                    } else {
                        // A locked unit test checks the first course of the previous unit in the
                        // list, so index must be at least 1.
                        when (list[index - 1].list[0].buyStatus) {
                            2 -> {
                                callback?.invoke(index)
                            }
                            1 -> {
                                ToastUtils.showDefaultToastSafely(mContext, "课程已过期")
                            }
                            0 -> {
                                // A buyStatus of 0 shows the finish-previous-lesson toast and then
                                // the unlock-time toast, one after the other.
                                ToastUtils.showDefaultToastSafely(mContext, "上节课完成后才能进入哦")
                                val startTime = curData.classSchStartTime
                                if (startTime <= 0L) {
                                    ToastUtils.showDefaultToastSafely(mContext, "还没有到解锁时间哦")
                                } else {
                                    ToastUtils.showDefaultToastSafely(mContext, DateUtils.formatDateShort(
                                            DateUtils.formatDateOfTimestamp(startTime.toString())) + "才能解锁哦")
                                }
                            }
                        }
                    }
                    if (DeviceUtils.isPhone()) {
                        EventBuilder.create(LawApplication.application, null)
                                .apply {
                                    setEventName("c2_app_ACXDetail_UnitTest")
                                    setStuId()
                                    setLevelUnit("${item.level}_${item.unit}")
                                    setType(if (curData.lockStatus == 1) 1 else 0)
                                }
                                .send()
                    }
                }
            }
        }

        /**
         * 上报解锁动画已播放
         */
        private fun reportUnitView(bean: ACCLessonBean.ACCUnitBean) {
            // Chooses which course of the unit to report. localType 1 to 5 and any unlisted value
            // report the first course; 0 and 6 report the first course when it is current and the
            // second otherwise. Example: localType 6 with list[0].isNowProgress false reports
            // list[1] with reportIndex 1.
            val reportIndex: Int
            val type: Int
            val courseDetailId: Int
            when (bean.localType) {
                1,2,3,4,5 -> {
                    type = bean.list[0].type
                    courseDetailId = bean.list[0].courseDetailId
                    reportIndex = 0
                }
                0,6 -> {if (bean.list[0].isNowProgress) {
                    type = bean.list[0].type
                    courseDetailId = bean.list[0].courseDetailId
                    reportIndex = 0
                    } else {
                        type = bean.list[1].type
                        courseDetailId = bean.list[1].courseDetailId
                        reportIndex = 1
                    }
                }
                else -> {
                    type = bean.list[0].type
                    courseDetailId = bean.list[0].courseDetailId
                    reportIndex = 0
                }
            }
            // Body sent to updateLockAnimationStatus: the student id, the chosen course's type and
            // courseDetailId, and the unit id. A JSONException is printed, and the request is
            // still sent with whatever was put.
            val json = JSONObject()
            try {
                json.put("stuId", AppSettings.getInstance().stuId)
                json.put("type", type)
                json.put("unitId", bean.id)
                json.put("courseDetailId", courseDetailId.toInt())
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Set before the request, so the in-memory flag is 1 even when the request fails; the
            // error consumer only prints the stack trace.
            bean.list[reportIndex].lockAnimationStatus = 1
            // Runs through RxSchedulers.observableSchedulers; the response value is not read.
            RetrofitManager.getInstance().getService(StudentApi::class.java)
                    .updateLockAnimationStatus(RetrofitManager.toJsonBody(json))
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(object : Consumer<Any> {
                        override fun accept(t: Any) {
                            // The course in memory is marked as having shown its unlock
                            // animation when the report is sent, so a rebind neither replays the
                            // overlay nor reports again. reportIndex picks the same course whose
                            // type and courseDetailId were sent.
                            bean.list[reportIndex].lockAnimationStatus = 1
                        }
                    }, Consumer<Throwable> { t -> t.printStackTrace() })
        }

        /**
         * 绑定levelTest数据
         *[list] 单元数据
         *[index] 第几个单元
         */
        fun bindLevelTest(
            mContext: Context,
            list: MutableList<ACCLessonBean.ACCUnitBean>?,
            index: Int,
            levelTestData:ACCLessonBean.ACCCourseBean,
            civImg: CircleImageView,
            ivStatus: ImageView,
            viewShadow: View,
            breatheView: BreatheView,
            tvLevelTestStartName: TextView,
            flContainer: FrameLayout
        ) {
            // A null list leaves the views untouched. Phone and tablet run the same steps with
            // their own binder and type argument 8: completion image, score when finished, lock
            // image last, then ring, once-only overlay and report for a current test that is
            // unlocked and unfinished.
            if (null == list) {
                return
            } else {
                if (DeviceUtils.isPhone()) {
                    //设置圆形图状态
                    if (levelTestData.completeStatus == 0) {
                        //未完成
                        LessonItemImages.bindPhoneLessonItem(mContext, civImg,
                                levelTestData.thumbnailsPhoto, ivStatus, "",
                                viewShadow, 8, 1)
                    } else if (levelTestData.completeStatus == 1) {
                        //已完成
                        LessonItemImages.bindPhoneLessonItem(mContext, civImg, levelTestData.completeThumbnailsPhoto, ivStatus, "", viewShadow, 8, 2)
                        // formatScore drops a zero fraction, so 90.0 shows as "90分".
                        tvLevelTestStartName.text = formatScore(levelTestData.testScore) + "分"
                        tvLevelTestStartName.visibility = View.VISIBLE
                    }
                    if (levelTestData.lockStatus == 0) {
                        //判断状态等级是否为锁0 需要锁头
                        LessonItemImages.bindPhoneLessonItem(mContext, civImg, levelTestData.thumbnailsPhoto, ivStatus, "", viewShadow, 8, 0)
                    }
                    breatheView.visibility = View.GONE
                    if (levelTestData.isNowProgress) {
                        if (levelTestData.lockStatus == 0) {
                            return
                        }
                        if (levelTestData.completeStatus == 1) {
                            return
                        }
                        if (breatheView.ismIsDiffuse()) {
                            breatheView.visibility = View.VISIBLE
                        } else {
                            breatheView
                                    .setCoreRadius(coreRadius)
                                    .setAnimDuration(1500)
                                    .setInterval(1500)
                                    .setDiffusMaxWidth(diffuseMaxWidth)
                                    .onStart()
                            breatheView.visibility = View.VISIBLE
                        }
                        // The animation and report run once per course. Once the report is sent,
                        // lockAnimationStatus becomes 1 and later binds stop here.
                        if (1 == levelTestData.lockAnimationStatus) {
                            //解锁动画已播放过
                            return
                        }
                        //播放动画
                        showLevelTestUnlockAnim(mContext, list, flContainer, index, breatheView)
                        // Reports list[index], the unit this level test was bound from; the
                        // overlay itself reads that unit's first course.
                        reportUnitView(list[index])
                    }
                } else {
                    // The tablet path mirrors the phone one step for step, using the tablet
                    // binder.
                    if (levelTestData.completeStatus == 0) {
                        //未完成
                        LessonItemImages.bindTabletLessonItem(mContext, civImg, levelTestData.thumbnailsPhoto, ivStatus, "", viewShadow, 8, 1)
                    } else if (levelTestData.completeStatus == 1) {
                        //已完成
                        LessonItemImages.bindTabletLessonItem(mContext, civImg, levelTestData.completeThumbnailsPhoto, ivStatus, "", viewShadow, 8, 2)
                        tvLevelTestStartName.text = formatScore(levelTestData.testScore) + "分"
                        tvLevelTestStartName.visibility = View.VISIBLE
                    }
                    if (levelTestData.lockStatus == 0) {
                        //判断状态等级是否为锁0 需要锁头
                        LessonItemImages.bindTabletLessonItem(mContext, civImg, levelTestData.thumbnailsPhoto, ivStatus, "", viewShadow, 8, 0)
                    }
                    breatheView.visibility = View.GONE
                    if (levelTestData.isNowProgress) {
                        if (levelTestData.lockStatus == 0) {
                            return
                        }
                        if (levelTestData.completeStatus == 1) {
                            return
                        }
                        if (breatheView.ismIsDiffuse()) {
                            breatheView.visibility = View.VISIBLE
                        } else {
                            breatheView
                                    .setCoreRadius(coreRadius)
                                    .setAnimDuration(1500)
                                    .setInterval(1500)
                                    .setDiffusMaxWidth(diffuseMaxWidth)
                                    .onStart()
                            breatheView.visibility = View.VISIBLE
                        }
                        if (1 == levelTestData.lockAnimationStatus) {
                            //解锁动画已播放过
                            return
                        }
                        //播放动画
                        showLevelTestUnlockAnim(mContext, list, flContainer, index, breatheView)
                        reportUnitView(list[index])
                    }
                }
            }
        }

        /**
         * 播放Level Test解锁动画
         *[list] 单元数据
         *[index] 第几个单元
         */
        private fun showLevelTestUnlockAnim(
            context: Context,
            list: MutableList<ACCLessonBean.ACCUnitBean>,
            flContainer: FrameLayout,
            index: Int,
            breathView: BreatheView
        ) {
            // The overlay size matches the unit test overlay: 83 by 91 on tablets and 77 by 85
            // otherwise.
            val animWidth = if (DeviceUtils.isTablet()) {
                AppUtils.dpToPx(context, 83.0)
            } else {
                AppUtils.dpToPx(context, 77.0)
            }
            val animHeight = if (DeviceUtils.isTablet()) {
                AppUtils.dpToPx(context, 91.0)
            } else {
                AppUtils.dpToPx(context, 85.0)
            }
            // The image and the ring state come from the unit's first course and are read before
            // decoding starts.
            val slotUnitUrl = list[index].list[0].thumbnailsPhoto
            val isProgress = list[index].list[0].isNowProgress
            // The level test views are found by fixed ids in flContainer and passed straight to
            // the binder in the callback.
            val civTestImg = flContainer.findViewById<CircleImageView>(R.id.civLevelTestBottom)
            val viewShadow = flContainer.findViewById<View>(R.id.viewShadowLevelTest)
            val ivStatus = flContainer.findViewById<ImageView>(R.id.ivLevelTestStatus)

            val animView = SVGAImageView(context)
            val layoutParams = FrameLayout.LayoutParams(animWidth, animHeight)
            layoutParams.gravity = Gravity.CENTER
            animView.loops = (1)
            flContainer.addView(animView, layoutParams)
            val parser = SVGAParser(LawApplication.application)
            //多边形解锁start
            parser.decodeFromAssets("anim_acc_lesson_polygon_unlock.svga", object : SVGAParser.ParseCompletion {
                // On decode the polygon overlay plays and the node is rebound with type 8 and
                // state 1. The ring is shown only if the first course is current.
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    animView.setImageDrawable(SVGADrawable(videoItem))
                    animView.startAnimation()
                    //刷新Level Test图片
                    if (DeviceUtils.isPhone()) {
                        LessonItemImages.bindPhoneLessonItem(context, civTestImg, slotUnitUrl, ivStatus, "", viewShadow, 8, 1)
                    } else {
                        LessonItemImages.bindTabletLessonItem(context, civTestImg, slotUnitUrl, ivStatus, "", viewShadow, 8, 1)
                    }
                    breathView.visibility = if (isProgress) View.VISIBLE else View.GONE
                }

                override fun onError() {
                    // A decode error removes the overlay and leaves the node as the bind call set
                    // it.
                    flContainer.removeView(animView)
                }
            })
        }

        /**
         * Level Test被点击时 事件
         */
        fun onLevelTestClicked(
            mContext: Context,
            levelTestData: ACCLessonBean.ACCCourseBean,
            data: MutableList<ACCLessonBean.ACCUnitBean>, index: Int, callback: ((Int) -> Unit)?
        ) {
            // Any index outside the list returns at once; an empty list gives the range 0..-1, so
            // every index returns.
            if (index !in 0..(data.size - 1)) return
            when {
                // Unlocked: opens TabWebActivity with isBot on tablets, or WebActivity otherwise,
                // at the URL from AcTeacherUrlProvider.
                levelTestData.lockStatus == 1 -> {
                    val intent: Intent?
                    if (DeviceUtils.isTablet()) {
                        intent = Intent(mContext, TabWebActivity::class.java)
                        intent.putExtra("isBot", true)
                    } else {
                        intent = Intent(mContext, WebActivity::class.java)
                    }
                    intent.putExtra("url", AcTeacherUrlProvider.getTeacherUrl())
                    mContext.startActivity(intent)

                    // In this branch lockStatus is 1, so the event type is always 1.
                    if (DeviceUtils.isPhone()) {
                        EventBuilder.create(LawApplication.application, null)
                                .apply {
                                    setEventName("c2_app_ACXDetail_LevelTest")
                                    setStuId()
                                    setLevel(data[index].level)
                                    setType(if (levelTestData.lockStatus == 1) 1 else 0)
                                }
                                .send()
                    }


                }
                else -> {
                    // Locked: needs a unit two places earlier and reads its first course's
                    // buyStatus. Example: index 5 reads data[3].list[0], while index 1 returns
                    // with no toast and no event.
                    if (index - 2 < 0) return
                    val obj = data[index - 2].list[0]
                    when (obj.buyStatus) {
                        2 -> {
                            callback?.invoke(index)
                        }
                        1 -> {
                            ToastUtils.showDefaultToastSafely(mContext, "课程已过期")
                        }
                        0 -> {
                            // For buyStatus 0 the toast appears only when that earlier course's
                            // type is 2; any other type returns and skips the analytics event
                            // below.
                            if (obj.type != 2) return
                            val startTime = levelTestData.classSchStartTime
                            if (startTime <= 0L) {
                                ToastUtils.showDefaultToastSafely(mContext, "还没有到解锁时间哦")
                            } else {
                                ToastUtils.showDefaultToastSafely(mContext, DateUtils.formatDateShort(
                                        DateUtils.formatDateOfTimestamp(startTime.toString()))
                                        + "才能解锁哦")
                            }
                        }
                    }
                    // lockStatus is not 1 here, so the event type is always 0.
                    if (DeviceUtils.isPhone()) {
                        EventBuilder.create(LawApplication.application, null)
                                .apply {
                                    setEventName("c2_app_ACXDetail_LevelTest")
                                    setStuId()
                                    setLevel(data[index].level)
                                    setType(if (levelTestData.lockStatus == 1) 1 else 0)
                                }
                                .send()
                    }
                }
            }
        }

        /**
         * Whole scores print without a fraction: 88.0 gives "88" through toInt, while 87.5 keeps
         * its Double string "87.5".
         */
        private fun formatScore(score: Double): String {
            return if (score % 1.0 == 0.0) {
                "${score.toInt()}"
            } else {
                "${score}"
            }
        }
    }
}
