package ch.fendenix.tax.common.engine;

import ch.fendenix.tax.common.engine.util.FastStack;

/**
 * Interface for CalcItems.
 */
public interface CalcItem {
	/**
	 * Evaluates the calculation operation defined by this CalcItem
	 *
	 * @param dataModel the data model
	 * @param stack the stack, may be modified by the evaluate operation
	 * @param dataModelKey
	 *            The current data model key e.g
	 *            'e1#4#ev31.berechnungUnterhaltsbeitrag', *have to exclude* the
	 *            last part of it '.berechnungUnterhaltsbeitrag' e.g, so:
	 *            'e1#4#ev31'
	 */
	void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey);
}
