package ch.fendenix.tax.common.engine;

import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

/**
 * This interface is used to implement listeners of data changes in the data model. Listeners can be dependent LogicModelItem objects or
 * <code>ModelSupport.DataModelObserver</code> objects.
 */
public interface ModelChangeListener {
	/**
	 * This method is called on listeners when some data item's value changes.
	 *
	 * @param dataModel The data model with all the parameters
	 * @param dataModelKey The key of the parameter that changed. This is the key of the data in the model parameter.
	 * @param oldValue The old value of the parameter
	 * @param newValue The new value of the parameter
	 * @param changedEventsOnlyOutsideOfThisTable This String identifies an instance of an element of a table. Listeners within this element of a table
	 *          will not be notified directly, only listeners outside this object will. This is sometimes necessary to prevent loops during changing of data.
	 */
	void dataChanged(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable);

	/**
	 * This method is called on listeners when some data item's state changes.
	 *
	 * @param dataModel The data model with all the parameters
	 * @param dataModelKey The key of the parameter that changed. This is the key of the data in the model parameter.
	 * @param oldValue The old value of the parameter
	 * @param newValue The new value of the parameter
	 * @param changedEventsOnlyOutsideOfThisTable This String identifies an instance of an element of a table. Listeners within this element of a table
	 *          will not be notified directly, only listeners outside this object will. This is sometimes necessary to prevent loops during changing of data.
	 */
	void stateChanged(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable);

	/**
	 * Implementors must return a non-null, non-empty String from this method. The name should be unambiguous in the scope of the entire model.
	 *
	 * @return The name of the listener. Must not be null or empty.
	 */
	String getName();
}
