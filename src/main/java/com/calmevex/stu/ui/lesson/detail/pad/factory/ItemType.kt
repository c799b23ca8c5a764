/*
 * Kinds of lesson list row: grouped sections, class content, one section.
 */
package com.calmevex.stu.ui.lesson.detail.pad.factory

enum class ItemType {
    MULTI, LESSON_CONTENT, SINGLE
}
