/*
 * Holds the views of one no-order lesson card and adapts the shared layout when the holder is
 * created. It inflates the lock stub, gives the dashed divider a CircleDashDivider background and
 * removes the teacher avatar.
 */
package com.calmevex.stu.ui.main.phone.coursetab

import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R
import com.calmevex.stu.widget.MultiShapeView
import com.calmevex.stu.widget.drawable.CircleDashDivider

class NoOrderLessonViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val coverView: MultiShapeView = view.findViewById(R.id.iv_lesson_cover)
    val titleView: TextView = view.findViewById(R.id.tv_lesson_course_name)
    val enNameView: TextView = view.findViewById(R.id.tv_lesson_en_name)
    val cnNameView: TextView = view.findViewById(R.id.tv_lesson_cn_name)
    init {
        val viewStubLock: ViewStub = view.findViewById(R.id.view_stub_lock)
        // A ViewStub can be inflated only once. This is safe because each holder is built around a
        // freshly inflated view.
        viewStubLock.inflate()

        val viewDashDivider: View = view.findViewById(R.id.view_dash_divider)
        viewDashDivider.background = CircleDashDivider(view.context)

        // 在代码中移除不需要显示的iv_teacher_avatar
        val ivTeacherAvatar: View = view.findViewById(R.id.iv_teacher_avatar)
        val parent = ivTeacherAvatar.parent
        // The removal is skipped when the avatar has no ViewGroup parent.
        if (parent != null && parent is ViewGroup) {
            parent.removeView(ivTeacherAvatar)
        }
    }
}
