package ch.fendenix.tax.common.engine.persistence;

import java.io.Serializable;

/**
 * Persistence hint of a logic model item whose value is stored as a single simple value under its
 * persistence keys.
 */
public class SimpleValuePersistenceHint implements Serializable {

	/**
	 * The class has no fields, so the type itself is the hint and its serialized form carries no
	 * data.
	 */
	private static final long serialVersionUID = 1L;
}
