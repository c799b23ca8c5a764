/*
 * ImageView that tints its bitmap image with a per-state color list. The constructor reads two
 * boolean attributes and builds that list through setColorStateList. setImageDrawable and
 * setImageBitmap then wrap each bitmap in a TintBitmapDrawable and apply the list with SRC_ATOP. A
 * list set later only affects images assigned afterwards.
 */
package com.calmevex.stu.widget.tintimage;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;

import app.resources.ids.WidgetStyleables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 可重复着色的ImageView
 */

public class TintImageView extends AppCompatImageView {

	private ColorStateList colorStateList;
	/**
	 * Translucent black, used for every enabled state.
	 */
	public static final int DEFAULT_STATE_COLOR = Color.parseColor("#36000000");

	public TintImageView(Context context) {
		this(context, null);
	}

	public TintImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				WidgetStyleables.TintImageView);
		List<Integer> stateList = new ArrayList<>();
		List<Integer> colorList = new ArrayList<>();

		// Attribute index 0 enables a pressed overlay and index 1 a selected overlay. If both are
		// false, no list is built and images stay untinted.
		if (typedArray.getBoolean(0, false)) {
			stateList.add(android.R.attr.state_pressed);
			colorList.add(DEFAULT_STATE_COLOR);
		}
		if (typedArray.getBoolean(1, false)) {
			stateList.add(android.R.attr.state_selected);
			colorList.add(DEFAULT_STATE_COLOR);
		}
		if (!stateList.isEmpty()) setColorStateList(toArray(stateList), toArray(colorList));
		typedArray.recycle();
	}

	/**
	 * Unboxes the list into a primitive array, keeping its order.
	 */
	private int[] toArray(List<Integer> intSet) {
		int[] rv = new int[intSet.size()];
		for (int i = 0; i < intSet.size(); i++) {
			rv[i] = intSet.get(i);
		}
		return rv;
	}

	/**
	 * The two arrays pair by index, so each state at position i gets the color at position i.
	 */
	public void setColorStateList(int[] stateList, int[] colorList) {
		int[][] states = new int[stateList.length + 1][];
		for (int i = 0; i < stateList.length; i++) {
			states[i] = new int[] { stateList[i] };
		}
		// ColorStateList returns the first spec that matches, and an empty spec matches any state,
		// so it must come last. Example: pressed and selected give {{pressed},{selected},{}} with
		// colors {overlay, overlay, TRANSPARENT}.
		states[states.length - 1] = new int[] {};
		int[] colors = Arrays.copyOf(colorList, colorList.length + 1);
		colors[colors.length - 1] = Color.TRANSPARENT;
		colorStateList = new ColorStateList(states, colors);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		this.setImageDrawable(new TintBitmapDrawable(bm));
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// A null drawable, or a view without a color list, goes to super unchanged.
		if (drawable != null && colorStateList != null) {
			if (!(drawable instanceof TintBitmapDrawable)) {
				if (drawable instanceof BitmapDrawable) {
					drawable = new TintBitmapDrawable(((BitmapDrawable) drawable).getBitmap());
				} else {
					throw new IllegalArgumentException("Non-BitmapDrawable is now unsupported");
				}
			}
			// mutate keeps this tint from spreading to other drawables that share the same
			// constant state. SRC_ATOP colors only the image's opaque pixels.
			drawable = DrawableCompat.wrap(drawable).mutate();
			DrawableCompat.setTintList(drawable, colorStateList);
			DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
		}
		super.setImageDrawable(drawable);
	}
}
