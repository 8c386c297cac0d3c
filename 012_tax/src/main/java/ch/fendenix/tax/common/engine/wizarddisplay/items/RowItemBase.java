package ch.fendenix.tax.common.engine.wizarddisplay.items;

import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;

/**
 * 
 * marker class for all WizardDisplayModelItems that can be children of a RowIterator (used for XML parsing)
 *
 */
public abstract class RowItemBase extends WizardDisplayModelItem {

}
