/*
 * Contract for a scrollable view that reports to callbacks, scrolls vertically on request and
 * exposes its current scroll offset.
 */
package com.calmevex.stu.widget.observablescrollview;

import android.view.ViewGroup;

public interface Scrollable {

	public void setTouchInterceptionViewGroup(ViewGroup viewGroup);

	/**
	 * Deprecated; use the add, remove and clear methods to manage callbacks.
	 */
	@Deprecated
	public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);
	public void addScrollViewCallbacks(ObservableScrollViewCallbacks listener);
	public void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener);
	public void clearScrollViewCallbacks();

	public void scrollVerticallyTo(int y);
	public int getCurrentScrollY();
}
