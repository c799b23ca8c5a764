/*
 * Lays out children like a RelativeLayout but, when both weights are non-zero, sets its own width
 * exactly to the height it is offered times widthWeight / heightWeight. The weights come from the
 * QzsangScaleView styleable when the layout is inflated from XML, or from the weight constructor.
 * If either weight is zero, measuring falls back to plain RelativeLayout behaviour.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.resources.ids.WidgetStyleables;

public class HWRelativeLayout extends RelativeLayout {
    private float heightWeight = 0; //纵向权值
    private float widthWeight = 0; //横向权值

    public HWRelativeLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public HWRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HWRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void init(Context context, AttributeSet attrs, int defStyle) {
        if (attrs == null) {
            return;
        }

        // Index 1 is read as the width weight and index 0 as the height weight. Missing attributes
        // leave both at 0, which disables the ratio.
        final TypedArray array = context.obtainStyledAttributes(attrs, WidgetStyleables.QzsangScaleView,defStyle,0);
        widthWeight = array.getFloat(1, 0); //默认为0f
        heightWeight = array.getFloat(0, 0); //默认为0f
        array.recycle();
    }

    public HWRelativeLayout(Context context, float widthPer, float heightPer) {
        super(context);
        // Zeros are filled in so both weights end up non-zero: both zero gives 1:1, and a single
        // zero copies the other weight.
        if (widthPer == 0 && heightPer == 0) {
            widthPer = 1;
            heightPer = 1;
        }
        else if (widthPer == 0) {
            widthPer = heightPer;
        }
        else if (heightPer == 0) {
            heightPer = widthPer;
        }

        widthWeight = widthPer;
        heightWeight = heightPer;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (widthWeight != 0 && heightWeight != 0) {
            float widthSize = MeasureSpec.getSize(heightMeasureSpec);
            float per = widthWeight / heightWeight;
            // For an offered height of 300 and weights 4:3, the width spec becomes exactly 400,
            // and the height spec is passed through unchanged.
            int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(widthSize * per), MeasureSpec.EXACTLY);
            super.onMeasure(newHeightMeasureSpec, heightMeasureSpec);
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
