/*
 * A CardView whose height can be bound to a ratio of its width. Weights come from the code-only
 * constructor, which forces both to nonzero values, or from styled attributes read in init.
 * onMeasure swaps in an exact height computed from the width only when both weights are nonzero;
 * otherwise CardView measures normally.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import app.resources.ids.WidgetStyleables;

/*

设置宽高比
 */
public class WebCardView extends CardView {
    /**
     * Default 0 on both means the card keeps its normal height.
     */
    private float widthWeight;
    private float heightWeight;

    public WebCardView(Context context) {
        super(context);
        widthWeight = 0;
        heightWeight = 0;
        init(context, null, 0);
    }

    /**
     * A missing weight copies the other, and both missing gives 1:1; params use MATCH_PARENT width
     * and a 0 height that onMeasure overrides.
     */
    public WebCardView(Context context, float widthWeight, float heightWeight) {
        super(context);
        if(widthWeight==0 &&heightWeight==0){
            widthWeight=1;
            heightWeight=1;
        }else if(widthWeight ==0){
            widthWeight=heightWeight;
        }else if(heightWeight==0){
            heightWeight=widthWeight;
        }
        this.widthWeight = widthWeight;
        this.heightWeight = heightWeight;
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public WebCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        widthWeight = 0;
        heightWeight = 0;
        init(context, attrs, 0);
    }

    public WebCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        widthWeight = 0;
        heightWeight = 0;
        init(context, attrs, defStyle);
    }

    /**
     * Without attrs the weights stay 0. Index 1 feeds widthWeight and index 0 feeds heightWeight,
     * defaulting to 0.
     */
    public void init(Context context, AttributeSet attrs, int defStyle) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, WidgetStyleables.QzsangScaleView, defStyle, 0);
        widthWeight = typedArray.getFloat(1, 0);
        heightWeight = typedArray.getFloat(0, 0);
        typedArray.recycle();
    }

    /**
     * Example: weights 2 and 1 and a 600 px width give an EXACTLY height of 300; the cast to int
     * drops any fraction.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (widthWeight != 0 && heightWeight != 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width * (heightWeight / widthWeight));
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
