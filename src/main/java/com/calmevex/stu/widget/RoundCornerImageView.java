package com.calmevex.stu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.calmevex.stu.R;

/**
 * Shows its image inside a rectangle with rounded corners; the lesson cover transitions animate
 * the radius.
 */
public class RoundCornerImageView extends AppCompatImageView {

    private final Path clipPath = new Path();
    private float cornerRadius;

    public RoundCornerImageView(Context context) {
        this(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
        cornerRadius = a.getDimension(R.styleable.RoundCornerImageView_imageCornerRadius, 0);
        a.recycle();
    }

    /** The corner radius in pixels. */
    public float getCornerRadius() {
        return cornerRadius;
    }

    /** Sets the corner radius, given in dp when inDp is true, else in pixels. */
    public void setCornerRadius(int radius, boolean inDp) {
        cornerRadius = inDp
                ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, getResources().getDisplayMetrics())
                : radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        clipPath.addRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
