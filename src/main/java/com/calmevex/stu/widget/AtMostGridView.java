package com.calmevex.stu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that takes the height of all its rows, for grids inside a scrolling parent.
 */
public class AtMostGridView extends GridView {

    public AtMostGridView(Context context) {
        super(context);
    }

    public AtMostGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtMostGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As in AtMostListView: the largest size a MeasureSpec holds, AT_MOST, measures every row.
        int atMostSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, atMostSpec);
    }
}
