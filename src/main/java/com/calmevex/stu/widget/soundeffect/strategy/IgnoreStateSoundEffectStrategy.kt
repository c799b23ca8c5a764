/*
 * Plays the valid tick sound on each press, whatever the view's state is. The setters only record
 * flags, which dispatchSetPressed does not read.
 */
package com.calmevex.stu.widget.soundeffect.strategy

import android.view.View
import com.calmevex.stu.util.SoundManager

class IgnoreStateSoundEffectStrategy(view: View) : BaseFuncStrategy(view) {
    private var mContainsSelected = false
    private var mContainsActivated = false
    private var mIgnoreState = false

    override fun dispatchSetPressed(isPressed: Boolean) {
        if (isPressed) {
            SoundManager.playTicktackValid()
        }
    }

    fun setActivated(activity: Boolean) {
        mContainsActivated = true
    }

    fun setSelected(selected: Boolean) {
        mContainsSelected = true
    }

    fun setIgnoreState(ignore: Boolean) {
        this.mIgnoreState = ignore
    }
}
