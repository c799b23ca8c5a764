/*
 * Base that stores the view and an optional linked strategy, and ignores press changes by default.
 */
package com.calmevex.stu.widget.soundeffect.strategy

import android.view.View

abstract class BaseFuncStrategy @JvmOverloads constructor(protected val view: View, protected val funcStrategy: IFuncStrategy? = null) : IFuncStrategy {
    override fun dispatchSetPressed(isPressed: Boolean) {}
}
