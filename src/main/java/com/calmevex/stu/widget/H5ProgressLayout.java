/*
 * Shows a bar-style progress view and a countdown of the seconds left, placed from fractional
 * sizes in an H5ProgressBarBean. start scales those fractions by the given pixel width and height,
 * styles the bar and starts it over the bean's duration. The bar reports fractions to onProgress,
 * which updates the countdown and hides the layout at completion. Separately, the caller's
 * listener receives elapsed milliseconds, either at each call interval or once after the duration.
 * mDuration, mInterval and mListener are set in start before any callback reads them.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.H5ProgressBarBean;
import com.calmevex.stu.util.AppUtils;

public class H5ProgressLayout extends FrameLayout implements H5ProgressView.OnProgressViewListener {

    private H5ProgressView hpvProgress;
    private TextView tvTime;
    private OnProgressListener mListener;

    private int mDuration = 0;
    private int mInterval = 0;

    public H5ProgressLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public H5ProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public H5ProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.h5_progress_layout, this);
        hpvProgress = rootView.findViewById(R.id.hpvProgress);
        tvTime = rootView.findViewById(R.id.tvTime);

        hpvProgress.setProgressViewListener(this);
    }

    /**
     * Reposts itself every mInterval ms until the bar reaches 1. For example, a 10 s duration at
     * progress 0.3 reports 3000 ms.
     */
    private void progressInterval() {
        postDelayed(() -> {
            float progress = hpvProgress.getProgress();
            mListener.onProgress((int) (mDuration * progress));
            if (progress < 1) {
                progressInterval();
            }
        }, mInterval);
    }

    /**
     * Parses "r-g-b" decimal parts. Null or malformed input falls back to black.
     */
    public int getColor(String color) {
        try {
            int r = Integer.parseInt(color.split("-")[0]);
            int g = Integer.parseInt(color.split("-")[1]);
            int b = Integer.parseInt(color.split("-")[2]);
            return Color.rgb(r, g, b);
        } catch (Exception e) {
            return Color.rgb(0, 0, 0);
        }
    }

    public interface OnProgressListener {
        void onProgress(int msec);
    }

    @Override
    public void onProgress(float progress) {
        // Remaining time is rounded up to whole seconds. With a 10000 ms duration and progress
        // 0.25, 7500 ms shows as 8.
        float value = mDuration - mDuration * progress;
        int sec = (int) Math.ceil(value / 1000f);
        tvTime.setText(sec + "");
        if (progress >= 1) {
            setVisibility(View.GONE);
        }
    }

    public void start(H5ProgressBarBean progressBarBean, int width, int height, OnProgressListener listener) {
        setVisibility(VISIBLE);
        mListener = listener;

        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) hpvProgress.getLayoutParams();
        // The size includes a border on both sides. With a width of 1000, a bean width of 0.2 and
        // a border width of 0.01, the result is 220 px.
        p.width = (int) (((float) width) * (progressBarBean.width + progressBarBean.borderWidth * 2));
        p.height = (int) (((float) height) * (progressBarBean.height + progressBarBean.borderWidth * 2));
        p.leftMargin = (int) (((float) width) * progressBarBean.left);
        p.topMargin = (int) (((float) height) * progressBarBean.top);
        hpvProgress.setLayoutParams(p);

        hpvProgress.initUI(
                progressBarBean.backgroundColor,
                progressBarBean.foregroundColor,
                progressBarBean.borderColor,
                ((float) width) * progressBarBean.borderWidth
        );

        mDuration = progressBarBean.duration * 1000;
        hpvProgress.startProgress(mDuration);

        if (progressBarBean.number != null) {
            tvTime.setText(progressBarBean.duration + "");

            LayoutParams np = (LayoutParams) tvTime.getLayoutParams();
            np.leftMargin = (int) (((float) width) * progressBarBean.number.left);
            // Moves the text up by 0.4 of its height from the bean's top. setTextSize reads the
            // value as sp, after AppUtils.pxToDp has converted the pixel height.
            np.topMargin = (int) (((float) height) * progressBarBean.number.top
                    - ((float) height) * progressBarBean.number.height * 0.4);
            tvTime.setLayoutParams(np);
            tvTime.setTextSize(AppUtils.pxToDp(getContext(), ((float) height) * progressBarBean.number.height));
            tvTime.setTextColor(getColor(progressBarBean.number.color));


        }

        if (progressBarBean.callInterval > 0) {
            // The interval is in seconds, so 0.5 gives 500 ms between reports.
            mInterval = (int) (progressBarBean.callInterval * 1000);
            progressInterval();
        } else {
            // Without an interval, only one report is sent, after the full duration, with whatever
            // fraction the bar holds then.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    float progress = hpvProgress.getProgress();
                    mListener.onProgress((int) (progress * mDuration));
                }
            }, progressBarBean.duration * 1000);
        }
    }
}
