/*
 * Links an ImageView to the AppBarLayout so the image rises and shrinks as the app bar collapses,
 * then is hidden at full collapse. layoutDependsOn stores the app bar and its toolbar and queues
 * one read of the app bar's bottom. onDependentViewChanged fills in the scroll range, start point,
 * sizes and start Y the first time each is still zero. It then turns the app bar's bottom into a
 * ratio that sets the image's Y and its square size.
 */
package com.calmevex.stu.widget.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.calmevex.stu.R;

public class MyFragmentImageButtonBehavior extends CoordinatorLayout.Behavior<ImageView> {
    private int startX;
    private int startY;
    private float maxChildWidth;
    private float minChildWidth;
    private int appbarStartPoint;
    private String TAG = MyFragmentImageButtonBehavior.class.getSimpleName();
    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    private boolean isFirstGetBottom = false;
    private int mAppOldBottom = 0;
    private int mOldToolBarBottom = 0;
    private int maxScrollDistance;
    private int toolbarHeight;
    private boolean isFirst = true;

    public MyFragmentImageButtonBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Smallest side the image shrinks to at full collapse, 29dp converted to pixels.
        minChildWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, context.getResources().getDisplayMetrics());
        toolbarHeight= context.getResources().getDimensionPixelSize(R.dimen.DP_42);
    }


    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, ImageView child, View dependency) {
        boolean isAppBarLayout = dependency instanceof AppBarLayout;
        if (isAppBarLayout) {
            mAppBarLayout = (AppBarLayout) dependency;
            mToolbar = dependency.findViewById(R.id.toolbar);
            // The flag keeps this to a single posted read; the posted runnable reads the bottom
            // later, after this call returns.
            if (!isFirstGetBottom) {
                mAppBarLayout.post(() -> {
                    mAppOldBottom = mAppBarLayout.getBottom();
                });
                isFirstGetBottom = true;
            }
        }
        return isAppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, ImageView child, View dependency) {
        // Zero marks "not yet measured"; the range is how far the app bar's bottom can travel down
        // to the toolbar's bottom.
        if (maxScrollDistance == 0) {
            mOldToolBarBottom = mToolbar.getBottom();
            maxScrollDistance = dependency.getBottom() - mToolbar.getBottom();
            Log.d(TAG, "curBottom:" + dependency.getBottom() + ",mToolbar.getBottom():" + mToolbar.getBottom());
        }
        if (appbarStartPoint == 0) {
            appbarStartPoint = dependency.getBottom();
        }
        if (maxChildWidth == 0) {
            maxChildWidth =Math.min(child.getWidth(),child.getHeight());
        }
        if (startY == 0) {
            // With bottom 600, range 400, image 100 and toolbarHeight 126: 600 - 200 - 50 - 94 =
            // 256.
            startY = (int) (dependency.getBottom() - maxScrollDistance / 2 - maxChildWidth / 2 - (toolbarHeight * 3) / 4);
        }

        // Start 600, bottom 400, range 400 gives 0.5; only values above 1 are clamped, so the
        // ratio can go negative.
        float scrollRatio = (appbarStartPoint - dependency.getBottom()) * 1.0f / (maxScrollDistance * 1.0f);
        if (scrollRatio > 1.0) {
            scrollRatio = 1.0f;
        }
        //y轴移动的像素
        float moveXPx = (maxScrollDistance - (appbarStartPoint - startY - (toolbarHeight/2) - (minChildWidth * 2 / 4))) * scrollRatio;
        // Move and shrink the image while the app bar is between its expanded and collapsed bottoms
        if (dependency.getBottom() <= mAppOldBottom && dependency.getBottom() >= mOldToolBarBottom) {
            child.setY(startY - moveXPx);
            // Ratio 0.5 with sizes 100 and 87 gives 93.5, truncated to 93 for both width and
            // height.
            float curChildWidth = (maxChildWidth - (maxChildWidth - minChildWidth) * scrollRatio);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            params.width = (int) curChildWidth;
            params.height= (int) curChildWidth;
            child.setLayoutParams(params);
            // Exactly 1.0 is normally reached only through the clamp, so the image disappears at
            // full collapse.
            if (scrollRatio == 1.0f) {
                child.setVisibility(View.GONE);
            } else {
                child.setVisibility(View.VISIBLE);
            }
        }
        // Applies the start position and size on the first call even if the range check above
        // failed, for example while mAppOldBottom is still 0 before the posted read has run.
        if (isFirst) {
            child.setY(startY - moveXPx);
            isFirst = false;
            float curChildWidth = (maxChildWidth - (maxChildWidth - minChildWidth) * scrollRatio);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            params.width = (int) curChildWidth;
            params.height= (int) curChildWidth;
            child.setLayoutParams(params);
        }
        // Returning true tells CoordinatorLayout that the child's size or position changed.
        return true;
    }
}
