/*
 * Sorts units by ascending unit number; a null on either side makes compare return -1.
 */
package com.calmevex.stu.ui.lesson.acc.factory

import com.calmevex.stu.bean.ACCNewLessonBean

/**
 * 简洁的单元排列规则类
 */
object UnitOrderComparator : Comparator<ACCNewLessonBean> {

    override fun compare(first: ACCNewLessonBean?, second: ACCNewLessonBean?): Int {

        if (first == null || second == null) {
            return -1
        }
        return first.unit - second.unit
    }
}
