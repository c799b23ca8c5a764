/*
 * An image view whose height is not held to the parent's limit. onMeasure passes the width spec
 * through unchanged, but rewrites the height spec to UNSPECIFIED. The incoming size is kept only
 * as a hint.
 */
package com.calmevex.stu.ui.afterclassshare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class AdjustableImageView extends AppCompatImageView {

    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With UNSPECIFIED mode, the superclass may report a height taller than the parent's
        // EXACTLY or AT_MOST bound, for example one derived from the drawable's aspect ratio.
        super.onMeasure(
                widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(
                        View.MeasureSpec.getSize(heightMeasureSpec),
                        View.MeasureSpec.UNSPECIFIED
                )
        );
    }
}
