package ch.fendenix.tax.common.engine.util;

import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;

/**
 * A visitor on the wizard model.
 */
public interface WizardModelVisitor {
	/**
	 * This method is invoked with the current visited element.
	 * @param modelItem a non-null model item.
	 */
	void accept(WizardDisplayModelItem modelItem);
}
