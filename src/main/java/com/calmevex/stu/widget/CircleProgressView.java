/*
 * A view that draws one of three styles chosen by type. Style 1 is a ring with a progress arc and
 * an icon inside it. Style 2 is two stacked images with an inset ring and arc. Style 3 is a single
 * image. Progress is either set directly or driven by start(seconds): a linear 0-to-1 animator is
 * scaled to mProgress out of mMaxProgress, and each update invalidates the view so onDraw picks
 * the style. setLayout sizes the view from the parent width and centres it on a given point.
 * Images are loaded lazily on first draw and cached in fields.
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
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.calmevex.stu.R;
import com.calmevex.stu.util.AppUtils;

public class CircleProgressView extends View {
    private static final String TAG = "CircleProgressView";
    /**
     * Used by the draw methods to load drawables on first draw.
     */
    private Context mContext;

    /**
     * Reused on every draw as the arc bounds, so no rectangle is allocated per frame.
     */
    private RectF mRectF;

    private Paint mPaint;   //画笔对象

    private int mMaxProgress = 100;    //最大进度

    /**
     * The last fraction, from 0 to 1, delivered by the animator.
     */
    private float mValue;
    private int mProgress = 0;      //当前进度

    /**
     * The default of 30 is replaced in init by 10dp, and again by setLayout for types 1 and 2.
     */
    private int mCircleLineStrokeWidth = 30; //画笔宽度

    private ValueAnimator mAnimator;

    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener;

    /**
     * Which image is cached here depends on type. setType clears it, so the next draw loads the
     * image for the new type. bitmap2 is used only by type 2 and is not cleared by setType.
     */
    private Bitmap bitmap;
    private Bitmap bitmap2;

    /**
     * Extra inset of the ring, read only by DrawLayoutTwo.
     */
    private int padding = 0;
    /**
     * The values 1, 2 and 3 select a style, and any other value draws nothing.
     */
    private int type = 1;

    /**
     * Must be the last call on this view: the draw methods use mPaint, mRectF and mContext, and
     * this nulls all three.
     */
    public void Destory() {
        mMaxProgress = 0;
        mProgress = 0;
        mCircleLineStrokeWidth = 0;
        padding = 0;

        mRectF = null;
        mPaint = null;   //画笔对象
        mContext = null;

        bitmap = null;
        bitmap2 = null;
    }

    public CircleProgressView(Context context) {
        super(context);
        init(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        //实例圆弧
        mRectF = new RectF();
        //实例画笔对象
        mPaint = new Paint();

        // If either conversion throws, the values already set stay (stroke 30 or 10dp, padding 0).
        try {
            mCircleLineStrokeWidth = AppUtils.dpToPx(context, 10);
            padding = AppUtils.dpToPx(context, 12);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mAnimator = new ValueAnimator();
        // Runs from 0 to 1. The duration is set later, in start().
        mAnimator = ValueAnimator.ofFloat(0, 1);
        mAnimator.setInterpolator(new LinearInterpolator()); //插值器为线性插值器
        mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 获得当前动画的进度值，0-1之间
                mValue = (float) animation.getAnimatedValue();
                // The int cast truncates. With a maximum of 100, a value of 0.37 gives 37 and
                // 0.999 gives 99, so 100 is reached only at the final value of 1.
                mProgress = (int) (mMaxProgress * mValue);
                invalidate();
            }
        };
    }

    /**
     * The update listener is attached only here, so the animator moves progress only after start()
     * is called.
     */
    private void startAnimation() {
        if (mAnimator != null) {
            mAnimator.addUpdateListener(mAnimatorUpdateListener);
            mAnimator.start();
        }
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.removeUpdateListener(mAnimatorUpdateListener);
            // The listener is removed before end(), so the jump to the end value does not push
            // mProgress to the maximum.
            mAnimator.end();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the animation so it stops invalidating a view that is no longer in a window.
        stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (type == 1) {
            DrawLayoutOne(canvas);
        } else if (type == 2) {
            DrawLayoutTwo(canvas);
        } else if (type == 3) {
            DrawLayoutThree(canvas);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     *
     * @param w 父容器的宽度
     * @param left 父容器的left标准值
     * @param top 父容器的top标准值
     */
    public void setLayout(int w, int left, int top) {
        if (type == 1) {
            // Width is 3/34 of w. For w = 640, width = 1920 / 34 = 56 and the stroke becomes 10.
            // With left = 100, leftMargin = 100 - 28 = 72, which puts the view's centre at x =
            // 100.
            int width = w * 3 / 34;
            int height = width;
            // Params are replaced only when the current ones are Frame or Relative. In any other
            // case the size is unchanged, but the stroke and padding below still change. A fresh
            // params object replaces the old one, so gravity or rules set on the old one are not
            // carried over.
            if (this.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                lp.leftMargin = left - width / 2;
                lp.topMargin = top - height / 2;
                lp.bottomMargin = 0;
                lp.rightMargin = 0;
                this.setLayoutParams(lp);
            } else if (this.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
                lp.leftMargin = left - width / 2;
                lp.topMargin = top - height / 2;
                lp.bottomMargin = 0;
                lp.rightMargin = 0;
                this.setLayoutParams(lp);
            }
            try {
                mCircleLineStrokeWidth = w * 10 / 640;
                padding = w * 0 / 640;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (type == 2) {
            // For w = 640 this gives a 100-pixel square with stroke 8 and padding 8.
            int width = w * 5 / 32;
            int height = width;
            if (this.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                lp.leftMargin = left - width / 2;
                lp.topMargin = top - height / 2;
                lp.bottomMargin = 0;
                lp.rightMargin = 0;
                this.setLayoutParams(lp);
            } else if (this.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
                lp.leftMargin = left - width / 2;
                lp.topMargin = top - height / 2;
                lp.bottomMargin = 0;
                lp.rightMargin = 0;
                this.setLayoutParams(lp);
            }
            try {
                mCircleLineStrokeWidth = w * 8 / 640;
                padding = w * 8 / 640;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (type == 3) {
            // For w = 640, width = 50 and height = 52, so this box is not square. Stroke and
            // padding are left alone because DrawLayoutThree does not use them.
            int width = w * 5 / 64;
            int height = (int) ((float) w / 640 * 52);
            if (this.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                lp.leftMargin = left - width / 2;
                lp.topMargin = top - height / 2;
                lp.bottomMargin = 0;
                lp.rightMargin = 0;
                this.setLayoutParams(lp);
            } else if (this.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
                lp.leftMargin = left - width / 2;
                lp.topMargin = top - height / 2;
                lp.bottomMargin = 0;
                lp.rightMargin = 0;
                this.setLayoutParams(lp);
            }

        }
    }

    public void DrawLayoutOne(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();

        // Drawing uses the smaller side as a square anchored at the top-left. A 60x80 view draws
        // within 60x60.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }

        mPaint.setAntiAlias(true);  //消除锯齿
        mPaint.setColor(0xFFEAEAEA);
        canvas.drawColor(Color.TRANSPARENT);
        mPaint.setStrokeWidth(mCircleLineStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        // The rectangle is inset by half the stroke so the stroke stays inside the view. With side
        // 60 and stroke 10 the rectangle spans 5 to 55. An odd stroke of 11 insets by 5, because
        // the division is integer.
        mRectF.left = mCircleLineStrokeWidth / 2;
        mRectF.top = mCircleLineStrokeWidth / 2;
        mRectF.right = width - mCircleLineStrokeWidth / 2;
        mRectF.bottom = height - mCircleLineStrokeWidth / 2;

        // The full background ring, starting at the top.
        canvas.drawArc(mRectF, -90, 360, false, mPaint);

        mPaint.setColor(0xFF79B7EC);
        // The round cap stays on the shared paint, so later draws also use it.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // A negative sweep runs counter-clockwise from 12 o'clock. Progress 25 of 100 gives -90, a
        // quarter turn.
        canvas.drawArc(mRectF, -90, -360 * ((float) mProgress / (float) mMaxProgress), false, mPaint);

        if (bitmap == null) {
            // The cast needs a bitmap-based drawable and throws ClassCastException otherwise.
            BitmapDrawable icon = (BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.ac_classroom_voice_icon);
            bitmap = icon.getBitmap();
        }

        // The icon sits inside the ring, inset by the full stroke, and the whole image is scaled
        // to fit. With side 60 and stroke 10 it fills 10 to 50.
        Rect tempSrc = new Rect(mCircleLineStrokeWidth, mCircleLineStrokeWidth, width - mCircleLineStrokeWidth, height - mCircleLineStrokeWidth);
        canvas.drawBitmap(bitmap, null, tempSrc, mPaint);
    }

    public void DrawLayoutTwo(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();

        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }

        if (bitmap == null) {
            BitmapDrawable icon = (BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.kj_voice_icon_2_bg);
            bitmap = icon.getBitmap();
        }
        if (bitmap2 == null) {
            BitmapDrawable icon = (BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.kj_voice_icon_2);
            bitmap2 = icon.getBitmap();
        }

        // Both layers fill the square, background first and foreground on top, so the ring and arc
        // below are drawn over them.
        Rect tempSrc = new Rect(0, 0, width, height);
        canvas.drawBitmap(bitmap, null, tempSrc, mPaint);
        canvas.drawBitmap(bitmap2, null, tempSrc, mPaint);

        mPaint.setAntiAlias(true);  //消除锯齿
        mPaint.setColor(0xFFF1F1F1);
        canvas.drawColor(Color.TRANSPARENT);
        mPaint.setStrokeWidth(mCircleLineStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        // Inset by half the stroke plus padding. With side 100, stroke 8 and padding 8 the
        // rectangle spans 12 to 88.
        mRectF.left = mCircleLineStrokeWidth / 2 + padding;
        mRectF.top = mCircleLineStrokeWidth / 2 + padding;
        mRectF.right = width - mCircleLineStrokeWidth / 2 - padding;
        mRectF.bottom = height - mCircleLineStrokeWidth / 2 - padding;

        canvas.drawArc(mRectF, -90, 360, false, mPaint);
        mPaint.setColor(0xFFFEDD13);
        canvas.drawArc(mRectF, -90, -360 * ((float) mProgress / (float) mMaxProgress), false, mPaint);

    }

    /**
     * Progress is not drawn for this type. Only the image is drawn, squared to the smaller side,
     * so a 50x52 view draws within 50x50.
     */
    public void DrawLayoutThree(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();

        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }

        if (bitmap == null) {
            BitmapDrawable icon = (BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.ac_classroom_voice_icon_3);
            bitmap = icon.getBitmap();
        }

        Rect tempSrc = new Rect(0, 0, width, height);
        canvas.drawBitmap(bitmap, null, tempSrc, mPaint);
    }

    /**
     * @return 最大进度
     */
    public int getMaxProgress() {
        return mMaxProgress;
    }

    /**
     * @param mMaxProgress 最大进度
     */
    public void setMaxProgress(int mMaxProgress) {
        // Does not invalidate, so the new maximum shows only on the next draw.
        this.mMaxProgress = mMaxProgress;
    }

    /**
     * @param mProgress 当前进度
     */
    public void setProgress(int mProgress) {
        // invalidate must run on the UI thread. From other threads use setProgressNotInUiThread,
        // which posts the redraw instead.
        this.mProgress = mProgress;
        invalidate();   //刷新绘制
    }

    /**
     * @param mProgress 在非Activity线程直接进行刷新加载
     */
    public void setProgressNotInUiThread(int mProgress) {
        this.mProgress = mProgress;
        this.postInvalidate();
    }

    public void setType(int type) {
        // Zero is ignored. The call does not redraw, and it should come before setLayout, which
        // branches on type.
        if (type != 0) {
            this.type = type;
            bitmap = null;
        }
    }

    public void start(int time) {
        // time is in seconds, so 3 gives a 3000 ms run from 0 to the maximum.
        mAnimator.setDuration(time * 1000);
        startAnimation();
    }
}
