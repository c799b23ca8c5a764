/*
 * Carries a scheduled lesson and its sections for classroom navigation.
 */
package app.lessonlist

import com.calmevex.stu.data.models.LessonDetail
import com.calmevex.stu.data.models.StuLessonAbstract

data class NavClassRoomParam(val lesson: StuLessonAbstract.SchLesson, val sections: List<LessonDetail.Section>)
