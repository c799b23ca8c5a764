/*
 * Self-drawn on/off switch: a bar of height 2·radius and width 5·radius with a knob circle at one
 * end and a label. init reads styled attributes for the colours, radius and initial state. A click
 * flips the state through changeStatus, which notifies the listener and redraws. onDraw places the
 * knob on the right when on and on the left when off, and onMeasure sizes the view from radius
 * when the parent gives an upper bound.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.resources.ids.WidgetStyleables;

public class DrawableSwitch extends View {

    private int switchOnColor, switchOffColor;
    private Paint paint;
    //小球半径
    private float radius;
    private RectF rect;
    private boolean isSwitchOn;
    private int circleColor;
    private MySwitchStateChangeListener listener;
    private int textColor;

    /**
     * init runs in every constructor. Without it paint, rect, radius and
     * the click toggle are not set up.
     */
    public DrawableSwitch(Context context) {
        super(context);
        init(null, context);
    }

    public DrawableSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    public DrawableSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, context);
    }

    private void init(AttributeSet attrs, Context context) {
        // getIndexCount visits only attributes that have values, so an absent attribute keeps its
        // field's Java default (0 or false) rather than the fallback passed below; with no radius
        // set, nothing visible is drawn.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, WidgetStyleables.drawableSwitch);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            // Indices follow the order of WidgetStyleables.drawableSwitch: circle colour, initial
            // state, radius, off colour, on colour, text colour.
            switch (index) {
                case 0:
                    circleColor = typedArray.getColor(index, 0xFFFFFFFF);
                    break;
                case 1:
                    isSwitchOn = typedArray.getBoolean(index, false);
                    break;
                case 2:
                    radius = typedArray.getDimensionPixelSize(index, (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
                    break;
                case 3:
                    switchOffColor = typedArray.getColor(index, 0xFF888888);
                    break;
                case 4:
                    switchOnColor = typedArray.getColor(index, 0xFF00FF00);
                    break;
                case 5:
                    textColor = typedArray.getColor(index, 0xFF000000);
                    break;
            }
        }
        // recycle hands the array back, so it must not be read after this.
        typedArray.recycle();

        paint = new Paint();
        rect = new RectF();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStatus();
            }
        });
    }

    /**
     * The listener sees the new state before the redraw is requested; postInvalidate may be called
     * from any thread.
     */
    protected void changeStatus() {
        isSwitchOn = !isSwitchOn;
        if (listener != null) {
            listener.mySwitchStateChanged(isSwitchOn);
        }
        postInvalidate();
    }

    public boolean isSwitchOn() {
        return isSwitchOn;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Geometry in pixels from the origin: end caps centred at x = radius and x = 4·radius,
        // joined by a rect of length 3·radius; for example, radius 30 gives a 150 by 60 shape.
        float len = 3 * radius;
        float bottom = radius * 2;
        paint.setAntiAlias(true);
        if (isSwitchOn) {
            paint.setColor(switchOnColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(radius, radius, radius, paint);
            rect.set(radius, 0, radius + len, bottom);
            canvas.drawRect(rect, paint);
            paint.setColor(circleColor);
            canvas.drawCircle(radius + len, radius, radius, paint);
            paint.setColor(textColor);
            // Text size 24 is in pixels and does not scale with radius or density.
            paint.setTextSize(24);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float txtHeight = fm.bottom - fm.top;
            // Centres the text on y = radius; for example, with top -26 and bottom 6 the height is
            // 32 and the baseline is radius + 10.
            float baseline = radius + txtHeight / 2 - fm.bottom;
            canvas.drawText("打开", radius, baseline, paint);
        } else {
            paint.setColor(switchOffColor);
            paint.setStyle(Paint.Style.FILL);
            rect.set(radius, 0, radius + len, bottom);
            canvas.drawRect(rect, paint);
            canvas.drawCircle(radius + len, radius, radius, paint);
            paint.setColor(circleColor);
            canvas.drawCircle(radius, radius, radius, paint);
            paint.setColor(textColor);
            paint.setTextSize(24);
            float txtWidth = paint.measureText("关闭");
            Paint.FontMetrics fm = paint.getFontMetrics();
            float txtHeight = fm.bottom - fm.top;
            float baseline = radius + txtHeight / 2 - fm.bottom;
            // Ends the label at the right cap's centre, 4·radius, on the side opposite the knob.
            canvas.drawText("关闭", radius + len - txtWidth, baseline, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Under AT_MOST the width is 5·radius and the height 2·radius, each plus the padding.
        switch (modeWidth) {
            case MeasureSpec.AT_MOST:
                width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(5 * radius);
                break;
            case MeasureSpec.EXACTLY:
                width = sizeWidth;
                break;
            // An unspecified width is measured as 0, and the same holds for height below.
            case MeasureSpec.UNSPECIFIED:
                width = 0;
                break;
        }
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        switch (modeHeight) {
            case MeasureSpec.AT_MOST:
                height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius);
                break;
            case MeasureSpec.EXACTLY:
                height = sizeHeight;
                break;
            case MeasureSpec.UNSPECIFIED:
                height = 0;
                break;
        }
        setMeasuredDimension(width, height);
    }

    public void setListener(MySwitchStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Changes the state without calling the listener or requesting a redraw, so the new state
     * appears at the next draw.
     */
    public void setSwitchOn(boolean switchOn) {
        isSwitchOn = switchOn;
    }

    /**
     * Called from changeStatus on each click, with the state after the flip.
     */
    public interface MySwitchStateChangeListener {
        void mySwitchStateChanged(boolean isOn);
    }
}
