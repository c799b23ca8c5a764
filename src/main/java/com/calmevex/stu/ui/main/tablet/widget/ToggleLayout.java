/*
 * Overlay layout that, when checked, darkens its background and slides its single content child in
 * from the left, and reverses both when unchecked. Checking runs a fade first and starts the slide
 * from the fade's end listener; unchecking runs the slide first and starts the fade from the
 * slide's end listener. Both animators are created lazily and shared across toggles, with each
 * update listener reading the current checked flag to pick its direction. A caller-supplied action
 * runs when the slide-out finishes, which AirDrawer uses to sequence its own close.
 */
package com.calmevex.stu.ui.main.tablet.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class ToggleLayout extends FrameLayout {
    private View contentView;
    //开关
    private boolean checked;
    //黑色遮罩
    private int overlayColor = 0x99000000;
    //滑入距离
    private int slideDistance;

    /**
     * Built once by createAnimators and released on detach; a later toggle recreates them.
     */
    private ValueAnimator fadeAnimator;
    private ValueAnimator slideAnimator;

    /**
     * Replaced on every real state change by setChecked; it is invoked only by the slide-end
     * listener, so it runs after unchecking and never after checking.
     */
    private Runnable endAction;

    /**
     * Chains the fade-in to the slide-in; attached only while checking so it does not fire after
     * an unchecking fade.
     */
    private Animator.AnimatorListener fadeEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (slideAnimator != null) slideAnimator.start();
        }
    };

    /**
     * Chains the slide-out to the fade-out and then runs the pending end action, so the callback
     * fires when the content is hidden, before the overlay has finished fading.
     */
    private Animator.AnimatorListener slideEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (fadeAnimator != null) fadeAnimator.start();
            if (endAction != null) endAction.run();
        }
    };

    public ToggleLayout(Context context) {
        this(context, null);
    }

    public ToggleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The opposite direction's chaining listener is removed before adding this one, otherwise a
     * fade-out would restart the slide or a slide-in would restart the fade.
     */
    private void runAnimation() {
        createAnimators();
        if (checked) {
            slideAnimator.removeListener(slideEndListener);
            fadeAnimator.addListener(fadeEndListener);
            fadeAnimator.start();
        } else {
            fadeAnimator.removeListener(fadeEndListener);
            slideAnimator.addListener(slideEndListener);
            slideAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling fires onAnimationEnd, but the chaining listeners find the other animator only
        // if it is still non-null, so it must be cancelled before being cleared.
        if (fadeAnimator != null && fadeAnimator.isRunning()) fadeAnimator.cancel();
        fadeAnimator = null;
        if (slideAnimator != null && slideAnimator.isRunning()) slideAnimator.cancel();
        slideAnimator = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // The child's right edge sits on this layout's left edge, and its bottom is lifted by the
        // bottom margin. It stays hidden until translated.
        contentView.layout(-contentView.getMeasuredWidth(), (b - t) - contentView.getMeasuredHeight() - lp.bottomMargin, 0, (b - t) - lp.bottomMargin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // Translation needed to move the child from x -width..0 to leftMargin..leftMargin+width;
        // for a 200 px wide child with a 24 px left margin the distance is 224.
        slideDistance = lp.leftMargin + contentView.getMeasuredWidth();
    }

    /**
     * Returning true while checked consumes every touch reaching this layout, so views below the
     * overlay cannot be touched; when unchecked touches pass through.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //打开时拦截触摸事件
        return checked;
    }

    //创建动画
    private void createAnimators() {
        if (null == fadeAnimator) {
            // The animator always runs 0 to 0.6; direction is applied inside the update listener
            // instead of by reversing the animator.
            fadeAnimator = ValueAnimator.ofFloat(.0f, .6f);
            fadeAnimator.setDuration(300);
            fadeAnimator.addUpdateListener(animation -> {
                float ratio = (float) animation.getAnimatedValue();
                // When unchecking, 0..0.6 becomes 0.6..0, fading the overlay out.
                if (!checked) ratio = .6f - ratio;

                int alpha = overlayColor & 0xff000000;
                // Only the alpha byte of overlayColor is scaled and the RGB bytes kept; alpha 0x99
                // is 153, so at ratio 0.6 the background alpha becomes 91.
                setBackgroundColor(((int) ((alpha >>> 24) * ratio) << 24) | (overlayColor & 0xffffff));
            });
        }

        if (null == slideAnimator) {
            // The range is fixed at creation from slideDistance, so a later measure that changes
            // the child's width or margin does not update the slide until the animator is
            // recreated after a detach.
            slideAnimator = ValueAnimator.ofInt(0, slideDistance);
            slideAnimator.setDuration(200);
            slideAnimator.setInterpolator(new DecelerateInterpolator());
            slideAnimator.addUpdateListener(animation -> {
                int value = (int) animation.getAnimatedValue();
                // Unchecking maps value v to the slide distance minus v.
                if (!checked) value = slideDistance - value;

                contentView.setTranslationX(value);
            });
        }
    }

    /**
     * A call with the current state does nothing, and its run is dropped without being invoked or
     * stored.
     */
    public void setChecked(boolean checked, Runnable run) {
        if (this.checked != checked) {
            this.checked = checked;
            endAction = run;
            runAnimation();
        }
    }
}
