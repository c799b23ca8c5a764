/*
 * FrameLayout that paints a colour tint over its children: draw runs normal drawing first, then
 * lets EyeCareHelper paint over the result. setEyeCareEnabled turns the tint on or off, while
 * enableEyeCare and disableEyeCare only choose how it blends.
 */
package com.calmevex.stu.ui.eyecardmode.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 对该Layout里面的内容进行护眼操作
 */
public class EyeCareLayout extends FrameLayout {

    private EyeCareHelper helper;

    public EyeCareLayout(Context context) {
        this(context, null);
    }

    public EyeCareLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EyeCareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 这种标记对于标准的容器，默认是关闭的，如果自定义了，那么必须手动禁用掉
        setWillNotDraw(false);
        helper = new EyeCareHelper();
    }

    public void enableEyeCare() {
        // Switches to the overlay blend mode without turning the tint on; setEyeCareEnabled(true)
        // is still needed before anything shows.
        helper.setTintMode(true);
    }

    public void disableEyeCare() {
        helper.setTintMode(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first so the tint lands on top of them.
        super.draw(canvas);
        helper.drawTint(canvas);
    }

    // 无论是用enable还是disable都只能生效一次，因此多次调用也就没有什么意义了
    public void setEyeCareEnabled(boolean enabled) {
        helper.updateTint(this, enabled);
    }
}
