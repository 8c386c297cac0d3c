/*
 * Applies a panel's zoom, reuse helper and parent composite to a builder, then tells it to create
 * its control.
 */
package ch.fendenix.tax.common.presentation.cd.builders;

public class Director {
	private IControlBuilder builder;

	private IControlPanel panel;

	public void init(IControlBuilder builder, IControlPanel panel) {
		this.builder = builder;
		this.panel = panel;
	}

	/**
	 * init must run first, otherwise builder and panel are null and this throws. The settings are
	 * pushed before createControl so the builder has them while it builds.
	 */
	public void createControl() {
		builder.setZoom(panel.getZoom());
		builder.setControlReuseUtility(panel.getControlReuseUtil());
		builder.setParent(panel.getComposite());
		builder.createControl();
	}
}
