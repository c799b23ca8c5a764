/*
 * One operation every strategy takes: being told the view's press state.
 */
package com.calmevex.stu.widget.soundeffect.strategy

interface IFuncStrategy {
    fun dispatchSetPressed(isPressed: Boolean)
}
