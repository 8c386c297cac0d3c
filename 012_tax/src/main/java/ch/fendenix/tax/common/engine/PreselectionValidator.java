package ch.fendenix.tax.common.engine;

/**
 * This interface is implemented by classes that need to work as validators preselection of LogicTables.
 *
 */
public interface PreselectionValidator {
	/**
	 * This method returns the reference to the LogicModelItem that is preselected.
	 * @return The reference to the LogicModelItem
	 */
	Reference getPreselectItemReference();

		/**
	 * This method returns the evaluation of the preselection expression.
	 * @return evaluation of the preselection expression
	 */
	boolean getBooleanExpression();
}
