/*
 * Abstract base for printable actions: both constructors pass their arguments to ActionBase, and
 * getConfiguration supplies a default FormRendererConfiguration that subclasses may override.
 */
package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;

public abstract class PrintableActionBase extends ActionBase implements PrintableAction {

	public PrintableActionBase(String name) {
		super(name);
	}

	public PrintableActionBase(String name, String shortcut, String iconName) {
		super(name, shortcut, iconName);
	}

	/**
	 * Each call builds a new configuration object, so callers of this default do not share one
	 * instance.
	 */
	@Override
	public FormRendererConfiguration getConfiguration() {
		//simple default implementation
		return new FormRendererConfiguration();
	}

}
