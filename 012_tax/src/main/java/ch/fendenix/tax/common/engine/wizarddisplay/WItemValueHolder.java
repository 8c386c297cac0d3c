package ch.fendenix.tax.common.engine.wizarddisplay;

/**
 * Every {@link WizardDisplayModelItem} that references a {@link ch.fendenix.tax.common.engine.LogicModelItem} must implement
 * this interface.
 */
public interface WItemValueHolder {

	/**
	 * Key of the referenced logic model item; it must exist in the logic model, otherwise
	 * initialization fails.
	 */
	String getValueKey();
}
