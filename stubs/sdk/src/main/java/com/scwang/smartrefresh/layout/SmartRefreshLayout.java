/*
 * Sizes itself to its content view and lays the header and footer just outside the content's
 * edges, then moves all three together with scrollTo instead of laying them out again. A gesture
 * starts in onInterceptTouchEvent or onTouchEvent, which record the down position;
 * startDragIfPulled claims the drag only once the pull is past the touch slop, no refresh or load
 * is running, and the content can't scroll further that way. On release, the pull distance decides
 * whether to hold at the header's or footer's size and call the matching listener, or to return to
 * zero. The delayed finish calls later clear the busy flag.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x. It holds one content view (its first other child) with the
 * header laid out before it and the footer after it. Pulling the content past its start reveals
 * the header; released at least a header's height out, it stays there and calls the refresh
 * listener until finishRefresh (with no listener it springs back). Pulling past the end does the same with the footer and the
 * load-more listener. A pull moves the content by half the finger's distance; there are no
 * animations. Vertical here, sideways in SmartRefreshHorizontal.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    protected boolean horizontal;

    private final int touchSlop;
    private final int defaultExtent;
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean overScrollDrag;
    private boolean pureScrollMode;
    private boolean overScrollBounce;
    private boolean refreshing;
    private boolean loading;
    private boolean dragging;
    private float downPosition;
    /** How far the content is pulled: positive towards the header, negative towards the footer. */
    private int offset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultExtent = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (this.header != null) {
            removeView(this.header.getView());
        }
        this.header = header;
        addView(header.getView());
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (this.footer != null) {
            removeView(this.footer.getView());
        }
        this.footer = footer;
        addView(footer.getView());
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        overScrollDrag = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnablePureScrollMode(boolean enabled) {
        pureScrollMode = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollBounce(boolean enabled) {
        overScrollBounce = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(() -> {
            if (refreshing) {
                refreshing = false;
                setOffset(0);
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(0);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        postDelayed(() -> {
            if (loading) {
                loading = false;
                setOffset(0);
            }
        }, delayed);
        return this;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return horizontal ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** The first child that is neither the header nor the footer. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && (footer == null || child != footer.getView())) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        View content = content();
        int width = content == null ? 0 : content.getMeasuredWidth();
        int height = content == null ? 0 : content.getMeasuredHeight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View content = content();
        if (content != null) {
            content.layout(0, 0, width, height);
        }
        if (header != null) {
            int extent = extent(header.getView());
            if (horizontal) {
                header.getView().layout(-extent, 0, 0, height);
            } else {
                header.getView().layout(0, -extent, width, 0);
            }
        }
        if (footer != null) {
            int extent = extent(footer.getView());
            if (horizontal) {
                footer.getView().layout(width, 0, width + extent, height);
            } else {
                footer.getView().layout(0, height, width, height + extent);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPosition = position(ev);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(position(ev) - downPosition);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float distance = position(ev) - downPosition;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPosition = position(ev);
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfPulled(distance)) {
                    setOffset(distance > 0 ? Math.max(0, (int) (distance / 2)) : Math.min(0, (int) (distance / 2)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private boolean startDragIfPulled(float distance) {
        View content = content();
        if (!dragging && Math.abs(distance) > touchSlop && !refreshing && !loading && content != null) {
            boolean free = pureScrollMode || overScrollDrag;
            if (distance > 0) {
                dragging = (free || enableRefresh) && !canScroll(content, -1);
            } else {
                dragging = (free || enableLoadMore) && !canScroll(content, 1);
            }
        }
        return dragging;
    }

    private void release() {
        if (!pureScrollMode && enableRefresh && refreshListener != null && offset > 0 && offset >= extent(header == null ? null : header.getView())) {
            refreshing = true;
            setOffset(extent(header == null ? null : header.getView()));
            refreshListener.onRefresh(this);
        } else if (!pureScrollMode && enableLoadMore && loadMoreListener != null && offset < 0 && -offset >= extent(footer == null ? null : footer.getView())) {
            loading = true;
            setOffset(-extent(footer == null ? null : footer.getView()));
            loadMoreListener.onLoadMore(this);
        } else {
            setOffset(0);
        }
    }

    private void setOffset(int offset) {
        this.offset = offset;
        if (horizontal) {
            scrollTo(-offset, 0);
        } else {
            scrollTo(0, -offset);
        }
    }

    private float position(MotionEvent ev) {
        return horizontal ? ev.getX() : ev.getY();
    }

    private int extent(View view) {
        int size = view == null ? 0 : horizontal ? view.getMeasuredWidth() : view.getMeasuredHeight();
        return size > 0 ? size : defaultExtent;
    }

    private boolean canScroll(View view, int direction) {
        if (horizontal ? view.canScrollHorizontally(direction) : view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
