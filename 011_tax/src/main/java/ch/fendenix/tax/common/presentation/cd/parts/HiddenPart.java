/*
 * A value part that takes no space and shows nothing. It is zero-sized, invisible and has 0×0
 * layout hints, and its init ignores the item. It can therefore fill a layout slot where an item
 * needs a part but no visible control.
 */
package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.items.IValueItem;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

public class HiddenPart extends Composite implements IValuePart {

    /**
     * @param parent
     */
    public HiddenPart(org.eclipse.swt.widgets.Composite parent) {
        super(parent, SWT.NONE);
        setSize(0, 0);
        setBackground(GuiUtil.getColorRegistry().get("color.white")); //$NON-NLS-1$
        setVisible(false);
        // Zero hints keep a GridLayout parent from sizing this control from its contents; the
        // parent layout can override setSize alone.
        GridData gd= new GridData();
        gd.widthHint = 0;
        gd.heightHint = 0;
        setLayoutData(gd);
    }

    /* (non-Javadoc)
     * @see ch.fendenix.tax.common.presentation.cd.parts.IValuePart#init(ch.fendenix.tax.common.presentation.cd.items.IValueItem)
     */
    public void init(IValueItem item) {
    }
}
