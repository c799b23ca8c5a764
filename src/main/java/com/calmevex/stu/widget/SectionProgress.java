/*
 * Draws its first child as a progress bar that is revealed from the left, with rounded ends and a
 * shadow drawable beneath it. onMeasure records the child's size, the offsets that center it and
 * the shadow height, until the child has been captured. draw() first draws the children through
 * super, then once captures the child into a bitmap used as a shader. On every frame it paints the
 * shadow and a rounded rectangle cut at finalRight * progress / 100. setProgress keeps values in
 * 10..100 and climbs toward the target in steps of 20 every 300 ms. targetProgress lets a newer
 * call cancel the steps still pending.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.calmevex.stu.R;

/**
 * 可阴影效果的如意门进度条
 */
public class SectionProgress extends FrameLayout {
    private final int DEFAULT_PROGRESS = 10;

    public SectionProgress(Context context) {
        this(context, null);
    }

    /**
     * The percentage actually drawn; setProgress keeps it between 10 and 100.
     */
    int progress = DEFAULT_PROGRESS;
    /**
     * The most recent value requested; delayed steps compare against it to see whether they are
     * stale.
     */
    private int targetProgress = DEFAULT_PROGRESS;
    private Bitmap bitmap;
    private Paint paint;
    private Drawable shadowDrawable;
    //矩形绘制区域
    private RectF rectF = new RectF();
    /**
     * transX and transY center the child inside this layout, and finalRight is the child's width,
     * the bar at 100%.
     */
    private int transY;
    private int transX;
    private float finalRight;

    public SectionProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        //阴影图片
        Bitmap shadowBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.section_shadow);
        shadowDrawable = new BitmapDrawable(context.getResources(), shadowBg);
        // Starts empty. onMeasure sets the bottom and draw sets the right edge each frame.
        shadowDrawable.setBounds(0, 0, 0, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        //通过获取传入的itemview, 生成bitmap
        if (finalRight > 0 && bitmap == null) {
            //生成一个跟child大小一样的bitmap
            bitmap = Bitmap.createBitmap((int) rectF.width(), (int) rectF.height(), Bitmap.Config.ARGB_8888);
            //将child的内容绘制到该bitmap上
            Canvas canvas1 = new Canvas(bitmap);
            // Requires a child at index 0 once it has a measured size.
            View child = getChildAt(0);
            child.draw(canvas1);
            //设置bitmap做为着色器
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(bitmapShader);
        }

        // Example: finalRight 600 and progress 35 give newRight 210, so both the shadow and the
        // bar are 210 px wide.
        if (bitmap != null) {
            //查询新的右边边界
            float newRight = finalRight * progress / 100;
            //绘制阴影
            Rect bounds = shadowDrawable.getBounds();
            shadowDrawable.setBounds(bounds.left, bounds.top, (int) newRight, bounds.bottom);
            canvas.save();
            //偏移阴影
            canvas.translate(transX, transY + (int) (rectF.height() / 2));
            shadowDrawable.draw(canvas);
            canvas.restore();

            //绘制前景
            rectF.set(rectF.left, rectF.top, newRight, rectF.bottom);
            canvas.save();
            canvas.translate(transX, transY);
            //计算圆角
            float cirCle = rectF.height() / 2;
            // A radius of half the height gives semicircular ends. With the CLAMP shader starting
            // at the origin, the bar shows the child's left part at full scale rather than a
            // squeezed copy.
            canvas.drawRoundRect(rectF, cirCle, cirCle, paint);
            canvas.restore();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取range view的高度
        View child = getChildAt(0);
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();

        // Once the bitmap exists these values are frozen, so later size changes of the child do
        // not update the bar.
        if (childWidth > 0 && childHeight > 0 && bitmap == null) {
            //设置绘制范围
            rectF.set(0, 0, childWidth, childHeight);
            finalRight = rectF.right;
            //计算x,y 坐标偏移
            transX = (getMeasuredWidth() - childWidth) / 2;
            transY = (getMeasuredHeight() - childHeight) / 2;

            //绘制阴影(阴影下移一半高度)
            Rect bounds = shadowDrawable.getBounds();
            //阴影略高于图片
            final float density = getContext().getResources().getDisplayMetrics().density;
            int addHeight = (int) (density * 4);
            // The shadow is drawn half the child's height lower, so with this bottom it ends 4 dp
            // below the child's bottom edge.
            shadowDrawable.setBounds(bounds.left, bounds.top, bounds.right, (childHeight / 2) + addHeight);
        }
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped, e.g. 0 becomes 10 and 150 becomes 100.
        if (progress < 10) progress = 10;
        if (progress > 100) progress = 100;
        targetProgress = progress;
        // Example: showing 10, setProgress(80) shows 30 and queues 80; after 300 ms it shows 50,
        // then 70, then 80. Decreases and rises of 20 or less apply at once.
        if (progress - this.progress > 20) {
            this.progress = this.progress + 20;
            final int finalProgress = progress;
            postDelayed(() -> setProgressUp(finalProgress), 300);
        } else {
            this.progress = progress;
        }
        // Posts the redraw rather than drawing now, and is also reached from the delayed step.
        postInvalidate();
    }

    private void setProgressUp(int progress) {
        // Drops a pending step when a newer target was set or progress already moved past it.
        if (progress != targetProgress || progress < this.progress) return;
        setProgress(progress);
    }
}
