/*
 * Defines how a bitmap is supplied for a given context and orientation value.
 */
package com.calmevex.stu.widget.marqueeprogress;

import android.content.Context;
import android.graphics.Bitmap;

public interface ScrollingImageViewBitmapLoader {

	public Bitmap loadBitmap(Context context, int orientation);
}
