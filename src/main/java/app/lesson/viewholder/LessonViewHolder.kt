/*
 * Binds one lesson to a list row and handles its team-invite action. bindLesson fills the names,
 * cover and action label for SchLesson and StickLesson, then sets whether the action view is
 * activated from the lesson status resolved against the current time. The status view is bound
 * with a listener that calls the overridable onStatusChanged, so the activated state also follows
 * later status changes. canInvite and onInviteClick are protected helpers for subclasses; the
 * click reports analytics, then opens team info or shows a toast.
 */
package app.lesson.viewholder

import android.annotation.SuppressLint
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.TrackEventBuilder
import app.config.AppSettings
import app.lesson.status.LessonStatus2
import app.lesson.status.LessonStatusResolver
import app.lesson.team.LessonTeamController
import com.bumptech.glide.Glide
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

@SuppressLint("SetTextI18n")
open class LessonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
  val statusView: LessonStatusTextView = view.findViewById(R.id.tv_lesson_status)
  val coverView: ImageView = view.findViewById(R.id.iv_lesson_cover)
  val courseNameView: TextView = view.findViewById(R.id.tv_lesson_course_name)
  val enNameView: TextView = view.findViewById(R.id.tv_lesson_en_name)
  val cnNameView: TextView = view.findViewById(R.id.tv_lesson_cn_name)
  val actionView: TextView = view.findViewById(R.id.tv_lesson_action)

  /**
   * Forwards status updates from statusView to onStatusChanged, so subclasses can override the
   * reaction without replacing the view's listener.
   */
  private val statusListener = object : LessonStatusTextView.Listener {
    override fun onStatusChanged(status: LessonStatus2) {
      this@LessonViewHolder.onStatusChanged(status)
    }
  }

  /**
   * Applies the same rule bindLesson uses at bind time: only WAITING leaves the action inactive.
   */
  open fun onStatusChanged(status: LessonStatus2) {
    actionView.isActivated = status != LessonStatus2.WAITING
  }

  /**
   * True only for a SchLesson whose teamStatus equals IN_TEAM, with fewer than four members (a
   * null list counts as room), and whose resolved status is WAITING. For example, three members
   * while waiting gives true and four gives false. Other lesson types always give false.
   */
  protected fun canInvite(lesson: StuLessonAbstract): Boolean {
    if (lesson is SchLesson) {
      val status = LessonStatusResolver.resolveByStatus(lesson.classStartTime, LocalDateTime.now(), lesson.status)
      return lesson.teamStatus == TeamStatus.IN_TEAM.status &&
          (lesson.teamMembers == null || lesson.teamMembers!!.size < 4) &&
          status == LessonStatus2.WAITING
    }
    return false
  }

  protected fun onInviteClick(lesson: StuLessonAbstract) {
    // The analytics event is reported for every lesson type; only a SchLesson goes on to the team
    // flow.
    val trackBuilder = TrackEventBuilder.obtain()
    trackBuilder.setProject("\u5ba2\u6237\u7aef3.10.0")
    trackBuilder.setType(1)
    trackBuilder.setPageName("\u8bfe\u8868")
    trackBuilder.setClickName("\u7ec4\u961f\u4fe1\u606f")
    trackBuilder.setCourseDetailId(lesson.courseDetailId)
    trackBuilder.report()

    if (lesson is SchLesson) {
      val status = LessonStatusResolver.resolveByStatus(lesson.classStartTime, LocalDateTime.now(), lesson.status)
      val canInvite = canInvite(lesson)

      // The third argument is 1 when inviting is not allowed.
      StatEventTracker.reportTeamInfo(lesson.courseDetailLevel, lesson.id, if (canInvite) 0 else 1)

      val lessonTeamController = LessonTeamController.create(itemView.context,
          lesson.courseType, lesson.courseTagType, lesson.courseId, lesson.id,
          lesson.classStartTime, lesson.courseThumbnailsPhoto, lesson.courseDetailEnName)

      // Branch order decides the outcome. A WAITING lesson loads team info and allows invites only
      // if canInvite passed. A lesson that is not waiting but has two or more members loads team
      // info without invites. Anything else, such as a finished lesson with one member, only shows
      // a toast.
      when {
        status == LessonStatus2.WAITING -> {
          lessonTeamController.loadTeamInfo(canInvite)
        }
        lesson.teamMembers != null && lesson.teamMembers!!.size > 1 -> {
          lessonTeamController.loadTeamInfo(false)
        }
        else -> {
          ToastUtils.showDefaultToastSafely(itemView.context, "\u8bfe\u524d10\u5206\u949f\u4ee5\u524d\u624d\u80fd\u9080\u8bf7\u54e6\uff0c\u4e0b\u6b21\u65e9\u70b9\u6765\u5427\uff01")
        }
      }
    }
  }


  open fun bindLesson(lesson: StuLessonAbstract) {
    courseNameView.text = lesson.shortName

    if (lesson is SchLesson) {
      val context = itemView.context
      statusView.bind(lesson.classStartTime, lesson.status, statusListener)

      // A null or empty cover URL loads a bundled drawable instead, so each bind starts a new load
      // into coverView.
      if (!lesson.courseDetailCoverHPhoto.isNullOrEmpty()) {
        Glide.with(context)
            .load(Uri.parse(lesson.courseDetailCoverHPhoto))
            .into(coverView)
      } else {
        Glide.with(context)
            .load(Uri.parse("android.resource://" + context.packageName + "/" + R.drawable.bg_lessonlist_item_cover))
            .into(coverView)
      }

      enNameView.text = lesson.courseDetailEnName
      cnNameView.text = lesson.courseDetailCnName

      if (lesson.status == ClassSchStatus.FINISHED.status) {
        actionView.text = if (lesson.isHasClassAfter == 1) {
          "做作业"    //后续有课才展示
        } else {
          "课程详情"     //没有后续课
        }
      } else {
        actionView.text = "进教室"
      }
    }

    if (lesson is StickLesson) {
      actionView.text = "去学习"
    }

    // A lesson without a start time is always active. Otherwise only a SchLesson resolved as
    // WAITING is inactive, so a StickLesson stays active whatever its status.
    if (lesson.classStartTime != null) {
      val status = LessonStatusResolver.resolveByStatus(lesson.classStartTime, LocalDateTime.now(), lesson.status)
      actionView.isActivated = !(lesson is SchLesson && status == LessonStatus2.WAITING)
    } else {
      actionView.isActivated = true
    }

    // Runs after the names are set, so the debug id prefix is added to the English name set by
    // this bind.
    if (AppSettings.getInstance().isDebug && lesson is SchLesson) {
      enNameView.text = "${lesson.id} ${enNameView.text}"
    }
  }
}
