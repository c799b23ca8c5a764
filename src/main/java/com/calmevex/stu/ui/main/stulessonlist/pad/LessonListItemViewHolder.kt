/*
 * Binds StickLesson items of the pad lesson list: it picks the name, subtitle, status text and
 * cover by the lesson's type, loads the cover with Glide and binds the status view. Any other
 * lesson kind leaves the views as they were, and status changes are ignored.
 */
package com.calmevex.stu.ui.main.stulessonlist.pad

import android.view.View
import androidx.core.net.toUri
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.data.models.StuLessonAbstract
import com.calmevex.stu.util.formatRelativeDateTime
import com.calmevex.stu.util.resourceToUriCopy
import app.lesson.status.LessonStatus2
import app.lesson.viewholder.LessonViewHolder

class LessonListItemViewHolder(
    view: View,
) : LessonViewHolder(view) {

    override fun onStatusChanged(status: LessonStatus2) {}

    override fun bindLesson(lesson: StuLessonAbstract) {
        if (lesson is StuLessonAbstract.StickLesson) {
            courseNameView.text = lesson.shortName
            val stickLesson: StuLessonAbstract.StickLesson = lesson
            // Each branch yields exactly four strings, destructured below as English name, Chinese
            // name, status text and cover; type 0 uses a bundled drawable as its cover, and
            // unknown types get empty strings.
            val texts: Array<String> = when (stickLesson.type) {
                0 -> arrayOf("Unit ${stickLesson.courseDetailUnit}", "Unit Video", "Unit Video已解锁", R.drawable.acc_lesson_list_icon_tablet_before_unit_video.resourceToUriCopy(itemView.context).toString())
                1 -> arrayOf(stickLesson.courseUnitCnTitle, lesson.courseDetailCnName, "${formatRelativeDateTime(lesson.classStartTime)} 开课", stickLesson.thumbnailsPhoto)
                2, 3 -> arrayOf(stickLesson.title, stickLesson.subTitle, "${stickLesson.subTitle}已解锁", stickLesson.incompletePcIcon)
                else -> arrayOf("", "", "", "")
            }
            val (enName, cnName, statusText, coverUrl) = texts
            enNameView.text = enName
            cnNameView.text = cnName
            // An empty cover falls back to an android.resource URI for the placeholder drawable.
            val coverURI = if (coverUrl.isNotEmpty()) coverUrl.toUri() else "android.resource://${itemView.context.packageName}/${R.drawable.ic_image_place_holder_hori_tablet}".toUri()
            Glide.with(itemView.context)
                .load(coverURI)
                .placeholder(R.drawable.ic_image_place_holder_hori_tablet)
                .into(coverView)
            actionView.text = "去学习"
            actionView.isActivated = true
            statusView.text = statusText
            // Only type 1 passes classStartTime to the status view.
            if (stickLesson.type != 1) {
                statusView.bind(null, lesson.status, null)
            } else {
                statusView.bind(lesson.classStartTime, lesson.status, null)
            }
            // Applied last, so for courseType 6, type 1 with isHasReplay 1 it replaces both the
            // start-time binding and the statusText set above.
            if (lesson.courseType == 6 && stickLesson.type == 1 && stickLesson.isHasReplay == 1) {
                statusView.bind(null, lesson.status, null)
                statusView.text = "单人AI课堂"
            }
        }
    }
}
