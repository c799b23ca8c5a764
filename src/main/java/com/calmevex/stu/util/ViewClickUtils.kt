/*
 * Debounces clicks by storing each view's delay and its last accepted click time as view tags.
 * setDebouncedClick saves the delay and installs a listener that runs the block only when
 * checkClickInterval accepts the click; each accepted click records a new last-click time. A view
 * that never had a delay set reads -1 and accepts every click. ViewClickUtils exposes the same
 * call as a static method.
 */
package com.calmevex.stu.util

import android.view.View
import com.calmevex.stu.R

/**
 * 功能：
 *    1.listener方式多次触发控制；
 *    2.只需一行代码;
 *
 */

/**
 * 是否有效的点击
 *
 * @return true表示可以响应；false表示忽略；
 *
 */
fun View.isValidClick() = checkClickInterval(this) // 检查是否频繁点击

/**
 * 设置View可延时防抖多次触发
 *
 * @param delayMillseconds 毫秒0~N都可以，是否有效，内部会自动判断处理。
 * （0或者负数表示不开启，且能立即响应，默认500ms）
 * @receiver 当前view
 * @param block
 *
 */
fun <T : View> T.setDebouncedClick(delayMillseconds: Long = 500, block: (T) -> Unit) {

    // Must be set before the first click, or checkClickInterval sees the -1 default and never
    // blocks.
    setClickDelayTime(this, delayMillseconds)

    setOnClickListener(object : EmptyClickListener() {
        override fun onClick(v: View) {
            super.onClick(v)

            if (this@setDebouncedClick.isValidClick())
                block(this@setDebouncedClick)
        }

    })
}

/**
 * The same debounced click for callers that write ViewClickUtils.setDebouncedClick(view) { }.
 */
object ViewClickUtils {
    /**
     * A null view throws at the not-null assertion, so callers must pass a real view.
     */
    @JvmStatic
    fun <T : View> setDebouncedClick(view: T?, delayMillseconds: Long = 500, onClick: (T) -> Unit) =
        view!!.setDebouncedClick(delayMillseconds, onClick)
}

/** 每个view独立保存延时 */
private inline fun <T : View> setClickDelayTime(view: T, delayMillseconds: Long) =
    view.setTag(R.id.ViewClickDelayTimeKey, delayMillseconds)

/**
 * Defaults to the current time, but checkClickInterval passes the same time it measured.
 */
private inline fun <T : View> setLastClickTime(view: T, lastClickTime: Long = System.currentTimeMillis()) =
    view.setTag(R.id.ViewLastClickTimeKey, lastClickTime)

/** 默认-1ms，不限制 */
private inline fun <T : View> getClickDelayTime(view: T): Long =
    (if (view.getTag(R.id.ViewClickDelayTimeKey) != null) view.getTag(R.id.ViewClickDelayTimeKey) as Long else -1)

/** 默认0 */
private inline fun <T : View> getLastClickTime(view: T): Long =
    (if (view.getTag(R.id.ViewLastClickTimeKey) != null) view.getTag(R.id.ViewLastClickTimeKey) as Long else 0)

/**
 * 检查间隔
 *
 * @param T
 * @param view
 * @return true：表示避开了频繁的点击；反之otherwise.
 */
private fun <T : View> checkClickInterval(view: T): Boolean {

    val currentMillseconds = System.currentTimeMillis()
    val interval = (currentMillseconds - getLastClickTime(view))
    // With delay 500, a last click at 1000 and now at 1300, the interval 300 falls in 0..499 and
    // the click is ignored; at 1600 it is 600 and accepted. A delay of 0 or less makes the range
    // empty, so every click is accepted, and so is a negative interval.
    return if (interval in 0..(getClickDelayTime(view) - 1)) {
        false
    } else {
        // Only accepted clicks move the timer, so taps every 300 ms with a 500 ms delay fire on
        // every second tap.
        setLastClickTime(view, currentMillseconds) // update
        true
    }
}
