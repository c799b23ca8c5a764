package com.calmevex.stu.ui.complain.complaint

import com.calmevex.stu.bean.WebSocketResultBean
import h.a.a0
import h.a.c0

internal class StudentListOnSubscribe(private val students: List<WebSocketResultBean.Student>) :
    c0<List<WebSocketResultBean.Student>> {
    override fun a(it: a0<List<WebSocketResultBean.Student>>) {
        // Emits a copy, so later changes in the chain leave the caller's list untouched.
        it.onSuccess(students.toMutableList())
    }

}
