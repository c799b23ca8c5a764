/*
 * Immutable flag for one exit request, passed through exitEvent.
 */
package com.calmevex.stu.ui.lesson.acc.detail

/**
 * 退出事件
 */
data class ExitEvent(val interruptExit: Boolean) {

    /**
     * The label reads isInterruptExit although the property is interruptExit.
     */
    override fun toString(): String {
        return "ExitEvent(isInterruptExit=$interruptExit)"
    }
}
