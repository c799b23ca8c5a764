/*
 * Lesson states with codes starting at 1, with no 0.
 */
package com.calmevex.stu.data.models.basicdatamapper

enum class LessonStatus(val status: Int) {
    IN_CLASS(1),
    FINISHED_CLASS(2),
    MISSED_CLASS(3)
}
