/*
 * Contract for builders of SWT controls: a caller sets the zoom, the reuse helper and the parent,
 * then calls createControl, and getControl and getTabOrder expose the built widgets.
 */
package ch.fendenix.tax.common.presentation.cd.builders;

import ch.fendenix.tax.common.presentation.cd.util.ControlReuseUtil;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IControlBuilder {
	void setZoom(float zoom);

	void setParent(Composite parent);

	void setControlReuseUtility(ControlReuseUtil cru);

	void createControl();

	List<? extends Control> getTabOrder();

	Control getControl();
}
