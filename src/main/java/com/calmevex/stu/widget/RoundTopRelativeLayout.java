/*
 * Clips a RelativeLayout's own drawing to a shape whose two top corners are rounded and whose
 * bottom corners are square. onLayout stores the size, onDraw builds the path from it and num, and
 * setRound changes num for later draws.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calmevex.stu.util.AppUtils;

public class RoundTopRelativeLayout extends RelativeLayout {
    float height, width;
    int num = 15;
    Context context;

    public RoundTopRelativeLayout(Context context) {
        this(context, null);
        this.context = context;
        num = AppUtils.dpToPx(context, 23.0);
    }

    public RoundTopRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        num = AppUtils.dpToPx(context, 23.0);
    }

    public RoundTopRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Every constructor ends with the radius at the AppUtils.dpToPx value for 23.0. The
        // shorter constructors chain here and then set the same value again.
        num = AppUtils.dpToPx(context, 23.0);
        // API 18 以下改用软件层绘制
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Before the first layout, width and height are 0, so this check fails and nothing is
        // clipped.
        if (width > num && height > num) {
            Path path = new Path();
            path.moveTo(num, 0);
            path.lineTo(width - num, 0);
            path.quadTo(width, 0, width, num);
            // Below the top-right curve, the sides and bottom are straight lines, leaving the
            // bottom corners square.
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
