/*
 * Draws a progress track in the left padding of a LinearLayout: a circle of radius 3·radius beside
 * each visible child, a column of small dots of radius radius between neighbouring circles, and a
 * check bitmap over children whose ids were passed to appendCheckedItem. onLayout records the ids
 * and vertical centres of the visible children. onDraw reads those two parallel lists, so the
 * drawing follows the latest layout.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 上预习功能的进度显示
 */
public class CoursePrepareStepView extends LinearLayout {
	/**
	 * 1.5 dp in pixels, truncated; for example 3 at density 2, which gives big circles of radius
	 * 9.
	 */
	private int radius;

	private Paint circleDashPaint = new Paint();

	/**
	 * Parallel to childrenId: the same index refers to the same child.
	 */
	private List<Integer> childrenCenterY = new ArrayList<>();
	private List<Integer> childrenId = new ArrayList<>();
	/**
	 * Ids in the order added, without duplicates; ids that match no visible child are kept but not
	 * drawn.
	 */
	private List<Integer> checkedItemIds = new ArrayList<>();

	private Bitmap checkedBitmap; //对勾位图

	public CoursePrepareStepView(Context context) {
		this(context, null);
	}

	public CoursePrepareStepView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CoursePrepareStepView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = context.getResources().getDisplayMetrics().density;
		// Replaces any left padding from XML with 32 dp, leaving room for the track; the other
		// paddings are kept.
		setPadding((int) (32 * density), getPaddingTop(), getPaddingRight(), getPaddingBottom());
		radius = (int) (density * 1.5d);
		circleDashPaint.setColor(Color.GRAY);
		circleDashPaint.setAntiAlias(true);
		// LinearLayout skips onDraw unless this is turned off.
		setWillNotDraw(false);
	}

	public void setCheckedBitmap(Bitmap checkedBitmap) {
		this.checkedBitmap = checkedBitmap;
		postInvalidate();
	}

	/**
	 *
	 * @param circleColor 圆点的背景色
	 */
	public void setCircleColor(int circleColor) {
		circleDashPaint.setColor(circleColor);
		postInvalidate();
	}

	/**
	 * 在两条竖线之间找到一个间距最合适的布局数
	 *
	 * @param len    竖线长度
	 * @param radius 小圆半径
	 */
	private float findBestGap(int len, int radius) {
		int diameter = radius * 2;
		// Example with len 40 and radius 3: diameter 6, i = 40/6/2+1 = 4, lineLen = 24 + 4 = 28,
		// gap 7.
		int i = len / diameter / 2 + 1;
		int lineLen = diameter * i + len % diameter;
		return (float) lineLen / i;
	}

	public void appendCheckedItem(int id) {
		if (!checkedItemIds.contains(id)) {
			checkedItemIds.add(id);
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int bitmapWidth = checkedBitmap != null ? checkedBitmap.getWidth() : 0;
		// Keeps the track wide enough for both the bitmap and the big circle, plus 2 px.
		int childCircleX = Math.max(bitmapWidth / 2, radius * 3) + 2;
		int length = childrenCenterY.size();
		for (int i = 0; i < length; i++) {
			int cY = childrenCenterY.get(i);
			canvas.drawCircle(childCircleX, cY, radius * 3, circleDashPaint);
			if (i + 1 < length) {
				//下一个圆的y坐标
				int nextCY = childrenCenterY.get(i + 1);
				//x * 大圆 + x * 间距 < 左右两圆中心点的距离
				float bestGap = findBestGap(nextCY - cY - radius * 6, radius);
				float y = cY + bestGap + radius * 3;
				int y1 = (int) (y + radius);
				// Dots start one gap below the current circle's edge and repeat every 2·radius +
				// gap while the dot centre stays above the next child's centre.
				while (y1 < nextCY) {
					y = y1;
					canvas.drawCircle(childCircleX, y, radius, circleDashPaint);
					//加上两个圆+圆之间的间距
					y1 = (int) (y + radius * 2 + bestGap);
				}
			}
		}
		if (checkedBitmap != null) {
			int checkedImageXY = checkedBitmap.getWidth() / 2;
			for (int id : checkedItemIds) {
				// If several children share an id, indexOf marks only the first of them.
				if (childrenId.contains(id)) {
					int index = childrenId.indexOf(id);
					int centerY = childrenCenterY.get(index);
					canvas.drawBitmap(checkedBitmap, childCircleX - checkedImageXY, centerY - checkedImageXY, circleDashPaint);
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		childrenCenterY.clear();
		childrenId.clear();
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childAt = getChildAt(i);
			if (childAt.getVisibility() != View.GONE) {
				childrenId.add(childAt.getId());
				int centerY = (childAt.getTop() + childAt.getBottom()) / 2;
				childrenCenterY.add(centerY);
			}
		}
	}
}
