/*
 * A ViewPager whose height follows its first child and which records whether a touch gesture is in
 * progress. onMeasure measures that child with unlimited height, then measures the pager with
 * exactly that height. dispatchTouchEvent updates DownTouchFlag, which GetDownFlag returns, before
 * passing each event on.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class RunWrapContentHeightViewPager extends ViewPager {

    /**
     * Set true by a down or move and false by the next up. A cancel leaves it unchanged, and while
     * isScroll is false it keeps its last value.
     */
    private boolean DownTouchFlag = false;
    // 为 true 时记录按下状态，默认 true
    private boolean isScroll = true;

    public RunWrapContentHeightViewPager(Context context) {
        super(context);
    }

    public RunWrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean GetDownFlag() {
        return DownTouchFlag;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isScroll) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    DownTouchFlag = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    DownTouchFlag = true;
                    break;
                case MotionEvent.ACTION_UP:
                    DownTouchFlag = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
        }
        // The flag is only recorded; the event reaches ViewPager unchanged.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // The child gets the pager's width spec and an UNSPECIFIED height, so it reports its
            // full content height. getChildAt(0) is the first child, not necessarily the page on
            // screen.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = child.getMeasuredHeight();
            if( height <= 0 ) {
                height = 0;
            }
        }
        // With no children, height stays 0 and the pager is measured at exactly 0 height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置是否记录按下状态
     */
    public void setScroll(boolean isScroll) {
        this.isScroll = isScroll;
    }

}
