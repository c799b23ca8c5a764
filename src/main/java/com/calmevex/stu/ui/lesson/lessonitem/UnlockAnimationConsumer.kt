/*
 * Marks one lesson in a unit for the unlock animation by setting lockAnimationStatus to 1 at
 * index, only when the response reports success.
 */
package com.calmevex.stu.ui.lesson.lessonitem

import com.calmevex.stu.bean.ACCLessonBean
import com.calmevex.stu.bean.BaseBean
import io.reactivex.functions.Consumer

class UnlockAnimationConsumer<T>(private val unit: ACCLessonBean.ACCUnitBean, private val index: Int) : Consumer<BaseBean> {
    override fun accept(t: BaseBean) {
        if (t.success) {
            unit.list[index].lockAnimationStatus = 1
        }
    }

}
