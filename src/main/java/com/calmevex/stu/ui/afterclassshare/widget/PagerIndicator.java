/*
 * Draws one circle per ViewPager2 page in a row, filling the circle for the current page with the
 * selected color. setupViewPager2 must be called after the pager has an adapter, because it reads
 * that adapter's count. It also registers a data observer that recounts pages and re-measures, and
 * a page callback that records the selected position and redraws. onMeasure sizes the view to fit
 * the dots, and onDraw lays them out from the left padding.
 */
package com.calmevex.stu.ui.afterclassshare.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.resources.ids.WidgetStyleables;

import java.util.Objects;

public class PagerIndicator extends View {

    private float dotSize;
    private float dotSpacing;
    private Paint paint;
    private int itemCount = 0;
    private int currentPosition = 0;
    private ViewPager2 viewPager;
    private int selectedColor = Color.parseColor("#FFFFFF");
    /**
     * The same white as selectedColor, but with the 0x86 alpha from the ARGB string, so unselected
     * dots are translucent.
     */
    private int unselectedColor = Color.parseColor("#86FFFFFF");
    private ViewPager2.OnPageChangeCallback pageListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            currentPosition = position;
            invalidate();
        }
    };
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (viewPager != null) {
                // Only a full data-set change recounts pages; requestLayout follows because the
                // measured width depends on itemCount.
                itemCount = Objects.requireNonNull(viewPager.getAdapter()).getItemCount();
                requestLayout();
            }
        }
    };

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, WidgetStyleables.PagerIndicator);
        // dotSize is read from styleable index 1 and dotSpacing from index 0; both default to 0,
        // and with both at 0 the view measures to its padding alone and draws nothing visible.
        dotSize = typedArray.getDimension(1, 0);
        dotSpacing = typedArray.getDimension(0, 0);
        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centers start half a dot in from the left padding and advance by dotSize + dotSpacing:
        // with size 10, spacing 6 and no padding, the centers are 5, 21 and 37.
        float cx = getPaddingLeft() + dotSize / 2;
        // The vertical center comes from the full measured height, so unequal top and bottom
        // padding shifts nothing.
        float cy = getMeasuredHeight() / 2f;
        float radius = dotSize / 2;
        for (int i = 0; i < itemCount; i++) {
            paint.setColor(currentPosition == i ? selectedColor : unselectedColor);
            canvas.drawCircle(cx, cy, radius, paint);
            cx += dotSpacing + dotSize;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // With 3 dots of size 10 and spacing 6 this gives 30 + 12 = 42; max keeps zero items at
        // width 0 instead of a negative spacing.
        double regularWidth = dotSize * itemCount + dotSpacing * Math.max(0, itemCount - 1);
        int w = (int) (regularWidth + 0.5) + getPaddingLeft() + getPaddingRight();
        double regularHeight = dotSize;
        int h = (int) (regularHeight + 0.5 + getPaddingTop() + getPaddingBottom());
        // Only EXACTLY specs are honoured; AT_MOST and UNSPECIFIED both get the content size, even
        // when it is larger than an AT_MOST limit.
        setMeasuredDimension(
                widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : w,
                heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : h
        );
    }

    public void setupViewPager2(ViewPager2 viewPager) {
        this.viewPager = viewPager;
        itemCount = Objects.requireNonNull(viewPager.getAdapter()).getItemCount();
        viewPager.getAdapter().registerAdapterDataObserver(adapterObserver);
        viewPager.registerOnPageChangeCallback(pageListener);
        requestLayout();
    }
}
