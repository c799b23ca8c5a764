/*
 * Clips an ImageView's drawing to a rectangle with all four corners rounded by quadratic curves of
 * radius num. onLayout stores the view's size, onDraw builds the clip path from that size and num
 * before ImageView draws, and setRound changes num for later draws.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calmevex.stu.util.AppUtils;

public class RoundImageView extends ImageView {
    float height, width;
    /**
     * Every constructor overwrites this with the AppUtils.dpToPx value for 3.0. The shorter
     * constructors chain into the three-argument one and then set the same value again.
     */
    int num = 15;
    Context context;

    public RoundImageView(Context context) {
        this(context, null);
        this.context = context;
        num = AppUtils.dpToPx(context, 3.0);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        num = AppUtils.dpToPx(context, 3.0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        num = AppUtils.dpToPx(context, 3.0);
        // API 18 以下改用软件层绘制
        if (Build.VERSION.SDK_INT < 18) {
            // Before API 18, clipPath is not supported on hardware-accelerated canvases.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The clip is skipped before the first layout, when both sizes are 0, and when a side is
        // not larger than the radius. Example: width 100, height 50, num 9 gives a top edge from
        // (9,0) to (91,0), then a curve through control point (100,0) to (100,9).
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
