/*
 * Clips an image view's drawing to one of two shapes: a rectangle with roundRadius corners, or a
 * circle. The constructor reads both values from the layout's attributes, the setters change them
 * and redraw, and onDraw rebuilds the clip path from the current size on every draw.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.calmevex.stu.R;

/**
 * Shows its image inside a shape: 1, a rectangle with rounded corners (the default), or 2, the
 * largest circle centred in the view.
 */
public class MultiShapeView extends AppCompatImageView {

    private static final int SHAPE_RECTANGLE = 1;
    private static final int SHAPE_CIRCLE = 2;

    private final Path clipPath = new Path();
    private int shape;
    private float roundRadius;

    public MultiShapeView(Context context) {
        this(context, null);
    }

    public MultiShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiShapeView);
        // Any value other than 2, including values not declared here, falls to the rounded
        // rectangle branch in onDraw.
        shape = a.getInt(R.styleable.MultiShapeView_shape, SHAPE_RECTANGLE);
        roundRadius = a.getDimension(R.styleable.MultiShapeView_roundRadius, 0);
        a.recycle();
    }

    public void setShape(int shape) {
        this.shape = shape;
        invalidate();
    }

    /** Corner radius in pixels of the rectangle. */
    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        if (shape == SHAPE_CIRCLE) {
            // The radius is half the shorter side, so a 200 by 120 view gets a circle of radius 60
            // centred at (100, 60), and the strips left and right of it stay empty.
            clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(0, 0, getWidth(), getHeight(), roundRadius, roundRadius, Path.Direction.CW);
        }
        // Saving and then restoring to this count keeps the clip from reaching anything drawn on
        // the canvas after the image.
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
