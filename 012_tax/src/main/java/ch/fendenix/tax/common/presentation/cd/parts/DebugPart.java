/*
 * A bordered debug panel that stacks two labels vertically: one shows a cursor position, the other
 * text about the current input/output field. Both start with fixed placeholder text, and each
 * setter replaces one label's text.
 */
package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.widgets.TaxmeComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DebugPart extends TaxmeComposite {

	private final Label cursorLocation;

	private final Label fieldInfo;

	public DebugPart(Composite parent) {
		super(parent, SWT.BORDER);
		// The vertical FillLayout gives each label an equal share of the height, stacked top to
		// bottom in creation order.
		setLayout(new FillLayout(SWT.VERTICAL));

		cursorLocation = new Label(this, 0);
		cursorLocation.setText("CursorLocation");

		fieldInfo = new Label(this, 0);
		fieldInfo.setText("Infos zum Ein-/Ausgabefeld");
	}

	/**
	 * Zeigt die aktuelle Cursor-Position an.
	 */
	public void setCursorLocation(Point location) {
		// The label shows whatever Point.toString() returns; a null location throws before the
		// text changes.
		cursorLocation.setText(location.toString());
	}

	/**
	 * Zeigt Informationen zum aktuellen Eingabe-/Ausgabefeld an.
	 */
	public void setFieldInfo(String fieldInfo) {
		this.fieldInfo.setText(fieldInfo);
	}
}
