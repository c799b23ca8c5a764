/*
 * Carries a course type and the schedule spans offered for booking.
 */
package com.calmevex.stu.ui.lesson.detail.viewmodel

import com.calmevex.stu.bean.SchedSpanListBean

data class AppointLessonParam(val courseType: Int, val date: List<SchedSpanListBean.SchedSpan>)
