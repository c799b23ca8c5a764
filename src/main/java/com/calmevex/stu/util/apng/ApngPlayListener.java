package com.calmevex.stu.util.apng;

import android.widget.ImageView;

/**
 * Callbacks for the start, each repeat and the end of an ApngDrawable shown in an ImageView.
 */
public interface ApngPlayListener {
    /**
     * on callback anim animationStart
     */
    void onAnimationStart(ApngDrawable apngDrawable, ImageView imageView);

    /**
     * on callback anim animationRepeat
     */
    void onAnimationRepeat(ApngDrawable apngDrawable, ImageView imageView);

    /**
     * on anim played end
     */
    void onAnimationEnd(ApngDrawable apngDrawable, ImageView imageView);
}
