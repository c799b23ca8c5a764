/*
 * Holds the views of the recommended-course row at the top of the pad lesson list and returns
 * them, so the adapter can show or hide the info block, set the course name and attach the
 * appointment click.
 */
package com.calmevex.stu.ui.main.stulessonlist.pad

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R

class CourseInfoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val courseInfoLayout: ConstraintLayout = view.findViewById(R.id.cl_course_info)
    private val courseNameView: TextView = view.findViewById(R.id.tv_course_name)
    private val appointmentView: TextView = view.findViewById(R.id.tv_appointment)

    init {
        // Set once when the holder is created, so any activated-state styling on the appointment
        // label stays on while the holder is reused.
        appointmentView.isActivated = true
    }

    fun getCourseInfoLayout(): ConstraintLayout {
        return courseInfoLayout
    }

    fun getAppointmentView(): TextView {
        return appointmentView
    }

    fun getCourseNameView(): TextView {
        return courseNameView
    }
}
