/*
 * Draws a circular progress indicator in one of four looks, picked by style, and can animate it
 * over a given number of seconds. start sets the duration and attaches the update listener, which
 * stores the animated fraction in mValue and invalidates the view. onDraw then sends the canvas to
 * style1 to style4, and style1 and style4 turn mValue into an arc sweep. Styles 1 to 3 share the
 * bitmap field, so setStyle clears it whenever the style changes. setLayout sizes and centres the
 * view around a point, scaled from a root height, for styles 1 to 3.
 */
package com.calmevex.stu.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.calmevex.stu.R;
import com.calmevex.stu.util.AppUtils;

public class EvaluateProgressView extends View {

    private Bitmap bitmap;
    private Bitmap bitmap2;
    private Bitmap mMicBmp;
    private Context mContext;
    private Paint mPaint;
    private float mValue;
    private ValueAnimator mAnimator;
    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener;
    private int mMaxProgress = 100;
    private int mProgress = 0;
    private int mCircleLineStrokeWidth = 10;
    private int padding = 0;
    private int style = 1;
    private RectF mRectF;
    private RectF mMicRectF;

    private int foregroundColor = 0xFF1E6EAF;
    private int backgroundColor = 0xFF92CDF9;
    private int micColor = backgroundColor;

    /**
     * Parses a "r-g-b" string of decimal parts, so "255-128-0" gives Color.rgb(255, 128, 0). Null
     * input, fewer than three parts or a non-number part all return -1, which as an ARGB int is
     * opaque white.
     */
    private int getColor(String backgroundColor) {
        int color = -1;
        try {
            if (backgroundColor != null) {
                String[] split = backgroundColor.split("-");
                color = Color.rgb(Integer.parseInt(split[0]),
                        Integer.parseInt(split[1]),
                        Integer.parseInt(split[2]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    public EvaluateProgressView(Context context) {
        super(context);
        init(context);
    }

    public EvaluateProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EvaluateProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called by every constructor before any draw, so the paint and rects used in onDraw exist. If
     * either dp conversion throws, the field defaults stay: a 10 px stroke and no padding.
     */
    private void init(Context context) {
        mContext = context;
        mRectF = new RectF();
        mMicRectF = new RectF();
        mPaint = new Paint();
        try {
            mCircleLineStrokeWidth = AppUtils.dpToPx(context, 9.0);
            padding = AppUtils.dpToPx(context, 12.0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //动画部分
        mAnimator = new ValueAnimator();
        mAnimator = mAnimator.ofFloat(0, 1);//修改0-1，可控制角度
        mAnimator.setInterpolator(new LinearInterpolator());//设置为线性动画
        // Each animation frame stores the current fraction (0 to 1, linear) in mValue and requests
        // a redraw. This is the only place mValue changes.
        mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mValue = (float) (animation.getAnimatedValue());
                invalidate();
            }
        };
    }

    /**
     * The listener is added here and removed in stopAnimation, so updates reach the view only
     * between the two calls.
     */
    private void startAnimation() {
        if (mAnimator != null) {
            mAnimator.addUpdateListener(mAnimatorUpdateListener);
            mAnimator.start();
        }
    }


    /**
     * Zeroes the sizes and drops the paint, rect, context and both shared bitmaps. onDraw uses
     * mPaint and mRectF, so this belongs after the view has stopped drawing.
     */
    public void destory() {
        mMaxProgress = 0;
        mProgress = 0;
        mCircleLineStrokeWidth = 0;
        padding = 0;
        mRectF = null;
        mPaint = null;
        mContext = null;
        bitmap = null;
        bitmap2 = null;
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the animation when the view leaves the window, so no frame calls invalidate on a
        // detached view.
        stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Style 5 is drawn as 4 and style 0 as 1. Any other value outside 1 to 4 draws nothing.
        if (style == 5) {
            style = 4;
        }
        if (style == 0) {
            style = 1;
        }
        canvas.save();
        if (style == 1) {
            //默认style
            style1(canvas);
        } else if (style == 2) {
            style2(canvas);
        } else if (style == 3) {
            style3(canvas);
        } else if (style == 4) {
            style4(canvas);
        }
        canvas.restore();
    }

    /**
     * Grey full ring, then a rounded blue arc, then the icon inset by one stroke width. The
     * drawing uses the largest square that fits, anchored at the top-left corner.
     */
    private void style1(Canvas canvas) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int width = 0;
        int height = 0;
        if (viewWidth == viewHeight) {
            width = viewWidth;
            height = viewHeight;
        } else {//否则，取最小的值
            width = Math.min(viewWidth, viewHeight);
            height = width;
        }
        // The progress comes from the animation, not from setProgress. With mMaxProgress 100 and
        // mValue 0.25, mProgress becomes 25.
        mProgress = (int) (mMaxProgress * mValue);
        mPaint.setAntiAlias(true);// 消除锯齿
        mPaint.setColor(0xFFEAEAEA);
        canvas.drawColor(Color.TRANSPARENT);
        mPaint.setStrokeWidth(mCircleLineStrokeWidth); // 线宽
        mPaint.setStyle(Paint.Style.STROKE);
        // Insetting by half the stroke keeps the whole stroke inside the square, since a stroke is
        // centred on the oval's edge.
        mRectF.left = mCircleLineStrokeWidth / 2f;
        mRectF.top = mCircleLineStrokeWidth / 2f;
        mRectF.right = width - mCircleLineStrokeWidth / 2f;
        mRectF.bottom = height - mCircleLineStrokeWidth / 2f;
        canvas.drawArc(mRectF, -90f, 360f, false, mPaint);
        mPaint.setColor(0xFF79B7EC);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // 根据进度画圆弧
        canvas.drawArc(mRectF, -90f, -((float) mProgress / (float) mMaxProgress) * 360f, false, mPaint);
        // bitmap is shared by styles 1 to 3 and loaded only when null. It holds the drawable of
        // the current style until setStyle changes the style or destory clears it. The cast needs
        // a bitmap resource.
        if (bitmap == null) {
            bitmap = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.ac_classroom_voice_icon)).getBitmap();
        }

        Rect rect = new Rect(mCircleLineStrokeWidth, mCircleLineStrokeWidth, width - mCircleLineStrokeWidth, height - mCircleLineStrokeWidth);
        canvas.drawBitmap(bitmap, null, rect, mPaint);
    }

    /**
     * Background and icon bitmaps fill the square, then a ring is drawn inset by padding. Unlike
     * styles 1 and 4, the arc uses mProgress as setProgress left it, because mValue is not read
     * here.
     */
    private void style2(Canvas canvas) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int width = 0;
        int height = 0;
        if (viewWidth == viewHeight) {
            width = viewWidth;
            height = viewHeight;
        } else {//否则，取最小的值
            width = Math.min(viewWidth, viewHeight);
            height = width;
        }
        // Each bitmap loads once per style. setStyle nulls both when the style changes, so the
        // drawables for this style replace those of another.
        if (bitmap == null) {
            bitmap = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.ac_classroom_voice_icon_2_bg)).getBitmap();
        }
        if (bitmap2 == null) {
            bitmap2 = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.ac_classroom_voice_icon_2)).getBitmap();
        }
        Rect rect = new Rect(0, 0, width, height);
        canvas.drawBitmap(bitmap, null, rect, mPaint);
        canvas.drawBitmap(bitmap2, null, rect, mPaint);
        mPaint.setAntiAlias(true);// 消除锯齿
        mPaint.setColor(0xFFF1F1F1);
        canvas.drawColor(Color.TRANSPARENT);
        mPaint.setStrokeWidth(mCircleLineStrokeWidth); // 线宽
        mPaint.setStyle(Paint.Style.STROKE);
        mRectF.left = mCircleLineStrokeWidth / 2f + padding;
        mRectF.top = mCircleLineStrokeWidth / 2f + padding;
        mRectF.right = width - mCircleLineStrokeWidth / 2f - padding;
        mRectF.bottom = height - mCircleLineStrokeWidth / 2f - padding;
        canvas.drawArc(mRectF, -90f, 360f, false, mPaint);
        mPaint.setColor(0xFFFEDD13); // 进度条颜色
        // 根据进度画圆弧
        canvas.drawArc(mRectF, -90f, -((float) mProgress / (float) mMaxProgress) * 360f, false, mPaint);
    }

    /**
     * Only the bitmap is drawn, scaled to the square, with no ring or progress arc.
     */
    private void style3(Canvas canvas) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int width;
        int height;
        if (viewWidth == viewHeight) {
            width = viewWidth;
            height = viewHeight;
        } else {//否则，取最小的值
            width = Math.min(viewWidth, viewHeight);
            height = width;
        }
        if (bitmap == null) {
            bitmap = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.ac_classroom_voice_icon_3)).getBitmap();
        }
        Rect rect = new Rect(0, 0, width, height);
        canvas.drawBitmap(bitmap, null, rect, mPaint);
    }

    // 麦克风圆底、图标与进度环
    private void style4(Canvas canvas) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int width = 0;
        int height = 0;
        if (viewWidth == viewHeight) {
            width = viewWidth;
            height = viewHeight;
        } else {//否则，取最小的值
            width = Math.min(viewWidth, viewHeight);
            height = width;
        }
        // The stroke scales with the view size, which overrides any width set by init or
        // setLayout. A width of 78 px gives 9 px and 156 px gives 18.
        mCircleLineStrokeWidth = (int) (width * 9f / 78f);
        mProgress = (int) (mMaxProgress * mValue);
        mPaint.setAntiAlias(true);// 消除锯齿
        mPaint.setColor(0xFFCBFFFD);
        canvas.drawColor(Color.TRANSPARENT);
        mPaint.setStrokeWidth(mCircleLineStrokeWidth); // 线宽
        mPaint.setStyle(Paint.Style.STROKE);
        mRectF.left = mCircleLineStrokeWidth / 2f;
        mRectF.top = mCircleLineStrokeWidth / 2f;
        mRectF.right = width - mCircleLineStrokeWidth / 2f;
        mRectF.bottom = height - mCircleLineStrokeWidth / 2f;

        // The mic disc is inset by a full stroke width, so it sits inside the ring, which is inset
        // by only half.
        mMicRectF.left = mCircleLineStrokeWidth;
        mMicRectF.right = width - mCircleLineStrokeWidth;
        mMicRectF.top = mCircleLineStrokeWidth;
        mMicRectF.bottom = height - mCircleLineStrokeWidth;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(this.micColor);
        canvas.drawOval(mMicRectF, mPaint);

        // mMicBmp is used only by this style and setStyle does not clear it, so it loads once for
        // the life of the view.
        if (mMicBmp == null) {
            mMicBmp = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.icon_evaluate_mic)).getBitmap();
        }
        canvas.drawBitmap(mMicBmp, null, mMicRectF, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(this.backgroundColor);
        canvas.drawArc(mRectF, -90f, 360f, false, mPaint);

        // The progress arc is drawn last so it lies over the background ring, in foregroundColor.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // 根据进度画圆弧
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(this.foregroundColor);
        canvas.drawArc(mRectF, -90f, -((float) mProgress / (float) mMaxProgress) * 360f, false, mPaint);
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
    }

    /**
     * Only style2 shows this value as given. style1 and style4 overwrite mProgress from the
     * animation on each draw.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * showTime is in seconds. For example, 3 gives a 3000 ms animation from 0 to 1.
     */
    public void start(int showTime) {
        mAnimator.setDuration(showTime * 1000);
        startAnimation();
    }

    public void stopAnimation() {
        if (mAnimator != null) {
            // The listener is removed before end(), so the jump to the final value does not reach
            // mValue. The ring stays at its last drawn fraction.
            mAnimator.removeUpdateListener(mAnimatorUpdateListener);
            mAnimator.end();
        }
    }

    /**
     * A style of 0 is ignored and keeps the current style. A new style clears the shared bitmaps,
     * so the next draw loads that style's drawables.
     */
    public void setStyle(int style) {
        if (style == 0) {
            return;
        }
        if (this.style != style) {
            bitmap = null;
            bitmap2 = null;
        }
        this.style = style;
    }

    public void setColors(String foregroundColor, String backgroundColor, String micColor) {
        this.foregroundColor = getColor(foregroundColor);
        this.backgroundColor = getColor(backgroundColor);
        // If micColor is empty, the mic fill follows backgroundColor. If both are empty, the
        // previous micColor is kept. Inside this method, backgroundColor is the parameter, not the
        // field.
        if (!TextUtils.isEmpty(micColor)) {
            this.micColor = getColor(micColor);
        } else {
            if (!TextUtils.isEmpty(backgroundColor)) {
                this.micColor = getColor(backgroundColor);
            }
        }
    }


    /**
     * Centres the view on (x, y) with FrameLayout margins. For style 1 with a root height of 680,
     * the view is 60 px square with margins x-30 and y-30, and the stroke is 10 px.
     */
    public void setLayout(int rootViewHeight, int x, int y) {
        if (style == 1) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rootViewHeight * 3 / 34, rootViewHeight * 3 / 34);
            layoutParams.leftMargin = x - rootViewHeight * 3 / 68;
            layoutParams.topMargin = y - rootViewHeight * 3 / 68;
            layoutParams.bottomMargin = 0;
            layoutParams.rightMargin = 0;
            setLayoutParams(layoutParams);
            try {
                this.mCircleLineStrokeWidth = 10 * rootViewHeight / 640;
                this.padding = 0 * rootViewHeight / 640;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (style == 2) {
            // For style 2 with a root height of 680, the view is 106 px square, offset by 53, with
            // an 8 px stroke and 8 px padding.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rootViewHeight * 5 / 32, rootViewHeight * 5 / 32);
            layoutParams.leftMargin = x - rootViewHeight * 5 / 64;
            layoutParams.topMargin = y - rootViewHeight * 5 / 64;
            layoutParams.bottomMargin = 0;
            layoutParams.rightMargin = 0;
            setLayoutParams(layoutParams);
            try {
                this.mCircleLineStrokeWidth = 8 * rootViewHeight / 640;
                this.padding = 8 * rootViewHeight / 640;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (style == 3) {
            // Style 3 gets a non-square box, but style3 still draws within the square set by the
            // smaller side. Style 4 and other values leave the layout unchanged.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(5 * rootViewHeight / 64, (int) (rootViewHeight / 640f * 52f));
            layoutParams.leftMargin = x - 5 * rootViewHeight / 128;
            layoutParams.topMargin = y - (int) (rootViewHeight / 640f * 52f) / 2;
            layoutParams.bottomMargin = 0;
            layoutParams.rightMargin = 0;
            setLayoutParams(layoutParams);
        }

    }
}
