/*
 * A SmartRefreshLayout footer: a centred row holding a small progress spinner followed by the
 * loading text, both made in code, so no layout file is needed. getView hands the refresh layout
 * this same row as the view it places.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.scwang.smartrefresh.layout.api.RefreshFooter;

/**
 * What the unit lists show below their units while the later ones load: a spinner and a word.
 */
public class MyLoadMoreFooterView extends LinearLayout implements RefreshFooter {

    public MyLoadMoreFooterView(Context context) {
        this(context, null);
    }

    public MyLoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setText(R.string.my_load_more_loading);
        addView(text);
    }

    @Override
    public View getView() {
        return this;
    }
}
