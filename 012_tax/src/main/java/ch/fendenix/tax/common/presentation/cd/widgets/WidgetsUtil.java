/*
 * Provides null-tolerant equality helpers that the widget setters use to skip calls that would
 * change nothing.
 */
package ch.fendenix.tax.common.presentation.cd.widgets;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

class WidgetsUtil {
	private WidgetsUtil() {//use static methods
	}
	
	/**
	 * Two nulls are equal and a null never equals a non-null; otherwise the first argument's
	 * equals decides.
	 */
	public static boolean equals(Object oldText, Object newText) {
		if (oldText != null) {
			return oldText.equals(newText);
		}
		else {
			return newText == null;
		}
	}

	/**
	 * A null point never matches; otherwise both coordinates must agree.
	 */
	public static boolean equals(Point pnt, int x, int y) {
		if (pnt == null) {
			return false;
		}
		else {
			return pnt.x == x && pnt.y == y;
		}
	}

	/**
	 * A null rectangle never matches; otherwise position and size must all agree.
	 */
	public static boolean equals(Rectangle rect, int x, int y, int width, int height) {
		if (rect == null) {
			return false;
		}
		else {
			return rect.x == x && rect.y == y && rect.width == width && rect.height == height;
		}
	}
}
