/*
 * Binds one lesson row. The status view is bound with the start time and status and calls back
 * when the status changes, which updates whether the action button is active. The action text and
 * state depend on the lesson type and on the status that LessonStatusResolver computes against the
 * current time. canInvite and joinClass are for subclasses: joinClass reports analytics, then
 * either opens the team view through LessonTeamController or shows a toast.
 */
package app.lesson.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.TrackEventBuilder
import app.lesson.status.LessonStatus2
import app.lesson.status.LessonStatusResolver
import app.lesson.team.LessonTeamController
import com.calmevex.stu.R
import com.calmevex.stu.data.models.StuLessonAbstract
import com.calmevex.stu.data.models.StuLessonAbstract.SchLesson
import com.calmevex.stu.data.models.StuLessonAbstract.StickLesson
import com.calmevex.stu.data.models.basicdatamapper.ClassSchStatus
import com.calmevex.stu.data.models.basicdatamapper.TeamStatus
import com.calmevex.stu.helpers.lessonstatus.widget.LessonStatusTextView
import com.calmevex.stu.util.StatEventTracker
import com.calmevex.stu.util.ToastUtils
import org.threeten.bp.LocalDateTime

open class LessonViewHolder2(view: View) : RecyclerView.ViewHolder(view) {

    val statusView: LessonStatusTextView = view.findViewById(R.id.tv_lesson_status)

    val actionView: TextView = view.findViewById(R.id.tv_lesson_action)

    /**
     * Routes status changes to the open onStatusChanged, so subclasses can override the reaction.
     */
    private val statusListener = object : LessonStatusTextView.Listener {
        override fun onStatusChanged(status: LessonStatus2) =
            this@LessonViewHolder2.onStatusChanged(status)
    }

    @SuppressLint("SetTextI18n")
    open fun bind(lesson: StuLessonAbstract) {
        statusView.bind(
            lesson.classStartTime,
            lesson.status,
            statusListener
        )
        if (lesson is SchLesson) {
            if (lesson.status == ClassSchStatus.FINISHED.status) {
                // Finished lessons show "do homework" when isHasClassAfter is 1, otherwise "course
                // details", and are always active.
                actionView.text = if (lesson.isHasClassAfter == 1) "做作业" else "课程详情"
                actionView.isActivated = true
            } else {
                actionView.text = "进教室"
                // A missing start time falls back to LocalDateTime.MIN, so the resolver always gets
                // a non-null time here.
                val startTime = lesson.classStartTime ?: LocalDateTime.MIN
                val status = LessonStatusResolver.resolveByStatus(
                    startTime,
                    LocalDateTime.now(),
                    lesson.status
                )
                // The button stays inactive only while the resolver reports WAITING.
                actionView.isActivated = status != LessonStatus2.WAITING
            }
        }
        // Stick lessons always offer "go study" as an active button.
        if (lesson is StickLesson) {
            actionView.text = "去学习"
            actionView.isActivated = true
        }
    }

    /**
     * Only the activation changes here; the text set in bind stays.
     */
    open fun onStatusChanged(status: LessonStatus2) {
        actionView.isActivated = status != LessonStatus2.WAITING
    }

    /**
     * True only for a SchLesson that is WAITING and in a team with fewer than 4 members. For
     * example, 3 members gives true and a null member list counts as 0.
     */
    protected fun canInvite(lesson: StuLessonAbstract): Boolean {
        if (lesson is SchLesson) {
            val startTime = lesson.classStartTime
            val status = LessonStatusResolver.resolveByStatus(
                startTime, LocalDateTime.now(), lesson.status
            )
            // The team still has room for more members
            val hasTeamRoom = lesson.teamStatus == TeamStatus.IN_TEAM.status &&
                    (lesson.teamMembers?.size ?: 0) < 4

            return hasTeamRoom && status == LessonStatus2.WAITING
        }
        return false
    }

    protected fun joinClass(lesson: StuLessonAbstract) {
        // The click is reported for every lesson type before any lesson-specific handling.
        val builder = TrackEventBuilder.obtain()
        builder.setProject("客户端3.10.0")
        builder.setType(1)
        builder.setPageName("课表")
        builder.setClickName("组队信息")
        builder.setCourseDetailId(lesson.courseDetailId)
        builder.report()
        if (lesson is SchLesson) {
            val status = LessonStatusResolver.resolveByStatus(
                lesson.classStartTime,
                LocalDateTime.now(),
                lesson.status
            )
            // reportTeamInfo receives 1 when this flag is false.
            val canInvite = canInvite(lesson)
            StatEventTracker.reportTeamInfo(
                lesson.courseDetailLevel, lesson.id, if (canInvite) 0 else 1
            )
            val teamCtrl = LessonTeamController.create(
                itemView.context,
                lesson.courseType,
                lesson.courseTagType,
                lesson.courseId,
                lesson.id,
                lesson.classStartTime,
                lesson.courseThumbnailsPhoto,
                lesson.courseDetailEnName
            )
            // While waiting, the team view opens with invites allowed as canInvite decides.
            if (status == LessonStatus2.WAITING) {
                teamCtrl.loadTeamInfo(canInvite)
            } else {
                val teamMembers = lesson.teamMembers
                // After the waiting phase, a team of 2 or more opens read-only. One member or none
                // shows a toast saying invites must be sent at least 10 minutes before class.
                if (teamMembers != null && teamMembers.size > 1) {
                    teamCtrl.loadTeamInfo(false)
                } else {
                    ToastUtils.showDefaultToastSafely(
                        itemView.context,
                        "课前10分钟以前才能邀请哦，下次早点来吧！"
                    )
                }
            }
        }
    }

}
