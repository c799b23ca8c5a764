package com.calmevex.stu.widget.shadowLayout;

import android.graphics.Path;

final class ShapeUtils {

	/**
	 * creates a rounded rect
	 *
	 * @param left buttons bounds (left side)
	 * @param top buttons bounds (top side)
	 * @param right buttons bounds (right side)
	 * @param bottom buttons bounds (bottom side)
	 * @param radiusX desired horizontal radius
	 * @param radiusY desired vertical radius
	 * @param tlCorner whether to draw rounded or rectangular top left corner
	 * @param trCorner whether to draw rounded or rectangular top right corner
	 * @param brCorner whether to draw rounded or rectangular bottom right corner
	 * @param blCorner whether to draw rounded or rectangular bottom left corner
	 * @return rounded rect in form of {@link Path}
	 */
	static Path roundedRect(float left, float top, float right, float bottom, float radiusX, float radiusY,
		boolean tlCorner, boolean trCorner, boolean brCorner, boolean blCorner) {
		// Radii are clamped to the range 0 to half the side so that opposite corners never
		// overlap. For example, width 100 with radiusX 80 becomes 50.
		Path path = new Path();
		if (radiusX < 0)
			radiusX = 0;
		if (radiusY < 0)
			radiusY = 0;
		float width = right - left;
		float height = bottom - top;
		if (radiusX > width / 2)
			radiusX = width / 2;
		if (radiusY > height / 2)
			radiusY = height / 2;
		// This is the length of the straight edges between corners. Width 100 with radiusX 20
		// leaves 60.
		float widthMinusCorners = (width - (2 * radiusX));
		float heightMinusCorners = (height - (2 * radiusY));

		// The path is traced counterclockwise, starting on the right edge radiusY below the top. A
		// square corner uses two lines that cover the same offsets as the curve, so both branches
		// end on the same point.
		path.moveTo(right, top + radiusY);
		if (trCorner) {
			// Corners are quadratic curves through the rect's corner point, not circular arcs.
			path.rQuadTo(0, -radiusY, -radiusX, -radiusY);
		} else {
			path.rLineTo(0, -radiusY);
			path.rLineTo(-radiusX, 0);
		}
		path.rLineTo(-widthMinusCorners, 0);
		if (tlCorner) {
			path.rQuadTo(-radiusX, 0, -radiusX, radiusY);
		} else {
			path.rLineTo(-radiusX, 0);
			path.rLineTo(0, radiusY);
		}
		path.rLineTo(0, heightMinusCorners);

		if (blCorner) {
			path.rQuadTo(0, radiusY, radiusX, radiusY);
		} else {
			path.rLineTo(0, radiusY);
			path.rLineTo(radiusX, 0);
		}

		path.rLineTo(widthMinusCorners, 0);
		if (brCorner) {
			path.rQuadTo(radiusX, 0, radiusX, -radiusY);
		} else {
			path.rLineTo(radiusX, 0);
			path.rLineTo(0, -radiusY);
		}

		path.rLineTo(0, -heightMinusCorners);

		path.close();//Given close, last lineto can be removed.

		return path;
	}

	/**
	 * creates a rounded rect
	 *
	 * @param left buttons bounds (left side)
	 * @param top buttons bounds (top side)
	 * @param right buttons bounds (right side)
	 * @param bottom buttons bounds (bottom side)
	 * @param tlRadius desired radius for top left corner
	 * @param trRadius desired radius for top right corner
	 * @param brRadius desired radius for bottom right corner
	 * @param blRadius desired radius for bottom left corner
	 * @return rounded rect in form of {@link Path}
	 */
	static Path roundedRect(float left, float top, float right, float bottom, float tlRadius,
		float trRadius, float brRadius, float blRadius) {
		Path path = new Path();
		if (tlRadius < 0)
			tlRadius = 0;
		if (trRadius < 0)
			trRadius = 0;
		if (brRadius < 0)
			brRadius = 0;
		if (blRadius < 0)
			blRadius = 0;
		float width = right - left;
		float height = bottom - top;
		// One cap applies to all four corners: half the shorter side, so 100x40 gives 20. Each
		// radius is then at most half of both sides, so the straight edges below are never
		// negative.
		float min = Math.min(width, height) / 2;
		if (tlRadius > min)
			tlRadius = min;
		if (trRadius > min)
			trRadius = min;
		if (brRadius > min)
			brRadius = min;
		if (blRadius > min)
			blRadius = min;


		// When every corner of a square reaches the cap, the result is a circle whose diameter
		// equals the side, centred min in from the left and top.
		if (width == height && tlRadius == trRadius && trRadius == brRadius && brRadius == blRadius && tlRadius == min) {
			//画圆
			path.addCircle(left + min, top + min, min, Path.Direction.CW);
		} else {
			// This is the same counterclockwise trace as above. A zero radius makes its two corner
			// lines zero-length.
			path.moveTo(right, top + trRadius);
			if (trRadius > 0) {
				path.rQuadTo(0, -trRadius, -trRadius, -trRadius);
			} else {
				path.rLineTo(0, -trRadius);
				path.rLineTo(-trRadius, 0);
			}
			path.rLineTo(-(width - trRadius - tlRadius), 0);
			if (tlRadius > 0) {
				path.rQuadTo(-tlRadius, 0, -tlRadius, tlRadius);
			} else {
				path.rLineTo(-tlRadius, 0);
				path.rLineTo(0, tlRadius);
			}
			path.rLineTo(0, height - tlRadius - blRadius);

			if (blRadius > 0) {
				path.rQuadTo(0, blRadius, blRadius, blRadius);
			} else {
				path.rLineTo(0, blRadius);
				path.rLineTo(blRadius, 0);
			}
			path.rLineTo(width - blRadius - brRadius, 0);
			if (brRadius > 0) {
				path.rQuadTo(brRadius, 0, brRadius, -brRadius);
			} else {
				path.rLineTo(brRadius, 0);
				path.rLineTo(0, -brRadius);
			}

			path.rLineTo(0, -(height - brRadius - trRadius));

			path.close();//Given close, last lineto can be removed.
		}

		return path;
	}
}
