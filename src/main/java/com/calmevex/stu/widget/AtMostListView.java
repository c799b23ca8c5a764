/*
 * A ListView that always measures its height with an AT_MOST spec, so it reports the total height
 * of its rows instead of a single row or a fixed height.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AtMostListView extends ListView {

    public AtMostListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size field of a measure spec holds 30 bits, and shifting MAX_VALUE right by two
        // gives the largest size that fits. With AT_MOST, ListView measures every row and reports
        // their summed height. The width spec from the parent is passed through unchanged.
        int atMostSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, atMostSpec);
    }

    public AtMostListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtMostListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
