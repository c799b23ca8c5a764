/*
 * Draws a progress bar whose filled part is a RoundRectScrollingView, placed in this FrameLayout
 * and centred vertically. The constructor reads the full width, height, tile drawable and scroll
 * speed from styled attributes. setProgress resizes the child to that share of the full width.
 * Attaching to a window starts the child's scrolling and detaching stops it.
 */
package com.calmevex.stu.widget.marqueeprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.calmevex.stu.R;

import app.resources.ids.WidgetStyleables;

public class MarqueeProgressView extends FrameLayout {
    private RoundRectScrollingView progressView;
    /**
     * Width in pixels the inner bar reaches at progress 100; it is 0 when the attribute is absent.
     */
    private int progressViewWidth;

    public MarqueeProgressView(Context context) {
        this(context, null);
    }

    public MarqueeProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        TypedArray arr = context.obtainStyledAttributes(attrs, WidgetStyleables.MarqueeProgressView);
        progressViewWidth = arr.getDimensionPixelSize(2, 0);
        int progressViewHeight = arr.getDimensionPixelSize(1, 0);
        // A value of -1 means the attribute is missing, and the bundled small_section_progress
        // drawable is used instead.
        int progressViewDrawableResId = arr.getResourceId(0, -1);
        int speed = arr.getDimensionPixelSize(3, 0);
        arr.recycle();
        progressView = new RoundRectScrollingView(context);
        progressView.setSpeed(speed);
        if (progressViewDrawableResId > 0) {
            progressView.setDrawableResId(progressViewDrawableResId);
        } else {
            progressView.setDrawableResId(R.drawable.small_section_progress);
        }
        // Before any setProgress call, the bar starts at a tenth of the full width; for example,
        // 300 px gives 30 px.
        LayoutParams params = new LayoutParams((int) (progressViewWidth * 0.1), progressViewHeight);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(progressView, params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setProgress(int progress) {
        // Clamps progress to 0..100 so the computed width stays between 0 and progressViewWidth.
        progress = progress < 0 ? 0 : progress;
        progress = progress > 100 ? 100 : progress;
        // Returns early when both the stored progress and the current width already match, so no
        // extra layout pass is requested.
        if (progressView != null && progressView.getProgress() == progress
                && progressView.getLayoutParams().width == (int) (progressViewWidth * (progress / 100f))) {
            return;
        }
        float scale = progress / 100f;
        LayoutParams layoutParams = (LayoutParams) progressView.getLayoutParams();
        // The width is truncated to an int; for example, progress 50 of 300 px gives 150 px.
        layoutParams.width = (int) (progressViewWidth * scale);
        progressView.setLayoutParams(layoutParams);
        progressView.setProgress(progress);
    }

    public void start() {
        progressView.start();
    }

    public void stop() {
        progressView.stop();
    }
}
