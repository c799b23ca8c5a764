/*
 * Binds one lesson section row: it picks an icon URI from the section type, loads it with Glide,
 * and shows the title, lock state and award count. SectionAdapter calls bindSection for each
 * content row. SectionItemDecoration later reads currentSection to decide whether to draw a check
 * mark over the row's timeline circle.
 */
package com.calmevex.stu.ui.lesson.detail.phone.sections

import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.ui.lesson.detail.model.SectionStatus
import com.calmevex.stu.ui.lesson.detail.load.SectionType
import com.calmevex.stu.ui.lesson.detail.phone.factory.WrappedSection
import com.calmevex.stu.util.resourceToUriCopy

class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Set on each bind so SectionItemDecoration can check isFinished for this row, and stays null
     * until the first bind.
     */
    var currentSection: SectionStatus? = null
        private set
    /**
     * Icons keyed by section type code; Word is handled separately, and types absent here fall
     * back to mpIcon.
     */
    private val iconResIds = mapOf(
        SectionType.Video.code to R.drawable.ic_lesson_video,
        SectionType.PicBook.code to R.drawable.ic_lesson_picturebook,
        SectionType.Work.code to R.drawable.ic_lesson_homework,
    )

    private val container: FrameLayout = itemView.findViewById(R.id.fl_section_content)
    private val icon: ImageView = itemView.findViewById(R.id.iv_section_icon)
    private val label: TextView = itemView.findViewById(R.id.tv_section_label)
    private val moreIcon: ImageView = itemView.findViewById(R.id.iv_more)
    private val lockIcon: ImageView = itemView.findViewById(R.id.iv_lock)
    private val diamondCount: TextView = itemView.findViewById(R.id.tv_diamond_count)

    fun bindSection(section: WrappedSection) {
        currentSection = section.section
        currentSection?.let {
            // Stays Uri.EMPTY when the type is unmapped and mpIcon is null or empty, and that
            // empty URI is still handed to Glide.
            var iconUri = Uri.EMPTY

            if (it.section.type == SectionType.Word.code) {
                // Word sections get the first drawable only when courseType is 0 or 7 and tagType
                // is 0; for example, courseType 7 with tagType 1 gets the second.
                val isCourseOne = section.courseType == 0 || section.courseType == 7
                iconUri = (
                    if (isCourseOne && section.tagType == 0) {
                        R.drawable.ic_lesson_word_ngk
                    } else {
                        R.drawable.ic_lesson_word_xkb
                    }).resourceToUriCopy(
                    itemView.context
                )
            } else if (iconResIds.containsKey(it.section.type)) {
                // Only this branch catches failures, logging them and falling back to Uri.EMPTY.
                iconUri = try {
                    (iconResIds[it.section.type] ?: error("未知错误")).resourceToUriCopy(
                        itemView.context
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    Uri.EMPTY
                }
            } else if (!it.section.mpIcon.isNullOrEmpty()) {
                iconUri = Uri.parse(it.section.mpIcon)
            }

            Glide.with(itemView.context)
                .load(iconUri)
                .into(icon)

            label.text = it.section.title

            // Each visibility is set in both branches because the holder is recycled across rows
            // with different states.
            moreIcon.visibility = if (it.isLocked) View.GONE else View.VISIBLE
            lockIcon.visibility = if (it.isLocked) View.VISIBLE else View.GONE
            container.isActivated = !it.isLocked

            if (it.section.awardCnt > 0) {
                diamondCount.visibility = View.VISIBLE
                diamondCount.text = it.section.awardCnt.toString()
            } else {
                diamondCount.visibility = View.GONE
            }
        }
    }
}
