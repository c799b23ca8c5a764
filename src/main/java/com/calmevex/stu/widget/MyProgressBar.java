package com.calmevex.stu.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calmevex.stu.R;

/**
 * Progress bar of the lesson lists, with progress from 0 to 100. Type 3 is the lesson's progress:
 * a bar as high as the view whose filled part is progress / 100 of the width. The other types are
 * the connectors between two lesson icons: a line turned by the rotate degree about the centre,
 * long enough to cross the view's width, filled from its start (type 0, or type 2 on the line
 * turned the other way) or from its end (type 1). Type 4 is an upright connector filled from the
 * top.
 */
public class MyProgressBar extends View {

    private static final long ANIMATION_DURATION_MS = 500;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float lineWidth;
    private int type = 3;
    private double rotateDegree;
    private float currentProgress;
    private ValueAnimator animator;

    public MyProgressBar(Context context) {
        this(context, null);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.my_progress_bar_track));
        progressPaint.setColor(ContextCompat.getColor(context, R.color.my_progress_bar_progress));
        lineWidth = context.getResources().getDimension(R.dimen.my_progress_bar_line_width);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setRotateDegree(double rotateDegree) {
        this.rotateDegree = rotateDegree;
        invalidate();
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    /** Sets the progress at once, ending a running animation; values outside 0 to 100 are clamped. */
    public void setCurrentProgress(float progress) {
        if (animator != null) {
            animator.cancel();
        }
        applyProgress(progress);
    }

    /** Animates from the current progress to the given one. */
    public void setProgressWithAnimation(float progress) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(currentProgress, progress);
        animator.setDuration(ANIMATION_DURATION_MS);
        animator.addUpdateListener(animation -> applyProgress((Float) animation.getAnimatedValue()));
        animator.start();
    }

    private void applyProgress(float progress) {
        currentProgress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.end();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float fraction = currentProgress / 100f;
        if (type == 3) {
            float radius = height / 2f;
            rect.set(0, 0, width, height);
            canvas.drawRoundRect(rect, radius, radius, trackPaint);
            if (fraction > 0) {
                rect.set(0, 0, width * fraction, height);
                canvas.drawRoundRect(rect, radius, radius, progressPaint);
            }
            return;
        }
        float centerX = width / 2f;
        float centerY = height / 2f;
        float half = lineWidth / 2f;
        int saved = canvas.save();
        if (type == 4) {
            rect.set(centerX - half, 0, centerX + half, height);
            canvas.drawRect(rect, trackPaint);
            rect.set(centerX - half, 0, centerX + half, height * fraction);
            canvas.drawRect(rect, progressPaint);
        } else {
            double degree = type == 2 ? -rotateDegree : rotateDegree;
            double cos = Math.abs(Math.cos(Math.toRadians(degree)));
            float length = cos < 0.01 ? height : (float) (width / cos);
            float start = centerX - length / 2f;
            canvas.rotate((float) degree, centerX, centerY);
            rect.set(start, centerY - half, start + length, centerY + half);
            canvas.drawRect(rect, trackPaint);
            if (type == 1) {
                rect.left = rect.right - length * fraction;
            } else {
                rect.right = rect.left + length * fraction;
            }
            canvas.drawRect(rect, progressPaint);
        }
        canvas.restoreToCount(saved);
    }
}
