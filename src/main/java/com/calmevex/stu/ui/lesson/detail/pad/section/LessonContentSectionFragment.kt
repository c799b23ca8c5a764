/*
 * Shows one lesson's content section on a tablet: the cover, the teacher's avatar and name, a
 * schedule status view, an action button, a team-up button, a schedule-list label, a tip line and
 * a cancel link. Values flow from the shared view model's LiveData into the views through
 * observers registered in onViewCreated. User taps flow back through view-model calls that
 * bindSection wires up. The base class calls bindSection once both a section and a view exist.
 * statusListener carries status changes from the status view into the action button and the
 * team-up button.
 */
package com.calmevex.stu.ui.lesson.detail.pad.section

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.ui.lesson.detail.model.LessonBasicInfo
import com.calmevex.stu.ui.lesson.detail.model.LessonIndexedTime
import com.calmevex.stu.ui.lesson.detail.model.LessonTimeRange
import com.calmevex.stu.ui.lesson.detail.pad.factory.LessonItem
import com.calmevex.stu.ui.lesson.detail.widget.LessonActionTextView
import com.calmevex.stu.ui.lesson.detail.widget.LessonSchStatusView
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.widget.RoundCornerImageView
import com.calmevex.stu.widget.soundeffect.MultiFunctionLinearLayout
import com.calmevex.stu.widget.soundeffect.MultiFunctionTextView
import app.lesson.status.LessonStatus2
import app.resources.ids.ResourceIds

class LessonContentSectionFragment : PadSectionFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The base class's onViewCreated may already call bindSection here, so click listeners are
        // in place before any observer below fires.
        super.onViewCreated(view, savedInstanceState)

        // Observers are tied to the view's lifecycle and are registered again for each new
        // view. viewModel must be set before onViewCreated, or no observer is ever registered.
        viewModel?.basicInfo?.observe(viewLifecycleOwner) { info ->
            if (view == null) return@observe
            // Re-runs every time basic info changes, so the images and the teacher name always
            // follow the latest value.
            dispatchLesson(info)
        }
        viewModel?.getClassTimeInfo()?.observe(viewLifecycleOwner) { status ->
            if (view == null) return@observe
            val lessonStatusView = requireView().findViewById<LessonSchStatusView>(ResourceIds.tv_lesson_status)
            val statusStr = status.status
            // A non-empty status string takes priority. The view is reset and then shows only that
            // text, disabled, and no countdown or time range is applied.
            if (!TextUtils.isEmpty(statusStr)) {
                lessonStatusView.reset()
                lessonStatusView.text = statusStr
                lessonStatusView.isEnabled = false
                return@observe
            }
            // The listener is attached again on this path because the string path above left the
            // view reset.
            lessonStatusView.setListener(statusListener)
            // The two type checks are independent. A status that is neither type only gets the
            // listener.
            if (status is LessonTimeRange) {
                lessonStatusView.setTimeRange(status.lessonStartTime, status.lessonEndTime)
            }
            if (status is LessonIndexedTime) {
                lessonStatusView.setCountDown(status.lessonStartTime, status.index)
            }
        }

        viewModel?.liveRoomStatus?.observe(viewLifecycleOwner) { teamConfig ->
            if (view == null) return@observe
            val tvTeamUp = requireView().findViewById<MultiFunctionTextView>(ResourceIds.tv_team_up)
            if (teamConfig.visible) {
                tvTeamUp.visibility = View.VISIBLE
                // statusListener also writes isActivated, so whichever fires last decides the
                // button's activated state.
                tvTeamUp.isActivated = teamConfig.enable
            } else {
                tvTeamUp.visibility = View.GONE
            }
        }

        viewModel?.lessonType?.observe(viewLifecycleOwner) { action ->
            if (view == null) return@observe
            requireView().findViewById<LessonActionTextView>(ResourceIds.tv_lesson_action)
                .setLessonAction(action)
        }

        viewModel?.replayStatus?.observe(viewLifecycleOwner) { status ->
            if (view == null) return@observe
            val tvLessonAction = requireView().findViewById<LessonActionTextView>(ResourceIds.tv_lesson_action)
            tvLessonAction.setReplayStatus(status)
        }

        viewModel?.scheduleTimes?.observe(viewLifecycleOwner) { scheduleTimes ->
            if (view == null) return@observe
            val tvLessonListLabel =
                requireView().findViewById<MultiFunctionTextView>(ResourceIds.tv_lesson_start_time_list)

            // A null or empty list hides the label. When the label is shown, its click listener is
            // replaced on each update.
            if (scheduleTimes == null || scheduleTimes.isEmpty()) {
                tvLessonListLabel.visibility = View.GONE
            } else {
                tvLessonListLabel.visibility = View.VISIBLE
                tvLessonListLabel.setDebouncedClick {
                    viewModel?.publishSchedule()
                }
            }
        }

        viewModel?.tipText?.observe(viewLifecycleOwner) { tip ->
            if (view == null) return@observe
            val tvLessonLiveExpireTime =
                requireView().findViewById<TextView>(ResourceIds.tv_lesson_live_expire_time)
            if (tip == null || tip.isEmpty()) {
                tvLessonLiveExpireTime.visibility = View.GONE
            } else {
                tvLessonLiveExpireTime.visibility = View.VISIBLE
                tvLessonLiveExpireTime.text = tip
            }
        }

        viewModel?.cancelEnabled?.observe(viewLifecycleOwner) { cancelEnabled ->
            if (view == null) return@observe
            val tvCancel = requireView().findViewById<TextView>(ResourceIds.tv_cancel)
            if (cancelEnabled) {
                // Of the 11 characters, offsets 7 to 11 (the last four) form the clickable part,
                // and the question-mark prefix stays plain.
                val prefix = SpannableString("有事不能上课？点我取消")
                prefix.setSpan(object : ClickableSpan() {
                    // The color is parsed once when the span is created, not on each redraw.
                    private val color = Color.parseColor("#00A0FF")
                    override fun onClick(widget: View) {
                        viewModel?.requestCancelAppoint()
                    }

                    // The superclass call keeps the default link drawing, such as the underline,
                    // while the text color is overridden.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = color
                    }
                }, 7, prefix.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                // Without LinkMovementMethod the TextView would not pass touches to the
                // ClickableSpan, and onClick would never run.
                tvCancel.movementMethod = LinkMovementMethod.getInstance()
                tvCancel.text = prefix
            }
            // When cancel is disabled, the text is left unchanged and only hidden.
            tvCancel.visibility = if (cancelEnabled) View.VISIBLE else View.GONE
        }
    }

    private fun dispatchLesson(basicInfo: LessonBasicInfo) {
        // This returns silently if the view has already been destroyed, for example when a late
        // emission arrives.
        val view = view ?: return
        val ctx = view.context

        // The placeholder drawable, for a lesson without a cover or a teacher without a portrait
        val fallbackUri = Uri.parse("android.resource://${ctx.packageName}/${R.drawable.ic_image_place_holder_hori_tablet}")

        // A null or empty cover string falls back to the bundled drawable. Any other string is
        // parsed as given.
        val coverUri = if (!basicInfo.lessonCover.isNullOrEmpty()) {
            Uri.parse(basicInfo.lessonCover)
        } else {
            fallbackUri
        }
        Glide.with(ctx).load(coverUri).centerCrop()
            .placeholder(R.drawable.ic_image_place_holder_hori_mobile)
            .into(view.findViewById<RoundCornerImageView>(ResourceIds.iv_lesson_cover))

        val teacherAvatarUri = if (!basicInfo.tchPortrait.isNullOrEmpty()) {
            Uri.parse(basicInfo.tchPortrait)
        } else {
            fallbackUri
        }

        // The avatar uses the same fallback and centre-crop as the cover, but the tablet
        // placeholder.
        Glide.with(ctx).load(teacherAvatarUri).centerCrop()
            .placeholder(R.drawable.ic_image_place_holder_hori_tablet).into(view.findViewById<RoundCornerImageView>(ResourceIds.iv_teacher_avatar))

        val tvName = view.findViewById<TextView>(ResourceIds.tv_teacher_name)
        // The name is shown with a fixed label prefix. A null name is interpolated as the text
        // "null".
        tvName.text = "授课老师：${basicInfo.tchEnName}"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.lesson_detail_lesson_content_section_fragment_pad, container, false
        )
    }

    override fun bindSection(section: LessonItem) {
        // This call needs a view; requireView throws otherwise. The formatter is assigned only
        // when the view model supplies one, so an existing formatter stays otherwise.
        viewModel?.getStatusFormatter()?.let { requireView().findViewById<LessonSchStatusView>(ResourceIds.tv_lesson_status).statusFormatter = it }
        // The listener is attached here so that status changes reach the action button before any
        // class-time info arrives.
        requireView().findViewById<LessonSchStatusView>(ResourceIds.tv_lesson_status)
            .setListener(statusListener)
        requireView().findViewById<MultiFunctionLinearLayout>(ResourceIds.container_teacher_info).setDebouncedClick {
            viewModel?.publishBasicInfo()
        }

        requireView().findViewById<LessonActionTextView>(ResourceIds.tv_lesson_action).setDebouncedClick {
            viewModel?.enterClassroom()
        }
        requireView().findViewById<MultiFunctionTextView>(ResourceIds.tv_team_up).setDebouncedClick {
            viewModel?.startTeamUp()
        }
    }

    /**
     * This is created with the fragment and shared by every status-view binding. It outlives
     * individual views, so it checks for a view first.
     */
    private val statusListener = object : LessonSchStatusView.StatusListener {
        override fun onStatusChanged(status: LessonStatus2) {
            if (view == null) return
            requireView().findViewById<LessonActionTextView>(ResourceIds.tv_lesson_action).setLessonStatus(
                status)
            val tvTeamUp = requireView().findViewById<MultiFunctionTextView>(ResourceIds.tv_team_up)
            // Team-up is activated only in the WAITING status and deactivated in every other
            // status.
            tvTeamUp.isActivated = status == LessonStatus2.WAITING
        }
    }
}
