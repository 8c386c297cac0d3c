/*
 * Wraps one Label in a composite whose grid layout margins draw a border of the composite's own
 * background around it. Every setter forwards to the nested label and skips the call when the
 * value is unchanged. Layout data and data go to the label rather than to the wrapper. The widget
 * never takes focus.
 */
package ch.fendenix.tax.common.presentation.cd.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;

public class BorderedLabel extends Composite {
	
	private Label label = null;
	private boolean backgroundSet = false;
	
	/**
	 * When size is null the wrapper grabs extra horizontal space; otherwise it gets a fixed width,
	 * e.g. size 120 gives widthHint 120 and no grabbing.
	 */
	public BorderedLabel(org.eclipse.swt.widgets.Composite parent, int marginWidth, int marginHeight, int horizontalSpan, Integer size, int style) {
		super(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginWidth = marginWidth;
		gl.marginHeight = marginHeight;
		super.setLayout(gl);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalSpan = horizontalSpan;
		if (size == null) {
			gd.grabExcessHorizontalSpace = true;
		} else {
			gd.grabExcessHorizontalSpace = false;
			gd.widthHint = size.intValue();
			super.setSize(size.intValue(), 0);
		}
		// The wrapper's own grid data must be set through super, since the overridden
		// setLayoutData sends data to the label.
		super.setLayoutData(gd);

		label = new Label(this, style);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	public BorderedLabel(Composite parent, int style) {
		this(parent, 0, 0, 0, null, style);
	}

	public void setLayoutData(Object layoutData) {
		label.setLayoutData(layoutData);
	}
	
	public void setText(String text) {
		// call setText only if the text was really changed. That will reduce drawing of the widget.
		if (!WidgetsUtil.equals(label.getText(), text)) {
			label.setText(text);
		}
	}
	
	public void setFont(Font font) {
		if (!WidgetsUtil.equals(label.getFont(), font)) {
			label.setFont(font);
		}
	}
	
	public void setBackground(Color col) {
		// The first call always applies because backgroundSet is false. Later calls apply when
		// either the wrapper or the label differs, so the margin and label stay the same colour.
		if (!backgroundSet || !WidgetsUtil.equals(getBackground(), col) || !WidgetsUtil.equals(label.getBackground(), col)) {
			super.setBackground(col);
			label.setBackground(col);
			backgroundSet = true;
		}
	}
	
	public void setForeground(Color col) {
		if (!WidgetsUtil.equals(label.getForeground(), col)) {
			label.setForeground(col);
		}
	}
	
	public void setData(Object data) {
		label.setData(data);
	}

	public boolean setFocus() {return false;}

	public boolean forceFocus() {return false;}
	
	public Label getNestedLabel()  {
		return label;
	}
	
	/**
	 * Matching is case-insensitive. Any other string leaves the alignment unchanged.
	 */
	public void setAlignment(String align) {
		if ("left".equalsIgnoreCase(align)) {
			setAlignment(SWT.LEFT);
		}
		else if ("center".equalsIgnoreCase(align)) {
			setAlignment(SWT.CENTER);
		}
		else if ("right".equalsIgnoreCase(align)) {
			setAlignment(SWT.RIGHT);
		}
	}

	public void setAlignment(int align) {
		if (label.getAlignment() != align) {
			label.setAlignment(align);
		}
	}
}
