/*
 * Holds the parent composite, control reuse helper and zoom factor as final fields fixed at
 * construction, and returns them unchanged through the IControlPanel getters.
 */
package ch.fendenix.tax.common.presentation.cd.builders;

import ch.fendenix.tax.common.presentation.cd.util.ControlReuseUtil;

import org.eclipse.swt.widgets.Composite;

public class ControlPanelHolder implements IControlPanel {
	/**
	 * Scale factor handed to builders; both shorter constructors set it to 1.
	 */
	private final float zoom;

	private final Composite composite;

	private final ControlReuseUtil controlReuseUtil;

	public ControlPanelHolder(Composite comp, ControlReuseUtil cru, float zoom) {
		composite = comp;
		controlReuseUtil = cru;
		this.zoom = zoom;
	}

	public ControlPanelHolder(Composite comp, ControlReuseUtil cru) {
		this(comp, cru, 1);
	}

	/**
	 * Unpacks a composite and reuse-helper pair and leaves the zoom at 1.
	 */
	public ControlPanelHolder(ControlReuseUtil.CompositeAndControlReuseUtil compAndCru) {
		this(compAndCru.getComposite(), compAndCru.getControlReuseUtil());
	}

	@Override
	public Composite getComposite() {
		return composite;
	}

	@Override
	public ControlReuseUtil getControlReuseUtil() {
		return controlReuseUtil;
	}

	@Override
	public float getZoom() {
		return zoom;
	}
}
