/*
 * Lets the presenter reach the screen's lifecycle and context, and close it through onBack.
 */
package com.calmevex.stu.ui.lesson.ngk.timechange.common

import app.base.binding.ContextLifecycleOwner

interface NGKTimeChangeView : ContextLifecycleOwner {
    fun onBack()
}
