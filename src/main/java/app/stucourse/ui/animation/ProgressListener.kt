package app.stucourse.ui.animation

/**
 * Click callback of StuCourseAdapter's course rows.
 */
fun interface ProgressListener {
    /**
     * Called with the adapter position of the clicked course row.
     */
    fun onCourseClick(position: Int)
}
