/*
 * Draws outlined text by stacking two text views: a private TextView whose paint strokes only the
 * glyph outlines in black, and this view, which paints its normal text on top. Each constructor
 * builds the inner view from the same context, attributes and style, then calls init to set up the
 * stroke. Measure, layout, layout params and typeface calls are forwarded so both copies share one
 * size, position and glyph shape.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.calmevex.stu.R;

/**
 *  描边轮廓字体
 * */
public class StorkeTextView  extends AppCompatTextView {

    /**
     * 描边的外围的文本对象
     * */
    private TextView borderText = null;
    public StorkeTextView(Context context) {

        super(context);
        borderText = new TextView(context);
        init();
    }

    public StorkeTextView(Context context, AttributeSet attrs) {

        super(context, attrs);
        borderText = new TextView(context, attrs);
        init();
    }
    public StorkeTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        borderText = new TextView(context, attrs, defStyle);
        init();
    }

    //设置描边外围的文本的状态
    public void init(){

        TextPaint tp = borderText.getPaint();
        // At a stroke width of 4 px in STROKE style, only the outlines are painted, and the fill
        // drawn later covers the inner half of the stroke.
        tp.setStrokeWidth(4);
        tp.setStyle(Paint.Style.STROKE);
        borderText.setTextColor(getResources().getColor(R.color.black));
        borderText.setGravity(getGravity());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first, so the filled text lands on top of it.
        borderText.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderText.layout(left, top, right, bottom);
    }

    //注意，如果要实现更多的设置文本框属性比如是否应用多少字节就换行
    // （许多文本框都有一个maxEms属性可以应用该字段到ＴＥＸＴ上），
    // 只需设置一下borderText各项属性就可以了比如borderText.setMaxEms(maxEms);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence text = borderText.getText();
        // On each measure pass where the text differs, it is copied into the outline view, and
        // postInvalidate schedules a redraw that uses it.
        if (text == null || !text.equals(getText())) {
            borderText.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        borderText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 同步borderText布局参数
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {

        super.setLayoutParams(params);
        borderText.setLayoutParams(params);
    }
    /**
     * borderText文本同步
     */
    @Override
    public void setTypeface(Typeface tf) {

        // While the superclass constructor runs, this field is not yet assigned, so a setTypeface
        // call made from there would see null here.
        if (borderText != null) {
            borderText.setTypeface(tf);
        }
        super.setTypeface(tf);
    }
}
