/*
 * Bitmap drawable that, on Lollipop and later, invalidates itself whenever a state change alters
 * it, so a state-dependent tint is redrawn with its new color.
 */
package com.calmevex.stu.widget.tintimage;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

public class TintBitmapDrawable extends BitmapDrawable {

	public TintBitmapDrawable(Bitmap bitmap) {
		super(bitmap);
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean isWeChanged = super.onStateChange(state);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (isWeChanged) invalidateSelf();
		}
		return isWeChanged;
	}
}
