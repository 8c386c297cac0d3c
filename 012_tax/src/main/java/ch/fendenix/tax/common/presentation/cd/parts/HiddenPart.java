/*
 * Fills a grid cell with nothing visible: a zero-size, hidden composite for items that have no
 * visible widget.
 */
package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.items.IValueItem;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

public class HiddenPart extends Composite implements IValuePart
{
	public HiddenPart(org.eclipse.swt.widgets.Composite parent)
	{
		super(parent, SWT.NONE);
		setSize(0, 0);
		setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
		setVisible(false);
		GridData gd = new GridData();
		gd.widthHint = 0;
		gd.heightHint = 0;
		setLayoutData(gd);
	}

	/**
	 * No widget shows the item, so there is nothing to set up.
	 */
	public void init(IValueItem item)
	{
		// nothing
	}

}
