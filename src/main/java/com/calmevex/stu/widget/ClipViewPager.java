/*
 * A ViewPager that inspects each touch-up to turn taps on neighbouring visible pages into page
 * changes. The choice rests on isSelf. When it is true, a touch-up only fires the OnClickBack
 * callback. When it is false, the touch-up is read as a swipe or a tap and isSelf goes back to
 * true. Every event is still passed on to ViewPager.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ClipViewPager extends ViewPager {

    public ClipViewPager(Context context) {
        super(context);
    }

    public ClipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set to false through setIsSelf before a gesture so that its touch-up is handled as page
     * selection. Each such touch-up resets it to true.
     */
    public boolean isSelf = true;
    public OnClickBack onClickBack;
    /**
     * View-relative coordinates of the last ACTION_DOWN, compared against the touch-up.
     */
    public float x_down;
    public float y_down;

    /**
     * Compares raw screen coordinates with each child's screen box. The inequalities are strict,
     * so edge pixels miss, and the first match in child order wins.
     */
    private View viewOfClickOnScreen(MotionEvent ev) {
        int childCount = getChildCount();// 子view的个数
        int[] location = new int[2];// 用于记录子view的坐标
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);// 根据索引取得子view
            child.getLocationOnScreen(location);// 得到该view在屏幕中的坐标
            int left = location[0];// 左上角的x
            int right = left + child.getWidth();// 右上角的x
            int top = location[1];// 左上角的y
            int bottom = top + child.getHeight();// 左下角的y
            float xInScreen = ev.getRawX();// 触点在屏幕中的x坐标
            float yInScreen = ev.getRawY();// 触点在屏幕中的y坐标
            // 判断触点是否在该view中
            if (xInScreen > left && xInScreen < right && yInScreen > top
                    && yInScreen < bottom) {
                return child;
            }
        }
        // 如果没有子view包含该触点，返回null
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            x_down = ev.getX();
            y_down = ev.getY();
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return super.dispatchTouchEvent(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (!isSelf) {
                int curIndex = getCurrentItem();
                isSelf = true;
                // 横向滑动
                if (Math.abs(ev.getX() - x_down) > 10.0
                        && Math.abs(ev.getX() - x_down) > Math.abs(ev.getY()
                        - y_down) + 100) {
                    // A swipe counts when dx > 10 and dx > dy + 100. For dx 150 and dy 30, 150 >
                    // 130, so the pager stays on its current item. A move with dx 50 and dy 30 is
                    // neither a swipe nor a tap, so nothing is done here.
                    setCurrentItem(curIndex);
                } else if (Math.abs(ev.getX() - x_down) < 10.0
                        && Math.abs(ev.getY() - y_down) < 10.0) {
                    // 如果是触屏，首先判断点在哪个view的范围，如果点在了该view的范围
                    // 则让改变量的index为该view的index,达到点击效果
                    View view = viewOfClickOnScreen(ev);
                    if (view != null) {
                        // Child order is not page order: pages lie a page width and margin apart.
                        int index = curIndex + Math.round((float) (view.getLeft() - getPaddingLeft()
                                - getScrollX()) / (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
                                + getPageMargin()));
                        if (this.getCurrentItem() != index) {
                            setCurrentItem(index);
                        }
                    } else {
                        setCurrentItem(curIndex);
                    }
                }
            } else {
                // onClickBack must be set before any touch-up arrives while isSelf is true, or
                // this call throws a NullPointerException.
                onClickBack.OnClickBack();
            }
        }
        // The touch-up still reaches ViewPager after any setCurrentItem above.
        return super.dispatchTouchEvent(ev);
    }

    public void setIsSelf(boolean flag) {
        isSelf = flag;
    }

    public void setOnClickBack(OnClickBack onClickBack) {
        this.onClickBack = onClickBack;
    }

    public interface OnClickBack {
        void OnClickBack();
    }

}
