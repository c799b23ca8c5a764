/*
 * Draws a pill-shaped progress bar from a float in 0..1. The value is either pushed by
 * refreshProgress or driven by a linear ValueAnimator started with startProgress. Each animator
 * frame stores the fraction in mValue, invalidates so onDraw repaints, and forwards it to the
 * optional OnProgressViewListener. When a run ends, the listeners are detached and the view hides
 * itself with GONE, so it must be started again with startProgress, which makes it visible first.
 * Colors and border come from initUI, which does not invalidate, so they show at the next draw.
 */
package com.calmevex.stu.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class H5ProgressView extends View {
    private static final int DEFAULT_DURATION = 1000;
    private float mWidth;
    private float mHeight;

    private ValueAnimator mAnimator;
    private float mValue;
    private Paint mPaint;
    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener;
    private Animator.AnimatorListener mAnimatorListener;
    private PorterDuffXfermode xfermode;

    private RectF mRect = new RectF();
    private OnProgressViewListener mListener;
    private Paint mBorderPaint;

    private int mBackgroundColor = 0x99000000;
    private int mForegroundColor = 0xffffffff;
    private int mBorderColor=0;
    private int mBorderWith=0;
    public H5ProgressView(Context context) {
        super(context);
        init();
    }

    public H5ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public H5ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Parses a color written as three decimal channels joined by dashes, for example "255-128-0"
     * gives Color.rgb(255, 128, 0). A null string, fewer than three parts or non-numeric text
     * falls back to opaque black.
     */
    private int getColor(String s){
        try{
            return Color.rgb(Integer.parseInt(s.split("-")[0]),Integer.parseInt(s.split("-")[1]),Integer.parseInt(s.split("-")[2]));
        }catch (Exception e){
            e.printStackTrace();
            return Color.rgb(0,0,0);
        }

    }
    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mAnimator = new ValueAnimator();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setInterpolator(new LinearInterpolator());

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);

        mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animator runs from 0 to 1 linearly, so this is the fraction of the duration
                // elapsed.
                mValue = (float) animation.getAnimatedValue();
                invalidate();
                if (mListener != null) {
                    mListener.onProgress(mValue);
                }
            }
        };

        mAnimatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The listeners are removed before end() is called, so ending here does not
                // deliver this callback again.
                stopAnimation();
                setVisibility(View.GONE);
            }
        };
    }

    private void startAnimation() {
        // Ending any earlier run and detaching its listeners first keeps each listener registered
        // only once across repeated starts.
        stopAnimation();
        if (mAnimator != null) {
            mAnimator.addUpdateListener(mAnimatorUpdateListener);
            mAnimator.addListener(mAnimatorListener);
            mAnimator.start();
        }
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.removeUpdateListener(mAnimatorUpdateListener);
            mAnimator.removeListener(mAnimatorListener);
            mAnimator.end();
        }
    }


    public float getProgress() {
        return mValue;
    }

    public void initUI(String bgColor,String progressColor,String borderColor,float borderWith){
        // Each color must be in the dash-separated form that getColor expects. borderWith is
        // truncated to whole pixels, so a value below 1 disables the border in onDraw.
        mForegroundColor=getColor(progressColor);
        mBackgroundColor=getColor(bgColor);
        mBorderColor=getColor(borderColor);
        mBorderWith= (int) borderWith;
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int sc = canvas.save();
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is as wide as the view is high and has round caps. Lines are inset by half
        // the height at each end so the caps stop flush with the edges, which gives the pill
        // shape.
        mPaint.setStrokeWidth(mHeight);
        mPaint.setColor(mBackgroundColor);

        canvas.drawLine(mHeight/2, mHeight/2, mWidth - mHeight/2, mHeight/2, mPaint);

        mPaint.setColor(mForegroundColor);
        // The foreground starts at an x that moves right as mValue grows and always ends at the
        // right inset, so it shrinks as progress grows. For width 200, height 20 and mValue 0.25
        // it spans x 55 to 190.
        canvas.drawLine(mHeight/2+(mWidth-mHeight)*mValue, mHeight/2, mWidth-mHeight/2, mHeight/2, mPaint);

        if (mBorderWith>0){
            mBorderPaint.setAntiAlias(true);
            mBorderPaint.setStrokeWidth(mBorderWith);
            mBorderPaint.setColor(mBorderColor);
            // Insetting by half the stroke width keeps the border inside the view bounds. The
            // corner radius of half the height matches the round line caps.
            mRect.left = mBorderWith/2f;
            mRect.top = mBorderWith/2f;
            mRect.right = mWidth - mBorderWith/2f;
            mRect.bottom = mHeight - mBorderWith/2f;
            canvas.drawRoundRect(mRect,mHeight/2,mHeight/2,mBorderPaint);
        }
        canvas.restoreToCount(sc);
    }

    public void refreshProgress(float progress) {
        // Sets the value directly, without clamping and without notifying the listener. The next
        // frame of a running animation overwrites it.
        mValue = progress;
        invalidate();
    }

    public void setProgressViewListener(OnProgressViewListener listener) {
        mListener = listener;
    }

    public void startProgress(int duration) {
        setVisibility(View.VISIBLE);
        // The duration is in milliseconds and applies to the run started next.
        mAnimator.setDuration(duration);
        startAnimation();
    }

    public interface OnProgressViewListener {
        void onProgress(float progress);
    }
}
