/*
 * Binds the rows of a course list, which hold unit videos, lessons and unit tests, to their views
 * and handles taps on them. Each bind picks an icon from the completion state and then the lock
 * state, shows a breathing highlight on the current item, and can start a one-time SVGA unlock
 * animation. That path runs from bindLessonItem (tablet) or bindLessonItemGuarded (phone) into
 * playUnlockAnimation and then an SVGAParser callback, whose onFinished rebinds the slot's icon
 * and progress sector. Right after the animation starts, markUnlockAnimationPlayed sets
 * lockAnimationStatus on the shared ACCNewLessonBean and reports it to the server, so later binds
 * skip the animation. onLessonClick either opens the preview, lesson-detail or unit-test screen,
 * or explains with a toast or a confirm dialog why the item is locked.
 */
package com.calmevex.stu.ui.lesson.sac

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.calmevex.stu.R
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ACCLessonUnitTestBean
import com.calmevex.stu.bean.ACCNewLessonBean
import com.calmevex.stu.bean.ACCNewLessonBean.ACCCourseBean
import com.calmevex.stu.bean.BaseBean
import com.calmevex.stu.ui.lesson.acc.ACCUnitTestActivity
import com.calmevex.stu.ui.lesson.acc.LessonListIconHelper
import com.calmevex.stu.ui.lesson.detail.pad.LessonDetailActivityPad
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone
import com.calmevex.stu.ui.lesson.lessonsections.SystemSectionActivity
import com.calmevex.stu.ui.lesson.preview.PreviewActivity
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.DateUtils
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.widget.BreatheView
import com.calmevex.stu.widget.CircleImageView
import com.calmevex.stu.widget.MyProgressBar
import app.config.AppSettings
import app.analytics2.EventBuilder
import app.net.ApiObserver
import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import app.ui.dialog.ConfirmDialog
import io.reactivex.functions.Consumer
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no instance state. Every member is in the companion object, so callers use it as a set of
 * static helpers and pass in the views and the shared lesson list.
 */
class AccLessonHelper {

    companion object
    {
        // Computed once, when the companion is first used, from the application context: 38dp on
        // phones and 43dp otherwise. It is passed as the BreatheView core radius in every bind
        // branch.
        private val unitIconSize = if (DeviceUtils.isPhone()) AppUtils.dpToPx(LawApplication.application, 38.0) else AppUtils.dpToPx(LawApplication.application, 43.0)
        // Both branches give 10dp, so the value does not depend on the device. It is used as the
        // maximum width of the breathing ring's spread.
        private val unitIconSpacing =
            if (DeviceUtils.isPhone()) AppUtils.dpToPx(LawApplication.application, 10.0) else AppUtils.dpToPx(LawApplication.application, 10.0)

        // The tablet bind. Icons come from LessonListIconHelper.bindTabletLessonItem, whose sixth
        // argument is 0 for a unit video, 1 for a lesson and 7 for a unit test. Its last argument
        // is 1 for incomplete, 2 for complete and 0 for locked. Within each branch the calls run
        // in order (completion icon, then lock override, then the current-item highlight), so a
        // later call overwrites what an earlier one set.
        fun bindLessonItem(
            context: Context,
            lessonData: List<ACCNewLessonBean>?,
            position: Int,
            currentData: ACCCourseBean,
            tvLessonName: TextView,
            circleImageView: CircleImageView,
            imageView: ImageView,
            shadowView: View,
            breatheView: BreatheView,
            tvTime: TextView,
            progressBar: MyProgressBar,
            tvSpecial: TextView,
            flProgress: FrameLayout
        ) {
            // Returns before anything is touched, so a recycled row keeps whatever the previous
            // bind left on its views.
            if (null == lessonData)
                return
            // The when has no else branch. A type other than 0, 1 or 2 leaves every view exactly
            // as the previous bind left it.
            when (currentData.type) {
                //unit Video
                0 -> {
                    // The label is fixed for unit videos; currentData.enName is not used in this
                    // branch.
                    tvLessonName.text = "Unit Video"
                    tvTime.visibility = View.GONE
                    progressBar.visibility = View.GONE
                    tvSpecial.visibility = View.GONE
                    // A completeStatus other than 0 or 1 binds no icon here, so the icon stays as
                    // before unless the lock check below replaces it.
                    if (currentData.completeStatus == 0)
                        LessonListIconHelper.bindTabletLessonItem(
                            context,
                            circleImageView,
                            currentData.thumbnailsPhoto,
                            imageView,
                            "",
                            shadowView,
                            0,
                            1
                        )
                    else if (currentData.completeStatus == 1)
                        LessonListIconHelper.bindTabletLessonItem(
                            context,
                            circleImageView,
                            currentData.completeThumbnailsPhoto,
                            imageView,
                            "",
                            shadowView,
                            0,
                            2
                        )
                    // Hidden on every bind so a recycled row does not keep a highlight. Only the
                    // current-item block below makes it visible again.
                    breatheView.visibility = View.GONE
                    //未解锁
                    if (currentData.lockStatus == 0) {
                        // Runs after the completion icon is bound, so a locked item always shows
                        // the locked state. For example, completeStatus 1 with lockStatus 0 first
                        // binds the completed photo and then replaces it with state 0.
                        LessonListIconHelper.bindTabletLessonItem(
                            context,
                            circleImageView,
                            currentData.thumbnailsPhoto,
                            imageView,
                            "",
                            shadowView,
                            0,
                            0
                        )
                    }
                    // The highlight and unlock animation are only for the current item when it is
                    // both unlocked and not complete. Each early return skips both.
                    if (currentData.isNowProgress) {
                        if (currentData.lockStatus == 0) {
                            return
                        }
                        if (currentData.completeStatus == 1) {
                            return
                        }
                        // If the view already reports that it is spreading, only its visibility is
                        // restored. Otherwise it is configured and started, so rebinding the same
                        // row does not restart the effect.
                        if (breatheView.ismIsDiffuse()) {
                            breatheView.visibility = View.VISIBLE
                        } else {
                            // The core radius is unitIconSize, the spread width is
                            // unitIconSpacing, and each breath lasts 1500 ms with a 1500 ms gap
                            // between them.
                            breatheView.setCoreRadius(unitIconSize).setAnimDuration(1500).setInterval(1500).setDiffusMaxWidth(unitIconSpacing)
                                .onStart()
                            breatheView.visibility = View.VISIBLE
                        }
                        //播放完动画后这个flag会置1
                        if (1 == currentData.lockAnimationStatus) {
                            return
                        } else {
                            // kind 2 selects the unit-video icon category (0) when the animation
                            // finishes. courseIndex parity decides which of the two slots in
                            // flProgress is animated.
                            playUnlockAnimation(
                                context,
                                lessonData,
                                currentData.courseIndex,
                                flProgress,
                                2,
                                position
                            )
                            // Runs right after the animation starts, not when it finishes. The
                            // flag that stops a replay is set locally when the request is sent.
                            markUnlockAnimationPlayed(lessonData[position])
                        }
                    }
                }
                //Unit Test
                2 -> {
                    // Unit tests use the course's own name, and their icon is larger than the
                    // round icons of the other types.
                    tvLessonName.text = currentData.enName
                    tvTime.visibility = View.GONE
                    tvSpecial.visibility = View.GONE
                    progressBar.visibility = View.GONE
                    // The tablet unit-test sizes are 79dp square for the picture and 83x91dp for
                    // the status frame. These match the kind 1 tablet overlay size in
                    // playUnlockAnimation, so the animation covers the icon exactly.
                    val params = circleImageView.layoutParams
                    params.width = AppUtils.dpToPx(context, 79.0)
                    params.height = params.width
                    circleImageView.layoutParams = params
                    val statusParams = imageView.layoutParams
                    statusParams.width = AppUtils.dpToPx(context, 83.0)
                    statusParams.height = AppUtils.dpToPx(context, 91.0)
                    imageView.layoutParams = statusParams
                    if (currentData.completeStatus == 0)
                        LessonListIconHelper.bindTabletLessonItem(
                            context,
                            circleImageView,
                            currentData.thumbnailsPhoto,
                            imageView,
                            "",
                            shadowView,
                            7,
                            1
                        )
                    else if (currentData.completeStatus == 1) {
                        LessonListIconHelper.bindTabletLessonItem(
                            context,
                            circleImageView,
                            currentData.completeThumbnailsPhoto,
                            imageView,
                            "",
                            shadowView,
                            7,
                            2
                        )
                        // Only a completed test shows its score. For example, testScore 85.0 is
                        // shown as "85分" and 85.5 as "85.5分".
                        tvTime.text = "${formatScore(currentData.testScore)}分"
                        tvTime.visibility = View.VISIBLE
                    }
                    // Hidden again here because only the current-item block below may show it.
                    breatheView.visibility = View.GONE
                    // Like the unit-video branch, this lock override comes after the completion
                    // icon and replaces it.
                    if (currentData.lockStatus == 0) {
                        LessonListIconHelper.bindTabletLessonItem(
                            context,
                            circleImageView,
                            currentData.thumbnailsPhoto,
                            imageView,
                            "",
                            shadowView,
                            7,
                            0
                        )
                    }
                    // Same gating as the other types: the current item must be unlocked and not
                    // complete before the highlight or the animation starts.
                    if (currentData.isNowProgress) {
                        if (currentData.lockStatus == 0) {
                            return
                        }
                        if (currentData.completeStatus == 1) {
                            return
                        }
                        if (breatheView.ismIsDiffuse()) {
                            breatheView.visibility = View.VISIBLE
                        } else {
                            breatheView.setCoreRadius(unitIconSize).setAnimDuration(1500).setInterval(1500).setDiffusMaxWidth(unitIconSpacing)
                                .onStart()
                            breatheView.visibility = View.VISIBLE
                        }
                        if (1 == currentData.lockAnimationStatus) {
                            return
                        } else {
                            // kind 1 makes playUnlockAnimation use the polygon asset and the
                            // 83x91dp size, and makes onFinished rebind with icon category 7.
                            playUnlockAnimation(
                                context,
                                lessonData,
                                currentData.courseIndex,
                                flProgress,
                                1,
                                position
                            )
                            // Marks the same row's course as played right after starting the
                            // animation, not when it finishes.
                            markUnlockAnimationPlayed(lessonData[position])
                        }
                    }
                }
                //Lesson
                1 -> {
                    // The lesson branch. Progress, time and tag views are hidden first, and only
                    // the cases below turn them back on.
                    tvLessonName.text = currentData.enName
                    progressBar.visibility = View.GONE
                    tvTime.visibility = View.GONE
                    tvSpecial.visibility = View.GONE
                    progressBar.visibility = View.GONE
                    // Only an incomplete lesson gets the sector progress indicator and the
                    // highlighted progress slot.
                    if (currentData.completeStatus == 0) {
                        LessonListIconHelper.bindTabletLessonItem(
                            context,
                            circleImageView,
                            currentData.thumbnailsPhoto,
                            imageView,
                            "",
                            shadowView,
                            1,
                            1
                        )
                        // Type 3 is the sector style that the unlock callbacks also set before
                        // they update progress.
                        progressBar.setType(3)

                        //使用PRB来显示扇形进度百分比
                        val a = currentData.finishSectionCnt.toDouble()
                        // Percentage of finished sections. For example, 3 of 4 gives 3 * 100 / 4 =
                        // 75.0. With totalSectionCnt 0 the Double division gives NaN (0/0) or
                        // Infinity instead of throwing.
                        val b = currentData.totalSectionCnt.toDouble()
                        val p = (a * 100 / b).toFloat()
                        progressBar.setCurrentProgress(p)
                        progressBar.visibility = View.VISIBLE

                        /** 已完成课件,当前进度 */
                        if (lessonData[position].courseBeLeft == 2) {
                            if ((currentData.courseIndex % 2) == 1) {
                                flProgress.findViewById<View>(R.id.flFirstProgress)
                                    .setVisibility(View.VISIBLE)
                            } else {
                                flProgress.findViewById<View>(R.id.flSecondProgress)
                                    .setVisibility(View.VISIBLE)
                            }
                        } else {
                            if (lessonData[position].courseBeLeft == 1)
                                flProgress.findViewById<View>(R.id.flFirstProgress)
                                    ?.setVisibility(View.VISIBLE)
                            else {
                                flProgress.findViewById<View>(R.id.flSecondProgress)
                                    ?.setVisibility(View.VISIBLE)
                            }
                        }

                    } else if (currentData.completeStatus == 1)
                        // Completed lessons get the completed photo and no progress sector.
                        LessonListIconHelper.bindTabletLessonItem(
                            context,
                            circleImageView,
                            currentData.completeThumbnailsPhoto,
                            imageView,
                            "",
                            shadowView,
                            1,
                            2
                        )
                    // A locked lesson shows the locked icon and clears time, progress and tag
                    // again, overriding anything the completion step turned on.
                    if (currentData.lockStatus == 0) {
                        LessonListIconHelper.bindTabletLessonItem(
                            context,
                            circleImageView,
                            currentData.thumbnailsPhoto,
                            imageView,
                            "",
                            shadowView,
                            1,
                            0
                        )
                        tvTime.visibility = View.GONE
                        progressBar.visibility = View.GONE
                        tvSpecial.visibility = View.GONE
                        progressBar.visibility = View.GONE
                    } else if (currentData.isHasReplay == 1) {
                        tvSpecial.visibility = View.VISIBLE
                    } else tvSpecial.visibility = View.GONE
                    // Hidden here, then shown again below only for the current, unlocked,
                    // incomplete lesson.
                    breatheView.visibility = View.GONE
                    // Besides the highlight, the current lesson also gets its scheduled start time
                    // in tvTime.
                    if (currentData.isNowProgress) {
                        if (currentData.lockStatus == 0) {
                            return
                        }
                        if (currentData.completeStatus == 1) {
                            return
                        }
                        if (breatheView.ismIsDiffuse()) {
                            breatheView.visibility = View.VISIBLE
                        } else {
                            breatheView.setCoreRadius(unitIconSize).setAnimDuration(1500).setInterval(1500).setDiffusMaxWidth(unitIconSpacing)
                                .onStart()
                            breatheView.visibility = View.VISIBLE
                        }
                        // A start time of 0 is treated as "no schedule" and hides the time text.
                        if (0L == currentData.classSchStartTime) {
                            tvTime.visibility = View.GONE
                        } else {
                            // The relative-date text and the formatted date are joined by a space
                            // and followed by "开课".
                            val time = AppUtils.formatRelativeDate(currentData.classSchStartTime)
                                .toString() + " " + AppUtils.formatDate(currentData.classSchStartTime) + "开课"
                            tvTime.text = time
                            tvTime.visibility = View.VISIBLE
                        }
                        if (1 == currentData.lockAnimationStatus) {
                            return
                        } else {
                            // kind 0 is the lesson kind, and only it makes onFinished reveal the
                            // slot's progress frame again.
                            playUnlockAnimation(
                                context,
                                lessonData,
                                currentData.courseIndex,
                                flProgress,
                                0,
                                position
                            )
                            // Sets the flag on lessonData[position], so the next bind of this row
                            // stops at the lockAnimationStatus check above.
                            markUnlockAnimationPlayed(lessonData[position])
                        }
                    }
                }
            }
        }

        // Sends one analytics event with the student id and level. A buttonType of -1 means no
        // type field is set.
        fun trackClick(eventName: String, level: Int, buttonType: Int) {
            val builder =
                EventBuilder.create(LawApplication.application, null)
            builder.setEventName(eventName)
            builder.setStuId()
            builder.setLevel(level)
            if (buttonType != -1) {
                builder.setType(buttonType)
            }
            builder.send()
        }

        // courseDetailId arrives as a String and is parsed with toLong, which throws
        // NumberFormatException for text that is not a number. onLessonClick passes a number's
        // toString, which always parses.
        fun trackLessonClick(eventName: String, levelUnit: String, courseDetailId: String, type: Int) {
            val builder =
                EventBuilder.create(LawApplication.application, null)
            builder.setEventName(eventName)
            builder.setStuId()
            builder.setLevelUnit(levelUnit)
            builder.setCourseDetailId(courseDetailId.toLong())
            builder.setType(type)
            builder.send()
        }

        /**
         * 播放下一个课件(单元)的解锁动画
         */
        fun showNextUnitAnimation(context: Context, flNextUnit: FrameLayout) {
            // The overlay is 47dp on tablets and 45dp otherwise. flNextUnit must contain a view
            // with id ivNext, which the callback hides and then shows again.
            val sizePx =
                if (DeviceUtils.isTablet()) AppUtils.dpToPx(context, 47.0) else AppUtils.dpToPx(context, 45.0)

            val ivNextImgStatus = flNextUnit.findViewById<ImageView>(R.id.ivNext)
            val svgaView = SVGAImageView(context)

            val lParams = FrameLayout.LayoutParams(sizePx, sizePx)
            lParams.gravity = Gravity.CENTER
            // One loop means onFinished fires after a single play, and that is when the overlay is
            // removed.
            svgaView.loops = 1
            // The overlay is added last, so it draws above the other children and is centred in
            // the frame.
            flNextUnit.addView(svgaView, lParams)

            // parser
            val parser =
                SVGAParser(LawApplication.application)
            val path: String =
                if (DeviceUtils.isTablet()) "anim_acc_lesson_next_unit_tablet.svga" else "anim_acc_lesson_next_unit_phone.svga"
            // Decoding is asynchronous. Until NextUnitAnimCallback.onComplete runs, ivNext keeps
            // its current image, and if decoding fails (onError does nothing) it stays that way.
            parser.decodeFromAssets(path, NextUnitAnimCallback(svgaView, ivNextImgStatus, flNextUnit))

        }

        /**
         * 绑定课程列表数据
         */
       fun bindLessonItemGuarded(context: Context,lessonData:List<ACCNewLessonBean>?,position:Int,currentData:ACCCourseBean,
                              tvLessonName: TextView, circleImageView: CircleImageView, imageView: ImageView,
                              shadowView: View, breatheView: BreatheView, tvTime: TextView,
                              progressBar: MyProgressBar, tvSpecial: TextView, flProgress: FrameLayout)
           {
               // The phone bind, with the same structure as bindLessonItem. It uses
               // bindPhoneLessonItem, smaller unit-test sizes, and never animates a unit video at
               // position 0. A null list returns without touching the views.
               if(null == lessonData)
                   return
               when (currentData.type) {
                   //unit Video
                    0 -> {
                        tvLessonName.text= "Unit Video"
                        tvTime.visibility= View.GONE
                        tvSpecial.visibility= View.GONE
                        progressBar.visibility= View.GONE
                        // Category 0 is the unit-video icon. The state argument is 1 for
                        // incomplete and 2 for complete, and the lock check below can replace it
                        // with 0.
                        if (currentData.completeStatus==0)
                            LessonListIconHelper.bindPhoneLessonItem(context, circleImageView, currentData.thumbnailsPhoto, imageView, "",
                                shadowView, 0, 1)
                        else if (currentData.completeStatus==1)
                            LessonListIconHelper.bindPhoneLessonItem(context,circleImageView, currentData.completeThumbnailsPhoto, imageView, "",
                                shadowView, 0, 2)
                        // Cleared on every bind; only the current-item block shows it again.
                        breatheView.visibility= View.GONE
                        if (currentData.lockStatus==0)
                        {
                         LessonListIconHelper.bindPhoneLessonItem(context, circleImageView, currentData.thumbnailsPhoto, imageView, "",
                                        shadowView, 0, 0)
                        }
                        // The highlight appears only for the current item when it is unlocked and
                        // not complete.
                        if(currentData.isNowProgress)
                        {
                            if (currentData.lockStatus == 0)
                                return
                            if (currentData.completeStatus == 1)
                                return
                            if (breatheView.ismIsDiffuse()) {
                                breatheView.setVisibility(View.VISIBLE)
                            } else {
                                breatheView.setCoreRadius(unitIconSize).setAnimDuration(1500).setInterval(1500).setDiffusMaxWidth(unitIconSpacing).onStart()
                                breatheView.setVisibility(View.VISIBLE)
                            }
                            //播放完动画后这个flag会置1
                            if (1 == currentData.lockAnimationStatus) {
                                return
                            }
                            else
                            {
                                // At position 0 a unit video gets the highlight but no unlock
                                // animation. Because markUnlockAnimationPlayed is skipped too,
                                // lockAnimationStatus stays unchanged and this check repeats on
                                // every bind.
                                if(position==0)
                                    return
                                playUnlockAnimation(context, lessonData, currentData.courseIndex, flProgress, 2, position)
                                markUnlockAnimationPlayed(lessonData[position])
                            }

                        }
                    }
                   //Unit Test
                    2 -> {
                        tvLessonName.text = currentData.enName
                        tvTime.setVisibility(View.GONE)
                        tvSpecial.visibility = View.GONE
                        progressBar.visibility= View.GONE
                        val params = circleImageView.getLayoutParams()
                        // The phone unit-test sizes are 75dp square and 77x85dp. The latter
                        // matches the kind 1 phone overlay size in playUnlockAnimation.
                        params.width = AppUtils.dpToPx(context, 75.0)
                        params.height = params.width
                        circleImageView.setLayoutParams(params)
                        val statusParams = imageView.getLayoutParams()
                        statusParams.width = AppUtils.dpToPx(context, 77.0)
                        statusParams.height = AppUtils.dpToPx(context, 85.0)
                        imageView.setLayoutParams(statusParams)
                        if (currentData.completeStatus==0)
                            LessonListIconHelper.bindPhoneLessonItem(context, circleImageView, currentData.thumbnailsPhoto, imageView, "", shadowView,
                                7, 1)
                        else if (currentData.completeStatus==1) {
                            LessonListIconHelper.bindPhoneLessonItem(context, circleImageView, currentData.completeThumbnailsPhoto, imageView, "", shadowView,
                                7, 2)
                            // Same score format as the tablet branch: a whole score has no decimal
                            // part.
                            tvTime.text = "${formatScore(currentData.testScore)}分"
                            tvTime.visibility = View.VISIBLE
                        }
                        breatheView.visibility= View.GONE
                        // The locked state overrides the completion icon bound just above.
                        if (currentData.lockStatus==0)
                        {
                                LessonListIconHelper.bindPhoneLessonItem(context, circleImageView, currentData.thumbnailsPhoto, imageView, "", shadowView,
                                    7, 0)
                        }
                        if(currentData.isNowProgress)
                        {
                            if (currentData.lockStatus == 0)
                                return
                            if (currentData.completeStatus == 1)
                                return
                            if (breatheView.ismIsDiffuse()) {
                                breatheView.setVisibility(View.VISIBLE)
                            } else {
                                breatheView.setCoreRadius(unitIconSize).setAnimDuration(1500).setInterval(1500).setDiffusMaxWidth(unitIconSpacing).onStart()
                                breatheView.setVisibility(View.VISIBLE)
                            }
                            if (1 == currentData.lockAnimationStatus) {
                                return
                            }
                            else
                            {
                                // kind 1 gives the polygon asset and the unit-test icon category
                                // when the animation ends.
                                playUnlockAnimation(context, lessonData, currentData.courseIndex, flProgress, 1, position)
                                markUnlockAnimationPlayed(lessonData[position])
                            }

                        }
                    }
                   //Lesson
                    1 -> {
                        tvLessonName.text= currentData.enName
                        progressBar.visibility= View.GONE
                        tvTime.visibility= View.GONE
                        tvSpecial.visibility= View.GONE
                        progressBar.visibility= View.GONE
                        if (currentData.completeStatus==0) {
                            LessonListIconHelper.bindPhoneLessonItem(context, circleImageView, currentData.thumbnailsPhoto, imageView, "", shadowView,
                                1, 1)
                            // Sector style. The percentage below uses the same finishSectionCnt /
                            // totalSectionCnt formula as the tablet bind.
                            progressBar.setType(3)
                            /** 使用PRB来显示扇形进度百分比  */
                            val a = currentData.finishSectionCnt.toDouble()
                            val b = currentData.totalSectionCnt.toDouble()
                            val p = (a * 100 / b).toFloat()
                            progressBar.setCurrentProgress(p)
                            progressBar.setVisibility(View.VISIBLE)
                            /** 已完成课件,当前进度  */
                            if (lessonData[position].courseBeLeft == 2) {
                                if (currentData.courseIndex % 2 == 1) {
                                    flProgress.findViewById<View>(R.id.flFirstProgress).setVisibility(View.VISIBLE)
                                } else {
                                    flProgress.findViewById<View>(R.id.flSecondProgress).setVisibility(View.VISIBLE)
                                }
                            } else {
                                if (lessonData[position].courseBeLeft == 1)
                                    flProgress.findViewById<View>(R.id.flFirstProgress)?.setVisibility(View.VISIBLE)
                                else flProgress.findViewById<View>(R.id.flSecondProgress)?.setVisibility(View.VISIBLE)
                            }
                        }
                        else if(currentData.completeStatus==1)
                            LessonListIconHelper.bindPhoneLessonItem(context,circleImageView, currentData.completeThumbnailsPhoto,imageView, "",
                                shadowView, 1, 2)
                        // The lock override hides time, progress and tag. An unlocked lesson shows
                        // the tag only when isHasReplay is 1.
                        if(currentData.lockStatus==0)
                        {
                            LessonListIconHelper.bindPhoneLessonItem(context, circleImageView, currentData.thumbnailsPhoto, imageView, "",
                                    shadowView, 1, 0)
                            tvTime.visibility= View.GONE
                            progressBar.visibility= View.GONE
                            tvSpecial.visibility= View.GONE
                            progressBar.visibility= View.GONE
                        }
                        else if (currentData.isHasReplay==1)
                        {
                            tvSpecial.visibility= View.VISIBLE
                        }
                        else tvSpecial.visibility= View.GONE
                        breatheView.visibility= View.GONE
                        if(currentData.isNowProgress)
                        {
                            if (currentData.lockStatus==0)
                                return
                            if (currentData.completeStatus==1)
                                return
                            if (breatheView.ismIsDiffuse()) {
                                breatheView.setVisibility(View.VISIBLE)
                            } else {
                                breatheView.setCoreRadius(unitIconSize).setAnimDuration(1500).setInterval(1500).setDiffusMaxWidth(unitIconSpacing).onStart()
                                breatheView.setVisibility(View.VISIBLE)
                            }
                            // 0 means no scheduled start, so the time line is hidden. Otherwise it
                            // shows the relative date, a space, the date and "开课".
                            if (0L == currentData.classSchStartTime) {
                                tvTime.visibility= View.GONE
                            } else {
                                val time = (AppUtils.formatRelativeDate(currentData.classSchStartTime)).toString() + " " + AppUtils.formatDate(currentData.classSchStartTime) + "开课"
                                tvTime.text = time
                                tvTime.visibility= View.VISIBLE
                            }
                            if (1 == currentData.lockAnimationStatus) {
                                return
                            }
                            else
                            {
                                // kind 0 is the lesson kind, which also reveals the slot's
                                // progress frame when the animation finishes.
                                playUnlockAnimation(context, lessonData, currentData.courseIndex, flProgress, 0, position)
                                markUnlockAnimationPlayed(lessonData[position])
                            }

                        }
                    }
               }
           }

        /**
         * 设置扇形进度条的样式与资源
         */
        fun setProgressBarStyle(lessonData: List<ACCNewLessonBean>?, prb: MyProgressBar, position: Int) {
            // Phones rotate the bar 47 degrees and use type 0. Other devices use 0 degrees and
            // type 4. A null list throws NullPointerException. The item at position must have at
            // least two courses, because list[1] is read.
            if (DeviceUtils.isPhone()) {
                /** 外观调整  */
                prb.setRotateDegree(47.0)
                prb.setType(0)
                if (lessonData == null) throw NullPointerException()
                // Only an unlocked second course sets progress to 100. In every other case the bar
                // keeps its previous progress.
                if (lessonData[position].list[1]?.lockStatus == 1) {
                    prb.setCurrentProgress(100f)
                }
            } else {
                /** 外观调整  */
                prb.setRotateDegree(0.0)
                prb.setType(4)
                if (lessonData == null) throw NullPointerException()
                if (lessonData[position].list[1]?.lockStatus == 1) {
                    prb.setCurrentProgress(100f)
                }
            }

        }
        // Parse callback for showNextUnitAnimation. It holds the overlay, the next-unit icon and
        // the frame that the overlay must be removed from.
        private class NextUnitAnimCallback constructor(private val svgaView:SVGAImageView,private val ivNext:ImageView,private val layout:FrameLayout):SVGAParser.ParseCallback
        {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                // An empty SVGADynamicEntity plays the asset with no replaced images or text.
                val drawable = SVGADrawable(videoItem, SVGADynamicEntity())
                svgaView.setImageDrawable(drawable)

                svgaView.callback = object : SVGACallback {
                    // After the single loop, the light icon becomes visible and the overlay leaves
                    // the layout. Until then the icon is hidden, so the two never show at once.
                    override fun onFinished() {
                        ivNext.visibility = View.VISIBLE
                        layout.removeView(svgaView)
                    }

                    override fun onPause() {
                    }

                    override fun onRepeat() {
                    }

                    override fun onStep(frame: Int, percentage: Double) {

                    }

                }
                // The icon is hidden and switched to the light drawable before playback, so the
                // image revealed in onFinished is already the new one.
                ivNext.visibility = View.GONE
                if (DeviceUtils.isPhone())
                    ivNext.setImageResource(R.drawable.acc_icon_next_unit_phone_light)
                else
                    ivNext.setImageResource(R.drawable.acc_icon_next_unit_tablet_light)

                svgaView.startAnimation()

            }

            // Does nothing on failure, so the empty overlay stays in the frame and ivNext keeps
            // its earlier image and visibility.
            override fun onError() {
            }
        }
        // Parse callback for the first (odd courseIndex) slot. It holds that slot's views plus the
        // shared lesson list and position. onFinished reads the courses in
        // lessonData[position].list, so the list must still hold that row when the animation ends.
        private class UnlockPolygonAnimCallback constructor(private val svgaView: SVGAImageView,private val kind:Int,
             private val courseIndex:Int,private val context:Context,private val civImg:CircleImageView,private val lessonData:List<ACCNewLessonBean>,
           private val position:Int,private val ivStatus:ImageView,private val viewShadow:View,private val flSecondProgress:FrameLayout?,
            private val layout:FrameLayout,private val brv:View,private val pb:MyProgressBar,private val tsc:View):SVGAParser.ParseCallback
        {
            // Sets up the drawable and finish handler, then hides the slot's views and starts
            // playback. The order matters: the views must be hidden before startAnimation so only
            // the overlay is visible.
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem, SVGADynamicEntity())
                svgaView.setImageDrawable(drawable)
                svgaView.callback = object : SVGACallback {
                    override fun onFinished() {
                        // The icon is rebound in the unlocked, incomplete state (1). kind 0 uses
                        // lesson category 1 and takes list[1]'s photo when courseIndex is 2,
                        // otherwise list[0]'s. kind 1 uses category 7 and any other kind uses
                        // category 0, both with list[0]'s photo.
                        when (kind) {
                            0 -> if (courseIndex == 2) {
                                if (DeviceUtils.isTablet())
                                    LessonListIconHelper.bindTabletLessonItem(context, civImg, lessonData[position].list[1].thumbnailsPhoto, ivStatus, "", viewShadow, 1, 1)
                                else
                                    LessonListIconHelper.bindPhoneLessonItem(context, civImg, lessonData[position].list[1].thumbnailsPhoto, ivStatus, "", viewShadow, 1, 1)
                            } else {
                                if (DeviceUtils.isTablet())
                                    LessonListIconHelper.bindTabletLessonItem(context, civImg, lessonData[position].list[0].thumbnailsPhoto, ivStatus, "", viewShadow, 1, 1)
                                else
                                    LessonListIconHelper.bindPhoneLessonItem(context, civImg, lessonData[position].list[0].thumbnailsPhoto, ivStatus, "", viewShadow, 1, 1)
                            }
                            1 -> if (DeviceUtils.isTablet()) LessonListIconHelper.bindTabletLessonItem(context, civImg, lessonData[position].list[0].thumbnailsPhoto, ivStatus, "", viewShadow, 7, 1) else LessonListIconHelper.bindPhoneLessonItem(context, civImg, lessonData[position].list[0].thumbnailsPhoto, ivStatus, "", viewShadow, 7, 1)
                            else -> {
                                if (DeviceUtils.isTablet()) LessonListIconHelper.bindTabletLessonItem(context, civImg, lessonData[position].list[0].thumbnailsPhoto, ivStatus, "", viewShadow, 0, 1) else LessonListIconHelper.bindPhoneLessonItem(context, civImg, lessonData[position].list[0].thumbnailsPhoto, ivStatus, "", viewShadow, 0, 1)
                            }
                        }
                        // Restores the status image that was hidden before playback. The shadow is
                        // hidden, and only the lesson kind shows the progress frame again.
                        ivStatus.visibility = View.VISIBLE
                        viewShadow.visibility = View.GONE
                        if (kind == 0) flSecondProgress?.visibility = View.VISIBLE
                        layout.removeView(svgaView)
                        //已完成课件,当前进度
                        if (courseIndex == 2) {
                            if (lessonData[position].list[1].isNowProgress)
                                brv.visibility = View.VISIBLE
                            else brv.visibility = View.GONE
                            pb.setType(3)
                            //使用PRB来显示扇形进度百分比
                            val a = lessonData[position].list[1].finishSectionCnt.toDouble()
                            val b = lessonData[position].list[1].totalSectionCnt.toDouble()
                            val p = (a * 100 / b).toFloat()
                            pb.setCurrentProgress(p)
                        } else {
                            if (lessonData[position].list[0].isNowProgress)
                                brv.visibility = View.VISIBLE
                            else brv.visibility = View.GONE
                            pb.setType(3)
                            //使用PRB来显示扇形进度百分比
                            val a = lessonData[position].list[0].finishSectionCnt.toDouble()
                            val b = lessonData[position].list[0].totalSectionCnt.toDouble()
                            val p = (a * 100 / b).toFloat()
                            pb.setCurrentProgress(p)
                        }
                    }
                    override fun onPause() {}
                    override fun onRepeat() {}
                    override fun onStep(frame: Int, percentage: Double) {}
                }
                // Before playback the progress frame is hidden (except for kind 2), along with the
                // breathing view, the status image and tsc. onFinished restores all but tsc, which
                // stays hidden.
                if (kind != 2) flSecondProgress?.visibility = View.GONE
                brv.visibility = View.GONE
                ivStatus.visibility = View.GONE
                tsc.visibility = View.GONE
                svgaView.startAnimation()
            }

            // With no handler, a failed parse leaves the overlay empty and the slot's views
            // unchanged, because the hiding above happens only in onComplete.
            override fun onError() {
            }
        }
        // Parse callback for the second (even courseIndex) slot. Its behaviour matches
        // UnlockPolygonAnimCallback step for step; only the slot views passed in differ.
        private class UnlockCircleAnimCallback constructor(private val svgaView: SVGAImageView,private val kind:Int,
                                                           private val courseIndex:Int,private val context:Context,private val civImg:CircleImageView,private val lessonData:List<ACCNewLessonBean>,
                                                           private val position:Int,private val ivStatus:ImageView,private val viewShadow:View,private val flSecondProgress:FrameLayout?,
                                                           private val layout:FrameLayout,private val brv:View,private val pb:MyProgressBar,private val tsc:View):SVGAParser.ParseCallback
        {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem, SVGADynamicEntity())
                svgaView.setImageDrawable(drawable)
                svgaView.callback = object : SVGACallback {
                    // The icon is rebound in state 1 for the finished kind. kind 0 (lesson) uses
                    // list[1]'s photo when courseIndex is 2, otherwise list[0]'s. Then the status
                    // image is restored and the shadow hidden.
                    override fun onFinished() {
                        when (kind) {
                            0 -> if (courseIndex == 2) {
                                if (DeviceUtils.isTablet())
                                    LessonListIconHelper.bindTabletLessonItem(context, civImg, lessonData[position].list[1].thumbnailsPhoto, ivStatus, "", viewShadow, 1, 1)
                                else
                                    LessonListIconHelper.bindPhoneLessonItem(context, civImg, lessonData[position].list[1].thumbnailsPhoto, ivStatus, "", viewShadow, 1, 1)
                            } else {
                                if (DeviceUtils.isTablet())
                                    LessonListIconHelper.bindTabletLessonItem(context, civImg, lessonData[position].list[0].thumbnailsPhoto, ivStatus, "", viewShadow, 1, 1)
                                else
                                    LessonListIconHelper.bindPhoneLessonItem(context, civImg, lessonData[position].list[0].thumbnailsPhoto, ivStatus, "", viewShadow, 1, 1)
                            }
                            1 -> if (DeviceUtils.isTablet()) LessonListIconHelper.bindTabletLessonItem(context, civImg, lessonData[position].list[0].thumbnailsPhoto, ivStatus, "", viewShadow, 7, 1) else LessonListIconHelper.bindPhoneLessonItem(context, civImg, lessonData[position].list[0].thumbnailsPhoto, ivStatus, "", viewShadow, 7, 1)
                            else -> {
                                if (DeviceUtils.isTablet()) LessonListIconHelper.bindTabletLessonItem(context, civImg, lessonData[position].list[0].thumbnailsPhoto, ivStatus, "", viewShadow, 0, 1) else LessonListIconHelper.bindPhoneLessonItem(context, civImg, lessonData[position].list[0].thumbnailsPhoto, ivStatus, "", viewShadow, 0, 1)
                            }
                        }
                        ivStatus.visibility = View.VISIBLE
                        viewShadow.visibility = View.GONE
                        if (kind == 0) flSecondProgress?.visibility = View.VISIBLE
                        layout.removeView(svgaView)
                        //已完成课件,当前进度
                        if (courseIndex == 2) {
                            if (lessonData[position].list[1].isNowProgress)
                                brv.visibility = View.VISIBLE
                            else brv.visibility = View.GONE
                            pb.setType(3)
                            //使用PRB来显示扇形进度百分比
                            val a = lessonData[position].list[1].finishSectionCnt.toDouble()
                            val b = lessonData[position].list[1].totalSectionCnt.toDouble()
                            val p = (a * 100 / b).toFloat()
                            pb.setCurrentProgress(p)
                        } else {
                            if (lessonData[position].list[0].isNowProgress)
                                brv.visibility = View.VISIBLE
                            else brv.visibility = View.GONE
                            pb.setType(3)
                            //使用PRB来显示扇形进度百分比
                            val a = lessonData[position].list[0].finishSectionCnt.toDouble()
                            val b = lessonData[position].list[0].totalSectionCnt.toDouble()
                            val p = (a * 100 / b).toFloat()
                            pb.setCurrentProgress(p)
                        }
                    }
                    override fun onPause() {}
                    override fun onRepeat() {}
                    override fun onStep(frame: Int, percentage: Double) {}
                }
                // Hides the slot's views so only the overlay shows during playback. For kind 2 the
                // progress frame is left as it was.
                if (kind != 2) flSecondProgress?.visibility = View.GONE
                brv.visibility = View.GONE
                ivStatus.visibility = View.GONE
                tsc.visibility = View.GONE
                svgaView.startAnimation()
            }
            // A failed parse leaves the overlay in place and the slot's views as they were.
            override fun onError() {}
        }
        /**
         * 播放下一个单元可解锁的动画
         *
         * @param lessonData    课件数组
         * @param position      当前课件位置
         */
        private fun playUnlockAnimation(context: Context, lessonData: List<ACCNewLessonBean>?, courseIndex: Int, flContainer: FrameLayout , kind:Int, position:Int) {
            /**
             * kind 0 "课件"
             * kind 1 "Unit Test"
             * kind 2 "Unit Video"
             * */
            if (null == lessonData) {
                return
            }
            // The overlay is 86x86dp on tablets and 77x77dp on phones. Only kind 1 (unit test)
            // uses a taller box: 83x91dp on tablets and 77x85dp on phones, the same as the
            // unit-test icon sizes set in the bind methods.
            var wantedWidth = if (DeviceUtils.isTablet()) AppUtils.dpToPx(context, 86.0) else AppUtils.dpToPx(context, 77.0)
            var wantedHeight = if (DeviceUtils.isTablet()) AppUtils.dpToPx(context, 86.0) else AppUtils.dpToPx(context, 77.0)
            when(kind)
            {
                1->{
                    wantedWidth = if (DeviceUtils.isTablet()) AppUtils.dpToPx(context, 83.0) else AppUtils.dpToPx(context, 77.0)
                    wantedHeight = if (DeviceUtils.isTablet()) AppUtils.dpToPx(context, 91.0) else AppUtils.dpToPx(context, 85.0)
                }
            }

            // An odd courseIndex animates the first slot (ids ending in First) and an even one the
            // second slot. For example, courseIndex 3 uses civFirstImg and 2 uses civSecondImg.
            // Both slots must be present in flContainer.
            if (courseIndex % 2 == 1) {
                var brvUnlockAnim = flContainer.findViewById<View>(R.id.brvFirst)
                var circleImageView = flContainer.findViewById<CircleImageView>(R.id.civFirstImg)
                var viewShadow = flContainer.findViewById<View>(R.id.viewShadowFirst)
                var ivImgStatus = flContainer.findViewById<ImageView>(R.id.ivFirstImgStatus)
                var tsc = flContainer.findViewById<View>(R.id.tvFirstSingleClass)
                var prb = flContainer.findViewById<MyProgressBar>(R.id.pbFirst)
                var flProgress = flContainer.findViewById<FrameLayout>(R.id.flFirstProgress)

                if(lessonData[position].unit==0)
                {
                    brvUnlockAnim = flContainer.findViewById(R.id.brvFirst)
                    circleImageView = flContainer.findViewById<CircleImageView>(R.id.civFirstImg)
                    viewShadow = flContainer.findViewById<View>(R.id.viewShadowFirst)
                    ivImgStatus = flContainer.findViewById<ImageView>(R.id.ivFirstImgStatus)
                    tsc = flContainer.findViewById<View>(R.id.tvFirstSingleClass)
                    prb = flContainer.findViewById<MyProgressBar>(R.id.pbFirst)
                    flProgress = flContainer.findViewById<FrameLayout>(R.id.flFirstProgress)
                }

                val svgaView =
                    SVGAImageView(context)
                val lParams = FrameLayout.LayoutParams(wantedWidth, wantedHeight)
                lParams.gravity = Gravity.CENTER
                svgaView.loops = 1
                // The overlay is added to flContainer itself, centred, with one loop. The callback
                // removes it from the same container when playback ends.
                flContainer.addView(svgaView, lParams)

                // parser
                val parser =
                    SVGAParser(LawApplication.application)
                // kind 1 (unit test) uses the polygon asset and every other kind the circle asset.
                val path: String =
                    if (kind==1) "anim_acc_lesson_polygon_unlock.svga" else "anim_acc_lesson_circle_unlock.svga"
                // The first slot always uses UnlockPolygonAnimCallback, whatever the asset.
                // flProgress here is flFirstProgress, which onFinished shows again for lessons.
                parser.decodeFromAssets(
                    path,
                     UnlockPolygonAnimCallback(svgaView,kind,courseIndex,context,circleImageView,lessonData,position,ivImgStatus,viewShadow,flProgress,
                                               flContainer,brvUnlockAnim,prb, tsc)

                )

            } else {
                // Second-slot views. Their ids mirror the first slot's, ending in Second.
                var brvUnlockAnim = flContainer.findViewById<View>(R.id.brvSecond)
                var circleImageView = flContainer.findViewById<CircleImageView>(R.id.civSecondImg)
                var viewShadow = flContainer.findViewById<View>(R.id.viewShadowSecond)
                var ivImgStatus = flContainer.findViewById<ImageView>(R.id.ivSecondImgStatus)
                var tsc = flContainer.findViewById<View>(R.id.tvSecondSingleClass)
                var prb = flContainer.findViewById<MyProgressBar>(R.id.pbSecond)
                var flProgress = flContainer.findViewById<FrameLayout>(R.id.flSecondProgress)

                if(lessonData[position].unit==0)
                {
                    brvUnlockAnim = flContainer.findViewById(R.id.brvSecond)
                    circleImageView = flContainer.findViewById<CircleImageView>(R.id.civSecondImg)
                    viewShadow = flContainer.findViewById<View>(R.id.viewShadowSecond)
                    ivImgStatus = flContainer.findViewById<ImageView>(R.id.ivSecondImgStatus)
                    tsc = flContainer.findViewById<View>(R.id.tvSecondSingleClass)
                    prb = flContainer.findViewById<MyProgressBar>(R.id.pbSecond)
                    flProgress = flContainer.findViewById<FrameLayout>(R.id.flSecondProgress)
                }

                val svgaView =
                    SVGAImageView(context)
                val lParams = FrameLayout.LayoutParams(wantedWidth, wantedHeight)
                lParams.gravity = Gravity.CENTER
                svgaView.loops = 1
                flContainer.addView(svgaView, lParams)

                // parser
                val parser =
                    SVGAParser(LawApplication.application)
                // Second slot: Unit Test (kind 1) uses the polygon asset and everything else uses
                // the circle asset.
                val path: String =
                    if (kind!=1) "anim_acc_lesson_circle_unlock.svga" else "anim_acc_lesson_polygon_unlock.svga"
                // The second slot always uses UnlockCircleAnimCallback. The asset is still chosen
                // by kind above.
                parser.decodeFromAssets(
                    path,
                    UnlockCircleAnimCallback(svgaView,kind,courseIndex,context,circleImageView,lessonData,position,ivImgStatus,viewShadow,flProgress,
                        flContainer,brvUnlockAnim,prb,tsc)

                )
            }

        }

        // A whole score prints without a decimal and any other score uses Double's own text. For
        // example, 92.0 gives "92" and 92.5 gives "92.5".
        private fun formatScore(score: Double): String {
            return if (score % 1 == 0.0) {
                score.toInt().toString()
            } else {
                "" + score
            }
        }


        // Opens the review of a unit test. It fetches the test for list[0].sectionId and on
        // success starts ACCUnitTestActivity and SystemSectionActivity together. If the response,
        // its data, section or interactive template is null, nothing opens and no message is
        // shown.
        private fun openUnitTest(context:Context,item:ACCNewLessonBean) {
            val unitTestIntent = Intent(context, ACCUnitTestActivity::class.java)
            unitTestIntent.putExtra("courseSectionId", item.list[0].sectionId)
            // level_unit is sent empty, as it also is when a unit test is opened straight from
            // onLessonClick.
            unitTestIntent.putExtra("level_unit", "")

            val nextIntent = Intent(
                context,
                SystemSectionActivity::class.java
            )
            RetrofitManager.getInstance().getService(
                StudentApi::class.java
            ).getLessonUnitTest(item.list[0].sectionId.toString())
                .compose(RxSchedulers.observableSchedulers())
                .subscribe(object : ApiObserver<ACCLessonUnitTestBean>() {
                    override fun onSuccess(mData: ACCLessonUnitTestBean?) {
                        if (mData != null) {
                            if (mData.data != null && mData.data.section != null
                                && mData.data.section.interactiveTemplate != null
                            ) {
                                // The template URL is a format string filled with the section id.
                                // For example, a url of "x?id=%s" with id 42 becomes
                                // "x?id=42&mode=analysis" after the suffix below.
                                val url = mData.data.section.interactiveTemplate.url
                                val pram = mData.data.section.id
                                var result = String.format(url, pram)
                                result += "&mode=analysis"
                                nextIntent.putParcelableArrayListExtra(
                                    "sectionList",
                                    ACCUnitTestActivity.buildSectionList(result, 1088888)
                                )
                                // Both activities start as one stack with the section activity on
                                // top, so leaving it returns to ACCUnitTestActivity.
                                context.startActivities(arrayOf(unitTestIntent, nextIntent))
                            }
                        }
                    }

                    // A failed request shows its message in a toast and nothing opens.
                    override fun onFailed(
                        errorCode: Int,
                        errorMessage: String?
                    ) {
                        ToastUtils.showDefaultToastSafely(
                            LawApplication.application,
                            errorMessage
                        )
                    }

                    // Errors are ignored: no toast and no navigation.
                    override fun onError(
                        e: Int,
                        msg: String?
                    ) {
                    }
                })
        }
        // Explains that the previous unit's test score is below 60 and that the wrong-answer
        // analysis must be finished first. The buttons are "go now" and "cancel", and confirming
        // opens openUnitTest for item.
        private fun showUnitTestDialog(context: Context,item: ACCNewLessonBean) {
            val confirmDialog =
                    ConfirmDialog(context, "上一单元的Unit Test得分低于60分，需要完成错题解析才能学习下一单元哦～",
                            UnitTestDialogCallback(context,item))
            confirmDialog.setButtonTexts("马上前往", "取消")
            confirmDialog.show()
        }

        // Picks the course whose animation just played and records it. For localType 0 or 6 that
        // is list[0] when it is current, otherwise list[1]. Any other localType always uses
        // list[0]. The local flag is then set and the server is told.
        private fun markUnlockAnimationPlayed(lessonBean:ACCNewLessonBean)
        {
            var curIndex = -1
            var type = -1
            var courseDetailId = -1
            if (lessonBean.localType == 0 || lessonBean.localType == 6) {
                if (lessonBean.list[0]!!.isNowProgress)
                {
                    curIndex = 0
                    type = lessonBean.list[0]!!.type
                    courseDetailId = lessonBean.list[0]!!.courseDetailId
                }
                else
                {
                    curIndex = 1
                    type = lessonBean.list[1]!!.type
                    courseDetailId = lessonBean.list[1]!!.courseDetailId
                }

            }
            else
            {
                curIndex = 0
                type = lessonBean.list[0]!!.type
                courseDetailId = lessonBean.list[0]!!.courseDetailId
            }
            // A JSONException is only printed, and the request is still sent with whatever fields
            // were already added.
            val json = JSONObject()
            try {
                json.put("stuId",AppSettings.getInstance().getStuId())
                json.put("type",type)
                json.put("unitId",lessonBean.id)
                json.put("courseDetailId",courseDetailId)
            }catch (ex:JSONException)
            {
                ex.printStackTrace()
            }
            // Uses the same index that supplied type and courseDetailId, so the flag lands on the
            // course that was reported.
            lessonBean.list[curIndex]!!.lockAnimationStatus = 1
            // The request is sent without waiting for the result. Errors are only printed, and the
            // local flag set above stays at 1 either way.
            RetrofitManager.getInstance().getService(
                    StudentApi::class.java)
                    .updateLockAnimationStatus(RetrofitManager.toJsonBody(json))
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(UnlockStatusCallback(lessonBean,curIndex), Consumer<Throwable> { it.printStackTrace() })
        }
        // Rx consumer for the update response. It holds the bean and the course index that
        // markUnlockAnimationPlayed chose.
        private class UnlockStatusCallback constructor(private val lessonBean:ACCNewLessonBean,private val index:Int):Consumer<BaseBean>
        {
            /**
             * The local lockAnimationStatus is set to 1 when the request is sent, so a rebind of
             * the current item does not play the unlock animation or send this request again.
             */
            override fun accept(responseBean: BaseBean?) {
                // On success it sets the flag again to 1, the value it already holds. On failure
                // the flag stays 1, so the animation still does not replay.
                if (responseBean!!.success)
                {
                    lessonBean.list[index]!!.lockAnimationStatus = 1
                }
            }

        }
        // Listener for the score dialog. Confirm opens the unit-test review for item and then
        // dismisses; cancel only dismisses.
        private class UnitTestDialogCallback constructor(private val context:Context,private val item: ACCNewLessonBean):ConfirmDialog.ConfirmDialogListener
        {
            override fun onCancel(dialog: ConfirmDialog?) {
                dialog?.dismiss()
            }

            override fun onConfirm(dialog: ConfirmDialog?) {
               openUnitTest(context,item)
                dialog?.dismiss()
            }

        }




        /**
         * 处理点击课程事件
         */
        fun onLessonClick(
            context:Context,
            lessonData: List<ACCNewLessonBean>?,
            currentData: ACCCourseBean,
            item: ACCNewLessonBean,
           position: Int
        ) {
            // Handles a tap. A null list does nothing. Otherwise it branches on type (0 unit
            // video, 1 lesson, 2 unit test), and a type outside these does nothing.
            if (null == lessonData) {
                return
            }
            when (currentData.type) {
                //Unit Video
                0 -> {
                    // A locked unit video explains why, based on list[0].buyStatus of the tapped
                    // row: 2 does nothing, 1 shows the expiry toast, and any other value gives the
                    // unlock reason.
                    if (currentData.lockStatus==0) {
                        if (lessonData[position]!!.list[0]!!.buyStatus==2) {
                            /** 不做任何处理  */
                        } else if (lessonData[position]!!.list[0]!!.buyStatus==1) {
                            ToastUtils.showDefaultToastSafely(context, "课程已过期")
                        }
                        //未解锁
                        else {
                            // In unit 1 the toast gives the scheduled start date, which
                            // classSchStartTime is converted into and shortened.
                            if (item.unit == 1) {
                                val resolvedDate =  DateUtils.formatDateOfTimestamp(currentData.classSchStartTime.toString())
                                ToastUtils.showDefaultToastSafely(context, DateUtils.formatDateShort(resolvedDate) + "才能解锁哦")
                            } else {
                                // For later units the row two positions back is checked, so
                                // position must be at least 2. Only an incomplete unit test there
                                // leads to a message.
                                if (lessonData[position-2]!!.list[0]!!.type == 2 && lessonData[position - 2 ]!!.list[0]!!
                                        .completeStatus == 0) {
                                    val preUnitBean = lessonData[position - 2]
                                    // A score of exactly 0.0 asks the user to finish the test
                                    // first, and a score below 60 opens the dialog. For example,
                                    // 45.0 opens the dialog, while 60.0 or more shows nothing.
                                    if (preUnitBean!!.list[0]!!.testScore == 0.0) {
                                        ToastUtils.showDefaultToastSafely(
                                            context,
                                            "Unit Test 完成后才能进入哦"
                                        )
                                    } else if (preUnitBean.list[0]!!.testScore < 60) {

                                        showUnitTestDialog(context,preUnitBean)
                                    }
                                }
                            }
                        }
                    } else {
                        // An unlocked unit video opens PreviewActivity in video-only mode with the
                        // unit id and the unit's videoUrl.
                        val intent = Intent(context, PreviewActivity::class.java)
                        intent.putExtra("onlyPlayVideo", true)
                        intent.putExtra("fromACC",true)
                        intent.putExtra("unitId",item.id)
                        intent.putExtra("url",item.videoUrl)
                        context.startActivity(intent)
                        return
                    }
                    
                }
                //Lesson
                1 -> {
                    // An unlocked lesson opens the phone or pad detail screen with courseDetailId
                    // as a Long and courseType 5.
                    if (currentData.lockStatus==1) {
                        val intent: Intent
                        intent = if (DeviceUtils.isPhone())
                            Intent(context, LessonDetailActivityPhone::class.java)
                        else
                            Intent(context, LessonDetailActivityPad::class.java)
                        intent.putExtra("courseDetailId", currentData.courseDetailId.toLong())
                        intent.putExtra("courseType", 5)
                        context.startActivity(intent)
                        // Only on phones, and only when context is an Activity, the detail screen
                        // slides up from the bottom. Another Context type keeps the default
                        // transition.
                        if (DeviceUtils.isPhone()) {
                            /** SAC点击进入课件时，课件详情要作为一个从底向上的页面弹出  */

                            if (context is Activity) {
                                (context as Activity).overridePendingTransition(
                                    R.anim.slide_from_bottom,
                                    R.anim.freeze
                                )
                            }
                        }
                    } else {
                        // A locked lesson's toast depends on buyStatus: 1 means expired, 2 means
                        // not yet bought, and 0 means the previous lesson must be finished. Any
                        // other value shows nothing.
                        if (currentData.buyStatus==1) {
                            ToastUtils.showDefaultToastSafely(context, "课程已过期")
                        } else if (currentData.buyStatus==2) {
                            ToastUtils.showDefaultToastSafely(context, "尚未购买，需要购买后才能学习哦～")
                        } else if (currentData.buyStatus==0) {
                            ToastUtils.showDefaultToastSafely(context, "上节课完成后才能进入哦")
                        }
                    }
                    // Sent for every lesson tap, locked or not. levelUnit joins level and unit
                    // with an underscore (level 3, unit 2 gives "3_2"). type is 1 when locked and
                    // 0 when unlocked.
                    trackLessonClick("c2_app_SACDetail_Lesson",item.level.toString()+"_"+item.unit,currentData.courseDetailId.toString(),if(currentData.lockStatus == 0) 1 else 0)
                }
                //Unit Test
                2 -> {
                    /** 点击未解锁的Unit Test时需要给出toast并且不允许跳转  */
                    if (currentData.lockStatus==1) {
                        // An unlocked unit test opens ACCUnitTestActivity for the course's
                        // sectionId with an empty level_unit.
                        val unitTestIntent = Intent(context, ACCUnitTestActivity::class.java)
                        unitTestIntent.putExtra("level_unit", "")
                        unitTestIntent.putExtra("courseSectionId", currentData.sectionId)
                        context.startActivity(unitTestIntent)
                    } else {
                        // For a locked unit test, list[0].buyStatus of the previous row decides
                        // the message, so position must be at least 1. 1 means expired, 2 shows
                        // nothing, and 0 asks for the previous lesson to be finished.
                        if (lessonData[position-1]!!.list[0]!!.buyStatus==1) {
                            ToastUtils.showDefaultToastSafely(context, "课程已过期")
                        } else if (lessonData[position-1]!!.list[0]!!.buyStatus==2) {
                            /** 不做任何处理  */
                        } else if (lessonData[position - 1 ]!!.list[0]!!.buyStatus==0) {
                            ToastUtils.showDefaultToastSafely(context, "上节课完成后才能进入哦")
                        }
                    }
                }
            }
        }


    }
}
