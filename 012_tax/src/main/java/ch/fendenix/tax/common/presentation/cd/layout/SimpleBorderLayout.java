package ch.fendenix.tax.common.presentation.cd.layout;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Simplified version of GridLayout. East and West positions are actually fixed, and only the center one is dynamic.
 * Useful for widgets that have a main part and some buttons appended at east or west.
 *
 */
public class SimpleBorderLayout extends Layout {

	static final int CENTER = 0;
	static final int EAST = 1;
	static final int WEST = 2;

	// one slot per region: CENTER, EAST, WEST
	private final Control[] controls = new Control[3];

	private Point[] sizes;
	private int width;
	private int height;

	/**
	 * Hints other than SWT.DEFAULT are returned unchanged; only missing hints fall back to the
	 * cached totals.
	 */
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		if (sizes == null || flushCache) {
			refreshSizes(composite.getChildren());
		}
		int w = wHint;
		int h = hHint;
		if (w == SWT.DEFAULT) {
			w = width;
		}
		if (h == SWT.DEFAULT) {
			h = height;
		}
		return new Point(w, h);
	}

	protected void layout(Composite composite, boolean flushCache) {
		if (flushCache || sizes == null) {
			refreshSizes(composite.getChildren());
		}

		Rectangle clientArea = composite.getClientArea();

		// Layout West
		if (controls[WEST] != null) {
			controls[WEST].setBounds(clientArea.x, clientArea.y, sizes[WEST].x, clientArea.height);
		}

		// Layout Center
		if (controls[CENTER] != null) {
			// Center is centered in the whole client area, then clamped so it neither overlaps
			// East nor starts before West ends; when space is short the West clamp wins. Example:
			// width 300, west 40, center 100, east 60 gives x=100.
			int x = (clientArea.width - sizes[CENTER].x) / 2;
			// prevent Center area from encroaching East area
			x = Math.min(x, clientArea.width - sizes[EAST].x - sizes[CENTER].x);
			// prevent Center area from encroaching West area
			x = Math.max(x, sizes[WEST].x);
			controls[CENTER].setBounds(clientArea.x + x, clientArea.y, sizes[CENTER].x, clientArea.height);
		}

		// Layout East
		if (controls[EAST] != null) {
			// for this, use similar formula as for center
			int x = clientArea.width - sizes[EAST].x;
			// prevent East area from encroaching Center area
			x = Math.max(x, sizes[WEST].x + sizes[CENTER].x);
			controls[EAST].setBounds(clientArea.x + x, clientArea.y, sizes[EAST].x, clientArea.height);
		}
	}

	/**
	 * Children whose layout data is not a SimpleBorderData, or whose region is outside
	 * CENTER..WEST, are ignored; a later child in the same region replaces an earlier one. Slots
	 * are cleared on each refresh, so a removed child does not stay registered.
	 */
	private void refreshSizes(Control[] children) {
		Arrays.fill(controls, null);
		for (int i = 0; i < children.length; i++) {
			Object layoutData = children[i].getLayoutData();
			if (layoutData != null && layoutData instanceof SimpleBorderData) {
				SimpleBorderData borderData = (SimpleBorderData) layoutData;
				if (borderData.region >= CENTER && borderData.region <= WEST) {
					controls[borderData.region] = children[i];
				}
			}
		}

		if (sizes == null) {
			sizes = new Point[3];
		}
		// Compute sizes
		for (int i = 0; i < controls.length; i++) {
			Control control = controls[i];
			if (control == null) {
				sizes[i] = new Point(0, 0);
			}
			else {
				// -1 equals SWT.DEFAULT, so each control reports its preferred size, recomputed
				// here because the cache is being refreshed.
				sizes[i] = control.computeSize(-1, -1, true);
			}
		}

		// Total width
		width = Math.max(width, sizes[WEST].x + sizes[CENTER].x + sizes[EAST].x);

		// Total height
		height = Math.max(sizes[WEST].y, sizes[EAST].y);
		// Height is the tallest region, while width only ever grows across refreshes, so the
		// layout never asks to shrink horizontally.
		height = Math.max(height, sizes[CENTER].y);
	}
}
