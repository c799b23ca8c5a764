/*
 * Stacks two children vertically: the first at the top-left corner, and the second directly under
 * it, shifted by the left padding. It takes its own size straight from the measure specs and
 * measures both children. It then measures the first again so that its height is at most the
 * container height minus the second's, which keeps room for the second below.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TailLayout extends ViewGroup {

    private View first;
    private View second;

    public TailLayout(Context context){

        this(context, null);
    }

    public TailLayout(Context context, AttributeSet attrs){

        this(context, attrs, 0);
    }

    public TailLayout(Context context, AttributeSet attrs, int defStyleAttr){

        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Requires two children declared in the layout XML; these references are fixed once
        // inflation ends.
        first = getChildAt(0);
        second = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        //调整第一个孩子的位置
        first.layout(0,0, first.getMeasuredWidth(), first.getMeasuredHeight());

        //调整第二个孩子的位置
        second.layout(getPaddingLeft(), first.getMeasuredHeight(), getPaddingLeft() + second.getMeasuredWidth(), first.getMeasuredHeight() + second.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(specWidthSize, specHeightSize);

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // Example: a container 800 px high with a second child 200 px high gives the first at most
        // 600 px of height, with its width capped at its own earlier measured width.
        first.measure(MeasureSpec.makeMeasureSpec(first.getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getMeasuredHeight() - second.getMeasuredHeight(), MeasureSpec.AT_MOST));

        // 注意高度是布局容器的测量高度，减去第二个孩子的测量高度

    }

}
