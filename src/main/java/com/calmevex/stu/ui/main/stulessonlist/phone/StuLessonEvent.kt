/*
 * Callbacks for taps on a lesson row and on its action view.
 */
package com.calmevex.stu.ui.main.stulessonlist.phone

interface StuLessonEvent {
    fun onItemClick(position: Int, holder: StuLessonViewHolderPhone)
    fun onTextClick(position: Int, holder: StuLessonViewHolderPhone)
}
