package com.to.aboomy.pager2banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Stand-in for pager2banner's IndicatorView: a row of dots, one a page, the selected one in its
 * own colour and stretched by the selected ratio. The style is kept but every style draws dots.
 */
public class IndicatorView extends View implements Indicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private RelativeLayout.LayoutParams params;
    private int indicatorColor = 0x88ffffff;
    private int selectedColor = 0xffffffff;
    private int style;
    private float selectedRatio = 1f;
    private int count;
    private int selected;

    public IndicatorView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3.5f * density;
        spacing = 10f * density;
    }

    public IndicatorView setParams(RelativeLayout.LayoutParams params) {
        this.params = params;
        return this;
    }

    public IndicatorView setIndicatorColor(int color) {
        indicatorColor = color;
        return this;
    }

    public IndicatorView setIndicatorSelectedColor(int color) {
        selectedColor = color;
        return this;
    }

    public IndicatorView setIndicatorStyle(int style) {
        this.style = style;
        return this;
    }

    public IndicatorView setIndicatorSelectedRatio(float ratio) {
        selectedRatio = ratio;
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public RelativeLayout.LayoutParams getParams() {
        return params;
    }

    @Override
    public void initIndicatorCount(int pagerCount) {
        count = pagerCount;
        selected = 0;
        setVisibility(pagerCount > 1 ? VISIBLE : GONE);
        requestLayout();
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = count == 0 ? 0 : count * 2 * radius + (count - 1) * spacing + 2 * radius * (selectedRatio - 1);
        setMeasuredDimension(resolveSize((int) Math.ceil(width), widthMeasureSpec), resolveSize((int) Math.ceil(2 * radius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = 0;
        for (int i = 0; i < count; i++) {
            float width = 2 * radius * (i == selected ? selectedRatio : 1f);
            paint.setColor(i == selected ? selectedColor : indicatorColor);
            canvas.drawRoundRect(new RectF(left, 0, left + width, 2 * radius), radius, radius, paint);
            left += width + spacing;
        }
    }
}
