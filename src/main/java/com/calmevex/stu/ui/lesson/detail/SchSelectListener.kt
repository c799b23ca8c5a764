/*
 * Callback that receives the zero-based index of the chosen row.
 */
package com.calmevex.stu.ui.lesson.detail

interface SchSelectListener {
    fun onSchSelected(schIndex: Int)
}
