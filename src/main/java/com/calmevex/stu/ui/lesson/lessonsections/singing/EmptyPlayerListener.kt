/*
 * Implements SingingPlayFragment.AnimationListener with empty onStart and onEnd, so subclasses
 * override only the callbacks they need.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing

import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingPlayFragment

//Empty Listener
open class EmptyPlayerListener : SingingPlayFragment.AnimationListener {
    override fun onStart() {
    }

    override fun onEnd() {
    }
}
