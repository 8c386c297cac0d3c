/*
 * Supplies the zoom, control reuse helper and parent composite that a Director applies to a
 * builder.
 */
package ch.fendenix.tax.common.presentation.cd.builders;

import ch.fendenix.tax.common.presentation.cd.util.ControlReuseUtil;

import org.eclipse.swt.widgets.Composite;

public interface IControlPanel {
	float getZoom();

	ControlReuseUtil getControlReuseUtil();

	Composite getComposite();
}
