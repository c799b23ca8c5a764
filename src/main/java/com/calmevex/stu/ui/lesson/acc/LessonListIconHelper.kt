/*
 * Binds one lesson-list row's three views (background image, status badge and shadow overlay) from
 * a lesson type code and a progress state. There is a tablet variant and a phone variant that
 * differ only in which drawables they use. Each bind call first records the caller's context in a
 * weakly held companion property, and it stops if that context is an Activity that is finishing or
 * destroyed. Otherwise a nested when on type and then state starts a Glide load of the background
 * with a type-specific placeholder, sets a fixed status drawable, and shows the shadow only for
 * the locked state.
 */
package com.calmevex.stu.ui.lesson.acc

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import java.lang.ref.WeakReference
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.calmevex.stu.R
import com.calmevex.stu.base.LawApplication

/**
 * 获得课程列表的平板版和手机版的图标和背景
 */

class LessonListIconHelper {

    /**
     * The companion holds the only state here: the context from the latest call of either bind
     * method, which both methods share and each call overwrites.
     */
    companion object {

        /**
         * Held through a WeakReference so the companion does not keep an Activity alive after the
         * caller is gone; it reads as null once that context has been collected.
         */
        private var appContextRef: WeakReference<Context>? = null

        /**
         * Because this property has a custom getter, Kotlin cannot smart-cast it after an is
         * check, which is why the guards below cast explicitly with as Activity.
         */
        var appContext: Context?
            get() = appContextRef?.get()
            set(value) {
                // Assigning null clears the reference instead of wrapping null in a WeakReference.
                appContextRef = value?.let { WeakReference(it) }
            }

        /**
         * Tablet variant: type selects the badge family (0 and 1 use circles, 7, 8 and 9 use
         * polygons) and state selects the badge. A type outside 0, 1, 7, 8, 9 or a state outside 0
         * to 2 matches no branch and leaves all three views untouched, so a reused view keeps what
         * it showed before. Example: type 8 with state 2 loads bottomPicUrl with the tablet
         * default placeholder, sets polygon_level_finished and hides the shadow.
         */
        fun bindTabletLessonItem(context: Context, bottomView: ImageView, bottomPicUrl: Any, statusView: ImageView, statusPicUrl: Any, viewShadow: View, type :Int, state: Int){
            // Stored first so the lifecycle checks read it back through the getter. The parameter
            // still holds a strong reference, so the weak reference cannot be empty during this
            // call.
            appContext = context
            // A finishing Activity gets no view updates, so no image load is started for a screen
            // that is closing.
            if (appContext is Activity && (appContext as Activity).isFinishing) {
                return
            }
            // Covers an Activity that is already torn down. A context that is not an Activity
            // skips both checks and is always bound.
            if (appContext is Activity && (appContext as Activity).isDestroyed) {
                return
            }
            // state: 0 锁定, 1 已解锁, 2 已完成
            when (type){
                // Type 0 is the only type whose placeholder depends on state: the before-video
                // placeholder is used for locked and unlocked, and the after-video one for
                // finished.
                0 -> {
                    when(state){
                        1 -> {
                            // The request is started on LawApplication.instance rather than on the
                            // context argument, so it follows that object's scope and not the
                            // caller's. PREFER_RGB_565 asks Glide for a 16-bit bitmap, which uses
                            // half the memory per pixel of ARGB_8888. The placeholder shows until
                            // bottomPicUrl, which may be any model Glide accepts, finishes
                            // loading.
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_tablet_before_unit_video)
                                    .into(bottomView)
                            // The badge is a local drawable set synchronously, so it appears at
                            // once while the background may still be loading.
                            statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_circle_unlocked)
                            // Each unlocked or finished branch hides the shadow explicitly, so a
                            // reused view that was last bound as locked does not keep its overlay.
                            viewShadow.visibility = View.GONE
                        }
                        2 -> {
                            // Finished type 0 swaps in the after-video placeholder; the loaded
                            // image itself still comes from bottomPicUrl.
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_tablet_after_unit_video)
                                    .into(bottomView)
                            statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_circle_finished)
                            viewShadow.visibility = View.GONE
                        }
                        // Locked type 0 keeps the same before-video placeholder as unlocked; only
                        // the badge and shadow tell the two states apart.
                        0 -> {
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_tablet_before_unit_video)
                                    .into(bottomView)
                            statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_circle_locked)
                            // Locked is the only state that shows the shadow overlay over the row.
                            viewShadow.visibility = View.VISIBLE
                        }

                    }
                }
                // Type 1 uses circle badges like type 0 but one default placeholder for all
                // states.
                1 -> {
                    when(state){
                        1 -> {
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_tablet_default)
                                    .into(bottomView)
                            // Unlocked type 1 shows the progress_0 circle rather than the plain
                            // unlocked circle used by type 0.
                            statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_circle_progress_0)
                            viewShadow.visibility = View.GONE
                        }
                        2 -> {
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_tablet_default)
                                    .into(bottomView)
                            // Finished type 1 uses the star variant of the circle badge.
                            statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_circle_star_finished)
                            viewShadow.visibility = View.GONE
                        }
                        0 -> {
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_tablet_default)
                                    .into(bottomView)
                            // Locked type 1 reuses the same locked circle badge as type 0.
                            statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_circle_locked)
                            viewShadow.visibility = View.VISIBLE
                        }

                    }
                }
                // Types 7 and 9 share one branch and produce identical output. They differ from
                // type 8 only in the finished badge: star_finished here, level_finished there.
                7, 9 -> {
                    when(state){
                        1 -> {
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_tablet_default)
                                    .into(bottomView)
                            // Unlocked polygon badge, which is also used by type 8.
                            statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_polygon_unlocked)
                            viewShadow.visibility = View.GONE
                        }
                        2 -> {
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_tablet_default)
                                    .into(bottomView)
                            statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_polygon_star_finished)
                            viewShadow.visibility = View.GONE
                        }
                        0 -> {
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_tablet_default)
                                    .into(bottomView)
                            // Locked polygon badge with the shadow shown, which matches type 8
                            // exactly.
                            statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_polygon_locked)
                            viewShadow.visibility = View.VISIBLE
                        }

                    }
                }
                // Type 8 uses the same polygon unlocked and locked badges as types 7 and 9.
                8 -> {
                    when (state){
                        1 -> {
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_tablet_default)
                                    .into(bottomView)
                            statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_polygon_unlocked)
                            viewShadow.visibility = View.GONE
                        }
                        2 -> {
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_tablet_default)
                                    .into(bottomView)
                            // This level_finished badge is the only drawable that sets type 8
                            // apart from types 7 and 9 on tablets.
                            statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_polygon_level_finished)
                            viewShadow.visibility = View.GONE
                        }
                        0 -> {
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_tablet_default)
                                    .into(bottomView)
                            statusView.setImageResource(R.drawable.acc_lesson_list_tablet_status_polygon_locked)
                            viewShadow.visibility = View.VISIBLE
                        }

                    }
                }
            }



        }


        /**
         * Phone variant with the same type and state mapping, guards and shadow rule as
         * bindTabletLessonItem; only the drawable names switch from tablet to phone, so a change
         * to one mapping needs the same change in the other. Example: type 0 with state 2 loads
         * bottomPicUrl with the phone after-video placeholder, sets the phone circle_finished
         * badge and hides the shadow.
         */
        fun bindPhoneLessonItem(context: Context, bottomView: ImageView, bottomPicUrl: Any, statusView: ImageView, statusPicUrl: Any, viewShadow: View, type :Int, state: Int){

            // Overwrites the context stored by any earlier call from either method.
            appContext = context
            // The same finishing and destroyed guards as the tablet variant apply; returning here
            // leaves the views as they were.
            if (appContext is Activity && (appContext as Activity).isFinishing) {
                return
            }
            if (appContext is Activity && (appContext as Activity).isDestroyed) {
                return
            }
            // state: 0 锁定, 1 已解锁, 2 已完成
            when (type){
                // Type 0 again picks the placeholder by state: before-video for states 0 and 1,
                // after-video for state 2.
                0 -> {
                    when(state){
                        1 -> {
                            // The same Glide setup as the tablet variant, with a phone
                            // placeholder: RGB_565 decoding, and the request is started on
                            // LawApplication.instance.
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_phone_before_unit_video)
                                    .into(bottomView)
                            statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_circle_unlocked)
                            viewShadow.visibility = View.GONE
                        }
                        2 -> {
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_phone_after_unit_video)
                                    .into(bottomView)
                            statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_circle_finished)
                            viewShadow.visibility = View.GONE
                        }
                        0 -> {
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_phone_before_unit_video)
                                    .into(bottomView)
                            statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_circle_locked)
                            // Locked is again the only state that makes the shadow visible.
                            viewShadow.visibility = View.VISIBLE
                        }

                    }
                }
                // Type 1 on phones uses the default phone placeholder for every state, with circle
                // badges.
                1 -> {
                    when(state){
                        1 -> {
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_phone_default)
                                    .into(bottomView)
                            // Unlocked type 1 shows the progress_0 circle, as on tablets.
                            statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_circle_progress_0)
                            viewShadow.visibility = View.GONE
                        }
                        2 -> {
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_phone_default)
                                    .into(bottomView)
                            statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_circle_star_finished)
                            viewShadow.visibility = View.GONE
                        }
                        0 -> {
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_phone_default)
                                    .into(bottomView)
                            statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_circle_locked)
                            viewShadow.visibility = View.VISIBLE
                        }

                    }
                }
                // Types 7 and 9 give identical phone output and differ from type 8 only in the
                // finished badge.
                7, 9 -> {
                    when(state){
                        1 -> {
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_phone_default)
                                    .into(bottomView)
                            statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_polygon_unlocked)
                            viewShadow.visibility = View.GONE
                        }
                        2 -> {
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_phone_default)
                                    .into(bottomView)
                            // Finished types 7 and 9 use the star polygon badge.
                            statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_polygon_star_finished)
                            viewShadow.visibility = View.GONE
                        }
                        0 -> {
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_phone_default)
                                    .into(bottomView)
                            statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_polygon_locked)
                            viewShadow.visibility = View.VISIBLE
                        }

                    }
                }
                // Type 8 shares the unlocked and locked polygon badges with types 7 and 9.
                8 -> {
                    when (state){
                        1 -> {
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_phone_default)
                                    .into(bottomView)
                            statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_polygon_unlocked)
                            viewShadow.visibility = View.GONE
                        }
                        2 -> {
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_phone_default)
                                    .into(bottomView)
                            // The phone level_finished badge is what distinguishes finished type 8
                            // from types 7 and 9.
                            statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_polygon_level_finished)
                            viewShadow.visibility = View.GONE
                        }
                        0 -> {
                            Glide.with(LawApplication.instance)
                                    .load(bottomPicUrl)
                                    .format(DecodeFormat.PREFER_RGB_565)
                                    .placeholder(R.drawable.acc_lesson_list_icon_phone_default)
                                    .into(bottomView)
                            statusView.setImageResource(R.drawable.acc_lesson_list_phone_status_polygon_locked)
                            // Locked type 8 shows the shadow; all other unmatched combinations
                            // fall through the when and change nothing.
                            viewShadow.visibility = View.VISIBLE
                        }

                    }
                }
            }



        }

    }

}
