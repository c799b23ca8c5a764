/*
 * An image view that applies the same width-to-height ratio as the other weighted views and also
 * clips its image to a rectangle with curved corners. onLayout stores the laid-out size in width
 * and height. onDraw reads them to build a clip path before AppCompatImageView draws, so the
 * corners follow the latest layout. The corner size is recomputed as 6 dp in pixels on each draw.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.util.AppUtils;

import app.resources.ids.WidgetStyleables;

/**
 * 圆角imageview
 */
public class WHRoundImageView extends AppCompatImageView {
    private float widthWeight;
    private float heightWeight;
    /**
     * Stored by onLayout; until the first layout they stay 0, so onDraw skips clipping.
     */
    float width;
    float height;
    Context context;

    public WHRoundImageView(Context context) {
        super(context);
        widthWeight = 0;
        heightWeight = 0;
        init(context, null, 0);
    }

    /**
     * Zero weights are filled from each other (1:1 when both are zero), so this constructor always
     * enables the ratio, with the height coming from onMeasure.
     */
    public WHRoundImageView(Context context, float widthWeight, float heightWeight) {
        super(context);
        if (widthWeight == 0 && heightWeight == 0) {
            widthWeight = 1;
            heightWeight = 1;
        } else if (widthWeight == 0) {
            widthWeight = heightWeight;
        } else if (heightWeight == 0) {
            heightWeight = widthWeight;
        }
        this.widthWeight = widthWeight;
        this.heightWeight = heightWeight;
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public WHRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        widthWeight = 0;
        heightWeight = 0;
        init(context, attrs, 0);
    }

    public WHRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        widthWeight = 0;
        heightWeight = 0;
        init(context, attrs, defStyle);
    }

    /**
     * Index 1 goes to widthWeight and index 0 to heightWeight, both defaulting to 0; no attrs
     * leaves the ratio off.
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
     * With both weights set, the height becomes exactly width * heightWeight / widthWeight;
     * otherwise normal measuring applies.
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

    /**
     * Corner size in pixels; onDraw overwrites the initial 18 with 6 dp before using it.
     */
    int num = 18;

    /**
     * Clipping is skipped unless both sides exceed num, since the corner curves would otherwise
     * overlap. Each edge runs from num past one corner to num before the next. Each quadTo uses
     * the corner point as its control point, giving a smooth curve and not an exact circular arc.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //在这里我们将图像的4个角切掉
        //实现方法就是新建一个和图像等宽高的圆角矩形，取交集获得需要的区域
        num = AppUtils.dpToPx(LawApplication.getAppContext(), 6.0);
        if (width > num && height > num) {
            //获得圆角矩形区域
            Path path = new Path();

            //思路：从左上角开始
            //获得左上角点
            path.moveTo(num, 0);
            //获得右上角点
            path.lineTo(width - num, 0);
            path.quadTo(width, 0, width, num);
            //获得右下角点
            path.lineTo(width, height - num);
            //获得圆角区域
            path.quadTo(width, height, width - num, height);

            path.lineTo(num, height);
            path.quadTo(0, height, 0, height - num);
            path.lineTo(0, num);
            path.quadTo(0, 0, num, 0);
            // Must come before super.onDraw so that the image is painted only inside the path.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    /**
     * Caches the size as floats for the path coordinates used in the next onDraw.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }
}
