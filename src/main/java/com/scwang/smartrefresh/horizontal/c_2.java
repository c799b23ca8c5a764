/*
 * Static tests of whether a view can still scroll horizontally. c checks toward the start and d
 * toward the end, using canScrollHorizontally on API 14 and later and vertical position checks
 * below that. The two a overloads walk down the view tree to the child under a touch point. Each
 * returns false as soon as a visible view can scroll the checked way or the child is tagged
 * "fixed". The instance methods a(View) and b(View) pass the fields a and c to these overloads.
 */
package com.scwang.smartrefresh.horizontal;

import android.graphics.PointF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class c_2 extends com.scwang.smartrefresh.layout.impl.b {
    public static boolean c(View scrollView) {
        // Below API 14 this falls back to vertical tests: a list scrolls unless its first item is
        // the first position and sits at or below the top padding.
        if (Build.VERSION.SDK_INT < 14) {
            boolean canScroll;
            if (!(scrollView instanceof AbsListView)) {
                return scrollView.getScrollY() > 0;
            }
            ViewGroup listView = (ViewGroup) scrollView;
            AbsListView absListView = (AbsListView) scrollView;
            if (listView.getChildCount() <= 0) {
                return false;
            }
            if (absListView.getFirstVisiblePosition() <= 0 && listView.getChildAt(0).getTop() >= scrollView.getPaddingTop()) {
                canScroll = false;
            } else {
                canScroll = true;
            }
            return canScroll;
        }
        return scrollView.canScrollHorizontally(-1);
    }

    public static boolean d(View scrollView) {
        boolean canScroll = true;
        if (Build.VERSION.SDK_INT < 14) {
            if (!(scrollView instanceof AbsListView)) {
                // Without a list, it reports scrollable only when scrollY is negative.
                if (scrollView.getScrollY() >= 0) {
                    canScroll = false;
                }
                return canScroll;
            }
            ViewGroup listView = (ViewGroup) scrollView;
            AbsListView absListView = (AbsListView) scrollView;
            int childCount = listView.getChildCount();
            if (childCount > 0) {
                // A list is scrollable if its last child is not yet visible or the last child's
                // bottom is greater than the bottom padding.
                if (absListView.getLastVisiblePosition() < childCount - 1 || listView.getChildAt(childCount - 1).getBottom() > scrollView.getPaddingBottom()) {
                    return true;
                }
            }
            return false;
        }
        return scrollView.canScrollHorizontally(1);
    }

    @Override
    public boolean a(View view) {
        return a(view, a);
    }

    @Override
    public boolean b(View view) {
        return a(view, a, c);
    }

    public static boolean a(View referentView, PointF pointF) {
        // A visible view that can scroll toward the start ends the search with false.
        if (c(referentView) && referentView.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (referentView instanceof ViewGroup && pointF != null) {
            ViewGroup parent = (ViewGroup) referentView;
            int i = parent.getChildCount();
            PointF referentPosition = new PointF();
            // Children are checked from the last index down, and only the first child that passes
            // h.b.a is followed.
            while (i > 0) {
                View child = parent.getChildAt(i - 1);
                if (com.scwang.smartrefresh.layout.h.b.a(parent, child, pointF.x, pointF.y, referentPosition)) {
                    if ("fixed".equals(child.getTag())) {
                        return false;
                    }
                    // The point is moved into the child's coordinates for the recursive call, then
                    // moved back, so the caller's PointF is unchanged.
                    pointF.offset(referentPosition.x, referentPosition.y);
                    boolean canScroll = a(child, pointF);
                    pointF.offset(-referentPosition.x, -referentPosition.y);
                    return canScroll;
                }
                i--;
            }
        }
        // Returns true when no child matches the point, or when the view is not a group or the
        // point is null.
        return true;
    }

    public static boolean a(View targetView, PointF touchPoint, boolean contentFull) {
        if (d(targetView) && targetView.getVisibility() == View.VISIBLE) {
            return false;
        }
        // Does not descend when h.b.b returns true for the target.
        if (targetView instanceof ViewGroup && touchPoint != null && !com.scwang.smartrefresh.layout.h.b.b(targetView)) {
            ViewGroup parent = (ViewGroup) targetView;
            int childCount = parent.getChildCount();
            PointF referentPosition = new PointF();
            // Unlike the start-side check, this walks children from index 0 upward.
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (com.scwang.smartrefresh.layout.h.b.a(parent, child, touchPoint.x, touchPoint.y, referentPosition)) {
                    if ("fixed".equals(child.getTag())) {
                        return false;
                    }
                    touchPoint.offset(referentPosition.x, referentPosition.y);
                    boolean canScroll = a(child, touchPoint, contentFull);
                    touchPoint.offset(-referentPosition.x, -referentPosition.y);
                    return canScroll;
                }
            }
        }
        // If no child matched, contentFull alone is enough for true; otherwise the result depends
        // on whether the target can scroll toward the start.
        return contentFull || c(targetView);
    }
}
