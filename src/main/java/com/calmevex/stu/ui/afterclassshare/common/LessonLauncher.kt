/*
 * Chooses and starts the lesson screen for a course from its numeric course type. A non-empty
 * section list always wins and opens a section list screen that carries the list. Without
 * sections, only type 1 opens a work screen, picked by course type, sub type and detail level.
 * Unknown course types fall through to null, and then nothing starts.
 */
package com.calmevex.stu.ui.afterclassshare.common

import android.content.Intent
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.ui.lesson.lessonsections.NGKSectionActivity
import com.calmevex.stu.ui.lesson.lessonsections.SectionPage
import com.calmevex.stu.ui.lesson.lessonsections.SystemSectionActivity
import com.calmevex.stu.ui.lesson.ngk.NGKWorkActivity
import com.calmevex.stu.ui.lesson.ngk.NGKWorkLevel2Activity
import com.calmevex.stu.ui.lesson.phc.PhonicsWorkActivity
import com.calmevex.stu.ui.lesson.sph.SPHWorkActivity
import com.calmevex.stu.ui.lesson.xkb.XKBWorkActivity

class LessonLauncher {

    companion object {

        fun launch(
            context: BaseActivity,
            type: Int,
            list: ArrayList<SectionPage>?,
            courseType: Int,
            subType: Int,
            courseId: Long,
            courseDetailId: Long,
            classSchId: Long,
            courseDetailLevel: Int,
            workTemplate: Int,
            firstClass: Boolean
        ) {
            // Null and empty lists are treated alike and lead to the work-screen branch.
            if (list != null && !list.isEmpty()) {
                var intent: Intent? = null
                intent = when (courseType) {
                    0, 7 -> {
                        Intent(context, NGKSectionActivity::class.java)
                    }
                    5 -> {
                        Intent(context, SystemSectionActivity::class.java)
                    }
                    // Types 5 and 6 open the same screen and differ only in the courseType extra
                    // sent along.
                    6 -> {
                        Intent(context, SystemSectionActivity::class.java)
                    }
                    else -> {
                        null
                    }
                }

                if (intent != null) {
                    intent.putExtra("courseType", courseType)
                    intent.putExtra("courseDetailId", courseDetailId)
                    intent.putExtra("classSchId", classSchId)
                    // The list goes as a Serializable extra, since ArrayList has no more specific
                    // putExtra overload.
                    intent.putExtra("sectionList", list)
                    context.startActivity(intent)
                }
            } else {
                // Any type other than 1 with no sections returns without starting anything.
                if (type == 1) {
                    var intent: Intent? = null
                    intent = when (courseType) {
                        0, 7 -> {
                            // Example: courseType 7, subType 0 and courseDetailLevel 2 open
                            // NGKWorkLevel2Activity. The same values with level 1 open
                            // NGKWorkActivity, and any non-zero subType opens XKBWorkActivity.
                            if (subType == 0) {
                                if (courseDetailLevel == 2) {
                                    Intent(context, NGKWorkLevel2Activity::class.java)
                                } else {
                                    Intent(context, NGKWorkActivity::class.java)
                                }
                            } else {
                                Intent(context, XKBWorkActivity::class.java)
                            }
                        }
                        2 -> {
                            Intent(context, PhonicsWorkActivity::class.java)
                        }
                        4 -> {
                            Intent(context, SPHWorkActivity::class.java)
                        }
                        else -> {
                            null
                        }
                    }

                    if (intent != null) {
                        // The work screens get extra keys that the section screens do not, such as
                        // isFirstClass and courseDetailWorkTemplate, so the receiving screens must
                        // read these exact names.
                        intent.putExtra("classSchId", classSchId)
                        intent.putExtra("courseDetailLevel", courseDetailLevel)
                        intent.putExtra("courseType", courseType)
                        intent.putExtra("courseId", courseId)
                        intent.putExtra("isFirstClass", firstClass)
                        intent.putExtra("courseDetailId", courseDetailId)
                        intent.putExtra("courseDetailWorkTemplate", workTemplate)
                        context.startActivity(intent)
                    }
                }
            }
        }
    }
}
