package ch.fendenix.tax.common.engine;

import java.util.Map;

/**
 * Interface for CalcItems which also hav to perform some setup, like looking up their references
 */
public interface ComplexCalcItem extends CalcItem {
	/**
	 * Called once during model setup, before evaluate, so the item can resolve references against
	 * the whole logic model.
	 */
	void initializeReferences(Map<String, LogicModelItem> logicModel,
		LogicModelItem parent) throws InvalidModelException;
}
