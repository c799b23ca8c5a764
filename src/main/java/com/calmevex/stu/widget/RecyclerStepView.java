/*
 * Vertical list that draws a step indicator in its left padding. After every layout, onLayout
 * records the centre Y of each attached child. onDraw puts a node circle at each centre, draws a
 * row of small dots between neighbouring nodes, and places the checked bitmap over the nodes whose
 * positions appear in checkedItemIdx. Those positions count the currently attached children, not
 * adapter positions.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

// description:左侧以圆点连线标示各项的垂直列表
public class RecyclerStepView extends RecyclerView {

    /**
     * Radius of the small dots in pixels; node circles are drawn at twice this radius.
     */
    private int radius;

    private List<Integer> childrenCenterY = new ArrayList<>();

    /**
     * setCheckedIdx swaps in a new copy instead of changing this list, so a draw that is already
     * iterating keeps a consistent list.
     */
    private volatile List<Integer> checkedItemIdx = new ArrayList<>();

    private Paint circleDashPaint = new Paint();

    private Bitmap checkedBitmap;

    public RecyclerStepView(Context context) {
        this(context, null);
    }

    public RecyclerStepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        // Sets the left padding to 32dp to make room for the indicator, replacing any left padding
        // from XML.
        setPadding((int) (32 * density), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        radius = (int) (density * 1.5d);
        circleDashPaint.setColor(Color.GRAY);
        circleDashPaint.setAntiAlias(true);
    }

    // 计算两节点之间小圆点的间距
    private float findBestGap(int distance, int radius) {
        // Example: distance 40 and radius 3 give singleD 6, singleCnt 40 / 6 / 2 + 1 = 4, left 40
        // % 6 + 24 = 28, and a gap of 7.0. radius must be at least 1, because singleD is a
        // divisor.
        int singleD = radius * 2;
        int singleCnt = distance / singleD / 2 + 1;
        int left = distance % singleD + singleCnt * singleD;
        return (left * (1.0f)) / singleCnt;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int imgWidth = 0;
        if (checkedBitmap != null) {
            imgWidth = checkedBitmap.getWidth();
        }
        // Shared x for nodes and bitmap: the larger of half the bitmap width and the node radius,
        // plus 2, so both are centred on one vertical line.
        int left = Math.max(imgWidth / 2, radius * 2) + 2;
        int cnt = childrenCenterY.size();
        for (int i = 0; i < cnt; i++) {
            int y1 = childrenCenterY.get(i);
            // 绘制节点圆
            canvas.drawCircle(left, y1, radius * 2, circleDashPaint);
            // 绘画中间
            if (i + 1 < cnt) {
                int y2 = childrenCenterY.get(i + 1);
                // The distance leaves out the node radius at each end. Example: y1 0, y2 52 and
                // radius 3 give a gap of 7 and a start of 13. Dots are drawn at 16, 29 and 42, and
                // the next step, 55, is at least 52 and ends the loop.
                float bestGap = findBestGap(y2 - y1 - radius * 2 * 2, radius);
                float start = y1 + bestGap + radius * 2;
                float step = radius;
                while (true) {
                    int currY = (int) (start + step);
                    if (currY >= y2) {
                        break;
                    }
                    start = currY;
                    canvas.drawCircle(left, currY, radius, circleDashPaint);
                    step = radius * 2 + bestGap;
                }
            }
        }
        // 取出 Y 代入显示 drawable
        if (checkedBitmap != null) {
            // Half the width offsets both x and y, which centres a square bitmap on the node.
            int gap = checkedBitmap.getWidth() / 2;
            for (int index : checkedItemIdx) {
                if (index < 0 || index >= childrenCenterY.size()) {
                    continue;
                }
                int y1 = childrenCenterY.get(index);
                canvas.drawBitmap(checkedBitmap, left - gap, y1 - gap, circleDashPaint);
            }
        }
    }

    public void setCheckedIdx(List<Integer> checkedIdx) {
        checkedItemIdx = new ArrayList<>(checkedIdx);
        postInvalidate();
    }

    public void setCheckedBitmap(Bitmap bitmap) {
        checkedBitmap = bitmap;
        postInvalidate();
    }

    /**
     * The value goes straight to Paint.setColor, so it must be a colour int, not a resource id.
     */
    public void setCircleColor(int colorRes) {
        int color = colorRes;
        circleDashPaint.setColor(color);
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        childrenCenterY.clear();
        int cnt = getChildCount();
        for (int i = 0; i < cnt; i++) {
            View view = getChildAt(i);
            int centerY = (view.getTop() + view.getBottom()) / 2;
            childrenCenterY.add(centerY);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // Only LinearLayoutManager is passed on; any other non-null manager throws. null is
        // neither passed on nor rejected, so the current layout manager stays.
        if (layout instanceof LinearLayoutManager) {
            super.setLayoutManager(layout);
        } else {
            if (layout != null) {
                throw new IllegalArgumentException("layout manager " + layout.toString() + " is not supported." +
                        " LinearLayoutManager is supposed");
            }
        }
    }
}
