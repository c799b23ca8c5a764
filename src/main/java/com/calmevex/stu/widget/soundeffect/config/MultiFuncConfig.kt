/*
 * Integer codes for the feedback widgets: an animation length in milliseconds, bit flags choosing
 * which strategies to build, and scale choices.
 */
package com.calmevex.stu.widget.soundeffect.config

class MultiFuncConfig {

    companion object {
        const val ANIMATION_TIME = 200
    }

    class StrategyType {
        companion object {
            /**
             * As -1 has every bit set, NONE must be checked before testing flags, or it would
             * match all of them.
             */
            const val NONE = -1
            const val CLICK_EFFECT = 0x20
            const val SOUND_EFFECT = 0x10
            const val CLICK_DELAY = 0x40 // bit6
            const val IGNORE_STATE_SOUND_EFFECT = 1 shl 7 // bit7
        }
    }

    class ClickEffectType {
        companion object {
            const val NONE = -1
            const val SCALE_110 = 0
            const val SCALE_120 = 1
        }
    }
}
