/*
 * Wraps a click listener so the real click runs later, once. With a non-zero delay, onClick posts
 * the click on the view after that many milliseconds. With zero, onClick only marks the click as
 * pending, and performClick must be called later to run it.
 */
package com.calmevex.stu.widget.soundeffect.strategy

import android.view.View

class ClickDelayStrategy(view: View) : BaseFuncStrategy(view) {

    private var mDelayOnClickListener: DelayOnClickListener? = null

    fun createDelayClickListener(l: View.OnClickListener?, delayTime: Int): View.OnClickListener {
        mDelayOnClickListener = DelayOnClickListener(l, delayTime)
        return mDelayOnClickListener!!
    }

    /**
     * Reports true when no wrapper has been created yet.
     */
    fun hasHandleClickEvent() = mDelayOnClickListener?.hasHandleClickEvent() ?: true

    fun performClick(view: View?) {
        // Only the zero-delay case is forwarded, because a non-zero delay already posted its own
        // run in onClick.
        if (mDelayOnClickListener != null && (mDelayOnClickListener?.delayTime ?: 0) == 0) {
            mDelayOnClickListener?.performClick(view)
        }
    }

    class DelayOnClickListener(private val onClickListener: View.OnClickListener?, private val mDelayTime: Int) : View.OnClickListener {
        /**
         * False from a click until the wrapped listener runs, so a second performClick does
         * nothing.
         */
        private var mHandleClickEvent = true

        val delayTime: Int
            get() {
                return mDelayTime
            }

        fun hasHandleClickEvent() = mHandleClickEvent

        override fun onClick(v: View?) {
            mHandleClickEvent = false
            if (mDelayTime == 0) {
                return
            }
            v?.postDelayed({ performClick(v) }, mDelayTime.toLong())
        }

        fun performClick(view: View?) {
            if (!mHandleClickEvent) {
                mHandleClickEvent = true
                onClickListener?.onClick(view)
            }
        }
    }

}
