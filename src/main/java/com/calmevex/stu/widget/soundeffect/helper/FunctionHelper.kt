/*
 * Turns a bit mask of strategy flags into a map of strategies for one view, keyed by flag. Press
 * changes fan out to every strategy in the map. Click listeners are wrapped through the click
 * delay strategy when one exists. Activated and selected calls reach only the sound strategy. A
 * scale click effect gets the click delay strategy from the map, so it can fire the held click
 * once its release animation ends. The map is filled once in init, so the order of checks there
 * decides the delay used.
 */
package com.calmevex.stu.widget.soundeffect.helper

import android.view.View
import com.calmevex.stu.widget.soundeffect.config.MultiFuncConfig.ClickEffectType.Companion.SCALE_110
import com.calmevex.stu.widget.soundeffect.config.MultiFuncConfig.ClickEffectType.Companion.SCALE_120
import com.calmevex.stu.widget.soundeffect.config.MultiFuncConfig.StrategyType.Companion.CLICK_DELAY
import com.calmevex.stu.widget.soundeffect.config.MultiFuncConfig.StrategyType.Companion.CLICK_EFFECT
import com.calmevex.stu.widget.soundeffect.config.MultiFuncConfig.StrategyType.Companion.IGNORE_STATE_SOUND_EFFECT
import com.calmevex.stu.widget.soundeffect.config.MultiFuncConfig.StrategyType.Companion.NONE
import com.calmevex.stu.widget.soundeffect.config.MultiFuncConfig.StrategyType.Companion.SOUND_EFFECT
import com.calmevex.stu.widget.soundeffect.strategy.ClickDelayStrategy
import com.calmevex.stu.widget.soundeffect.strategy.IFuncStrategy
import com.calmevex.stu.widget.soundeffect.strategy.IgnoreStateSoundEffectStrategy
import com.calmevex.stu.widget.soundeffect.strategy.SoundEffectStrategy
import com.calmevex.stu.widget.soundeffect.strategy.clickeffect.ScaleClickEffect

class FunctionHelper private constructor(view: View, strategyType: Int, delayTime: Int, clickEffectType: Int) : IFuncStrategy {
    private val mFuncStrategyMap = HashMap<Int, IFuncStrategy>()
    private var mClickDelayTime = delayTime

    init {
        // Without this guard, -1 would match every flag and build every strategy.
        if (strategyType != NONE) {
            if (strategyType and SOUND_EFFECT == SOUND_EFFECT) {
                mFuncStrategyMap[SOUND_EFFECT] = SoundEffectStrategy(view)
            }
            if (strategyType and IGNORE_STATE_SOUND_EFFECT == IGNORE_STATE_SOUND_EFFECT) {
                mFuncStrategyMap[IGNORE_STATE_SOUND_EFFECT] = IgnoreStateSoundEffectStrategy(view)
            }
            // The click effect needs a click delay strategy too, so either flag adds one. A lone
            // CLICK_DELAY flag (0x40) leaves a 400 ms delay.
            if (strategyType and CLICK_EFFECT == CLICK_EFFECT || strategyType and CLICK_DELAY == CLICK_DELAY) {
                mFuncStrategyMap[CLICK_DELAY] = ClickDelayStrategy(view)
                if (strategyType and CLICK_DELAY == CLICK_DELAY) {
                    mClickDelayTime = 400
                }
            }
            if (strategyType and CLICK_EFFECT == CLICK_EFFECT) {
                // This overrides the 400 set above. For example, 0x30 (sound plus effect) gives 0,
                // so the click waits for the release animation. 0x60 (effect plus delay) uses the
                // caller's delayTime instead.
                mClickDelayTime = if (strategyType and CLICK_DELAY == CLICK_DELAY) delayTime else 0
                mFuncStrategyMap[CLICK_EFFECT] = when (clickEffectType) {
                    SCALE_110 -> ScaleClickEffect(view, 1.1f, mFuncStrategyMap[CLICK_DELAY])
                    SCALE_120 -> ScaleClickEffect(view, 1.2f, mFuncStrategyMap[CLICK_DELAY])
                    else -> ScaleClickEffect(view, 1.1f, mFuncStrategyMap[CLICK_DELAY])
                }
            }
        }
    }

    /**
     * With no click delay strategy, the caller's listener is returned unchanged. Each call makes
     * the strategy hold a new wrapper, replacing the old one.
     */
    fun createClickListener(listener: View.OnClickListener?): View.OnClickListener? {
        if (mFuncStrategyMap.containsKey(CLICK_DELAY)) {
            val strategy = mFuncStrategyMap[CLICK_DELAY] as? ClickDelayStrategy
            return strategy?.createDelayClickListener(listener, mClickDelayTime) ?: listener
        }
        return listener
    }

    /**
     * The map is a HashMap, so the order in which strategies get the press state is not defined.
     */
    override fun dispatchSetPressed(isPressed: Boolean) {
        mFuncStrategyMap.forEach { it.value.dispatchSetPressed(isPressed) }
    }

    fun setActivated(activity: Boolean) {
        if (mFuncStrategyMap.containsKey(SOUND_EFFECT)) {
            val strategy = mFuncStrategyMap[SOUND_EFFECT] as? SoundEffectStrategy
            strategy?.setActivated(activity)
        }
    }

    fun setSelected(selected: Boolean) {
        if (mFuncStrategyMap.containsKey(SOUND_EFFECT)) {
            val strategy = mFuncStrategyMap[SOUND_EFFECT] as? SoundEffectStrategy
            strategy?.setSelected(selected)
        }
    }

    companion object {
        fun init(view: View, strategyType: Int, delayTime: Int = 0, clickEffectType: Int): FunctionHelper {
            return FunctionHelper(view, strategyType, delayTime, clickEffectType)
        }
    }
}
