package ch.fendenix.tax.common.engine.wizarddisplay;

public interface WTableEntryAccessor {

	/**
	 * Name den dieser WItem besitzt, muss mit dem Namen des referenzierten LogicModelItems uebereinstimmen.
	 *
	 * @return the name, must be equals with the table name
	 */
	String getName();
}
