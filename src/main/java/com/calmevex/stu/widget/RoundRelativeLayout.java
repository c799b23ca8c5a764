/*
 * Clips a RelativeLayout's own drawing to a rectangle with all four corners rounded by radius num.
 * The radius comes from index 0 of WidgetStyleables.roundrelative, with a fallback in the shorter
 * constructors. onLayout caches the size that onDraw uses to build the clip path.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calmevex.stu.util.AppUtils;

import app.resources.ids.WidgetStyleables;

public class RoundRelativeLayout extends RelativeLayout {
    float height, width;
    int num = 0;
    Context context;

    public RoundRelativeLayout(Context context) {
        this(context, null);
        this.context = context;
        // Built from code, attrs is null, so the chain has already applied the 23.0 fallback; this
        // line sets it once more.
        num = AppUtils.dpToPx(context, 23.0);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        // Inflation from XML comes through here. A nonzero attribute radius is kept, while 0
        // (attribute absent or set to 0) falls back to the AppUtils.dpToPx value for 23.0.
        if (num == 0) {
            num = AppUtils.dpToPx(context, 23.0);
        }
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, WidgetStyleables.roundrelative, defStyleAttr, 0);
        // 索引 0：圆角半径
        num = (int) a.getDimension(0, 0);
        // Recycle
        a.recycle();
        this.context = context;
        // API 18 以下改用软件层绘制
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Both sizes must exceed the radius; before the first layout they are 0 and nothing is
        // clipped.
        if (width > num && height > num) {
            Path path = new Path();
            path.moveTo(num, 0);
            path.lineTo(width - num, 0);
            path.quadTo(width, 0, width, num);
            path.lineTo(width, height - num);
            path.quadTo(width, height, width - num, height);
            path.lineTo(num, height);
            path.quadTo(0, height, 0, height - num);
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
