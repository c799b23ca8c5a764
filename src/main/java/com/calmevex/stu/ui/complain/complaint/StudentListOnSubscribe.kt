/*
 * Emits the student list it was given as one value, so ComplainOptionsViewModel can start its Rx
 * chain from it.
 */
package com.calmevex.stu.ui.complain.complaint

import com.calmevex.stu.bean.WebSocketResultBean
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal class StudentListOnSubscribe(private val students: List<WebSocketResultBean.Student>) :
    SingleOnSubscribe<List<WebSocketResultBean.Student>> {
    override fun subscribe(it: SingleEmitter<List<WebSocketResultBean.Student>>) {
        // Emits a fresh mutable copy on each subscription.
        it.onSuccess(students.toMutableList())
    }

}
