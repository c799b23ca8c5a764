/*
 * Clips an ImageView's drawing to a shape whose two top corners are rounded with radius num, while
 * the bottom corners stay square. The size cached in onLayout feeds the path built in onDraw, and
 * setRound changes the radius for later draws.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calmevex.stu.util.AppUtils;

public class RoundImageViewTop extends ImageView {
    float height, width;
    int num = 15;
    Context context;

    public RoundImageViewTop(Context context) {
        this(context, null);
        this.context = context;
        num = AppUtils.dpToPx(context, 6.0);
    }

    public RoundImageViewTop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        num = AppUtils.dpToPx(context, 6.0);
    }

    public RoundImageViewTop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Here the radius is the AppUtils.dpToPx value for 6.0. Each chained constructor sets it
        // again to that same value.
        num = AppUtils.dpToPx(context, 6.0);
        // API 18 以下改用软件层绘制
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Before the first layout, width and height are still 0, so this check fails and ImageView
        // draws unclipped.
        if (width > num && height > num) {
            Path path = new Path();
            path.moveTo(num, 0);
            path.lineTo(width - num, 0);
            path.quadTo(width, 0, width, num);
            // After the top-right curve, the path runs straight down the right side and across the
            // bottom, so only the top corners are rounded.
            path.lineTo(width, height);
            path.lineTo(0, height);
            path.lineTo(0, num);
            path.quadTo(0, 0, num, 0);
            canvas.clipPath(path);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        //得到控件的宽度和高度
        width = getWidth();
        height = getHeight();
    }

    public void setRound(int round) {
        num = AppUtils.dpToPx(context, round);
    }
}
