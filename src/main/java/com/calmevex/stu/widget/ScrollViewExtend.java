/*
 * A ScrollView that can cap its own height, lets horizontal drags pass through to its children,
 * and reports scroll changes together with overscroll clamping. The cap comes from a dimension
 * attribute read once in the constructor and is applied in onMeasure. onInterceptTouchEvent adds
 * up the distance a gesture travels on each axis and stops intercepting while the horizontal total
 * is larger. It also forwards ACTION_DOWN to an optional handler. The clamp flags from
 * onOverScrolled are kept in fields so that onScrollChanged can pass them to the listener.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import app.resources.ids.WidgetStyleables;

public class ScrollViewExtend extends ScrollView {

    /**
     * Maximum height in pixels; 0 turns the cap off and leaves measuring to ScrollView.
     */
    private int num = 0;

    private Context context;

    public ScrollViewExtend(Context context) {
        this(context, null);
        this.context = context;

    }

    public ScrollViewExtend(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        this.context = context;
    }

    public ScrollViewExtend(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, WidgetStyleables.maxheight_scrollview,
                defStyle, 0);
        // The float dimension is cut down to an int; a missing attribute defaults to 0, which
        // leaves the height uncapped.
        num = (int) a.getDimension(0, 0);
        a.recycle();

        this.context = context;
    }

    /**
     * The distances are reset on every ACTION_DOWN and then grow with each move for the rest of
     * the gesture.
     */
    private float xDistance, yDistance, xLast, yLast;
    private int clickX; //Touch X
    private int clickY; //Touch Y
    private int itemPos; //Touch item position
    /**
     * Receives only the ACTION_DOWN events that pass through onInterceptTouchEvent.
     */
    private TTListViewHandleEvent lvhe;

    private boolean clampedX;
    private boolean clampedY;

    public interface TTListViewHandleEvent {
        void handleTouchEvent(MotionEvent ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();

                if (lvhe != null) {
                    lvhe.handleTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                final float curX = ev.getX();
                final float curY = ev.getY();

                // Absolute steps are summed, so back-and-forth motion still counts. For example,
                // moves of (+10,+3) then (-10,+3) give x 20 and y 6, so the view does not
                // intercept.
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;

                // Returning false here skips super for this move. Later moves are still checked
                // against the growing totals.
                if (xDistance > yDistance) {
                    return false;
                }
        }

        // ACTION_DOWN, moves that are mostly vertical and all other actions go to ScrollView,
        // which decides whether to intercept.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if(num==0)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else {
            View child = getChildAt(0);
            // Needs a child whenever num is not 0. The child is measured with an unbounded height,
            // and the height is clipped, e.g. child 800 with num 500 gives 500.
            child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int height = Math.min(child.getMeasuredHeight(), num);
            // Under EXACTLY or AT_MOST the parent's size also limits the height, e.g. child 800,
            // cap 500, spec 400 gives 400.
            if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
                height = Math.min(height, View.MeasureSpec.getSize(heightMeasureSpec));
            }
            // The width comes from the child's measurement, not from the width spec.
            setMeasuredDimension(child.getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY,
                                  boolean clampedX, boolean clampedY) {
        // Kept so the onScrollChanged that follows can pass them to the listener.
        this.clampedX = clampedX;
        this.clampedY = clampedY;

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScollChangedListener != null) {
            // Passes the flags from the most recent onOverScrolled; before any overscroll call
            // both are false.
            onScollChangedListener.onScrollChanged(this, l, t, oldl, oldt, clampedX, clampedY);
        }
    }

    public interface OnScollChangedListener {
        void onScrollChanged(ScrollViewExtend v, int l, int t, int oldl, int oldt, boolean clampedX, boolean clampedY);
    }

    public void setLVHE(TTListViewHandleEvent lvhe) {
        this.lvhe = lvhe;
    }

    private OnScollChangedListener onScollChangedListener = null;
    public void setOnScollChangedListener(OnScollChangedListener listener) {
        onScollChangedListener = listener;
    }

}
