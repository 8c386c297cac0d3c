/*
 * Turns an SWT event type constant into its readable name, for debug output such as logging
 * listener events. Each known constant maps to a string equal to its field name in SWT. Any other
 * value gives "Unknown: " followed by the number, so a call never fails and never returns null.
 */
package ch.fendenix.tax.common.presentation.cd.util;

import org.eclipse.swt.SWT;

public final class SWTDebugHelper {

	private SWTDebugHelper() {
		// util class
	}

	@SuppressWarnings("checkstyle:MagicNumber")
	public static String eventTypeToText(int eventType) {
		// Case labels must be distinct compile-time constants, so two SWT constants sharing a
		// value would stop this switch from compiling. SWT.None, for example, is 0 and gives
		// "None".
		switch (eventType) {
			case SWT.None:
				return "None";
			case SWT.KeyDown:
				return "KeyDown";
			case SWT.KeyUp:
				return "KeyUp";
			case SWT.MouseDown:
				return "MouseDown";
			case SWT.MouseUp:
				return "MouseUp";
			case SWT.MouseMove:
				return "MouseMove";
			case SWT.MouseEnter:
				return "MouseEnter";
			case SWT.MouseExit:
				return "MouseExit";
			case SWT.MouseDoubleClick:
				return "MouseDoubleClick";
			case SWT.Paint:
				return "Paint";
			case SWT.Move:
				return "Move";
			case SWT.Resize:
				return "Resize";
			case SWT.Dispose:
				return "Dispose";
			case SWT.Selection:
				return "Selection";
			case SWT.DefaultSelection:
				return "DefaultSelection";
			case SWT.FocusIn:
				return "FocusIn";
			case SWT.FocusOut:
				return "FocusOut";
			case SWT.Expand:
				return "Expand";
			case SWT.Collapse:
				return "Collapse";
			case SWT.Iconify:
				return "Iconify";
			case SWT.Deiconify:
				return "Deiconify";
			case SWT.Close:
				return "Close";
			case SWT.Show:
				return "Show";
			case SWT.Hide:
				return "Hide";
			case SWT.Modify:
				return "Modify";
			case SWT.Verify:
				return "Verify";
			case SWT.Activate:
				return "Activate";
			case SWT.Deactivate:
				return "Deactivate";
			case SWT.Help:
				return "Help";
			case SWT.DragDetect:
				return "DragDetect";
			case SWT.Arm:
				return "Arm";
			case SWT.Traverse:
				return "Traverse";
			case SWT.MouseHover:
				return "MouseHover";
			case SWT.HardKeyDown:
				return "HardKeyDown";
			case SWT.HardKeyUp:
				return "HardKeyUp";
			case SWT.MenuDetect:
				return "MenuDetect";
			case SWT.SetData:
				return "SetData";
			case SWT.MouseVerticalWheel:
				return "MouseVerticalWheel";
			case SWT.MouseHorizontalWheel:
				return "MouseHorizontalWheel";
			case SWT.Settings:
				return "Settings";
			case SWT.EraseItem:
				return "EraseItem";
			case SWT.MeasureItem:
				return "MeasureItem";
			case SWT.PaintItem:
				return "PaintItem";
			case SWT.ImeComposition:
				return "ImeComposition";
			case SWT.OrientationChange:
				return "OrientationChange";
			case SWT.Skin:
				return "Skin";
			case SWT.OpenDocument:
				return "OpenDocument";
			case SWT.Touch:
				return "Touch";
			case SWT.Gesture:
				return "Gesture";
			// Covers event types not listed, including any added to SWT later, by printing the raw
			// integer instead of a name.
			default:
				return "Unknown: " + eventType;
		}
	}

}
