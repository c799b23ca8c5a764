/*
 * Scroll state passed to onUpOrCancelMotionEvent: stopped, up or down.
 */
package com.calmevex.stu.widget.observablescrollview;

public enum ScrollState {
    /**
     * 滚动状态
     **/
    STOP, UP, DOWN;
}
