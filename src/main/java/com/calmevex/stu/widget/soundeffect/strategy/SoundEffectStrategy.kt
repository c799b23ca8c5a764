/*
 * Plays a tick sound on each press. Until setActivated or setSelected has been called once, every
 * press plays the valid sound. After that, a press plays the invalid sound while the view is
 * neither activated nor selected.
 */
package com.calmevex.stu.widget.soundeffect.strategy

import android.view.View
import com.calmevex.stu.util.SoundManager

class SoundEffectStrategy(view: View) : BaseFuncStrategy(view) {
    private var mContainsSelected = false
    private var mContainsActivated = false

    override fun dispatchSetPressed(isPressed: Boolean) {
        if (isPressed) {
            if (!mContainsActivated && !mContainsSelected) {
                SoundManager.playTicktackValid()
            } else {
                if (!view.isActivated && !view.isSelected) {
                    SoundManager.playTicktackInvalid()
                } else {
                    SoundManager.playTicktackValid()
                }
            }
        }
    }

    /**
     * Only records that activation is in use. The argument is not stored, and the flag is never
     * cleared.
     */
    fun setActivated(activity: Boolean) {
        mContainsActivated = true
    }

    fun setSelected(selected: Boolean) {
        mContainsSelected = true
    }
}
