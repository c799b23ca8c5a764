/*
 * Sets up the images of one lesson item in a lesson list, in a phone and a tablet variant whose
 * branches match and differ only in drawable resources. Each bind call records an application
 * context in appContext and stops early if the passed context is a finishing or destroyed
 * Activity. It then picks a branch from the lesson type and its state. Each branch starts a Glide
 * load of bottomPicUrl into the bottom view, with a type-dependent drawable shown on failure, sets
 * a fixed status drawable at once, and shows the shadow view for state 0 and hides it for states 1
 * and 2. The two functions share only appContext and need no particular call order.
 */
package com.calmevex.stu.ui.lesson.lessonitem

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.calmevex.stu.R
import com.calmevex.stu.base.LawApplication

/**
 * Holds no instance state; both bind functions and appContext live in the companion object, so
 * callers reach them through the class name without creating an instance.
 */
class LessonItemImages {

    companion object {

        /**
         * Set by each bind call to the application context of the context passed in. The
         * Activity check that follows the assignment reads the passed context directly.
         */
        var appContext: Context? = null

        /**
         * 绑定Phone端关卡菜单
         * @param type 关卡类型
         * @param state 关卡状态 0-锁定，1-解锁，2-完成
         */
        @SuppressLint("CheckResult")
        fun bindPhoneLessonItem(
            context: Context,
            bottomView: ImageView,
            bottomPicUrl: Any,
            statusView: ImageView,
            statusPicUrl: Any,
            viewShadow: View,
            type: Int,
            state: Int
        ) {

            // appContext is overwritten on every call, before the Activity check. It always holds
            // the application context of the last context passed in, even when this call returns early.
            this@Companion.appContext = context.applicationContext

            // Only a context that is itself an Activity is checked. An application context, or a
            // wrapper around an Activity, is not an Activity instance, so it skips both checks and
            // the views are always bound.
            if (context is Activity) {
                // A finishing Activity returns here before any view is touched, so its three views
                // keep whatever images and shadow visibility they already had.
                if (context.isFinishing) {
                    return
                }
                // isDestroyed is checked on its own because an Activity can be destroyed while
                // isFinishing is false, as when it is recreated after a configuration change.
                if (context.isDestroyed) {
                    return
                }
            }

            // Only the type values 0, 1, 7, 8 and 9 and the state values 0, 1 and 2 have branches.
            // Any other pair, such as type 2 or state 3, matches nothing in either when
            // expression, so nothing happens and all three views stay as they were.
            when (type) {
                // Type 0 is the only type whose failure drawable depends on state: the
                // before-unit-video drawable for states 0 and 1, and the after-unit-video drawable
                // for state 2.
                0 -> when (state) {
                    0 -> {
                        // Loads go through LawApplication.instance rather than the passed context,
                        // and into() returns before the image arrives. PREFER_RGB_565 lets Glide
                        // decode opaque images at 2 bytes per pixel instead of 4, so a 200x200
                        // bitmap takes about 80 KB rather than 160 KB. The error drawable replaces
                        // the image if the load fails.
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_phone_before_unit_video)
                            .into(bottomView)
                        // The status drawable is set from a local resource synchronously, so it
                        // appears right away, while the bottom image may still be loading.
                        statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_circle_locked)
                        // State 0 is the only state that makes the shadow visible. States 1 and 2
                        // set it to GONE, so rebinding the same view from state 0 to state 1 hides
                        // the shadow again.
                        viewShadow.visibility = View.VISIBLE
                    }
                    1 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_phone_before_unit_video)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_circle_unlocked)
                        viewShadow.visibility = View.GONE
                    }
                    // State 2 of type 0 differs from states 0 and 1 in both its failure drawable
                    // and its status drawable.
                    2 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_phone_after_unit_video)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_circle_finished)
                        viewShadow.visibility = View.GONE
                    }
                }
                // Type 1 uses the default failure drawable in every state and a circle status. Its
                // unlocked status is the progress_0 circle rather than an unlocked one, and its
                // completed status is the star_finished circle.
                1 -> when (state) {
                    0 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_phone_default)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_circle_locked)
                        viewShadow.visibility = View.VISIBLE
                    }
                    1 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_phone_default)
                            .into(bottomView)
                        // For example, type 1 with state 1 shows the progress_0 circle, hides the
                        // shadow and falls back to the default icon if bottomPicUrl cannot be
                        // loaded.
                        statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_circle_progress_0)
                        viewShadow.visibility = View.GONE
                    }
                    2 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_phone_default)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_circle_star_finished)
                        viewShadow.visibility = View.GONE
                    }
                }
                // Types 7, 8 and 9 use polygon status drawables instead of circles, with the
                // default failure drawable in every state. Types 7 and 9 give identical results
                // for the same state.
                7 -> when (state) {
                    0 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_phone_default)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_polygon_locked)
                        viewShadow.visibility = View.VISIBLE
                    }
                    1 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_phone_default)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_polygon_unlocked)
                        viewShadow.visibility = View.GONE
                    }
                    2 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_phone_default)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_polygon_star_finished)
                        viewShadow.visibility = View.GONE
                    }
                }
                // Type 8 matches types 7 and 9 for states 0 and 1 and differs only in state 2.
                8 -> when (state) {
                    0 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_phone_default)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_polygon_locked)
                        viewShadow.visibility = View.VISIBLE
                    }
                    1 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_phone_default)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_polygon_unlocked)
                        viewShadow.visibility = View.GONE
                    }
                    2 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_phone_default)
                            .into(bottomView)
                        // Completed type 8 items get the level_finished polygon rather than the
                        // star_finished polygon used by types 7 and 9.
                        statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_polygon_level_finished)
                        viewShadow.visibility = View.GONE
                    }
                }
                // Uses the same drawables as type 7 in each state. For example, type 9 with state
                // 1 shows the unlocked polygon and hides the shadow.
                9 -> when (state) {
                    0 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_phone_default)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_polygon_locked)
                        viewShadow.visibility = View.VISIBLE
                    }
                    1 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_phone_default)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_polygon_unlocked)
                        viewShadow.visibility = View.GONE
                    }
                    2 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_phone_default)
                            .into(bottomView)
                        // This is the last phone branch. For type 9 with a state outside 0 to 2,
                        // none of the three branches runs and the function returns with the views
                        // unchanged.
                        statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_polygon_star_finished)
                        viewShadow.visibility = View.GONE
                    }
                }
            }
        }

        /**
         * 绑定Tablet端关卡菜单
         * @param type 关卡类型
         * @param state 关卡状态 0-锁定，1-解锁，2-完成
         */
        @SuppressLint("CheckResult")
        fun bindTabletLessonItem(
            context: Context,
            bottomView: ImageView,
            bottomPicUrl: Any,
            statusView: ImageView,
            statusPicUrl: Any,
            viewShadow: View,
            type: Int,
            state: Int
        ) {

            // Both variants write the single shared appContext, so its value comes from whichever
            // bind function ran last.
            this@Companion.appContext = context.applicationContext

            // The guard matches the phone variant. Only an Activity instance that is finishing or
            // destroyed stops the bind, and it does so before any of the three views is changed.
            if (context is Activity) {
                if (context.isFinishing) {
                    return
                }
                if (context.isDestroyed) {
                    return
                }
            }

            // The branch structure matches bindPhoneLessonItem, so for each (type, state) pair the
            // two functions differ only in which tablet or phone drawables they use.
            when (type) {
                // For type 0 the failure drawable changes from before-unit-video to
                // after-unit-video only at state 2.
                0 -> when (state) {
                    0 -> {
                        // Every branch repeats this Glide chain and varies only the error
                        // drawable, so the load source and decode format are the same in all
                        // fifteen branches.
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_tablet_before_unit_video)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_circle_locked)
                        // A visible shadow goes with the locked status (state 0). Every other
                        // handled state hides it.
                        viewShadow.visibility = View.VISIBLE
                    }
                    1 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_tablet_before_unit_video)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_circle_unlocked)
                        viewShadow.visibility = View.GONE
                    }
                    2 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_tablet_after_unit_video)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_circle_finished)
                        viewShadow.visibility = View.GONE
                    }
                }
                // Type 1 on tablet uses the tablet default failure drawable in all three states,
                // with circle status drawables.
                1 -> when (state) {
                    0 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_tablet_default)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_circle_locked)
                        viewShadow.visibility = View.VISIBLE
                    }
                    1 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_tablet_default)
                            .into(bottomView)
                        // Unlocked type 1 items show the progress_0 circle, not the unlocked
                        // circle used by type 0.
                        statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_circle_progress_0)
                        viewShadow.visibility = View.GONE
                    }
                    2 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_tablet_default)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_circle_star_finished)
                        viewShadow.visibility = View.GONE
                    }
                }
                // Types 7, 8 and 9 switch to polygon status drawables, and the failure drawable is
                // the tablet default in every state.
                7 -> when (state) {
                    0 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_tablet_default)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_polygon_locked)
                        viewShadow.visibility = View.VISIBLE
                    }
                    1 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_tablet_default)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_polygon_unlocked)
                        viewShadow.visibility = View.GONE
                    }
                    2 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_tablet_default)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_polygon_star_finished)
                        viewShadow.visibility = View.GONE
                    }
                }
                // Type 8 repeats type 7 for states 0 and 1.
                8 -> when (state) {
                    0 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_tablet_default)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_polygon_locked)
                        viewShadow.visibility = View.VISIBLE
                    }
                    1 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_tablet_default)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_polygon_unlocked)
                        viewShadow.visibility = View.GONE
                    }
                    2 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_tablet_default)
                            .into(bottomView)
                        // Only completed type 8 items get the level_finished polygon. Types 7 and
                        // 9 use star_finished for state 2.
                        statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_polygon_level_finished)
                        viewShadow.visibility = View.GONE
                    }
                }
                // Gives the same result as type 7 for each state.
                9 -> when (state) {
                    0 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_tablet_default)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_polygon_locked)
                        viewShadow.visibility = View.VISIBLE
                    }
                    1 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_tablet_default)
                            .into(bottomView)
                        statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_polygon_unlocked)
                        viewShadow.visibility = View.GONE
                    }
                    2 -> {
                        Glide.with(LawApplication.instance)
                            .load(bottomPicUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .error(R.drawable.acc_lesson_list_icon_tablet_default)
                            .into(bottomView)
                        // This is the final branch. If state is outside 0 to 2 for type 9, nothing
                        // here runs and the function ends with the views unchanged.
                        statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_polygon_star_finished)
                        viewShadow.visibility = View.GONE
                    }
                }
            }
        }
    }
}
